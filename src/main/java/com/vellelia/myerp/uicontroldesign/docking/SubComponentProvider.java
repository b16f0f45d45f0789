/*
 * Factory for the parts of a docking layout: child docking ports, tabbed panes, split panes and
 * the split's initial divider location.
 */
package com.vellelia.myerp.uicontroldesign.docking;

import unnamed.CollapsibleSplitPane;
import unnamed.EclipseTabbedPane;

public interface SubComponentProvider {
    public DockingPort createChildPort();
    public EclipseTabbedPane createTabbedPane();
    public CollapsibleSplitPane createSplitPane();
    public double getInitialDividerLocation();
}
