/*
 * When the owner dialog's bill combo changes, loads the matching field collection, stores it as
 * the owner's currentFields and refreshes the field list with an empty filter.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaFieldCollection;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class BillFieldCollectionSelectListener implements ItemListener {
	private ExpressionAssistDialog owner;

	BillFieldCollectionSelectListener(ExpressionAssistDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void itemStateChanged(ItemEvent event) {
		ExpressionAssistDialog dialog = this.owner;
		TitledValue selected = (TitledValue) dialog.billCombo.getSelectedItem();
		BillMetaFieldCollection fields;
		// The title "Current", in any letter case, selects the current bill's fields; any other
		// title is looked up by name.
		if (selected.title.equalsIgnoreCase("Current")) {
			fields = this.owner.parameters.getCurrentBillFieldCollection();
		} else {
			fields = this.owner.parameters.getBillFieldCollection(selected.title);
		}

		this.owner.currentFields = fields;
		this.owner.filterFields(fields, "");
	}
}
