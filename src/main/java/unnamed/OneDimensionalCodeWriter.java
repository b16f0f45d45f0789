package unnamed;

import java.util.Map;

/**
 * Base of the one-dimensional bar code writers: the subclass turns the text into a row of module
 * colours (encode(String), 1 = bar, 0 = space); the five-argument encode scales that row to the requested size,
 * keeping at least the quiet zone (sidesMargin, in modules) on both sides, and centres it.
 */
public abstract class OneDimensionalCodeWriter implements Writer {
	private final int sidesMargin;

	protected OneDimensionalCodeWriter(int sidesMargin) {
		this.sidesMargin = sidesMargin;
	}

	public abstract byte[] encode(String contents);

	@Override
	public BitMatrix encode(String contents, BarcodeFormat format, int width, int height, Map hints) {
		if (contents == null || contents.length() == 0) {
			throw new IllegalArgumentException("Found empty contents");
		}
		if (width < 0 || height < 0) {
			throw new IllegalArgumentException("Negative size is not allowed. Input: " + width + 'x' + height);
		}
		byte[] code = this.encode(contents);
		int inputWidth = code.length;
		int fullWidth = inputWidth + this.sidesMargin;
		int outputWidth = Math.max(width, fullWidth);
		int outputHeight = Math.max(1, height);
		int multiple = outputWidth / fullWidth;
		int leftPadding = (outputWidth - inputWidth * multiple) / 2;
		BitMatrix output = new BitMatrix(outputWidth, outputHeight);
		for (int inputX = 0, outputX = leftPadding; inputX < inputWidth; inputX++, outputX += multiple) {
			if (code[inputX] == 1) {
				for (int x = outputX; x < outputX + multiple; x++) {
					for (int y = 0; y < outputHeight; y++) {
						output.bits[y * output.rowSize + (x >> 5)] |= 1 << (x & 0x1f);
					}
				}
			}
		}
		return output;
	}

	/**
	 * Writes the elements of the pattern (widths in modules) from pos on, alternating colours and
	 * starting with startColor; returns the number of modules written.
	 */
	protected static int appendPattern(byte[] target, int pos, int[] pattern, int startColor) {
		byte color = (byte) startColor;
		int numAdded = 0;
		for (int i = 0; i < pattern.length; i++) {
			for (int j = 0; j < pattern[i]; j++) {
				target[pos++] = color;
			}
			numAdded += pattern[i];
			color = (byte) (color ^ 1);
		}
		return numAdded;
	}
}
