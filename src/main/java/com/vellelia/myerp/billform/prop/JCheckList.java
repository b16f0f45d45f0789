package com.vellelia.myerp.billform.prop;

import com.vellelia.myerp.common.struct.PropListItem;

import javax.swing.JComboBox;

import unnamed.CheckListCellRenderer;
import unnamed.CheckListComboBoxEditor;

/**
 * Combo box whose items are PropListItems with a check box each. The value is the comma separated
 * list of the keys of the checked items.
 */
public class JCheckList extends JComboBox {

	private static final long serialVersionUID = 1L;

	public JCheckList() {
		super();
		setRenderer(new CheckListCellRenderer(this));
		setEditor(new CheckListComboBoxEditor(this));
		setEditable(true);
	}

	/**
	 * Keys of the checked items joined by ",", in item order.
	 */
	public String getSelectedKeys() {
		StringBuilder keys = new StringBuilder();
		for (int i = 0; i < getItemCount(); i++) {
			Object o = getItemAt(i);
			if (o instanceof PropListItem && ((PropListItem) o).selected) {
				if (keys.length() > 0) {
					keys.append(",");
				}
				keys.append(((PropListItem) o).getKey());
			}
		}
		return keys.toString();
	}

	/**
	 * Checks exactly the items whose key, ignoring case, is one of the comma separated keys.
	 */
	public void setSelectedKeys(String keys) {
		String[] parts = keys == null ? new String[0] : keys.split(",");
		for (int i = 0; i < getItemCount(); i++) {
			Object o = getItemAt(i);
			if (o instanceof PropListItem) {
				PropListItem item = (PropListItem) o;
				item.selected = false;
				for (String k : parts) {
					if (item.getKey() != null && k.trim().equalsIgnoreCase(item.getKey().toString())) {
						item.selected = true;
						break;
					}
				}
			}
		}
		getEditor().setItem(getSelectedKeys());
	}
}
