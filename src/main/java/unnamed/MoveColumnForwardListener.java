package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 列前移: moves the selected grid column one place left.
 */
final class MoveColumnForwardListener implements ActionListener {
	private BillDesignPanel2 owner;

	MoveColumnForwardListener(BillDesignPanel2 owner) {
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		this.owner.moveGridColumnForward();
	}
}
