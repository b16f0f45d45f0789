package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 上移: moves the selected formula one row up.
 */
final class EnableListener2 implements ActionListener {
   private FieldOrderPanel panel;

   EnableListener2(FieldOrderPanel panel) {
      this.panel = panel;
   }

   @Override
   public final void actionPerformed(ActionEvent e) {
      this.panel.moveRow(Boolean.TRUE);
   }
}
