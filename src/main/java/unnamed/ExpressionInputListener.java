/*
 * Opens the expression input dialog for a ListPickerField when its button is clicked. The dialog
 * gets the bill metadata, the owner's current table value and that table's linked fields. The text
 * the dialog returns becomes the owner's value and, when an editor is attached, the editor's table
 * name.
 */
package unnamed;

import com.vellelia.myerp.billdesign.base.BillDesignSetting;
import com.vellelia.myerp.billdesign.base.CurrentBillExpressionPara;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaFieldCollection;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billui.itemui.ExpressionInput.ExpressionInputDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

final class ExpressionInputListener implements ActionListener {
	private ListPickerField owner = null;

	ExpressionInputListener(ListPickerField mw) {
		super();
		this.owner = mw;
	}

	@Override
	public final void actionPerformed(ActionEvent evt) {
		BillMetaData bills = BillDesignSetting.getMetaData();
		// Stays null when the owner's value names no meta table, so the dialog gets no field list.
		BillMetaFieldCollection fields = null;
		BillMetaTable table = bills.MetaTables.Item(this.owner.value);
		if (table != null) {
			BillMetaLinkedTable linkedTable = table.getLinkedTableEx(BillDesignSetting.getResourceResolver());
			fields = linkedTable.MetaFields;
		}

		CurrentBillExpressionPara para = new CurrentBillExpressionPara(bills, this.owner.value, fields,
				BillDesignSetting.getResourceResolver());
		try {
			ExpressionInputDialog dlg = new ExpressionInputDialog(this.owner.ownerDialog, this.owner.textField.getText(),
					para);
			// An IOException from the dialog skips both updates and leaves the owner's value as it
			// was.
			String exp = dlg.getExpression();
			this.owner.setValue(exp);
			if (this.owner.editor != null) {
				this.owner.editor.setTableName(exp);
			}
		} catch (IOException excep) {
			excep.printStackTrace();
		}

	}
}
