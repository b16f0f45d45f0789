package com.vellelia.myerp.mid.webservice;

import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.EnvUtil;
import com.vellelia.myerp.common.HashMapKeyIgnoreCase;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.RttiUtil;
import com.vellelia.myerp.common.io.CloseUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.dev.mid.MidInvokeDynamicMethod;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.exception.BKException;
import com.vellelia.myerp.mid.BKMSysBase.MapLoginUtil;
import com.vellelia.myerp.mid.BillMidLib.IMapContext;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mobile.webservice.MapSocketServiceLogin;

import javax.annotation.Resource;
import javax.jws.WebService;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.xml.ws.WebServiceContext;
import javax.xml.ws.handler.MessageContext;

/**
 * The mobile web service: a client logs in, then calls the services that map-wsinvoker-config.xml names
 * (WSInvokeConfig) by their service name; each is an IWSInvoker run in a context of its own. The login's
 * Env is kept in the HTTP session as "__env", as the web login keeps it.
 */
@WebService(serviceName = "MapWebService")
public class MapWebService implements IMapWebService {

	@Resource
	private WebServiceContext wsContext;

	private HttpSession getSession() {
		return ((HttpServletRequest) wsContext.getMessageContext().get(MessageContext.SERVLET_REQUEST)).getSession();
	}

	/**
	 * Logs in with the password as the client encrypts it (the form GP_OPERATOR keeps), under the
	 * operator's corporation and role; returns the DSN session ID.
	 */
	@Override
	public Object login(String account, String pwd, String machine, String reserved) {
		Env env = MapLoginUtil.getContextEnv(EnvUtil.getDefaultDSN(), account, null, null, null, false);
		if (env == null) {
			throw new BKError(12345, "MapWebService", "登录失败:" + account);
		}
		MBillContext context = new MBillContext(env);
		try {
			int sessionID = MapSocketServiceLogin.LoginByEncryptPWD(context, account, pwd, new RefParameter<Integer>(),
					new RefParameter<String>(), env.getDSN(), env.getCorpID(), machine, 1, env.getDBType(), account,
					env.getRoleID(), true, false, false);
			env.setSessionID(sessionID);
			context.setComplete();
		} catch (Throwable e) {
			throw BKException.dealEx(e);
		} finally {
			CloseUtil.close(context);
		}
		getSession().setAttribute("__env", env);
		return env.getDSNSessionID();
	}

	@Override
	public Object logout(String reserved) {
		HttpSession session = getSession();
		Env env = (Env) session.getAttribute("__env");
		if (env == null) {
			return Boolean.FALSE;
		}
		MBillContext context = new MBillContext(env);
		try {
			MapLoginUtil.logout((IMapContext) context);
			context.setComplete();
		} catch (Throwable e) {
			throw BKException.dealEx(e);
		} finally {
			CloseUtil.close(context);
		}
		session.removeAttribute("__env");
		return Boolean.TRUE;
	}

	@Override
	public Object invokeService(String servicefullname, String lang, Object[] params) {
		Env env = (Env) getSession().getAttribute("__env");
		if (env == null) {
			throw new BKError(12345, "MapWebService", "未登录");
		}
		return invoke(WSInvokeConfig.INSTANCE.getSafeInvokers(), servicefullname, env, params);
	}

	@Override
	public Object unsafeInvokeService(String servicefullname, Object[] params) {
		return invoke(WSInvokeConfig.INSTANCE.getUnsafeInvokers(), servicefullname, EnvUtil.createEnv(EnvUtil.getDefaultDSN()), params);
	}

	private static Object invoke(HashMapKeyIgnoreCase invokers, String serviceName, Env env, Object[] params) {
		String className = (String) invokers.get(serviceName);
		if (className == null) {
			throw new BKError(12345, "MapWebService", "没有配置服务:" + serviceName);
		}
		MBillContext context = new MBillContext(env);
		try {
			IWSInvoker invoker = (IWSInvoker) RttiUtil.instance(className, MidInvokeDynamicMethod.getClassLoader());
			Object result = invoker.doInvoker(context, params == null ? new Object[0] : params);
			context.setComplete();
			return result;
		} catch (Throwable e) {
			try {
				context.setFail();
			} catch (Throwable e1) {
				DebugUtil.error(e1);
			}
			throw BKException.dealEx(e);
		} finally {
			CloseUtil.close(context);
		}
	}
}
