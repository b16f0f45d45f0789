package com.vellelia.myerp.common.intf;

/**
 * Keyed data cache, set with the "intf.IDataCache" key. Each cacheID names a separate cache. The
 * *Local* methods work on this node only; the others may be shared between servers.
 */
public interface IDataCache {

	public void setServers(String[] servers);

	public void initialize();

	/** Returns ele. */
	public Object setLocalData(String cacheID, Object key, Object ele);

	public Object getLocalData(String cacheID, Object key);

	/** Returns the removed value, or null. */
	public Object delLocalData(String cacheID, Object key);

	public Object setData(String cacheID, Object key, Object ele);

	public Object getData(String cacheID, Object key);

	public Object delData(String cacheID, Object key);

	public void clearData(String cacheID);

	public boolean isKeyInCache(String cacheID, String key);
}
