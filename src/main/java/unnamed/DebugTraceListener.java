/*
 * Debug-thread listener that turns trace events into text lines and hands them to
 * DebugManagerHolder.printTrace. Each line starts with the thread's string form and a colon.
 * Indentation is one tab per level of the thread's trace stack, so nested calls print as deeper
 * lines.
 */
package unnamed;

import com.vellelia.myerp.debug.DebugThread;
import com.vellelia.myerp.debug.IDebugThreadListener;
import com.vellelia.myerp.uicontroldesign.debug.ITraceNode;

final class DebugTraceListener implements IDebugThreadListener {
	DebugTraceListener(DebugManagerHolder holder) {
	}

	public final void pushTrace(DebugThread thread, ITraceNode node) {
		StringBuffer buffer;
		(buffer = new StringBuffer()).append(thread.toString()).append(":");
		int depth = thread.traceStack.size();

		// Indents one tab less than the stack depth: depth 3 gives the node text two tabs, and
		// depth 1 gives none.
		for(int i = 0; i < depth - 1; ++i) {
			buffer.append("\t");
		}

		buffer.append(node.getText());
		DebugManagerHolder.printTrace(buffer.toString());
	}

	public final void popTrace(DebugThread thread, String text, ITraceNode node) {
		StringBuffer buffer;
		(buffer = new StringBuffer()).append(thread.toString()).append(":");
		int depth = thread.traceStack.size();

		// Uses the full depth, one tab deeper than pushTrace at the same depth; for example, depth
		// 2 gives two tabs.
		for(int i = 0; i < depth; ++i) {
			buffer.append("\t");
		}

		buffer.append(text);
		DebugManagerHolder.printTrace(buffer.toString());
	}

	public final void addDebugThread(DebugThread thread) {
		StringBuffer buffer;
		(buffer = new StringBuffer()).append(thread.toString()).append(":start\t");
		// The first trace node is appended only when the stack has one, so an empty stack prints
		// just the start marker.
		if (thread.traceStack.size() > 0) {
			buffer.append(thread.getTraceNode(0).toString());
		}

		DebugManagerHolder.printTrace(buffer.toString());
	}

	/**
	 * The trailing newline leaves a blank line after each thread's end marker.
	 */
	public final void removeDebugThread(DebugThread thread) {
		StringBuffer buffer;
		(buffer = new StringBuffer()).append(thread.toString()).append(":end\n");

		DebugManagerHolder.printTrace(buffer.toString());
	}
}
