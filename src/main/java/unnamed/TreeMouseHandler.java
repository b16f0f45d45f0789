/*
 * Tree node for a named data-source item that reacts to mouse events. A left double-click opens
 * the data source. A single right-click selects the node under the pointer and shows a popup menu
 * built from a fixed list of item codes. The node's label is the item text followed by its key in
 * parentheses.
 */
package unnamed;

import java.awt.Component;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

final class TreeMouseHandler extends TreeNodeBase {
	private DataSourceRootNode owner;

	TreeMouseHandler(DataSourceRootNode owner, MenuTree2 menuTree, NamedItem2 item) {
		super(menuTree, item);
		this.owner = owner;
	}

	@Override
	public final void handleMouse(MouseEventTarget eventTarget) {
		NamedItem2 gb = eventTarget.target.getDescriptor();
		MouseEvent event = eventTarget.event;
		if (SwingUtilities.isLeftMouseButton(event)) {
			if (eventTarget.event.getClickCount() == 2) {
				DataSourceRootNode.openDataSource(gb);
			}
		} else if (SwingUtilities.isRightMouseButton(event) && event.getClickCount() == 1) {
			// Selecting the path under the pointer first makes the right-clicked node the selected
			// one before the menu appears; a click on blank space yields a null path.
			JTree tree = (JTree) event.getSource();
			TreePath path = tree.getPathForLocation(event.getX(), event.getY());
			tree.setSelectionPath(path);
			int[] menuItems = new int[] { 1, 13, 3, 0, 4, 5, 9 };
			JPopupMenu jm = ExplorerPopupMenus.buildMenu(menuItems, owner);
			jm.show((Component) event.getSource(), event.getX(), event.getY());
		}
	}

	@Override
	public final String toString() {
		// Example: text "Sales" and key "ds1" display as "Sales(ds1)".
		NamedItem2 item = (NamedItem2) getUserObject();
		return item.getText() + "(" + item.getKey() + ")";
	}
}
