/*
 * UI handling for bill documents. A bill's extension ID is its own ID, and opening a work item
 * goes through WorkItemAction's bill viewer.
 */
package com.vellelia.myerp.workflow.document.ui;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.IBillViewerMgr;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.workflow.common.transmission.WorkItem;
import com.vellelia.myerp.workflow.uiclient.designer.WorkItemAction;

public class BillUIProxy implements DocumentUIProxy {

	/**
	 * 对于单据类型，返回的是单据自身的ID
	 */
	public int getExtendBillID(BillDocument billDoc) throws Throwable {
		return billDoc.getBillID();
	}

	/**
	 * 调用单据的系统方法，打开单据，单据显示监控视图
	 */
	public BillViewer openWorkItemBill(Env env, IBillViewerMgr mgr,
			BillViewer BillViewer, String billMetaKey, int billID,
			WorkItem item, boolean lock, boolean lunchMode) {
		BillViewer denoteBillViewer = null;
		// With no meta key nothing is opened and null is returned, the same result the dictionary
		// proxy always gives.
		if(billMetaKey != null){
			denoteBillViewer = 
				WorkItemAction.openWorkItemBill(env, mgr,
						BillViewer, billMetaKey, billID,
						item, lock, lunchMode);
		}
		return denoteBillViewer;
	}

}
