/*
 * Supplies the docking framework with the child ports, split panes and tabbed panes it builds
 * layouts from, along with the starting divider location.
 */
package unnamed;

import com.vellelia.myerp.uicontroldesign.docking.DockingPort;
import com.vellelia.myerp.uicontroldesign.docking.SubComponentProvider;

final class DockingComponentFactory implements SubComponentProvider {
    @Override
    public final DockingPort createChildPort() {
        return new ValidatableComponent();
    }

    @Override
    public final CollapsibleSplitPane createSplitPane() {
        CollapsibleSplitPane splitPane;
        (splitPane = new CollapsibleSplitPane()).setBorder(null);
        return splitPane;
    }

    @Override
    public final EclipseTabbedPane createTabbedPane() {
        EclipseTabbedPane tabbedPane = new EclipseTabbedPane();
        TabListener tabListener = new TabListener(this);
        // A tabbed pane may get its tab listener only once. A pane that already has one is
        // rejected rather than being given a second change listener.
        if (tabbedPane.listener != null) {
            throw new RuntimeException("这个方法只能调用一次.");
        } else {
            tabbedPane.listener = tabListener;
            if (tabListener != null) {
                tabbedPane.addChangeListener(new TabSelectionListener(tabbedPane, tabListener));
            }

            return tabbedPane;
        }
    }

    @Override
    public final double getInitialDividerLocation() {
        return 0.25D;
    }
}
