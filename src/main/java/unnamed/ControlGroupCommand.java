/*
 * Adds a group of controls to a form panel as an undoable command. The first doCmd places each
 * control, plus the inner label of any non-grid control that has one, and records the set under
 * the panel's name. After an undo, doCmd replays that recorded set instead of building it again.
 * Replay and removal both find the panel by name through the form, so the name must still resolve
 * to a lite pane.
 */
package unnamed;

import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.ControlUnit;
import com.vellelia.myerp.billform.intf.BaseBillFormSelectionModel;
import com.vellelia.myerp.billform.intf.IBillFormControl;
import com.vellelia.myerp.billform.intf.IBillFormPanel;
import com.vellelia.myerp.billform.lite.BillFormLitePane;
import com.vellelia.myerp.uicontroldesign.base.IBaseCmd;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;

public final class ControlGroupCommand implements IBaseCmd {

	private BillForm form = null;
	private IBillFormControl[] controls = null;
	private IBillFormPanel panel = null;

	/**
	 * Index of the next history entry to replay; it equals the history size only when nothing has
	 * been undone.
	 */
	private int cursor = 0;
	private ArrayList history = new ArrayList();

	public ControlGroupCommand(BillForm form, IBillFormControl[] controls, IBillFormPanel panel) {
		this.form = form;
		this.controls = controls;
		this.panel = panel;
	}

	@Override
	public final boolean doCmd() {

		// Example: do gives cursor 1 and one entry; undo drops cursor to 0 and removes the set; do
		// again sees 0 != 1 and replays entry 0.
		if (this.cursor == history.size()) {
			LinkedHashSet controlSet = new LinkedHashSet();
			for (int i = 0; i < this.controls.length; i++) {
				BillFormControlBuilder.addControl3(this.panel, controls[i]);
				controlSet.add(controls[i]);
				ControlUnit lbl;
				if (!controls[i].isGrid()) {
					ControlUnit major = (ControlUnit) controls[i];
					if (major.hasInnerLabel()) {
						lbl = major.getInnerLabel();
						lbl.setMajorControl(major);
						lbl.setTop(controls[i].getTop());
						// The label goes in the same row, one column left of its control, and is
						// recorded with it so undo removes both.
						lbl.setLeft(controls[i].getLeft() - 1);
						BillFormControlBuilder.addControl3(this.panel, lbl);
						controlSet.add(lbl);
					}
				}
			}
			this.history.add(new NamedSetHolder(this.panel.getPanelName(), controlSet, null));
			this.cursor += 1;
			return true;
		}
		this.redo(false);
		this.cursor += 1;
		return true;
	}

	@Override
	public final boolean undoCmd() {
		this.cursor -= 1;
		return this.redo(true);
	}

	private boolean redo(boolean remove) {
		NamedSetHolder ff = (NamedSetHolder) this.history.get(this.cursor);
		String pname = ff.name;

		IBillFormPanel panel = this.form.getPanelContainer().getPanel(pname);
		BillFormLitePane bfp = (BillFormLitePane) panel;
		BaseBillFormSelectionModel cm = bfp.getControlMgr().getSelectionModel();
		cm.clear();
		for (Iterator iter = ff.values.iterator(); iter.hasNext();) {
			IBillFormControl control = (IBillFormControl) iter.next();
			if (remove) {
				bfp.removeControl(control);
			} else {
				bfp.addControl(control.getTop(), control.getLeft(),
						control.getRowSpan(), control.getColumnSpan(), control);
				cm.addControl(control);
			}
		}
		cm.setPanel(panel);
		this.form.repaint();


		return true;
	}
}
