/*
 * Caches bill-of-material lines loaded through a CDataProvider under the provider name set by
 * Init, which must run before any load. Each line is appended once per ID to a single list. Three
 * maps keep the first list index for each line ID, BOM ID and item ID. The fetch methods query the
 * provider on a miss, then return the consecutive run of lines that share one BOM ID.
 */
package com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanCommon;

import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanCommon.GPlanCommon.TItemBom;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

import java.util.HashMap;

/// <summary>
/// 物料清单缓存，通过CDataProvider加载数据
/// </summary>
public class CItemBomCache {

	private MBillContext mContext;
	/// <summary>
	/// Notes: 用于运行时加载数据
	/// </summary>
	private CDataProvider m_oProvider;

	private String m_sProvider;

	/// <summary>
	/// Notes: 已加载的物料清单明细
	/// </summary>
	private CItemBomArray m_aDetails;
	private int m_nSize;
	/**
	 * Count of stored lines; any index at or above it is treated as absent.
	 */
	private int m_nUsed;

	/// <summary>
	/// Notes: 建立从ID到Details的映射
	/// </summary>
	private HashMap<Integer, Integer> m_oHashID;

	/// <summary>
	/// Notes: 建立从BOM ID到Details的映射
	/// </summary>
	private HashMap<Integer, Integer> m_oHashBOM;

	/// <summary>
	/// Notes: 建立从物料ID到Details的映射
	/// </summary>
	private HashMap<Integer, Integer> m_oHashItem;

	public CItemBomCache(MBillContext context) {
		mContext = context;
		Clear();
	}

	public void Init(String sProvider, CDataProvider oProvider) {
		m_sProvider = sProvider;
		m_oProvider = oProvider;
	}

	public Boolean Clear() {
		m_aDetails = new CItemBomArray();
		m_nSize = 0;
		m_nUsed = 0;

		m_oHashID = new HashMap<Integer, Integer>();
		m_oHashBOM = new HashMap<Integer, Integer>();
		m_oHashItem = new HashMap<Integer, Integer>();
		return true;
	}

	public Boolean LoadAll() throws Throwable {
		return pLoadByFilter(m_oProvider.getRunOptions());
	}

	public Boolean LoadByBom(int nBomID) throws Throwable {
		HashMap<String, Object> dicOptions = new HashMap<String, Object>();

		dicOptions.put("ItemBomID", nBomID);

		return pLoadByFilter(dicOptions);
	}

	public Boolean LoadByItem(int nItemID) throws Throwable {
		HashMap<String, Object> dicOptions = new HashMap<String, Object>();

		dicOptions.put("ItemID", nItemID);

		return pLoadByFilter(dicOptions);
	}

	public CItemBomArray FetchByBom(int nBomID) throws Throwable {
		int nIndex = 0;

		if (!this.m_oHashBOM.containsKey(nBomID)) {
			// pLoadByFilter always returns true, so a miss is caught by the second check, which
			// returns null when the query found nothing.
			if (!LoadByBom(nBomID)) {
				return null;
			}

			if (!this.m_oHashBOM.containsKey(nBomID)) {
				return null;
			}
		}

		nIndex = this.m_oHashBOM.get(nBomID);

		return pLoadBom(nIndex);
	}

	public CItemBomArray FetchByItem(int nItemID) throws Throwable {
		int nIndex = 0;

		if (!this.m_oHashItem.containsKey(nItemID)) {
			if (!LoadByItem(nItemID)) {
				return null;
			}

			if (!this.m_oHashItem.containsKey(nItemID)) {
				return null;
			}
		}

		nIndex = this.m_oHashItem.get(nItemID);

		// The run starts at this item's first stored line and covers the rest of its BOM from
		// there, not lines of that BOM stored before it.
		return pLoadBom(nIndex);
	}

	// 从nIndex起取出属于同一BOM的连续明细
	private CItemBomArray pLoadBom(int nIndex) {
		if (nIndex < 0 || nIndex >= this.m_nUsed) {
			return null;
		}

		int nBomID = this.m_aDetails.get(nIndex).getNItemBomID();
		CItemBomArray oArray = new CItemBomArray();
		// Relies on each BOM's lines being contiguous. With BOM IDs [7, 7, 9], index 0 yields two
		// lines, but BOM 7 lines added by a later load sit after the 9 and are left out.
		while (nIndex < this.m_nUsed && this.m_aDetails.get(nIndex).getNItemBomID() == nBomID) {
			oArray.add(this.m_aDetails.get(nIndex));
			nIndex++;
		}

		return oArray;
	}

	private Boolean pLoadByFilter(HashMap<String, Object> dicOptions) throws Throwable {
		BKRowSet rstRecord = pQuery(dicOptions);
		TItemBom pDetail;

		for (rstRecord.bkFirst(); !rstRecord.bkIsAfterLast(); rstRecord.bkNext()) {
			pDetail = new TItemBom();
			mdlAutoCode.AutoCodeReadRstToTItemBom(rstRecord, pDetail);

			// Already cached IDs are skipped, so repeating a load keeps the first values.
			if (!this.m_oHashID.containsKey(pDetail.getNID())) {
				this.m_aDetails.add(pDetail);
				this.m_nUsed = this.m_aDetails.size();

				this.m_oHashID.put(pDetail.getNID(), this.m_nUsed - 1);

				// Only the first index per BOM and per item is kept, and that is where pLoadBom
				// begins.
				if (!this.m_oHashBOM.containsKey(pDetail.getNItemBomID())) {
					this.m_oHashBOM.put(pDetail.getNItemBomID(), this.m_nUsed - 1);
				}

				if (!this.m_oHashItem.containsKey(pDetail.getNItemID())) {
					this.m_oHashItem.put(pDetail.getNItemID(), this.m_nUsed - 1);
				}
			}

		}

		return true;
	}

	private BKRowSet pQuery(HashMap<String, Object> dicOptions) throws Throwable {
		return this.m_oProvider.Load(m_sProvider, dicOptions);
	}

}
