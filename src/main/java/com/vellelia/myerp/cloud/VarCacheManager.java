/*
 * Keeps named variables per operator: the operator ID from each Env maps to one UserVarCache,
 * which is created on first use in the static userVarMap and shared by all instances. A
 * UserVarCache stores no values itself. It prefixes each key with its operator ID and reads,
 * writes and deletes through the IDataCache from AbstractCloudProvider, in the single store named
 * by getCacheStoreID. Every public method first resolves the operator's cache through
 * getUserVarCache, so variables of different operators share one store but are kept apart by the
 * prefix.
 */
package com.vellelia.myerp.cloud;

import com.vellelia.myerp.common.intf.IDataCache;
import com.vellelia.myerp.common.intf.IVarCacheManager;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.soa.AbstractCloudProvider;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * <b>Description: </b>变量缓存管理。<br>
 * <b>@see com.vellelia.myerp.common.intf.IDataCache</b><br>
 * <b>@see com.vellelia.myerp.common.intf.IVarCacheManager</b><br>
 * <b>@see com.vellelia.myerp.soa.AbstractCloudProvider</b><br>
 */
public class VarCacheManager implements IVarCacheManager {
	/** 按操作员ID保存的用户变量缓存 */
	protected static final Map<String, UserVarCache> userVarMap = new ConcurrentHashMap<String, UserVarCache>() {
		private static final long serialVersionUID = 1L;

		@Override
		public UserVarCache remove(Object key) {
			return super.remove(key);
		}

		@Override
		public boolean remove(Object key, Object value) {
			return super.remove(key, value);
		}
	};

	protected static final IDataCache getDataCache() {
		return AbstractCloudProvider.getDataCache();
	}

	// 所有用户变量共用的缓存存储ID
	protected static final String getCacheStoreID() {
		return "USERVAR";
	}

	/**
	 * Holds only the operator ID; the values live in the shared data cache, so this object just
	 * builds prefixed keys for one operator.
	 */
	protected static class UserVarCache {
		protected String cacheID;

		protected UserVarCache(String cacheID) {
			super();
			this.cacheID = cacheID;
		}

		/**
		 * Joins the operator ID and the variable key with a colon, e.g. operator 1001 and key lang
		 * give 1001:lang.
		 */
		protected String getKey(String sKey) {
			return new StringBuilder().append(cacheID).append(":").append(sKey).toString();
		}

		public void put(String sKey, Object val) {
			getDataCache().setLocalData(getCacheStoreID(), getKey(sKey), val);
		}

		public boolean containsKey(String sKey) {
			return getDataCache().isKeyInCache(getCacheStoreID(), getKey(sKey));
		}

		public Object get(String sKey) {
			return getDataCache().getLocalData(getCacheStoreID(), getKey(sKey));
		}
		
		public Object remove(String sKey) {
			return getDataCache().delLocalData(getCacheStoreID(), getKey(sKey));
		}
	}

	/* 生成\获取用户变量缓存 */
	protected UserVarCache getUserVarCache(Env env) {
		String cacheID = new StringBuilder().append(env.getOperatorID()).toString(); // 当前操作员
		// Checked once without the lock and again inside it, so two threads that both miss cannot
		// each put a new UserVarCache and replace the object another thread may already lock on.
		if (!userVarMap.containsKey(cacheID)) {
			synchronized (userVarMap) {
				if (!userVarMap.containsKey(cacheID)) {
					userVarMap.put(cacheID, new UserVarCache(cacheID));
				}
			}
		}
		return userVarMap.get(cacheID);
	}

	@Override
	public void addVariable(Env env, String sKey, Object value) {
		UserVarCache varCache = getUserVarCache(env);
		synchronized (varCache) {
			varCache.put(sKey, value);
		}
	}

	@Override
	public Object getVariable(Env env, String sKey) {
		UserVarCache varCache = getUserVarCache(env);
		// A missing key yields null without reading the value.
		if (varCache.containsKey(sKey)) {
			return varCache.get(sKey);
		}
		return null;
	}
	
	@Override
	public Object removeVariable(Env env, String sKey) {
		UserVarCache varCache = getUserVarCache(env);
		if (varCache.containsKey(sKey)) {
			return varCache.remove(sKey);
		}
		return null;
	}
	
	@Override
	public boolean existsVariable(Env env, String sKey) {
		UserVarCache varCache = getUserVarCache(env);
		return varCache.containsKey(sKey);
	}
}
