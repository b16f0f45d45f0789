package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 列后移: moves the selected grid column one place right.
 */
final class MoveColumnBackwardListener implements ActionListener {
	private BillDesignPanel2 owner;

	MoveColumnBackwardListener(BillDesignPanel2 owner) {
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		this.owner.moveGridColumnBackward();
	}
}
