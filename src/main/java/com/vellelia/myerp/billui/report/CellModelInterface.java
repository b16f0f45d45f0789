package com.vellelia.myerp.billui.report;

/**
 * Cell-merging model. Spans are passed as int arrays, and each call is addressed by row and
 * column.
 */
public interface CellModelInterface {

	/**
	 * return the span of the cell
	 */
	int[] span(int row, int column);

	/**
	 * return visible cell of the span
	 */
	int[] visibleCell(int row, int column);

	/**
	 * combine the select cell
	 */
	boolean combine(int[] span, int row, int column);

	/**
	 * split the cell
	 */
	boolean split(int row, int column);

	/**
	 * set span cell
	 */
	void setSpan(int[] span, int row, int column);

}
