/*
 * Calls IndexPanel.editSelectedIndex on its owner when a left-button click reports a click count
 * of exactly two; all other clicks do nothing.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

final class DoubleClickListener extends MouseAdapter {
   private IndexPanel owner;

   DoubleClickListener(IndexPanel owner) {
      super();
      this.owner = owner;
   }

   public final void mouseClicked(MouseEvent mouseEvent) {
      if (mouseEvent.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(mouseEvent)) {
         IndexPanel.editSelectedIndex(this.owner);
      }
   }
}
