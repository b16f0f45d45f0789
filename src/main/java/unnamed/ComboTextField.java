package unnamed;

import javax.swing.JComboBox;
import javax.swing.JTextField;

/**
 * Text field editing the value of a combo box. Typing shows the change in the combo box
 * (fireEditorChanging); Enter or Tab, or leaving the field, commits the text as the combo box's
 * selection (fireEditorChanged). Text set by the program is not reported as typing.
 */
final class ComboTextField extends JTextField {
	final JComboBox textCallback;
	final boolean forGrid;
	boolean enterSelects = false;
	private boolean programmaticChange = false;
	private boolean ignoreFocus = false;

	ComboTextField(JComboBox combo, boolean forGrid) {
		this.textCallback = combo;
		this.forGrid = forGrid;
		this.getDocument().addDocumentListener(new DocumentChangeListener2(this));
		this.addKeyListener(new EnterTabKeyListener2(this));
		this.getActionMap().put("copy", new CopyAction2(this));
	}

	final void setProgrammaticChange(boolean programmatic) {
		this.programmaticChange = programmatic;
	}

	/** Opens the popup while the user types. */
	final void fireEditorChanging() {
		if (!this.programmaticChange && this.textCallback.isShowing() && !this.textCallback.isPopupVisible()) {
			this.textCallback.setPopupVisible(true);
		}
	}

	/** Commits the text as the combo box's selection. */
	final void fireEditorChanged() {
		this.textCallback.setSelectedItem(this.getText());
	}

	static void setTextInternal(ComboTextField field, String text) {
		field.setText(text);
	}

	static void setIgnoreFocus(ComboTextField field, boolean ignore) {
		field.ignoreFocus = ignore;
	}
}
