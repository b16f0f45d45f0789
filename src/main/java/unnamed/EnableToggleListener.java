/*
 * Keeps the owner dialog's status box enabled exactly while its auto-create check box is selected,
 * re-checked on every action event this listener receives.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class EnableToggleListener implements ActionListener {

	private PushPropertyDialog owner;

	EnableToggleListener(final PushPropertyDialog owner) {
		this.owner = owner;
	}

	public final void actionPerformed(final ActionEvent actionEvent) {
		this.owner.statusBox
				.setEnabled(this.owner.autoCreateCheck.isSelected());
	}
}
