package unnamed;

import javax.swing.JTextField;

/**
 * In-place text editor of a diagram: edits the caption of a node (primary type 0) or the
 * description of a link (type 1). Enter, Tab or leaving the field ends the edit, writes the text
 * back and removes the field from the panel.
 */
final class CellTextEditor {
	private final ExGraphPanel owner;
	final JTextField editorField = new JTextField();
	DiagramElement editingUnit = null;

	CellTextEditor(ExGraphPanel owner) {
		this.owner = owner;
		this.editorField.addKeyListener(new CellEditorKeyListener(this));
		this.editorField.addFocusListener(new CellEditorFocusListener(this));
	}

	/** Ends a running edit; always accepts. */
	final boolean stopCellEditing() {
		DiagramElement element = this.editingUnit;
		if (element == null) {
			return true;
		}
		this.editingUnit = null;
		String text = this.editorField.getText();
		if (element.getPrimaryType() == 0) {
			element.setCaption(text);
		} else if (element.getPrimaryType() == 1) {
			((LinkElement) element).setDescription(text);
		}
		this.editorField.setVisible(false);
		this.owner.clearInplaceActive(false);
		this.owner.removeInplaceComponent();
		this.owner.repaint();
		return true;
	}
}
