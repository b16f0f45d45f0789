/*
 * Declares loading and caching of bill metadata: the whole BillMetaData, one linked table per
 * source string, and MD5 strings and cache files looked up by bm keys.
 */
package com.vellelia.myerp.common.intf;

import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.common.IFileResolver;
import com.vellelia.myerp.common.Ref;

import java.io.File;

// 单据元数据的加载、保存与缓存管理
public interface IBillMetaMgr
{
	/**
	 * 保存源程序之前和之后调用
	 * @param key	内部key
	 * @throws Throwable
	 */
	public void saveSourceBefore(final String key) throws Throwable;
	/**
	 * Paired with saveSourceBefore above and takes the same key.
	 */
	public void saveSourceAfter(final String key) throws Throwable;
	
	public void deployConfig() throws Throwable;

	public BillMetaData getBillMetaData() throws Throwable;

	public BillMetaLinkedTable getMetaTable(String source) throws Throwable;

	/**
	 * Hands the table back through the Ref argument rather than as a return value, and takes an
	 * IFileResolver along with the source.
	 */
	public void loadLinkedTable(Ref<BillMetaLinkedTable> table,
			final String source, final IFileResolver fileResolver) throws Throwable;

	public String getCacheMD5(String source) throws Throwable;

	public String getCacheMD5(final String bmKey, final String bmSubKey) throws Throwable;
	
	public File getBMCacheFile(String bmKey) throws Throwable;
}
