/*
 * Passes each action straight to owner.updateFieldStates() and keeps no state apart from the
 * dialog reference.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RefreshActionListener8 implements ActionListener
{
	private PrintSettingsDialog owner;
	
	RefreshActionListener8(PrintSettingsDialog owner){
		this.owner = owner;
	}
	
	@Override
	public final void actionPerformed(ActionEvent event){
		owner.updateFieldStates();
	}

}
