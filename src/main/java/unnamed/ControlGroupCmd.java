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

	private int stepIndex = 0;

	private ArrayList history = new ArrayList();

	public ControlGroupCmd(BillForm paramBillForm,
			IBillFormControl[] paramArrayOfIBillFormControl,
			IBillFormPanel paramIBillFormPanel) {
		this.form = paramBillForm;
		this.controls = paramArrayOfIBillFormControl;
		this.panel = paramIBillFormPanel;
	}

	public final boolean doCmd() {
		// When stepIndex equals the history size there is nothing to redo, so the controls are
		// added for the first time and the added set is recorded. Otherwise the recorded step is
		// re-applied with the same control objects.
		if (this.stepIndex == this.history.size()) {
			// A LinkedHashSet keeps insertion order and records a control listed twice only once.
			LinkedHashSet localLinkedHashSet = new LinkedHashSet();
			for (int i = 0; i < this.controls.length; i++) {
				ControlFactory.addControl2(this.panel, this.controls[i]);
				localLinkedHashSet.add(this.controls[i]);
				// Non-grid controls are cast to ControlUnit. An inner label is tied to its control
				// and placed at the same top, one column to the left.
				if ((!this.controls[i].isGrid())
						&& (((ControlUnit) this.controls[i]).hasInnerLabel())) {
					ControlUnit localControlUnit = ((ControlUnit) this.controls[i])
							.getInnerLabel();
					localControlUnit.setMajorControl((ControlUnit) this.controls[i]);
					localControlUnit.setTop(this.controls[i].getTop());
					localControlUnit.setLeft(this.controls[i].getLeft() - 1);
					ControlFactory.addControl2(this.panel, localControlUnit);
					localLinkedHashSet.add(localControlUnit);
				}
			}
			this.history.add(new NamedSetHolder(this.panel.getPanelName(),localLinkedHashSet, null));
			this.stepIndex += 1;
		} else {
			applyStep(false);
			this.stepIndex += 1;
		}
		return true;
	}

	public final boolean undoCmd() {
		// Steps back before applying, so undo and the next redo use the same history entry.
		this.stepIndex -= 1;
		return applyStep(true);
	}

	/**
	 * Finds the panel again by its recorded name and clears its selection. Undo removes each
	 * control; redo adds it back at its stored position and selects it.
	 */
	private boolean applyStep(boolean isUndo) {
		NamedSetHolder localNamedSetHolder = (NamedSetHolder) this.history.get(this.stepIndex);
		String str = localNamedSetHolder.name;
		IBillFormPanel localIBillFormPanel = this.form.getPanelContainer().getPanel(str);
		BillFormLitePane localBillFormLitePane = (BillFormLitePane) localIBillFormPanel;
		IControlMgr localIControlMgr = localBillFormLitePane.getControlMgr();
		BaseBillFormSelectionModel localObject = localIControlMgr.getSelectionModel();
		localObject.clear();
		Object localObject1 = localNamedSetHolder.values.iterator();
		while (((Iterator) localObject1).hasNext()) {
			IBillFormControl localIBillFormControl = (IBillFormControl) ((Iterator) localObject1).next();
			if (isUndo) {
				localBillFormLitePane.removeControl(localIBillFormControl);
			} else {
				localBillFormLitePane.addControl(localIBillFormControl.getTop(),
						localIBillFormControl.getLeft(),
						localIBillFormControl.getRowSpan(),
						localIBillFormControl.getColumnSpan(),
						localIBillFormControl);
				localObject.addControl(localIBillFormControl);
			}
		}
		// The selection model is bound to the panel even after undo, when it is empty.
		localObject.setPanel(localIBillFormPanel);
		this.form.repaint();
		return true;
	}
}
