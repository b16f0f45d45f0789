/*
 * Cancel action for the chart properties dialog: it clears confirmed before disposing, so a caller
 * reading confirmed after the dialog closes sees a cancel.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DialogCancelListener7 implements ActionListener{

	private ChartPropertiesDialog dialog;
	
	DialogCancelListener7(ChartPropertiesDialog dialog){
		this.dialog = dialog;
	}
	
	@Override
	public final void actionPerformed(ActionEvent e) {
		
		this.dialog.confirmed = false;
		this.dialog.dispose();
	}

}
