package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 最大化 / 恢复: toggles the dialog between filling the screen and its normal bounds.
 */
final class MaximizeListener implements ActionListener {
   private EdgeSettingDialog dialog;

   MaximizeListener(EdgeSettingDialog dialog) {
      this.dialog = dialog;
   }

   @Override
   public final void actionPerformed(ActionEvent e) {
      this.dialog.toggleMaximized();
   }
}
