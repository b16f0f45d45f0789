package com.vellelia.myerp.uicontroldesign.docking;

import unnamed.CollapsibleSplitPane;
import unnamed.TabContainer;

/**
 * Factory for the ports, tab containers and split panes a docking layout is built from.
 */
public interface SubComponentProvider {
    public DockingPort createChildPort();
    public TabContainer createTabbedPane();
    public CollapsibleSplitPane createSplitPane();
    public double getInitialDividerLocation();
}
