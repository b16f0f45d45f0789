/*
 * Timer task that re-highlights the rich-text expression at the caret position the bill UI
 * evaluates. While it runs it clears the owner's shared enabled flag, which UndoStateListener also
 * checks, and it sets the flag back afterwards.
 */
package unnamed;

import com.vellelia.myerp.billui.BillUIExp;
import com.vellelia.myerp.common.DebugUtil;

import java.util.TimerTask;

import javax.swing.JTextPane;
import javax.swing.text.Style;

final class CaretPositionTask extends TimerTask {

	private BillUIExp billUI;

	private JTextPane editor;

	private Style style;

	@Override
	public void run() {
		// Does nothing while the flag is cleared.
		if (this.owner.enabled) {
			this.owner.enabled = false;
			try {
				System.out.println("查看焦点   " + this.billUI.evaluate("getCaretPosition4RichText(expression)", "查看焦点"));
			}
			catch (Throwable e) {
				DebugUtil.error(e);
			}
			try {
				this.owner.highlightExpression(this.billUI, this.editor, this.style, this.editor.getText(), (this.billUI.evaluateInt("getCaretPosition4RichText(expression)", "")));
			}
			catch (Throwable e) {
				DebugUtil.error(e);
			}
			// Reached even if a step failed, because each step logs and swallows its Throwable.
			this.owner.enabled = true;
		}
	}

	CaretPositionTask(ExpressionHighlightFunction owner, BillUIExp billUI, JTextPane editor, Style style) {
		super();
		this.owner = owner;
		this.billUI = billUI;
		this.editor = editor;
		this.style = style;
	}

	private ExpressionHighlightFunction owner;
}
