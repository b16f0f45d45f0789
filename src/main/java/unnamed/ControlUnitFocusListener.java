/*
 * Tracks which control of an owning panel holds focus. When the wrapped control unit gains focus,
 * any other lightweight control still being edited is closed first, and the panel's control
 * manager then records the unit as current. Losing focus does nothing, and a unit with no owner
 * panel is ignored.
 */
package unnamed;

import com.vellelia.myerp.billform.ControlUnit;
import com.vellelia.myerp.billform.intf.IBillFormControl;
import com.vellelia.myerp.billform.intf.IControlMgr;
import com.vellelia.myerp.billform.intf.IUnitFocusListener;

import java.awt.event.FocusEvent;

/**
 * 焦点处理监听器
 */
public final class ControlUnitFocusListener implements IUnitFocusListener {
	
	private ControlUnit controlUnit;
	
	ControlUnitFocusListener(ControlUnit controlUnit) {
		this.controlUnit = controlUnit;	
	}
	
	public final void focusGained(FocusEvent e) {
		if (this.controlUnit.ownerPanel != null) {
			IControlMgr controlMgr = this.controlUnit.ownerPanel.getControlMgr();

			IBillFormControl currentControl = controlMgr.getCurrentControl();

			if (currentControl != null) {
				// Ending the previous edit before switching keeps two lite controls from editing
				// at once; endEdit(true, false, null) runs only when the previous control is a
				// different object from this unit.
				if ((currentControl != this.controlUnit) && (currentControl.isLiteComponent()))
					currentControl.endEdit(true, false, null);
			}
			controlMgr.setCurrentControl(this.controlUnit);
		}
	}

	public final void focusLost(FocusEvent e) {
	}
 
					
}
