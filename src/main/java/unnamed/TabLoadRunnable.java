/*
 * Rebuilds one tab group from a saved layout node. Each element child names a pane by its command.
 * The pane is taken from the design pane registry or, failing that, the bill viewer registry, and
 * is docked into the port. A child marked as selected is remembered and, once all panes are
 * docked, selected on the event thread.
 */
package unnamed;

import com.vellelia.myerp.uicontroldesign.DesignerUtil;
import com.vellelia.myerp.uicontroldesign.IDesignChildPane;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

final class TabLoadRunnable implements Runnable {
    private Node node;
    private ValidatableComponent port;
    final EclipseTabbedPane tabbedPane;

    TabLoadRunnable(PerspectiveManager manager, Node tabsNode, ValidatableComponent dockPort, EclipseTabbedPane pane) {
        this.node = tabsNode;
        this.port = dockPort;
        this.tabbedPane = pane;
    }

    @Override
    public final void run() {
        NodeList children = this.node.getChildNodes();
        int selectedIndex = -1;
        int length = children.getLength();
        int paneIndex = 0;

        for (int i = 0; i < length; ++i) {
            Node child;
            if ((child = children.item(i)) instanceof Element) {
                String command = PerspectiveManager.getStringAttribute(child, "command");
                Object pane = null;

                try {
                    IDesignChildPane created;
                    if (DesignPaneRegistry.isRegistered(command)) {
                        created = DesignPaneRegistry.INSTANCE.getOrCreatePane(command);
                    } else {
                        int mode = 1;
                        if (DesignerUtil.getDesignHelper().isRunning()) {
                            mode = 0;
                        }

                        created = BillViewerRegistry.instance.getOrCreateComponent(command, true, mode, null, null);
                    }

                    pane = created;
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                if (pane != null) {
                    PerspectiveManager.dockPaneCentered((IDesignChildPane) pane, this.port);
                    if (PerspectiveManager.getBooleanAttribute(child, "isSelected")) {
                        selectedIndex = paneIndex;
                    }
                }

                // Counted even when creation failed, so the index follows element order. With
                // elements A, B (failed) and C (marked selected), selectedIndex is 2 while only
                // two tabs exist.
                ++paneIndex;
            }
        }

        // The bound check drops such an index: in that example 2 is not below a tab count of 2, so
        // nothing is selected.
        if (selectedIndex != -1 && selectedIndex < this.tabbedPane.getTabCount()) {
            PerspectiveManager.runOnEventThread(new SelectIndexRunnable(this, selectedIndex));
        }

    }
}
