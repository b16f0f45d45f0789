/*
 * Consumes each wheel event so it goes no further, and passes the signed notch count to the
 * panel's vertical scroll handler.
 */
package unnamed;

import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

final class WheelScrollListener implements MouseWheelListener {
   private BillFormGridPanel panel;

   WheelScrollListener(BillFormGridPanel panel) {
      this.panel = panel;
   }

   public final void mouseWheelMoved(MouseWheelEvent e) {
      e.consume();
      this.panel.handleVerticalScrollOffset(e.getWheelRotation());
   }
}
