/*
 * Evaluates the editor's selected text with the console's current evaluator and appends the
 * result, or the literal NULL, to the panel.
 */
package unnamed;

import com.vellelia.myerp.common.StringUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 计算编辑器中选中的表达式并输出结果.
 */
final class EvalSelectionListener implements ActionListener {
    private DebugConsolePanel panel;

    EvalSelectionListener(DebugConsolePanel p) {
        this.panel = p;
    }

    @Override
    public final void actionPerformed(ActionEvent evt) {
        String exp = this.panel.editor.getSelectedText();
        try {
            // A blank or null selection does nothing.
            if (!StringUtil.isBlankOrNull(exp)) {
                Object ret = DebugConsolePanel.getCurrentEvaluator().evaluate(exp, "ExpDisplayViewer: display[" + exp + "]");
                this.panel.appendText(ret == null ? "NULL" : ret.toString());
                DebugConsolePanel.resetDebugger();
            }
        } catch (Throwable e) {
            // Any failure is only printed, and resetDebugger is then skipped.
            e.printStackTrace();
        }

    }
}
