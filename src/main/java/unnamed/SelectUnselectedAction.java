package unnamed;

import com.vellelia.myerp.billform.intf.BaseBillFormSelectionModel;
import com.vellelia.myerp.billform.intf.IBillFormControl;
import com.vellelia.myerp.billform.lite.BillFormLitePane;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.AbstractAction;

/**
 * Ctrl+A of a design pane: adds every control of the pane that is not selected yet to the
 * selection, so all of the pane's controls end up selected.
 */
final class SelectUnselectedAction extends AbstractAction {
	private PaneInputDelegate owner;

	private SelectUnselectedAction(PaneInputDelegate owner) {
		this.owner = owner;
	}

	SelectUnselectedAction(PaneInputDelegate owner, byte ignored) {
		this(owner);
	}

	@Override
	public final void actionPerformed(ActionEvent event) {
		BillFormLitePane pane = this.owner.pane;
		BaseBillFormSelectionModel selectionModel = pane.getControlMgr().getSelectionModel();
		// Controls of another pane are dropped first; a selection spans one pane only.
		if (selectionModel.getPanel() != pane.getBillFormPanel()) {
			selectionModel.clear();
			selectionModel.setPanel(pane.getBillFormPanel());
		}
		ArrayList selected = new ArrayList();
		for (Iterator it = selectionModel.iterator(); it.hasNext();) {
			selected.add(it.next());
		}
		for (Iterator<IBillFormControl> it = pane.getModel().iterator(); it.hasNext();) {
			IBillFormControl control = it.next();
			if (!selected.contains(control)) {
				selectionModel.addControl(control);
			}
		}
		pane.toComponent().repaint();
	}
}
