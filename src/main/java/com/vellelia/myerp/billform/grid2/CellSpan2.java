/*
 * Rectangle of grid cells given by inclusive left, top, right and bottom indexes, all -1 until
 * set. calcValid checks the bounds against a grid size and caches the result in three flags.
 * isRowInRange reads those flags, so calcValid must be called again after any bound changes.
 * inRange and the other queries use only the raw bounds.
 */
package com.vellelia.myerp.billform.grid2;

/**
	单元格范围类
*/
public class CellSpan2 {

	public CellSpan2(int left, int top, int right, int bottom) {
		setSpan(left, top, right, bottom);
	}

	public void setSpan(int left, int top, int right, int bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

	public void setLeft(int left) {
		this.left = left;
	}

	public void setTop(int top) {
		this.top = top;
	}

	public void setRight(int right) {
		this.right = right;
	}

	public void setBottom(int bottom) {
		this.bottom = bottom;
	}

	public void calcValid(int rowCount, int columnCount) {
		columnValid = true;
		if (left >= columnCount || right >= columnCount || left < 0 || right < 0) {
			columnValid = false;
		}
		rowValid = true;
		if (top >= rowCount || bottom >= rowCount || top < 0 || bottom < 0) {
			rowValid = false;
		}
		if (rowValid && columnValid) {
			valid = true;
		} else {
			valid = false;
		}
	}

	public boolean isRowInRange(int row) {
		if (valid && row >= top && row <= bottom) {
			return true;
		}
		return false;
	}

	public boolean inRange(int row, int col) {
		if (row >= top && row <= bottom && col >= left && col <= right) {
			return true;
		}

		return false;
	}
	
	/**
	 * Half-open test that excludes the bottom row and the right column; a span of 0..2 by 0..2
	 * accepts rows and columns 0 and 1 only.
	 */
	public boolean inRangeNoBottomAndRight(int row, int col){
		if (row >= top && row < bottom && col >= left && col < right) {
			return true;
		}

		return false;
	}

	/**
	 * Swaps reversed bounds so that getRowCount and getColumnCount come out positive; for example,
	 * top 5 and bottom 2 become top 2 and bottom 5, which gives 4 rows.
	 */
	public void correct() {
		if (right < left) {
			int t = right;
			right = left;
			left = t;
		}
		if (bottom < top) {
			int t = bottom;
			bottom = top;
			top = t;
		}
	}

	public int getRowCount() {
		return bottom - top + 1;
	}

	public int getColumnCount() {
		return right - left + 1;
	}

	public boolean equals(CellSpan2 cellSpan) {
		if (this.left == cellSpan.left && this.top == cellSpan.top && this.right == cellSpan.right && this.bottom == cellSpan.bottom) {
			return true;
		}
		return false;
	}

	// 左
	public int left = -1;
	// 上
	public int top = -1;
	// 右
	public int right = -1;
	// 下
	public int bottom = -1;

	public boolean valid = false;

	public boolean rowValid = false;

	public boolean columnValid = false;
}
