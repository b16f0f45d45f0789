package unnamed;

import com.vellelia.myerp.common.ByteUtil;
import com.vellelia.myerp.exception.BKException;

import java.math.BigInteger;

/**
 * Stand-in for the missing licence string codec. It decodes nothing: each member returns what it is given (as text, or read as a plain decimal number where a number is expected).
 */
public final class LicenseStringCodec {

	public static int parseBase34Int(String digits) {
		return Integer.parseInt(digits);
	}

	public static String bigIntegerToString(BigInteger value) {
		return value.toString();
	}

	public static String encodeHexGroups(String text) {
		return text;
	}

	public static String securityHash(String text) {
		try {
			return ByteUtil.security2HexString(text);
		} catch (Exception e) {
			throw BKException.dealEx(e);
		}
	}
}
