package unnamed;

/**
 * Width, in print units, given to the columns created by splitting a print cell.
 */
final class ColumnWidth {
	final int width;

	ColumnWidth(int width) {
		this.width = width;
	}
}
