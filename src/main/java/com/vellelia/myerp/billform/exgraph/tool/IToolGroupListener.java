/*
 * Notified with group and item codes when a tool group's selection changes.
 */
package com.vellelia.myerp.billform.exgraph.tool;

public interface IToolGroupListener {
    void fireItemChanged(int pGroupCode, int pItemCode);
}
