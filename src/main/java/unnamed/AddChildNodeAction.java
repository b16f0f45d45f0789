/*
 * Swing action that opens the new-menu-item dialog for the menu tree, but only once a tree node is
 * selected to act as the parent.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

final class AddChildNodeAction extends AbstractAction {
   private MenuDesignPane panel;

   AddChildNodeAction(MenuDesignPane pane) {
      this.panel = pane;
   }

   @Override
   public final void actionPerformed(ActionEvent event) {
      MenuDesignPane pane = this.panel;
      // With no selection there is no parent, so an error box asks the user to pick a node instead
      // of opening the dialog.
      if (pane.menuTree.getSelectionPath() == null) {
         JOptionPane.showMessageDialog(SwingUtilities.getWindowAncestor(this.panel), "请选择一个节点作为父节点。", "提示", JOptionPane.ERROR_MESSAGE);
      } else {
         pane = this.panel;
         NewMenuItemDialog dialog = new NewMenuItemDialog(null, pane.menuTree);
         dialog.setVisible(true);
      }
   }
}
