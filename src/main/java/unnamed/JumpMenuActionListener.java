package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 跳转到: shows the menu of forms related to the open one below the button.
 */
final class JumpMenuActionListener implements ActionListener {
	private FormDesignerPanel owner;

	JumpMenuActionListener(FormDesignerPanel owner) {
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		this.owner.showJumpMenu();
	}
}
