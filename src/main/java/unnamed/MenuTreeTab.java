/*
 * A design-pane tab that shows the MenuSearchPanel passed to its constructor, with a fixed caption
 * and an icon that MainApplet.loadIcon loads afresh on every getIcon call.
 */
package unnamed;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

public final class MenuTreeTab extends AbstractDesignChildPane {
    private MenuSearchPanel menuTree;

    @Override
    public final JComponent getComponent() {
        return this.menuTree;
    }

    @Override
    public final ImageIcon getIcon() {
        return MainApplet.loadIcon("runMenu.gif");
    }

    @Override
    public final String getCaption() {
        return "菜单树";
    }

    public MenuTreeTab(MenuSearchPanel menuTree) {
        this.menuTree = menuTree;
    }
}
