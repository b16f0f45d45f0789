package unnamed;

import com.vellelia.myerp.billui.BillUIExp;

import java.util.TimerTask;

import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.Style;

/**
 * The delayed re-highlight of an expression editor. It runs on the Swing thread, with the
 * editor's text and caret as they are then; a failure leaves the colours as they were.
 */
final class HighlightTask extends TimerTask {
	private ExpressionHighlightFunction function;
	private BillUIExp uiexp;
	private JTextPane editor;
	private Style def;

	HighlightTask(ExpressionHighlightFunction function, BillUIExp uiexp, JTextPane editor, Style def) {
		this.function = function;
		this.uiexp = uiexp;
		this.editor = editor;
		this.def = def;
	}

	@Override
	public final void run() {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				try {
					function.highlightExpression(uiexp, editor, def, editor.getText(), editor.getCaretPosition());
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		});
	}
}
