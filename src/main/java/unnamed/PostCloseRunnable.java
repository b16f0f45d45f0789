/*
 * Named task that runs doPostCloseOperation on the bill UI form of the owner's current layer. Any
 * failure is printed, not propagated.
 */
package unnamed;

import com.vellelia.myerp.common.ui.IBillViewer;
import com.vellelia.myerp.debug.RunnableNoThrow;

final class PostCloseRunnable extends RunnableNoThrow {
	private BillDialogBase owner;
	PostCloseRunnable(BillDialogBase pOwner, String pName, IBillViewer viewer) {
		super(pName, viewer);
		this.owner = pOwner;
	}

	@Override
	public final void runNoThrows() {
		try {
			// A null layer or viewer surfaces here as a Throwable and is only printed.
			this.owner.layer.billViewer.getBillUIForm().doPostCloseOperation();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
