/*
 * Holds a display name and its matching EControlType in two public mutable fields.
 */
package unnamed;

import com.vellelia.myerp.common.EControlType;

final class ControlTypeInfo {
   public String name = null;
   public EControlType controlType = null;

   public ControlTypeInfo(String name, EControlType controlType) {
      this.name = name;
      this.controlType = controlType;
   }
}
