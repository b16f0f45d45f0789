package com.vellelia.myerp.billui;

import com.vellelia.myerp.common.ui.IBillViewer;
import com.vellelia.myerp.common.ui.IChildForm;

import java.awt.Component;

/**
 * WEB端单据管理者接口
 * 
 */
public interface IWebBillViewerMgr extends IBillViewerMgr {
	/**
	 * 显示容器
	 */
	Component showContainerForm(IChildForm containerform, boolean asModal) throws Throwable;
	
	/**
	 * 关闭单据视图
	 */
	boolean closeBillViewer(IBillViewer b) throws Throwable;
}
