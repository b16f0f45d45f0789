package unnamed;

import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.common.StringUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class OkAction implements ActionListener {
	private TableEditDialog dialog;

	OkAction(final TableEditDialog tableEditDialog) {
		this.dialog = tableEditDialog;
	}

	@Override
	public final void actionPerformed(final ActionEvent e) {
		dialog.changed = true;
		dialog.propItem.TableName = dialog.tableNameField.textField.getText();
		dialog.propItem.TableNameAlias = dialog.tableAliasField.getText();
		// For a report the balance key goes to the linked table's MetaTableKey; for a multi-bill
		// table it goes to propItem. No selection stores null.
		if (dialog.linkedTable.TableType == EBillTableType.ebttReport || dialog.linkedTable.TableType == EBillTableType.ebttMultiBill) {
			String balanceKey = null;
			if(dialog.balanceKeyCombo.getSelectedItem() != null)
			{
				balanceKey = ((ListItem2)dialog.balanceKeyCombo.getSelectedItem()).value;
			}
			if (dialog.linkedTable.TableType == EBillTableType.ebttReport) {
				dialog.linkedTable.MetaTableKey = balanceKey;
			} else {
				dialog.propItem.setBalanceKey(balanceKey);
			}
		}
		if (dialog.linkedTable.TableType == EBillTableType.ebttMultiBill || dialog.linkedTable.TableType == EBillTableType.ebttReport) {
			dialog.propItem.setBalancePoint(TableEditDialog.blankToNull(dialog.balancePointField.getText()));
			String span = (String) dialog.detailSpanCombo.getSelectedItem();
			// A blank span leaves DetailSpanCount unchanged. Non-numeric text throws before
			// dispose, so the dialog stays open.
			if (!StringUtil.isBlankOrStrNull(span)) {
				dialog.propItem.DetailSpanCount = Integer.parseInt(span);
			}
		}
		dialog.propItem.setDefaultFilter(TableEditDialog.blankToNull(dialog.defaultFilterField.getText()));
		dialog.propItem.setWhereClause(TableEditDialog.blankToNull(dialog.whereClauseField.getText()));
		dialog.propItem.setBillRightsFilter(TableEditDialog.blankToNull(dialog.billRightsFilterField.getText()));
		dialog.propItem.ForUpdateDB = dialog.forUpdateDBCheck.isSelected();
		dialog.propItem.LoadDataEveryTime = dialog.loadEveryTimeCheck.isSelected();
		// The combo index is stored, so the order of the combo defines the stored values.
		dialog.propItem.TableType = dialog.sourceTypeCombo.getSelectedIndex();
		String notes = dialog.notesPane.getText();
		notes = notes.trim().replaceAll("\n", "/\\*br\\*/");
		dialog.propItem.Notes = notes;
		dialog.propItem.RetrieveFromMid = dialog.retrieveFromMidCheck.isSelected();
		dialog.propItem.UpdateService = dialog.updateServiceField.textField.getText();
		dialog.dispose();
	}
}
