/*
 * Keeps web clients as attributes named "__AppClient_" plus the client ID on one HttpSession. Each
 * provider instance builds that session once from a static map through SessionUtil, so lookups do
 * not depend on any request. A null session makes the lookups return null and setClient do
 * nothing.
 */
package com.vellelia.myerp.cloud;

import com.vellelia.myerp.com.web.SessionUtil;
import com.vellelia.myerp.common.intf.IWebBillViewerProvider;
import com.vellelia.myerp.common.intf.IWebClient;
import com.vellelia.myerp.mid.web.billui.WebBillViewerProvider;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpSession;

public class MobileSessionBillViewerProvider extends WebBillViewerProvider implements
        IWebBillViewerProvider,Runnable {

    /**
     * Static, so every instance builds its session over the same map.
     */
    private static final Map<String, Object> sessions = new HashMap<String, Object>();
    	
    private HttpSession httpSession = SessionUtil.createHttpSession(sessions);
    
    private HttpSession getSession(){
        return this.httpSession;
    }

    @Override
    public IWebClient getClient(String clientID) {
    	HttpSession session = getSession();
        if (session == null) {
            return null;
        }
        IWebClient client = (IWebClient) session.getAttribute("__AppClient_" + clientID);
        return client;
    }

    @Override
    public void setClient(String clientID, IWebClient webClient) {
        HttpSession session = getSession();
        if (session == null) {
            return;
        }
        session.setAttribute("__AppClient_" + clientID, webClient);
    }

    @Override
    public IWebClient removeClient(String clientID) {
        HttpSession session = getSession();
        if (session == null) {
            return null;
        }
        // The client is read before removal, so the caller gets it back, or null if none was
        // stored.
        IWebClient client = (IWebClient) session.getAttribute("__AppClient_" + clientID);
        session.removeAttribute("__AppClient_" + clientID);
        return client;
    }
    

    @Override
    public boolean containsKey(String clientID) {
        // A null ID gives false without a session lookup.
        return clientID!=null && this.getClient(clientID)!=null;
    }


    @Override
    public void run() {
	
    }

}
