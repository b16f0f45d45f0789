/*
 * BillBlurLayer whose content update asks the owner to load the meta table, passing the inherited
 * needsRefresh flag, and applies the result back to the same owner.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billui.BillViewer;

final class TableRefreshTask extends BillBlurLayer {
	private BillDialogBase owner;

	TableRefreshTask(BillDialogBase owner, BillViewer vwr) {
		super(vwr);
		this.owner = owner;
	}

	@Override
	protected final void updateContent() {
		BillMetaLinkedTable updatedTable = this.owner.loadMetaTable(needsRefresh);
		this.owner.applyMetaTable(updatedTable);
	}
}
