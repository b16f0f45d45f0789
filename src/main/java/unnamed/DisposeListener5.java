/*
 * Closes the CellSizeDialog as soon as the button fires, without calling applyValues, so this path
 * applies none of the entered values.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 取消（关闭）按钮动作监听器（直接关闭对话框，不做校验）
 * 
 * 
 */
final class DisposeListener5 implements ActionListener {

	/** 受控制的单元格大小设定对话框 */
	private CellSizeDialog dialog;

	/**
	 * 构造函数
	 * 
	 * @param dialog
	 *            受控制的单元格大小设定对话框
	 */
	DisposeListener5(CellSizeDialog dialog) {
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
		this.dialog.dispose();
	}

}
