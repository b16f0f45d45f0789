/*
 * Plan add-in that runs a whole MRP calculation when ProcPlan is called; its other hooks do
 * nothing or return fixed values. Under a database lock named "MRP" it checks the calendar, stamps
 * the plan head with the MPS bill ID and lets the demand add-in run. It then calculates items
 * level by level, feeding each item's component demands back into the requirement table. The store
 * add-in, the detail send-down and an optional pushdown add-in follow, in that order.
 */
package com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanModel;

import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPInit.GData;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPInit.GError;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPInit.GUIUtil;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanCommon.CItemInfoCache;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanCommon.GPlanCommon.GPlanCommon;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanCommon.GPlanCommon.TItemBom;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanCommon.GPlanCommon.TItemInfo;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanData.GPlanData.TPlanConfig;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanData.GPlanData.TPlanDetail;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanData.GPlanData.TPlanHead;
import com.vellelia.myerp.mid.BKGNTPP.BKPPEx.MRPPlan;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

import java.math.BigDecimal;

/**
 * 功能： MRP 驱动器
 * 
 *
 */
public class CMrpDriver implements IPlanAddin {

	/**************************************************************************
	 * Private members
	 **************************************************************************/

	// General program data

	private MBillContext mContext;
	/**
	 * Set by Init and cleared by Term; the MRP run reads it throughout, so ProcPlan must come
	 * after Init and before Term.
	 */
	private CPlanInfo m_oPlanInfo; // MPS 及运算规则信息
	/**
	 * Read from the "BillID" run option on each run, then used as the plan head's source ID and
	 * passed to the demand add-in as "MpsID".
	 */
	private int m_nPlanMpsID; // 运算 MPS ID

	public CMrpDriver(MBillContext oBillContext) {
		this.mContext = oBillContext;
	}

	/**
	 * 功能： 构造实例的程序开发商的名称
	 * 
	 */
	@Override
	public String GetAuthor() {
		return mContext.getEnv().getCorpName();
	}

	/**
	 * 功能： 构造该实例程序开发商构造该实例的函数名（或类名）
	 * 
	 */
	@Override
	public String GetName() {
		return "CMrpDriver";
	}

	/**
	 * 功能： 查询外码对应的内码值
	 * 
	 */
	@Override
	public Object GetValue(String sName) {
		return null;
	}

	/**
	 * 功能： 构造该实例的版本号
	 * 
	 */
	@Override
	public String GetVersion() {
		return "1.0";
	}

	/**
	 * 功能： 初始化该实例的运算过程
	 * 
	 */
	@Override
	public void Init(CPlanInfo oPlanInfo) throws Throwable {
		// Save plan data
		m_oPlanInfo = oPlanInfo;
	}

	/**
	 * 功能： 运算过程中对指定CValue数据节点的调用点
	 * 
	 */
	@Override
	public BigDecimal ProcCValue(TItemInfo pItemInfo, TItemBom pItemBom, BigDecimal cValue) throws Throwable {
		return null;
	}

	/**
	 * 功能： 物料运算中对指定 TPlanDetail 数据节点的调用点
	 * 
	 */
	@Override
	public void ProcDetail(TItemInfo pItemInfo, TPlanDetail pDetail) throws Throwable {
	}

	/**
	 * 功能： 运算过程中对指定 FValue 数据节点的调用点
	 * 
	 */
	@Override
	public BigDecimal ProcFValue(TItemInfo pItemInfo, TItemBom pItemBom, BigDecimal fValue) {
		return null;
	}

	/**
	 * 功能： 物料运算的调用点
	 * 
	 */
	@Override
	public void ProcItem(TItemInfo pItemInfo) throws Throwable {
	}

	/**
	 * 功能： 运算过程中对指定 NValue 数据节点的调用点
	 * 
	 */
	@Override
	public int ProcNValue(TItemInfo pItemInfo, TItemBom pItemBom, BigDecimal nValue) {
		return 0;
	}

	/**
	 * 功能： 在计划问题的运算将要或者已经结束后执行的操作
	 * 
	 */
	@Override
	public void ProcPlan(Env env) throws Throwable {
		pRunMrpLock(env);
	}

	/**
	 * 功能： 投料情况
	 * 
	 */
	@Override
	public void ProcTable(TItemInfo pItemInfo, CItemMrp pTable) throws Throwable {
	}

	/**
	 * 功能： 设置上下文参数值
	 * 
	 */
	@Override
	public void SetValue(String sName, Object vValue) {
	}

	/**
	 * 功能： 结束该实例的运算过程
	 * 
	 */
	@Override
	public void Term() {
		m_oPlanInfo = null;
	}

	/**
	 * 功能： DB 锁定包装
	 * 
	 * @throws Throwable
	 */
	private void pRunMrpLock(Env oEnv) throws Throwable {
		Boolean bLock = false;
		try {
			// Any failure here leaves bLock false, so the catch reports it as error 25110 (MRP
			// busy) instead of rethrowing it.
			GData.DBLock(mContext, "MRP", -1);
			bLock = true;
			pRunMrp(oEnv);
			if (bLock == true)
				GData.DBUnlock(mContext, "MRP", -1);
		} catch (Throwable e) {
			// Once the lock is held, a failed run releases it and rethrows the original error.
			if (bLock == true) {
				GData.DBUnlock(mContext, "MRP", -1);
				throw e;
			} else {
				throw new BKError(25110, "CMrpDriver.pRunMrpLock", // 25110
						GError.ErrPack("Some user was running MRP, please run it later."));
			}
		}
	}

	/**
	 * 功能： 工厂 MRP 管理控制
	 * 
	 * @throws Throwable
	 */
	private void pRunMrp(Env oEnv) throws Throwable {
		try {
			// Pre-check plan environment and parameters
			pPreCheck();

			// Get planning environment
			m_nPlanMpsID = VariantConvertor.toInt(m_oPlanInfo.RunOptions().get("BillID")); // 运算 MPS ID
			TPlanHead pPlanHead = m_oPlanInfo.getPlanHead();
			// The head records source type 0 with the MPS ID and is written back through
			// setPlanHead.
			pPlanHead.setNSourceType(0);
			pPlanHead.setNSourceID(m_nPlanMpsID);
			m_oPlanInfo.setPlanHead(pPlanHead);

			TPlanConfig pPlanConfig = m_oPlanInfo.getPlanConfig();
			IPlanAddin addinDemand = m_oPlanInfo.getPlanAddin(pPlanConfig.getSAddinDemand());
			if (addinDemand != null) {
				// The demand add-in's ProcPlan runs before the level loop, which reads the
				// requirement table.
				addinDemand.SetValue("MpsID", m_nPlanMpsID);
				addinDemand.ProcPlan(oEnv);
			}

			CReqTable oReqTable = m_oPlanInfo.getReqTable();
			CItemInfoCache cItemInfoCache = m_oPlanInfo.getItemInfoCache();

			// make item mrp
			CItemMrp.m_nAutoID = 0; // initialization
			// Levels run from 0 to the maximum inclusive, and each pass handles only items on that
			// BOM level, so level n is finished before level n+1 and later levels see the demands
			// appended earlier.
			for (int nItemLevel = 0; nItemLevel <= m_oPlanInfo.getMaxItemLevel(); nItemLevel++) {
				int nReqTableIndex = 0;
				for (nReqTableIndex = 0; nReqTableIndex < oReqTable.oReqTableIndex
						.size(); nReqTableIndex++) {
					TReqTable pReqTable = oReqTable
							.get(oReqTable.oReqTableIndex.get(nReqTableIndex));
					RefParameter<TItemInfo> rpItemInfo = new RefParameter<TItemInfo>();
					if (cItemInfoCache.FetchByID(pReqTable.getNItemID(), rpItemInfo)) {
						TItemInfo pItemInfo = rpItemInfo.getValue();
						// Items that lack a positive ID, are not MRP items, sit on another level
						// or have an invalid status are skipped, as are IDs missing from the
						// cache.
						if (pItemInfo.getNID() <= 0 || pItemInfo.getBIsMrpItem() == false
								|| pItemInfo.getNBomLevel() != nItemLevel
								|| GPlanCommon.DictIsValid(pItemInfo.getNStatus()) == false) {
							continue;
						}
						BigDecimal SafeStockGuard = pReqTable.getCValues()[0] == null ? new BigDecimal(0)
								: pReqTable.getCValues()[0];				

						// An item is calculated if it has requirements or its first value (null
						// counts as 0) is below its safe-stock guard: with no requirements, value
						// null and guard 10, 0 < 10 so it still runs; with value 10 it is skipped.
						if (oReqTable.IsReqEmpty(pReqTable) == false
								|| SafeStockGuard.compareTo(pItemInfo.getCSafeStockGuard()) < 0) { // 物料需要输出
							CItemMrp oItemMrp = new CItemMrp(mContext);
							oItemMrp.Init(m_oPlanInfo);
							oItemMrp.setReqTable(pReqTable);
							oItemMrp.ProcItem(pItemInfo);
							// Results are appended to the shared detail file, and the item's
							// component demands join the requirement table for later passes.
							oItemMrp.SaveToFile(m_oPlanInfo.getPlanDetailFile(), true);
							oReqTable.AppendReqArray(oItemMrp.getPartDemands());
						}
					}
				}
			}

			// Store Plan
			IPlanAddin addinStore = m_oPlanInfo.getPlanAddin(pPlanConfig.getSAddinPlanStore());
			if (addinStore != null) {
				addinStore.ProcPlan(oEnv);
			}

			// Save all detail grid data
			MRPPlan oMRPPlan = new MRPPlan(mContext);
			oMRPPlan.Senddown(m_oPlanInfo.getPlanConfig(), m_oPlanInfo.getPlanHeadID(), m_oPlanInfo.RunOptions());

			// execute pushdown
			if ((pPlanConfig.getSAddinPushdown() != null) && (pPlanConfig.getSAddinPushdown().length() > 0)) {
				IPlanAddin addinPushdown = m_oPlanInfo.getPlanAddin(pPlanConfig.getSAddinPushdown());
				if (addinPushdown != null) {
					addinPushdown.ProcPlan(oEnv);
				}
			}
		} catch (Throwable e) {
			throw e;
		}

	}

	/**
	 * 功能： 运算前检查
	 * 
	 * @throws Throwable
	 */
	private void pPreCheck() throws Throwable {
		String ERR_SRC = "CMrpDriver.pPreCheck";
		// Check scheduling calendar
		if (m_oPlanInfo.getCalendar() == null) {
			throw new BKError(25126, ERR_SRC, // 25126
					GUIUtil.UIUtlTrans(mContext, "Calendar information not provided."));
		}

		// Check number of work days
		if (m_oPlanInfo.getCalendar().getTotalWorkDays() <= 0) {
			throw new BKError(25126, ERR_SRC, // 25126
					GUIUtil.UIUtlTrans(mContext, "No valid work day in plan time range."));
		}
	}

}
