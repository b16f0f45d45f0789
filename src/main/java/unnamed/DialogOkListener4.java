/*
 * OK handler for LineCountInputDialog that sets autoClose to true, tries to parse the text field
 * into lineCount, then disposes the dialog.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 
 * 确认按钮：记录确认状态并读取输入的行数
 * 
 */
final class DialogOkListener4 implements ActionListener {

	// 行数输入对话框
	private LineCountInputDialog dialog;

	/**
	 * 
	 * 构造函数
	 * 
	 * @param dialog 行数输入对话框
	 */
	DialogOkListener4(LineCountInputDialog dialog) {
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
		this.dialog.autoClose = Boolean.TRUE;
		
		// 输入不是数字时保留原值
		try {
			// Empty, non-numeric or out-of-int-range text, such as "12a" or "3000000000", throws
			// and is swallowed, so lineCount keeps its earlier value.
			this.dialog.lineCount = Integer.parseInt(this.dialog.valueField
					.getText());
		} catch (Throwable throwable) {
		}
		// Runs whether or not parsing succeeded.
		this.dialog.dispose();
	}
}
