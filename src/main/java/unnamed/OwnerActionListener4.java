package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Toggles the owner dialog between maximized and its last normal bounds.
 */
final class OwnerActionListener4 implements ActionListener {
	// 调用的 owner
	private PushPropertyDialog owner;

	// 构造函数
	OwnerActionListener4(final PushPropertyDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(final ActionEvent event) {
		PushPropertyDialog.toggleMaximize(this.owner);
	}
}
