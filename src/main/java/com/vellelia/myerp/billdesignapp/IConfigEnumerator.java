/*
 * Describes a list of bill configuration entries that can be counted, read, appended and removed
 * by index, checked for an existing path, and turned into a meta resolver for opening a designer.
 */
package com.vellelia.myerp.billdesignapp;

import com.vellelia.myerp.common.IMetaResourceResolver;

public interface IConfigEnumerator {

	/**
	 * 取得单据配置条目数量
	 */
	int getEntryCount();
	
	/**
	 * 取得指定索引的表单配置条目
	 */
	ConfigEntry getEntry(int index);
	
	/**
	 * 往列表尾部添加一个表单配置条目
	 */
	void addEntry(ConfigEntry entry);
	
	/**
	 * 删除指定索引的表单配置条目
	 */
	void removeEntry(int index);
	
	/**
	 * 指定的相对路径是否已经存在
	 */
	boolean existsEntry(String path);
	
	/**
	 * 创建MetaResolver
	 */
	IMetaResourceResolver createMetaResolver(ConfigEntry entry);
}
