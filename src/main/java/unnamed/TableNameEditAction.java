package unnamed;

import com.vellelia.myerp.billdesign.base.BillDesignSetting;
import com.vellelia.myerp.billdesign.base.CurrentBillExpressionPara;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaFieldCollection;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billui.itemui.ExpressionInput.ExpressionInputDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.SwingUtilities;

/**
 * The "..." button edits the text as an expression over the fields of the table named by the
 * panel's caption (no field list when no table has that key). The result replaces the text and,
 * with an editor, its table name.
 */
final class TableNameEditAction implements ActionListener {
	private TextWithButtonPanel owner = null;

	TableNameEditAction(TextWithButtonPanel panel) {
		this.owner = panel;
	}

	@Override
	public final void actionPerformed(ActionEvent evt) {
		BillMetaData bills = BillDesignSetting.getMetaData();
		BillMetaFieldCollection fields = null;
		BillMetaTable table = bills.MetaTables.Item(this.owner.caption);
		if (table != null) {
			fields = table.getLinkedTableEx(BillDesignSetting.getResourceResolver()).MetaFields;
		}
		CurrentBillExpressionPara para = new CurrentBillExpressionPara(bills, this.owner.caption, fields,
				BillDesignSetting.getResourceResolver());
		try {
			ExpressionInputDialog dlg = new ExpressionInputDialog(SwingUtilities.getWindowAncestor(this.owner),
					this.owner.textField.getText(), para);
			String exp = dlg.getExpression();
			this.owner.setValue(exp);
			if (this.owner.editor != null) {
				this.owner.editor.setTableName(exp);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
