/*
 * Opens a modal find-and-replace dialog over the editor's enclosing frame, seeded with the current
 * selection. The completion and description popups are hidden first so they are closed before the
 * dialog appears.
 */
package unnamed;

import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.SwingUtilities;

final class FindReplaceAction extends AbstractAction {
	private XmlCompletionTextArea editor;

	FindReplaceAction(XmlCompletionTextArea editor) {
		super();
		this.editor = editor;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		try {
			editor.autoCompletion.hideChildWindows();
			editor.popupHelper.hideDescWindow();
			Frame frame = (Frame) SwingUtilities.getAncestorOfClass(Frame.class, editor);

			FindReplaceDialog dlg = new FindReplaceDialog(frame, "查找与替换", true, editor, editor.getSelectedText());
			dlg.setVisible(true);
		} catch (Throwable e1) {
			e1.printStackTrace();
		}
	}
}
