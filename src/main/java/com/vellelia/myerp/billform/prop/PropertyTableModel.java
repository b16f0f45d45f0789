/*
 * The TableModel behind the property table, built on a PropertyRowList of NamedItemGroup rows,
 * each row holding two ColumnSpec2 items for caption and value. Index-based methods take
 * visible-row indices that rowList maps onto its rows, so folded or hidden rows are skipped.
 * Key-based methods look rows up with findRow. Table listeners are stored and notified here
 * through fireTableEvent. setValueAt also reports the row key and new value to each
 * IPropertyTableListener. The value item carries the value, a tag used as config data, an enabled
 * flag, a visible flag used as the internal-edit flag, and the cell's renderer and editor.
 */
package com.vellelia.myerp.billform.prop;

import java.util.Iterator;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

import unnamed.ColumnSpec2;
import unnamed.NamedItemGroup;
import unnamed.PropertyRowList;

public class PropertyTableModel implements TableModel {

	// 属性表中的所有行对象
	private PropertyRowList rowList = new PropertyRowList(this);

	// 属性表的属性名
	private Vector columnNames = new Vector();

	// 监听表格模型变化的监听器对象集合
	private Vector tableListeners = new Vector();

	// 属性表对象
	private JTable table = null;

	/**
	 * 属性表监听器
	 */
	private Vector propertyListeners = new Vector();

	public PropertyTableModel(JTable table) {
		super();
		this.table = table;
	}

	public void addTableModelListener(TableModelListener l) {
		this.tableListeners.add(l);
	}

	public void removeTableModelListener(TableModelListener l) {
		tableListeners.remove(l);
	}

	/**
	 * Listeners are called in the order they were added. A column of -1 is
	 * TableModelEvent.ALL_COLUMNS.
	 */
	public final void fireTableEvent(int firstRow, int lastRow, int column, int type) {
		TableModelEvent e = new TableModelEvent(this, firstRow, lastRow, column, type);
		Iterator en = tableListeners.iterator();
		while (en.hasNext()) {
			((TableModelListener) en.next()).tableChanged(e);
		}
	}

	/**
	 * addCellChangeListener
	 * 
	 * @param listener
	 *            IPropertyTableListener
	 */
	protected void addPropListener(IPropertyTableListener listener) {
		propertyListeners.add(listener);
	}

	public Iterator iteratorListener() {
		return propertyListeners.iterator();
	}

	/**
	 * removeCellChangeListener
	 * 
	 * @param listener
	 *            IPropertyTableListener
	 */
	protected void removePropListener(IPropertyTableListener listener) {
		propertyListeners.remove(listener);
	}

	public Class getColumnClass(int columnIndex) {
		// Every column reports Object, so class-keyed default renderers are never chosen; per-cell
		// renderers come from getCellRenderer.
		return Object.class;
	}

	public String getColumnName(int col) {
		// Stored names win. Past them, positive indices get spreadsheet letters: 2 gives "C" and
		// 27 gives "AB" (27%26=1 gives "B", then 0 gives "A"). Index 0 with no stored name, and
		// negative indices, give null.
		if (col < columnNames.size() && col >= 0) {
			return (String) columnNames.elementAt(col);
		} else if (col > 0) {
			String res = "";
			while (col >= 0) {
				res = "" + (char) (col % 26 + 'A') + res;
				col /= 26;
				col--;
			}
			return res;
		} else {
			return null;
		}
	}

	public void appendColumnName(String name) {
		columnNames.add(name);
	}

	public int getRowCount() {
		// Counts only visible rows, so folded and hidden rows are left out of the table.
		return rowList.getVisibleCount();
	}

	public int getColumnCount() {
		// Fixed at two columns, whatever names were appended.
		return 2;
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		return rowList.getVisibleRow(rowIndex).getItem(columnIndex).getValue();
	}

	/**
	 * Whether editing actually starts is decided by getCellEditor: a null editor stops it.
	 */
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		/**
		 * 即使是标题行也是可以编辑的
		 */
		return true;
	}

	/**
	 * Both checks ignore columnIndex and read the row's value item. isValueHidden returns that
	 * item's visible flag, which setCellInternalEditable writes.
	 */
	public final boolean isValueEditable(int rowIndex, int columnIndex) {
		return rowList.getVisibleRow(rowIndex).getItem(1).isEnabled();
	}
	public final boolean isValueHidden(int rowIndex, int columnIndex) {
		return rowList.getVisibleRow(rowIndex).getItem(1).isVisible();

	}
	
	/**
	 * 修改记录
	 * 
	 * @param value
	 *            Object
	 * @param rowIndex
	 *            int
	 * @param columnIndex
	 *            int
	 */
	public void setValueAt(Object value, int rowIndex, int columnIndex) {
		// The value is stored and the table event fired before listeners run, so a listener
		// reading the model sees the new value.
		rowList.getVisibleRow(rowIndex).getItem(columnIndex).setValue(value);
		fireTableEvent(rowIndex, rowIndex, columnIndex, TableModelEvent.UPDATE);
		final int row = rowIndex;

		// Each property listener gets this model's table, the row's key and the new value.
		Iterator i = propertyListeners.iterator();
		while (i.hasNext()) {
			((IPropertyTableListener) i.next()).cellchanged(table, rowList.getVisibleRow(row).getName(), value);
		}
	}

	/**
	 * 获取指定行的配置数据
	 * 
	 * @param row
	 *            int
	 * @return Object
	 */
	protected Object getCongfigData(int row) {
		// Config data is kept as the tag of the value item.
		return rowList.getVisibleRow(row).getItem(1).getTag();
	}

	/**
	 * 获取指定行的行key
	 * 
	 * @param row
	 *            int
	 * @return String
	 */
	protected String getRowKey(int row) {
		return rowList.getVisibleRow(row).getName();
	}

	/**
	 * 判断是否指定的行是否是折叠的
	 * 
	 * @param row
	 *            int
	 * @return boolean
	 */
	protected boolean isRowFlod(int row) {
		return rowList.isExpandedAt(row);
	}

	/**
	 * 获取指定行中第二列的值
	 * 
	 * @param key
	 *            String
	 * @return Object
	 */
	protected Object getCol2Value(String key) {
		// The key must name an existing row; there is no null check here, unlike the setters
		// below.
		return rowList.findRow(key).getItem(1).getValue();
	}

	/**
	 * 获取指定行中第二列的配置信息
	 * 
	 * @param key
	 *            String
	 * @return Object
	 */
	protected Object getCol2CongfigData(String key) {
		return rowList.findRow(key).getItem(1).getTag();
	}

	protected boolean isRowFlod(String key) {
		NamedItemGroup row;
		// Only rows with the required flag, the ones isRowTitleRow reports as title rows, have a
		// fold state. Other rows and unknown keys give false.
		if ((row = rowList.findRow(key)) != null && row.getRequired()) {
			return row.expanded;
		}
		return false;
	}

	/**
	 * 设置指定的行中列的值，通过setCol2Value
	 * 和setCol2ConfigData 来设置是否设置改列的值
	 * 
	 * @param col2Value
	 *            Object
	 * @param setCol2Value
	 *            boolean
	 * @param col2ConfigData
	 *            Object
	 * @param setCol2ConfigData
	 *            boolean
	 * @param key
	 *            String
	 */
	protected void setCellValueAt(Object col2Value, boolean setCol2Value,
			Object col2ConfigData, boolean setCol2ConfigData, String key) {
		// 如果有换行符，则不开放内部编辑
		if ((col2Value instanceof String)){
			String col2ValueStr = (String) col2Value;
			// A multi-line string turns internal editing off before the row is looked up; nothing
			// here turns it back on when a later value is single-line.
			if (col2ValueStr.indexOf("\n") >= 0) {
				// 如果有换行符号则禁止 内部编辑
				setCellInternalEditable(key, false);
			}
		}
		
		// 更新属性表中的元数据值
		NamedItemGroup row = rowList.findRow(key);
		// Unknown keys are ignored with no event.
		if (row == null) {
			return;
		}
		ColumnSpec2 item = row.getItem(1);
		// The flags choose which fields are written, so null can be stored as a real value when
		// its flag is true.
		if (setCol2Value) {
			item.setValue(col2Value);
		}
		if (setCol2ConfigData) {
			item.setTag(col2ConfigData);
		}
		int r = rowList.indexOfVisibleRow(key);
		fireTableEvent(r, r, -1, TableModelEvent.UPDATE);
	}

	protected void setCellInternalEditable(String rowKey, boolean editable) {
		NamedItemGroup row = rowList.findRow(rowKey);
		if (row == null) {
			return;
		}
		// Internal editability is stored in the item's visible field.
		ColumnSpec2 item = row.getItem(1);
			// 内部编辑性质
			item.visible = editable;
		int r = rowList.indexOfVisibleRow(rowKey);
		fireTableEvent(r, r, -1, TableModelEvent.UPDATE);
	}

	protected void setTitleFolding(String key, boolean foldingFlag) {
		NamedItemGroup row = rowList.findRow(key);
		if (row == null || !row.required) {
			return;
		}
		// The fold is toggled only when foldingFlag differs from the row's expanded field, and
		// only when the row is visible (index >= 0). Title rows are the only rows handled.
		if (foldingFlag ^ row.expanded) {
			int r = rowList.indexOfVisibleRow(key);
			if (r >= 0) {
				toggleRowFold(r);
			}
		} else {
			return;
		}
	}

	protected void clear() {
		rowList.clear();
		// The DELETE event is sent after the rows are gone, with the range ending at the new row
		// count.
		fireTableEvent(0, getRowCount(), -1, TableModelEvent.DELETE);
	}

	/**
	 * 新增行
	 * 
	 * @param key
	 *            String
	 * @param isDivider
	 *            boolean
	 * @param caption
	 *            String
	 * @param col2Editor
	 *            TableCellEditor
	 * @param col2Renderer
	 *            TableCellRenderer
	 * @param col2Value
	 *            Object
	 * @param col2ConfigData
	 *            Object
	 */
	protected void addNewRow(String key, boolean isDivider, String caption,
			TableCellEditor col2Editor, TableCellRenderer col2Renderer,
			Object col2Value, Object col2ConfigData, boolean internalEditable) {
		NamedItemGroup newRow = new NamedItemGroup(key, isDivider);
		// 设置第一列
		newRow.addItem(new ColumnSpec2(caption, null, false,
				CommonImplements.LabelRenderer, null, false));

		// 设置第二列
		newRow.addItem(new ColumnSpec2(col2Value, col2ConfigData, true,
				col2Renderer, col2Editor, internalEditable));

		// 加入列表对象
		rowList.addRow(newRow);
		// The INSERT event is sent after the row is added, using the updated visible row count as
		// its index.
		fireTableEvent(getRowCount(), getRowCount(), -1,
				TableModelEvent.INSERT);
	}

	/**
	 * 设置指定的项是否只读
	 * 
	 * @param key
	 *            String
	 * @param editable
	 *            boolean
	 */
	protected void setCellEditable(String key, boolean editable) {
		// Unknown keys are ignored. No table event is fired; PropertyTable.setCellEditable
		// repaints instead.
		NamedItemGroup row = rowList.findRow(key);
		if (row != null) {
			row.getItem(1).setEnabled(editable);
		}
	}

	/**
	 * 隐藏行或者显示行
	 * 
	 * @param key
	 *            String
	 * @param hide
	 *            boolean
	 */
	protected void setRowHide(String key, boolean hide) {
		rowList.setRowState(key, hide);
	}

	/**
	 * 判断指定的行是否隐藏
	 * 
	 * @param row
	 *            int
	 * @return boolean
	 */
	protected boolean isPropertyHide(int row) {
		// Reads the row's modified field.
		return rowList.getVisibleRow(row).modified;
	}

	/**
	 * 实现属性行的折叠
	 * 
	 * @param row
	 *            int
	 */
	protected final void toggleRowFold(int row) {
		// The index is a visible-row index, passed straight on to rowList.
		rowList.toggleGroup(row);
	}

	protected boolean isRowTitleRow(int row) {
		return rowList.getVisibleRow(row).getRequired();
	}

	// ======================
	//
	// 获得编辑 & 渲染组件
	//
	// ======================

	/**
	 * getCellRenderer
	 * 
	 * @param row
	 *            int
	 * @param column
	 *            int
	 * @return TableCellRenderer
	 */
	protected TableCellRenderer getCellRenderer(int row, int column) {
		// The column index selects the caption item (0) or the value item (1).
		return rowList.getVisibleRow(row).getItem(column).getRenderer();
	}

	/**
	 * getCellEditor
	 * 
	 * @param row
	 *            int
	 * @param column
	 *            int
	 * @return TableCellEditor
	 */
	protected TableCellEditor getCellEditor(int row, int column) {
		return rowList.getVisibleRow(row).getItem(column).getEditor();
	}

	protected boolean isShowHideProperty() {
		// Reads the row list's field directly; setShowHideProperty writes it through the setter.
		return rowList.showHidden;
	}

	protected void setShowHideProperty(boolean showHideproperty) {
		rowList.setShowHidden(showHideproperty);
	}
}
