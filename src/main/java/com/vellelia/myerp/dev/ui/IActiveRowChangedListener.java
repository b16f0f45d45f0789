package com.vellelia.myerp.dev.ui;

/**
 * 当前行变化监听器
 */
public interface IActiveRowChangedListener {
	/**
	 * 当前行变化事件
	 * @param currentIndex 当前行索引
	 * @param preIndex 变化前的索引
	 */
	void activeRowChanged(int currentIndex, int preIndex) throws Throwable;
}
