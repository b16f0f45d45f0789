/*
 * Expires web clients and bill viewers by idle time and, on expiry, only releases each viewer's
 * in-memory state without storing it anywhere. Client expiry walks every viewer key of the client
 * and passes each viewer to dealBillViewerOverTime, which clears it under the viewer's own lock.
 * getBillFormModelBean always returns null, so nothing is ever restored. Registration handles a
 * viewer at once instead of queuing it.
 */
package com.vellelia.myerp.mid.web.billui;

import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.intf.IWebBillFormModelBean;
import com.vellelia.myerp.common.intf.IWebBillViewer;
import com.vellelia.myerp.common.intf.IWebClient;
import com.vellelia.myerp.common.ui.IBillViewer;

public class DefaultCacheStrategy implements IClientCacheStrategy {
	
	@Override
	public boolean isClientOverTime(IWebClient client) {
		if(client == null)
			return true;	//如果已经被销毁了，当然应该定义为超时
		if(System.currentTimeMillis() - client.getActiveTime() > WebBillViewerProvider.OVERTIME_CLIENT)
			return true;
		return false;
	}

	@Override
	public void dealClientOverTime(IWebClient client) {
		String[] keyArray;
		synchronized (client) {
			// Keys are copied to an array under the client lock so the loop can fetch viewers
			// without holding that lock and without iterating a set that may change.
			keyArray = client.getKeySets().toArray(new String[0]);
		}
		for(String key : keyArray){
			if(StringUtil.isBlankOrNull(key))
				continue;
			try {
				// A failure for one key, including a viewer of another type failing the cast, is
				// logged and the loop goes on with the remaining keys.
				IWebBillViewer viewer = (WebBillViewer) client.get(key, false);
				dealBillViewerOverTime(viewer);
			} catch (Throwable e) {
				DebugUtil.error(e);
			}
		}	
	}

	@Override
	public IWebBillFormModelBean getBillFormModelBean(IWebClient client, IWebBillViewer viewer) {
		return null;
	}
	@Override
	public boolean isBillViewerOverTime(IWebBillViewer webBillViewer) {
		if(webBillViewer == null)
			return false;
		IBillViewer billViewer = webBillViewer.getBillViewer();
		if(billViewer == null)	//如果已经被销毁了，当然应该定义为不超时
			return false;
		// Example: a viewer last active 1000 ms ago counts as over time only if OVERTIME is less
		// than 1000.
		long dv = System.currentTimeMillis() - webBillViewer.getActiveTime();
		return dv > WebBillViewerProvider.OVERTIME;
	}
	@Override
	public void dealBillViewerOverTime(IWebBillViewer webBillViewer) {
		if(webBillViewer == null)
			return;
		synchronized (webBillViewer) {
			try{
				if(webBillViewer.getBillViewer() != null){
					webBillViewer.clear();
				}
			}catch(Throwable e){
				// A viewer whose clear fails is dropped from the provider so it stays out of later
				// passes, and the error still reaches the caller.
				WebBillViewerContainer.getProvider().removeWebBillViewer(webBillViewer.getClientID(), webBillViewer.getViewID());
				throw e;
			}
		}
	}
	@Override	public void registBillViewerOverTime(IWebBillViewer webBillViewer) {
		dealBillViewerOverTime(webBillViewer);
	}
	@Override	public void unregistBillViewerOverTime(IWebBillViewer webBillViewer) {}
	@Override	public void removeOvertimeCache() {}
}
