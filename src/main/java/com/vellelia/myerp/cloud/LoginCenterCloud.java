/*
 * Login handling backed by the cloud provider from CloudLadder. A shared cache holds "logout"
 * markers for SIDs and maps session IDs to operators and operators to SIDs. The Env object itself
 * sits in the provider's local cache and in the HTTP session. checkSession reads the marker that
 * delCacheEnv writes, so a SID marked "logout" is reset to a guest Env and the user is sent to the
 * login page. login, logout and doLoginInUI return null here.
 */
package com.vellelia.myerp.cloud;

import com.vellelia.myerp.common.ContextUtil;
import com.vellelia.myerp.common.EnvUtil;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.common.intf.ILoginCenter;
import com.vellelia.myerp.common.intf.ILoginInfo;
import com.vellelia.myerp.common.intf.IntfType;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.exception.BKException;
import com.vellelia.myerp.soa.CloudLadder;
import com.vellelia.myerp.soa.ICloudProvider;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpSession;

@Deprecated
public class LoginCenterCloud extends LoginCenter implements ILoginCenter {
	/**
	 * Throws a BKException when no provider is configured, so callers never receive null.
	 */
	protected static ICloudProvider getCloudProvider() {
		ICloudProvider cp = CloudLadder.getProvider();
		if (cp == null) {
			throw new BKException("云梯配置不正确");
		}
		return cp;
	}

	@Override
	protected boolean isLoginServer() {
		return false;
	}

	@Override
	public IntfType logout(IContext context, Integer[] sessionIDs) throws Throwable {
		return null;
	}

	@Override
	public IntfType doLoginInUI(String server, String dSN, int corpID, String corpName, String userCode, String userPWD,
			int sessionMode, boolean pWDWasEncrypted, int dbType, int roleID, String roleName, boolean needPwd,
			String computeName) throws Throwable {
		return null;
	}

	@Override
	public IntfType login(IContext context, ILoginInfo loginInfo) throws Throwable {
		return null;
	}

	@Override
	public IntfType checkSession(IContext context) throws BKError {
		if ((context == null || context.getEnv() == null) && !ContextUtil.isDoLogin(context)) {
			toLoginPage(context);
			throwOverSessionError(context,0);
		}
		try {
			Env env = context.getEnv();
			String SID = env.getDSNSessionID();
			// After the base null checks, reads the key "LOGIN-<default DSN>:<SID>". The value
			// "logout" means delCacheEnv signed this SID out, so the Env is reset to a guest Env
			// and, unless this is a login request, the client is redirected.
			Object o = getCloudProvider().getCache(getCachePrefix(EnvUtil.getDefaultDSN()) + ":" + SID);
			if ("logout".equals(o)) {
				initLoginEnv(context, SID, null);
				if (!ContextUtil.isDoLogin(context)) {
					toLoginPage(context);
					throwOverSessionError(context,0);
				}
			}
			return IntfType.INTERCEPT;
		} catch (Throwable e) {
			throw BKException.dealEx(e);
		}
	}

	@Override
	public void delCacheEnv(String serverID, String SID) {

		try {
			// Empty SIDs and SIDs ending in "|0" are never cached by setCacheEnv, so there is
			// nothing to remove.
			if (StringUtil.isEmpty(SID) || SID.endsWith("|0")) {
				return;
			}
			String cacheid = getCachePrefix(EnvUtil.getDefaultDSN());
			// The "logout" marker is written before the local Env is dropped, so checkSession
			// detects the logout on the next request for this SID.
			getCloudProvider().setCache(cacheid + ":" + SID, "logout");
			getCloudProvider().delLocalCache(cacheid, SID);
		} catch (Throwable e) {
			throw BKException.dealEx(e);
		}
	}

	@Override
	public void setCacheEnv(String serverID, String SID, Env env) {
		try {
			// SIDs ending in "|0" and a null Env are skipped, so nothing is cached for them.
			if (SID.endsWith("|0")) {
				return;
			}
			if (env == null) {
				return;
			}

			String cacheid = getCachePrefix(EnvUtil.getDefaultDSN());
			Map<String, Object> paras = new HashMap<String, Object>();
			paras.put("0", cacheid + ".SESSIONID:" + env.getSessionID());
			paras.put("1", env.getOperatorID());
			paras.put("2", cacheid + ".OPERATORID:" + env.getOperatorID());
			paras.put("3", SID);
			// One expression writes two remote entries. With session 7, operator 3 and SID "x|7",
			// "<prefix>.SESSIONID:7" maps to 3 and "<prefix>.OPERATORID:3" maps to "x|7".
			getCloudProvider().evaluateExp("SetCache(Para(0),Para(1))" + "+SetCache(Para(2),Para(3))", paras);
			// The Env object itself goes into the local cache and, when a request context exists,
			// into its HTTP session.
			getCloudProvider().setLocalCache(cacheid, SID, env);
			IContext ctx = ContextUtil.get();
			if (ctx != null) {
				HttpSession s = this.getSession(ctx);
				this.setSessionEnv(s, env);
			}
			return;
		} catch (Throwable e) {
			throw BKException.dealEx(e);
		}

	}

	@Override
	public Env getCacheEnv(String serverID, String SID) {
		try {
			// Mirrors setCacheEnv: a SID ending in "|0" is never cached, so it returns null at
			// once.
			if (SID.endsWith("|0")) {
				return null;
			}
			Env env = null;
			// Looks in the HTTP session first, then in the provider's local cache. A local hit is
			// copied back into the session so the next lookup in that session returns at this
			// step.
			IContext ctx = ContextUtil.get();
			if (ctx != null) {
				HttpSession s = this.getSession(ctx);
				env = this.getSessionEnv(s);
				if (env != null) {
					return env;
				}
			}
			env = (Env) getCloudProvider().getLocalCache(getCachePrefix(EnvUtil.getDefaultDSN()), SID);
			if (env == null) {
				return null;
			}
			if (ctx != null) {
				HttpSession s = this.getSession(ctx);
				this.setSessionEnv(s, env);
			}
			return env;
		} catch (Throwable e) {
			throw BKException.dealEx(e);
		}
	}

}
