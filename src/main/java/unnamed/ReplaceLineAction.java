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

	public final void actionPerformed(ActionEvent arg0) {
		FindReplaceDialog localFindReplaceDialog = this.dialog;
		Document localDocument = localFindReplaceDialog.editor.getDocument();
		Element localElement1 = localDocument.getDefaultRootElement();
		// The caret's line is captured before replacing, so the follow-up search restarts from
		// that line's start.
		int i = localElement1.getElementIndex(this.dialog.editor.getCaretPosition());
		Element localElement2 = localElement1.getElement(i);
		SearchContext localSearchContext = this.dialog.createSearchContext(this.dialog.forwardRadio.isSelected());

		SearchEngine.replace(this.dialog.editor, localSearchContext);

		// Then searches for the replacement text from that line's first offset, in the direction
		// chosen by the forward radio button.
		localSearchContext.setSearchFor(this.dialog.replaceField.getText());
		this.dialog.editor.setCaretPosition(localElement2.getStartOffset());
		SearchEngine.find(this.dialog.editor, localSearchContext);
	}
}
