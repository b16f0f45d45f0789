/*
 * Action that asks the stored BillMetaContext to delete the control on the panel that was last
 * right-clicked, which is held in static state.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DeleteControlListener implements ActionListener {
   private BillMetaContext panel = null;

   DeleteControlListener(BillMetaContext panel) {
      this.panel = panel;
   }

   public final void actionPerformed(ActionEvent event) {
      this.panel.firePanelControlDelete(BillMetaContext.rightClickPanel);
   }
}
