/*
 * Opens a new PageSizeDialog on the owning print settings dialog, passing 1, each time the action
 * fires; the first-dialog listener passes 0.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class OpenSecondDialogListener implements ActionListener
{
	private PrintSettingsDialog owner;
	
	OpenSecondDialogListener(PrintSettingsDialog owner){
		this.owner = owner;
	}
	
	@Override
	public final void actionPerformed(ActionEvent e)
	{
		PageSizeDialog calibrationDialog = new PageSizeDialog(owner, 1);
		calibrationDialog.setVisible(true);
	}
}
