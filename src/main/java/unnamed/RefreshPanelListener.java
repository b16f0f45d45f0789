/*
 * Action that refills the operation-list grid by calling fillOptRows with a null second argument,
 * then revalidates the grid so its layout updates.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RefreshPanelListener implements ActionListener {
	private BillOptPanel editor;

	RefreshPanelListener(BillOptPanel panel) {
		this.editor = panel;
	}

	public final void actionPerformed(ActionEvent event) {
		this.editor.fillOptRows(this.editor.optListGrid, null);
		this.editor.optListGrid.revalidate();
	}
}
