/*
 * Refills the field picker of a FieldBreakpointDialog with the fields of the current form's linked
 * table. It selects the entry whose key matches the dialog's field key, or clears the picker when
 * nothing matches.
 */
package unnamed;

import com.vellelia.myerp.billform.autocombo.IAutoSearchComboListener;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billui.BillUIHelp;

import java.util.Iterator;

final class ComboSearchListener implements IAutoSearchComboListener {
	private FieldBreakpointDialog owner = null;

	ComboSearchListener(FieldBreakpointDialog dialog) {
		this.owner = dialog;
	}

	public final void fireDataChanged() {
		FilterableListModel model = this.owner.fieldPicker.comboUi.getModel();
		// The list is emptied first, so with a null form key the picker ends up empty.
		model.clearItems();
		String formKey = this.owner.getFormKey();
		String fieldKey = this.owner.getFieldKey();
		int selectedIndex = -1;
		if (formKey != null) {
			BillMetaData mData = BillUIHelp.getBillMetaData();
			BillMetaTable table = mData.MetaTables.ItemNotNull(formKey);
			BillMetaLinkedTable linkedTable = table.getLinkedTable();
			Iterator iterator = linkedTable.MetaFields.values().iterator();
			do {
				if (!iterator.hasNext()) {
					break;
				}
				BillMetaField field = (BillMetaField) iterator.next();
				String key = field.Key;
				// Keys containing "@" or "FixCell_" are left out of the list.
				if (key.indexOf("@") >= 0 || key.indexOf("FixCell_") >= 0) {
					continue;
				}
				if (key.equalsIgnoreCase(fieldKey)) {
					// The size before adding is the index the matching item will get. For example,
					// a match found after three items gives 3.
					selectedIndex = model.getSize();
				}
				// Each entry is shown as "key,caption", for example "Amount,金额", and stores the
				// key as its value.
				String label = key + "," + field.Caption;
				model.addItem(new LabelledValue(key, label, label));
			} while (true);
		}
		this.owner.fieldPicker.setMaxRows(selectedIndex);
		this.owner.fieldPicker.comboUi.refreshSelection();
		// With no match, or a null form key, the search text and the selected value are cleared.
		if (selectedIndex == -1) {
			this.owner.fieldPicker.setSearchText("");
			this.owner.fieldPicker.setSelectedValue(null);
		}
	}
}
