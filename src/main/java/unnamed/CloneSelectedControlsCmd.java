/*
 * Copies the controls selected on the active bill form panel into a ControlList, stores that list
 * in slot 1 of the shared SlotHolder, then refreshes the panel. Only an unsplit panel of type 0 is
 * handled. Grids and buddy controls are never copied on their own. A buddy travels with its major
 * control, and each copy gets its own deep-cloned meta field.
 */
package unnamed;

import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.ControlUnit;
import com.vellelia.myerp.billform.ElementContainer;
import com.vellelia.myerp.billform.intf.BaseBillFormSelectionModel;
import com.vellelia.myerp.billform.intf.IBillFormControl;
import com.vellelia.myerp.billform.intf.IBillFormPanel;
import com.vellelia.myerp.billform.panel.BillFormPanel;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaUIInnerLabel;
import com.vellelia.myerp.billui.mod.ModBillFormFunction;
import com.vellelia.myerp.uicontroldesign.base.IBaseCmd;

import java.util.Iterator;

public final class CloneSelectedControlsCmd implements IBaseCmd {
	private BillForm billForm = null;

	
	public CloneSelectedControlsCmd(final BillForm paraForm) {
		this.billForm = paraForm;
	}
	
	public final boolean doCmd() {

		
		IBillFormPanel aPanel = this.billForm.getActivePanel();
		if(aPanel==null || aPanel.getPanelType()!=0){
			return false;
		}
		if(aPanel.isSplitted()){
			return false;
		}		

		BillFormPanel bfPanel = (BillFormPanel) aPanel;
		
		ElementContainer elementContainer = this.billForm.getElementContainer();
		BaseBillFormSelectionModel selectionModel = elementContainer
				.getSelectionModel();

		if (!selectionModel.isEmpty()) {
			Iterator it2 = selectionModel.iterator();
			ControlList ctrlList = new ControlList();
			ctrlList.changed = false;
			while (it2.hasNext()) {
				IBillFormControl iControl = (IBillFormControl) it2.next();
				// Buddies are skipped here because they are cloned below with the control that
				// owns them, so each one is copied only once.
				if(!iControl.isGrid() && !iControl.isBuddyControl()) {
					ControlUnit control = (ControlUnit)iControl.cloneControl();
					// The cloned buddy is linked both ways: it becomes the inner label of the
					// copy, and the copy becomes its major control.
					if(iControl.getBuddyControl()!=null){
						ControlUnit bCtrl = (ControlUnit)iControl.getBuddyControl().cloneControl();
						control.setInnerLabel(bCtrl);
						bCtrl.setMajorControl(control);
					}

					Object obj = iControl.getRelationMetaField();
					if(obj!=null) {
						BillMetaField mateFiled = (BillMetaField) obj;
						// The deep clone lets the copy's field metadata change without touching
						// the metadata of the selected control.
						BillMetaField metaField = (BillMetaField)mateFiled.deepClone();
						control.setRelationMetaField(metaField);
						if (control.getBuddyControl() != null) {
							// The label's meta is rebuilt from the cloned field rather than taken
							// from the original buddy.
							BillMetaUIInnerLabel aLabel = ModBillFormFunction
									.getMetaUIInnerLabel(metaField);
							control.getBuddyControl()
									.setRelationMetaField(aLabel);
						}							
					}
					ctrlList.addControl(control);
				}
			}
			// The list is stored even when every selected control was skipped, which leaves an
			// empty list in slot 1.
			SlotHolder.INSTANCE.setSlot(1, ctrlList);
			bfPanel.refreshState();
		}


		return false;

	}

	public final boolean undoCmd() {
		return true;
	}

}
