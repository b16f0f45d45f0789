/*
 * Action listener that closes the push property dialog it was built with by disposing it, changing
 * nothing else.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CloseDialogListener6 implements ActionListener{

	private PushPropertyDialog frame;
	
	CloseDialogListener6(PushPropertyDialog frame){
		this.frame = frame;
	}
	
	@Override
	public final void actionPerformed(ActionEvent e) {
		PushPropertyDialog dialog = this.frame;
		
		dialog.dispose();
	}

}
