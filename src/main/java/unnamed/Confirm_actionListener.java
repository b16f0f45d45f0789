package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;

/**
 * 单击确定按钮：把输入的数字写回 {@link NumberInputDialog#value}，令 confirmed 为 true，销毁对话框。
 * An empty field keeps the old value.
 */
final class Confirm_actionListener implements ActionListener {

	private NumberInputDialog dialog;

	Confirm_actionListener(NumberInputDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		BigDecimal number = this.dialog.inputField.getValue();
		if (number != null) {
			this.dialog.value = number.doubleValue();
		}
		this.dialog.confirmed = true;
		this.dialog.dispose();
	}
}
