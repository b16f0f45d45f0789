/*
 * Named task that loads the given metadata table into the owner dialog. Unlike
 * TableLoadFallbackTask, it lets any exception escape runThrows.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.common.ui.IBillViewer;
import com.vellelia.myerp.debug.RunnableThrow;

final class TableLoadTask extends RunnableThrow {
	private BillMetaLinkedTable table;
	private BillDialogBase owner;
	TableLoadTask(BillDialogBase owner, String name, IBillViewer viewer, BillMetaLinkedTable table) {
		super(name, viewer);
		this.owner = owner;
		this.table = table;
	}

	@Override
	public final void runThrows() throws Throwable {
		this.owner.loadTable(this.table);
	}
}
