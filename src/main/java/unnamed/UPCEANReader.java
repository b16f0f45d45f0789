package unnamed;

/**
 * Start and end guard of the bar code: bar, space, bar, one module each. UPCEANWriter keeps a
 * quiet zone of twice its length.
 */
final class UPCEANReader {
	static final int[] START_END_PATTERN = { 1, 1, 1 };

	private UPCEANReader() {
	}
}
