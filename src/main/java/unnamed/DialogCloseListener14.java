package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 取消: closes the dialog without applying the rows.
 */
final class DialogCloseListener14 implements ActionListener {
	private LinkFormulaDialog2 owner;

	DialogCloseListener14(LinkFormulaDialog2 owner) {
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		this.owner.dispose();
	}
}
