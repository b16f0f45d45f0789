/*
 * Tree handler that reacts only to a single right-button click. It selects the tree path under the
 * pointer and then shows, at the click point, a context menu that ExplorerPopupMenus builds for
 * the owning root node. All other mouse events are ignored.
 */
package unnamed;

import java.awt.Component;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

/**
 * 树-右击处理程序
 */
final class TreeRightClickHandler extends TreeNodeBase {
    private WorkflowRootNode owner;

    TreeRightClickHandler(WorkflowRootNode parent, MenuTree2 tree, NamedItem2 commandStatus) {
        super(tree, commandStatus);
        this.owner = parent;
    }

    @Override
    public final void onMouseEvent(MouseEventTarget mouseEventTarget) {
        MouseEvent mouseEvent;
        if (SwingUtilities.isRightMouseButton(mouseEvent = mouseEventTarget.event)
                && mouseEvent.getClickCount() == 1
        ) {//右键单击
            JTree source = (JTree)mouseEvent.getSource();
            TreePath nearestPath = source.getPathForLocation(mouseEvent.getX(), mouseEvent.getY());
            // Selecting first makes the menu act on the clicked row; a click on empty space gives
            // a null path, which clears the selection.
            source.setSelectionPath(nearestPath);
            JPopupMenu contextMenu=ExplorerPopupMenus.buildMenu(new int[] { 11, 0xe, 0xf },
                    this.owner);//右击菜单
            contextMenu.show((Component)mouseEvent.getSource(), mouseEvent.getX(), mouseEvent.getY());
            return;
        }
    }

}
