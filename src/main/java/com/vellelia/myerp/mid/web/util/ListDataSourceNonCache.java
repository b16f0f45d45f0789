/*
 * Cache that discards every save and returns null for every load, so each lookup misses.
 */
package com.vellelia.myerp.mid.web.util;

import com.vellelia.myerp.common.intf.IListDataSourceCache;

/**
 * 不缓存的列表
 *
 */
public class ListDataSourceNonCache implements IListDataSourceCache {

	@Override
	public void saveObject(String key,Object object) {
		
	}

	@Override
	public Object loadObject(String key) {
		return null;
	}

}
