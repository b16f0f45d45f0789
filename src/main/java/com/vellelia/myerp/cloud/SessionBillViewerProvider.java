/*
 * Keeps web clients as attributes named "__WebClient_" plus the client ID on the HTTP session of
 * the request bound to the current thread. Without a bound context or request, getClient and
 * removeClient return null and setClient does nothing. Clients therefore live and expire with each
 * user's own session.
 */
package com.vellelia.myerp.cloud;

import com.vellelia.myerp.common.ContextUtil;
import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.common.intf.IWebBillViewerProvider;
import com.vellelia.myerp.common.intf.IWebClient;
import com.vellelia.myerp.mid.web.billui.WebBillViewerProvider;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class SessionBillViewerProvider extends WebBillViewerProvider implements
        IWebBillViewerProvider,Runnable {

    
    private HttpSession getSession(){
        IContext ctx = ContextUtil.get();
        if(ctx ==null || ctx.getRequest() ==null){
            return null;
        }
        
        // Passing true creates a session when the request has none, so a present request always
        // yields a session.
        HttpSession session = ((HttpServletRequest)ctx.getRequest()).getSession(true);
        return session;
    }

    @Override
    public IWebClient getClient(String clientID) {
        HttpSession session = getSession();
        if (session == null) {
            return null;
        }
        IWebClient client = (IWebClient) session.getAttribute("__WebClient_" + clientID);
        return client;
    }

    @Override
    public void setClient(String clientID, IWebClient webClient) {
        HttpSession session = getSession();
        if (session == null) {
            return;
        }
        session.setAttribute("__WebClient_" + clientID, webClient);
    }

    @Override
    public IWebClient removeClient(String clientID) {
        HttpSession session = getSession();
        if (session == null) {
            return null;
        }
        // The client is read before removal, so the caller gets the removed client, or null if
        // none was stored.
        IWebClient client = (IWebClient) session.getAttribute("__WebClient_" + clientID);
        session.removeAttribute("__WebClient_" + clientID);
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
