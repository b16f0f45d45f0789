/*
 * Combo box editor that swaps in a text field from TextEditorComponent.create and exposes it
 * through getTextField.
 */
package unnamed;

import java.awt.event.FocusListener;

import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.plaf.basic.BasicComboBoxEditor;

final public class ComboTextEditor extends BasicComboBoxEditor {
	public ComboTextEditor(JComponent grid, FocusListener leaveListener,
			boolean readOnly) {
		this.editor = TextEditorComponent.create(grid, leaveListener,
				readOnly);
		// Attached after the replacement, so the FocusHandler3 listens to the custom field and not
		// to the default one.
		this.editor.addFocusListener(new FocusHandler3(this));
	}

	final public JTextField getTextField() {
		return this.editor;
	}
}
