/*
 * A two-column Swing table for editing properties, with caption and value columns. It keeps no row
 * data itself: the constructor creates a PropertyTableModel bound to this table, and all other
 * calls are forwarded to it. Rows are added by string key as title rows or property rows. Later
 * calls find a row either by that key or by its index among the visible rows. Each cell's renderer
 * and editor come from the model rather than from the table's columns. A mouse listener toggles a
 * row's fold state on clicks near the left edge of the first column.
 */
package com.vellelia.myerp.billform.prop;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Iterator;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class PropertyTable extends JTable {

	private static final long serialVersionUID = 1L;

	// 属性表的数据模型
	protected PropertyTableModel model = null;

	// 属性表是否使用内部的编辑有效性判断
	private boolean useInternalEditableCheck = true;

  public PropertyTable() {
    super();
    // The model keeps this table so it can pass it to property listeners. Column names are
    // appended before setModel because JTable builds its columns and header text from the model
    // when the model is set.
    model = new PropertyTableModel(this);
    model.appendColumnName("属性");
    model.appendColumnName("值");
    this.setModel(model);
    // Fold toggling depends on this listener; without it, rows can only be folded through
    // setTitleFolding.
    this.addMouseListener(new TableMouseListener(this));
    this.setRowHeight(20);
    this.getSelectionModel().setSelectionMode(
			ListSelectionModel.SINGLE_SELECTION);
    // Column indices from JTable are passed straight to the model, so view and model column order
    // must stay equal. Turning off reordering keeps them equal.
    getTableHeader().setReorderingAllowed(false);
  }
  /**
   * getCellRenderer
   *
   * @param row int
   * @param column int
   * @return TableCellRenderer
   */
  public TableCellRenderer getCellRenderer(int row, int column) {
  	// The renderer is looked up for each cell: column 0 always gets the label renderer, and column
  	// 1 gets whatever was given when the row was added.
  	TableCellRenderer renderer = model.getCellRenderer(row, column);
  	return renderer;
  }


  public TableCellEditor getCellEditor(int row, int column) {
    // Title rows and the caption column have a null editor, and JTable.editCellAt does not start
    // editing when the editor is null.
    return model.getCellEditor(row, column);
  }

  /**
   * 向属性表中添加一个分割行
   * @param caption String
   */
  public void addTitleRow(String key, String caption) {
    // A title row has a caption only: no value, no editor, a label renderer in column 1, and
    // internal editing off.
    model.addNewRow(key, true, caption, null, CommonImplements.LabelRenderer,
                    null, null, false);
  }

  /**
   * 向属性表中添加一个属性行
   * @param caption String
   * @param col2Editor TableCellEditor
   * @param col2Renderer TableCellRenderer
   * @param col2Value Object
   * @param col2ConfigData Object
   */
  public void addPropertyRow(String key, String caption,
                             TableCellEditor col2Editor,
                             TableCellRenderer col2Renderer,
                             Object col2Value, Object col2ConfigData) {

    // Internal editing is on by default; the overload below lets the caller choose.
    model.addNewRow(key, false, caption, col2Editor, col2Renderer, col2Value,
                    col2ConfigData , true);
  }

  public void addPropertyRow(String key, String caption,
          TableCellEditor col2Editor,
          TableCellRenderer col2Renderer,
          Object col2Value, Object col2ConfigData,
          boolean internalEditable) {

		model.addNewRow(key, false, caption, col2Editor, col2Renderer, col2Value,
		          col2ConfigData, internalEditable );
  }

  public void addPropertyRow(String key, String caption,
                             BasicImplement col2Implement,
                             Object col2Value, Object col2ConfigData) {
    // The same object is passed as both editor and renderer, so a BasicImplement must serve as
    // both.
    model.addNewRow(key, false, caption, col2Implement, col2Implement, col2Value,
                    col2ConfigData , true);
  }
    public void addPropertyRow(String key, String caption,
            BasicImplement col2Implement,
            Object col2Value, Object col2ConfigData,
	           boolean internalEditable) {

	    model.addNewRow(key, false, caption, col2Implement, col2Implement, col2Value,
	                    col2ConfigData , internalEditable );
	}


  /**
   * 添加一个属性改变监听器
   * @param listener IPropertyTableListener
   */
  public void addPropListener(IPropertyTableListener listener) {
    model.addPropListener(listener);
  }
  /**
   * 返回监听器迭代对象，返回类型为IPropertyTableListener
   * @return Iterator
   */
  public Iterator<IPropertyTableListener> iteratorListener(){
  	// The iterator runs over the model's live listener Vector, so adding or removing listeners
  	// while iterating ends in a ConcurrentModificationException.
  	return model.iteratorListener();
  }

  /**
   * 删除一个属性改变监听器
   * @param listener IPropertyTableListener
   */
  public void removeCellChangeListener(IPropertyTableListener listener) {
    model.removePropListener(listener);
  }

  /**
   * 设置表格中指定的值
   * @param key String 行key
   * @param col2ConfigData Object
   * @param col2Value Object
   */
  public void setCellValueAt(String key, Object col2ConfigData,
                             Object col2Value) {
    // Writes both the value and the config data; the two overloads below write only one of them.
    model.setCellValueAt(col2Value, true, col2ConfigData, true, key);
  }

  /**
   * 设置表格中指定的值
   * @param key String 行key
   * @param col2Value Object
   */
  public void setCellValueAt(String key, Object col2Value) {
    model.setCellValueAt(col2Value, true, null, false, key);
  }

  /**
   * 设置行的col2ConfigData的值
   * @param key String
   * @param col2ConfigData Object
   */
  public void setCellConfigDataAt(String key, Object col2ConfigData) {
    model.setCellValueAt(null, false, col2ConfigData, true, key);
  }

  public void setCellInternalEditable(String rowKey, boolean editable) {
    model.setCellInternalEditable(rowKey, editable);
  }

  public void setTitleFolding(String key, boolean foldingFlag) {
    model.setTitleFolding(key, foldingFlag);
  }

  /**
   * 结束表格当前正在编辑的单元格的编辑, 并提交数据
   */
  public void stopEditing() {
    // JTable's cellEditor field is non-null only while a cell is being edited; stopCellEditing
    // commits the typed value through setValueAt.
    if(cellEditor != null){
      cellEditor.stopCellEditing();
    }
  }

  /**
   * 清空内容
   */
  public void clear() {
    // Editing is stopped first so that an open editor does not commit into rows that are about to
    // be removed.
    stopEditing();
    model.clear();
  }

 
	/**
   * 设置某个单元格是否可编辑
   * @param editable boolean
   */
  public void setCellEditable(String rowKey, boolean editable){
    model.setCellEditable(rowKey, editable);
    // The model fires no table event for this change, so the repaint is what shows the new state.
    repaint();
  }

  public void setRowHide(String key, boolean state) {
    model.setRowHide(key, state);
  }

  /**
   * Returns the model's per-row flag for the row at this visible index.
   */
  public boolean isPropertyHide(int row) {
    return model.isPropertyHide(row);
  }

  public Object getConfigData(int row){
    return model.getCongfigData(row);
  }

  public String getRowKey(int row) {
    return model.getRowKey(row);
  }

  /**
   * False for unknown keys and for rows that are not title rows.
   */
  public boolean isRowFlod(String key) {
    return model.isRowFlod(key);
  }

  public Object getCol2Value(String key){
    return model.getCol2Value(key);
  }

  public Object getCol2CongfigData(String key){
    return model.getCol2CongfigData(key);
  }

  /**
   * Takes a visible row index, unlike the key-based isRowFlod.
   */
  public boolean isTitleRowFlod(int row) {
    return model.isRowFlod(row);
  }

  public boolean isTitleRow(int row){
    return model.isRowTitleRow(row);
  }

  public String getObjectKey(){
    // Always returns the same constant string.
    return "WhoAmI?";
  }

  public void setUseInternalEditableCheck(boolean useInternalEditableCheck) {
    this.useInternalEditableCheck = useInternalEditableCheck;
  }

  public boolean isUseInternalEditableCheck() {
    return useInternalEditableCheck;
  }

  public boolean isShowHideProperty() {
    return model.isShowHideProperty();
  }

  public void setShowHideProperty(boolean showHideProperty) {
    this.model.setShowHideProperty(showHideProperty);
  }


  static class TableMouseListener
      extends MouseAdapter {

    // 父表格属性编辑器的句柄
    private PropertyTable table;

    TableMouseListener(PropertyTable table) {
      this.table = table;
    }

    /**
     * Both lookups return -1 when the point falls outside every column or row. Only a column-0 hit
     * is checked before toggling.
     */
    public void mouseClicked(MouseEvent e) {
      int col = table.columnAtPoint(e.getPoint());
      int row = table.rowAtPoint(e.getPoint());
      // 点击第一列左侧区域时切换折叠状态
      if (col == 0 && e.getX() < 20){
        this.table.model.toggleRowFold(row);
      }
    }
  }
}
