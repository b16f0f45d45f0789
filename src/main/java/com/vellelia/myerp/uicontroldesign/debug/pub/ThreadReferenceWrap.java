package com.vellelia.myerp.uicontroldesign.debug.pub;

import java.util.List;

import com.sun.jdi.AbsentInformationException;
import com.sun.jdi.IncompatibleThreadStateException;
import com.sun.jdi.Location;
import com.sun.jdi.StackFrame;
import com.sun.jdi.ThreadReference;

/**
 * A thread of the debugged VM as the Java source debugger sees it. Frames are numbered from the
 * bottom of the stack: depth 0 is the outermost frame.
 */
public class ThreadReferenceWrap {

	private final ThreadReference thread;

	private final String name;

	/** set while the thread is stopped by a breakpoint or a step of the debugger */
	volatile boolean suspended;

	/** when stepping from an outer frame: the frame count to return to before stopping */
	int stepTargetFrames = -1;

	/** the StepRequest depth of the step in progress */
	int stepKind;

	/** whether the step in progress has left a frame */
	boolean steppedOut;

	ThreadReferenceWrap(ThreadReference thread, String name) {
		this.thread = thread;
		this.name = name;
	}

	public String name() {
		return name;
	}

	public ThreadReference getThreadReference() {
		return thread;
	}

	/**
	 * Whether the debugger holds this thread stopped.
	 */
	public boolean isSuspended() {
		return suspended && thread != null && thread.isSuspended();
	}

	/**
	 * The stack of the stopped thread, innermost frame first like Throwable.getStackTrace(); an
	 * empty array while the thread runs.
	 */
	public StackTraceElement[] getStackTraceElements() {
		if (!isSuspended()) {
			return new StackTraceElement[0];
		}
		try {
			List<StackFrame> frames = thread.frames();
			StackTraceElement[] elements = new StackTraceElement[frames.size()];
			for (int i = 0; i < elements.length; i++) {
				elements[i] = toElement(frames.get(i).location());
			}
			return elements;
		} catch (IncompatibleThreadStateException e) {
			return new StackTraceElement[0];
		}
	}

	static StackTraceElement toElement(Location location) {
		String sourceName;
		try {
			sourceName = location.sourceName();
		} catch (AbsentInformationException e) {
			sourceName = null;
		}
		return new StackTraceElement(location.declaringType().name(), location.method().name(), sourceName,
				location.lineNumber());
	}

	/**
	 * One trace per frame, outermost first, so the last one is the innermost frame.
	 */
	public JavaSourceTrace[] getSourceTraceNode() {
		StackTraceElement[] elements = getStackTraceElements();
		JavaSourceTrace[] traces = new JavaSourceTrace[elements.length];
		for (int depth = 0; depth < traces.length; depth++) {
			traces[depth] = new JavaSourceTrace(this, depth, elements[elements.length - 1 - depth]);
		}
		return traces;
	}

	/**
	 * The trace of the frame at that depth from the bottom. For a running thread the location
	 * is taken from the local stack when it is the calling thread, else left unknown.
	 */
	public JavaSourceTrace getSourceTraceNode(int depth) {
		StackTraceElement[] elements = getStackTraceElements();
		if (elements.length == 0 && name.equals(Thread.currentThread().getName())) {
			elements = Thread.currentThread().getStackTrace();
		}
		StackTraceElement element = null;
		if (depth >= 0 && depth < elements.length) {
			element = elements[elements.length - 1 - depth];
		}
		return new JavaSourceTrace(this, depth, element);
	}

	/**
	 * The trace at that depth of the named thread of the debugged VM.
	 */
	public static JavaSourceTrace getSourceTraceNode(String threadName, int depth) {
		return JavaDebugManager.instance.getThread(threadName).getSourceTraceNode(depth);
	}

	/**
	 * Lets the named thread run on if the debugger holds it stopped.
	 */
	public static void resumeThread(String threadName) {
		ThreadReferenceWrap wrap = JavaDebugManager.instance.findThread(threadName);
		if (wrap != null && wrap.isSuspended()) {
			JavaDebugManager.instance.resume(wrap);
		}
	}

	@Override
	public String toString() {
		return name;
	}
}
