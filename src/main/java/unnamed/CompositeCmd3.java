/*
 * Joins a delete-meta command and a bill-management add command into one step that can be undone.
 * Doing it runs the delete first and then the add, but only if the delete succeeded. Undoing it
 * goes in the reverse order and stops at the first failure.
 */
package unnamed;

import com.vellelia.myerp.billform.common.IBaseCmd;
import com.vellelia.myerp.billmeta.WrapperMetaData;

public final class CompositeCmd3 implements IBaseCmd {

	private BillMgtAddCommand formCmd = null;
	private DeleteBillMetaCommand tableCmd = null;

	public CompositeCmd3(WrapperMetaData metaData, GraphScrollPane2 graphPane, String billKey, String tableKey, String fieldKey, String formKey, boolean swapKeys) {
		// swapKeys decides which keys the add command receives: (formKey, tableKey) instead of
		// (billKey, formKey).
		if (swapKeys) {
			this.formCmd = new BillMgtAddCommand(metaData, graphPane, formKey, tableKey);
		} else {
			this.formCmd = new BillMgtAddCommand(metaData, graphPane, billKey, formKey);
		}

		this.tableCmd = new DeleteBillMetaCommand(graphPane, metaData.getWrapperMetaTable(tableKey), billKey, tableKey, fieldKey);
	}

	@Override
	public final boolean doCmd() {
		boolean result = false;
		// If the delete fails, the add never runs and false is returned.
		if ((result = this.tableCmd.doCmd())) {
			result = this.formCmd.doCmd();
		}

		return result;
	}

	@Override
	public final boolean undoCmd() {
		boolean result = false;
		// If undoing the add fails, the delete is not undone.
		if ((result = this.formCmd.undoCmd())) {
			result = this.tableCmd.undoCmd();
		}

		return result;
	}
}
