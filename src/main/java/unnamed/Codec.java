/*
 * Turns decimal digit strings into text: each string is read as a BigInteger, its big-endian
 * two's-complement bytes are decoded as UTF-8, and the first character of the result is dropped.
 * The static initializer runs this decoding when the class loads and sets two integer fields.
 */
package unnamed;

import com.vellelia.myerp.exception.BKException;

import java.math.BigInteger;

public final class Codec {
	private static int seedA;

	private static int seedB;

	static {
		String[] tmpArr = decodeString("10839680919158895511635340677013709074177912368669679462346345061459561586189513541945045944405967687003219799524916808988901950819706675780983578573312221639155802").split(" ");
		String[] naArr = decodeString("427105174743637804848318225901692163681426372484089997707778513185478049178391857665096198631155745171922115888115946645158772468865483372055493794868638008174788620500553672203758564883886320141033151796098930125526394425395503571621382983833043139953528852236110837413907603578").split(" ");
		seedA = 34;
		new BigInteger(String.valueOf(seedA));
		seedB = 58;
		new BigInteger(String.valueOf(seedB));
	}

	Codec() {
	}
	
	public static String decodeString(final String raw) {
		// A non-numeric input throws NumberFormatException here, outside the try, so only later
		// failures go through BKException.dealEx. For example, "0" gives the single byte 0, which
		// decodes to one character, so the result is "".
		BigInteger encBin = new BigInteger(raw);
		try {
			return new String(encBin.toByteArray(), "UTF-8").substring(1);
		}
		catch(Throwable t) {
			throw BKException.dealEx(t);
		}
	}
	
}
