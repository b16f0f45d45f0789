/*
 * Stops the editor's popupTimer whenever the editor loses focus, so the timer does not keep
 * running while focus is elsewhere.
 */
package unnamed;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

final class StopOnFocusLostListener extends FocusAdapter {
	private XmlCompletionTextArea editor;

	StopOnFocusLostListener(XmlCompletionTextArea editor) {
		super();
		this.editor = editor;
	}

	@Override
	public final void focusLost(FocusEvent e) {
		editor.popupTimer.stop();
	}
}
