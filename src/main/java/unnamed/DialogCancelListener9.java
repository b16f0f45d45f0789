/*
 * Cancel handler for LineCountInputDialog that sets the dialog's autoClose flag to false and
 * disposes the dialog, leaving lineCount unchanged.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 
 * 取消按钮：记录未确认状态并关闭对话框
 * 
 */
final class DialogCancelListener9 implements ActionListener {

	// 行数输入对话框
	private LineCountInputDialog dialog;

	/**
	 * 
	 * 构造函数
	 * 
	 * @param dialog 行数输入对话框
	 */
	DialogCancelListener9(LineCountInputDialog dialog) {
		this.dialog = dialog;
	}

	/**
	 * 
	 * 执行命令
	 * 
	 * @param e 事件句柄
	 */
	@Override
	public final void actionPerformed(ActionEvent e) {
		// The flag is written before dispose so it is already set when the dialog closes.
		this.dialog.autoClose = Boolean.FALSE;
		this.dialog.dispose();
	}
}
