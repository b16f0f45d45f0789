/*
 * Copies the pointer's x and y, in the listened component's coordinates, into the panel's
 * extraWidth and extraHeight on every press and again on release, so they hold the last point
 * touched.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public final class MousePositionTracker extends MouseAdapter {
   private CenteredPanel panel;

   public MousePositionTracker(CenteredPanel panel) {
      super();
      this.panel = panel;
   }

   @Override
   public final void mouseReleased(MouseEvent event) {
      this.panel.extraWidth = event.getX();
      this.panel.extraHeight = event.getY();
   }

   @Override
   public final void mousePressed(MouseEvent event) {
      this.panel.extraWidth = event.getX();
      this.panel.extraHeight = event.getY();
   }
}
