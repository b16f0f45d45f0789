/*
 * A debug-tree node for a Java stack frame that pairs a DebugThread with a JavaSourceTrace. Each
 * step or resume command first runs the parent's handling and then acts on the trace. If the trace
 * was not suspended in the Java debugger beforehand, the debug thread is notified to update. The
 * can* queries return false, getText returns "Unknown" and getVariablesValues returns null when no
 * trace is attached. Selecting the node opens the variable viewer, the matching source at the
 * trace's line and the variable panel; unselecting clears the debugger line.
 */
package unnamed;

import com.vellelia.myerp.debug.DebugThread;
import com.vellelia.myerp.uicontroldesign.DesignerUtil;
import com.vellelia.myerp.uicontroldesign.debug.pub.JavaSourceTrace;
import com.vellelia.myerp.uicontroldesign.debug.pub.ThreadReferenceWrap;

import java.util.HashMap;

public final class JavaDebugFrame extends DebugTraceNode {

    /*
     * 用于 stackFrame
     */
    public JavaSourceTrace sourceTrace;

    public JavaDebugFrame(DebugThread debugThread, JavaSourceTrace sourceTrace,
                          StackTraceElement[] stackTraceElements) {
        super(debugThread, stackTraceElements);

        this.sourceTrace = sourceTrace;
    }

    public JavaDebugFrame(DebugThread debugThread,
                          StackTraceElement[] stackTraceElements) {
        // Looks up the trace by the calling thread's name and the last stack index, which is -1
        // for an empty array.
        this(debugThread, ThreadReferenceWrap.getSourceTraceNode(Thread.currentThread().getName(),
                stackTraceElements.length - 1), stackTraceElements);
    }

    @Override
    public final void resume() {
        super.resume();
        // Either the trace is resumed or the thread is notified, never both.
        if (this.sourceTrace.isJavaDebugSuspended()) {
            this.sourceTrace.resume();
        } else {
            this.debugThread.notifyUpdate();
        }
    }

    @Override
    public final void stepOver() {
        super.stepOver();
        // The suspended state is captured before the step, so the notify decision reflects the
        // state before the command ran.
        final boolean ridirect = this.sourceTrace.isJavaDebugSuspended();
        this.sourceTrace.stepOver();
        if (!ridirect){
            this.debugThread.notifyUpdate();
        }

    }

    @Override
    public final void stepInto() {
        super.stepInto();
        final boolean ridirect = this.sourceTrace.isJavaDebugSuspended();
        this.sourceTrace.stepInto();
        if (!ridirect){
            this.debugThread.notifyUpdate();
        }
    }

    @Override
    public final void stepOut() {
        super.stepOut();
        final boolean ridirect = this.sourceTrace.isJavaDebugSuspended();
        this.sourceTrace.stepOut();
        if (!ridirect){
            this.debugThread.notifyUpdate();
        }
    }

    @Override
    public final void drop2Frame() {
        super.drop2Frame();
        final boolean ridirect = this.sourceTrace.isJavaDebugSuspended();
        this.sourceTrace.drop2Frame();
        if (!ridirect){
            this.debugThread.notifyUpdate();
        }
    }

    @Override
    final public boolean canResume() {
        if (this.sourceTrace != null && this.sourceTrace.canResume())
            return true;
        return false;
    }

    @Override
    final public boolean canStepOver() {
        if (this.sourceTrace != null && this.sourceTrace.canStepOver())
            return true;
        return false;
    }

    @Override
    final public boolean canStepInto() {
        if (this.sourceTrace != null && this.sourceTrace.canStepInto())
            return true;
        return false;
    }

    @Override
    final public boolean canStepOut() {
        if (this.sourceTrace != null && this.sourceTrace.canStepOut())
            return true;
        return false;
    }

    @Override
    final public boolean canDrop2Frame() {
        if (this.sourceTrace != null && this.sourceTrace.canDrop2Frame())
            return true;
        return false;
    }

    @Override
    public final String getText() {
        if (this.sourceTrace != null)
            return this.sourceTrace.getText();
        return "Unknown";
    }

    @Override
    final public HashMap getVariablesValues() {

        if (this.sourceTrace == null)
            return null;

        return this.sourceTrace.getVariablesValues();
    }

    // 在变量界面通链接显示变量
    @Override
    final public void select() {
        // try to open java

        if (this.sourceTrace == null)
            return;

        // 打开VariableViewer
        DesignerUtil.loadDocumentOrFormat("VariableViewer", true, true);

        // The class name resolves through the class index; with no indexed source file, only the
        // variable viewer has been opened.
        final SourceFileInfo sourceInfo = ClassIndex.instance.findClass(this.sourceTrace.getClassName());
        
        if (sourceInfo == null)
            return;

        final SourceFileEditorTab editor = PerspectiveManager.instance
                .openFormPane(sourceInfo, true, true);

        // Subtracts one to convert the trace's line number to the numbering setDebuggerLine takes.
        editor.setDebuggerLine(this.sourceTrace.getLineNumber() - 1);

        // Errors from the variable panel are only printed, so the source view and debugger line
        // stay in place.
        try{
            VariablePanel.getInstance().showVariables(this);
        }
        catch(final Throwable ex){
            ex.printStackTrace();
        }
    }

    // 变量界面在选择了其他节点的时候
    @Override
    public final void unSelect() {
        SourceFileEditorTab.clearDebuggerLine();
    }

    @Override
    public final String toString() {
        return this.sourceTrace.toString() + ";" + super.toString() ;
    }

}
