/*
 * Answers bill metadata requests by passing them to the static MBillMetaData store and to App's
 * cache helpers. getMetaTable looks up a linked table on the full metadata object, with the flag
 * argument fixed to false. loadLinkedTable does not return the table; it places it in the caller's
 * Ref holder. The two getCacheMD5 overloads build a cache file ID from the local global
 * environment and the module's path, and the two-argument form narrows it to one bill.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.common.IFileResolver;
import com.vellelia.myerp.common.Ref;
import com.vellelia.myerp.common.intf.IBillMetaMgr;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BillMetaLocalResolver;
import com.vellelia.myerp.mid.BillMidLib.MBillMetaData;
import com.vellelia.myerp.mid.test.UtilTest4Mid;

import java.io.File;

public final class BillMetaMgrImpl implements IBillMetaMgr
{
	public BillMetaMgrImpl(UtilTest4Mid midLib)
	{
	}

	public void saveSourceBefore(String tableKey)
	{
	}

	public void saveSourceAfter(String tableKey)
	{
	}

	public void deployConfig()
	{
	}

	public BillMetaData getBillMetaData() throws Throwable
	{
		return MBillMetaData.getBillMetaData();
	}

	public BillMetaLinkedTable getMetaTable(String tableKey) throws Throwable
	{
		return MBillMetaData.getBillMetaData().getLinkedTable(tableKey, false);
	}

	public void loadLinkedTable(Ref tableRef, String tableKey, IFileResolver resolver)
	{
		tableRef.setValue(MBillMetaData.loadLinkedTable(tableKey));
	}

	public String getCacheMD5(String billName, String module) throws Throwable
	{
		return App.getCacheFileID(App.getLocalGlobalEnv(), BillMetaLocalResolver.getModulePath_S(module), billName);
	}

	public String getCacheMD5(String module) throws Throwable
	{
		return App.getCacheFileID(App.getLocalGlobalEnv(), BillMetaLocalResolver.getModulePath_S(module));
	}

	public File getBMCacheFile(String billName) throws Throwable
	{
		return App.getBMCacheFile(billName);
	}
}
