/*
 * When the action fires, passes the owner's recorded clickedElement to editLinkProperties to edit
 * that element's link properties.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ReloadMenuAltListener implements ActionListener {

	private BillMetaGraphController owner;

	ReloadMenuAltListener(BillMetaGraphController owner) {
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		this.owner.editLinkProperties(this.owner.clickedElement);
	}
}
