/*
 * Swing action that reports a control-delete for the pane's bill form panel to that pane's panel
 * listener, reaching both through the stored PaneInputDelegate.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public final class PanelDeleteAction extends AbstractAction {
   private PaneInputDelegate panel;

   public PanelDeleteAction(PaneInputDelegate panel) {
      this.panel = panel;
   }

   @Override
   public final void actionPerformed(ActionEvent event) {
      PaneInputDelegate delegate = this.panel;
      delegate.pane.getPanelListener().firePanelControlDelete(delegate.pane.getBillFormPanel());
   }
}
