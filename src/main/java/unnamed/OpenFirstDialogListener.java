/*
 * Opens a new PageSizeDialog on the owning print settings dialog, passing 0, each time the action
 * fires; OpenSecondDialogListener differs only by passing 1.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class OpenFirstDialogListener implements ActionListener{
	private PrintSettingsDialog owner;
	
	OpenFirstDialogListener(PrintSettingsDialog owner){
		this.owner = owner;
	}
	
	@Override
	public final void actionPerformed(ActionEvent e){
		PageSizeDialog calibrationDialog = new PageSizeDialog(owner, 0);
		calibrationDialog.setVisible(true);
	}
}
