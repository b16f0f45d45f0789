/*
 * Contract the web layer uses to judge when clients and bill viewers have been idle too long and
 * what to do with them. It also fetches a viewer's stored form model and queues or unqueues
 * viewers for expiry handling.
 */
package com.vellelia.myerp.mid.web.billui;

import com.vellelia.myerp.common.intf.IWebBillFormModelBean;
import com.vellelia.myerp.common.intf.IWebBillViewer;
import com.vellelia.myerp.common.intf.IWebClient;

public interface IClientCacheStrategy {
	boolean isClientOverTime(IWebClient webClient);
	void dealClientOverTime(IWebClient webClient);
	IWebBillFormModelBean getBillFormModelBean(IWebClient client, IWebBillViewer viewer);
	boolean isBillViewerOverTime(IWebBillViewer webBillViewer);
	void dealBillViewerOverTime(IWebBillViewer webBillViewer);
	void registBillViewerOverTime(IWebBillViewer webBillViewer);
	void unregistBillViewerOverTime(IWebBillViewer webBillViewer);
	void removeOvertimeCache();
}
