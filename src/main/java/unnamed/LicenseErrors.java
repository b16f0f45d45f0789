package unnamed;

import com.vellelia.myerp.exception.BKError;

import java.util.List;

/**
 * Licence errors and machine codes for the licence guard; the work is done by HardwareIdUtil2.
 */
public final class LicenseErrors {

	public static List localAddresses() {
		return HardwareIdUtil2.getMachineCodes();
	}

	public static BKError activationFailed() {
		return HardwareIdUtil2.createFileCheckError();
	}

	public static BKError licenseCheckFailed() {
		return HardwareIdUtil2.createLicenseError();
	}

	public static BKError registeredUsersExceeded() {
		return HardwareIdUtil2.createRegistrationError();
	}

	public static BKError concurrentUsersExceeded() {
		return HardwareIdUtil2.createValidationError();
	}

	public static BKError unregisteredError() {
		return HardwareIdUtil2.createDongleError();
	}

	public static BKError unauthorizedDogError() {
		return HardwareIdUtil2.createTrialExpiredError();
	}

	public static BKError unsupportedDatabase(String detail) {
		return HardwareIdUtil2.createDetailError(detail);
	}

	public static BKError tooManyDataSources(String detail) {
		return HardwareIdUtil2.createDsnLimitError(detail);
	}

	public static BKError invalidLicenseFile(String detail) {
		return HardwareIdUtil2.createConfigMismatchError(detail);
	}

	public static BKError licenseError(String detail) {
		return HardwareIdUtil2.createError(detail);
	}
}
