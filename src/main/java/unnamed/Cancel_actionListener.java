package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 单击取消按钮：令 {@link NumberInputDialog#confirmed} 为 false，销毁对话框。
 */
final class Cancel_actionListener implements ActionListener {

	private NumberInputDialog dialog;

	Cancel_actionListener(NumberInputDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		this.dialog.confirmed = false;
		this.dialog.dispose();
	}
}
