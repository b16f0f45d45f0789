package unnamed;

/**
 * Result of a hit test on the lite grid headers: type (-1 nothing, 0 on a row edge, 1 on a
 * column edge, 2 inside a cell), the row or column whose edge was hit and the row and
 * column hit (-1 when none).
 */
public final class HeaderCell {
	public int type = -1;
	public int rowEdge = -1;
	public int columnEdge = -1;
	public int row = -1;
	public int column = -1;

	public HeaderCell() {
	}
}
