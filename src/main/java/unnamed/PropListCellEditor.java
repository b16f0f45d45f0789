/*
 * Shows and edits a property table cell as a combo box of PropListItem choices fetched from the
 * table's config data for that row. The cell value is a key: the editor and the renderer each
 * select the item whose key matches it, comparing string forms case-insensitively.
 * getCellEditorValue hands back the selected item's key. Separate combos are used so that painting
 * other rows does not rebuild the one being edited.
 */
package unnamed;

import com.vellelia.myerp.billform.prop.BasicImplement;
import com.vellelia.myerp.billform.prop.PropertyTable;
import com.vellelia.myerp.billform.prop.PropertyTableModel;
import com.vellelia.myerp.common.struct.PropListItem;

import java.awt.Component;

import javax.swing.JTable;

/**
 * 描述 <code>PropListCellEditor</code>类型
 */
public final class PropListCellEditor extends BasicImplement {

	/**
	 * 编辑时使用的复合框。
	 */
	private TextOnlyComboBox editorCombo;

	/**
	 * 用于渲染的复合框。
	 */
	private TextOnlyComboBox rendererCombo;

	public PropListCellEditor() {
		editorCombo = new EditablePopupMenu(this, false);

		rendererCombo = new TextOnlyComboBox(true);
	}

	public final Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row,
			int column) {
		// 设置编辑下拉框的内容
		PropertyTable ptb = (PropertyTable) table;

		editorCombo.removeAllItems();

		// A null array leaves the combo empty with nothing selected.
		PropListItem[] items = (PropListItem[]) ptb.getConfigData(row);
		PropListItem value_Item = null;
		if (items != null) {
			for (PropListItem item : items) {
				editorCombo.addItem(item);
				if (value != null) {
					// When several items match, the last one is selected.
					if (value.toString().equalsIgnoreCase(item.getKey().toString())) {

						value_Item = item;
					}
				}

			}
		}
		editorCombo.setSelectedItem(value_Item);// 选中与当前值匹配的项(如果存在的话)
		// 设置是否允许编辑
		PropertyTableModel ptm = (PropertyTableModel) table.getModel();
		// Editability is always read from model column 1, whatever column is being edited.
		boolean canEdit = ptm.isValueEditable(row, 1);
		editorCombo.setEnabled(canEdit);
		return editorCombo;

	}

	public final Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		PropertyTable ptb = (PropertyTable) table;
		rendererCombo.removeAllItems();
		PropListItem value_Item = null;
		PropListItem[] items = (PropListItem[]) ptb.getConfigData(row);
		if (items != null) {
			for (PropListItem item : items) {
				rendererCombo.addItem(item);
				if (value != null) {
					if (value.toString().equalsIgnoreCase(item.getKey().toString())) {
						value_Item = item;
					}
				}

			}
		}
		rendererCombo.setSelectedItem(value_Item);// 选中与当前值匹配的项
		// The tooltip is empty when no item matches the value.
		String selectedValue = (value_Item == null ? "" : ControlPropertyUtil.wrapTextAsHtml(value_Item.toString()));
		rendererCombo.setToolTipText(selectedValue);
		return rendererCombo;
	}

	public final Object getCellEditorValue() {
		// Falls back to an empty string when no item is selected.
		Object value = "";

		PropListItem value_Item = (PropListItem) editorCombo.getSelectedItem();
		if (value_Item != null) {
			value = value_Item.getKey();
		}

		return value;

	}

}
