package com.vellelia.myerp.uicontroldesign.debug.pub;

import java.util.List;

/**
 * Told by the Java source debugger when tracing starts, when a thread stops at a breakpoint or
 * runs on, and when classes could not be redefined.
 */
public interface IJavaSourceDebugListener {

	void startTrac();

	void breakpoint(ThreadReferenceWrap wrap);

	void run(ThreadReferenceWrap wrap);

	void redefineClassFailed(List classes);

	/**
	 * Whether an instance of the class loaded by the class loader with that tag exists.
	 */
	boolean hasClassTypeInstance(String className, String tag);
}
