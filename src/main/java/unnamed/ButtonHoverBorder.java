/*
 * Shows a button's border only while the mouse is over it. Entering turns border painting on and
 * leaving turns it off. The listener keeps no state, so one instance can serve many buttons.
 */
package unnamed;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;

final class ButtonHoverBorder extends MouseAdapter {
   ButtonHoverBorder(BillTabbedPane tabbedPane) {
   }

   @Override
   public final void mouseEntered(MouseEvent event) {
      Component component;
      // Events from components that are not AbstractButton are ignored.
      if ((component = event.getComponent()) instanceof AbstractButton) {
         AbstractButton button = (AbstractButton)component;
         button.setBorderPainted(true);
      }

   }

   @Override
   public final void mouseExited(MouseEvent event) {
      Component component;
      if ((component = event.getComponent()) instanceof AbstractButton) {
         AbstractButton button = (AbstractButton)component;
         button.setBorderPainted(false);
      }

   }
}
