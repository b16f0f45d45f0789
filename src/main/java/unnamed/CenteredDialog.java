/*
 * Dialog whose position is computed once, from the default toolkit's screen size, when the
 * constructor runs, using the window size the subclass passes in.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;

import javax.swing.JDialog;

/**
 * 基于 JDialog 的居中位置对话框
 */
public abstract class CenteredDialog extends JDialog {
	
	/**
	 * 基于 JDialog 的居中位置对话框
	 */
	public CenteredDialog(Frame owner, String title, boolean modal, Dimension winSize) {
		super(owner, title, modal);
		
		// With a 1920x1080 screen and a 400x300 window, the origin is (760, 390); integer division
		// drops odd halves.
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		
		// 设置居中位置
		this.setBounds(screenSize.width / 2 - winSize.width / 2, screenSize.height / 2 - winSize.height / 2, winSize.width, winSize.height);
		
		// 设置大小为固定大小
		this.setResizable(false);
	}

}
