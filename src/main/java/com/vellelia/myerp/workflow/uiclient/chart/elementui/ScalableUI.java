package com.vellelia.myerp.workflow.uiclient.chart.elementui;

/**
 * ScalableUI 可放缩UI
 */
public interface ScalableUI {
	/**
	 * 设置缩放率
	 * 
	 * @param scale
	 */
	public void setScaleFactor(float scale);

	/**
	 * 获得缩放率
	 * 
	 * @return 缩放率
	 */
	public float getScaleFactor();

}
