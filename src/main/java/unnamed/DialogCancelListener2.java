package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * @说明 对话框监听器<br>
 *     ① 单击取消按钮，令{@link NumberEditDialog#confirmed}为<code>false</code><br>
 *     ② 销毁对话框
 */
final class DialogCancelListener2 implements ActionListener {
	
	private NumberEditDialog dialog;

	/**
	 * 构造函数
	 * 
	 * @param dialog
	 *            对话框
	 */
	DialogCancelListener2(NumberEditDialog dialog) {
		this.dialog = dialog;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public final void actionPerformed(ActionEvent e) {
		// confirmed is set before dispose, so code reading it after the dialog closes sees the
		// cancel.
		dialog.confirmed = false;
		dialog.dispose();
	}
}
