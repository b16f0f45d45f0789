package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Sends a button action to the owner dialog's access$5000.
 */
final class OwnerActionListener4 implements ActionListener {
	// 调用的 owner
	private PushPropertyDialog owner;

	// 构造函数
	OwnerActionListener4(final PushPropertyDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(final ActionEvent arg0) {
		PushPropertyDialog.access$5000(this.owner);
	}
}
