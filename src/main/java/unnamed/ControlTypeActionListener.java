package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Keeps the key of the chosen control type (for example "chart") in the dialog's value.
 */
final class ControlTypeActionListener implements ActionListener {
   private ControlEditDialog dialog;

   ControlTypeActionListener(ControlEditDialog dialog) {
      this.dialog = dialog;
   }

   @Override
   public final void actionPerformed(ActionEvent event) {
      Object item = this.dialog.typeCombo.getSelectedItem();
      this.dialog.value = item instanceof ValueLabel ? String.valueOf(((ValueLabel) item).value) : "";
   }
}
