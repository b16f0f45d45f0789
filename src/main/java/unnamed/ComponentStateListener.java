/*
 * Component listener whose every callback is empty, so registering it has no effect; the panel
 * passed to the constructor is not kept.
 */
package unnamed;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

final class ComponentStateListener implements ComponentListener {
   ComponentStateListener(BillFormGridPanel panel) {}

   public final void componentHidden(ComponentEvent e) {}

   public final void componentMoved(ComponentEvent e) {}

   public final void componentResized(ComponentEvent e) {
   }

   public final void componentShown(ComponentEvent e) {}
}
