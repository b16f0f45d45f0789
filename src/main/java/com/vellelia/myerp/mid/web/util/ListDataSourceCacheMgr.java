/*
 * Static entry point for saving and loading list data source objects by key. Both calls log the
 * key and delegate to one shared IListDataSourceCache, which Factories builds once at class load
 * from a ListDataSourceNonCache.
 */
package com.vellelia.myerp.mid.web.util;

import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.intf.Factories;
import com.vellelia.myerp.common.intf.IListDataSourceCache;

public class ListDataSourceCacheMgr {

	public static IListDataSourceCache listDSCache;

	static{
		 listDSCache= Factories.createListDataSourceCache(new ListDataSourceNonCache());
	}
	
	public static void saveObject(String key, Object object){
		DebugUtil.debug("ListDataSourceCacheMgr saveObject " + key);
		listDSCache.saveObject(key, object);
	}
	
	/**
	 * 根据KEY值取object
	 * @param key
	 * @return
	 */
	public static Object loadObject(String key){
		DebugUtil.debug("ListDataSourceCacheMgr loadObject " + key);
		return listDSCache.loadObject(key);
	}
	
}
