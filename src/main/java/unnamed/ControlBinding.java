/*
 * Holds a form control with a property and two values; the command argument is not stored.
 */
package unnamed;

import com.vellelia.myerp.billform.common.EControlProperty;
import com.vellelia.myerp.billform.intf.IBillFormControl;

final class ControlBinding {
   public Object value1 = null;
   public Object value2 = null;
   public EControlProperty property = null;
   public IBillFormControl control = null;

   /**
    * Stores the control, property and both values as given, without checking any of them for null.
    */
   public ControlBinding(FieldPropertyCommand command, IBillFormControl control, EControlProperty property, Object value1, Object value2) {
      this.control = control;
      this.value1 = value1;
      this.value2 = value2;
      this.property = property;
   }
}
