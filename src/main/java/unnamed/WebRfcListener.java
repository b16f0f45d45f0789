/*
 * Connects midserver request handling to the web layer. It stores each context in WebContext,
 * writes errors to the client through UICommand, records a DSN session id on login, and on logout
 * clears the client's viewers and then its session.
 */
package unnamed;

import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.mid.proxy.core.MidSrvRFCListener;
import com.vellelia.myerp.mid.web.billui.UICommand;
import com.vellelia.myerp.mid.web.billui.WebBillViewerContainer;
import com.vellelia.myerp.mid.web.util.WebContext;

/**
 * <p>
 * 接收MidSrv创建的Context，为其设置Web需要的属性
 * </p>
 * 
 */
public final class WebRfcListener implements MidSrvRFCListener {

	public final void setContext(IContext context) {
		WebContext.setContext(context);
	}

	public final void dealThrowable(IContext context, Throwable cause,
			byte[] abLastErrorAsserter, String errMsg) {
		// abLastErrorAsserter is not used; only the cause and the message are written.
		UICommand.writeError(context, cause, errMsg);
	}

	public final void login(IContext context, String sDSNSessionID) {
		Env ev = context.getEnv();
		ev.setDSNSessionID(sDSNSessionID, true);

		// The same id is also sent to the client as the MAP_DOM_SID cookie.
		context.setCookie("MAP_DOM_SID", sDSNSessionID);
	}

	public final void logout(IContext context, Integer[] clients) {
		Env env = context.getEnv();

		// The clients argument is ignored; only the context's own client is removed, viewers first
		// and then the session.
		WebBillViewerContainer.getProvider().removeClient(env.getClientID());
		WebContext.dealClearSession(context, env, env.getClientID());
	}
}
