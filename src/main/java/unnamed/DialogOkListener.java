package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * @说明 对话框监听器<br>
 *     ① 单击确定按钮，设置{@link NumberEditDialog#value}的值和{@link NumberEditDialog#confirmed}为<code>true</code><br>
 *     ② 销毁对话框
 */
final class DialogOkListener implements ActionListener {
	
	private NumberEditDialog dialog;

	/**
	 * 构造函数
	 * 
	 * @param dialog
	 *            数字编辑对话框
	 */
	DialogOkListener(NumberEditDialog dialog) {
		this.dialog = dialog;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent
	 * )
	 */
	@Override
	public final void actionPerformed(ActionEvent e) {
		// The number is copied and confirmed set before dispose, so the caller sees both once the
		// dialog is gone.
		this.dialog.value = this.dialog.editor.getValue()
				.doubleValue();
		this.dialog.confirmed = true;
		this.dialog.dispose();
	}
}
