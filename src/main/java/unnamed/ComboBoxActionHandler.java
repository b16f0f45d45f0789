/*
 * Commits the in-place check-list combo box on an action event, but only while its
 * checkListComboBox field is non-null; otherwise the event does nothing.
 */
package unnamed;

import com.vellelia.myerp.billform.inplace.InplaceCheckListComboBox;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class ComboBoxActionHandler implements ActionListener {
   private InplaceCheckListComboBox comboBox;

   public ComboBoxActionHandler(InplaceCheckListComboBox comboBox) {
      this.comboBox = comboBox;
   }

   @Override
   public final void actionPerformed(ActionEvent event) {
      if (this.comboBox.checkListComboBox != null) {
         this.comboBox.commit();
      }
   }
}
