/*
 * Builds a print-ready matrix of CellFormatInfo from a BillFormTableModel2, limited to chosen
 * model row and column indices. Each entry holds its merge head cell, and the entry that heads the
 * printed part of a merge records how many printed rows and columns it covers. The constructor
 * stores its inputs and builds at once. After that, getGridCell reads entries by printed position,
 * not by model index. Optional split steps then cut horizontal spans that cross a split column.
 */
package com.vellelia.myerp.billform.grid2;

import java.util.ArrayList;
import java.util.Iterator;

import unnamed.CellFormatInfo;
import unnamed.PrintRowList;

public class PrintVirtualGrid {
	
	private BillFormTableModel2 model = null;
	/**
	 * Integer model indices in print order, where list position is the printed position. Span
	 * checks stop at the first index past a span, so spans come out right only for ascending
	 * lists.
	 */
	private ArrayList rowIndices = null;
	private ArrayList columnIndices = null;
	/**
	 * One PrintRowList per printed row, each holding one CellFormatInfo per printed column.
	 */
	private ArrayList rows = new ArrayList();
	/**
	 * Integer column counts between splits. When null, no span splitting is done.
	 */
	private ArrayList splitSteps = null;

	public PrintVirtualGrid(BillFormTableModel2 model, ArrayList rowIndices, ArrayList columnIndices,
			ArrayList splitSteps) {
		this.splitSteps = splitSteps;
		this.model = model;
		this.rowIndices = rowIndices;
		this.columnIndices = columnIndices;
		buildCells();
	}

	/**
	 * Both arguments are printed positions. An out-of-range row throws IndexOutOfBoundsException
	 * from the outer ArrayList.
	 */
	public final CellFormatInfo getGridCell(int row, int column) {
		PrintRowList rows = (PrintRowList) this.rows.get(row);
		return (CellFormatInfo) rows.rows.get(column);
	}

	private void buildCells() {
		int rowPos = 0;
		int rowSpan = 0, columnSpan = 0;
		// A single CellID is reused as the out-parameter for getMergeHeadCell across all cells.
		CellID cellID = new CellID(-1, -1);
		for (Iterator iterator = this.rowIndices.iterator(); iterator.hasNext();) {
			int rowIndex = ((Integer) iterator.next()).intValue();
			BillFormRow2 row = this.model.getRowByIndex(rowIndex);
			int columnPos = 0;
			PrintRowList printRowList = new PrintRowList(this, row);
			this.rows.add(printRowList);
			for (Iterator columnIterator = this.columnIndices.iterator(); columnIterator.hasNext();) {
				int columnIndex = ((Integer) columnIterator.next()).intValue();
				int headRowIndex = rowIndex;
				int headColumnIndex = columnIndex;
				BillFormCell2 cell = this.model.getCell(rowIndex, columnIndex);
				BillFormCell2 headCell = null;
				boolean isHead = false;
				if (!cell.isMerged()) {
					isHead = true;
					rowSpan = 1;
					columnSpan = 1;
					headCell = cell;
				} else {
					/*
					 * 已可视化合并
					 */
					if (cell.isMergedHead()) {
						headCell = cell;
						isHead = true;
					} else {
						/*
						 * 合并中的格子 
						 * 1、取合并头 
						 * 2、重算合并范围
						 */
						headCell = this.model.getMergeHeadCell(rowIndex, columnIndex, cellID);
						headRowIndex = cellID.rowIndex;
						headColumnIndex = cellID.columnIndex;
					}
					// span.top and span.left count as inside with >=, while span.bottom and
					// span.right count as outside, as the < tests below show.
					CellSpan2 span = headCell.getSpan(headRowIndex, headColumnIndex);
					// the cell heads the visible part of the merge only if no printed row/column above or left of it lies inside the span
					boolean topVisible = true;
					boolean leftVisible = true;
					// Example: span top 2, bottom 5, printed rows [1,3,4,6]. At row 3, the
					// previous row 1 is below 2, so this row is the top. Row 4 is less than 5, so
					// it is added, and row 6 stops the scan, giving rowSpan 2. At row 4, the
					// previous row 3 is at least 2, so that row is not a head.
					if (rowPos > 0 && ((Integer) this.rowIndices.get(rowPos - 1)).intValue() >= span.top) {
						topVisible = false;
					}
					// Left is checked only when the cell is the top, because any lower cell is
					// already covered by the head above it.
					if ((topVisible) && (columnPos > 0) && ((Integer) this.columnIndices.get(columnPos - 1)).intValue() >= span.left) {
						leftVisible = false;
					}
					if (topVisible & leftVisible) {
						isHead = true;
						int lastRow = rowPos;
						for (int rowCount = this.rowIndices.size(), r = rowPos + 1; r < rowCount; r++) {
							if (((Integer) this.rowIndices.get(r)).intValue() < span.bottom) {
								lastRow = r;
							} else {
								break;
							}
						}
						rowSpan = lastRow - rowPos + 1;
						int lastColumn = columnPos;
						for (int columnCount = this.columnIndices.size(), c = columnPos + 1; c < columnCount; c++) {
							if (((Integer) this.columnIndices.get(c)).intValue() < span.right) {
								lastColumn = c;
							} else {
								break;
							}
						}
						columnSpan = lastColumn - columnPos + 1;
					}
				}
				
				// Every covered entry is built from headCell, so it carries the head's content
				// even when it is not a head.
				CellFormatInfo info = new CellFormatInfo(headCell);
				info.merged = isHead;/*缓存格子是否合并头*/
				info.rowSpan = rowSpan;/*缓存格子 合并行高*/
				info.columnSpan = columnSpan;/*缓存格子 合并列宽*/
				printRowList.rows.add(info);
				columnPos++;
			}
			rowPos++;
		}

		if (this.splitSteps != null) {
			
			int rc = this.rowIndices.size();
			int cc = this.columnIndices.size();
			ArrayList list = new ArrayList();
			int k = -1;
			int j = 0;
			int m = this.splitSteps.size();
			// j accumulates step sizes into split columns, keeping only those below cc. For
			// example, steps [3,2] with cc 10 give 3 and 5, then the loop below repeats 2 to add 7
			// and 9. At 11 the loop ends.
			for (int i = 0; i < m; i++) {
				j += ((Integer) this.splitSteps.get(i)).intValue();
				if (j < cc) {
					list.add(Integer.valueOf(j));
				}
				k = ((Integer) this.splitSteps.get(i)).intValue();
			}
			// the last step repeats until the columns run out
			while (k > 0 && j < cc) {
				j += k;
				if (j < cc) {
					list.add(Integer.valueOf(j));
				}
			}

			// Columns form the outer loop so that a head created at a split column is visited
			// later and can be cut again at the next split.
			for (int colIndex = 0; colIndex < cc; colIndex++) {
				for (int rowIndex = 0; rowIndex < rc; rowIndex++) {
					CellFormatInfo cellFormatInfo = getGridCell(rowIndex, colIndex);
					if ((cellFormatInfo.merged) && (cellFormatInfo.columnSpan > 1)) {
						Iterator iterator = list.iterator();
						int startCol = colIndex;
						int spanWidth = cellFormatInfo.columnSpan;
						int endCol = startCol + spanWidth - 1;
						for (; iterator.hasNext();) {
							int splitCol = ((Integer) iterator.next()).intValue();
							// Only the first crossing split is applied here. For example, a head
							// at column 2 spanning 4 (columns 2–5) with splits 3 and 5 keeps width
							// 1, and column 3 becomes a head of width 3. When column 3 is visited,
							// split 5 cuts it to 2, and column 5 gets width 1.
							if ((startCol < splitCol) && (endCol >= splitCol)) {
								int width1 = splitCol - startCol;
								int width2 = spanWidth - width1;
								cellFormatInfo.columnSpan = width1;
								CellFormatInfo cell2 = getGridCell(rowIndex, splitCol);
								cell2.merged = true;
								cell2.columnSpan = width2;
								break;
							}
						}
					}
				}
			}
		}
	}
}
