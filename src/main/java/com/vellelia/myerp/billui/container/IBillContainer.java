/*
 * Combines the bill viewer manager and host component contracts and adds getting and setting a
 * selected index.
 */
package com.vellelia.myerp.billui.container;

import com.vellelia.myerp.billform.intf.IHostComponent;
import com.vellelia.myerp.billui.IBillViewerMgr;

public interface IBillContainer extends IBillViewerMgr, IHostComponent {

	/**
	 * 设置选中的索引
	 */
	public void setSelectedIndex(int index);

	/**
	 * 获取选中的索引
	 */
	public int getSelectedIndex();

}
