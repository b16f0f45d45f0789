package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The status that triggers automatic creation of the target bill can be chosen only while the
 * auto-create option is ticked.
 */
final class AutoCreateCheckListener implements ActionListener {
   private EdgeSettingDialog dialog;

   AutoCreateCheckListener(EdgeSettingDialog dialog) {
      this.dialog = dialog;
   }

   @Override
   public final void actionPerformed(ActionEvent e) {
      this.dialog.autoCreateStatusCombo.setEnabled(this.dialog.autoCreateCheck.isSelected());
   }
}
