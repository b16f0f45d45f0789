package com.vellelia.myerp.common;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.common.intf.IDispatch;
import com.vellelia.myerp.common.intf.ILoginCenter;
import com.vellelia.myerp.common.intf.IStub;
import com.vellelia.myerp.common.midproxy.Env;

import java.net.URLDecoder;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The IContext bound to the current thread, the process-wide stub (logging, dispatch, request
 * context), and the per-request flags read from the context: login request, mobile or WeChat
 * client, new web UI (pages under /web2/), forced inner show and the DSN session ID.
 * The login functions (weblogin, webrelogin, ...) are the expressions that need no session and
 * keep their own arguments under the safe-call setting.
 */
public class ContextUtil {
	public static IStub stub = null;

	private static final ThreadLocal<IContext> local = new ThreadLocal<IContext>();

	private static final String ATTR_FORCE_INNER_SHOW = "__forceInnerShow";

	private static final String ATTR_IGNORE_CHECK_LOGIN = "__ignoreCheckLogin";

	private static final String COOKIE_SID = "MAP_DOM_SID";

	private static final String[] LOGIN_FUNCTIONS = { "weblogin", "webrelogin", "webchecklogin", "webgetlogininfo",
			"webgetloginstatus", "webgetdsn", "isweblogin" };

	public static IContext get() {
		return local.get();
	}

	public static void set(IContext context) {
		local.set(context);
	}

	public static void remove() {
		local.remove();
	}

	@Deprecated
	public static IContext getContext() {
		return get();
	}

	public static IStub getStub() {
		return stub;
	}

	public static IDispatch getDispatch() throws Throwable {
		return stub.getDispatch();
	}

	public static IContext getRequestContext(Env env) throws Throwable {
		return stub.getRequestContext(env);
	}

	/**
	 * True when the context has no logged-in session: no env, or a DSN session ID whose session
	 * number is not positive (a guest).
	 */
	public static boolean isOverSession(IContext context) {
		if (context == null || context.getEnv() == null) {
			return true;
		}
		return EnvUtil.getSessionID(context.getEnv().getDSNSessionID()) <= 0;
	}

	public static void setForceInnerShow(IContext context) {
		context.setAttribute(ATTR_FORCE_INNER_SHOW, Boolean.TRUE);
	}

	public static boolean isForceInnerShow(IContext context) {
		return Boolean.TRUE.equals(context.getAttribute(ATTR_FORCE_INNER_SHOW));
	}

	public static void cancelForceInnerShow(IContext context) {
		context.removeAttribute(ATTR_FORCE_INNER_SHOW);
	}

	private static HttpServletRequest getHttpRequest(IContext context) {
		if (context == null) {
			return null;
		}
		Object request = context.getRequest();
		return request instanceof HttpServletRequest ? (HttpServletRequest) request : null;
	}

	private static String getHeader(IContext context, String name) {
		HttpServletRequest request = getHttpRequest(context);
		return request == null ? null : request.getHeader(name);
	}

	public static boolean isMobile(IContext context) {
		String agent = getHeader(context, "User-Agent");
		if (agent == null) {
			return false;
		}
		agent = agent.toLowerCase();
		return agent.indexOf("mobile") >= 0 || agent.indexOf("android") >= 0 || agent.indexOf("iphone") >= 0
				|| agent.indexOf("ipad") >= 0 || agent.indexOf("micromessenger") >= 0;
	}

	/**
	 * WeChat's built-in browser.
	 */
	public static boolean isWX(IContext context) {
		String agent = getHeader(context, "User-Agent");
		return agent != null && agent.toLowerCase().indexOf("micromessenger") >= 0;
	}

	/**
	 * The new web UI lives under /web2/, the old one under /web/: the request itself or the page
	 * that sent it tells which.
	 */
	public static boolean isNewWebUI(IContext context) {
		HttpServletRequest request = getHttpRequest(context);
		if (request == null) {
			return false;
		}
		String path = request.getServletPath();
		if (path != null && path.startsWith("/web2/")) {
			return true;
		}
		String referer = request.getHeader("Referer");
		return referer != null && referer.indexOf("/web2/") >= 0;
	}

	/**
	 * The URL of the page the user was on, for returning to it after login; null when unknown.
	 */
	public static String getUIURL(IContext context) {
		String referer = getHeader(context, "Referer");
		if (!StringUtil.isBlankOrNull(referer)) {
			return referer;
		}
		HttpServletRequest request = getHttpRequest(context);
		if (request == null) {
			return null;
		}
		String query = request.getQueryString();
		return request.getRequestURL() + (StringUtil.isBlankOrNull(query) ? "" : "?" + query);
	}

	/**
	 * Requests from pages that check the login themselves (JSP tags) skip the login check.
	 */
	public static void ignoreCheckLogin(IContext context) {
		context.setAttribute(ATTR_IGNORE_CHECK_LOGIN, Boolean.TRUE);
	}

	/**
	 * A login request: one whose expression calls a login function, or one marked by
	 * ignoreCheckLogin.
	 */
	public static boolean isDoLogin(IContext context) {
		if (context == null) {
			return false;
		}
		if (Boolean.TRUE.equals(context.getAttribute(ATTR_IGNORE_CHECK_LOGIN))) {
			return true;
		}
		String exp = VarUtil.toString(context.getParameter("__exp"));
		if (StringUtil.isBlankOrStrNull(exp)) {
			exp = VarUtil.toString(context.getParameter("__webCall"));
		}
		if (StringUtil.isBlankOrStrNull(exp)) {
			return false;
		}
		try {
			exp = URLDecoder.decode(exp, "UTF-8");
		} catch (Throwable e) {
			DebugUtil.debug(e);
		}
		return ignoreCheck(exp, true);
	}

	/**
	 * A login request does not validate the session it comes with.
	 */
	public static boolean ignoreCheckSession(IContext context) {
		return isDoLogin(context);
	}

	/**
	 * True when the expression calls one of the login functions; such a call keeps its own
	 * arguments.
	 */
	public static boolean ignoreCheck(String exp, boolean ignoreCase) {
		if (StringUtil.isBlankOrNull(exp)) {
			return false;
		}
		String name = exp.trim();
		int pos = name.indexOf('(');
		if (pos >= 0) {
			name = name.substring(0, pos).trim();
		}
		for (String func : LOGIN_FUNCTIONS) {
			if (ignoreCase ? func.equalsIgnoreCase(name) : func.equals(name)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * An entry expression sent by the client may be evaluated under the safe-call setting only
	 * when it is one of the expressions exempt from the check.
	 */
	public static boolean canEvalEntryExp(String entryExp) {
		return ignoreCheck(entryExp, true);
	}

	public static boolean isEmpty(String DSNSessionID) {
		return StringUtil.isBlankOrStrNull(DSNSessionID);
	}

	/**
	 * From the SID parameter, else from the MAP_DOM_SID cookie (plain, or prefixed with the
	 * service name as LoginCenter writes it).
	 */
	public static String getDSNSessionID(IContext context) {
		if (context == null) {
			return null;
		}
		String sid = VarUtil.toString(context.getParameter("SID"));
		if (!isEmpty(sid)) {
			return sid;
		}
		sid = context.getCookie(COOKIE_SID);
		if (!isEmpty(sid)) {
			return sid;
		}
		HttpServletRequest request = getHttpRequest(context);
		if (request != null && request.getCookies() != null) {
			String path = request.getContextPath();
			String name = (path.startsWith("/") ? path.substring(1) : path) + "." + COOKIE_SID;
			for (Cookie cookie : request.getCookies()) {
				if (cookie.getName().equalsIgnoreCase(name)) {
					return cookie.getValue();
				}
			}
		}
		return null;
	}

	/**
	 * The given ID, or the one the request carries when it is empty, never null, with quotes
	 * escaped for a script string.
	 */
	public static String getSafeDSNSessionID(IContext context, String DSNSessionID) {
		String sid = DSNSessionID;
		if (isEmpty(sid)) {
			sid = getDSNSessionID(context);
		}
		if (sid == null) {
			return "";
		}
		return sid.replace("\\", "\\\\").replace("'", "\\'");
	}

	public static void setDSNSessionID(HttpServletRequest req, HttpServletResponse res, String DSNSessionID) {
		ILoginCenter loginCenter = EnvUtil.getLoginCenter();
		if (loginCenter != null) {
			loginCenter.setDSNSessionID(req, res, DSNSessionID);
			return;
		}
		Cookie cookie = new Cookie(COOKIE_SID, DSNSessionID);
		cookie.setPath("/");
		res.addCookie(cookie);
	}

	/**
	 * The client's computer name: the one kept in the env, else the client's host.
	 */
	public static String getComputeName(IContext context, Env env) {
		if (env != null && !StringUtil.isBlankOrNull(env.getComputerName())) {
			return env.getComputerName();
		}
		if (context == null) {
			return "NVL";
		}
		String host = context.getRemoteHost();
		return StringUtil.isBlankOrNull(host) ? context.getRemoteAddr() : host;
	}

	public static String getJSPTagCurrPageKey(IContext context, int tableIndex) {
		BillDocument billDoc = context.getBillDoc();
		return "__CURRPAGE_" + (billDoc == null ? "" : billDoc.getMetaKey() + "_") + tableIndex;
	}

	/**
	 * The 0-based page of the table the page tag posted back; 0 before the first post.
	 */
	public static int getJSPTagCurrPage(IContext context, int tableIndex) {
		Object page = context.getParameter(getJSPTagCurrPageKey(context, tableIndex));
		return StringUtil.isBlankOrNull(page) ? 0 : VarUtil.toInt(page);
	}
}
