/*
 * On each action it calls saveAndValidate, sets the owner's isEdited flag and then disposes the
 * dialog, so the flag is set before the window is released.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SaveAndCloseListener implements ActionListener{
	private PrintSettingsDialog owner;
	
	SaveAndCloseListener(PrintSettingsDialog owner){
		this.owner = owner;
	}
	
	@Override
	public final void actionPerformed(ActionEvent e)
	{
		owner.saveAndValidate();
		owner.isEdited = true;
		owner.dispose();
	}
}
