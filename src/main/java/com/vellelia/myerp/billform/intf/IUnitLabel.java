/*
 * Declares a label's display style, set and read back as an int code.
 */
package com.vellelia.myerp.billform.intf;

public interface IUnitLabel {
	/** 设置标签显示样式 */
	void setLabelStyle(int style);

	/** 返回标签显示样式 */
	int getLabelStyle();
}
