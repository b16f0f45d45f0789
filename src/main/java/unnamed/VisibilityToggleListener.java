/*
 * Shows gridCountPanel exactly when useGridCountCheckBox is selected, so each action event brings
 * the panel's visibility in line with the checkbox state.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class VisibilityToggleListener implements ActionListener {
	
	private BillFormPropPanel panel;
	
	VisibilityToggleListener(BillFormPropPanel panel){
		this.panel = panel;
	}

	public final void actionPerformed(ActionEvent e) {
		BillFormPropPanel panel = this.panel;
		panel.gridCountPanel.setVisible(panel.useGridCountCheckBox
				.isSelected());
	}
	
}
