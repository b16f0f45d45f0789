/*
 * Renders and edits a property-table cell as an editable combo box over the PropListItem options
 * configured for its row. Both component methods look for the option whose key matches the cell
 * value case-insensitively and show it, or show the value's plain text when none matches.
 * getCellEditorValue turns what the editor holds back into a key string.
 */
package unnamed;

import com.vellelia.myerp.billform.prop.BasicImplement;
import com.vellelia.myerp.billform.prop.PropertyTable;
import com.vellelia.myerp.billform.prop.PropertyTableModel;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.struct.PropListItem;

import java.awt.Component;

import javax.swing.JTable;

public final class PropListCellEditor3 extends BasicImplement {

	/**
	 * Rendering and editing use separate combo instances, so painting other cells does not reset
	 * the one being edited.
	 */
	private TextOnlyComboBox editorCombo = new TextOnlyComboBox(false);
	private TextOnlyComboBox rendererCombo = new TextOnlyComboBox(true);

	public PropListCellEditor3() {
		super();
		this.editorCombo.setEditable(true);
		this.rendererCombo.setEditable(true);
	}

	public final Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected,
			final boolean hasFocus, final int row, final int column) {
		// The renderer gets no list items, only the text shown in its editor.
		this.rendererCombo.removeAllItems();
		PropListItem cfgObj = null;

		PropertyTable t1 = (PropertyTable) table;
		if (t1.getConfigData(row) != null) {
			PropListItem[] configData = (PropListItem[]) t1.getConfigData(row);
			int length = configData.length;

			for (int index = 0; index < length; ++index) {
				PropListItem item1 = configData[index];
				// With duplicate keys the last matching option is the one shown.
				if (item1.getKey().toString().equalsIgnoreCase(VariantConvertor.toString(value))) {
					cfgObj = item1;
				}
			}
		}

		if (cfgObj != null) {
			this.rendererCombo.getEditor().setItem(cfgObj);
		} else {
			this.rendererCombo.getEditor().setItem(VariantConvertor.toString(value));
		}

		// The tooltip repeats the displayed text, wrapped as HTML so long values stay readable.
		String t2 = this.rendererCombo.getEditor().getItem().toString();
		t2 = ControlPropertyUtil.wrapTextAsHtml(t2);
		this.rendererCombo.setToolTipText(t2);
		return this.rendererCombo;
	}

	public final Component getTableCellEditorComponent(final JTable table, final Object value, final boolean isSelected, final int row,
			final int column) {
		PropertyTable t1 = (PropertyTable) table;
		this.editorCombo.removeAllItems();
		PropListItem categoryObj = null;
		if (t1.getConfigData(row) != null) {
			PropListItem[] configData = (PropListItem[]) t1.getConfigData(row);
			int length = configData.length;

			for (int index = 0; index < length; ++index) {
				PropListItem item = configData[index];
				// Every option is added, so the drop-down lists all of them whether or not one
				// matches.
				this.editorCombo.addItem(item);
				if (item.getKey().toString().toString().equalsIgnoreCase(VariantConvertor.toString(value))) {
					categoryObj = item;
				}
			}
		}
		if (categoryObj != null) {
			this.editorCombo.setSelectedItem(categoryObj);
		} else {
			this.editorCombo.getEditor().setItem(VariantConvertor.toString(value));
		}
		PropertyTableModel tm = (PropertyTableModel) table.getModel();
		boolean cellEnable = true;
		// Editability is taken from column 1 of the model for this row, whatever column is being
		// edited.
		cellEnable = tm.isValueEditable(row, 1);
		this.editorCombo.setEnabled(cellEnable);
		return this.editorCombo;
	}

	/**
	 * A chosen option yields its key. Typed text is trimmed and cut at the first space, so "  3
	 * Red" gives "3". Blank input yields "".
	 */
	public final Object getCellEditorValue() {
		Object value = this.editorCombo.getEditor().getItem();
		if (!StringUtil.isBlankOrNull(value)) {
			if (value instanceof PropListItem) {
				PropListItem cfgObj1 = (PropListItem) value;
				return cfgObj1.getKey();
			} else {
				String strVal = (String) value;
				strVal = strVal.trim();
				if (!StringUtil.isBlankOrStrNull(strVal)) {
					return strVal.split(" ")[0];
				}
			}
		}
		return "";
	}

}
