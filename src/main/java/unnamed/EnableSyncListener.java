/*
 * Keeps the no-total checkbox enabled only when the without-view box is unchecked and the type
 * combo is at index 1; otherwise the checkbox is disabled and cleared, so it never stays selected
 * while disabled.
 */
package unnamed;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class EnableSyncListener implements ChangeListener {
   private BillFormWizardPane owner;

   EnableSyncListener(BillFormWizardPane owner) {
      super();
      this.owner = owner;
   }

   public final void stateChanged(ChangeEvent event) {
      if (!this.owner.withoutViewCheckBox.isSelected() && this.owner.typeComboBox.getSelectedIndex() == 1) {
         this.owner.noTotalCheckBox.setEnabled(true);
      } else {
         this.owner.noTotalCheckBox.setEnabled(false);
         this.owner.noTotalCheckBox.setSelected(false);
      }

   }
}
