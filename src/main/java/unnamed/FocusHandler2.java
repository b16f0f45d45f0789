/*
 * Focus listener for NumericInplaceComponent: gaining focus selects all text unless the component
 * is in grid mode, and losing focus commits the value whenever the text field exists.
 */
package unnamed;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

final class FocusHandler2 implements FocusListener {
   private NumericInplaceComponent field;

   FocusHandler2(NumericInplaceComponent field) {
      this.field = field;
   }

   @Override
   public final void focusGained(FocusEvent event) {
      if (!this.field.forGrid) {
         this.field.textField.selectAll();
      }
   }

   @Override
   public final void focusLost(FocusEvent event) {
      if (this.field.textField != null) {
         this.field.commitValue();
      }
   }
}
