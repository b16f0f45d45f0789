/*
 * Combo box whose text-only mode makes it editable and sends selections to the editor's text field
 * instead of the list. The editor field and the box have no border, and the field is transparent.
 */
package unnamed;

import com.vellelia.myerp.core.App;
import com.vellelia.myerp.ui.override.JYIGOComboBox;

import java.awt.Graphics;

public class TextOnlyComboBox extends JYIGOComboBox {
	private ComboBoxEditorImpl editor = null;
	private boolean textOnly = false;

	public TextOnlyComboBox(boolean textOnly) {
		this.textOnly = textOnly;
		if (this.textOnly) {
			this.setEditable(true);
		}

		editor = new ComboBoxEditorImpl(this);
		this.setEditor(editor);

		editor.getEditorField().setBorder(null);
		editor.getEditorField().setOpaque(false);

		this.setBorder(null);
	}

	@Override
	public void setSelectedItem(Object anObject) {
		if (this.textOnly) {
			// Null clears the text and other values show their toString. In this mode the model's
			// selection is left unchanged.
			if (anObject == null) {
				this.editor.getEditorField().setText("");
			} else {
				this.editor.getEditorField().setText(anObject.toString());
			}
		} else {
			super.setSelectedItem(anObject);
		}
	}

	@Override
	public void paint(Graphics g) {
		// Nothing is painted while App.canPaint is false. In text-only mode the box's own
		// background is skipped and only its children are painted.
		if (!App.canPaint())
			return;

		if (!textOnly) {
			super.paintComponent(g);
		}

		super.paintChildren(g);
	}
}
