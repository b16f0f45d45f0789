package com.vellelia.myerp.common.intf;

/**
 * Keeps the state of idle web bill viewers out of memory (e.g. on disk) by address
 * "clientID/viewID", set with the "intf.IWebClientCacheHandler" key.
 */
public interface IWebClientCacheHandler {

	public void saveObject(String key, Object obj) throws Throwable;

	public Object loadObject(String key) throws Throwable;

	/** Drops the saved objects that have not been used for too long. */
	public void removeOvertimeCaches();
}
