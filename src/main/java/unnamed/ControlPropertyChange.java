/*
 * Records one property change on a form control: the control, the property, and its value before
 * and after. The context command passed to the constructor is not stored.
 */
package unnamed;

import com.vellelia.myerp.billform.common.EControlProperty;
import com.vellelia.myerp.billform.intf.IBillFormControl;

final class ControlPropertyChange {
	
	public Object oldValue = null;
	
	public Object newValue = null;
		
	public EControlProperty property = null;
	
	public IBillFormControl control = null;
	
	public ControlPropertyChange(ControlPropertyCommand context, IBillFormControl control, EControlProperty property, Object oldValue, Object newValue) {
		
		this.control = control;
		
		this.oldValue = oldValue;
		this.newValue = newValue;
		
		this.property = property;
	}
}
