/*
 * Per-document-type UI contract: which bill ID a main bill links to, and how a work item's bill is
 * opened, possibly returning null when nothing is opened.
 */
package com.vellelia.myerp.workflow.document.ui;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.IBillViewerMgr;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.workflow.common.transmission.WorkItem;

public interface DocumentUIProxy {
	
	/**
	 * 获取主要单据关联的单据文档的ID
	 */
	public int getExtendBillID(BillDocument billDoc) throws Throwable;
	
	/**
	 * 调用单据的系统方法，打开单据，单据显示监控视图
	 */
	public BillViewer openWorkItemBill(Env _ctx, IBillViewerMgr _mgr,BillViewer _viewer,
			String _metaKey, int _billID,WorkItem _item, boolean _lockBill, boolean _isSystem);

}
