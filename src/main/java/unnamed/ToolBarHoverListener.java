/*
 * Fills a toolbar button's background on hover and clears it on exit unless the button is
 * selected, so selected buttons keep their filled look; the toolbar argument is not kept.
 */
package unnamed;

import com.vellelia.myerp.billform.classicgraph.toolbar.DefaultNodeToolBar;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;

public final class ToolBarHoverListener extends MouseAdapter {
   public ToolBarHoverListener(DefaultNodeToolBar toolBar) {
      super();
   }

   public final void mouseEntered(MouseEvent event) {
      ((AbstractButton)event.getSource()).setContentAreaFilled(true);
   }

   public final void mouseExited(MouseEvent event) {
      if (!((AbstractButton)event.getSource()).isSelected()) {
         ((AbstractButton)event.getSource()).setContentAreaFilled(false);
      }
   }
}
