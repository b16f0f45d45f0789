/*
 * Icon-rendering tree node that selects the node under every mouse event. On a single right-click
 * it also shows a popup built from menu id 8 at the click position. Double clicks and other
 * buttons only select.
 */
package unnamed;

import java.awt.Component;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

final class TypeEightPopupMouseListener extends TreeIconRenderer {
	private JavaSourceTreeNode owner;

	TypeEightPopupMouseListener(JavaSourceTreeNode owner, MenuTree2 tree, NamedItem2 item) {
		super(tree, item);
		this.owner = owner;
	}

	@Override
	public final void handleMouse(MouseEventTarget target) {
		JavaSourceTreeNode.selectEventNode(target);
		MouseEvent event = target.event;
		if(SwingUtilities.isRightMouseButton(event) && event.getClickCount() == 1) {
			JPopupMenu menu = ExplorerPopupMenus.buildMenu(new int[]{8}, this.owner);
			menu.show((Component)event.getSource(), event.getX(), event.getY());
		}

	}
}
