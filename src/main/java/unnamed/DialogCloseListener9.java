package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 取消: closes the dialog without saving the table settings.
 */
final class DialogCloseListener9 implements ActionListener {
	private BillMetaTableDialog owner;

	DialogCloseListener9(BillMetaTableDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		this.owner.dispose();
	}
}
