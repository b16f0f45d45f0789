package com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanAddinDefault;

import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPInit.GUIUtil;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanCommon.CItemBomArray;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanCommon.GPlanCommon.EItemReqType;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanCommon.GPlanCommon.TItemBom;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanCommon.GPlanCommon.TItemInfo;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanCommon.GPlanCommon.TItemReq;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanData.GPlanData.TPlanDetail;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanModel.CItemMrp;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanModel.CPlanInfo;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanModel.GAlgoPlan;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanModel.IPlanAddin;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

import java.math.BigDecimal;

/// 用以展开物料BOM的系统默认附加类(缺省的算法将主生产计划等价)
public class CItemExplode implements IPlanAddin {
	private MBillContext mContext;
	/// Plan information object.
	private CPlanInfo m_oPlanInfo;
	private Boolean m_bInheritBatchNo;

	public CItemExplode(MBillContext _context) {
		mContext = _context;
	}

	/// Implement IPlanAddin interface:

	@Override
	public String GetAuthor() {
		return mContext.getEnv().getCorpName();
	}

	@Override
	public String GetName() {
		return "DefaultItemExplode";
	} //Compact name of adding class

	@Override
	public Object GetValue(String sName) {
		return null;
	}

	@Override
	public String GetVersion() {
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
	public void Init(CPlanInfo oPlanInfo) throws Throwable {
		m_oPlanInfo = oPlanInfo;

		//-------------------------------------------------------------------------
		// Get parameters
		//-------------------------------------------------------------------------

		//from UIUtlBaseInfo table
		Boolean bInheritBatchNo = true;
		String sInheritBatchNo = GUIUtil.UIUtlBaseInfo("InheritBatchNo", "PP");
		if (sInheritBatchNo.length() > 0) {
			bInheritBatchNo = VariantConvertor.toBoolean(sInheritBatchNo);
		}
		// Batch number inheritance follows the setting read above, and is on when none is set.
		m_bInheritBatchNo = bInheritBatchNo;
	}

	// 附加类终止
	/// Terminating function
	@Override
	public void Term() {
		//-------------------------------------------------------------------------
		// Release interface objects and invalidate variables
		//-------------------------------------------------------------------------
		m_oPlanInfo = null;
	}

	// 物料BOM展开
	@Override
	public void ProcTable(TItemInfo pItemInfo, CItemMrp pTable) throws Throwable {
		pItemExplode(pItemInfo, pTable);
	}

	// 物料需求后处理
	@Override
	public void ProcDetail(TItemInfo pItemInfo, TPlanDetail pDetail) throws Throwable {
		//No operation.
	}

	// 物料NValues后处理
	@Override
	public int ProcNValue(TItemInfo pItemInfo, TItemBom pItemBom, BigDecimal nValue) {
		return 0;
	}

	// 物料CValues后处理
	@Override
	public BigDecimal ProcCValue(TItemInfo pItemInfo, TItemBom pItemBom, BigDecimal cValue) throws Throwable {
		return null;
	}

	// 物料FValues后处理
	@Override
	public BigDecimal ProcFValue(TItemInfo pItemInfo, TItemBom pItemBom, BigDecimal fValue) {
		return null;
	}

	// 物料处理
	@Override
	public void ProcItem(TItemInfo pItemInfo) throws Throwable {
		//No operation.
	}

	// 计划处理
	@Override
	public void ProcPlan(Env env) throws Throwable {
		//No operation.
	}

	//Set a value on the adding-class.
	@Override
	public void SetValue(String sName, Object vValue) {
	}

	//Internal services(BOM展开)
	//-------------------------------------------------------------------------
	//
	// Input:	pItemInfo : TItemInfo typed pointer, item master information.
	//			pTable : CItemMrp typed pointer, plan table.
	// Return :	BOM 已经展开.
	//
	//-------------------------------------------------------------------------
	private void pItemExplode(TItemInfo pItemInfo, CItemMrp pTable) throws Throwable {
		//-------------------------------------------------------------------------
		// 针对需求创建零件需求
		//-------------------------------------------------------------------------
		{
			// Items without a BOM create no part demands, so the whole pass is skipped for them.
			if (!GAlgoPlan.AlgoItemHasBom(pItemInfo)) {
				return;
			}

			// An empty BOM array means no requirements are added for any slice.
			CItemBomArray aBoms = pTable.getItemBom();
			TPlanDetail pPlanDetail = null;

			int nSliceIndex = 0, nSliceTotal = 0;
			// The loop runs from 0 to the total inclusive, so the overdue slice 0 is exploded too
			// and its planned input still creates component demand.
			for (nSliceIndex = 0, nSliceTotal = m_oPlanInfo.getCalendar().getTotalSlices(); nSliceIndex <= nSliceTotal; nSliceIndex++)
			//Consider the actual output on the OVERDUE(0-th) slice
			{
				//获取主需求
				pPlanDetail = pTable.getPlanDetail(nSliceIndex);

				// compareTo ignores scale, so a zero such as 0.00 also counts as zero. Any
				// non-zero planned input, including a negative one, is exploded.
				if (pPlanDetail.getCPlannedIn().compareTo(new BigDecimal(0)) != 0) {
					// One requirement is added per BOM line per slice. With 3 BOM lines and 2
					// active slices, 6 requirements are added.
					for (TItemBom pItemBom : aBoms) {
						TItemReq pReqTemp = new TItemReq();
						pReqTemp.setNID(pTable.getReqTable().getNItemID());
						pReqTemp.setSCode(pTable.getReqTable().getSBatchNo());
						pReqTemp.setNAuxID1(0);
						pReqTemp.setNAuxID2(0);
						pReqTemp.setNAuxID3(0);
						pReqTemp.setNSourceType(EItemReqType.IR_ON_BOM);
						pReqTemp.setNSourceID(0);
						pReqTemp.setNReqDate(0);
						pReqTemp.setCReqValue(new BigDecimal(0));

						TItemReq pItemReq = pReqTemp;

						// The item ID and batch number set above are replaced here, so the
						// requirement always targets the component, not the parent.
						pItemReq.setNID(pItemBom.getNChildID());
						pItemReq.setSCode(""); //Default:NO batch no. enforcement

						//物料标识为按批管理的,要把批号传递
						if (m_bInheritBatchNo) {
							RefParameter<TItemInfo> rpItemInfoTemp = new  RefParameter<TItemInfo>();
							// The batch number is passed down only when the child is found in the
							// item cache, is batch-managed, and the parent slice carries a
							// non-empty batch number. Otherwise the code stays empty and NAuxID1
							// stays 0.
							if (m_oPlanInfo.getItemInfoCache().FetchByID(pItemReq.getNID(), rpItemInfoTemp)) {
								TItemInfo pItemInfoTemp = rpItemInfoTemp.getValue();
								if (pItemInfoTemp.getBIsBatchManage() && pPlanDetail.getSBatchNo().length() > 0) {
									//Only batch-controlled item need to inherit the batch no.
									pItemReq.setSCode(pPlanDetail.getSBatchNo()); //Inherit the batch no. from sales order.
									pItemReq.setNAuxID1(pPlanDetail.getNAuxID1()); //Relevance with parent assembly
								}
							}
						}

						// The requirement is linked to the parent slice's bill detail, and its due
						// date is the parent slice's execute date.
						pItemReq.setNSourceID(pPlanDetail.getNBillDtlID());
						pItemReq.setNSourceType(EItemReqType.IR_ON_BOM);
						pItemReq.setNReqDate(pPlanDetail.getNExecuteDate());
						pItemReq.setCReqValue(pCalcReqValue(pItemInfo, pItemBom, pPlanDetail.getCPlannedIn()));

						// NAuxID2 is always copied from the parent slice, whether or not the batch
						// number was inherited.
						pItemReq.setNAuxID2(pPlanDetail.getNAuxID2()); //Relevance with parent assembly

						//Add requirement object into the general demands table.
						pTable.getPartDemands().add(pItemReq);
					}
				}
			}
		}
	}

	//-------------------------------------------------------------------------
	//
	// Input:	pItemInfo : TItemInfo typed pointer, item master information.
	//			pItemBom : BOM line of the component.
	//			cPlannedIn : planned input amount of the parent item.
	// Return:	CValue,计算需求量.
	//
	//-------------------------------------------------------------------------
	private BigDecimal pCalcReqValue(TItemInfo pItemInfo, TItemBom pItemBom, BigDecimal cPlannedIn) throws Throwable {
		BigDecimal calcReqValue = null;
		{
			// A non-zero FAmount is returned as is, without using cPlannedIn.
			if (pItemBom.getFAmount().compareTo(new BigDecimal(0)) != 0) {
				//Zoom coefficient exists, calc the required value directly.
				return pItemBom.getFAmount();
			}

			//-------------------------------------------------------------------------
			// 对固定类组件进行特殊处理
			// 为属性类型，用于计算组件比例的参考值
			//-------------------------------------------------------------------------
			if (pItemBom.getCAmountDenominator().compareTo(new BigDecimal(0)) <= 0) {
				//Invalid parameter.
				calcReqValue = cPlannedIn.multiply(pItemBom.getFAmount());
			} else {
				// Rounding mode 4 is BigDecimal.ROUND_HALF_UP, applied at 4 decimal places. For
				// example, planned input 10 with numerator 2 and denominator 3 gives 6.6667.
				calcReqValue = cPlannedIn.multiply(pItemBom.getCAmountNumerator()).divide(pItemBom.getCAmountDenominator(), 4, 4);
			}

			// Only wastage rates in [0, 1) are applied; any other rate leaves the value unchanged,
			// which also avoids dividing by zero at a rate of 1. For example, 20 at a rate of 0.2
			// gives 20 / 0.8 = 25.0000.
			if (pItemBom.getFWastageRate().compareTo(new BigDecimal(0)) >= 0 && pItemBom.getFWastageRate().compareTo(new BigDecimal(1)) < 0) {
				//Calculate considering the wastage rate
				calcReqValue = calcReqValue.divide(new BigDecimal(1).subtract(pItemBom.getFWastageRate()), 4, 4);
			}

			return calcReqValue;
		}
	}
}
