/*
 * Gives static access to per-session variables through one lazily created IVarCacheManager. That
 * manager comes from Factories.createVarManager or, if that returns null, from a built-in default.
 * The default keeps one inner map per session ID inside a VariableMap whose entries expire six
 * hours after their last visit. A deprecated session-ID-to-Env map also exists, and removing an
 * Env from it resets that Env's session ID.
 */
package com.vellelia.myerp.common;

import com.vellelia.myerp.common.intf.Factories;
import com.vellelia.myerp.common.intf.IVarCacheManager;
import com.vellelia.myerp.common.midproxy.Env;

import java.util.Map;

@SuppressWarnings("unchecked")
public class VariableFacade {
	
	private static IVarCacheManager VAR_CACHE = null;

	/**
	 * Double-checked locking on IVarCacheManager.class, so only the first caller creates the
	 * manager. The second null check installs the default when the factory returned none.
	 */
	public static final IVarCacheManager getVarCache() {
		if (VAR_CACHE == null) {
			synchronized (IVarCacheManager.class) {
				if (VAR_CACHE == null) {
					VAR_CACHE = Factories.createVarManager(null);
				}
				if (VAR_CACHE == null) {
					VAR_CACHE = new DefaultVarCacheManager();
				}
			}
		}
		return VAR_CACHE;
	}

	private static class VariableMap<String, Object> extends SessionMap {
		private static final long serialVersionUID = 1L;
		/**
		 * 6 × 60 × 60 × 1000 = 21,600,000 ms, which is six hours.
		 */
		private long overTime = 6 * 60 * 60 * 1000;

		@Override
		protected boolean isOverTime(java.lang.String key) {
			return System.currentTimeMillis() - getLastVisit(key) > overTime;
		}

		@Override
		protected void closeOvertime() {
			// Expired entries are closed only when DataConstant.STARTWITHAPP is false, and errors
			// are logged through DebugUtil.error instead of propagating.
			try {
				if (!DataConstant.STARTWITHAPP) {
					super.closeOvertime();
				}
			} catch (Throwable e) {
				DebugUtil.error(e);
			}
		}
	}

	private static class DefaultVarCacheManager implements IVarCacheManager {

		private static Map<java.lang.String, HashMapKeyIgnoreCase<java.lang.Object>> varMap;
		static {
			varMap = new VariableMap<java.lang.String, HashMapKeyIgnoreCase<java.lang.Object>>();
		}

		private static HashMapKeyIgnoreCase<java.lang.Object> getVariableMap(Env env) {
			//不做sync同步，保持并发
			java.lang.String sKey = "" + env.getDSNSessionID();
			// The outer key is the session ID as text, so ID 42 gives "42". Repeating the check
			// under the varMap lock stops two threads from each installing a fresh map for one
			// session.
			if (!varMap.containsKey(sKey)) {
				synchronized (varMap) {
					if (!varMap.containsKey(sKey)) {
						varMap.put(sKey, new HashMapKeyIgnoreCase<java.lang.Object>());
					}
				}
			}
			return varMap.get(sKey);
		}

		@Override
		public void addVariable(Env env, java.lang.String sKey, java.lang.Object o) {
			HashMapKeyIgnoreCase<java.lang.Object> map = getVariableMap(env);
			synchronized(map) {
				map.put(sKey, o);
			}
		}

		@Override
		public java.lang.Object removeVariable(Env env, java.lang.String sKey) {
			HashMapKeyIgnoreCase<java.lang.Object> map = getVariableMap(env);
			if (map.containsKey(sKey)) {
				return map.remove(sKey);
			}
			return null;
		}

		@Override
		public java.lang.Object getVariable(Env env, java.lang.String sKey) {
			HashMapKeyIgnoreCase<java.lang.Object> map = getVariableMap(env);
			// A stored null and a missing key both return null here; existsVariable tells them
			// apart.
			if (map.containsKey(sKey)) {
				return map.get(sKey);
			}
			return null;
		}

		@Override
		public boolean existsVariable(Env env, java.lang.String sKey) {
			HashMapKeyIgnoreCase<java.lang.Object> map = getVariableMap(env);
			return map.containsKey(sKey);
		}

	}

	public static void addVariable(Env env, java.lang.String sKey, java.lang.Object o) {
		getVarCache().addVariable(env, sKey, o);
	}

	/**
	 * Same as addVariable, so any existing value under the key is replaced.
	 */
	public static void setVariable(Env env, java.lang.String sKey, java.lang.Object o) {
		getVarCache().addVariable(env, sKey, o);
	}

	public static java.lang.Object getVariable(Env env, java.lang.String sKey) {
		return getVarCache().getVariable(env, sKey);
	}

	public static java.lang.Object removeVariable(Env env, java.lang.String sKey) {
		return getVarCache().removeVariable(env, sKey);
	}

	public static boolean existsVariable(Env env, java.lang.String sKey) {
		return getVarCache().existsVariable(env, sKey);
	}
	
	@Deprecated
	private static Map<java.lang.String, Env> envMap = new VariableMap<java.lang.String, Env>() {
		private static final long serialVersionUID = 1L;

		// Besides removing the entry, this sets the removed Env's session ID to -1 and drops the
		// key, as a string, from sessions under its lock.
		@Override
		public java.lang.Object remove(Object key) {
			Env env = (Env) super.remove(key);
			if (env != null) {
				env.setSessionID(-1);
			}
			synchronized (sessions) {
				sessions.remove("" + key);
			}
			return env;
		}
	};

	@Deprecated
	public static boolean existsEnv(java.lang.String SID) {
		synchronized (envMap) {
			return envMap.containsKey(SID);
		}
	}

	@Deprecated
	public static void setEnv(java.lang.String SID, Env env) {
		synchronized (envMap) {
			envMap.put(SID, env);
		}
	}

	@Deprecated
	public static Env getEnv(java.lang.String SID) {
		synchronized (envMap) {
			return envMap.get(SID);
		}
	}

}
