/*
 * Spreadsheet-style cell reference such as "$B$3@2": an optional dollar marks an absolute column,
 * letters give the column, a second dollar marks an absolute row, digits give the row, and "@"
 * with digits names the grid. parse reads the text into a 0-based column and keeps the row as
 * written. getText writes the cell back, using a column-letter cache shared by all cells. The
 * row-edit methods shift the row when rows are inserted or deleted above it in the same grid.
 */
package com.vellelia.myerp.billui.globalformula;

import com.vellelia.myerp.exp.dependence.ILocation;

import unnamed.BillFieldLocation;

public class Cell implements ILocation {
	// 表格序号
	public int gridIndex = -1;

	public int row = -1; // 行号
	public int column = -1; // 列号
	private boolean columnAbsolute = false; // 列标签是否绝对
	public boolean rowAbsolute = false; // 行标签是否绝对

	public Cell() {
	}

	/**
	 * Scans one character at a time and stops at the first character out of place. Success is
	 * decided only on the last character, so any early break returns null. Trace "$B$3@2": the
	 * leading dollar sets columnAbsolute, B gives column 2, the next dollar sets rowAbsolute, 3
	 * gives row 3, "@" switches to grid digits, 2 gives gridIndex 2, and column is then lowered to
	 * 1. Empty text, and text with no row such as "A", also return null.
	 */
	public static Cell parse(String text, int defaultGridIndex) {
		Cell cell = new Cell();
		text = text.toUpperCase().trim();
		int newStatus = 0; // 0-未遇到'@'，1-已遇到'@'，其后数字为表格序号
		boolean parseSuccess = false;
		for (int i = 0, len = text.length(); i < len; i++) {
			char ch = text.charAt(i);
			if ((i == 0) && (ch == '$')) {
				cell.columnAbsolute = true;
			} else if (Character.isUpperCase(ch)) {
				if (cell.row == -1) {
					// Letters accumulate in base 26 with A as 1, so "AB" gives 1*26+2 = 28, stored
					// as 27 after the final decrement.
					cell.column = cell.column == -1 ? (ch - 'A' + 1) : cell.column
							* 26 + ch - 'A' + 1;
				} else
					break;
			} else if (i > 0 && ch == '$') {
				if (cell.column != -1 && cell.row == -1 && !cell.rowAbsolute) {
					cell.rowAbsolute = true;
				} else
					break;
			} else if (Character.isDigit(ch)) {
				if (cell.column == -1) {
					break;
				} else if (newStatus == 0) {
					cell.row = cell.row == -1 ? ch - '0' : cell.row * 10 + ch
							- '0';
				} else if (cell.row != -1) {
					cell.gridIndex = cell.gridIndex == -1 ? ch - '0'
							: cell.gridIndex * 10 + ch - '0';
				} else
					break;
			} else if (ch == '@') {
				if (cell.column != -1 && cell.row != -1 && newStatus == 0) {
					newStatus = 1;
				} else
					break;
			} else
				break;

			if ((i + 1) == len) {
				// The decrement turns the 1-based letter value into the 0-based index that getText
				// and toColumnName expect.
				cell.column--;
				if (cell.column != -1 && cell.row != -1) {
					parseSuccess = true;
				}
				break;
			}
		}

		if (parseSuccess) {
			if (cell.gridIndex == -1) {
				// When the text names no grid, defaultGridIndex is used, with -1 mapped to grid 0,
				// so a parsed cell always carries a grid index.
				cell.gridIndex = defaultGridIndex == -1 ? 0 : defaultGridIndex;
			}
			return cell;
		}
		return null;
	}

	public String getText() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(columnAbsolute ? "$" : "");
		int column = this.column;
		String colName;
		// Names for columns below 1024 are computed once into a static array shared by all cells;
		// higher columns are computed on every call.
		if (column < 1024) {
			if (columnNameCache == null) {
				columnNameCache = new String[1024];
			}
			if (columnNameCache[column] == null) {
				columnNameCache[column] = toColumnName(column);
			}
			colName = columnNameCache[column];
		} else {
			colName = toColumnName(column);
		}
		buffer.append(colName);
		buffer.append(rowAbsolute ? "$" : "");
		buffer.append(row);
		if (gridIndex != -1) {
			buffer.append("@").append(gridIndex);
		}
		return buffer.toString();
	}

	public String toString() {
		return getText();
	}

	/**
	 * Copies all five fields, so row edits on the copy do not move the original.
	 */
	public ILocation clone() {
		Cell cell = new Cell();
		cell.gridIndex = gridIndex;
		cell.column = column;
		cell.columnAbsolute = columnAbsolute;
		cell.row = row;
		cell.rowAbsolute = rowAbsolute;
		return cell;
	}

	public ILocation clone2() {
		return clone();
	}

	private static String toColumnName(int column) {
		String ret;
		// Column is 0-based: 0 gives "A", 25 gives "Z", and 27 gives 'A'+1-1 then 'A'+1, i.e.
		// "AB", which matches what parse reads from "AB".
		if (column < 26) {
			ret = Character.toString((char) ('A' + column));
		} else if (column < 26 * 26 + 26) {
			StringBuffer s = new StringBuffer(2);
			s.append((char) ('A' + column / 26 - 1));
			s.append((char) ('A' + column % 26));
			ret = s.toString();
		} else {
			ret = Character.toString((char) ('A' + (column % 26)));
			int div = column / 26;
			while (div > 0) {
				ret = Character.toString((char) ('A' + (div % 26 - 1))) + ret;
				div = div / 26;
			}
		}

		return ret;
	}

	private static String[] columnNameCache;

	/**
	 * Only a cell in the same grid and strictly below rowIndex moves down by count; a cell on
	 * rowIndex itself stays.
	 */
	public void insertRowAfterIndex(int gridIndex, int rowIndex, int count) {
		if (this.gridIndex == gridIndex) {
			if (this.row > rowIndex) {
				this.row += count;
			}
		}
	}

	/**
	 * Cells below the deleted row move up by one; a cell on the deleted row is left as it is.
	 */
	public void deleteRow(int gridIndex, int rowIndex) {
		if (this.gridIndex == gridIndex) {
			if (this.row > rowIndex) {
				this.row -= 1;
			}
		}
	}

	/**
	 * Two cells intersect when grid, row and column all match, with the absolute flags ignored.
	 * Ranges decide through containsCell, field locations never intersect, and any other location
	 * type throws.
	 */
	public boolean intersects(ILocation location) {
		if (location == null) {
			return false;
		} else if (location instanceof BillFieldLocation) {
			return false;
		} else if (location instanceof Cell) {
			Cell cell = (Cell) location;
			if (cell.gridIndex == this.gridIndex && cell.row == this.row
					&& cell.column == this.column) {
				return true;
			} else
				return false;
		} else if (location instanceof Range) {
			Range range = (Range) location;
			return range.containsCell(this);
		} else {
			throw new RuntimeException("不存在的位置信息," + location);
		}
	}

	public int getRowIndex() {
		return row;
	}

	public int getGridIndex() {
		return gridIndex;
	}
}
