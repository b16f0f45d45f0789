package unnamed;

/**
 * One line of a column-count row layout: row holds the first and column the last column index on
 * that line.
 */
final class GridPosition2 {
	final ColumnCountRowLayout owner;
	final int row;
	final int column;

	GridPosition2(ColumnCountRowLayout owner, int firstColumn, int lastColumn) {
		this.owner = owner;
		this.row = firstColumn;
		this.column = lastColumn;
	}
}
