package unnamed;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * 文档监听: typing in the XML editor starts the popup timer when updateCompletion finds a
 * completion point, and stops it otherwise.
 */
final class XmlDocumentChangeListener implements DocumentListener {
	private XmlCompletionTextArea editor;

	XmlDocumentChangeListener(XmlCompletionTextArea editor) {
		this.editor = editor;
	}

	@Override
	public final void insertUpdate(DocumentEvent event) {
		if (editor.updateCompletion()) {
			editor.popupTimer.restart();
		} else {
			editor.popupTimer.stop();
		}
	}

	@Override
	public final void removeUpdate(DocumentEvent event) {
		editor.popupTimer.stop();
	}

	@Override
	public final void changedUpdate(DocumentEvent event) {
	}
}
