/*
 * Tree node whose open and closed icons come from the current look-and-feel defaults, looked up on
 * every call.
 */
package unnamed;

import javax.swing.Icon;
import javax.swing.UIManager;

class TreeIconRenderer extends TreeNodeBase {

    public TreeIconRenderer(MenuTree2 menuTree, NamedItem2 namedItem) {
        super(menuTree, namedItem);
    }

    @Override
    public final Icon getOpenIcon() {
        return UIManager.getDefaults().getIcon("Tree.openIcon");
    }

    @Override
    public final Icon getClosedIcon() {
        return UIManager.getDefaults().getIcon("Tree.closedIcon");
    }
}
