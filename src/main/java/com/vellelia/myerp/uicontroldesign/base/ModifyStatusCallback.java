/*
 * Lets a panel report and query its modified flag and refresh the shown status.
 */
package com.vellelia.myerp.uicontroldesign.base;

/**
 * 用于面板修改后的状态回调
 */
public interface ModifyStatusCallback
{
	public void setModified(boolean modify);
	public boolean isModified();
	public void updateModifiyStatus();
}
