/*
 * Sets the owning text field's modified flag on any insert, removal or attribute change in its
 * document; nothing in it ever clears the flag.
 */
package unnamed;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

final class DirtyFlagListener2 implements DocumentListener {
	private ListenedTextField owner;

	DirtyFlagListener2(ListenedTextField owner) {
		this.owner = owner;
	}

	@Override
	final public void changedUpdate(DocumentEvent e) {
		this.owner.modified=true;
	}

	@Override
	final public void insertUpdate(DocumentEvent e) {
		this.owner.modified=true;
	}

	@Override
	final public void removeUpdate(DocumentEvent e) {
		this.owner.modified=true;
	}
}
