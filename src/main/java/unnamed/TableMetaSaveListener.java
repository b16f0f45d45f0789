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

	/**
	 * Marks the dialog modified first, copies every field into propItem and linkedTable, then
	 * closes.
	 */
	public final void actionPerformed(ActionEvent ev) {
		BillMetaTableDialog dialog = this.dialog;
		BillMetaTableDialog dialog2 = dialog;
		dialog = this.dialog;
		BillMetaTableDialog dialog3 = dialog;
		dialog2.modified = true;
		ListPickerField tableNameSelector = dialog3.tableNameSelector;
		dialog3.propItem.TableName = tableNameSelector.textField.getText();
		dialog3.propItem.TableNameAlias = dialog3.aliasField.getText();
		// A report table stores the chosen balance key in linkedTable.MetaTableKey, and a
		// multi-bill table stores it through setBalanceKey. No selection stores null.
		if (dialog3.linkedTable.TableType == EBillTableType.ebttReport
				|| dialog3.linkedTable.TableType == EBillTableType.ebttMultiBill) {
			String balanceKey = null;
			if (dialog3.balanceKeyCombo.getSelectedItem() != null) {
				LabelHolder holder;
				balanceKey = (holder = (LabelHolder) dialog3.balanceKeyCombo.getSelectedItem()).displayText;
			}

			if (dialog3.linkedTable.TableType == EBillTableType.ebttReport) {
				dialog3.linkedTable.MetaTableKey = balanceKey;
			} else {
				dialog3.propItem.setBalanceKey(balanceKey);
			}
		}

		if (dialog3.linkedTable.TableType == EBillTableType.ebttMultiBill
				|| dialog3.linkedTable.TableType == EBillTableType.ebttReport) {
			dialog3.propItem.setBalancePoint(BillMetaTableDialog.nullIfBlank(dialog3.balancePointField.getText()));
			String spanCount;
			// A blank span leaves DetailSpanCount unchanged. Non-numeric text throws
			// NumberFormatException before dispose, so the dialog stays open.
			if (!StringUtil.isBlankOrStrNull(spanCount = (String) dialog3.detailSpanCombo.getSelectedItem())) {
				dialog3.propItem.DetailSpanCount = Integer.parseInt(spanCount);
			}
		}

		dialog3.propItem.setDefaultFilter(BillMetaTableDialog.nullIfBlank(dialog3.defaultFilterField.getText()));
		dialog3.propItem.setWhereClause(BillMetaTableDialog.nullIfBlank(dialog3.whereClauseField.getText()));
		dialog3.propItem.setBillRightsFilter(BillMetaTableDialog.nullIfBlank(dialog3.billRightsFilterField.getText()));
		dialog3.propItem.ForUpdateDB = dialog3.updateDBCheckBox.isSelected();
		dialog3.propItem.LoadDataEveryTime = dialog3.loadEveryTimeCheckBox.isSelected();
		// The combo index itself is stored, so the item order must match the table type codes.
		int tableType = dialog3.sourceTypeCombo.getSelectedIndex();
		dialog3.propItem.TableType = tableType;
		String notesText;
		String notes = (notesText = dialog3.notesPane.getText()).trim().replaceAll("\n", "/\\*br\\*/");
		dialog3.propItem.Notes = notes;
		dialog3.dispose();
	}
}
