package unnamed;

import com.vellelia.myerp.exception.BKError;

import java.util.List;

/**
 * Licence errors and machine codes for the licence checker; the work is done by HardwareIdUtil2.
 */
public final class LicenseInvaildException {

	public static List listHardwareIds() {
		return HardwareIdUtil2.getMachineCodes();
	}

	public static BKError verifyFailed() {
		return HardwareIdUtil2.createFileCheckError();
	}

	public static BKError overLimit() {
		return HardwareIdUtil2.createLicenseError();
	}

	public static BKError overRegisteredUsers() {
		return HardwareIdUtil2.createRegistrationError();
	}

	public static BKError overConcurrentUsers() {
		return HardwareIdUtil2.createValidationError();
	}

	public static BKError noLicense() {
		return HardwareIdUtil2.createDongleError();
	}

	public static BKError noDogLicense() {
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

	public static BKError rejected(String detail) {
		return HardwareIdUtil2.createError(detail);
	}
}
