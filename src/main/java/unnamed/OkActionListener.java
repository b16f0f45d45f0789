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
      InfoSettingDialog target = this.dialog;
      Boolean enabled = true;
      target.enabledFlag = enabled;
      target.validityFormula = target.validityField.getText();
      // hideZero is the inverse of the box's selected state.
      target.hideZero = !target.hideZeroBox.isSelected();

      try {
         // Empty or non-numeric text leaves decimalDigits at its previous value, while the other
         // fields are still saved.
         target.decimalDigits = Integer.parseInt(target.decimalField.getText());
      } catch (Throwable ignored) {
      }

      target.domain = target.domainField.getText();
      target.formula = target.formulaField.getText();
      target.trigger = target.triggerField.getText();
      this.dialog.dispose();
   }
}
