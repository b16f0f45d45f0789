package com.vellelia.myerp.uicontroldesign.debug.pub;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.sun.jdi.AbsentInformationException;
import com.sun.jdi.IncompatibleThreadStateException;
import com.sun.jdi.LocalVariable;
import com.sun.jdi.ObjectReference;
import com.sun.jdi.StackFrame;
import com.sun.jdi.Value;
import com.sun.jdi.request.StepRequest;

/**
 * One frame of a thread of the debugged VM, by its depth from the bottom of the stack. Stepping
 * and the variables need the thread to be stopped by the debugger.
 */
public class JavaSourceTrace {

	public ThreadReferenceWrap debugThread;

	private final int depth;

	private final String className;

	private final String methodName;

	private final int lineNumber;

	JavaSourceTrace(ThreadReferenceWrap debugThread, int depth, StackTraceElement element) {
		this.debugThread = debugThread;
		this.depth = depth;
		this.className = element == null ? "" : element.getClassName();
		this.methodName = element == null ? "" : element.getMethodName();
		this.lineNumber = element == null ? -1 : element.getLineNumber();
	}

	public String getClassName() {
		return className;
	}

	public int getLineNumber() {
		return lineNumber;
	}

	public boolean isJavaDebugSuspended() {
		return debugThread.isSuspended();
	}

	private int frameCount() {
		try {
			return debugThread.getThreadReference().frameCount();
		} catch (IncompatibleThreadStateException e) {
			return 0;
		}
	}

	private StackFrame frame() throws IncompatibleThreadStateException {
		int count = debugThread.getThreadReference().frameCount();
		if (depth < 0 || depth >= count) {
			return null;
		}
		return debugThread.getThreadReference().frame(count - 1 - depth);
	}

	public boolean canResume() {
		return isJavaDebugSuspended();
	}

	public boolean canStepOver() {
		return isJavaDebugSuspended();
	}

	public boolean canStepInto() {
		// only the innermost frame steps into calls
		return isJavaDebugSuspended() && depth == frameCount() - 1;
	}

	public boolean canStepOut() {
		return isJavaDebugSuspended() && depth > 0;
	}

	public boolean canDrop2Frame() {
		return isJavaDebugSuspended() && depth > 0 && debugThread.getThreadReference().virtualMachine().canPopFrames();
	}

	public void resume() {
		if (isJavaDebugSuspended()) {
			JavaDebugManager.instance.resume(debugThread);
		}
	}

	/**
	 * Runs to the next line of this frame; from an outer frame the inner frames are left first.
	 */
	public void stepOver() {
		if (isJavaDebugSuspended()) {
			JavaDebugManager.instance.step(debugThread, StepRequest.STEP_OVER, depth + 1);
		}
	}

	public void stepInto() {
		if (canStepInto()) {
			JavaDebugManager.instance.step(debugThread, StepRequest.STEP_INTO, -1);
		} else {
			stepOver();
		}
	}

	/**
	 * Runs until this frame returns to its caller.
	 */
	public void stepOut() {
		if (canStepOut()) {
			JavaDebugManager.instance.step(debugThread, StepRequest.STEP_OUT, depth);
		}
	}

	/**
	 * Pops the frames down to and including this one and steps into the call again.
	 */
	public void drop2Frame() {
		if (!canDrop2Frame()) {
			return;
		}
		try {
			debugThread.getThreadReference().popFrames(frame());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		JavaDebugManager.instance.step(debugThread, StepRequest.STEP_INTO, -1);
	}

	/**
	 * "this" and the visible local variables of the frame, by name, in declaration order; null
	 * while the thread runs.
	 */
	public HashMap getVariablesValues() {
		if (!isJavaDebugSuspended()) {
			return null;
		}
		LinkedHashMap values = new LinkedHashMap();
		try {
			StackFrame frame = frame();
			if (frame == null) {
				return values;
			}
			ObjectReference thisObject = frame.thisObject();
			if (thisObject != null) {
				values.put("this", JavaSourceVariable.wrap(thisObject, debugThread));
			}
			try {
				List<LocalVariable> variables = frame.visibleVariables();
				Map<LocalVariable, Value> variableValues = frame.getValues(variables);
				for (LocalVariable variable : variables) {
					values.put(variable.name(), JavaSourceVariable.wrap(variableValues.get(variable), debugThread));
				}
			} catch (AbsentInformationException e) {
				// compiled without local variable tables: only the arguments, by position
				List<Value> arguments = frame.getArgumentValues();
				for (int i = 0; i < arguments.size(); i++) {
					values.put("arg" + i, JavaSourceVariable.wrap(arguments.get(i), debugThread));
				}
			}
		} catch (IncompatibleThreadStateException e) {
			return null;
		}
		return values;
	}

	public String getText() {
		String simpleName = className.substring(className.lastIndexOf('.') + 1);
		return simpleName + "." + methodName + "() line: " + lineNumber;
	}

	@Override
	public String toString() {
		return debugThread.name() + ":" + className + "." + methodName + ":" + lineNumber;
	}
}
