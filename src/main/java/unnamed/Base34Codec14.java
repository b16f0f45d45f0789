package unnamed;

import com.vellelia.myerp.common.ByteUtil;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.exception.BKException;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.NoSuchAlgorithmException;

/**
 * <p>
 * Title: 34进制 和 10进制大数 编码解码
 * </p>
 * <p>
 * Description: 34进制 和 10进制大数 编码解码
 * </p>
 */

public final class Base34Codec14 {
	/**
	 * Encoding digits for toBase34, indexed by digit value, so the split must yield at least 34
	 * entries.
	 */
	private static final String[] alphabet = Base34Codec14
			.decodeAlphabetText(
					"10839680919158895511635340677013709074177912368669679462346345061459561586189513541945045944405967687003219799524916808988901950819706675780983578573312221639155802")
			.split(" ");

	Base34Codec14() {
	}

	/**
	 * Emits the least significant digit first and prepends each one, so 35 gives alphabet[1]
	 * followed by alphabet[1]. Zero or a negative input skips the loop and returns an empty
	 * string.
	 */
	private static String toBase34(int i) {
		String retStr = "";
		int rem = i;
		while (rem > 0) {
			int mod = rem % Base34Codec14.base34;
			retStr = Base34Codec14.alphabet[mod] + retStr;
			rem = (rem - mod) / Base34Codec14.base34;
		}
		return retStr;
	}

	/**
	 * Accumulates left to right as rem * 34 + digit. Plain int arithmetic wraps silently once the
	 * value passes Integer.MAX_VALUE; decodeBase34Big handles long inputs.
	 */
	public static int decodeBase34(String base34Value) {
		int rem = 0;
		char cV;
		int len = base34Value.length();
		int r = 0;
		for (int z = 0; z < len; z++) {
			cV = base34Value.charAt(z);
			if (cV >= '0' && cV <= '9') {
				r = cV - '0';
			} else if (cV >= 'A' && cV <= 'H') {
				r = 10 + cV - 'A';
			} else if (cV >= 'J' && cV <= 'N') {
				r = 18 + cV - 'J';
			} else if (cV >= 'P' && cV <= 'Z') {
				r = 23 + cV - 'P';
			}
			rem = rem * Base34Codec14.base34 + r;
		}
		return rem;
	}

	/**
	 * Same digit mapping as decodeBase34, but it accumulates in BigInteger, so there is no length
	 * limit.
	 */
	public static BigInteger decodeBase34Big(String base34Value) {
		char cV;
		int len = base34Value.length();
		int r = 0;
		BigInteger retRem = BigInteger.ZERO;
		for (int z = 0; z < len; z++) {
			cV = base34Value.charAt(z);
			if (cV >= '0' && cV <= '9') {
				r = cV - '0';
			} else if (cV >= 'A' && cV <= 'H') {
				r = 10 + cV - 'A';
			} else if (cV >= 'J' && cV <= 'N') {
				r = 18 + cV - 'J';
			} else if (cV >= 'P' && cV <= 'Z') {
				r = 23 + cV - 'P';
			}
			retRem = retRem.multiply(Base34Codec14.base34Value).add(
					BigInteger.valueOf(r));
		}
		return retRem;
	}

	/**
	 * Digits 0..33 match the base-34 mapping, so a string without lowercase letters reads as the
	 * same digits under radix 58.
	 */
	public static BigInteger decodeBase58Big(String base58Value) {
		char cV;
		int len = base58Value.length();
		int r = 0;
		BigInteger retRem = BigInteger.ZERO;
		for (int z = 0; z < len; z++) {
			cV = base58Value.charAt(z);
			if (cV >= '0' && cV <= '9') {
				r = cV - '0';
			} else if (cV >= 'A' && cV <= 'H') {
				r = 10 + cV - 'A';
			} else if (cV >= 'J' && cV <= 'N') {
				r = 18 + cV - 'J';
			} else if (cV >= 'P' && cV <= 'Z') {
				r = 23 + cV - 'P';
			} else if (cV >= 'a' && cV <= 'k') {
				r = 34 + cV - 'a';
			} else if (cV >= 'm' && cV <= 'n') {
				r = 45 + cV - 'm';
			} else if (cV >= 'p' && cV <= 'z') {
				r = 47 + cV - 'p';
			}
			retRem = retRem.multiply(Base34Codec14.base58Value).add(
					BigInteger.valueOf(r));
		}
		return retRem;
	}

	/**
	 * Always returns five characters. It keeps the last five of a longer id, or left-pads a
	 * shorter one with "0", so "AB" becomes "000AB".
	 */
	private static String fitToLength(String pId, int len) {
		String tId = pId;
		int l = pId.length();
		if (l > 5) {
			tId = pId.substring(l - 5);
		} else if (l < 5) {
			tId = StringUtil.repeat("0", 5 - l) + pId;
		}
		return tId;
	}

	/**
	 * Needs at least 27 characters. It reads four six-hex-digit groups at offsets 0, 7, 14 and 21,
	 * skipping the characters at 6, 13 and 20. Each group is at most 0xFFFFFF = 16777215, which is
	 * below 34^5 = 45435424, so it fits in five base-34 digits.
	 */
	public static String compressHexId(String hexId) {
		String pId1 = Base34Codec14.toBase34(Integer.parseInt(hexId.substring(
				0, 6), 16));
		String pId2 = Base34Codec14.toBase34(Integer.parseInt(hexId.substring(
				7, 13), 16));
		String pId3 = Base34Codec14.toBase34(Integer.parseInt(hexId.substring(
				14, 20), 16));
		String pId4 = Base34Codec14.toBase34(Integer.parseInt(hexId.substring(
				21, 27), 16));
		pId1 = Base34Codec14.fitToLength(pId1, 5);
		pId2 = Base34Codec14.fitToLength(pId2, 5);
		pId3 = Base34Codec14.fitToLength(pId3, 5);
		pId4 = Base34Codec14.fitToLength(pId4, 5);
		return pId1 + pId2 + pId3 + pId4;
	}

	/**
	 * Radix for decodeBase34 and toBase34. It is assigned in the static block below.
	 */
	private static int base34;
	private static BigInteger base34Value;

	static {
		// decoded and discarded
		Base34Codec14
				.decodeAlphabetText(
						"427105174743637804848318225901692163681426372484089997707778513185478049178391857665096198631155745171922115888115946645158772468865483372055493794868638008174788620500553672203758564883886320141033151796098930125526394425395503571621382983833043139953528852236110837413907603578")
				.split(" ");
		Base34Codec14.base34 = 34;
		Base34Codec14.base34Value = new BigInteger(String.valueOf(Base34Codec14.base34));
	}

	/**
	 * Radix for decodeBase58Big. It is set to 58 in the static block below.
	 */
	public static int base58;
	private static BigInteger base58Value;

	static {
		Base34Codec14.base58 = 58;
		Base34Codec14.base58Value = new BigInteger(String.valueOf(Base34Codec14.base58));
	}

	public static BigInteger hexToBigInteger(String hexId) {
		BigInteger tId = new BigInteger(hexId, 16);
		return tId;
	}

	/**
	 * Delegates to ByteUtil.security2HexString and rethrows its two checked exceptions unchecked
	 * through BKException.dealEx.
	 */
	public static String toSecurityHex(String param) {
		String result;
		try {
			result = ByteUtil.security2HexString(param);
		} catch (NoSuchAlgorithmException e) {
			throw BKException.dealEx(e);
		} catch (UnsupportedEncodingException e) {
			throw BKException.dealEx(e);
		}
		return result;
	}

	// 加密解密
	public static String decodeAlphabetText(String encryptCode) {
		// A non-decimal argument throws NumberFormatException here, before the try block, so it is
		// not passed through dealEx.
		BigInteger bi = new BigInteger(encryptCode);
		String result = "";
		try {
			result = Base34Codec14.bigIntegerToText(bi);
		} catch (Throwable e) {
			throw BKException.dealEx(e);
		}
		return result;
	}

	/**
	 * The leading "0" makes the first byte 0x30, which is positive and non-zero, so toByteArray
	 * returns exactly these bytes. For example, "A" becomes bytes 0x30 0x41, which is 12353.
	 */
	public static BigInteger textToBigInteger(String source)
			throws UnsupportedEncodingException {
		BigInteger bi = new BigInteger(("0" + source).getBytes("UTF-8"));
		return bi;
	}

	public static String bigIntegerToText(BigInteger bi) {
		String source = null;
		try {
			source = new String(bi.toByteArray(), "UTF-8");
			// Drops the marker character added by textToBigInteger, so 12353 decodes back to "A".
			source = source.substring(1);
		} catch (Throwable e) {
			throw Base34Codec14.<RuntimeException>rethrowUnchecked(e);
		}
		return source;
	}

	// rethrows the original throwable without wrapping it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
		// T is inferred as RuntimeException at the call site, and the cast is erased, so a checked
		// exception escapes without a throws clause.
		throw (T) thrown;
	}

}
