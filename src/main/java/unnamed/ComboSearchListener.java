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
		FilterableListModel filterablelistmodel = this.owner.fieldPicker.comboUi.getModel();
		filterablelistmodel.clearItems();
		String s = this.owner.getFormKey();
		String s1 = this.owner.getFieldKey();
		// This stays -1 unless the current field key is found. It is passed to setMaxRows as the
		// selected index.
		int i = -1;
		if (s != null) {
			BillMetaData mData = BillUIHelp.getBillMetaData();
			BillMetaTable billmetatable = mData.MetaTables.ItemNotNull(s);
			BillMetaLinkedTable billmetalinkedtable = billmetatable.getLinkedTable();
			Iterator iterator = billmetalinkedtable.MetaFields.values().iterator();
			do {
				if (!iterator.hasNext()) {
					break;
				}
				BillMetaField billmetafield = (BillMetaField) iterator.next();
				String s2 = billmetafield.Key;
				// Keys containing "@" or "FixCell_" are never offered.
				if (s2.indexOf("@") >= 0 || s2.indexOf("FixCell_") >= 0) {
					continue;
				}
				if (s2.equalsIgnoreCase(s1)) {
					// The size is read before the add, so it equals the index the matching item
					// will get. The match ignores case.
					i = filterablelistmodel.getSize();
				}
				String s3 = s2 + "," + billmetafield.Caption;
				filterablelistmodel.addItem(new LabelledValue(s2, s3, s3));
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
