package unnamed;

import com.vellelia.myerp.exception.BKError;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * Machine codes, file checks and licence errors for the licence checkers; the work is done by
 * HardwareIdUtil2.
 */
public final class LicenseUtil12 {

	public static List getMachineCodes() {
		return HardwareIdUtil2.getMachineCodes();
	}

	public static String getMachineInfo() {
		return HardwareIdUtil2.getHardwareInfo();
	}

	public static String getCpuId() {
		return HardwareIdUtil2.getCpuId();
	}

	public static String verifyFile(String libName, String md5Value) throws IOException, NoSuchAlgorithmException {
		return HardwareIdUtil2.checkLibraryFile(libName, md5Value);
	}

	public static String computeLicenseKey(String licenseCode, String taxCode, String machineCode, String serviceName,
			int serverPort, String dsn, int keyVariant) {
		return HardwareIdUtil2.buildLicenseNumber(licenseCode, taxCode, machineCode, serviceName, serverPort, dsn,
				keyVariant).toString();
	}

	public static BKError fileCheckError() {
		return HardwareIdUtil2.createFileCheckError();
	}

	public static BKError licenseInvalidError() {
		return HardwareIdUtil2.createLicenseError();
	}

	public static BKError licenseFormatError() {
		return HardwareIdUtil2.createRegistrationError();
	}

	public static BKError licenseMismatchError() {
		return HardwareIdUtil2.createValidationError();
	}

	public static BKError licenseRevokedError() {
		return HardwareIdUtil2.createDongleError();
	}

	public static BKError trialExpiredError() {
		return HardwareIdUtil2.createTrialExpiredError();
	}

	public static BKError licenseCorruptError() {
		return HardwareIdUtil2.createSignatureError();
	}

	public static BKError dongleExpiredError() {
		return HardwareIdUtil2.createSoftDogExpiredError();
	}

	public static BKError decryptFailedError(String detail) {
		return HardwareIdUtil2.createParseError(detail);
	}

	public static BKError licenseDataError(String detail) {
		return HardwareIdUtil2.createDetailError(detail);
	}

	public static BKError dsnLimitError(String detail) {
		return HardwareIdUtil2.createDsnLimitError(detail);
	}

	public static BKError configMismatchError(String detail) {
		return HardwareIdUtil2.createConfigMismatchError(detail);
	}

	public static BKError createError(String msg) {
		return HardwareIdUtil2.createError(msg);
	}
}
