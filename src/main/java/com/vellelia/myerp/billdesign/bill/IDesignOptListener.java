/*
 * Listener for designer operations: closing or creating items, tool changes on a pane, status
 * updates, a control flag and named commands.
 */
package com.vellelia.myerp.billdesign.bill;

import com.vellelia.myerp.billdesign.base.IDesignPane;

import java.awt.Component;

public interface IDesignOptListener {
    boolean fireItemClose(Component component);

    void fireItemNew(Component component);

    void fireToolChanged(IDesignPane pane, int toolId);

    int getControlFlag();

    void resetToolsStatus();

    void updateToolsStatus(int status, String text);

    void fireCommand(String command, Object argument);
}
