/*
 * Closes a CellSizeDialog from a button only when the dialog's applyValues returns true. When it
 * returns false, the dialog stays open so the input can be corrected.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 按钮动作监听器（提交成功后关闭对话框）
 * 
 * 
 */
final class ConditionalDisposeListener implements ActionListener {

	/** 受控制的单元格大小设定对话框 */
	private CellSizeDialog dialog;

	/**
	 * 构造函数
	 * 
	 * @param dialog
	 *            受控制的单元格大小设定对话框
	 */
	ConditionalDisposeListener(CellSizeDialog dialog) {
		super();
		this.dialog = dialog;
	}

	/**
	 * 按钮被按下时的动作定义
	 * 
	 * @param e
	 *            事件对象
	 */
	@Override
	public final void actionPerformed(ActionEvent e) {
		if(dialog.applyValues())	{ this.dialog.dispose(); }// 只要可被提交，则关闭对话框
	}

}
