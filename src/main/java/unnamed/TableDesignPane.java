/*
 * Swing tabbed editor for one table definition, with a field tab and an index tab that each
 * receive this pane. save commits any open cell edit and lets the field panel validate its rows.
 * It then replaces the table's field list with one Field per grid row, writes the table, reloads
 * the data-source tree, clears the modified flag and notifies the listener from
 * setConfigChangedListener. Most other IDesignPane methods are empty or return null or 0.
 */
package unnamed;

import com.vellelia.myerp.mid.schema.Field;
import com.vellelia.myerp.mid.schema.FieldType;
import com.vellelia.myerp.mid.schema.Table;
import com.vellelia.myerp.mid.schema.TableWriter;
import com.vellelia.myerp.uicontroldesign.DesignerUtil;
import com.vellelia.myerp.uicontroldesign.base.IDesignPane;
import com.vellelia.myerp.uicontroldesign.editorpane.IConfigChangedListener;

import java.awt.Component;

import javax.swing.CellEditor;
import javax.swing.JComponent;
import javax.swing.JTabbedPane;

/**
 * 设计表的面板
 * 
 */
public final class TableDesignPane extends JTabbedPane implements IDesignPane {
	/**
	 * 表对象
	 */
	Table table;
	/**
	 * 字段面板
	 */
	FieldDefinitionPanel fieldPane;
	/**
	 * 索引面板
	 */
	IndexPanel indexPane;
	/**
	 * 标识，判断表是否修改过了
	 */
	boolean modified = false;
	/**
	 * 配置变更侦听器
	 */
	private IConfigChangedListener configListener = null;

	/**
	 * 构造函数
	 */
	public TableDesignPane() {
		// Tabs are added in this order, so the fields tab is index 0 and the indexes tab is index
		// 1.
		fieldPane = new FieldDefinitionPanel(this);
		this.addTab("字段", fieldPane);

		indexPane = new IndexPanel(this);
		this.addTab("索引", indexPane);
	}

	/**
	 * 获得组件
	 */
	@Override
	public final Component toComponent() {
		return this;
	}

	@Override
	public final void cut() {
	}

	@Override
	public final void copy() {
	}

	@Override
	public final void paste() {
	}

	@Override
	public final Component getToolPane(int type) {
		return null;
	}

	@Override
	public final void redo() {
	}

	@Override
	public final void undo() {
	}

	public final void endEdit() {

	}

	@Override
	public final int getActiveToolID() {
		return 0;
	}

	@Override
	public final void doCmd(int cmdID) {

	}

	/**
	 * 保存配置
	 * 
	 */
	@Override
	public final boolean save() {
		// Stopping the active editor first pushes a half-typed value into the model; without it,
		// the row being edited would be read with its old value.
		CellEditor cellEditor = fieldPane.table.getCellEditor();
		if (cellEditor != null)
			cellEditor.stopCellEditing();
		// 如果测试通过，则设置table结构信息
		if (fieldPane.validateRows()) {
			// The list is cleared and rebuilt instead of merged, so rows deleted in the grid
			// disappear from the table.
			fieldPane.fieldSpec.table.getFieldList().clear();
			for (int i = 0; i < fieldPane.model.getRowCount(); i++) {
				Field field = new Field();

				// Grid columns 0 to 8 are key, caption, database column name, type, two reserve
				// values, default value, primary key and not-null. Columns 0, 2 and 3 are read
				// without a null check, while the others turn null into an empty string or false.
				field.setKey(fieldPane.model.getValueAt(i, 0).toString());
				Object caption = fieldPane.model.getValueAt(i, 1);
				field.setCaption(caption == null ? "" : caption.toString());
				field.setDbColumnName(fieldPane.model.getValueAt(i, 2).toString());
				field.setColumnType(FieldType.parseType(fieldPane.model.getValueAt(i, 3).toString()));
				caption = fieldPane.model.getValueAt(i, 4);
				field.setReserve0(caption == null ? "" : caption.toString());
				caption = fieldPane.model.getValueAt(i, 5);
				field.setReserve1(caption == null ? "" : caption.toString());

				caption = fieldPane.model.getValueAt(i, 6);
				field.setDefaultValue(caption == null ? "" : caption.toString());
				caption = fieldPane.model.getValueAt(i, 7);
				// Columns 7 and 8 must hold Boolean values; any other type throws
				// ClassCastException.
				field.setPrimaryKey(caption == null ? false : ((Boolean) caption).booleanValue());
				caption = fieldPane.model.getValueAt(i, 8);
				field.setNotNull(caption == null ? false : ((Boolean) caption).booleanValue());

				this.fieldPane.fieldSpec.table.add(field);
			}
		} else {
			// A validation failure returns before writing, leaving the modified flag untouched.
			return false;
		}
		TableWriter.write(table);
		DesignerUtil.getResourceTreeMgr().reloadDataSourceRootNode();
		// The flag is reset only after writing, so an exception from the write leaves the pane
		// reported as modified.
		modified = false;
		fireConfigChanged();
		return false;
	}

	@Override
	public final void resetStatus() {

	}

	@Override
	public final void cancel() {

	}

	@Override
	public final void togglePropPane() {

	}

	@Override
	public final void fireIsViewPropertyChanged(String key, String property, boolean isView) {

	}

	@Override
	public final boolean isModified() {
		return modified;
	}

	@Override
	public final Component getSourcePanel() {
		return null;
	}

	@Override
	public final void update() {

	}

	@Override
	public final String getKey() {
		return null;
	}

	@Override
	public final String getTooltip() {
		return null;
	}

	@Override
	public final JComponent getComponent() {
		return null;
	}

	@Override
	public final void setConfigChangedListener(IConfigChangedListener listener) {
		this.configListener = listener;
	}

	/**
	 * 修改配置时触发
	 */
	public final void fireConfigChanged() {
		// Without a listener, the change goes unreported.
		if (configListener != null) {
			configListener.configChanged();
		}
	}

}
