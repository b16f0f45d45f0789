/*
 * Tree node for a linked data-map relation. A left double-click opens the relation's data map from
 * the node's descriptor; a right single-click selects the node under the pointer and shows a popup
 * built with the owning root node, whose entries depend on the relation looked up by the
 * descriptor key. The node's label combines the item's text and key.
 */
package unnamed;

import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.datamap.meta.MapMetaLinkedRelation;

import java.awt.Component;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

final class RelationTreeNode extends TreeNodeBase {
    private DataMapRootNode owner;

    RelationTreeNode(DataMapRootNode owner, MenuTree2 menuTree, NamedItem2 item) {
        super(menuTree, item);
        this.owner = owner;
    }

    @Override
    public final void handleMouse(MouseEventTarget target) {
        MouseEvent event = target.event;
        if (SwingUtilities.isLeftMouseButton(event)) {
            if (event.getClickCount() == 2) {
                BreakPointTreeNode treeNode = target.target;
                NamedItem2 descriptor = treeNode.getDescriptor();
                DataMapRootNode.openDataMap(descriptor);
            }

        } else if (SwingUtilities.isRightMouseButton(event)) {
            if (event.getClickCount() == 1) {
                JTree tree = (JTree) event.getSource();
                TreePath path = tree.getPathForLocation(event.getX(), event.getY());
                tree.setSelectionPath(path);
                JPopupMenu menu = null;
                BreakPointTreeNode treeNode = target.target;
                NamedItem2 descriptor = treeNode.getDescriptor();
                MapMetaLinkedRelation metaRelation = BillUIHelp.getMetaRelation(descriptor.getKey());
                // A relation that is missing or not a vest map gets the longer menu with entry 17;
                // only a found vest map leaves it out.
                if (metaRelation != null && metaRelation.isVestMap()) {
                    menu = ExplorerPopupMenus.buildMenu(new int[] { 1, 12, 3 }, this.owner);
                } else {
                    menu = ExplorerPopupMenus.buildMenu(new int[] { 1, 12, 17, 3 }, this.owner);
                }
                Component sourceComponent = (Component) event.getSource();
                menu.show(sourceComponent, event.getX(), event.getY());
            }
        }
    }

    @Override
    public final String toString() {
        NamedItem2 nameItem = (NamedItem2) this.getUserObject();
        // Example: text "Orders" and key "ORD01" display as "Orders(ORD01)"; the user object must
        // be a NamedItem2 or the cast fails.
        return nameItem.getText() + "(" + nameItem.getKey() + ")";
    }
}
