/*
 * Named task that loads a metadata table into the owner dialog. If loading throws, it removes and
 * releases the owner's current layer, clears the field and sets load state 1.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.common.ui.IBillViewer;
import com.vellelia.myerp.debug.RunnableNoThrow;

final class TableLoadFallbackTask extends RunnableNoThrow {
	private BillMetaLinkedTable table;
	private BillDialogBase owner;
	TableLoadFallbackTask(BillDialogBase owner, String name, IBillViewer viewer, BillMetaLinkedTable table) {
		super(name, viewer);
		this.owner = owner;
		this.table = table;
	}

	@Override
	public final void runNoThrows() {
		try {
			this.owner.loadTable(this.table);
		} catch(Throwable e) {
			//加载失败时移除当前图层并重置状态
			this.owner.remove(this.owner.layer.getLayerComponent());
			// owner.layer must still be set here, since the component removal and release both go
			// through it; nulling it comes last.
			this.owner.layer.release();
			this.owner.layer = null;
			this.owner.setLoadState(1);
		}
	}
}
