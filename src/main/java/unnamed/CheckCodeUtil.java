package unnamed;

import java.math.BigInteger;

/**
 * Stand-in for the activation check-code decoder. It holds no working decoder: decode returns the
 * number it is given as plain decimal text, undecoded, so a stored check code never matches the
 * key this machine computes and activation is refused.
 */
public final class CheckCodeUtil {

	private CheckCodeUtil() {
	}

	public static String decode(BigInteger value) {
		return String.valueOf(value);
	}
}
