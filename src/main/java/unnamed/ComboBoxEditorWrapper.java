/*
 * Combo box editor that replaces the default text field with the host component of a
 * TextEditorComponent, so the combo edits through that component while keeping the
 * BasicComboBoxEditor contract.
 */
package unnamed;

import java.awt.event.FocusListener;

import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.plaf.basic.BasicComboBoxEditor;

public final class ComboBoxEditorWrapper extends BasicComboBoxEditor {

	public TextEditorComponent wrappedEditor = null;

	public ComboBoxEditorWrapper(JComponent widget, FocusListener focusListener, boolean readOnly) {
		this.wrappedEditor = TextEditorComponent.create(widget, focusListener, readOnly);
		this.editor = (JTextField) this.wrappedEditor.toHostComponent();
		this.wrappedEditor.addFocusListener(focusListener);
		// A null background makes the field take its parent's background instead of a fixed color.
		this.editor.setBackground(null);
		this.editor.addFocusListener(new NoOpFocusAdapter(this));
	}

	public final JTextField getTextEditor() {
		return this.editor;

	}
}
