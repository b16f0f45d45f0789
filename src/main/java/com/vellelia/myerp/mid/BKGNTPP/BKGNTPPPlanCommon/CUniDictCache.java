/*
 * Caches rows of a dictionary table queried directly by SQL rather than through a data provider.
 * Init builds the select, a base filter and the sort order from a table name, and must run before
 * LoadAll. LoadAll appends each new ID once, with maps from ID and from code to list index.
 * FindByCode searches only what is already loaded and never queries.
 */
package com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanCommon;

import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPInit.GData;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPInit.GUIUtil;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanCommon.GPlanCommon.TUniDict;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

import java.util.HashMap;

// /<summary>
// 字典类
// ///</summary>
public class CUniDictCache {
	private MBillContext mContext;
	private String m_sQuery;
	private String m_sFilter;
	private String m_sOrder;

	private CUniDictArray m_aDetails;
	private int m_nSize;
	private int m_nUsed;

	private HashMap<Integer, Integer> m_oHashID;

	private HashMap<String, Integer> m_oHashCode;

	public CUniDictCache(MBillContext context) {
		mContext = context;
		Clear();
	}

	public Boolean Clear() {
		m_aDetails = new CUniDictArray();
		m_nSize = 0;
		m_nUsed = 0;

		m_oHashID = new HashMap<Integer, Integer>();
		m_oHashCode = new HashMap<String, Integer>();
		return true;
	}

	public Boolean LoadAll() throws Throwable {
		String sFilter = "";

		return pLoadByFilter(sFilter);
	}

	public Boolean FindByCode(String sCode, RefParameter<TUniDict> rpDetail) {
		if (!this.m_oHashCode.containsKey(sCode)) {
			return false;
		}

		int nIndex = this.m_oHashCode.get(sCode);

		return FetchByIndex(nIndex, rpDetail);
	}

	public Boolean FetchByIndex(int nIndex, RefParameter<TUniDict> rpDetail) {
		if (nIndex < 0 || nIndex >= this.m_nUsed) {
			return false;
		}

		rpDetail.refValue = this.m_aDetails.get(nIndex);

		return true;
	}

	private Boolean pLoadByFilter(String sFilter) throws Throwable {
		BKRowSet rstRecord = pQuery(sFilter);
		TUniDict pDetail;

		for (rstRecord.bkFirst(); !rstRecord.bkIsAfterLast(); rstRecord.bkNext()) {
			pDetail = new TUniDict();
			mdlAutoCode.AutoCodeReadRstToTUniDict(rstRecord, pDetail);
			if (this.m_oHashID.containsKey(pDetail.getNID())) {
				continue;
			}

			int nIndex = pDetail.getNID();
			this.m_aDetails.add(pDetail);
			this.m_nUsed = this.m_aDetails.size();

			this.m_oHashID.put(nIndex, this.m_nUsed - 1);
			// Unlike the ID map, a repeated code overwrites the earlier index, so FindByCode
			// returns the last loaded entry with that code.
			this.m_oHashCode.put(pDetail.getSCode(), this.m_nUsed - 1);

		}

		return true;
	}

	public void Init(String sDictTable) {
		// Defaults to restricting rows to the current corporation.
		Init(sDictTable, true);
	}

	public void Init(String sDictTable, Boolean bUseCorp) {
		// Without the corporation restriction, CorpID is selected as the constant -1. The Ext
		// columns are constants, so every dictionary table yields the same column set.
		this.m_sQuery = String
				.format("Select ID, %s as CorpID, Code, Name, Status, Notes, 0 as Ext1, 0 as Ext2, 0 as Ext3, '' as Ext4, '' as Ext5, '' as Ext6 From %s",
						(bUseCorp ? "CorpID" : "-1"), sDictTable);

		this.m_sFilter = "Status In (0, 1) And NodeType = 0";

		if (bUseCorp) {
			this.m_sFilter += " And CorpID = " + GUIUtil.UIUtlCorpID(mContext);
		}

		this.m_sOrder = "Code";
	}

	private BKRowSet pQuery(String sFilter) throws Throwable {
		// An extra filter is ANDed onto the base one. For example, 'Status In (0, 1) And NodeType
		// = 0' plus 'X = 1' becomes '... And NodeType = 0 And X = 1'. LoadAll passes no extra
		// filter.
		if (sFilter.length() > 0) {
			sFilter = this.m_sFilter + " And " + sFilter;
		} else {
			sFilter = this.m_sFilter;
		}

		String sSql = this.m_sQuery;

		if (sFilter.length() > 0) {
			sSql += " Where " + sFilter;
		}

		if (this.m_sOrder.length() > 0) {
			sSql += " Order By " + this.m_sOrder;
		}

		return GData.DBQuery(mContext, sSql);
	}

}
