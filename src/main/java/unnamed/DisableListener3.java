package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 下移: moves the selected formula one row down.
 */
final class DisableListener3 implements ActionListener {
   private FieldOrderPanel panel;

   DisableListener3(FieldOrderPanel panel) {
      this.panel = panel;
   }

   @Override
   public final void actionPerformed(ActionEvent e) {
      this.panel.moveRow(Boolean.FALSE);
   }
}
