/*
 * Receives trace pushes and pops on a DebugThread, and its addition to or removal from
 * DebugThreadManager's list.
 */
package com.vellelia.myerp.debug;

import com.vellelia.myerp.uicontroldesign.debug.ITraceNode;

public interface IDebugThreadListener {

	public void pushTrace(DebugThread dt, ITraceNode node);

	public void popTrace(DebugThread dt, String title, ITraceNode node);

	public void addDebugThread(DebugThread dt);

	public void removeDebugThread(DebugThread dt);
}
