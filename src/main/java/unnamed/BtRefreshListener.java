/*
 * Button handler that passes its owning dialog to the dialog's static cancelInput and does nothing
 * else.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class BtRefreshListener implements ActionListener {
	
	private SubOpInputDialog owner;
	
	BtRefreshListener(SubOpInputDialog owner) {
		this.owner = owner;
	}
	@Override
	public void actionPerformed(ActionEvent e) {
		SubOpInputDialog.cancelInput(this.owner);
	}
}
