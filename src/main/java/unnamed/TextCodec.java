package unnamed;

import com.vellelia.myerp.common.ByteUtil;
import com.vellelia.myerp.exception.BKException;

import java.math.BigInteger;

/**
 * Stand-in for the missing text codec. It decodes nothing: each decode member returns what it is
 * given (as text, or read as a plain decimal number where a number is expected).
 */
public final class TextCodec {

	public static String decode(String text) {
		return text;
	}

	public static String decodeText(String text) {
		return text;
	}

	public static String decodeAlphabetText(String text) {
		return text;
	}

	public static String toText(BigInteger value) {
		return value.toString();
	}

	public static String bigIntegerToText(BigInteger value) {
		return value.toString();
	}

	public static int parseNumber(String digits) {
		return Integer.parseInt(digits);
	}

	public static String digest(String text) {
		try {
			return ByteUtil.security2HexString(text);
		} catch (Exception e) {
			throw BKException.dealEx(e);
		}
	}
}
