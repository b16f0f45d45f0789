/*
 * Replaces the current match, then searches for the replacement text from the start of the line
 * where the caret was, in the direction chosen on the dialog's forward radio button.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.text.Document;
import javax.swing.text.Element;

import org.fife.ui.rtextarea.SearchContext;
import org.fife.ui.rtextarea.SearchEngine;

final class ReplaceLineAction implements ActionListener {
	private FindReplaceDialog dialog;

	ReplaceLineAction(FindReplaceDialog dialog) {
		this.dialog = dialog;
	}

	public final void actionPerformed(ActionEvent e) {
		Document document = this.dialog.editor.getDocument();
		Element root = document.getDefaultRootElement();
		// The caret's line is taken before the replace, which can move the caret, so the later
		// search starts from the original line.
		int line = root.getElementIndex(this.dialog.editor.getCaretPosition());
		Element lineElement = root.getElement(line);
		SearchContext context = this.dialog.createSearchContext(this.dialog.forwardRadio.isSelected());

		SearchEngine.replace(this.dialog.editor, context);

		context.setSearchFor(this.dialog.replaceField.getText());
		this.dialog.editor.setCaretPosition(lineElement.getStartOffset());
		SearchEngine.find(this.dialog.editor, context);
	}
}
