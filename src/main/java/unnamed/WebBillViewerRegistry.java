/*
 * Keeps web client objects in the HTTP session, each under an attribute named by putting
 * __WebClient_ in front of its key. A single instance is made in the static initializer and
 * returned by getInstance. Every call goes through the session of the request in the current
 * context. Without one, get and remove return null and set does nothing.
 */
package unnamed;

import com.vellelia.myerp.common.ContextUtil;
import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.common.intf.IWebBillViewerProvider;
import com.vellelia.myerp.common.intf.IWebClient;
import com.vellelia.myerp.mid.web.billui.WebBillViewerProvider;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public final class WebBillViewerRegistry
    extends WebBillViewerProvider
    implements IWebBillViewerProvider,
        Runnable {
    private static WebBillViewerRegistry instance;

    static {
        WebBillViewerRegistry.instance = new WebBillViewerRegistry();
    }

    private WebBillViewerRegistry() {}

    public static IWebBillViewerProvider getInstance() {
        return WebBillViewerRegistry.instance;
    }

    /**
     * Returns null when there is no current context or it holds no request; otherwise
     * getSession(true) creates a session if the request has none.
     */
    private static HttpSession getSession2() {
        final IContext context;
        if ((context = ContextUtil.get()) != null && context.getRequest() != null) {
            final HttpSession session;
            return session = ((HttpServletRequest)context.getRequest()).getSession(true);
        }
        return null;
    }

    @Override
    public final boolean containsKey(final String key) {
        // A null key counts as absent and never reaches the session.
        return key != null && this.getClient(key) != null;
    }

    @Override
    public final IWebClient removeClient(final String key) {
        final HttpSession session;
        if ((session = getSession2()) == null) {
            return null;
        }
        // Example: key A1 reads and then removes the attribute __WebClient_A1, returning the
        // client it held or null.
        final IWebClient attribute = (IWebClient)session.getAttribute("__WebClient_" + key);
        session.removeAttribute("__WebClient_" + key);
        return attribute;
    }

    @Override
    public final void setClient(final String key, final IWebClient client) {
        final HttpSession session;
        if ((session = getSession2()) == null) {
            return;
        }
        // With no current request the client is dropped silently; a null key is stored under
        // __WebClient_null through string concatenation.
        session.setAttribute("__WebClient_" + key, client);
    }

    @Override
    public final IWebClient getClient(final String key) {
        final HttpSession session;
        if ((session = getSession2()) == null) {
            return null;
        }
        final IWebClient attribute;
        return attribute = (IWebClient)session.getAttribute("__WebClient_" + key);
    }

    @Override
    public final void run() {
    }
}
