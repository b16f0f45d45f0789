package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 查找: lists only the operations whose name matches the trimmed search text.
 */
final class FilterFieldListener implements ActionListener {
	private BillOptPanel owner;

	FilterFieldListener(BillOptPanel owner) {
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		owner.fillOptRows(owner.optListGrid, owner.searchField.getText().trim());
		owner.optListGrid.revalidate();
	}
}
