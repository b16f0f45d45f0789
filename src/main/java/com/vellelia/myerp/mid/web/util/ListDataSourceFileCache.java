/*
 * Key-to-object cache held in one static HashMap shared by every instance, with both operations
 * synchronized on it. Saving an existing key replaces its object, and an unknown key loads null.
 */
package com.vellelia.myerp.mid.web.util;

import com.vellelia.myerp.common.intf.IListDataSourceCache;

import java.util.HashMap;

public class ListDataSourceFileCache implements IListDataSourceCache {

	private final static HashMap objectCache= new HashMap();
	
	/**
	 * 按KEY值缓存Object
	 * @param key
	 * @param object
	 */
	@Override
	public void saveObject(String key, Object object){
		synchronized (objectCache) {
			objectCache.put(key,object);
		}
	}
	
	/**
	 * 根据KEY值取object
	 * @param key
	 * @return
	 */
	@Override
	public Object loadObject(String key) {
		synchronized (objectCache) {
			return objectCache.get(key);
		}
	}

	
}
