/*
 * Implements IBillMetaMgr by delegating metadata lookups to MBillMetaData and cache queries to
 * App, and ignores the DesignerEntry it is built with. The deploy and save hooks have empty
 * bodies, so callers may invoke them in any order with no effect.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.common.IFileResolver;
import com.vellelia.myerp.common.Ref;
import com.vellelia.myerp.common.intf.IBillMetaMgr;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BillMetaRemoteResolver;
import com.vellelia.myerp.mid.BillMidLib.MBillMetaData;
import com.vellelia.myerp.uicontroldesign.DesignerEntry;

import java.io.File;

public final class BillMetaManager implements IBillMetaMgr {

	public BillMetaManager(DesignerEntry entry) {
	}

	@Override
	public final void deployConfig() {
		// do nothing
	}

	@Override
	public final void saveSourceAfter(String key) {
		// do nothing
	}

	@Override
	public final void saveSourceBefore(String key) {
		// do nothing
	}

	@Override
	public final BillMetaData getBillMetaData() throws Throwable {
		return MBillMetaData.getBillMetaData();
	}

	@Override
	public final BillMetaLinkedTable getMetaTable(String key) throws Throwable {
		// getBillMetaData is called on every lookup before the linked table is fetched by key.
		return MBillMetaData.getBillMetaData().getLinkedTable(key, false);
	}

	@Override
	public final void loadLinkedTable(Ref<BillMetaLinkedTable> linkedTableBuffer, String key, IFileResolver fileResolver) {
		// The loaded table goes into the caller's Ref; fileResolver is not used.
		linkedTableBuffer.setValue(MBillMetaData.loadLinkedTable(key));
	}

	@Override
	public final String getCacheMD5(String fileKey) throws Throwable {
		// BillMetaRemoteResolver first maps the file key to a module path, and the cache id is
		// then looked up against the local global environment.
		return App.getCacheFileID(App.getLocalGlobalEnv(), BillMetaRemoteResolver.getModulePath_S(fileKey));
	}

	@Override
	public final String getCacheMD5(String formatStrKey, String fileKey) throws Throwable {
		// Same lookup as the single-key overload, with formatStrKey passed to App.getCacheFileID
		// as an extra argument.
		return App.getCacheFileID(App.getLocalGlobalEnv(), BillMetaRemoteResolver.getModulePath_S(fileKey), formatStrKey);
	}

	@Override
	public final File getBMCacheFile(String controlFormatBMPath) throws Throwable {
		return App.getBMCacheFile(controlFormatBMPath);
	}
	

}
