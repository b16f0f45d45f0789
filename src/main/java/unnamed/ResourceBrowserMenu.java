/*
 * Wraps a ResourceTreePanel as a dockable designer pane that supplies the panel itself as content,
 * plus a fixed icon and caption.
 */
package unnamed;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

public final class ResourceBrowserMenu extends AbstractDesignChildPane {
    private ResourceTreePanel browser;

    public ResourceBrowserMenu(ResourceTreePanel comp) {
        this.browser = comp;
    }

    @Override // unnamed.DockableView
    public final JComponent getComponent() {
        return this.browser;
    }

    @Override // unnamed.DockableView
    public final ImageIcon getIcon() {
        // The icon is loaded by name on every call.
        return MainApplet.loadIcon("designer_menu");
    }

    @Override // unnamed.DockableView
    public final String getCaption() {
        return "资源浏览器";
    }
}
