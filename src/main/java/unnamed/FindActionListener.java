/*
 * Search handler that refills the option list grid with the trimmed search text and then
 * revalidates the grid so it is laid out again.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class FindActionListener implements ActionListener {
	private BillOptPanel owner;
	
	FindActionListener(BillOptPanel o) {
		owner = o;
	}

	@Override
	public final void actionPerformed(ActionEvent actionEvent) {
		owner.fillOptRows(owner.optListGrid, owner.searchField.getText().trim());
		owner.optListGrid.revalidate();
	}
}
