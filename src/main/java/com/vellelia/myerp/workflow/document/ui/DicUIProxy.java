/*
 * UI handling for dictionary documents, which have no bill to show. The extension ID is always 0,
 * and opening always returns null without creating a viewer.
 */
package com.vellelia.myerp.workflow.document.ui;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.IBillViewerMgr;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.workflow.common.transmission.WorkItem;

public class DicUIProxy implements DocumentUIProxy {

	public int getExtendBillID(BillDocument billDoc) {
		return 0;
	}

	/**
	 * 字典文档不打开单据，返回null
	 */
	public BillViewer openWorkItemBill(Env env, IBillViewerMgr mgr,
			BillViewer BillViewer, String billMetaKey, int billID,
			WorkItem item, boolean lock, boolean lunchMode) {
		BillViewer denoteBillViewer = null;
		return denoteBillViewer;
	}

}
