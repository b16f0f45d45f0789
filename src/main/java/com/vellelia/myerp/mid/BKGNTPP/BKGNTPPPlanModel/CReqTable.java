/*
 * Builds a requirement matrix in which each entry, keyed by item ID, batch number and two
 * auxiliary IDs, holds a BigDecimal array bucketed by the calendar's day slices. Init must run
 * first, because it reads the slice count and creates the detail file and key index that both
 * append paths use. Requirements arrive either as TItemReq records (AppendReqType, or
 * AppendReqArray looping over it) or as rows of a stock rowset (AppendReqFromMgt). Each path
 * creates an entry the first time it sees a key, then adds the amounts into the slots of the
 * matching date slice. Only the record path also copies each record into the detail file.
 */
package com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanModel;

import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanCommon.CItemReqArray;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanCommon.CItemReqFile;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanCommon.GPlanCommon.EItemReqType;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanCommon.GPlanCommon.TItemReq;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * 
 * 计算结构需求记录矩阵
 *
 */
public class CReqTable extends LinkedHashMap<String, TReqTable> {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Column names that pAppendReqFromMgt_OneRow reads from each stock rowset row.
	 */
	private static final String	STR_COL_DYNINPUTAMOUNT	= "DYNINPUTAMOUNT";
	private static final String	STR_COL_BILLDTLID	= "BILLDTLID";
	private static final String	STR_COL_CORPID	= "CORPID";
	private static final String	STR_COL_BILLDATE	= "BILLDATE";
	private static final String	STR_COL_MATERIALID	= "MATERIALID";
	private static final String	STR_COL_BATCHCODE	= "BATCHCODE";
	private static final String STR_COL_AFLOATAMOUNT	= "AFLOATAMOUNT";
	private static final String STR_COL_ORDERAMOUNT     = "ORDERAMOUNT";
	private static final String STR_COL_FORECASTAMOUNT  = "FORECASTAMOUNT";
	private static final String STR_COL_MPSAMOUNT = "MPSAMOUNT";
	private static final String STR_COL_FIXINPUTAMOUNT  = "FIXINPUTAMOUNT";
	private static final String STR_COL_ONHANDAMOUNT    = "ONHANDAMOUNT"; 
	private static final String STR_COL_NEGATIVEAMOUNT = "NegativeAmount";
	private static final String STR_COL_AUXID1 = "AUXID1";
	private static final String STR_COL_AUXID2 = "AUXID2";
	private static final String STR_COL_AUXID3 = "AUXID3";
	/** 
	 * 计算结构数据接口文件（共享）
	 */
	private CItemReqFile m_oDetailFile;
	
	/**
	 * Both are set by Init. The calendar maps requirement dates to slices, and m_nTotalSlice fixes
	 * the array size (m_nTotalSlice + 1) * 7 + 1 for every entry created afterwards.
	 */
	private CCalendarInfo m_oCalendar;
	private int m_nTotalSlice; 
	
	private void pClear()
	{
		this.clear();
	}
	
	/**
	 * Joins the parts with hyphens: item 42, batch "B1" and aux IDs 0 and 7 give "42-B1-0-7".
	 * Callers turn a missing batch code into "" first, so a null code and an empty code share one
	 * key. AuxID3 is not part of the key, so records that differ only in AuxID3 fall into one
	 * entry, which keeps the AuxID3 of the record that created it.
	 */
	private String pGetHashKey(int nItemID, String sBatchNo, int nAuxID1, int nAuxID2)
	{
		return (nItemID + "-" + sBatchNo + "-" + nAuxID1 + "-" + nAuxID2);
	}
	
	/**
	 * Stores the calendar and its slice count, and creates a new detail file and an empty key
	 * index. Entries already in the map are left as they are.
	 */
	public void Init(CCalendarInfo oCalendar, String sReqFile)
	{
		 m_oCalendar   = oCalendar;
		 m_nTotalSlice = oCalendar.getTotalSlices();
		 
		 m_oDetailFile = new CItemReqFile();
		 
		 oReqTableIndex = new ArrayList<String>();
	}
	
	
	/**
	 * Removes every entry from the map through pClear.
	 */
	public void Term()
	{
		this.pClear();
	}
	
	public void AppendReqType(TItemReq pItemReq) throws Throwable
	{
		//生成索引（物料ID+批次号+辅助属性ID1+辅助属性ID2）
		String sBatchNo = (pItemReq.getSCode() == null) ? ("") : (pItemReq.getSCode());
		String sKey     = pGetHashKey(pItemReq.getNID(), sBatchNo, pItemReq.getNAuxID1(), pItemReq.getNAuxID2());
		  
	
		// The first record for a key creates the entry with an all-null array and records the key
		// in oReqTableIndex. Later records for the same key only add into the existing array.
		if(!this.containsKey(sKey))
		{
			TReqTable pDetail = new TReqTable();
			// Slot 0 holds on-hand stock. Each slice s from 0 to m_nTotalSlice then owns seven
			// slots, s*7+1 to s*7+7: forecast, on order, MPS, afloat, fixed input, dynamic input
			// and BOM. With m_nTotalSlice 10 the array has (10+1)*7+1 = 78 slots, and slice 10's
			// BOM slot is 10*7+7 = 77, the last one.
			BigDecimal[] cValues = new BigDecimal[(m_nTotalSlice + 1) * 7 + 1];
			pDetail.setCValues(cValues);
			 
			pDetail.setNItemID(pItemReq.getNID());
			pDetail.setSBatchNo(sBatchNo);
			pDetail.setNAuxID1(pItemReq.getNAuxID1());
			pDetail.setNAuxID2(pItemReq.getNAuxID2());
			pDetail.setNAuxID3(pItemReq.getNAuxID3());
			
			this.put(sKey, pDetail);
			
			oReqTableIndex.add(sKey);
		}
		
		//计算当前需求量分布在那一天（EDate+1）
		int nSlice = m_oCalendar.GetDaySlice(pItemReq.getNReqDate());
		// A negative slice is remapped: a date before the calendar start folds into slice 0, and a
		// date after the end folds into the last bucket, m_nTotalSlice.
		if(nSlice < 0)
		{
			if (pItemReq.getNReqDate() < m_oCalendar.getDateStart())
			{
				nSlice = 0;
			}
			else
			if (pItemReq.getNReqDate() > m_oCalendar.getDateEnd())
			{
				nSlice = m_nTotalSlice;
			}
		}
		
		//根据类型设置现有库存，预投入量，单据预投量
		TReqTable pDetail = this.get(sKey);
		BigDecimal[] cValues = pDetail.getCValues();
		// IR_UNKNOWN records still create an entry and still go to the detail file, but they add
		// to no slot.
		if(pItemReq.getNSourceType() != EItemReqType.IR_UNKNOWN)
		{
			/*当前库存*/
			if(pItemReq.getNSourceType() == EItemReqType.IR_ON_HAND)
			{
				// On-hand stock is not dated: every on-hand record, whatever its date, sums into
				// slot 0.
				if(cValues[0] == null)
				{
					cValues[0] = new BigDecimal(0);
				}
				cValues[0] = cValues[0].add(pItemReq.getCReqValue());
			}
			/*预测量*/
			else if(pItemReq.getNSourceType() == EItemReqType.IR_ON_FORECAST)
			{
				// Each slot starts null and is set to zero just before its first addition, so a
				// null slot means nothing was ever added there.
				if(cValues[nSlice * 7 + 1] == null)
				{
					cValues[nSlice * 7 + 1] = new BigDecimal(0);
				}
				cValues[nSlice * 7 + 1] = cValues[nSlice * 7 + 1].add(pItemReq.getCReqValue());
			}
			/*在途量*/
			else if(pItemReq.getNSourceType() == EItemReqType.IR_ON_ORDER)
			{
				if(cValues[nSlice * 7 + 2] == null)
				{
					cValues[nSlice * 7 + 2] = new BigDecimal(0);
				}
				cValues[nSlice * 7 + 2] = cValues[nSlice * 7 + 2].add(pItemReq.getCReqValue());
			}
			/*主生产计划*/
			else if(pItemReq.getNSourceType() == EItemReqType.IR_ON_MPS)
			{
				if(cValues[nSlice * 7 + 3] == null)
				{
					cValues[nSlice * 7 + 3] = new BigDecimal(0);
				}
				cValues[nSlice * 7 + 3] = cValues[nSlice * 7 + 3].add(pItemReq.getCReqValue());
			}
			/*飘流计划*/
			else if(pItemReq.getNSourceType() == EItemReqType.IR_AFLOAT)
			{
				if(cValues[nSlice * 7 + 4] == null)
				{
					cValues[nSlice * 7 + 4] = new BigDecimal(0);
				}
				cValues[nSlice * 7 + 4] = cValues[nSlice * 7 + 4].add(pItemReq.getCReqValue());
			}
			/*固定投入量*/
			else if(pItemReq.getNSourceType() == EItemReqType.IR_INPUT_FIX)
			{
				// Fixed input, and dynamic input below, are also added into the slice's afloat
				// slot (offset 4). That slot therefore holds the afloat plan plus both inputs.
				if(cValues[nSlice * 7 + 5] == null)
				{
					cValues[nSlice * 7 + 5] = new BigDecimal(0);
				}
				cValues[nSlice * 7 + 5] = cValues[nSlice * 7 + 5].add(pItemReq.getCReqValue());
				
				//添加到飘流计划
				if(cValues[nSlice * 7 + 4] == null)
				{
					cValues[nSlice * 7 + 4] = new BigDecimal(0);
				}
				cValues[nSlice * 7 + 4] = cValues[nSlice * 7 + 4].add(pItemReq.getCReqValue());
			}
			/*动态投入量*/
			else if(pItemReq.getNSourceType() == EItemReqType.IR_INPUT_DYN)
			{
				if(cValues[nSlice * 7 + 6] == null)
				{
					cValues[nSlice * 7 + 6] = new BigDecimal(0);
				}
				cValues[nSlice * 7 + 6] = cValues[nSlice * 7 + 6].add(pItemReq.getCReqValue());
				
				//添加到飘流计划
				if(cValues[nSlice * 7 + 4] == null)
				{
					cValues[nSlice * 7 + 4] = new BigDecimal(0);
				}
				cValues[nSlice * 7 + 4] = cValues[nSlice * 7 + 4].add(pItemReq.getCReqValue());
				
			}
			/* BOM需求*/
			else if(pItemReq.getNSourceType() == EItemReqType.IR_ON_BOM)
			{
				// Offset 7 is the last slot of a slice. Of the two append paths, only this one
				// writes BOM amounts.
				if(cValues[nSlice * 7 + 7] == null)
				{
					cValues[nSlice * 7 + 7] = new BigDecimal(0);
				}
				cValues[nSlice * 7 + 7] = cValues[nSlice * 7 + 7].add(pItemReq.getCReqValue());
			}
		}
	
		pDetail.setCValues(cValues);
		
		//添加到文件
		m_oDetailFile.add(pItemReq);
	}
	public void AppendReqArray(CItemReqArray aItemReq) throws Throwable
	{
		// A null array is ignored. Otherwise the elements are appended one by one in iteration
		// order.
		if(aItemReq == null)
		{
			return;
		}
		
		for (TItemReq pItemReq : aItemReq)
		{
			AppendReqType(pItemReq);
		}
		
	}
	
	/**
	 * Returns true only when every slot is null or compares equal to zero. compareTo ignores
	 * scale, so 0.00 counts as zero.
	 */
	public Boolean IsReqEmpty(TReqTable pReqTable){
		BigDecimal[] cValues = pReqTable.getCValues();
		for(int nIndex = 0; nIndex < cValues.length; ++nIndex){
			if (cValues[nIndex] != null && cValues[nIndex].compareTo(new BigDecimal(0)) != 0){
				return false;
			}
		}
		return true;
	}

	//从物料库存表中构建Table
	public void AppendReqFromMgt(BKRowSet rstMgt) throws Throwable
	{
		// An empty rowset returns before bkFirst. Otherwise the cursor walks from the first row
		// and is left after the last row.
		if ( rstMgt.bkSize() == 0 )
		{
			// 数据集为空
			return;
		}
		
		rstMgt.bkFirst();
		while ( !rstMgt.bkIsAfterLast() )
		{
			pAppendReqFromMgt_OneRow(rstMgt);
			rstMgt.bkNext();
		}
	}

	private void pAppendReqFromMgt_OneRow(BKRowSet rstMgt) throws Throwable
	{
		//生成索引（物料ID+批次号+辅助属性ID1+辅助属性ID2）
		String sBatchNo = StringUtil.isBlankOrNull(rstMgt.bkGetString(STR_COL_BATCHCODE)) ? (""): (rstMgt.bkGetString(STR_COL_BATCHCODE));
		// Same key layout as AppendReqType, with the IDs read from the MATERIALID, AUXID1 and
		// AUXID2 columns.
		String sKey = pGetHashKey(rstMgt.bkGetInt(STR_COL_MATERIALID), sBatchNo, rstMgt.bkGetInt(STR_COL_AUXID1), rstMgt.bkGetInt(STR_COL_AUXID2));

		if ( !this.containsKey(sKey) )
		{
			//插入新行，并初始化
			TReqTable pDetail = new TReqTable();
			BigDecimal[] cValues = new BigDecimal[(m_nTotalSlice + 1) * 7 + 1];
			pDetail.setCValues(cValues);

			pDetail.setNItemID(rstMgt.bkGetInt(STR_COL_MATERIALID));
			pDetail.setSBatchNo(sBatchNo);
			pDetail.setNAuxID1(rstMgt.bkGetInt(STR_COL_AUXID1));
			pDetail.setNAuxID2(rstMgt.bkGetInt(STR_COL_AUXID2));
			pDetail.setNAuxID3(rstMgt.bkGetInt(STR_COL_AUXID3));

			this.put(sKey, pDetail);

			oReqTableIndex.add(sKey);
	
		}

		//计算当前需求量分布在那一天（EDate+1）
		int nDate = VariantConvertor.toInt(rstMgt.bkGetDate(STR_COL_BILLDATE));
		int nSlice = m_oCalendar.GetDaySlice(nDate);
		
		if ( nSlice < 0 )
		{
			// 计算需求数据日期<起始日期,直接将其算到起始日期上。
			if ( nDate < m_oCalendar.getDateStart() )
			{
				nSlice = 0;
			}
			else if ( nDate > m_oCalendar.getDateEnd() )
			{
				// 计算需求数据日期 > 结束日期, 算到最后一天的后面
				nSlice = m_nTotalSlice;
			}
		}

		// 聚合到对应的Table中（具体参考ItemReqFile，每个字段代表的意义）
		TReqTable pDetail = this.get(sKey);
		BigDecimal[] cValues = pDetail.getCValues();
		
		if(cValues[0] == null)
		{
			cValues[0] = new BigDecimal(0);
		}
		// On-hand takes ONHANDAMOUNT minus NegativeAmount, so a row with 100 and 15 adds 85 to
		// slot 0.
		cValues[0] = cValues[0].add(rstMgt.bkGetBigDecimal(STR_COL_ONHANDAMOUNT)).subtract(rstMgt.bkGetBigDecimal(STR_COL_NEGATIVEAMOUNT));

		/*预测量*/
		if(cValues[nSlice * 7 + 1] == null)
		{
			cValues[nSlice * 7 + 1] = new BigDecimal(0);
		}
		cValues[nSlice * 7 + 1] = cValues[nSlice * 7 + 1].add(rstMgt.bkGetBigDecimal(STR_COL_FORECASTAMOUNT));
		
		/*在途量*/
		if(cValues[nSlice * 7 + 2] == null)
		{
			cValues[nSlice * 7 + 2] = new BigDecimal(0);
		}
		cValues[nSlice * 7 + 2] = cValues[nSlice * 7 + 2].add(rstMgt.bkGetBigDecimal(STR_COL_ORDERAMOUNT));

		/*主生产计划*/
		if(cValues[nSlice * 7 + 3] == null)
		{
			cValues[nSlice * 7 + 3] = new BigDecimal(0);
		}
		cValues[nSlice * 7 + 3] = cValues[nSlice * 7 + 3].add(rstMgt.bkGetBigDecimal(STR_COL_MPSAMOUNT));

		/*飘流计划*/
		if(cValues[nSlice * 7 + 4] == null)
		{
			cValues[nSlice * 7 + 4] = new BigDecimal(0);
		}
		// AFLOATAMOUNT is added as it stands. The row's fixed and dynamic inputs are not also
		// added into this slot, as they are in AppendReqType.
		cValues[nSlice * 7 + 4] = cValues[nSlice * 7 + 4].add(rstMgt.bkGetBigDecimal(STR_COL_AFLOATAMOUNT));
		
		
		/*固定投入量*/
		if(cValues[nSlice * 7 + 5] == null)
		{
			cValues[nSlice * 7 + 5] = new BigDecimal(0);
		}
		cValues[nSlice * 7 + 5] = cValues[nSlice * 7 + 5].add(rstMgt.bkGetBigDecimal(STR_COL_FIXINPUTAMOUNT));
			
	
		/*动态投入量*/
		if(cValues[nSlice * 7 + 6] == null)
		{
			cValues[nSlice * 7 + 6] = new BigDecimal(0);
		}
		cValues[nSlice * 7 + 6] = cValues[nSlice * 7 + 6].add(rstMgt.bkGetBigDecimal(STR_COL_DYNINPUTAMOUNT));

		pDetail.setCValues(cValues);
	}
			

	
	/**
	* 注意变量的定义顺序
	*/
	
	public ArrayList<String> oReqTableIndex;
}
