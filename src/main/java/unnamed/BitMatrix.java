/*
 * Fixed-size two-dimensional bit grid stored in 32-bit ints, row after row, with each row padded
 * to whole words. Bits are read through get, and equality, hashing and a text dump of X marks and
 * spaces are all derived from the dimensions and the stored words.
 */
package unnamed;

public final class BitMatrix {
	public final int width;

	public final int height;

	public final int rowSize;

	public final int[] bits;

	public BitMatrix(int width, int height) {

		if (width < 1 || height < 1) {

			throw new IllegalArgumentException(

					"Both dimensions must be greater than 0");

		}

		this.width = width;

		this.height = height;

		// Rounds the width up to whole 32-bit words, so a width of 33 takes 2 words per row.
		this.rowSize = (width + 31) >> 5;

		// Every bit starts clear; nothing shown here sets a bit after construction.
		bits = new int[rowSize * height];

	}

	/**
	 * Bit x&31 of word x>>5 in row y; x=37 is word 1, bit 5. x from width up to rowSize*32-1 reads
	 * row padding and does not throw.
	 */
	public final boolean get(int x, int y) {

		int offset = y * rowSize + (x >> 5);

		return ((bits[offset] >>> (x & 0x1f)) & 1) != 0;

	}

	@Override
	public final boolean equals(Object o) {

		if (!(o instanceof BitMatrix)) {

			return false;

		}

		BitMatrix other = (BitMatrix) o;

		if (this.width != other.width || this.height != other.height
				|| this.rowSize != other.rowSize || this.bits.length != other.bits.length) {

			return false;

		}

		for (int i = 0; i < bits.length; ++i) {

			if (bits[i] != other.bits[i]) {

				return false;

			}

		}

		return true;

	}

	@Override
	public final int hashCode() {

		int hash = width;

		hash = 31 * hash + width;

		hash = 31 * hash + height;

		hash = 31 * hash + rowSize;

		for (int bit : bits) {

			hash = 31 * hash + bit;

		}

		return hash;

	}

	@Override
	public final String toString() {

		StringBuilder result = new StringBuilder(height * (width + 1));

		for (int y = 0; y < height; ++y) {

			for (int x = 0; x < width; ++x) {

				// Each cell prints as two characters, and every row ends with a newline.
				result.append(get(x, y) ? "X " : "  ");

			}

			result.append('\n');

		}

		return result.toString();

	}
}
