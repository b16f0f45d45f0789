/*
 * A Runnable job with a trace label and an optional viewer, whose subclasses put their work in
 * runNoThrows. On its own thread, run wraps the work in a new DebugThread holding one trace node
 * and registers that thread with DebugThreadManager. It then locks the viewer's bill form, if
 * there is one, shows any error in an error box, and unregisters the thread at the end.
 */
package com.vellelia.myerp.debug;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.common.ui.IBillViewer;
import com.vellelia.myerp.core.App;

/**
 * 无异常封装
 * 
 *
 */
public abstract class RunnableNoThrow implements Runnable {

	/**
	 * Package-visible so that DebugThreadManager can read the viewer and label directly.
	 */
	IBillViewer uiObject;
	String traceInfo;

	public RunnableNoThrow(String traceInfo) {
		this(traceInfo, null);
	}

	public RunnableNoThrow(String traceInfo, IBillViewer uiObject) {
		this.traceInfo = traceInfo;
		this.uiObject = uiObject;
	}

	protected String getTraceInfo() {
		return traceInfo;
	}

	@Override
	public void run() {

		Thread curThread = Thread.currentThread();
		DebugThread thread = new DebugThread(curThread, uiObject);
		StringTraceNode node = new StringTraceNode(thread, traceInfo, uiObject, new RuntimeException().getStackTrace());
		thread.pushTrace(node);

		DebugThreadManager.instance.registerDebugThread(curThread, thread);
		try {
			// uiObject is cast to BillViewer to reach its bill form; with no viewer, or no form,
			// the work runs without a lock.
			Object syncedObj = uiObject == null ? null : ((BillViewer) uiObject).getBillForm();
			if (syncedObj == null) {
				runNoThrows();
			} else {
				synchronized (syncedObj) {
					runNoThrows();
				}
			}
		} catch (Throwable e) {
			App.showErrorBox(e);
		} finally {
			// Runs in finally, so the DebugThread leaves the manager's list even when the work
			// throws.
			DebugThreadManager.instance.unregisterDebugThread(curThread);
		}
	}

	public abstract void runNoThrows();

	public IBillViewer getViewer() {
		return uiObject;
	}
}
