/*
 * Plan add-in that rewrites a plan's stored data in full: Init keeps the plan info, ProcPlan
 * passes it with the bill context to mdlPlanStore.PlanStoreFull, and Term drops it, so Init must
 * come before ProcPlan. The value hooks return null or 0, and the item, detail and table hooks do
 * nothing.
 */
package com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanAddinStore;

import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanCommon.GPlanCommon.TItemBom;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanCommon.GPlanCommon.TItemInfo;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanData.GPlanData.TPlanDetail;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanModel.CItemMrp;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanModel.CPlanInfo;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanModel.IPlanAddin;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

import java.math.BigDecimal;

/// <summary>
/// 规划插件存储器插件
/// </summary>
public class CDBFull implements IPlanAddin {

	/**
	 * Bill context from the constructor; GetAuthor reads its Env and ProcPlan hands it to the
	 * store routine.
	 */
	private MBillContext mContext;

	/**
	 * Plan info saved by Init and cleared by Term; ProcPlan passes it on, so it is null before
	 * Init and after Term.
	 */
	private CPlanInfo m_oPlanInfo;

	public CDBFull(MBillContext context) {
		this.mContext = context;
	}

	@Override
	public String GetAuthor() {
		return mContext.getEnv().getCorpName();
	}

	@Override
	public String GetName() {
		// Fixed name under which this add-in reports itself.
		return "StoreDbFull";
	}

	@Override
	public Object GetValue(String sName) {

		return null;
	}

	// 版本
	@Override
	public String GetVersion() {

		return "1.0";
	}

	// 初始化
	@Override
	public void Init(CPlanInfo oPlanInfo) throws Throwable {
		// 保存计划信息
		this.m_oPlanInfo = oPlanInfo;
	}

	@Override
	public BigDecimal ProcCValue(TItemInfo pItemInfo, TItemBom pItemBom, BigDecimal cValue) throws Throwable {

		return null;
	}

	@Override
	public void ProcDetail(TItemInfo pItemInfo, TPlanDetail pDetail) throws Throwable {

	}

	@Override
	public BigDecimal ProcFValue(TItemInfo pItemInfo, TItemBom pItemBom, BigDecimal fValue) {

		return null;
	}

	@Override
	public void ProcItem(TItemInfo pItemInfo) throws Throwable {

	}

	@Override
	public int ProcNValue(TItemInfo pItemInfo, TItemBom pItemBom, BigDecimal nValue) {

		return 0;
	}

	@Override
	public void ProcPlan(Env env) throws Throwable {

		// 全量复写计划数据
		mdlPlanStore.PlanStoreFull(mContext, this.m_oPlanInfo);
	}

	@Override
	public void ProcTable(TItemInfo pItemInfo, CItemMrp pTable) throws Throwable {

	}

	@Override
	public void SetValue(String sName, Object vValue) {

	}

	@Override
	public void Term() {
		this.m_oPlanInfo = null;
	}

}
