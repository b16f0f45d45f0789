package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 取消: hides the dialog unconfirmed, which lets the blocked constructor return to the caller.
 */
final class DialogCloseListener11 implements ActionListener {
	private ExpressionAssistDialog owner;

	DialogCloseListener11(ExpressionAssistDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		this.owner.confirmed = false;
		this.owner.setVisible(false);
	}
}
