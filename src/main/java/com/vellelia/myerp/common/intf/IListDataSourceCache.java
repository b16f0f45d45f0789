package com.vellelia.myerp.common.intf;

/**
 * Keeps the data of list data sources by key between requests.
 */
@Deprecated
public interface IListDataSourceCache {

	public void saveObject(String key, Object object);

	/** null when nothing is kept under key. */
	public Object loadObject(String key);
}
