package unnamed;

import com.vellelia.myerp.billmeta.BillMetaStatus;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billmeta.WrapperMetaData;

import java.awt.Frame;

/**
 * Edits a transfer (migration) table through LinkedTableDialog and hands the result on as a
 * BillTableInfo: key, caption, table type, granularity and the key of the chosen condition.
 */
final class TransferTableDialog {
	private LinkedTableDialog dialog;
	/** Set once the user confirms the dialog. */
	boolean dirty = false;
	BillTableInfo helper = null;

	TransferTableDialog(Frame parent, String title, WrapperMetaData metaData, BillMetaTable table) {
		this.dialog = new LinkedTableDialog(parent, title, metaData, table);
	}

	/**
	 * The dialog is modal, so showing it returns only after it has been closed.
	 */
	final void setVisible(boolean visible) {
		this.dialog.setVisible(visible);
		if (visible && this.dialog.confirmed && this.dialog.selection != null) {
			TableMetaInfo selection = this.dialog.selection;
			this.helper = new BillTableInfo();
			this.helper.name = selection.tableKey;
			this.helper.alias = selection.tableCaption;
			this.helper.tableType = selection.tableType;
			this.helper.description = selection.tableSource;
			KeyedValue condition = (KeyedValue) this.dialog.conditionBox.getSelectedItem();
			this.helper.remark = condition == null ? "" : ((BillMetaStatus) condition.data).getKey();
			this.dirty = true;
		}
	}
}
