package unnamed;

import com.vellelia.myerp.exception.BKError;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * Machine codes, the helper file check and licence errors for the licence checkers; the work is
 * done by HardwareIdUtil2.
 */
public final class MachineCodeUtil2 {

	public static List getMachineCodes() {
		return HardwareIdUtil2.getMachineCodes();
	}

	public static String getCpuId() {
		return HardwareIdUtil2.getCpuId();
	}

	public static String checkLibraryFile(String libName, String md5Value) throws IOException, NoSuchAlgorithmException {
		return HardwareIdUtil2.checkLibraryFile(libName, md5Value);
	}

	public static String buildLicenseKey(String level, String taxCode, String machineCode, String serviceName,
			int port, String dsn, int version) {
		return HardwareIdUtil2.buildLicenseNumber(level, taxCode, machineCode, serviceName, port, dsn, version)
				.toString();
	}

	public static BKError errServerVerificationFailed() {
		return HardwareIdUtil2.createFileCheckError();
	}

	public static BKError errInvalidLicenseA() {
		return HardwareIdUtil2.createLicenseError();
	}

	public static BKError errInvalidLicenseB() {
		return HardwareIdUtil2.createRegistrationError();
	}

	public static BKError errInvalidLicenseC() {
		return HardwareIdUtil2.createValidationError();
	}

	public static BKError errTrialExpired() {
		return HardwareIdUtil2.createDongleError();
	}

	public static BKError errNeedEncryptionDongle() {
		return HardwareIdUtil2.createTrialExpiredError();
	}

	public static BKError errInvalidLicenseD() {
		return HardwareIdUtil2.createSignatureError();
	}

	public static BKError errLicenseCheck(String detail) {
		return HardwareIdUtil2.createParseError(detail);
	}

	public static BKError errDatabaseType(String detail) {
		return HardwareIdUtil2.createDetailError(detail);
	}

	public static BKError errDsnCount(String detail) {
		return HardwareIdUtil2.createDsnLimitError(detail);
	}

	public static BKError errConfigMismatch(String detail) {
		return HardwareIdUtil2.createConfigMismatchError(detail);
	}

	public static BKError newLicenseError(String msg) {
		return HardwareIdUtil2.createError(msg);
	}
}
