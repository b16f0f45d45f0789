/*
 * Tree node for a folder in the data-map explorer: a left double-click asks the owning root node
 * to reload later, and a right single-click selects the node under the pointer and shows a
 * one-entry popup whose listener also triggers that reload.
 */
package unnamed;

import com.vellelia.myerp.uicontroldesign.explorer.node.PopupMenuActionListener;

import java.awt.Component;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

final class FolderTreeNode extends TreeNodeBase {
    private DataMapRootNode owner;

    FolderTreeNode(DataMapRootNode owner, MenuTree2 menuTree, NamedItem2 item) {
        super(menuTree, item);
        this.owner = owner;
    }

    @Override
    public final void handleMouse(MouseEventTarget target) {
        MouseEvent event = target.event;
        if (SwingUtilities.isLeftMouseButton(event)) {
            if (event.getClickCount() == 2) {
                this.owner.reloadLater();
            }

        } else if (SwingUtilities.isRightMouseButton(event)) {
            if (event.getClickCount() == 1) {
                JTree tree = (JTree) event.getSource();
                TreePath path = tree.getPathForLocation(event.getX(), event.getY());
                // Selecting the clicked row first makes the popup refer to the node under the
                // pointer rather than the earlier selection.
                tree.setSelectionPath(path);
                PopupMenuActionListener listener = new PopupActionListener(this.owner);
                // Entry id 1 is the only one offered; PopupActionListener ignores the id, so
                // choosing it reloads the owner.
                JPopupMenu menu = ExplorerPopupMenus.buildMenu(new int[] { 1 }, listener);
                Component sourceComponent = (Component) event.getSource();
                menu.show(sourceComponent, event.getX(), event.getY());
            }
        }
    }
}
