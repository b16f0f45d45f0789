package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 插入控件: asks for a new control and inserts it in the right-clicked cell of the panel.
 */
final class InsertControlListener implements ActionListener {
	private BillMetaContext owner;

	InsertControlListener(BillMetaContext owner) {
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		BillMetaContext.insertControl(this.owner, BillMetaContext.rightClickPanel, BillMetaContext.rightClickRow, BillMetaContext.rightClickColumn);
	}
}
