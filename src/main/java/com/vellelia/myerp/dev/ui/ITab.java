package com.vellelia.myerp.dev.ui;

/**
 * Instances come from IViewer.getTab, which looks tabs up by caption.
 */
public interface ITab {
	/**
	 * 设置标签页的标题文字
	 * @param caption
	 */
	void setCaption(String caption);
	
	/**
	 * 获取标签页的标题文字
	 */
	String getCaption();
	
	/**
	 * 是否显示当前标签页
	 * @param isShow
	 */
	void setVisible(boolean isShow);
}
