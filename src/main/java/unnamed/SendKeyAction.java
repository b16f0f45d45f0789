/*
 * Key action that opens the hint dialog for the word before the caret.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class SendKeyAction extends AbstractAction {

	private FormulaEditorPanel owner;

	SendKeyAction(FormulaEditorPanel parent, String name) {
		super(name);
		this.owner = parent;
	}

	@Override
	public final void actionPerformed(ActionEvent evt) {
		char chr = owner.getLastCharBeforeCaret();
		if (chr == '.') {
			// getWordBeforeCaret() : 获取公式中写“.”之前所输入的名称文本
			FormulaEditorPanel.showHintDialog(this.owner, this.owner.getWordBeforeCaret(), false, true, false);
		}
		// This call runs on every press, so after a '.' the dialog is opened twice: first with
		// flags false, true, false, then with these.
		FormulaEditorPanel.showHintDialog(this.owner, this.owner.getWordBeforeCaret(), true, false,
				true);
	}
}
