/*
 * Commits the owning combo box's value when focus leaves it, except when focus moves into the
 * combo's own editor component. Gaining focus has no effect.
 */
package unnamed;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.ComboBoxEditor;

final class ComboFocusListener2 implements FocusListener {
	private ComboBoxInplaceComponent owner;

	ComboFocusListener2(ComboBoxInplaceComponent b) {
		owner = b;
	}

	public final void focusGained(FocusEvent e) {
	}

	public final void focusLost(FocusEvent e) {

		Component opp = e.getOppositeComponent();

		if (owner.comboBox != null) {
			ComboBoxEditor editor = owner.comboBox.getEditor();
			// When there is no editor, editorComp is null, so a focus loss with no opposite
			// component (also null) skips the commit.
			Component editorComp = ((editor == null) ? null : editor.getEditorComponent());

			// focus moving into the combo's own editor does not commit
			if (opp != editorComp) {
				if (owner.comboBox != null) {
					owner.commitValue();
				}
			}
		}

	}
}
