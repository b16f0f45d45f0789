package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 列后移: moves the selected grid column one place right.
 */
final class MoveColumnRightListener implements ActionListener {
	private BillMetaContext owner;

	MoveColumnRightListener(BillMetaContext owner) {
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		BillMetaContext.moveColumnRight(this.owner);
	}
}
