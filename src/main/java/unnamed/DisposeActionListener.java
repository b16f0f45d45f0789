/*
 * Closes the owning PrintSettingsDialog when the action fires, without saving or changing any of
 * its fields.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DisposeActionListener implements ActionListener
{
	private PrintSettingsDialog owner;
	
	DisposeActionListener(PrintSettingsDialog owner){
		super();
		this.owner = owner;
	}
	
	@Override
	public final void actionPerformed(ActionEvent e)
	{
		owner.dispose();
	}

}
