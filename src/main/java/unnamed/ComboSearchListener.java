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

	/**
	 * This rebuilds the field list from the linked table of the current form. When there is no
	 * form key, the list is left empty.
	 */
	public final void fireDataChanged() {
		FilterableListModel model = this.owner.fieldPicker.comboUi.getModel();
		model.clearItems();
		String s = this.owner.getFormKey();
		String s1 = this.owner.getFieldKey();
		// This stays -1 unless the current field key is found. It is passed to setMaxRows as the
		// selected index.
		int i = -1;
		if (s != null) {
			BillMetaData mData = BillUIHelp.getBillMetaData();
			BillMetaTable table = mData.MetaTables.ItemNotNull(s);
			BillMetaLinkedTable linkedTable = table.getLinkedTable();
			Iterator iterator = linkedTable.MetaFields.values().iterator();
			do {
				if (!iterator.hasNext()) {
					break;
				}
				BillMetaField field = (BillMetaField) iterator.next();
				String s2 = field.Key;
				// Keys containing "@" or "FixCell_" are never offered.
				if (s2.indexOf("@") >= 0 || s2.indexOf("FixCell_") >= 0) {
					continue;
				}
				if (s2.equalsIgnoreCase(s1)) {
					// The size is read before the add, so it equals the index the matching item
					// will get. The match ignores case.
					i = model.getSize();
				}
				String s3 = s2 + "," + field.Caption;
				model.addItem(new LabelledValue(s2, s3, s3));
			} while (true);
		}
		this.owner.fieldPicker.setMaxRows(i);
		this.owner.fieldPicker.comboUi.refreshSelection();
		// With no match, the search text and selection are cleared.
		if (i == -1) {
			this.owner.fieldPicker.setSearchText("");
			this.owner.fieldPicker.setSelectedValue(null);
		}
	}
}
