package com.vellelia.myerp.uicontroldesign.docking;

import unnamed.TabContainer;

/**
 * Tab close and select events plus maximize, minimize and restore, each naming the source
 * container.
 */
public interface ITabbedPaneListener
{
    public void closeTab(TabContainer tabbedPane, int index);
    public void selectTab(TabContainer tabbedPane, int num);
    public void maximize(TabContainer tabbedPane);
    public void max2Restore(TabContainer tabbedPane);
    public void minimize(TabContainer tabbedPane);
    public void min2Restore(TabContainer tabbedPane);
}
