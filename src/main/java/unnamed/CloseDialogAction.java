/*
 * Cancel handler: clears the owner's confirmed flag and disposes its dialog, so the owner records
 * that nothing was confirmed.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CloseDialogAction implements ActionListener{

	private TransferFieldPanel owner;
	
	CloseDialogAction(TransferFieldPanel owner){
		this.owner = owner;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		TransferFieldPanel owner = this.owner;
		owner.confirmed = false;
		owner.dialog.dispose();
		
	}

}
