package com.vellelia.myerp.uicontroldesign.debug.pub;

/**
 * Tells the Java debugger which threads it may stop.
 */
public interface IThreadInfoProvider {

	boolean isDebugThread(String threadName);

	boolean isMidDebugThread(String threadName);
}
