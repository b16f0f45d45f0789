/*
 * Undoable command on a BillForm that calls swapPanel on the split parent of the form's active
 * panel and then revalidates the form; undo makes the same call. The panel is captured on the
 * first doCmd, so later calls act on that panel even if another becomes active.
 */
package unnamed;

import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.common.IBaseCmd;
import com.vellelia.myerp.billform.intf.IBillFormPanel;

public final class PanelSwapCommand implements IBaseCmd {
	private BillForm form = null;
	private IBillFormPanel panel = null;

	public PanelSwapCommand(BillForm form) {
		this.form = form;
	}

	@Override
	public final boolean doCmd() {
		if (this.panel == null) {
			this.panel = this.form.getActivePanel();
		}
		if (this.panel != null) {
			return toggleSplit();
		}
		return false;
	}

	@Override
	public final boolean undoCmd() {
		if (this.panel != null) {
			return toggleSplit();
		}
		return false;
	}

	private boolean toggleSplit() {
		IBillFormPanel parent = this.panel.getParentPanel();
		// Returns false, meaning nothing changed, when the panel has no parent or the parent is
		// not split.
		if ((parent != null) && (parent.isSplitted())) {
			parent.swapPanel(null, null);
			this.form.revalidate();
			return true;
		}
		return false;
	}
}
