package unnamed;

/**
 * Place of one cell in a row layout grid: first row and column segment, and how many row and
 * column segments it covers.
 */
final class CellSpan {
	final int rowStart;
	final int columnStart;
	final int rowSpan;
	final int columnSpan;

	CellSpan(int rowStart, int columnStart, int rowSpan, int columnSpan) {
		this.rowStart = rowStart;
		this.columnStart = columnStart;
		this.rowSpan = rowSpan;
		this.columnSpan = columnSpan;
	}
}
