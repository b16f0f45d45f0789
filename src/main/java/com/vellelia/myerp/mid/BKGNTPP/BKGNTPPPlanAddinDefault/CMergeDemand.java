/*
 * Merges order, forecast and MRP requirement amounts on each time slice of an item's MRP table
 * into that slice's total and net requirement. Init must run first: it stores the slice count and
 * turns plan configuration ID 1 or 2 into the plan type, and rejects any other ID. ProcTable is
 * the only hook that does work. It sends the table through pMergeDemand, which fills slice 0 from
 * orders plus MRP demand. Slices 1 to the total are filled through pMergeValue, using the item's
 * zone A strategy up to the clamped time fence and its zone B strategy after it.
 */
package com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanAddinDefault;

import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPInit.GError;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanAddinDefault.EDemandControl;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanCommon.GPlanCommon.GPlanCommon;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanCommon.GPlanCommon.TItemBom;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanCommon.GPlanCommon.TItemInfo;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanData.GPlanData.TPlanConfig;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanData.GPlanData.TPlanDetail;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanModel.CItemMrp;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanModel.CPlanInfo;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanModel.EPlanType;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanModel.GAlgoMath;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanModel.IPlanAddin;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

import java.math.BigDecimal;

/// 需求合并附加类
public class CMergeDemand implements IPlanAddin
{
	private MBillContext mContext;
	/// Plan information object.
	private CPlanInfo m_oPlanInfo;
	/**
	 * Set in Init; the time fence is clamped to it and it is the last slice index scanned.
	 */
	private int m_nTotalSlices;
	/**
	 * Chosen in Init from the plan configuration ID; pMergeDemand compares it with PT_MPS to pick
	 * how each slice's demand is built.
	 */
	private EPlanType m_nPlanType;

	public CMergeDemand(MBillContext _context)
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
		return "DefaultMergeDemand";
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
		m_nTotalSlices = m_oPlanInfo.getCalendar().getTotalSlices();
		TPlanConfig planConfig = m_oPlanInfo.getPlanConfig();

		// Only IDs 1 and 2 are accepted, so this addin cannot initialize under any other plan
		// configuration.
		if (planConfig.getNID() == 1)
		{
			m_nPlanType = EPlanType.valueOf(1);
		}
		else if (planConfig.getNID() == 2)
		{
			m_nPlanType = EPlanType.valueOf(2);
		}
		else
		{
			// Error 25102 stops initialization and reports the unsupported configuration ID.
			throw new BKError(25102, "CPlanInfo.pLoadPlanAddin", GError.ErrPack("Plan type[%s] doesn't supported on this requirement merge addin.", planConfig.getNID()));
		}
	}

	// 附加类终止
	/// Terminating function
	@Override
	public void Term()
	{
		//-------------------------------------------------------------------------
		// Release interface objects and invalidate variables
		//-------------------------------------------------------------------------
		m_oPlanInfo = null;
	}

	// 需求合并
	//-------------------------------------------------------------------------
	//
	// Input:	pItemInfo : TItemInfo typed pointer, item master information.
	//			pTable : CItemMrp table.
	//
	//-------------------------------------------------------------------------
	@Override
	public void ProcTable(TItemInfo pItemInfo, CItemMrp pTable) throws Throwable
	{
		// The item's demands must already be in the table; this pass only rewrites the requirement
		// fields.
		pMergeDemand(pItemInfo, pTable);
	}

	/**
	 * ProcDetail, ProcItem and ProcPlan do nothing, ProcNValue returns 0, and ProcCValue and
	 * ProcFValue return null.
	 */
	@Override
	public void ProcDetail(TItemInfo pItemInfo, TPlanDetail pDetail) throws Throwable
	{
		//No operation.
	}

	@Override
	public int ProcNValue(TItemInfo pItemInfo, TItemBom pItemBom, BigDecimal nValue) 
	{
		return 0;
	}

	@Override
	public BigDecimal ProcCValue(TItemInfo pItemInfo, TItemBom pItemBom, BigDecimal cValue) throws Throwable
	{
		return null;
	}

	@Override
	public BigDecimal ProcFValue(TItemInfo pItemInfo, TItemBom pItemBom, BigDecimal fValue)
	{
		return null;
	}

	@Override
	public void ProcItem(TItemInfo pItemInfo) throws Throwable{
		//No operation.
	}

	@Override
	public void ProcPlan(Env env) throws Throwable{
		//No operation.
	}

	//Set a value on the adding-class.
	@Override
	public void SetValue(String sName, Object vValue) 
	{
	}

	//Internal services(需求合并)
	//-------------------------------------------------------------------------
	//
	// Input:	pItemInfo : TItemInfo typed pointer, item master information.
	//			pTable : CItemMrp table.
	//
	//-------------------------------------------------------------------------
	private void pMergeDemand(TItemInfo pItemInfo, CItemMrp pTable) throws Throwable
	{
		 
		// Any failure while merging is rethrown as error 25101, which names the item and carries
		// only the inner message text.
		try
		{
			//-------------------------------------------------------------------------
			// Get item's demand control information
			//-------------------------------------------------------------------------
			/**
			 * @brief 是否主计划物料.
			 */
			Boolean bIsMpsItem = pItemInfo.getBIsMpsItem();
			
			/**
			 * @brief 时区A物料需求合并方式
			 */
			EDemandControl nControlA = pItemInfo.getNDemandControlA();
			
			/**
			 * @brief 时区B物料需求合并方式.
			 */
			EDemandControl nControlB = pItemInfo.getNDemandControlB();
			
			/**
			 * @brief 时区分割点.
			 */
			int nTimeFence = pItemInfo.getNTimeFence();
			// Keeps the fence within 0..m_nTotalSlices. With 3 slices, a fence of 5 becomes 3, so
			// every slice uses zone A. A negative fence becomes 0, so every slice uses zone B.
			if (nTimeFence < 0)
			{
				nTimeFence = 0;
			}
			else if (nTimeFence > m_nTotalSlices)
			{
				nTimeFence = m_nTotalSlices;
			}

			//-------------------------------------------------------------------------
			// Scan planned table
			//-------------------------------------------------------------------------
			int nSliceIndex, nSliceTotal;
			TPlanDetail pDetail = null;

			//Initial-stock.
			pDetail = pTable.getPlanDetail(0);

			// Slice 0 ignores forecast and the merge strategy; its demand is always orders plus
			// MRP requirement.
			BigDecimal cDemand = pDetail.getCRequirementORD().add(pDetail.getCRequirementMRP());
				

			// The detail is written back only when the amount changed. compareTo treats 5.0 and
			// 5.00 as equal, so a change of scale alone does not count.
			if (cDemand.compareTo(pDetail.getCRequirementAll()) != 0)
			{
				pDetail.setCRequirementAll(cDemand);
				pDetail.setCRequirement(cDemand);
				pTable.setPlanDetail(0,pDetail);
			}

			for (nSliceIndex = 1, nSliceTotal = m_nTotalSlices; nSliceIndex <= nSliceTotal; nSliceIndex++)
			{
				pDetail = pTable.getPlanDetail(nSliceIndex);

				EDemandControl nControl = null;
				// Slices up to and including the fence use strategy A. With a fence of 2, slices 1
				// and 2 use A, and slice 3 onward uses B.
				if (nSliceIndex <= nTimeFence)
				{
					nControl = nControlA;
				}
				else
				{
					nControl = nControlB;
				}

				// Under MPS only orders and forecast are merged; MRP requirement on the slice is
				// not counted.
				if (m_nPlanType == EPlanType.PT_MPS)
				{
					//MPS
					cDemand = pMergeValue(nControl, pDetail.getCRequirementORD(), pDetail.getCRequirementFRC());
				}
				else
				{
					//MRP
					if (!bIsMpsItem)
					{
						// For a non-MPS item, MRP demand is added to orders before merging with
						// forecast. For example, order 10, MRP 5 and forecast 12 under DC_MAXIMUM
						// give max(15, 12) = 15.
						cDemand = pMergeValue(nControl, pDetail.getCRequirementORD().add(pDetail.getCRequirementMRP()), pDetail.getCRequirementFRC());
					}
					else
					{
						// An MPS item planned under MRP takes no forecast; its demand is orders
						// plus MRP requirement.
						cDemand = pDetail.getCRequirementORD().add(pDetail.getCRequirementMRP());
					}
				}

				if (cDemand.compareTo(pDetail.getCRequirementAll()) != 0)
				{
					// Total and net requirement both get the merged value.
					pDetail.setCRequirementAll(cDemand);
					pDetail.setCRequirement(cDemand);
					pTable.setPlanDetail(nSliceIndex,pDetail);
				}
					
			}
		}
		 catch (Throwable t)
		 {
			 throw new BKError(25101,"CMergeDemand.cls\\pMergeDemand",GError.ErrPack("Can't merge item[%s]'s requirement, the internal error is [%s].",GPlanCommon.DictGetItemDesc(pItemInfo), t.getMessage()));
		 
		 }
	}

	//-------------------------------------------------------------------------
	//
	// Input:	nControl : DemandControl_t typed.
	//			cOrder : order amount.
	//			cForecast : forecast amount.
	// Return:	Return a value which is calculated from order amount and
	//			 forecast amount according to the requirement merge strategy.
	//
	//-------------------------------------------------------------------------
	private BigDecimal pMergeValue(EDemandControl nControl,BigDecimal cOrder,BigDecimal cForecast)
	{
		// Example with order 8 and forecast 10: DC_MAXIMUM gives 10, DC_SUMMARY gives 18, DC_ORDER
		// gives 8 and DC_FORECAST gives 10. A null or any other control falls through to the order
		// amount.
		if ((nControl == EDemandControl.DC_MAXIMUM))
		{
			//MAX(order, forecast)
			return GAlgoMath.AlgoMaxC(cOrder, cForecast);
		}
		else if ((nControl == EDemandControl.DC_SUMMARY)) 
		{
			//SUM(order, forecast)
			return cOrder.add(cForecast);
		}
		else if ((nControl == EDemandControl.DC_ORDER)) 
		{
			//ORDER ONLY.
			return cOrder;
		}
		else if ((nControl == EDemandControl.DC_FORECAST)) 
		{
			//FORECAST ONLY.
			return cForecast;
		}
		else
		{
			//WARNING: Unknown demand control.
			//Return the order amount.
			return cOrder;
		}
	}
}
