/*
 * Tree node that carries a fixed display label and routes mouse input for its owner
 * JavaSourceTreeNode. Every mouse event first selects the node under it. Only a single right-click
 * then builds a popup from menu ids 6, 3, 0 and 5 and shows it on the source component at the
 * click point.
 */
package unnamed;

import java.awt.Component;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

final class ColumnPopupMouseListener extends TreeNodeBase {
   private String label;
   private JavaSourceTreeNode owner;

   ColumnPopupMouseListener(JavaSourceTreeNode owner, MenuTree2 tree, NamedItem2 item, String label) {
      super(tree, item);
      this.owner = owner;
      this.label = label;
   }

   @Override
   public final void handleMouse(MouseEventTarget target) {
      JavaSourceTreeNode.selectEventNode(target);
      MouseEvent event = target.event;
      if(SwingUtilities.isRightMouseButton(event) && event.getClickCount() == 1) {
         JPopupMenu menu = ExplorerPopupMenus.buildMenu(new int[]{6, 3, 0, 5}, this.owner);
         menu.show((Component)event.getSource(), event.getX(), event.getY());
      }

   }

   @Override
   public final String toString() {
      return this.label;
   }
}
