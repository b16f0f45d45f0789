/*
 * Caches item information records loaded through a CDataProvider under the provider name given to
 * Init, which must run before any load. Each record is appended once per ID, with maps from ID and
 * from code to its list index. FetchByID loads a missing ID on demand and returns the record
 * through a RefParameter. Modify replaces a stored record in place.
 */
package com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanCommon;

import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanCommon.GPlanCommon.TItemInfo;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

import java.util.HashMap;

/// <summary>
/// 物料信息缓存，通过CDataProvider加载数据
/// </summary>
public class CItemInfoCache {

	private MBillContext mContext;
	/// <summary>
	/// Notes: 用于运行时加载数据
	/// </summary>
	private CDataProvider m_oProvider;

	private String m_sProvider;

	/// <summary>
	/// Notes: 已加载的物料信息
	/// </summary>
	private CItemInfoArray m_aDetails;
	private int m_nSize;
	private int m_nUsed;

	/// <summary>
	/// Notes: 建立从ID到Details的映射
	/// </summary>
	private HashMap<Integer, Integer> m_oHashID;

	/// <summary>
	/// Notes: 建立从Code到Details的映射
	/// </summary>
	private HashMap<String, Integer> m_oHashCode;

	public CItemInfoCache(MBillContext context) {
		mContext = context;
		Clear();
	}

	public void Init(String sProvider, CDataProvider oProvider) {
		m_sProvider = sProvider;
		m_oProvider = oProvider;
	}

	public Boolean Clear() {
		m_aDetails = new CItemInfoArray();
		m_nSize = 0;
		m_nUsed = 0;

		m_oHashID = new HashMap<Integer, Integer>();
		m_oHashCode = new HashMap<String, Integer>();
		return true;
	}

	public Boolean LoadAll() throws Throwable {
		return pLoadByFilter(m_oProvider.getRunOptions());
	}

	public Boolean LoadByID(int nID) throws Throwable {
		HashMap<String, Object> dicOptions = new HashMap<String, Object>();

		// Both option keys carry the same ID value.
		dicOptions.put("ID", nID);
		dicOptions.put("ItemID", nID);

		return pLoadByFilter(dicOptions);
	}

	public int GetCount() {
		return this.m_nUsed;
	}

	/**
	 * Returns false when the ID is still absent after one load attempt, leaving rpDetail
	 * untouched.
	 */
	public Boolean FetchByID(int nID, RefParameter<TItemInfo> rpDetail) throws Throwable {
		if (!this.m_oHashID.containsKey(nID)) {
			if (!LoadByID(nID)) {
				return false;
			}

			if (!this.m_oHashID.containsKey(nID)) {
				return false;
			}

			int nIndex = this.m_oHashID.get(nID);

			return FetchByIndex(nIndex, rpDetail);
		}

		int nIndex = this.m_oHashID.get(nID);

		return FetchByIndex(nIndex, rpDetail);
	}

	public Boolean FetchByIndex(int nIndex, RefParameter<TItemInfo> rpDetail) {
		if (nIndex < 0 || nIndex >= this.m_nUsed) {
			return false;
		}

		// Hands out the cached object itself, so changes made through rpDetail alter the cache
		// entry.
		rpDetail.refValue = this.m_aDetails.get(nIndex);
		return true;
	}

	private Boolean pLoadByFilter(HashMap<String, Object> dicOptions) throws Throwable {
		BKRowSet rstRecord = pQuery(dicOptions);
		TItemInfo pDetail;

		for (rstRecord.bkFirst(); !rstRecord.bkIsAfterLast(); rstRecord.bkNext()) {
			pDetail = new TItemInfo();
			mdlAutoCode.AutoCodeReadRstToTItemInfo(rstRecord, pDetail);

			if (!this.m_oHashID.containsKey(pDetail.getNID())) {
				this.m_aDetails.add(pDetail);
				this.m_nUsed = this.m_aDetails.size();

				this.m_oHashID.put(pDetail.getNID(), this.m_nUsed - 1);

				// A code seen before keeps its first index, so later records sharing that code are
				// reachable only by ID or index.
				if (!this.m_oHashCode.containsKey(pDetail.getSCode())) {
					this.m_oHashCode.put(pDetail.getSCode(), this.m_nUsed - 1);
				}
			}

		}

		return true;
	}

	private BKRowSet pQuery(HashMap<String, Object> dicOptions) throws Throwable {
		return this.m_oProvider.Load(m_sProvider, dicOptions);
	}

	// 替换指定位置的明细，保留原有的ID和Code
	public Boolean Modify(int nIndex, RefParameter<TItemInfo> rpDetail) {
		if (nIndex < 0 || nIndex >= this.m_nUsed) {
			return false;
		}

		TItemInfo pDetail = rpDetail.getValue();

		// ID and code are overwritten from the stored record on the caller's object, so m_oHashID
		// and m_oHashCode still point at the right index after the set.
		pDetail.setNID(this.m_aDetails.get(nIndex).getNID());
		pDetail.setSCode(this.m_aDetails.get(nIndex).getSCode());
		this.m_aDetails.set(nIndex, pDetail);

		rpDetail.refValue = pDetail;
		return true;
	}

}
