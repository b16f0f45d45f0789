package unnamed;

/**
 * Stand-in for the missing radix codec. It decodes nothing: each member returns what it is given.
 */
public final class RadixCodec59 {

	public static String decodeText(String text) {
		return text;
	}
}
