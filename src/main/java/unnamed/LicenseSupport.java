package unnamed;

import com.vellelia.myerp.exception.BKError;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * Machine codes, the helper executable check and licence errors for the licence checkers; the
 * work is done by HardwareIdUtil2.
 */
public final class LicenseSupport {

	public static List getMachineCodes() {
		return HardwareIdUtil2.getMachineCodes();
	}

	public static List getLocalAddresses() {
		return HardwareIdUtil2.getMachineCodes();
	}

	public static String getCpuInfoString() {
		return HardwareIdUtil2.getHardwareInfo();
	}

	public static String createToken() {
		return HardwareIdUtil2.getCpuId();
	}

	public static String extractExecutable(String fileName, String md5Value) throws IOException, NoSuchAlgorithmException {
		return HardwareIdUtil2.checkLibraryFile(fileName, md5Value);
	}

	public static BKError fileCheckError() {
		return HardwareIdUtil2.createFileCheckError();
	}

	public static BKError invalidLicenseError() {
		return HardwareIdUtil2.createLicenseError();
	}

	public static BKError dongleMissingError() {
		return HardwareIdUtil2.createRegistrationError();
	}

	public static BKError dongleInvalidError() {
		return HardwareIdUtil2.createValidationError();
	}

	public static BKError trialExpiredError() {
		return HardwareIdUtil2.createDongleError();
	}

	public static BKError dongleRequiredError() {
		return HardwareIdUtil2.createTrialExpiredError();
	}

	public static BKError errInvalidLicenseD() {
		return HardwareIdUtil2.createSignatureError();
	}

	public static BKError errSoftwareExpired() {
		return HardwareIdUtil2.createSoftDogExpiredError();
	}

	public static BKError errLicenseCheck(String detail) {
		return HardwareIdUtil2.createParseError(detail);
	}

	public static BKError errDatabaseType(String detail) {
		return HardwareIdUtil2.createDetailError(detail);
	}

	public static BKError keyErrorWithDetail(String detail) {
		return HardwareIdUtil2.createDetailError(detail);
	}

	public static BKError dsnLimitError(String detail) {
		return HardwareIdUtil2.createDsnLimitError(detail);
	}

	public static BKError errConfigMismatch(String detail) {
		return HardwareIdUtil2.createConfigMismatchError(detail);
	}

	public static BKError environmentMismatchError(String detail) {
		return HardwareIdUtil2.createConfigMismatchError(detail);
	}

	public static BKError createError(String msg) {
		return HardwareIdUtil2.createError(msg);
	}
}
