package unnamed;

import com.vellelia.myerp.exception.BKError;

import java.util.List;

/**
 * Machine codes, hardware information and licence errors for the licence checker; the work is done by HardwareIdUtil2.
 */
public final class LicenseEnv {

	public static List listHardwareIds() {
		return HardwareIdUtil2.getMachineCodes();
	}

	public static String getHardwareInfo() {
		return HardwareIdUtil2.getHardwareInfo();
	}

	public static BKError licenseMismatchError() {
		return HardwareIdUtil2.createSignatureError();
	}

	public static BKError dogExpiredError() {
		return HardwareIdUtil2.createSoftDogExpiredError();
	}

	public static BKError keyDecodeError(String detail) {
		return HardwareIdUtil2.createParseError(detail);
	}

	public static BKError keyErrorWithDetail(String detail) {
		return HardwareIdUtil2.createDetailError(detail);
	}

	public static BKError environmentMismatchError(String detail) {
		return HardwareIdUtil2.createConfigMismatchError(detail);
	}
}
