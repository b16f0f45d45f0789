/*
 * Holds a captured stack trace for a debugger node, decides whether another trace ends with the
 * same frames, and turns the ITraceNode step commands into step modes on the shared debug state of
 * its DebugThread. Matching works from the outermost frame inward, so a node captured higher up a
 * call chain matches deeper traces that share its callers. Each step command resets that debug
 * state before it sets its own mode code.
 */
package unnamed;

import com.vellelia.myerp.debug.DebugThread;
import com.vellelia.myerp.uicontroldesign.DesignerUtil;
import com.vellelia.myerp.uicontroldesign.debug.ITraceNode;

public abstract class DebugTraceNode  implements ITraceNode {

	public StackTraceElement[] stackTrace;

	protected DebugThread debugThread;
	
	public DebugTraceNode(DebugThread debugThread, StackTraceElement[] stackTrace) {
		this.debugThread = debugThread;
		this.stackTrace  = stackTrace;
	}

	/**
	 * Treats this node's trace as a suffix of targetStack. Frames at indexes len-1 down to 1 must
	 * match in class, method and line, and two negative lines count as equal. Frame 0 is checked
	 * against targetStack[tlen-len] by class and method only, so its line may differ. Example:
	 * with len 2 and tlen 5, [1] is compared with [4], then [0] with [3].
	 */
	public final boolean matchesStackTrace(StackTraceElement[] targetStack) {
		int i;

		// A node without a captured trace matches any stack, even a null one.
		if (stackTrace == null) {
			return true;
		}
		if (targetStack == null) {
			return false;
		}
		int len = stackTrace.length;
		int tlen = targetStack.length;

		if (len > tlen) {
			return false;
		}
		boolean result = false;
		for (i = 0; i < len - 1; i++) {
			final StackTraceElement frame = stackTrace[(len - i - 1)];
			final StackTraceElement targetFrame = targetStack[(tlen - i - 1)];
			if (frame == targetFrame) {
				result = true;
			} else if (frame == null || targetFrame == null) {
				result = false;
			} else {
				final int line = frame.getLineNumber();
				final int tline = targetFrame.getLineNumber();
				result = equalsOrBothNull(frame.getClassName(), targetFrame.getClassName()) && equalsOrBothNull(frame.getMethodName(), targetFrame.getMethodName())
						&& (line == tline || (line < 0 && tline < 0));
			}

			if (result == false) {
				return false;
			}
		}
		if ((stackTrace[0] == null && targetStack[(tlen - len)] != null) 
				|| (stackTrace[0] != null && targetStack[(tlen - len)] == null)) {
			return false;
		}
		if (stackTrace[0] == null && targetStack[(tlen - len)] == null) {
			return true;
		}
		if (!equalsOrBothNull(stackTrace[0].getClassName(), targetStack[(tlen - len)].getClassName())
				|| !equalsOrBothNull(stackTrace[0].getMethodName(), targetStack[(tlen - len)].getMethodName())) {
			return false;
		}
		return true;
	}

	private static boolean equalsOrBothNull(Object o1, Object o2) {
		return (o1 == o2) || (o1 != null && o1.equals(o2));
	}
	
	/**
	 * Suspends the debug thread when a breakpoint matches this node; nodes without breakpoints do nothing.
	 */
	public void checkBreakPoint() {
	}

	@Override
	public String toString() {
		return DesignerUtil.stackTraceToString(stackTrace);
	}
	
	@Override
	public void resume() {
		this.debugThread.debugState.reset();
		this.debugThread.debugState.setStepMode(debugThread, 5);
	}

	@Override
	public void stepOver() {
		this.debugThread.debugState.reset();
		this.debugThread.debugState.setStepMode(debugThread, 2);
	}

	@Override
	public void stepInto() {
		this.debugThread.debugState.reset();
		this.debugThread.debugState.setStepMode(debugThread, 1);
	}

	@Override
	public void stepOut() {
		this.debugThread.debugState.reset();
		this.debugThread.debugState.setStepMode(debugThread, 3);
	}

	@Override
	public void drop2Frame() {
		this.debugThread.debugState.reset();
		this.debugThread.debugState.setStepMode(debugThread, 4);
	}

}
