/*
 * Action that hands every event unchanged to the design pane's menu tree, whose actionPerformed
 * does the work.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class ForwardingAction2 extends AbstractAction {
   private MenuDesignPane panel;

   ForwardingAction2(MenuDesignPane pane) {
      this.panel = pane;
   }

   @Override
   public final void actionPerformed(ActionEvent event) {
      this.panel.menuTree.actionPerformed(event);
   }
}
