/*
 * Servlet entry point that turns each GET or POST into an MBillContext, hands it to the handler
 * from MidHandlerFactory and writes back the returned bytes. init installs process-wide hooks
 * once. handleRequest publishes the context through WebContext for the duration of the call, then
 * closes and clears it on every path.
 */
package com.vellelia.myerp.mid.proxy.core;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.common.ContextUtil;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.common.io.CloseUtil;
import com.vellelia.myerp.common.midproxy.Request;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.web.util.WebContext;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import unnamed.BillIdGenerator2;
import unnamed.MidHandlerFactory;
import unnamed.LogStubAdapter;

@SuppressWarnings("serial")
public class MidSrvCore extends HttpServlet {

    @Override
    public void init() {
        // Double-checked on static state, so servlet instances initialising concurrently install
        // the ID generator and the log stub only once.
        if (BillDocument.getGenNewID() == null) {
            synchronized (BillDocument.class) {
                if (BillDocument.getGenNewID() == null) {
                    BillDocument.setGenNewID(new BillIdGenerator2(this));
                }
            }
        }

        if (ContextUtil.stub == null) {
            synchronized (ContextUtil.class) {
                if (ContextUtil.stub == null) {
                    ContextUtil.stub = new LogStubAdapter();
                }
            }
        }
    }

    public void doGet(HttpServletRequest request, HttpServletResponse response) {
        this.handleRequest(request, response);
    }

    public void doPost(HttpServletRequest request, HttpServletResponse response) {
        this.handleRequest(request, response);
    }

    protected void handleRequest(HttpServletRequest request, HttpServletResponse response) {
        IContext ctx = null;
        try {
            ctx = new MBillContext(request, response);

            WebContext.setLocalContext(ctx);

            byte[] byteArr = MidHandlerFactory.create().doAction(ctx);
            // A null result means this method writes nothing.
            if (byteArr != null) {
                ctx.write(byteArr);
            }

        } catch (Throwable ex) {
            try {
                DebugUtil.error(ex);
                // The error is sent back as a Request carrying the environment. If ctx was never
                // built, ctx.getEnv() throws and only the stack trace is printed.
                Request req = new Request();
                req.setEnv(ctx.getEnv());
                req.setReturnEnv(false);
                req.setErr(ex);
                ctx.write(req.buildClient());
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } finally {
            // Runs after failures too, so the context is closed and no longer published.
            CloseUtil.close(ctx);
            WebContext.setLocalContext(null);
        }
    }

}
