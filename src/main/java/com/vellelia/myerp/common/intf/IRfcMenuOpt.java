/*
 * Declares menu and permission operations: building all menu data, fetching the operator's menu as
 * a string with or without a parameter string, refreshing the cache, and setting and checking
 * metadata and entry rights; every method declares Throwable.
 */
package com.vellelia.myerp.common.intf;

import com.vellelia.myerp.billmeta.BillMetaAllMenuData;

public interface IRfcMenuOpt {

	public BillMetaAllMenuData initAllMenuData() throws Throwable;
	
	public String getAllMenuByOperator() throws Throwable;

	public String getAllMenuByOperator(String paraStr) throws Throwable;

	/* 刷新缓存 */
	public void refresh() throws Throwable;
	
	/* 设置元数据权限 */
	public void setMetaRight() throws Throwable;

	/* 判断是否有设置权限 */
	public boolean hasSetMetaRight() throws Throwable;

	/* 判断是否有权限 */
	public boolean hasEntryRight(String key) throws Throwable;

}
