/*
 * Undoable command that places a group of controls on a form panel and can later remove or re-add
 * them. The first doCmd adds each control through ControlFactory. For each non-grid control that
 * has an inner label, it also adds that label, linked to the control and placed next to it.
 * Everything added is recorded under the panel's name. Later doCmd calls and every undoCmd replay
 * that record through applyStep on the panel found by name. stepIndex tracks which record is
 * current.
 */
package unnamed;

import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.ControlUnit;
import com.vellelia.myerp.billform.common.IBaseCmd;
import com.vellelia.myerp.billform.intf.BaseBillFormSelectionModel;
import com.vellelia.myerp.billform.intf.IBillFormControl;
import com.vellelia.myerp.billform.intf.IBillFormPanel;
import com.vellelia.myerp.billform.intf.IControlMgr;
import com.vellelia.myerp.billform.lite.BillFormLitePane;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;

public final class ControlGroupCmd implements IBaseCmd {
	private BillForm form = null;

	private IBillFormControl[] controls = null;

	private IBillFormPanel panel = null;

	/**
	 * Equals history.size() when the next doCmd must build a new step; undoCmd lowers it, so the
	 * following doCmd replays the recorded step instead.
	 */
	private int stepIndex = 0;

	private ArrayList history = new ArrayList();

	public ControlGroupCmd(BillForm form,
			IBillFormControl[] controls,
			IBillFormPanel panel) {
		this.form = form;
		this.controls = controls;
		this.panel = panel;
	}

	public final boolean doCmd() {
		if (this.stepIndex == this.history.size()) {
			// Insertion-ordered, so a replay re-adds controls in their original order, each inner
			// label right after its control; a control repeated in the array is recorded once.
			LinkedHashSet added = new LinkedHashSet();
			for (int i = 0; i < this.controls.length; i++) {
				ControlFactory.addControl2(this.panel, this.controls[i]);
				added.add(this.controls[i]);
				// Grid controls skip the inner-label check; any other control is cast to
				// ControlUnit, so it must be one.
				if ((!this.controls[i].isGrid())
						&& (((ControlUnit) this.controls[i]).hasInnerLabel())) {
					ControlUnit innerLabel = ((ControlUnit) this.controls[i])
							.getInnerLabel();
					innerLabel.setMajorControl((ControlUnit) this.controls[i]);
					innerLabel.setTop(this.controls[i].getTop());
					// The label goes on the control's row, one column to its left; e.g. a control
					// at left 4 gets its label at left 3.
					innerLabel.setLeft(this.controls[i].getLeft() - 1);
					ControlFactory.addControl2(this.panel, innerLabel);
					added.add(innerLabel);
				}
			}
			// Stores the panel by name, not by reference, so applyStep looks it up again in the
			// form's panel container.
			this.history.add(new NamedSetHolder(this.panel.getPanelName(),added, null));
			this.stepIndex += 1;
		} else {
			applyStep(false);
			this.stepIndex += 1;
		}
		return true;
	}

	public final boolean undoCmd() {
		// Must run before applyStep so that it reads the step just done; it needs at least one
		// doCmd not yet undone, or the index goes negative and history.get throws.
		this.stepIndex -= 1;
		return applyStep(true);
	}

	/**
	 * Clears the panel's selection, then removes every recorded control on undo. On redo it
	 * re-adds each control at its own top, left and spans and selects it. Either way it then
	 * points the selection at the panel and repaints the form.
	 */
	private boolean applyStep(boolean isUndo) {
		NamedSetHolder step = (NamedSetHolder) this.history.get(this.stepIndex);
		String panelName = step.name;
		IBillFormPanel stepPanel = this.form.getPanelContainer().getPanel(panelName);
		// The named panel must be a BillFormLitePane, or this cast throws ClassCastException.
		BillFormLitePane litePane = (BillFormLitePane) stepPanel;
		IControlMgr controlMgr = litePane.getControlMgr();
		BaseBillFormSelectionModel selection = controlMgr.getSelectionModel();
		selection.clear();
		Iterator it = step.values.iterator();
		while (it.hasNext()) {
			IBillFormControl control = (IBillFormControl) it.next();
			if (isUndo) {
				litePane.removeControl(control);
			} else {
				litePane.addControl(control.getTop(),
						control.getLeft(),
						control.getRowSpan(),
						control.getColumnSpan(),
						control);
				selection.addControl(control);
			}
		}
		selection.setPanel(stepPanel);
		this.form.repaint();
		return true;
	}
}
