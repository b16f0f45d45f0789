package com.vellelia.myerp.billform.diccombo;

import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

public interface IDictPopup {
	/**
	 * Constants naming the two popup kinds, tree and list.
	 */
	final static int PopupTree = 0, PopupList = 1;
	 
	boolean isVisible();
	void setVisible( boolean visible );
	
	/**
	 * 实际的弹出程序,类似触发弹出
	 */
	void doPopup();	
	
	/**
	 * 处理热键,
	 * 把弹出的popup的的热键传递给主体
	 * @param ks
	 * @param e
	 * @param condition
	 * @param pressed
	 * @return
	 */
	boolean popupProcessKeyBinding(KeyStroke ks, KeyEvent e, int condition,
			boolean pressed);
	
	/**
	 * 设置弹出窗口第一个id
	 */
	void setFirstID(int firstID);
	
	/**
	 * 刷新列表
	 */
	public void refresh();

	/**
	 * 清空数值
	 */
	void uninstallUI();
	
}
