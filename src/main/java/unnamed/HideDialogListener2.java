package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 取消: hides the dialog without storing the record fields.
 */
final class HideDialogListener2 implements ActionListener {
	private ResultDialog owner;

	HideDialogListener2(ResultDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		this.owner.setVisible(false);
	}
}
