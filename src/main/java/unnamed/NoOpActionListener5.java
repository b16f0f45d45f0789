/*
 * Takes a BillDesignPanel2 without keeping it, and when fired only reads the event source.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class NoOpActionListener5 implements ActionListener {
   NoOpActionListener5(BillDesignPanel2 panel) {
   }

   public final void actionPerformed(ActionEvent event) {
      event.getSource();
   }
}
