/*
 * Resolves a provider name to an IDataProvider, creates it once, caches it per name, and then asks
 * it to load a BKRowSet with the given options. The two built-in names are matched
 * case-insensitively. Any other name is looked up through mdlData and instantiated by reflection
 * under the BKGNTPP package. Providers receive this object, so they can read the RunOptions map
 * that the caller set.
 */
package com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanCommon;

import com.vellelia.myerp.common.RttiUtil;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPProvider.IDataProvider;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPProvider.ItemBOMProvider;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPProvider.ItemInfoProvider;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

import java.util.HashMap;

/// <summary>
/// 此类按名称加载并缓存数据提供者，通过其Load加载不同种的信息
/// </summary>
public class CDataProvider {

	private MBillContext mContext;
	/**
	 * Created lazily on the first Load. Keys are the names exactly as passed, so "ItemInfo" and
	 * "iteminfo" become two separate cached providers, even though both build the same type.
	 */
	private HashMap<String, IDataProvider> m_dicProviders;

	private HashMap<String, Object> RunOptions;

	public void setRunOptions(HashMap<String, Object> runOptions) {
		this.RunOptions = runOptions;
	}

	public HashMap<String, Object> getRunOptions() {
		return this.RunOptions;
	}

	public CDataProvider(MBillContext context) {
		this.mContext = context;
	}

	public BKRowSet Load(String sProvider, HashMap<String, Object> dicOptions) throws Throwable {
		try {
			IDataProvider oProvider = null;

			if (this.m_dicProviders == null) {
				this.m_dicProviders = new HashMap<String, IDataProvider>();
			}

			if (!this.m_dicProviders.containsKey(sProvider)) {
				mdlData oData = new mdlData(mContext);

				if (sProvider.equalsIgnoreCase("ItemInfo")) {
					oProvider = new ItemInfoProvider(mContext);
				} else if (sProvider.equalsIgnoreCase("ItemBom")) {
					oProvider = new ItemBOMProvider(mContext);
				}

				if (oProvider == null) {
					String sClassID = oData.FindDataProvider(sProvider);
					sClassID = "com.vellelia.myerp.mid.BKGNTPP." + sClassID;

					oProvider = (IDataProvider) RttiUtil.instance(sClassID);
				}

				this.m_dicProviders.put(sProvider, oProvider);
			} else {
				oProvider = this.m_dicProviders.get(sProvider);
			}

			// Providers always receive a non-null options map.
			if (dicOptions == null) {
				dicOptions = new HashMap<String, Object>();
			}

			return oProvider.Load(this, dicOptions);
		} catch (Throwable t) {
			throw t;
		}
	}
}
