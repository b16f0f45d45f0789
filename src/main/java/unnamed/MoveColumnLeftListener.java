package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 列前移: moves the selected grid column one place left.
 */
final class MoveColumnLeftListener implements ActionListener {
	private BillMetaContext owner;

	MoveColumnLeftListener(BillMetaContext owner) {
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		BillMetaContext.moveColumnLeft(this.owner);
	}
}
