/*
 * Swing action that calls the owning ComboTextField's copy method, ignoring the event itself.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class CopyAction2 extends AbstractAction {
	private ComboTextField owner;

	CopyAction2(ComboTextField owner) {
		this.owner = owner;
	}

	public final void actionPerformed(ActionEvent event) {
		this.owner.copy();
	}
}
