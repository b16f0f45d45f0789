package unnamed;

/**
 * Place of one column in a column-count row layout: rowIndex is the line within the row and
 * colIndex the position within that line.
 */
final class CellPosition2 {
	final ColumnCountRowLayout owner;
	final int rowIndex;
	final int colIndex;

	CellPosition2(ColumnCountRowLayout owner, int rowIndex, int colIndex) {
		this.owner = owner;
		this.rowIndex = rowIndex;
		this.colIndex = colIndex;
	}
}
