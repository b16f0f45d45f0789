/*
 * Turns debug-thread events into text lines appended to a ConsolePanel; every line starts with the
 * thread's string form and a colon, and trace lines are indented two spaces per level of the
 * thread's trace stack.
 */
package unnamed;

import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.debug.DebugThread;
import com.vellelia.myerp.debug.IDebugThreadListener;
import com.vellelia.myerp.uicontroldesign.debug.ITraceNode;

/**
 * 标题：负责打印调试记录
 * 说明：负责打印调试记录
 */

final class TraceDebugListener implements IDebugThreadListener {

	private ConsolePanel owner;
	   
	TraceDebugListener(ConsolePanel owner) {
		this.owner = owner;
	}

    public final void pushTrace(final DebugThread debugThread, final ITraceNode traceNode) {
        StringBuffer traceDesc = new StringBuffer();
        traceDesc.append(debugThread.toString()).append(":");
        
        // Indents one level less than the stack size: with 3 entries the node text gets two
        // indents, four spaces, while 0 or 1 entries give none.
        for (int i = 0, length = debugThread.traceStack.size(); i < length - 1; i++) {
            traceDesc.append("  ");
        }
        traceDesc.append(traceNode.getText());
        this.owner.append(traceDesc.toString());
    }

    public final void popTrace(final DebugThread debugThread, final String traceText, final ITraceNode traceNode) {
        // Blank or null closing text writes no line.
        if (StringUtil.isBlankOrNull(traceText)) {
            return;
        }

        StringBuffer openDesc = new StringBuffer();
        openDesc.append(debugThread.toString()).append(":");
        // Counts the full stack size, so for the same size the closing line sits one level deeper
        // than a pushTrace line: 2 entries give four spaces.
        for (int i = 0, length = debugThread.traceStack.size(); i < length; i++) {
            openDesc.append("  ");
        }
        openDesc.append(traceText);
        this.owner.append(openDesc.toString());
    }

    public final void addDebugThread(final DebugThread debugThread) {
        StringBuffer descriptor = new StringBuffer();
        descriptor.append(debugThread.toString()).append(":start").append("  ");
        // The first trace node is named only when the stack is non-empty.
        if (debugThread.traceStack.size() > 0) {
            descriptor.append(debugThread.getTraceNode(0).toString());
        }
        this.owner.append(descriptor.toString());
    }

    public final void removeDebugThread(final DebugThread debugThread) {
        StringBuffer descriptor = new StringBuffer();
        descriptor.append(debugThread.toString()).append(":end").append("\n");
        this.owner.append(descriptor.toString());
    }

}
