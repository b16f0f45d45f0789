/*
 * Callbacks for an EclipseTabbedPane: closing or selecting a tab by index, and maximizing,
 * minimizing and restoring from each of those states.
 */
package com.vellelia.myerp.uicontroldesign.docking;

import unnamed.EclipseTabbedPane;

public interface ITabbedPaneListener
{
    public void closeTab(EclipseTabbedPane tabbedPane, int index);
    public void selectTab(EclipseTabbedPane tabbedPane, int num);
    public void maximize(EclipseTabbedPane tabbedPane);
    public void max2Restore(EclipseTabbedPane tabbedPane);
    public void minimize(EclipseTabbedPane tabbedPane);
    public void min2Restore(EclipseTabbedPane tabbedPane);
}
