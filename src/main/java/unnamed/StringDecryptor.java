/*
 * Converts between text, integers and digit strings in bases 34 and 58. Text becomes a BigInteger
 * through its UTF-8 bytes with a leading "0" guard, and decodeText reverses that for decimal
 * literals. toBase34 and encodeHexToBase34 write base-34 digits from a table decoded at class
 * load. The parse methods read base-34 or base-58 digit strings back into numbers. securityHexHash
 * and the unchecked rethrow helper turn checked exceptions into unchecked ones.
 */
package unnamed;

import com.vellelia.myerp.common.ByteUtil;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.exception.BKException;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.NoSuchAlgorithmException;

public final class StringDecryptor {
	/**
	 * Static initializers run in textual order, so this field is decoded first; that works because
	 * decodeText does not use the radix fields. toBase34 indexes this table with digits 0 to 33,
	 * so it needs at least 34 entries.
	 */
	private static final String[] base34Digits = decodeText(
			"10839680919158895511635340677013709074177912368669679462346345061459561586189513541945045944405967"
					+ "687003219799524916808988901950819706675780983578573312221639155802")
			.split(" ");

	static {
		decodeText(
				"427105174743637804848318225901692163681426372484089997707778513185478049178391857665096198631155745"
						+ "171922115888115946645158772468865483372055493794868638008174788620500553672203758564883886320141"
						+ "033151796098930125526394425395503571621382983833043139953528852236110837413907603578")
				.split(" ");
	}

	private static int base34Radix = 34;
	private static BigInteger base34RadixBig = new BigInteger(String.valueOf(StringDecryptor.base34Radix));
	public static int base58Radix = 58;
	private static BigInteger base58RadixBig = new BigInteger(String.valueOf(StringDecryptor.base58Radix));

	StringDecryptor() {
	}

	private static String toBase34(final int number) {
		String result = "";
		int remaining;
		// Peels off the least significant digit on each pass and prepends it. An input of 0 or a
		// negative number yields "". Example: 35 gives digit 1 with remainder 1, then digit 1 with
		// remainder 0, so the result is base34Digits[1] twice.
		for (remaining = number; remaining > 0; remaining = (remaining - (remaining % StringDecryptor.base34Radix)) / StringDecryptor.base34Radix) {
			final int digit = remaining % StringDecryptor.base34Radix;
			result = StringDecryptor.base34Digits[digit] + result;
		}

		return result;
	}

	public static int parseBase34(final String text) {
		final int length = text.length();
		int result = 0;
		int digit = 0;
		for (int i = 0; i < length; ++i) {
			final char ch = text.charAt(i);
			// Digits read '0'-'9' as 0-9, 'A'-'H' as 10-17, 'J'-'N' as 18-22 and 'P'-'Z' as 23-33,
			// skipping 'I' and 'O'.
			if (ch >= 48 && ch <= 57) {
				digit = ch - 48;
			} else if (ch >= 65 && ch <= 72) {
				digit = ch - 65 + 10;
			} else if (ch >= 74 && ch <= 78) {
				digit = ch - 74 + 18;
			} else if (ch >= 80 && ch <= 90) {
				digit = ch - 80 + 23;
			}

			// Uses int arithmetic, so values past Integer.MAX_VALUE wrap. parseBase34Big has no
			// such bound.
			result = result * StringDecryptor.base34Radix + digit;
		}

		return result;
	}

	public static BigInteger parseBase34Big(final String text) {
		final int length = text.length();
		BigInteger result = BigInteger.ZERO;
		int digit = 0;
		for (int i = 0; i < length; ++i) {
			final char ch = text.charAt(i);
			if (ch >= 48 && ch <= 57) {
				digit = ch - 48;
			} else if (ch >= 65 && ch <= 72) {
				digit = ch - 65 + 10;
			} else if (ch >= 74 && ch <= 78) {
				digit = ch - 74 + 18;
			} else if (ch >= 80 && ch <= 90) {
				digit = ch - 80 + 23;
			}

			result = result.multiply(StringDecryptor.base34RadixBig).add(BigInteger.valueOf(digit));
		}

		return result;
	}

	public static BigInteger parseBase58Big(final String text) {
		final int length = text.length();
		BigInteger result = BigInteger.ZERO;
		int digit = 0;
		for (int i = 0; i < length; ++i) {
			final char ch = text.charAt(i);
			if (ch >= 48 && ch <= 57) {
				digit = ch - 48;
			} else if (ch >= 65 && ch <= 72) {
				digit = ch - 65 + 10;
			} else if (ch >= 74 && ch <= 78) {
				digit = ch - 74 + 18;
			} else if (ch >= 80 && ch <= 90) {
				digit = ch - 80 + 23;
			} else if (ch >= 97 && ch <= 107) {
				digit = ch - 97 + 34;
			} else if (ch >= 109 && ch <= 110) {
				digit = ch - 109 + 45;
			} else if (ch >= 112 && ch <= 122) {
				digit = ch - 112 + 47;
			}

			result = result.multiply(StringDecryptor.base58RadixBig).add(BigInteger.valueOf(digit));
		}

		return result;
	}

	private static String padToFive(String text, final int width) {
		int length = text.length();
		// Keeps the last five characters or left-pads with "0". For example, "AB" becomes "000AB".
		if (length > 5) {
			text = text.substring(length - 5);
		} else if (length < 5) {
			text = StringUtil.repeat("0", 5 - length) + text;
		}
		return text;
	}

	public static String encodeHexToBase34(final String hex) {
		// Reads four six-hex-digit groups at offsets 0, 7, 14 and 21, skipping the characters at
		// 6, 13 and 20. The input needs at least 27 characters, and each group must be valid hex.
		// Each group is at most 0xFFFFFF, which is 16777215 and below 34^5 (45435424), so it
		// always fits in five base-34 digits. The result is 20 characters long.
		String first = hex.substring(0, 6);
		String firstDigits = toBase34(Integer.parseInt(first, 16));
		firstDigits = padToFive(firstDigits, 5);
		String second = hex.substring(7, 13);
		String secondDigits = toBase34(Integer.parseInt(second, 16));
		secondDigits = firstDigits + padToFive(secondDigits, 5);
		String third = hex.substring(14, 20);
		String thirdDigits = toBase34(Integer.parseInt(third, 16));
		thirdDigits = secondDigits + padToFive(thirdDigits, 5);
		String fourth = hex.substring(21, 27);
		String fourthDigits = toBase34(Integer.parseInt(fourth, 16));
		fourthDigits = thirdDigits + padToFive(fourthDigits, 5);
		return fourthDigits;
	}

	public static BigInteger parseHex(final String hex) {
		return new BigInteger(hex, 16);
	}

	public static String securityHexHash(final String text) {
		String hash;
		try {
			// Checked exceptions from the hashing call are converted by BKException.dealEx, so
			// callers need not declare them.
			hash = ByteUtil.security2HexString(text);
		} catch (final NoSuchAlgorithmException e) {
			throw BKException.dealEx(e);
		} catch (final UnsupportedEncodingException e) {
			throw BKException.dealEx(e);
		}

		return hash;
	}

	/**
	 * 将数字转变为字符串，并将字符串前的0去掉
	 * 
	 * @param text
	 */
	public static String decodeText(final String text) {
		final BigInteger number = new BigInteger(text);
		String result;
		try {
			result = StringDecryptor.bigIntegerToText(number);
		} catch (final Throwable e) {
			throw BKException.dealEx(e);
		}
		return result;
	}

	/**
	 * 把UTF-8字符串转换为BigInteger数据
	 * 
	 * @param input
	 * @throws UnsupportedEncodingException
	 */
	public static BigInteger utf8ToBigInteger(final String input) throws UnsupportedEncodingException {
		// The prefix byte '0' (0x30) has its high bit clear, so the BigInteger is positive and
		// toByteArray returns exactly these bytes. Example: "ab" becomes bytes 30 61 62.
		return new BigInteger(("0" + input).getBytes("UTF-8"));
	}

	public static String bigIntegerToText(final BigInteger number) {
		String text;
		try {
			text = new String(number.toByteArray(), "UTF-8");
			// Drops the guard character added by utf8ToBigInteger, so "0ab" turns back into "ab".
			text = text.substring(1);
		} catch (final Throwable e) {
			throw rethrowUnchecked(e);
		}
		return text;
	}

	// 不声明受检异常而原样抛出
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(final Throwable thrown) throws T {
		// Generic type inference at the call site erases the cast, so a checked exception is
		// rethrown unchanged without being declared. The RuntimeException return type only lets
		// callers write "throw" in front of the call.
		throw (T) thrown;
	}
}
