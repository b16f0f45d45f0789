/*
 * Contract for capturing calls as frames, persisting queued frames, and replaying recorded frames
 * step by step using an index.
 */
package com.vellelia.myerp.common.camera;

import com.vellelia.myerp.mid.BillMidLib.MBillContext;

public interface ICamera {
	void captureFrame(MBillContext context, String functionName, Object[] paras) throws Throwable;

	void persistentFrame() throws Throwable;

	void replay() throws Throwable;

	Object replayOneFrame(MBillContext context, int stepIndex) throws Throwable;
}
