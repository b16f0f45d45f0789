/*
 * When the action fires, passes the owner's recorded clickedElement to removeElement, so the last
 * clicked graph element is removed.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 删除
 * 
 */
final class RefreshMenuAltListener implements ActionListener {

	private BillMetaGraphController owner;

	RefreshMenuAltListener(BillMetaGraphController owner) {
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent event) {
		this.owner.removeElement(this.owner.clickedElement);
	}
}
