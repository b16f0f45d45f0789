package com.vellelia.myerp.uicontroldesign.audit;

/**
 * 实现该接口，就可以增加undo, redo 功能 
 * <code>UIOperation.java</code><br>
 */
public interface UIOperation
{
	/**
	 * 还原操作
	 * 
	 */
	void undo();
	
	/**
	 * 恢复操作
	 * 
	 */
	void redo();
}
