/*
 * Handles the source side of drags from a menu tree panel. When a drag enters a target, the cursor
 * is set to match the offered drop action. After a successful move out of a JTree, the node the
 * panel holds in rootNode2 is taken out of the tree model, its menu item is cleared, and the panel
 * is asked to remove duplicates of it.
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

final
class TreeDragImageListener implements DragSourceListener
{
    private MenuTreePanel panel;

    TreeDragImageListener(MenuTreePanel uiPanel)
    {
        this.panel = uiPanel;
    }

    @Override
    public final void dragEnter(DragSourceDragEvent event) {
        DragSourceContext dragSourceContext;
        int dropAction;
        dragSourceContext = event.getDragSourceContext();
        dropAction = event.getDropAction();
        // Bit 0x1 is the copy action and bit 0x2 is the move action. Copy is tested first, so a
        // drag that allows both shows the copy cursor.
        if ((dropAction & 0x1) != 0) {
            dragSourceContext.setCursor(DragSource.DefaultCopyDrop);
        } else if ((dropAction & 0x2) != 0) {
            dragSourceContext.setCursor(DragSource.DefaultMoveDrop);
        } else {
            dragSourceContext.setCursor(DragSource.DefaultCopyNoDrop);
        }
    }

    @Override
    public final void dragExit(DragSourceEvent event) {
    }

    @Override
    public final void dragOver(DragSourceDragEvent event) {
    }

    @Override
    public final void dropActionChanged(DragSourceDragEvent event) {
    }

    @Override
    public final void dragDropEnd(DragSourceDropEvent event) {

        DragSourceContext dragSourceContext;
        Component component;
        // only a successful move removes the dragged node from the source tree
        if (!event.getDropSuccess() || event.getDropAction() != 2) {
            return;
        }
        dragSourceContext = event.getDragSourceContext();

        // Drops that start from anything other than a JTree leave the panel's tree unchanged.
        if ((component = dragSourceContext.getComponent()) == null || !(component instanceof JTree)) {
            return;
        }
        DefaultMutableTreeNode defaultMutableTreeNode;
        // Clearing rootNode2 right after the removal means a later drop end finds nothing and does
        // not remove the node twice.
        if ((defaultMutableTreeNode = panel.rootNode2)!= null) {
            panel.treeModel.removeNodeFromParent(defaultMutableTreeNode);
            panel.rootNode2 = null;
            ((BillMenuItem)defaultMutableTreeNode.getUserObject()).Clear();
            // The same menu item object is cleared first and then passed to removeDuplicateItem,
            // so that call sees the item after Clear.
            MenuTreePanel.removeDuplicateItem((BillMenuItem)defaultMutableTreeNode.getUserObject());
        }
    }
}
