/*
 * Decides whether the debugger pauses at an expression by combining three optional breakpoint
 * conditions, the expression last paused at, and a stepping state. setStepMode records a mode, the
 * trace node on top of the current debug thread's stack and that stack's size; isStepping later
 * compares the live stack against these. reset clears all of it, including the static stopAll flag
 * shared by every instance, and clears class breakpoints in the Java bridge.
 */
package unnamed;

import com.vellelia.myerp.debug.DebugThread;
import com.vellelia.myerp.debug.DebugThreadManager;
import com.vellelia.myerp.exp.debug.Expression;
import com.vellelia.myerp.uicontroldesign.debug.ITraceNode;

public final class StepController {
	public ExpressionCondition breakpointsA = null;
	public ExpressionCondition breakpointsB = null;
	public ExpressionCondition breakpointsC = null;

	public static boolean stopAll = false;

	public Expression currentExpression = null;

	public final void reset() {
		this.breakpointsA = null;
		this.breakpointsB = null;
		this.breakpointsC = null;

		stopAll = false;
		currentExpression = null;
		stepMode = -1;
		stepStartNode = null;
		stepDepth = -1;

		JavaDebugBridge.clearClassBreakpoints();
	}

	public final boolean isBreakpointHit(Expression expression, String name) {

		// Stepping is checked first, so while a step condition holds every expression pauses
		// regardless of breakpoints.
		if (isStepping()) {
			return true;
		}
		if (currentExpression == expression) {
			// 最后一次暂时停留在的地方
			return true;
		}
		if ((this.breakpointsA != null && this.breakpointsA.matches(expression, name))
				|| (this.breakpointsB != null && this.breakpointsB.matches(expression, name))
				|| (this.breakpointsC != null && this.breakpointsC.matches(expression, name))) {
			return true;
		}

		return false;
	}

	public final boolean isStepping() {

		if (stopAll) {
			return true;
		}
		DebugThread th = DebugThreadManager.instance.getDebugThread();
		if (th == null) {
			return false;
		}
		if (stepMode == 2) {

			// Mode 2 pauses once the stack is no deeper than when stepping began and the top node
			// has changed, e.g. with recorded depth 3, depth 3 with a new top node or depth 2
			// pauses, depth 4 does not.
			if (th.traceStack.size() <= stepDepth && th.peekTrace() != stepStartNode) {
				return true;
			}

		} else if (stepMode == 3) {

			// Mode 3 pauses only after the stack drops below the recorded depth, e.g. recorded 3
			// needs depth 2 or less.
			if (th.traceStack.size() < stepDepth) {
				return true;
			}
		}

		return false;
	}

	private ITraceNode stepStartNode;
	private int stepMode = -1;
	private int stepDepth = -1;

	/**
	 * 设置单步模式
	 */
	public final void setStepMode(DebugThread th, int newMode) {
		// modes 4 and 5 leave the stepping state unchanged
		if (newMode == 5 || newMode == 4) {
			return;
		}
		// mode 1 stops at every expression
		if (newMode == 1) {
			// stopAll is static, so every instance pauses everywhere until reset clears it.
			stopAll = true;
		} else {
			this.stepMode = newMode;
			this.stepStartNode = th.peekTrace();
			this.stepDepth = th.traceStack.size();

		}
		// When the top trace node is not a Java frame, the nearest Java frame below it is searched
		// downward from the second-highest entry, and only that one is told to step over.
		if (!(th.peekTrace() instanceof JavaDebugFrame)) {
			for (int i = th.traceStack.size() - 2; i >= 0; i--) {
				if (th.getTraceNode(i) instanceof JavaDebugFrame) {
					JavaDebugFrame jdf = (JavaDebugFrame) th.getTraceNode(i);
					try {
						jdf.sourceTrace.stepOver();
					} catch (Throwable e) {
						e.printStackTrace();
					}
					break;
				}
			}

		}
	}
}
