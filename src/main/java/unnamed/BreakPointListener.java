/*
 * Mirrors breakpoint edits made in the loading editor into the global BreakPoints registry,
 * building each breakpoint from the editor's class name and a line number.
 */
package unnamed;

import com.vellelia.myerp.exp.debug.BreakPoints;
import com.vellelia.myerp.uicontroldesign.debug.editor.BreakPointChangeListener;

/**
 *  断点变更监听器
 */
final class BreakPointListener implements BreakPointChangeListener {

    private LoadingEditorPanel editor;

    BreakPointListener(LoadingEditorPanel editor) {
        this.editor = editor;
    }

    public final void breakPointRemoved(int index) {
        int line = index + 1;
        BreakPoints.getInstance().removeBreakPoint(new JavaSourceBreakPoint(this.editor.sourceInfo.className, line));
    }

    /**
     * Enabling or disabling a breakpoint is not passed on to the registry.
     */
    public final void breakPointChanged(int index, boolean enabled) {
    }

    public final void breakPointAdded(int index) {
        int line = index + 1;
        BreakPoints.getInstance().addBreakPoint(new JavaSourceBreakPoint(this.editor.sourceInfo.className, line));
    }
}
