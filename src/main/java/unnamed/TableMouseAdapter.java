/*
 * Mouse handler for a tree node that first selects the node the event targets. Then, on a single
 * right-click, it shows a popup built by ExplorerPopupMenus.buildMenu from {6, 7, 8} for the owner
 * node at the click point.
 */
package unnamed;

import java.awt.Component;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

final class TableMouseAdapter
        extends TreeIconRenderer {
    private JavaSourceTreeNode owner;

    TableMouseAdapter(JavaSourceTreeNode owner, MenuTree2 menuTree, NamedItem2 item) {
        super(menuTree, item);
        this.owner = owner;
    }


    @Override
    public final void handleMouseEvent(MouseEventTarget target) {
        JavaSourceTreeNode.selectEventNode(target);
        MouseEvent mouseEvent;
        if ((SwingUtilities.isRightMouseButton(mouseEvent = target.event)) && (mouseEvent.getClickCount() == 1)) {
            JPopupMenu menu = ExplorerPopupMenus.buildMenu(new int[]{6, 7, 8}, this.owner);
            // The coordinates are relative to the event's source component, which show uses as the
            // invoker.
            menu.show((Component) mouseEvent.getSource(), mouseEvent.getX(), mouseEvent.getY());
        }
    }
}
