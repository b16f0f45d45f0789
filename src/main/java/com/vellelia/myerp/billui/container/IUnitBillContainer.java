/*
 * Declares what a child container exposes: an integer style, an ID for quick activation, its
 * viewer manager, the currently selected child form, and clearing all children.
 */
package com.vellelia.myerp.billui.container;

import com.vellelia.myerp.billui.IBillViewerMgr;
import com.vellelia.myerp.common.ui.IChildForm;

/**
 * UnitBillPanel的子容器抽象
 */
public interface IUnitBillContainer {

	/**
	 * 设置容器的样式
	 * 
	 * @param style
	 */
	public void setStyle(int style);

	/**
	 * 获取容器的样式
	 * 
	 * @return
	 */
	public int getStyle();

	/**
	 * 获取容器的ID,快捷激活窗口
	 * 
	 * @return
	 */
	public int getID();

	public IBillViewerMgr getBillViewerMgr();

	public void clearAllChild();

	/**
	 * 获取当前的视图
	 * 
	 * @return
	 */
	public IChildForm getSelectedChildForm();
}
