/*
 * Declares setters for an edit control's mask text and space trimming.
 */
package com.vellelia.myerp.billform.type;

public interface IUnitMaskEdit {
	// 设置掩码编辑的文本
	void setMask(String isMask);

	// 设置是否Trim空格
	void setIsTrim(boolean isTrim);
}
