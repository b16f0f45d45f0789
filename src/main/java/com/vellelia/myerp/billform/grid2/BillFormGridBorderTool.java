/*
 * Applies border edges, widths and colors to the cells of a JBillFormGrid's table model, then
 * redraws the grid after cells change. The target is either an explicit range of rows and columns
 * or the span returned by the grid's select delegate, and nothing happens when that span is null.
 * Per-side work goes through updateRowBorder and updateColumnBorder, which set or clear one side
 * bit in each cell's border flags and apply a width and color for that side. A line between two
 * cells is stored on both of them, so most methods also write the opposite side of the neighbour
 * just outside the range; the helpers skip rows or columns that the model reports as invalid.
 */
package com.vellelia.myerp.billform.grid2;

import java.awt.Color;

/**
 * Border sides are passed as bit flags: 1 = left, 2 = top, 4 = right, 8 = bottom.
 */
public class BillFormGridBorderTool {

	private JBillFormGrid grid = null;

	public BillFormGridBorderTool(JBillFormGrid grid) {
		this.grid = grid;
	}

	/**
	 * Color written by updateRowBorder, updateColumnBorder and setFullBorder, so a setColor call
	 * must come before a border call for the new color to be used; it starts as black.
	 */
	private Color color = Color.BLACK;

	/**
	 * Writes one side's color only when (row, col) is valid, so callers can pass span.left - 1 or
	 * span.bottom + 1 at the grid's edge without a bounds check of their own.
	 */
	private static void applyBorderColor(BillFormTableModel2 model,Color color,int row,int col,int side) {
		if (model.isValid(row, col)) {
			BillFormCell2 cell = model.getCell(row, col);
			cell.setBorderColorFlag(model,color, side);
		}
	}

	/**
	 * Colors the given sides of every cell inside the current span and stores the color for later
	 * calls. Neighbouring cells outside the span are left unchanged, unlike setOutBorderColor.
	 */
	public void setColor(Color color, int flags) {
		this.color = color;
		GridSelectDelegate select = grid.getSelectDelegate();
		BillFormTableModel2 model = grid.getModel();
		CellSpan2 span = select.getSoleCellSpan();
		if (span == null) {
			return;
		}

		for (int i = span.top; i <= span.bottom; i++) {
			for (int j = span.left; j <= span.right; j++) {
				BillFormCell2 cell = model.getCell(i, j);
				cell.setBorderColorFlag(model,this.color, flags);
			}
		}

		grid.redraw();
	}

	/**
	 * Colors only the outer edges of the span; for each chosen edge it writes the inside cell's
	 * side and the facing side of the neighbour. For example, side 5 (left and right) on columns
	 * 2..3 writes left on column 2, right on column 1, right on column 3 and left on column 4, for
	 * each row.
	 */
	public void setOutBorderColor(Color color, int side) {
		this.color = color;
		GridSelectDelegate select = grid.getSelectDelegate();
		BillFormTableModel2 model = grid.getModel();
		CellSpan2 span = select.getSoleCellSpan();
		if (span == null) {
			return;
		}
		if ((side & 1) > 0 || (side & 4) > 0) {
			for (int i = span.top; i <= span.bottom; ++i) {
				if ((side & 1) > 0) {
					applyBorderColor(model, color, i, span.left, 1);
					applyBorderColor(model, color, i, span.left - 1, 4);
				}
				if ((side & 4) > 0) {
					applyBorderColor(model, color, i, span.right + 1, 1);
					applyBorderColor(model, color, i, span.right, 4);
				}
			}
		}
		
		if ((side & 2) > 0 || (side & 8) > 0) {
			for (int i = span.left; i <= span.right; ++i) {
				if ((side & 2) > 0) {
					applyBorderColor(model, color, span.top, i, 2);
					applyBorderColor(model, color, span.top - 1 ,i, 8);
				}
				if ((side & 8) > 0) {
					applyBorderColor(model, color, span.bottom, i, 8);
					applyBorderColor(model, color, span.bottom + 1, i, 2);
				}
			}
		}

		grid.redraw();
	}

	public void setColor(Color color) {
		this.color = color;
	}

	/**
	 * Uses the current selection span.
	 */
	public void setFullBorder(int width) {
		this.setFullBorder(width, null);
	}

	/**
	 * Gives each cell in the span all four sides (15) with one width, then adds the facing side to
	 * the ring of neighbours, for example bottom (8) on the row above, so shared edges match on
	 * both cells.
	 */
	public void setFullBorder(int width, CellSpan2 span) {
		GridSelectDelegate select = grid.getSelectDelegate();
		BillFormTableModel2 model = grid.getModel();
		if (span == null) {
			span = select.getSoleCellSpan();
		}
		if (span == null) {
			return;
		}

		for (int i = span.top; i <= span.bottom; i++) {
			for (int j = span.left; j <= span.right; j++) {
				BillFormCell2 cell = model.getCell(i, j);

				// Makes sure the cell has border info before style, widths and color are written
				// to it.
				cell.getOrCreateBorderInfo();
				cell.setBorderStyle(model,15);
				cell.setLeftBorderWidth(model,width);
				cell.setTopBorderWidth(model,width);
				cell.setRightBorderWidth(model,width);
				cell.setBottomBorderWidth(model,width);
				cell.setBorderColorFlag(model,color, 15);
			}
		}

		this.updateRowBorder(model,span.top - 1, span.left, span.right, false, 8,width);
		this.updateRowBorder(model,span.bottom + 1, span.left, span.right, false, 2,width);
		this.updateColumnBorder(model,span.left - 1, span.top, span.bottom, false, 4,width);
		this.updateColumnBorder(model,span.right + 1, span.top, span.bottom, false, 1,width);

		grid.redraw();
	}

	public void setNoBorder(int width) {
		this.setNoBorder(width,null);
	}

	/**
	 * Drops each cell's border info, then clears only the facing side bit on the neighbours. The
	 * width argument has no effect here because deletion never sets a width.
	 */
	public void setNoBorder(int width,CellSpan2 span) {
		GridSelectDelegate select = grid.getSelectDelegate();
		BillFormTableModel2 model = grid.getModel();
		if (span == null) {
			span = select.getSoleCellSpan();
		}
		if (span == null)
			return;
		for (int i = span.top; i <= span.bottom; i++) {
			for (int j = span.left; j <= span.right; j++) {
				BillFormCell2 cell = model.getCell(i, j);
				cell.setBorderInfo(null);
			}
		}

		this.updateRowBorder(model,span.top - 1, span.left, span.right, true, 8,width);
		this.updateRowBorder(model,span.bottom + 1, span.left, span.right, true, 2,width);
		this.updateColumnBorder(model,span.left - 1, span.top, span.bottom, true, 4,width);
		this.updateColumnBorder(model,span.right + 1, span.top, span.bottom, true, 1,width);
		grid.redraw();
	}

	/**
	 * Applies one width to every chosen outer edge of the current selection span.
	 */
	public void setOutBorder(boolean left, boolean top, boolean right, boolean bottom,int width) {
		GridSelectDelegate select = grid.getSelectDelegate();
		CellSpan2 span = select.getSoleCellSpan();

		if (span == null) {
			return;
		}

		this.setOutBorder(span.left, span.top, span.right, span.bottom, left, top, right, bottom,width,width,width,width);
	}

	/**
	 * Draws only the outline of the range: each chosen edge is set on the inside cells and the
	 * facing side of the cells just outside, each edge with its own width.
	 */
	public void setOutBorder(int leftColumn, int topRow, int rightColumn, int bottomRow, boolean left, boolean top,boolean right, boolean bottom,
			int leftWidth,int topWidth,int rightWidth,int bottomWidth) {
		grid.getSelectDelegate();
		BillFormTableModel2 model = grid.getModel();
		if (top) {
			this.updateRowBorder(model,topRow - 1, leftColumn, rightColumn, false, 8,topWidth);
			this.updateRowBorder(model,topRow, leftColumn, rightColumn, false, 2,topWidth);
		}
		if (bottom) {
			this.updateRowBorder(model,bottomRow, leftColumn, rightColumn, false, 8,bottomWidth);
			this.updateRowBorder(model,bottomRow + 1, leftColumn, rightColumn, false, 2,bottomWidth);
		}
		if (left) {
			this.updateColumnBorder(model,leftColumn - 1, topRow, bottomRow, false, 4,leftWidth);
			this.updateColumnBorder(model,leftColumn, topRow, bottomRow, false, 1,leftWidth);
		}
		if (right) {
			this.updateColumnBorder(model,rightColumn, topRow, bottomRow, false, 4,rightWidth);
			this.updateColumnBorder(model,rightColumn + 1, topRow, bottomRow, false, 1,rightWidth);
		}
		grid.redraw();
	}

	/**
	 * Unlike setOutBorder, repeats each chosen side for every row or column, so interior lines are
	 * drawn as well. For top=true on rows 2..4, rows 2, 3 and 4 get top and rows 1, 2 and 3 get
	 * bottom.
	 */
	public void setBorder(int leftColumn, int topRow, int rightColumn, int bottomRow,boolean left, boolean top, boolean right, boolean bottom,
			int leftWidth,int topWidth,int rightWidth,int bottomWidth) {
		BillFormTableModel2 model = grid.getModel();
		for (int row = topRow; row <= bottomRow; ++row) {
			if (top) {
				this.updateRowBorder(model, row - 1, leftColumn, rightColumn, false, 8,topWidth);
				this.updateRowBorder(model, row, leftColumn, rightColumn, false, 2,topWidth);
			}
			if (bottom) {
				this.updateRowBorder(model, row, leftColumn, rightColumn, false, 8,bottomWidth);
				this.updateRowBorder(model, row + 1, leftColumn, rightColumn, false, 2,bottomWidth);
			}
		}
		for (int column = leftColumn; column <= rightColumn; ++column) {
			if (left) {
				this.updateColumnBorder(model, column - 1, topRow, bottomRow, false, 4,leftWidth);
				this.updateColumnBorder(model, column, topRow, bottomRow, false, 1,leftWidth);
			}
			if (right) {
				this.updateColumnBorder(model, column, topRow, bottomRow, false, 4,rightWidth);
				this.updateColumnBorder(model, column + 1, topRow, bottomRow, false, 1,rightWidth);
			}
		}
		grid.redraw();
	}

	/**
	 * Draws top and left only at the range's first row and column. Bottom and right are written at
	 * the first row or column and again at the last, which also sets the facing side of the
	 * neighbour past the end; with a one-row range the bottom is written twice, with the same
	 * result.
	 */
	public void setBorderForMerge(int leftColumn, int topRow,int rightColumn, int bottomRow, boolean left, boolean top,boolean right, boolean bottom,
			int leftWidth, int topWidth, int rightWidth, int bottomWidth) {
		BillFormTableModel2 model = grid.getModel();
		for (int row = topRow; row <= bottomRow; ++row) {
			if (top && row == topRow) {
				this.updateRowBorder(model, row - 1, leftColumn, rightColumn, false, 8,topWidth);
				this.updateRowBorder(model, row, leftColumn, rightColumn, false, 2,topWidth);
			}
			if (bottom) {
				if (row == topRow) {
					this.updateRowBorder(model, row, leftColumn, rightColumn, false, 8,bottomWidth);
				}
				if (row == bottomRow) {
					this.updateRowBorder(model, row, leftColumn, rightColumn, false, 8,bottomWidth);
					this.updateRowBorder(model, row + 1, leftColumn, rightColumn, false, 2,bottomWidth);
				}
			}
		}
		for (int column = leftColumn; column <= rightColumn; ++column) {
			if (left && column == leftColumn) {
				this.updateColumnBorder(model, column - 1, topRow, bottomRow, false, 4,leftWidth);
				this.updateColumnBorder(model, column, topRow, bottomRow, false, 1,leftWidth);
			}
			if (right) {
				if (column == leftColumn) {
					this.updateColumnBorder(model, column, topRow, bottomRow, false, 4,rightWidth);
				}
				if (column == rightColumn) {
					this.updateColumnBorder(model, column, topRow, bottomRow, false, 4,rightWidth);
					this.updateColumnBorder(model, column + 1, topRow, bottomRow, false, 1,rightWidth);
				}
			}
		}
		grid.redraw();
	}

	public void setBorder(boolean left, boolean top, boolean right, boolean bottom,int width) {
		GridSelectDelegate select = grid.getSelectDelegate();
		CellSpan2 span = select.getSoleCellSpan();
		if (span == null) {
			return;
		}
		this.setBorder(span.left, span.top, span.right, span.bottom, left, top,right, bottom,width,width,width,width);
	}

	/**
	 * Whole row is skipped when invalid, which absorbs row - 1 or row + 1 at the grid's edge.
	 * Columns in the range are not checked here.
	 */
	private void updateRowBorder(BillFormTableModel2 model,int row, int fromColumn, int toColumn, boolean del, int side,int width) {
		if (!model.isRowValid(row)) {
			return;
		}
		for (int column = fromColumn; column <= toColumn; ++column) {
			BillFormCell2 cell = model.getCell(row, column);
			BillFormBorderInfo info = cell.getOrCreateBorderInfo();

			// Clearing with side 8 on flags 15 leaves 15 & ~8 = 7 (left, top, right); adding side
			// 2 to 0 gives 2. Color is written in both cases.
			if (del) {
				info.setBorder(info.border & ~side);
			} else {
				info.setBorder(info.border | side);
				BillFormGridBorderTool.setBorderWidthForSide(model, side, cell, width);
			}
			info.setBorderColor(color, side);
		}
	}

	/**
	 * Matches single-bit sides only; a combined value such as 15, or 0, sets no width.
	 */
	private static void setBorderWidthForSide(BillFormTableModel2 model,int side, BillFormCell2 cell,int width) {
		switch (side) {
		case 8:
			cell.setBottomBorderWidth(model,width);
			break;
		case 1:
			cell.setLeftBorderWidth(model,width);
			break;
		case 4:
			cell.setRightBorderWidth(model,width);
			break;
		case 2:
			cell.setTopBorderWidth(model,width);
			break;
		}
	}

	/**
	 * Column counterpart of updateRowBorder: invalid columns are skipped whole, and flags and
	 * color are written through the cell with the model instead of on the border info directly.
	 */
	private void updateColumnBorder(BillFormTableModel2 model,int column, int fromRow, int toRow, boolean del, int side,int width) {
		if (!model.isColumnValid(column)) {
			return;
		}
		for (int r = fromRow; r <= toRow; ++r) {
			BillFormCell2 cell = model.getCell(r, column);

			BillFormBorderInfo info = cell.getOrCreateBorderInfo();
			if (del) {
				cell.setBorderStyle(model,info.border & ~side);
			} else {
				cell.setBorderStyle(model,info.border | side);
				BillFormGridBorderTool.setBorderWidthForSide(model, side,cell,width);
			}
			cell.setBorderColorFlag(model,color, side);
		}
	}
}
