package com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanAddinDefault;

import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanCommon.GPlanCommon.EItemType;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanCommon.GPlanCommon.TItemBom;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanCommon.GPlanCommon.TItemInfo;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanData.GPlanData.TPlanDetail;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanModel.CCalendarInfo;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanModel.CItemMrp;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanModel.CPlanInfo;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanModel.GAlgoMath;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanModel.IPlanAddin;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

import java.math.BigDecimal;

/// 计算提前期附加类
public class CLeadTime implements IPlanAddin
{
	private MBillContext mContext;
	/// Plan information object.
	private CPlanInfo m_oPlanInfo;
	private CCalendarInfo m_oCalendar;
	private int m_nTotalSlices, m_nPlanTypeID;

	public CLeadTime(MBillContext _context)
	{
		mContext = _context;
	}

	/// Implement IPlanAddin interface:

	@Override
	public String GetAuthor()
	{
		return mContext.getEnv().getCorpName();
	}

	@Override
	public String GetName()
	{
		return "DefaultLeadTime";
	} //Compact name of adding class

	@Override
	public Object GetValue(String sName)
	{
		return null;
	}

	@Override
	public String GetVersion()
	{
		return "1.0";
	}

	// 附加类初始化
	/// Initializing function
	//-------------------------------------------------------------------------
	//
	// Input:	oPlanInfo : CPlanInfo object.
	//
	//-------------------------------------------------------------------------
	@Override
	public void Init(CPlanInfo oPlanInfo) throws Throwable
	{
		m_oPlanInfo = oPlanInfo;
		// The calendar, slice count and plan type ID are cached here, so Init must run before
		// ProcTable.
		m_oCalendar = m_oPlanInfo.getCalendar();
		m_nTotalSlices = m_oCalendar.getTotalSlices();
		m_nPlanTypeID = m_oPlanInfo.getPlanConfig().getNID();
	}

	// 附加类终止
	/// Terminating function
	@Override
	public void Term()
	{
		//-------------------------------------------------------------------------
		// Release interface objects and invalidate variables
		//-------------------------------------------------------------------------
		m_nTotalSlices = 0;
		m_oCalendar = null;
		m_oPlanInfo = null;
	}

	// 提前期计算
	@Override
	public void ProcTable(TItemInfo pItemInfo, CItemMrp pTable) throws Throwable
	{
		pLeadTime(pItemInfo, pTable);
	}

	@Override
	public void ProcDetail(TItemInfo pItemInfo, TPlanDetail pDetail) throws Throwable
	{
		//No operation.
	}

	@Override
	public int ProcNValue(TItemInfo pItemInfo, TItemBom pItemBom, BigDecimal nValue
	)
	{
		return 0;
	}

	@Override
	public BigDecimal ProcCValue(TItemInfo pItemInfo, TItemBom pItemBom, BigDecimal cValue
	) throws Throwable
	{
		return null;
	}

	@Override
	public BigDecimal ProcFValue(TItemInfo pItemInfo, TItemBom pItemBom, BigDecimal fValue)
	{
		return null;
	}

	@Override
	public void ProcItem(TItemInfo pItemInfo) throws Throwable
	{
		//No operation.
	}

	@Override
	public void ProcPlan(Env env) throws Throwable
	{
		//No operation.
	}

	//Set a value on the adding-class.
	@Override
	public void SetValue(String sName, Object vValue)
	{
	}

	//-------------------------------------------------------------------------
	//
	// Input:	pTable : CItemMrp typed pointer, mrp table of item, which stores all information
	//						such as markers, time-segment dates and the receipt, shortage, onhand.
	//			pItemInfo : TItem typed pointer, item master information.
	// 查询对于每一笔计划投入行，根据输入提前期，倒排计算出计划投入日期.
	//
	//-------------------------------------------------------------------------
	private void pLeadTime(TItemInfo pItemInfo, CItemMrp pTable) throws Throwable
	{
		{
			//-------------------------------------------------------------------------
			// Scan mrp table
			//-------------------------------------------------------------------------
			int nSliceDayS, nBackwardDay, nExecuteDate;
			BigDecimal cLeadTime;

			TPlanDetail pPlanDetail = null;

			// Scanning starts at slice 1, so the overdue slice 0 never gets an execute date from
			// this pass.
			for (int nSliceIndex = 1; nSliceIndex <= m_nTotalSlices; nSliceIndex++)
			{
				pPlanDetail = pTable.getPlanDetail(nSliceIndex);

				// Only positive planned input is scheduled. Zero or negative slices keep their
				// existing execute date and amounts.
				if (pPlanDetail.getCPlannedIn().compareTo(new BigDecimal(0)) > 0)
				{
					//Get period information.
					RefParameter<Integer> rnSliceDayS = new RefParameter<Integer>();
					RefParameter<Integer> rnSliceDayE = new RefParameter<Integer>();
					RefParameter<Integer> rnWorkDays = new RefParameter<Integer>();
					m_oCalendar.getSlice(nSliceIndex, rnSliceDayS, rnSliceDayE, rnWorkDays);

					nSliceDayS = rnSliceDayS.getValue().intValue();

					//Get lead-time of item on this slice.
					RefParameter<BigDecimal> rcLeadTime = new RefParameter<BigDecimal>();
					//Calc the time of planned input.
					nBackwardDay = InputDay(m_oCalendar, pItemInfo, nSliceDayS, pPlanDetail.getCPlannedIn(), rcLeadTime);
					cLeadTime = rcLeadTime.getValue();
					// The unrounded lead time is stored on the detail. The whole-day value
					// returned by InputDay may differ from it.
					pPlanDetail.setCTimeInAdvance(cLeadTime);

					// A non-positive day means the lead time reaches before the calendar start.
					// The date is then moved to the first work day, and ExecuteAdvise is set to 1
					// to mark the row as reset.
					if (nBackwardDay <= 0)
					{
						//WARNING: Execute earliest date for PR/MO should not prior to current date, the detail will be reset.

						//First calendar day.
						nExecuteDate = m_oCalendar.WorkDay2Day(1);

						//Update detail info.
						pPlanDetail.setNExecuteAdvise(1);
					}
					else
					{
						//Execution day has calculated.
						nExecuteDate = nBackwardDay;
						pPlanDetail.setNExecuteAdvise(0);
					}
					pPlanDetail.setNExecuteDate(nExecuteDate);
					// The demand end date is pushed out so it is never earlier than the execute
					// date.
					if (pPlanDetail.getNExecuteDate() > VariantConvertor.toInt(pPlanDetail.getNDemandDateEnd()))
					{
						pPlanDetail.setNDemandDateEnd(pPlanDetail.getNExecuteDate());
					}
					//执行量=投入量
					if (m_nPlanTypeID == 1)
					{
						pPlanDetail.setCExecuteAmount(pPlanDetail.getCPlannedInNew());
					}
					else
					{
						pPlanDetail.setCExecuteAmount(pPlanDetail.getCPlannedIn());
					}
					// The realized amount is reset to zero each time a slice is rescheduled.
					pPlanDetail.setCRealizeAmount(new BigDecimal(0));

					// The changed detail is written back to the table explicitly.
					pTable.setPlanDetail(nSliceIndex, pPlanDetail);
				}
			}
		}
	}

	//-------------------------------------------------------------------------
	//
	// Input:	oCalendar : CCalendarInfo typed.
	//			pItemInfo : TItemInfo typed pointer, item master.
	//			nNeedDate : required day of item.
	//			cNeedAmount : required value of item.
	// Output:	rcLeadTime : lead-time.
	// Return:	planned input day.
	//
	//-------------------------------------------------------------------------
	public int InputDay(CCalendarInfo oCalendar, TItemInfo pItemInfo, int nNeedDate, BigDecimal cNeedAmount
	, RefParameter<BigDecimal> rcLeadTime
	)
	throws Throwable
	{
		{
			// The result may be 0 or negative. The caller treats a non-positive result as "before
			// the calendar start".
			int nInputDay = 0;
			//Get lead time of item.
			int nLeadDay = LeadTime(pItemInfo, cNeedAmount, rcLeadTime);

			//-------------------------------------------------------------------------
			// Check item control flag.
			//-------------------------------------------------------------------------
			if ((pItemInfo.getNItemType() == EItemType.IT_PURCHASE)
			 || (pItemInfo.getNItemType() == EItemType.IT_OUT_SOURCE))
			{
				//采购件、外协件
				//采购件、外协件向后排提前期天数,过节要排到后面，非采购件向前排
				nInputDay = m_oCalendar.AheadDay(nNeedDate, nLeadDay, true);
				// FindWorkDay is skipped for a non-positive day, so that value reaches the caller
				// unchanged.
				if (nInputDay > 0)
				{
					//Put forward to nearest work day, return actual backward days.
					nInputDay = m_oCalendar.FindWorkDay(nInputDay, false);
				}
			}
			else
			{
				//向前排提前期天数,包括节假日。
				nInputDay = m_oCalendar.AheadDay(nNeedDate, nLeadDay, false);
			}
			return nInputDay;
		}
	}

	//-------------------------------------------------------------------------
	//
	// Input:	pItemInfo : TItemInfo typed pointer type.
	//			cInputAmount : planned in Amount of item.
	// Output:	rcLeadTime : lead-time of item.
	// Return:	lead-time in whole days.
	//
	//-------------------------------------------------------------------------
	public int LeadTime(TItemInfo pItemInfo,
	                    BigDecimal cInputAmount
	                    , RefParameter<BigDecimal> rcLeadTime
	                    ) throws Throwable
	{
		{
			BigDecimal cLotSize = pItemInfo.getCLotSizeIn();
			BigDecimal cPreTimeFixed = pItemInfo.getCPreTimeFixed();
			BigDecimal cPreTimeFloat = pItemInfo.getCPreTimeFloat();
			BigDecimal cLeadTime = null;

			// A lot size of zero or below disables float time, and only the fixed lead time is
			// used.
			if (cLotSize.compareTo(new BigDecimal(0)) <= 0)
			{
				//Fixed amount.No float of lead-time,
				cLeadTime = cPreTimeFixed;
			}
			else
			{
				RefParameter<BigDecimal> rcInputAmount = new RefParameter<BigDecimal>(cInputAmount);
				// The float time is multiplied by the count that AlgoBatchU returns for the lot
				// size and the amount. For example, fixed 2, float 0.5 and a count of 3 gives 3.5.
				cLeadTime = cPreTimeFixed.add((cPreTimeFloat.multiply(new BigDecimal(GAlgoMath.AlgoBatchU(cLotSize, rcInputAmount)))));

			}

			rcLeadTime.refValue = cLeadTime;

			BigDecimal cLeadDay = cLeadTime;
			// The result is read from the reference AlgoBatchU updates, not from its return value.
			RefParameter<BigDecimal> rcLeadDay = new RefParameter<BigDecimal>(cLeadDay);
			GAlgoMath.AlgoBatchU(new BigDecimal(1), rcLeadDay);
			cLeadDay = rcLeadDay.getValue();

			// intValue drops any fraction still left after the AlgoBatchU call.
			int irs = cLeadDay.intValue();

			return irs;
		}
	}
}
