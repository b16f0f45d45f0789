/*
 * Evaluates the text selected in the debug console with the current evaluator and appends the
 * result to the console, or "null" when there is none. The debugger is reset only after a
 * successful evaluation.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.text.TextAction;

final class ExpressionDisplayAction extends TextAction {
    public ExpressionDisplayAction() {
        super("执行查看");
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        String selectedText = DebugConsolePanel.obtainInstance().getSelectedText();
        try {
            Object evaluate;
            if ((evaluate = DebugConsolePanel.getCurrentEvaluator().evaluate(selectedText, "ExpDisplayViewer: display[" + selectedText + "]")) != null) {
                DebugConsolePanel.getInstance().appendText(evaluate.toString());
            } else {
                DebugConsolePanel.getInstance().appendText("null");
            }
            DebugConsolePanel.resetDebugger();
            return;
        } catch (Throwable ex) {
            try {
                // Shows the error message with its cause's message. If there is no cause, the
                // lookup throws, and the nested handler only prints that stack trace.
                DebugConsolePanel.getInstance().appendText(ex.getMessage() + "\n" + ex.getCause().getMessage());
                return;
            } catch (Throwable nested) {
                nested.printStackTrace();
                return;
            }
        }
    }
}
