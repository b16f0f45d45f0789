/*
 * Implements IBillMetaMgr for local use by delegating to MBillMetaData and App. The save hooks and
 * deployConfig do nothing. Metadata and linked tables come from the shared MBillMetaData instance,
 * and cache identifiers and files come from App.
 */
package com.vellelia.myerp.billmeta;

import com.vellelia.myerp.common.IFileResolver;
import com.vellelia.myerp.common.Ref;
import com.vellelia.myerp.common.intf.IBillMetaMgr;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BillMetaLocalResolver;
import com.vellelia.myerp.mid.BillMidLib.MBillMetaData;

import java.io.File;

public class DefaultBillMetaMgr implements IBillMetaMgr {
	@Override
	public void saveSourceBefore(String sourceName) throws Throwable {

	}
	
	@Override
	public void saveSourceAfter(String sourceName) throws Throwable {

	}
	
	@Override
	public void deployConfig() throws Throwable{

	}
	@Override
	public BillMetaData getBillMetaData() throws Throwable{ 
		return MBillMetaData.getBillMetaData();
	}
	@Override
	public BillMetaLinkedTable getMetaTable(String metaKey) throws Throwable {
		return MBillMetaData.getBillMetaData().getLinkedTable(metaKey, false);
	}
	@Override
	public void loadLinkedTable(Ref<BillMetaLinkedTable> result, String sKey,
                                IFileResolver resolver)  throws Throwable {
		// The linked table is loaded by key through MBillMetaData.loadMetaTableFromBMC against the
		// shared metadata and is returned through result rather than as a return value.
		result.setValue(MBillMetaData.loadMetaTableFromBMC(MBillMetaData.getBillMetaData(), sKey));
	}
	@Override
	public String getCacheMD5(String configName, String linkedTableFile) throws Throwable {
		// Resolves the module path of the linked table file and asks App for its cache file ID in
		// the local global environment, including the config name; the other overload leaves the
		// config name out.
		return App.getCacheFileID(App.getLocalGlobalEnv(), BillMetaLocalResolver.getModulePath_S(linkedTableFile), configName);
	}

	@Override
	public String getCacheMD5(String linkedTableFile) throws Throwable {
		return App.getCacheFileID(App.getLocalGlobalEnv(), BillMetaLocalResolver.getModulePath_S(linkedTableFile));
	}

	@Override
	public File getBMCacheFile(String filePath) throws Throwable {
		return App.getBMCacheFile(filePath);
	}
	
}
