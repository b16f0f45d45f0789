/*
 * Drag-source callbacks for a BillMenuTree's menu tree. On entry, the cursor reflects the proposed
 * drop action. A successful move deletes the dragged node from the source tree. The node to delete
 * comes from the panel's pending node, not from the event.
 */
package unnamed;

import com.vellelia.myerp.billmeta.menu.BillMenuItem;

import java.awt.Component;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceContext;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

final class MenuTreeDragListener implements DragSourceListener {
   private BillMenuTree menuPanel;

   MenuTreeDragListener(BillMenuTree menuPanel) {
      this.menuPanel = menuPanel;
   }

   public final void dragEnter(DragSourceDragEvent event) {
      DragSourceContext context = event.getDragSourceContext();
      int dropAction = event.getDropAction();
      // Drop action bits follow DnDConstants, with 1 for copy and 2 for move. Copy wins when both
      // are set, so action 3 shows the copy cursor.
      if ((dropAction & 1) != 0) {
         context.setCursor(DragSource.DefaultCopyDrop);
      } else if ((dropAction & 2) != 0) {
         context.setCursor(DragSource.DefaultMoveDrop);
      } else {
         context.setCursor(DragSource.DefaultCopyNoDrop);
      }
   }

   public final void dragOver(DragSourceDragEvent event) {
   }

   public final void dropActionChanged(DragSourceDragEvent event) {
   }

   public final void dragExit(DragSourceEvent event) {
   }

   public final void dragDropEnd(DragSourceDropEvent event) {
      // Only a successful move (action 2) removes the source node. Copies and failed drops leave
      // the tree unchanged.
      if (event.getDropSuccess() && event.getDropAction() == 2) {
         DragSourceContext context = event.getDragSourceContext();
         Component component = context.getComponent();
         // A drag from anything other than a JTree is ignored.
         if (component == null || !(component instanceof JTree)) {
            return;
         }

         DefaultMutableTreeNode node = this.menuPanel.getPendingNode();
         // Nothing is removed when no node is pending. After removal the pending reference is
         // cleared, so a later drop cannot remove the same node again, and structureChanged
         // records the edit.
         if (node != null) {
            ((DefaultTreeModel)this.menuPanel.menuTree.getModel()).removeNodeFromParent(node);
            this.menuPanel.clearPendingNode((DefaultMutableTreeNode)null);
            ((BillMenuItem)node.getUserObject()).Clear();
            BillMenuTree.removeMatchingItem((BillMenuItem)node.getUserObject());
            this.menuPanel.structureChanged = true;
         }
      }

   }
}
