/*
 * Closes an error dialog on the first key press, whatever the key, after removing Enter as the
 * dialog's confirm shortcut; key release and typed events do nothing.
 */
package unnamed;

import com.vellelia.myerp.common.ui.KeyboardFocusManageTool;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

final class DialogCloseKeyListener implements KeyListener {
	/** 错误对话框句柄 */
	private ErrorDialog dialog = null;

	// 定义构造方法
	DialogCloseKeyListener(ErrorDialog dialog) {
		this.dialog = dialog;
	}

	public void keyReleased(KeyEvent e) {

	}

	public void keyTyped(KeyEvent e) {

	}

	public final void keyPressed(KeyEvent e) {
		// 去除当任意键按下时回车键将对话框“确认”的快捷键的功能
		KeyboardFocusManageTool.removeEnterKey();
		// 按任意键后，关闭窗口
		dialog.removeAll();
		dialog.dispose();
	}
}
