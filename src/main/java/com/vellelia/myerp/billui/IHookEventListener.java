package com.vellelia.myerp.billui;

/**
 * Hook事件监视者接口
 */
public interface IHookEventListener {

	/**
	 * 在调度事件时触发
	 */
	void fireHookEvent();
}
