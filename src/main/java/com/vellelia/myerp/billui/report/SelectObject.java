/*
 * Connects a property table to a ReportDesignTable. The constructor takes a snapshot of one cell's
 * settings and of the table's size. Later, cellchanged turns each edited property key into a
 * change on the table. Most edits apply to every cell where a selected row crosses a selected
 * column, so one edit can restyle a whole selection. Row height, column width and row or column
 * type act only on the selected rows or columns. Group and lock act on the cells that
 * getSelectCells returns. Edits to a cell's type, value, font or autosize fire
 * fireTableCellUpdated on the table model for each cell they touch.
 */
package com.vellelia.myerp.billui.report;

import com.vellelia.myerp.billform.prop.IPropertyTableListener;

import java.awt.Font;

import javax.swing.JTable;

public class SelectObject implements IPropertyTableListener,ReportConst {
	/**
	 * Snapshot of the chosen cell and table. Within this class only row and column are read again,
	 * to gate cellchanged, and font, which is the fallback for cells that have no font yet.
	 */
	int tableIndex = 0;
	int row = 0;
	int column = 0;
	String cellType = "";
	String cellGE = "";
	String cellValue = "";
	String foreGroundColor = "";
	String backGroundColor = "";
	int tableRow = 0;
	int tableColumn = 0;
	int rowHeight = 0;
	int columnWidth = 0;
	String rowType = "";
	String columnType = "";
	
	Font font=null;
	
	Font tableFont=null;
	int fontSize = 0;
	int fontStyle = 0;
	
	int cellAutoSize = 0;
	boolean lock = false;
	
	/** 对应的table */
	private ReportDesignTable table = null;
	

	public SelectObject() {
	
	}

	/** 显示table对象的信息 */
	public SelectObject(ReportDesignTable table, int tableIndex, int row, int column, TableCell tableCell,Font tableFont2) {
		super();
		this.table = table;
		
		if(this.table!=null){
			tableFont=this.table.getFont();
		}

		this.tableIndex = tableIndex;
		this.row = row;
		this.column = column;
		// tableCell is read here without a null check, so callers must pass a non-null cell.
		this.cellType = tableCell.getType();
		this.cellValue = tableCell.getValue();
		this.tableRow = table.getRowCount();
		this.tableColumn = table.getColumnCount();
		this.rowHeight = table.getRowHeight(row);
		this.columnWidth = table.getColumnWidth(column);
		this.foreGroundColor = tableCell.getForeGroundColorString();
		this.backGroundColor = tableCell.getBackGroundColorString();
		this.rowType = table.getRowType(row);
		this.columnType = table.getColumnType(column);
		// font comes from tableFont2, not from the table's own font kept in tableFont. tableFont2
		// must be non-null because its size and style are read next.
		this.font = tableFont2;
		
		this.fontSize = font.getSize();
		this.fontStyle = font.getStyle();
		
		
		this.cellAutoSize = tableCell._format._autoSize;
		this.cellGE = tableCell.getGroup();
		this.lock = tableCell.isLandscapeLock();
	}

	@Override
	public void cellchanged(JTable table, String rowKey, Object newValue) {
		if (table == null) {
			return;
		}
		// The table font belongs to the whole table, so it is applied before the row and column
		// check and works even when no cell is chosen. It then falls through to the chain below,
		// which has no tableFont branch.
		if(rowKey.equals("tableFont")){
			setTableFont(newValue);
		}
		// A negative row or column skips every cell-level edit that follows.
		if(this.row<0||this.column<0){
			return;
		}
		/** 修改单元格的行高 */
		if (rowKey.equals("rowHeight")) {
			// At most one branch runs per key, and a key with no branch changes nothing. newValue
			// must match the cast its setter uses (Integer, String, Font or Boolean), or a
			// ClassCastException is thrown.
			this.setRowHeight(newValue);
		} else if (rowKey.equals("columnWidth")) {
			/** 修改单元格的列宽 */
			this.setColumnWidth(newValue);
		} else if (rowKey.equals("cellType")) {
			/** 修改单元格的类型 */
			this.setType(newValue);
		} else if (rowKey.equals("cellValue")) {
			/** 修改单元格的值 */
			this.setValue(newValue);
		} else if (rowKey.equals("backGroundColor")) {
			/** 修改单元格的背景色 */
			this.setBackGroundColor(newValue);
		} else if (rowKey.equals("foreGroundColor")) {
			/** 修改单元格的文字颜色 */
			this.setForeGroundColor(newValue);
		} else if (rowKey.equals("rowType")) {
			/** 修改行类型 */
			this.setRowType(newValue);
		} else if(rowKey.equals("columnType")) {
			/** 修改列类型 */
			this.setColumnType(newValue);
		}else if(rowKey.equals("fontSize")){
			// fontSize and fontStyle carry Integer values applied through Font.deriveFont.
			// fontName carries a whole Font.
			this.setFontSize(newValue);
		}else if(rowKey.equals("fontStyle")){
			this.setFontStyle(newValue);
		}else if(rowKey.equals("fontName")){
			this.setFont(newValue);
		}else if(rowKey.equals("cellProcessing")){
			this.setCellAutoSize(newValue);
		}else if(rowKey.equals("cellGroupExp")){
			this.setCellGroup(newValue);
		}else if(rowKey.equals("cellLock")){
			this.setCellLock(newValue);
		}
	}

	@Override
	public Object doAction(String key, JTable table, Object newValue) {
		// Returns null for every key, so no action result is provided.
		return null;
	}

	@Override
	public String getCurrentBillkey() {
		return null;
	}

	@Override
	public Object getMetaFieldCollection() {
		return null;
	}
	/** 设置table的font */
	private void setTableFont(Object newValue) {
		// newValue must be a Font. It replaces the font of the table itself, not of any cell.
		this.table.setFont((Font)newValue);
	}
	/** 设置背景色 */
	private void setBackGroundColor(Object newValue) {
		// Walks the cross product of selected rows and columns. For example, rows {2,3} with
		// columns {1,4} update (2,1), (2,4), (3,1) and (3,4). No model event is fired here;
		// TableCell passes the color to the cell's renderer.
		int[] rowArray = this.table.getSelectedRows();
		int[] colArray = this.table.getSelectedColumns();
		for (int singleRow : rowArray) {
			// break, not continue: a negative index ends the loop for every entry after it as
			// well.
			if (singleRow < 0) {
				break;
			}
			for (int singleCol : colArray) {
				if (singleCol < 0) {
					break;
				}
				TableCell tableCell = this.table.getValueAt(
						singleRow, singleCol);
				tableCell.setBackGroundColor((String) newValue);
			}
		}
	}

	/** 设置前景色 */
	private void setForeGroundColor(Object newValue) {
		int[] rowArray = this.table.getSelectedRows();
		int[] colArray = this.table.getSelectedColumns();
		for (int singleRow : rowArray) {
			if (singleRow < 0) {
				break;
			}
			for (int singleCol : colArray) {
				if (singleCol < 0) {
					break;
				}
				TableCell tableCell = this.table.getValueAt(
						singleRow, singleCol);
				tableCell.setForeGroundColor((String) newValue);
			}
		}
	}
	/** 设置列宽 */
	private void setColumnWidth(Object newValue) {
		int[] colArray = this.table.getSelectedColumns();
		for (int singleCol : colArray) {
			if (singleCol < 0) {
				break;
			}
			// Every selected column gets the same width. A null newValue fails when unboxed.
			this.table.setColumnPreferredWidth(singleCol, (Integer) newValue);
		}
	}
	/** 设置行高 */
	private void setRowHeight(Object newValue) {
		int[] rowArray = this.table.getSelectedRows();
		for (int singleRow : rowArray) {
			if (singleRow < 0) {
				break;
			}
			// Every selected row gets the same height, taken from an Integer newValue.
			this.table.setRowHeight(singleRow, (Integer) newValue);
		}
	}

	/** 设置表类型 */
	private void setType(Object newValue) {
		int[] rowArray = this.table.getSelectedRows();
		int[] colArray = this.table.getSelectedColumns();
		for (int singleRow : rowArray) {
			if (singleRow < 0) {
				break;
			}
			for (int singleCol : colArray) {
				if (singleCol < 0) {
					break;
				}
				TableCell tableCell = this.table.getValueAt(
						singleRow, singleCol);
				tableCell.setType((String) newValue);
				// Fired for each cell so that model listeners learn which cell changed.
				this.table.model.fireTableCellUpdated(singleRow, singleCol);
			}
		}

	}

	/** 设置表值 */
	private void setValue(Object newValue) {
		int[] rowArray = this.table.getSelectedRows();
		int[] colArray = this.table.getSelectedColumns();
		for (int singleRow : rowArray) {
			if (singleRow < 0) {
				break;
			}
			for (int singleCol : colArray) {
				if (singleCol < 0) {
					break;
				}
				TableCell tableCell = this.table.getValueAt(
						singleRow, singleCol);
				// The string is stored as given, so an empty string stays empty until
				// TableCell.format runs.
				tableCell.setValue((String) newValue);
				this.table.model.fireTableCellUpdated(singleRow, singleCol);
			}
		}
	}


	/** 设置行类型 */
	private void setRowType(Object newValue) {
		int[] rowArray = this.table.getSelectedRows();
		for (int singleRow : rowArray) {
			if (singleRow < 0) {
				break;
			}
			this.table.setRowType(singleRow,(String) newValue);
		}
	}
	
	/** 设置列类型 */
	private void setColumnType(Object newValue) {
		int[] colArray = this.table.getSelectedColumns();
		for (int singleCol : colArray) {
			if (singleCol < 0) {
				break;
			}
			this.table.setColumnType(singleCol,(String)newValue);
		}
	}
	
	/** 设置字体 */
	private void setFont(Object newValue) {
		int[] rowArray = this.table.getSelectedRows();
		int[] colArray = this.table.getSelectedColumns();
		for (int singleRow : rowArray) {
			if (singleRow < 0) {
				break;
			}
			for (int singleCol : colArray) {
				if (singleCol < 0) {
					break;
				}
				TableCell tableCell = this.table.getValueAt(
						singleRow, singleCol);
				// The Font replaces the cell's font as a whole, including its size and style.
				tableCell.setFont((Font)newValue);
				this.table.model.fireTableCellUpdated(singleRow, singleCol);
			}
		}
	}
	
	/** 设置字号 */
	private void setFontSize(Object newValue) {
		int[] rowArray = this.table.getSelectedRows();
		int[] colArray = this.table.getSelectedColumns();
		for (int singleRow : rowArray) {
			if (singleRow < 0) {
				break;
			}
			for (int singleCol : colArray) {
				if (singleCol < 0) {
					break;
				}
				TableCell tableCell = this.table.getValueAt(
						singleRow, singleCol);
				// The cell keeps its own font when resizing; this.font is used only when the cell
				// has no font yet.
				if (tableCell._format._font == null) {
					tableCell._format._font = this.font;
				}
				tableCell.setSize((Integer)newValue);
				this.table.model.fireTableCellUpdated(singleRow, singleCol);
			}
		}
	}

	/** 设置字样 */
	private void setFontStyle(Object newValue) {
		int[] rowArray = this.table.getSelectedRows();
		int[] colArray = this.table.getSelectedColumns();
		for (int singleRow : rowArray) {
			if (singleRow < 0) {
				break;
			}
			for (int singleCol : colArray) {
				if (singleCol < 0) {
					break;
				}
				TableCell tableCell = this.table.getValueAt(
						singleRow, singleCol);
				// The cell keeps its own font, including a size set earlier, when the style
				// changes; this.font is used only when the cell has no font yet.
				if (tableCell._format._font == null) {
					tableCell._format._font = this.font;
				}
				tableCell.setStyle((Integer)newValue);
				this.table.model.fireTableCellUpdated(singleRow, singleCol);
			}
		}
	}
	/** 设置自动换行 */
	private void setCellAutoSize(Object newValue) {
		int[] rowArray = this.table.getSelectedRows();
		int[] colArray = this.table.getSelectedColumns();
		for (int singleRow : rowArray) {
			if (singleRow < 0) {
				break;
			}
			for (int singleCol : colArray) {
				if (singleCol < 0) {
					break;
				}
				TableCell tableCell = this.table.getValueAt(
						singleRow, singleCol);
				// Stored as given. TableCell writes AutoSize to XML only when it is non-zero.
				tableCell._format._autoSize = (Integer)newValue;
				this.table.model.fireTableCellUpdated(singleRow, singleCol);
			}
		}
	}
	/** 设置分组 */
	private void setCellGroup(Object newValue) {
		// Group and lock use the table's selected-cell array rather than the row and column walk.
		TableCell[] tableCells = this.table.getSelectCells();
		for(TableCell cell : tableCells){
			cell.setGroup((String)newValue);
		}
	}
	
	/** 设置锁定 */
	private void setCellLock(Object newValue) {
		TableCell[] tableCells = this.table.getSelectCells();
		for(TableCell cell : tableCells){
			// newValue must be a Boolean, and a null value fails when unboxed.
			cell.setLandscapeLock((Boolean)newValue);
		}
	}
}
