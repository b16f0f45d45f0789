/*
 * A combo box whose getText2 returns the text typed into its editor when that editor is a text
 * field, and null otherwise.
 */
package unnamed;

import javax.swing.JComboBox;
import javax.swing.JTextField;

public final class EditableComboBox extends JComboBox {

	JTextField textField = null;

	public EditableComboBox() {

		if (this.getEditor().getEditorComponent() instanceof JTextField) {
			this.textField = (JTextField) this.getEditor()
					.getEditorComponent();
		}

	}

	// 获得当前输入的
	public final String getText2() {

		String selText = null;

		// The editor is checked again on each call instead of using the cached textField, so a
		// replaced editor is still read.
		if (this.getEditor().getEditorComponent() instanceof JTextField) {
			selText = ((JTextField) this.getEditor().getEditorComponent())
					.getText();
		}

		return selText;
	}
}
