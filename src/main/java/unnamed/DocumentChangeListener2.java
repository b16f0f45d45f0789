/*
 * Every document change, whether an insert, a removal or an attribute change, does the same two
 * steps on the owning ComboTextField: it marks the change as programmatic, then fires
 * editor-changing.
 */
package unnamed;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

final class DocumentChangeListener2 implements DocumentListener {
	private ComboTextField owner;

	DocumentChangeListener2(ComboTextField owner) {
		this.owner = owner;
	}

	public final void changedUpdate(DocumentEvent event) {
		this.owner.setProgrammaticChange(true);
		this.owner.fireEditorChanging();
	}

	public final void insertUpdate(DocumentEvent event) {
		this.owner.setProgrammaticChange(true);
		this.owner.fireEditorChanging();
	}

	public final void removeUpdate(DocumentEvent event) {
		this.owner.setProgrammaticChange(true);
		this.owner.fireEditorChanging();
	}
}
