/*
 * Confirm handler for a field-migration panel. After ending grid editing, it checks column 11 for
 * repeated migrated field names. It then runs collectFields, saveBillMgts and applyFieldMappings
 * on the owner's linked table, in that order. The first failing check or step ends the handler
 * with the dialog still open; only when all of them pass is confirmed set and the dialog disposed.
 */
package unnamed;

import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.common.HashMapKeyIgnoreCase;
import com.vellelia.myerp.common.StringUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

final class ConfirmMigrateFieldsAction implements ActionListener {

	private TransferFieldPanel owner;
	
	ConfirmMigrateFieldsAction(TransferFieldPanel owner){
		this.owner = owner;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		boolean isOk = true;
		
		TransferFieldPanel owner = this.owner;
		// Stop editing.
		owner.grid.endEditing();

		BillMetaLinkedTable linkedTable = owner.linkedTable;
		BillFormTableModel2 model = owner.grid.getModel();
		// check for duplicate migrated field names.
		HashMapKeyIgnoreCase<Object> costDis = new HashMapKeyIgnoreCase<Object>();
		// Rows before itemSpecs.length are skipped, so with 3 specs the check starts at row 3.
		// Blank names are ignored, and the first repeat shows an error and stops the loop.
		for (int i = owner.layout.itemSpecs.length; i < model.getRowCount(); i++) {
			String costName = StringUtil.CStr(model.getValueAt(i, 11));
			if (StringUtil.isBlankOrNull(costName)) {
				continue;
			}

			if (costDis.containsKey(costName)) {
				JOptionPane.showMessageDialog(owner, "迁移字段 " + costName + " 重复!", "提示",
						JOptionPane.ERROR_MESSAGE);
				isOk = false;
				break;
			}

			costDis.put(costName, null);
		}
		if (isOk == false) {
			return;
		}

		isOk = owner.collectFields(linkedTable);
		if (isOk == false) {
			return;
		}

		isOk = owner.saveBillMgts(linkedTable);
		if (isOk == false) {
			return;
		}

		isOk = owner.applyFieldMappings(linkedTable);
		if (isOk == false) {
			return;
		}

		owner.linkedTable = linkedTable;
		owner.confirmed = true;
		owner.dialog.dispose();
	}

}
