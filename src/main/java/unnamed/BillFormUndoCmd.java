/*
 * Removes the selected controls from the active bill form panel as an undoable, redoable step. The
 * first doCmd does the removal and records the panel name and the removed controls in
 * commandHistory. undoCmd steps historyIndex back and re-adds that entry's controls, and a later
 * doCmd removes them again. Both replays look the panel up by name through applyControls, which
 * rebuilds the selection and repaints the form.
 */
package unnamed;

import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.ElementContainer;
import com.vellelia.myerp.billform.intf.BaseBillFormSelectionModel;
import com.vellelia.myerp.billform.intf.IBillFormControl;
import com.vellelia.myerp.billform.intf.IBillFormPanel;
import com.vellelia.myerp.billform.intf.IControlMgr;
import com.vellelia.myerp.billform.lite.BillFormLitePane;
import com.vellelia.myerp.billform.panel.BillFormPanel;
import com.vellelia.myerp.uicontroldesign.base.IBaseCmd;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;

public final class BillFormUndoCmd implements IBaseCmd, com.vellelia.myerp.billform.common.IBaseCmd {
	private BillForm billForm = null;
	/**
	 * Index of the next entry to redo. Example: after one removal it is 1; undo makes it 0, and
	 * doCmd replays entry 0 and returns it to 1.
	 */
	private int historyIndex = 0;
	private ArrayList commandHistory = new ArrayList();

	public BillFormUndoCmd(BillForm billForm) {
		this.billForm = billForm;
	}

	@Override
	public final boolean doCmd() {
		// An index at the end of history means a fresh removal; anything else is a redo of the
		// entry at historyIndex.
		if (this.historyIndex == this.commandHistory.size()) {
			IBillFormPanel activePanel = this.billForm.getActivePanel();
			// Only an unsplit panel of type 0 is handled; any other panel, or an empty selection,
			// returns false and records nothing.
			if (activePanel != null && activePanel.getPanelType() == 0 && !activePanel.isSplitted()) {
				BillFormPanel panel = (BillFormPanel) activePanel;
				ElementContainer elementContainer = this.billForm.getElementContainer();
				BaseBillFormSelectionModel selectionModel;
				if (!(selectionModel = elementContainer.getSelectionModel()).isEmpty()) {
					Iterator iterator = selectionModel.iterator();
					ControlList controlList;
					(controlList = new ControlList()).changed = true;
					LinkedHashSet controls = new LinkedHashSet();

					while (iterator.hasNext()) {
						IBillFormControl control = (IBillFormControl) iterator.next();
						controls.add(control);
						panel.removeControl(control);
						controlList.addControl(control);
					}

					this.commandHistory.add(new NamedSetHolder(panel.getPanelName(), controls, null));
					++this.historyIndex;
					selectionModel.clear();
					// The removed controls, in a ControlList flagged as changed, are published in
					// slot 1 of SlotHolder.
					SlotHolder.INSTANCE.setSlot(1, controlList);
					panel.refreshPanel();
					return true;
				}
			}

			return false;
		} else {
			this.applyControls(false);
			++this.historyIndex;
			return true;
		}
	}

	@Override
	public final boolean undoCmd() {
		--this.historyIndex;
		return this.applyControls(true);
	}

	private boolean applyControls(boolean restore) {
		NamedSetHolder entry;
		String panelKey = (entry = (NamedSetHolder) this.commandHistory.get(this.historyIndex)).name;
		IBillFormPanel panel = this.billForm.getPanelContainer().getPanel(panelKey);
		BillFormLitePane pane = (BillFormLitePane) panel;
		IControlMgr controlMgr = pane.getControlMgr();
		BaseBillFormSelectionModel selectionModel;
		(selectionModel = controlMgr.getSelectionModel()).clear();
		LinkedHashSet controls = entry.values;

		for (Object item : controls) {
			IBillFormControl control = (IBillFormControl) item;
			if (restore) {
				pane.addControl(control.getTop(), control.getLeft(),
						control.getRowSpan(), control.getColumnSpan(), control);
				selectionModel.addControl(control);
				continue;
			}
			pane.removeControl(control);
		}

		selectionModel.setPanel(panel);
		this.billForm.repaint();
		return true;
	}
}
