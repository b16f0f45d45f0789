/*
 * One border callback for each kind of DockingPort child: none, simple, split or tabbed.
 */
package com.vellelia.myerp.uicontroldesign.docking;

/**
 * 边距管理器。
 */
public interface BorderManager
{
    void managePortNullChild(DockingPort m);
    void managePortSimpleChild(DockingPort m);
    void managePortSplitChild(DockingPort m);
    void managePortTabbedChild(DockingPort m);
}
