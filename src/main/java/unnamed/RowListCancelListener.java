/*
 * Cancel handler that clears the dialog's initialItems before disposing it, so code reading that
 * field afterwards sees null.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RowListCancelListener implements ActionListener {

	private RowListDialog owner;

	RowListCancelListener(RowListDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		this.owner.initialItems = null;
		this.owner.dispose();
	}
}
