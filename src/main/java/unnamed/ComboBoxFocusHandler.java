/*
 * Commits the in-place check-list combo box when it loses focus, provided its checkListComboBox
 * field is non-null; gaining focus does nothing. Together with the action handler, a value is
 * committed either on an action or on focus loss.
 */
package unnamed;

import com.vellelia.myerp.billform.inplace.InplaceCheckListComboBox;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

public final class ComboBoxFocusHandler implements FocusListener {
   private InplaceCheckListComboBox comboBox;

   public ComboBoxFocusHandler(InplaceCheckListComboBox comboBox) {
      this.comboBox = comboBox;
   }

   @Override
   public final void focusGained(FocusEvent event) {
   }

   @Override
   public final void focusLost(FocusEvent event) {
      if (this.comboBox.checkListComboBox != null) {
         this.comboBox.commit();
      }
   }
}
