package unnamed;

import com.vellelia.myerp.common.ByteUtil;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.exception.BKException;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.NoSuchAlgorithmException;

final public class Base34Codec10
{

	/**
	 * Holds the symbol for each value 0..33; encodeDigits indexes it with a remainder of base, so
	 * it needs at least 34 entries.
	 */
	final private static String[] digits;
	private static int base;
	private static BigInteger baseValue;

        public static int secondBase;
        private static BigInteger secondBaseValue;

	static
	{
		digits = decodeBigString("10839680919158895511635340677013709074177912368669679462346345061459561586189513541945045944405967687003219799524916808988901950819706675780983578573312221639155802").split(" ");
		// decoded and split, but the result is not used
		decodeBigString(
				"427105174743637804848318225901692163681426372484089997707778513185478049178391857665096198631155745171922115888115946645158772468865483372055493794868638008174788620500553672203758564883886320141033151796098930125526394425395503571621382983833043139953528852236110837413907603578").
				split(" ");
		base = 34;
		baseValue = new BigInteger(String.valueOf(base));
		secondBase = 58;
		secondBaseValue = new BigInteger(String.valueOf(secondBase));
	}

	Base34Codec10()
	{
	}

	/**
	 * Builds the result from the least significant digit upward by prepending digits[number %
	 * base], so 0 or negative input gives an empty string. For 35, the remainder is 1 and number
	 * becomes 1, then the remainder is again 1, giving digits[1]+digits[1].
	 */
	private static String encodeDigits(final int pNumber)
	{
		int number = pNumber;
		String result = "";
		while (number > 0)
		{
			int digit = number % base;
			result = digits[digit] + result;
			number = (number - digit) / base;
		}

		return result;
	}

	/**
	 * Accumulates value*34 + digit from left to right, so "10" is 34 and "Z" is 33. Six digits
	 * always fit in an int (34^6 is 1544804416), but longer input can wrap.
	 */
	public static int parseBase34(final String value)
	{
		final int len = value.length();
		int intValue = 0;
		int temp = 0;
		for (int i = 0; i < len; i++)
		{
			char c = value.charAt(i);

			if ((c >= '0') && (c <= '9'))
			{
				temp = c - '0';
			}
			else if ((c >= 'A') && (c <= 'H'))
			{
				temp = c - 'A' + 10;
			}
			else if ((c >= 'J') && (c <= 'N'))
			{
				temp = c - 'J' + 18;
			}
			else if ((c >= 'P') && (c <= 'Z'))
			{
				temp = c - 'P' + 23;
			}
			intValue = intValue * base + temp;
		}

		return intValue;
	}

	public static BigInteger parseBase34Big(final String value)
	{
		final int len = value.length();
		BigInteger intValue = BigInteger.ZERO;
		int temp = 0;
		for (int i = 0; i < len; i++)
		{
			char c = value.charAt(i);

			if ((c >= '0') && (c <= '9'))
			{
				temp = c - '0';
			}
			else if ((c >= 'A') && (c <= 'H'))
			{
				temp = c - 'A' + 10;
			}
			else if ((c >= 'J') && (c <= 'N'))
			{
				temp = c - 'J' + 18;
			}
			else if ((c >= 'P') && (c <= 'Z'))
			{
				temp = c - 'P' + 23;
			}
			intValue = intValue.multiply(baseValue).add(BigInteger.valueOf(temp));
		}

		return intValue;
	}

	/**
	 * Uppercase digits keep their base-34 values, a-k map to 34-44, m-n to 45-46 and p-z to 47-57,
	 * with 58 as the multiplier. For example, "z1" is 57*58+1 = 3307.
	 */
	public static BigInteger parseWideBigInteger(final String value)
	{
		final int len = value.length();
		BigInteger intValue = BigInteger.ZERO;
		int temp = 0;
		for (int i = 0; i < len; i++)
		{
			char c = value.charAt(i);

			if ((c >= '0') && (c <= '9'))
			{
				temp = c - '0';
			}
			else if ((c >= 'A') && (c <= 'H'))
			{
				temp = c - 'A' + 10;
			}
			else if ((c >= 'J') && (c <= 'N'))
			{
				temp = c - 'J' + 18;
			}
			else if ((c >= 'P') && (c <= 'Z'))
			{
				temp = c - 'P' + 23;
			}
			else if ((c >= 'a') && (c <= 'k'))
			{
				temp = c - 'a' + 34;
			}
			else if ((c >= 'm') && (c <= 'n'))
			{
				temp = c - 'm' + 45;
			}
			else if ((c >= 'p') && (c <= 'z'))
			{
				temp = c - 'p' + 47;
			}
			intValue = intValue.multiply(secondBaseValue).add(BigInteger.valueOf(temp));
		}

		return intValue;
	}

	/**
	 * Keeps the last five characters, or left-pads with '0' up to five, so "ABC" becomes "00ABC".
	 */
	final private static String fitToFiveChars(final String pString, final int pSize)
	{
		String string = pString;
		final int length = string.length();
		if (length > 5)
		{
			string = string.substring(length - 5);
		}
		else if (length < 5)
		{
			string = StringUtil.repeat("0", 5 - length) + string;
		}
		return string;
	}

	// Encodes four six-digit hex groups, each followed by one separator character, as five digits apiece.
	public static String convertHexGroups(final String hexHash)
	{
		// Groups start at offsets 0, 7, 14 and 21, so the input needs at least 27 characters. Six
		// hex digits reach at most 16777215, which is below 34^5 = 45435424, so each group only
		// ever needs padding.
		String firstPart = hexHash.substring(0, 6);
		final int value1 = Integer.parseInt(firstPart, 16);
		final String hash0 = encodeDigits(value1);

		String encodedHash = fitToFiveChars(hash0, 5);

		firstPart = hexHash.substring(7, 7 + 6);
		final int value2 = Integer.parseInt(firstPart, 16);
		final String hash2 = encodeDigits(value2);

		encodedHash += fitToFiveChars(hash2, 5);

		firstPart = hexHash.substring(2 * (6 + 1), 2 * (6 + 1) + 6);
		final int value3 = Integer.parseInt(firstPart, 16);
		final String hash3 = encodeDigits(value3);

		encodedHash += fitToFiveChars(hash3, 5);

		firstPart = hexHash.substring(3 * (6 + 1), 3 * (6 + 1) + 6);
		final int value4 = Integer.parseInt(firstPart, 16);
		final String hash4 = encodeDigits(value4);

		encodedHash += fitToFiveChars(hash4, 5);

		return encodedHash;
	}

	public static BigInteger parseHexBigInteger(String p64hex)
	{
		return new BigInteger(p64hex, 16);
	}

	public static String securityHexDigest(String first23Hex)
	{
		try
		{
			return ByteUtil.security2HexString(first23Hex);
		}
		catch (NoSuchAlgorithmException ex)
		{
			throw BKException.dealEx(ex);
		}
		catch (UnsupportedEncodingException ex)
		{
			throw BKException.dealEx(ex);
		}
	}

	public static String decodeBigString(final String pNumberString)
	{
		// Parses decimal text and reads the number's bytes back as UTF-8 through toUtf8String; any
		// failure is rethrown through BKException.dealEx.
		final BigInteger bigNumberString = new BigInteger(pNumberString);

		try
		{
			return toUtf8String(bigNumberString);
		}
		catch (final Throwable e)
		{
			throw BKException.dealEx(e);
		}

	}

	/**
	 * The prepended "0" makes the first byte 0x30, so the number is positive and toByteArray
	 * returns exactly these bytes with no extra sign byte.
	 */
	public static BigInteger encodeUtf8BigInteger(final String pUtf8String) throws UnsupportedEncodingException
	{
		return new BigInteger(("0" + pUtf8String).getBytes("UTF-8"));
	}

	public static String toUtf8String(final BigInteger pBigInteger)
	{
		try
		{
			final String idString = new String(pBigInteger.toByteArray(), "UTF-8");
			// Drops the "0" that encodeUtf8BigInteger prepends; encoding "" gives 48, and decoding
			// 48 gives "" back.
			return idString.substring(1);
		}
		catch (final Throwable e)
		{
			throw sneakyThrow(e);
		}

	}

	// Rethrows the given throwable unchanged without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// The cast is unchecked under erasure, so the throwable propagates unchanged; the
		// RuntimeException return type lets callers write throw sneakyThrow(e).
		throw (T) thrown;
	}
}
