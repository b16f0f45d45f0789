/*
 * Maintains a property sheet for a report designer's selected table, row, column and cell. The
 * constructor builds all rows once under three title rows, seeding them from a fresh SelectObject.
 * setElementToTable then switches the sheet to another SelectObject: it detaches the first
 * registered listener, writes every field into its row by key, and passes the new object to
 * addPropListener. The PropListItem arrays at the bottom supply the choices for list-type rows.
 * The keys created in setOperationToTable must match the keys written in setObjectToTable.
 */
package com.vellelia.myerp.billui.report;

import com.vellelia.myerp.billform.prop.CommonImplements;
import com.vellelia.myerp.billform.prop.IPropertyTableListener;
import com.vellelia.myerp.billform.prop.PropertyTable;
import com.vellelia.myerp.common.struct.PropListItem;

import java.awt.Font;
import java.util.Arrays;
import java.util.Iterator;

public class YRightTable extends PropertyTable implements ReportConst {

	private static final long serialVersionUID = 1L;

	public YRightTable() {
		super();
		// Rows are created only here, so later selections change values but never the row set; the
		// blank SelectObject gives the starting values.
		setOperationToTable(new SelectObject());
	}
	
	//设置table内容
	protected void setElementToTable(SelectObject selectObject) {
		// Ends any active cell edit while the previous object still listens, so it gets the value.
		stopEditing();
		// Only the first listener from the iterator is removed, and only if one exists, so the
		// first call works with nothing registered. The writes below happen while it is detached.
		Iterator<IPropertyTableListener> iterator = iteratorListener();
		IPropertyTableListener listener = null;
		if(iterator.hasNext()) {
			listener = iterator.next();
			removeCellChangeListener(listener);
		}
		setObjectToTable(selectObject);
		// The new object is added only after all values are written, so the bulk update above is
		// not reported to it.
		addPropListener(selectObject);
	}
	@Deprecated
	private void doTableChange(ReportDesignTable report) {
		// Unlike setElementToTable, this calls next() without hasNext(), so a listener must
		// already be registered or NoSuchElementException is thrown.
		Iterator<IPropertyTableListener> iterator = iteratorListener();
		IPropertyTableListener listener = null;
		listener = iterator.next();
		removeCellChangeListener(listener);
		setCellValueAt("TableRow", report.getRowCount(), null);
		setCellValueAt("TableColumn", report.getColumnCount(), null);
		TableCell cellValue;
		int selectRow, selectColumn;
		selectRow = report.getSelectedRow();
		selectColumn = report.getSelectedColumn();
		// A negative index in either direction counts as no selection, and position 0,0 is shown
		// with a new TableCell.
		if(selectRow >= 0 && selectColumn >= 0) {
			cellValue = report.getValueAt(selectRow, selectColumn);
		} else {
			cellValue = new TableCell();
			selectRow = selectColumn = 0;
		}
		int coordinates[] = report.getSelectedRows();
		int coordinateColum[] = report.getSelectedColumns();
		// Sorting both arrays prints the selected pairs row by row in ascending order. For
		// example, rows {3,1} and columns {2} print "1,2" and then "3,2".
		Arrays.sort(coordinates);
		Arrays.sort(coordinateColum);
		for(int i : coordinates) {
			for(int j : coordinateColum) {
				System.out.println(i + "," + j);
			}
		}
		setCellValueAt("CellRow", selectRow, null);
		setCellValueAt("CellColumn", selectColumn, null);
		setCellValueAt("CellType", cellValue.getType(), null);
		setCellValueAt("CellValue", cellValue.getValue(), null);
		setCellValueAt("cellColor", cellValue.getBackGroundColor(), null);
		// The same listener object is re-attached, which restores the state from before the
		// writes.
		addPropListener(listener);
	}
	@Deprecated
	private void doPropertyChange(String key, Object value) {
		// Detaches, writes one key and re-attaches around a single value. Like doTableChange, it
		// requires a registered listener.
		Iterator<IPropertyTableListener> iterator = iteratorListener();
		IPropertyTableListener listener = null;
		listener = iterator.next();
		removeCellChangeListener(listener);
		setCellValueAt(key, value);
		addPropListener(listener);
	}
	//设置行列数，默认列宽，默认行高，文本处理方式等等
	private void setOperationToTable(SelectObject selectObject) {
		// Each row gets a key, a caption, two CommonImplements entries chosen by index, an initial
		// value and an optional choice array, where null means no list. The title rows only group
		// the rows that follow them.
		addTitleRow("Property", "表格属性");
		addPropertyRow("tableIndex", "表格序号", null, CommonImplements.getImplement(0), selectObject.tableIndex, null);
		addPropertyRow("tableRow", "表格行数", null, CommonImplements.getImplement(0), selectObject.tableRow, null);
		addPropertyRow("tableColumn", "表格列数", null, CommonImplements.getImplement(0), selectObject.tableColumn, null);
		// Font rows start as null and receive their values only through setObjectToTable.
		addPropertyRow("tableFont", "表格字体", CommonImplements.getImplement(6), CommonImplements.getImplement(6), null, null);
		
		addTitleRow("Property", "行列属性");
		addPropertyRow("row", "所在行", null, CommonImplements.getImplement(0), selectObject.row, null);
		addPropertyRow("column", "所在列", null, CommonImplements.getImplement(0), selectObject.column, null);
		addPropertyRow("rowType", "行类型", CommonImplements.getImplement(1), CommonImplements.getImplement(1), selectObject.rowType, rowType);
		addPropertyRow("columnType", "列类型", CommonImplements.getImplement(1), CommonImplements.getImplement(1), selectObject.columnType, columnType);
		
		addTitleRow("Property", "单元格属性");
		addPropertyRow("rowHeight", "单元格行高", CommonImplements.getImplement(17), CommonImplements.getImplement(17), selectObject.rowHeight, null);
		addPropertyRow("columnWidth", "单元格列宽", CommonImplements.getImplement(17), CommonImplements.getImplement(17), selectObject.columnWidth, null);
		addPropertyRow("cellValueType", "单元格取值类型", CommonImplements.getImplement(1),
				CommonImplements.getImplement(1), selectObject.cellType, cellValueType);
		addPropertyRow("cellValue", "单元格值", CommonImplements.getImplement(0), CommonImplements.getImplement(0), selectObject.cellValue, null);
		addPropertyRow("cellGroupExp", "分组及扩展", CommonImplements.getImplement(1), CommonImplements.getImplement(1), selectObject.cellGE, cellGroupExp);
		addPropertyRow("backGroundColor", "单元格背景色", CommonImplements.getImplement(3), CommonImplements.getImplement(3), selectObject.backGroundColor, null);
		addPropertyRow("foreGroundColor", "单元格前景色", CommonImplements.getImplement(3), CommonImplements.getImplement(3), selectObject.backGroundColor, null);
		addPropertyRow("fontName", "单元格字体", CommonImplements.getImplement(6), 
				CommonImplements.getImplement(6), null, null);
		addPropertyRow("fontSize", "字体大小", CommonImplements.getImplement(17), CommonImplements.getImplement(17), selectObject.fontSize, null);
		addPropertyRow("fontStyle", "字体样式", CommonImplements.getImplement(1), 
				CommonImplements.getImplement(1), selectObject.fontStyle, fontStyle);
		addPropertyRow("cellProcessing", "文本处理方式", CommonImplements.getImplement(1), 
				CommonImplements.getImplement(1), selectObject.cellAutoSize, textProcessing);
		addPropertyRow("cellLock", "横向锁定", CommonImplements.getImplement(1),
				CommonImplements.getImplement(1), selectObject.lock, cellLock);
	}
	private void setObjectToTable(SelectObject selectObject) {
		// Writes all twenty keys added in setOperationToTable, one per SelectObject field. A key
		// missing here would keep the previous object's value after a switch.
		setCellValueAt("tableIndex", selectObject.tableIndex);
		setCellValueAt("tableRow", selectObject.tableRow);
		setCellValueAt("tableColumn", selectObject.tableColumn);
		setCellValueAt("row", selectObject.row);
		setCellValueAt("column", selectObject.column);
		setCellValueAt("rowType", selectObject.rowType);
		setCellValueAt("columnType", selectObject.columnType);
		setCellValueAt("rowHeight", selectObject.rowHeight);
		setCellValueAt("columnWidth", selectObject.columnWidth);
		// Several keys differ from their field names: cellValueType comes from cellType,
		// cellGroupExp from cellGE, cellLock from lock, fontName from font and cellProcessing from
		// cellAutoSize.
		setCellValueAt("cellValueType", selectObject.cellType);
		setCellValueAt("cellValue", selectObject.cellValue);
		setCellValueAt("cellGroupExp", selectObject.cellGE);
		setCellValueAt("cellLock", selectObject.lock);
		setCellValueAt("backGroundColor", selectObject.backGroundColor);
		setCellValueAt("foreGroundColor", selectObject.foreGroundColor);

		setCellValueAt("fontSize", selectObject.fontSize);	
		setCellValueAt("fontStyle", selectObject.fontStyle);
		setCellValueAt("fontName", selectObject.font);
		setCellValueAt("tableFont", selectObject.tableFont);
		
		setCellValueAt("cellProcessing", selectObject.cellAutoSize);
	}
	//设置的行类型
	private final static PropListItem[] rowType = new PropListItem[] {
		new PropListItem("", "无"),
		new PropListItem("PageHead", "页面头"),
		new PropListItem("ReportHead", "报表头"),
		new PropListItem("Text", "页面正文"),
		new PropListItem("DetailHead", "明细头"),
		new PropListItem("DetailPrecede", "明细承上行"),
		new PropListItem("DetailGroupHead", "明细分组头"),
		new PropListItem("Detail", "明细主体"),
		new PropListItem("DetailGroupTail", "明细分组尾"),
		new PropListItem("DetailGroupFollow", "明细启下行"),
		new PropListItem("DetailTail", "明细尾"),
		new PropListItem("DetailInterval", "报表明细间隔"),
		new PropListItem("ReportTail", "报表尾"),
		new PropListItem("PageTail", "页面尾")
	};
	/**
	 * As in rowType, an entry with an empty key comes first and stands for no type.
	 */
	private final static PropListItem[] columnType = new PropListItem[] {
		new PropListItem("", "无"),
		new PropListItem("static", "固定列"),
		new PropListItem("Group", "分组列"),
		new PropListItem("Detail", "明细列")
	};
	//设置的取值类型
	private final static PropListItem[] cellValueType = new PropListItem[] {
		new PropListItem("Static", "静态文本"),
		new PropListItem("Field", "字段域"),
		new PropListItem("Formula", "公式域"),
		new PropListItem("Picture", "图片域")
	};
	//设置的分组，扩展
	private final static PropListItem[] cellGroupExp = new PropListItem[] {
		new PropListItem("normal", "普通"),
		new PropListItem("rowGroup", "行分组"),
		new PropListItem("columnExp", "列扩展")
	};
	//字体样式
	private final static PropListItem[] fontStyle = new PropListItem[] {
		new PropListItem(Font.PLAIN, "默认"),
		new PropListItem(Font.BOLD, "加粗"),
		new PropListItem(Font.ITALIC, "倾斜"),
		new PropListItem(Font.BOLD + Font.ITALIC, "加粗倾斜")
	};
	//文本处理方式
	private final static PropListItem[] textProcessing = new PropListItem[] {
		new PropListItem(0, "不处理"),
		new PropListItem(1, "自动缩小字体"),
		new PropListItem(2, "自动拆行")
	};
	/**
	 * Unlike the string-keyed arrays, this one uses the boolean values false and true as keys,
	 * paired with their captions.
	 */
	private final static PropListItem[] cellLock = new PropListItem[] {
		new PropListItem(false, "否"),
		new PropListItem(true, "是")
	};

}
