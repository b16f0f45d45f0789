/*
 * The save action of a BillMetaTableDialog. It copies the dialog's fields into propItem, marks the
 * dialog modified and closes it. The balance key, balance point and detail span count apply only
 * when linkedTable is a report or multi-bill table. Report tables store the balance key on
 * linkedTable itself.
 */
package unnamed;

import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.common.StringUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class TableMetaSaveListener implements ActionListener {
	private BillMetaTableDialog dialog;

	TableMetaSaveListener(BillMetaTableDialog dialog) {
		this.dialog = dialog;
	}

	public final void actionPerformed(ActionEvent ev) {
		BillMetaTableDialog dialog = this.dialog;
		dialog.modified = true;
		ListPickerField tableNameSelector = dialog.tableNameSelector;
		dialog.propItem.TableName = tableNameSelector.textField.getText();
		dialog.propItem.TableNameAlias = dialog.aliasField.getText();
		if (dialog.linkedTable.TableType == EBillTableType.ebttReport
				|| dialog.linkedTable.TableType == EBillTableType.ebttMultiBill) {
			String balanceKey = null;
			if (dialog.balanceKeyCombo.getSelectedItem() != null) {
				LabelHolder holder;
				// The key is the displayText of the selected LabelHolder; with no selection it
				// stays null, which clears the stored key.
				balanceKey = (holder = (LabelHolder) dialog.balanceKeyCombo.getSelectedItem()).displayText;
			}

			if (dialog.linkedTable.TableType == EBillTableType.ebttReport) {
				dialog.linkedTable.MetaTableKey = balanceKey;
			} else {
				dialog.propItem.setBalanceKey(balanceKey);
			}
		}

		if (dialog.linkedTable.TableType == EBillTableType.ebttMultiBill
				|| dialog.linkedTable.TableType == EBillTableType.ebttReport) {
			dialog.propItem.setBalancePoint(BillMetaTableDialog.nullIfBlank(dialog.balancePointField.getText()));
			String spanCount;
			// A blank span count leaves DetailSpanCount unchanged. Non-numeric text throws
			// NumberFormatException from parseInt before the dialog is disposed, so nothing later
			// in this method runs.
			if (!StringUtil.isBlankOrStrNull(spanCount = (String) dialog.detailSpanCombo.getSelectedItem())) {
				dialog.propItem.DetailSpanCount = Integer.parseInt(spanCount);
			}
		}

		dialog.propItem.setDefaultFilter(BillMetaTableDialog.nullIfBlank(dialog.defaultFilterField.getText()));
		dialog.propItem.setWhereClause(BillMetaTableDialog.nullIfBlank(dialog.whereClauseField.getText()));
		dialog.propItem.setBillRightsFilter(BillMetaTableDialog.nullIfBlank(dialog.billRightsFilterField.getText()));
		dialog.propItem.ForUpdateDB = dialog.updateDBCheckBox.isSelected();
		dialog.propItem.LoadDataEveryTime = dialog.loadEveryTimeCheckBox.isSelected();
		// The combo's index is stored directly, so the item order must match the TableType
		// encoding.
		int tableType = dialog.sourceTypeCombo.getSelectedIndex();
		dialog.propItem.TableType = tableType;
		String notesText;
		String notes = (notesText = dialog.notesPane.getText()).trim().replaceAll("\n", "/\\*br\\*/");
		dialog.propItem.Notes = notes;
		// Dispose comes last, so every field is read while the dialog is still open.
		dialog.dispose();
	}
}
