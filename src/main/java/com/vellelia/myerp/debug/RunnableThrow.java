/*
 * Lets a job throw from runThrows. runNoThrows catches anything thrown, prints it and shows an
 * error box, while DebugThreadManager's inline path calls runThrows directly and passes errors on
 * to its caller.
 */
package com.vellelia.myerp.debug;

import com.vellelia.myerp.common.ui.IBillViewer;
import com.vellelia.myerp.core.App;

/**
 * 异常封装
 * 
 *
 */
public abstract class RunnableThrow extends RunnableNoThrow {
	public RunnableThrow(String traceInfo) {
		super(traceInfo);
	}

	public RunnableThrow(String traceInfo, IBillViewer uiObject) {
		super(traceInfo, uiObject);
	}

	@Override
	public void runNoThrows() {
		try {
			runThrows();
		} catch (Throwable e) {
			e.printStackTrace();
			App.showErrorBox(e);
		}
	}

	public abstract void runThrows() throws Throwable; 
}
