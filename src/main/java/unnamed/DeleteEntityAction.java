/*
 * Swing action that asks the editor to delete whatever its model currently has selected, then
 * clears the static selected form control.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class DeleteEntityAction extends AbstractAction {
	private EntityEditor editor;

	DeleteEntityAction(EntityEditor editor) {
		super();
		this.editor = editor;
	}

	DeleteEntityAction(EntityEditor editor, byte unused) {
		this(editor);
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		this.editor.fireDeleteEntity(this.editor.model.selection);
		FormControl.selectedControl = null;
	}
}
