/*
 * Key listener that moves focus to the next component when Tab or Enter is pressed; other keys and
 * typed or released events are ignored, and the constructor argument is not kept.
 */
package unnamed;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

/**
 * 回车及Tab键处理类
 */
final class EnterTabKeyListener implements KeyListener {
	@Override
	public final void keyPressed(KeyEvent e) {
		Component comp = e.getComponent();//绑定事件的组件
		char ch = e.getKeyChar();//获取键值
		if (ch == KeyEvent.VK_TAB || ch == KeyEvent.VK_ENTER)//如为Tab或Enter键值，则焦点转移至下一组件控件
			comp.transferFocus();
	}

	@Override
	public final void keyTyped(KeyEvent e) {
	}

	@Override
	public final void keyReleased(KeyEvent e) {
	}

	//
	// 构造函数
	//

	EnterTabKeyListener(HostPasswordField hostPasswordField) {
	}

}
