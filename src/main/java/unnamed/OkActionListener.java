/*
 * OK handler that copies each edit field into the dialog's result fields, sets enabledFlag to true
 * and disposes the dialog.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class OkActionListener implements ActionListener {
   private InfoSettingDialog dialog;

   OkActionListener(InfoSettingDialog dialog) {
      this.dialog = dialog;
   }

   @Override
   public final void actionPerformed(ActionEvent event) {
      Boolean enabled = true;
      this.dialog.enabledFlag = enabled;
      this.dialog.validityFormula = this.dialog.validityField.getText();
      // hideZero stores the opposite of the checkbox state.
      this.dialog.hideZero = !this.dialog.hideZeroBox.isSelected();

      try {
         // Non-numeric text leaves decimalDigits at its previous value.
         this.dialog.decimalDigits = Integer.parseInt(this.dialog.decimalField.getText());
      } catch (Throwable ignored) {
      }

      this.dialog.domain = this.dialog.domainField.getText();
      this.dialog.formula = this.dialog.formulaField.getText();
      this.dialog.trigger = this.dialog.triggerField.getText();
      this.dialog.dispose();
   }
}
