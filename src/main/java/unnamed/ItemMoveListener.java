package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 新建迁移表: creates a migration table node (type 1) at the point of the last right click.
 */
final class ItemMoveListener implements ActionListener {

	private BillMetaGraphController owner;

	ItemMoveListener(BillMetaGraphController owner) {
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		owner.createNode(1, owner.clickX, owner.clickY);
	}
}
