/*
 * Action that opens NewMenuItemDialog for the menu tree with a third argument of true, skipping
 * the selection check that AddChildNodeAction makes.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class OpenDialogAction extends AbstractAction {
   private MenuDesignPane panel;

   OpenDialogAction(MenuDesignPane pane) {
      this.panel = pane;
   }

   @Override
   public final void actionPerformed(ActionEvent event) {
      NewMenuItemDialog dialog = new NewMenuItemDialog(null, this.panel.menuTree, true);
      dialog.setVisible(true);
   }
}
