/*
 * Cancel handler that sets the dialog's enabledFlag to false and disposes the dialog without
 * copying any field text back.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CancelActionListener implements ActionListener {
   private InfoSettingDialog dialog;

   CancelActionListener(InfoSettingDialog dialog) {
      this.dialog = dialog;
   }

   @Override
   public final void actionPerformed(ActionEvent event) {
      InfoSettingDialog target = this.dialog;
      Boolean enabled = false;
      target.enabledFlag = enabled;
      this.dialog.dispose();
   }
}
