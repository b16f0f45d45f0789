package unnamed;

/**
 * Bar code symbologies the print bar codes can be written in.
 */
public enum BarcodeFormat {
	/** Code 39 one-dimensional bar code. */
	CODE_39
}
