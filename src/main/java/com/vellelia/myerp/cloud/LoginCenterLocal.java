/*
 * Keeps each session's Env in the shared data cache, under the default DSN's cache prefix and
 * keyed by the session string, and mirrors it into the current HTTP session. Reads check the HTTP
 * session first, then the data cache, and copy any hit back into the HTTP session. Login, logout
 * and the login UI do nothing here and return null, and isLoginServer reports false.
 */
package com.vellelia.myerp.cloud;

import com.vellelia.myerp.common.ContextUtil;
import com.vellelia.myerp.common.EnvUtil;
import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.common.intf.IDataCache;
import com.vellelia.myerp.common.intf.ILoginCenter;
import com.vellelia.myerp.common.intf.ILoginInfo;
import com.vellelia.myerp.common.intf.IntfType;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.exception.BKException;
import com.vellelia.myerp.soa.AbstractCloudProvider;

import javax.servlet.http.HttpSession;

@Deprecated
public class LoginCenterLocal extends LoginCenter implements ILoginCenter {
	public LoginCenterLocal() {
		super();
	}

	protected IDataCache getDataCache() {
		return AbstractCloudProvider.getDataCache();
	}

	@Override
	protected boolean isLoginServer() {
		return false;
	}

	@Override
	public IntfType logout(IContext context, Integer[] dbSessionIDs) throws Throwable {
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
	public void delCacheEnv(String serverID, String SID) {
		try {
			// Session strings that are null or end in "|0" are never cached, so delete, set and
			// get all skip them.
			if (SID == null || SID.endsWith("|0")) {
				return;
			}
			String cacheID = this.getCachePrefix(EnvUtil.getDefaultDSN());
			this.getDataCache().delLocalData(cacheID, SID);
		} catch (Throwable e) {
			throw BKException.dealEx(e);
		}
	}

	@Override
	public void setCacheEnv(String serverID, String SID, Env env) {
		try {
			if (SID == null || SID.endsWith("|0") || env == null) {
				return;
			}
			String cacheID = this.getCachePrefix(EnvUtil.getDefaultDSN());
			// The Env is also put into the HTTP session of the current context, if there is one,
			// so the next read can skip the data cache.
			this.getDataCache().setLocalData(cacheID, SID, env);
			IContext ctx = ContextUtil.get();
			if (ctx != null) {
				HttpSession s = this.getSession(ctx);
				this.setSessionEnv(s, env);
			}
		} catch (Throwable e) {
			throw BKException.dealEx(e);
		}
	}

	@Override
	public Env getCacheEnv(String serverID, String SID) {
		try {
			if (SID == null || SID.endsWith("|0")) {
				return null;
			}
			Env env = null;
			IContext ctx = ContextUtil.get();
			if (ctx != null) {
				HttpSession s = this.getSession(ctx);
				// Reading the HTTP session first avoids a data-cache lookup on requests that
				// already carry the Env.
				env = this.getSessionEnv(s);
				if (env != null) {
					return env;
				}
			}
			String cacheID = this.getCachePrefix(EnvUtil.getDefaultDSN());
			env = (Env) (this.getDataCache().getLocalData(cacheID, SID));
			if (env == null) {
				return null;
			}
			if (ctx != null) {
				HttpSession s = this.getSession(ctx);
				// Copies the cached Env into the HTTP session so later reads on this session find
				// it there.
				this.setSessionEnv(s, env);
			}
			return env;
		} catch (Throwable e) {
			throw BKException.dealEx(e);
		}
	}
}
