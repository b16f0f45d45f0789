/*
 * Computes one plan-day detail row for an item. From initial stock, requirements, agreed arrivals
 * and MPS quantities it derives the net requirement, the planned in and out quantities, and the
 * resulting in-transit and estimated stock, and writes each one back into the TPlanDetail. Init
 * must run before ProcDetail, because for plan config IDs 1 to 3 it fetches the "CalcLotsize"
 * addin that ProcDetail uses to round the planned-in quantity. The other hooks are placeholders,
 * and Term drops the held references.
 */
package com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanAddinDefault;

import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanCommon.GPlanCommon.TItemBom;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanCommon.GPlanCommon.TItemInfo;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanData.GPlanData.TPlanDetail;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanModel.CItemMrp;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanModel.CPlanInfo;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanModel.IPlanAddin;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

import java.math.BigDecimal;

// =============================================================================
// CCalcDetail(计算并产生计划日结果 Default)
//
// 基本说明:
// 计算计划并产生相应的产出入/需求可用量结果
//
// 默认规则:
// 净需求计算公式
// 需求 = 初始库存 - 独立(虚拟)需求量 + 约定到货量 + 预估产出入[MPS产生]
// 净需求 = 物品安全库存 - 需求
// 含废品量的单纯产出入量
// 单纯产出入 = 净需求 / 成料率 + 预估在途入库增量 + 实际满足的固定需求量 + 预估产出入[MPS产生]
// 批量调整(由批量调整插件处理)
// 预估单纯产出入 = 批量调整(单纯产出入)
// 含废品量的预估产出入
// 预估产出入 = 预估单纯产出入 * 成料率
// 改变预估产出入的预估单纯产出入
// 预估单纯产出入变化 = 预估单纯产出入 - 预估在途入库增量 - 实际满足的固定需求量[MPS产生]
// 改变含废品量的预估产出入的预估需求
// 预估需求变化 = 预估产出入变化 - 预估在途入库增量 - 实际满足的固定需求量[MPS产生] * 成料率
// 预估在途量 = 约定到货量 + 预估产出入变化
// 预估可用量 = 初始库存 - 需求 + 约定到货量 + 预估产出入变化
// 提前期(未计算，固定为0)
// =============================================================================
public class CCalcDetail implements IPlanAddin {
    private MBillContext mContext;
    // ---------------------------------------------------------------------
    private CPlanInfo m_oPlanInfo;
    //[ECalcType]结果计算链上获取的成料率计算插件[CalcReject]
    private IPlanAddin m_addinReject;
    //[ECalcType]结果计算链上获取的批量调整计算插件[CalcLotsize]
    private IPlanAddin m_addinLotsize;
    // ---------------------------------------------------------------------
    public CCalcDetail(MBillContext amContext){
        mContext=amContext;
    }

    // <<钩子方法区(源于IPlanAddin)>>
    @Override
    public String GetAuthor() {
        return mContext.getEnv().getCorpName();
    }

    @Override
    public String GetName(){
        return "DefaultCalcDetail";
    }

    @Override
    public Object GetValue(String sName){
        return null;
    }

    @Override
    public String GetVersion(){
        return "1.0";
    }

    @Override
    public void Init(CPlanInfo oPlanInfo) throws Throwable {
        m_oPlanInfo=oPlanInfo;
        //根据不同的计划进行不同批量调整标识
        int iID=m_oPlanInfo.getPlanConfig().getNID();
        // 仅计划类型 1、2、3 开启计算批量
        if((iID==1)||(iID==2)||(iID==3)){
            // 获取批量调整计算插件
            m_addinLotsize=m_oPlanInfo.getPlanAddin("CalcLotsize");
        } else{
            // Clearing the field matters when Init runs again for a plan type outside 1 to 3;
            // otherwise a lot-size addin from an earlier plan would still round quantities.
            m_addinLotsize=null;
        }
    }

    @Override
    public BigDecimal ProcCValue(TItemInfo pItemInfo,TItemBom pItemBom,BigDecimal cValue){
        return null;
    }

    /**
     * Steps run in a fixed order, and each one reads values set by the step before it. Example
     * with no batch number, initial stock 50, requirement 20, old arrivals 0, MPS 0 and safe stock
     * 10: available stock is 30, so the net requirement is 10 - 30 = -20.
     */
    @Override
    public void ProcDetail(TItemInfo pItemInfo,TPlanDetail pDetail) throws Throwable {
        // ---------------------------------------------------------------------
        //(新)添加虚拟需求之前计算出来的可用量
        BigDecimal cNewStock=pDetail.getCInitialStock().subtract(pDetail.getCRequirement()).add(
                pDetail.getCArrivalOfGoodsOld()).add(pDetail.getCRequirementMPS());
        // 净需求 = 物品安全库存(有批号时为0) - 可用量
        pDetail.setCNetRequirement((pDetail.getSBatchNo().length()>0
                                   ? new BigDecimal(0)
                                   : pItemInfo.getCSafeStockGuard()).subtract(cNewStock));
        //取得成料率(不含废品率[固定])
        BigDecimal cRejectionRate=null;
        // An empty TItemBom is passed to the addins, and CCalcLotsize ignores it.
        TItemBom pItemBom=new TItemBom();
        if(m_addinReject != null){
            cRejectionRate=m_addinReject.ProcCValue(pItemInfo,pItemBom,pDetail.getCNetRequirement());
        } else{
            cRejectionRate=pItemInfo.getCRejectionRate();
        }
        //检测成料废品率
        if((cRejectionRate.compareTo(new BigDecimal(1))>=0)||(cRejectionRate.compareTo(new BigDecimal(0))<0)){
            // A rejection rate outside [0, 1) is treated as 0. This keeps the yield rate in (0,
            // 1], so the division below never divides by zero.
            cRejectionRate=new BigDecimal(0);
        }
        //计算成料率
        BigDecimal cYieldRate=new BigDecimal(1).subtract(cRejectionRate);
        // 净需求 = 净需求 + 预估在途入库增量
        if(pDetail.getCNetRequirement().add((pDetail.getCPlannedInDyn().multiply(cYieldRate)))
           .compareTo(new BigDecimal(0))<0){
            // A negative net requirement plus the yield-scaled in-transit increment is raised to
            // -dyn*yield, so that net/yield + dyn comes out at 0 instead of below 0. Continuing
            // the example with dyn 5 and rejection 0.2 (yield 0.8): -20 + 4 = -16 < 0, so net
            // becomes -4.
            pDetail.setCNetRequirement((pDetail.getCPlannedInDyn().multiply(cYieldRate.negate())));
        }
        // 单纯产出入 = 净需求 / 成料率 + 预估在途入库增量 + 实际满足的固定需求量[MPS产生]
        pDetail.setCPlannedIn(pDetail.getCNetRequirement().divide(cYieldRate,4,
                                                                  4));
        // The division keeps 4 decimals with rounding mode 4 (HALF_UP). In the example, -4 / 0.8 =
        // -5.0000, and adding dyn 5, fix 0 and MPS 0 gives a planned-in quantity of 0.
        pDetail.setCPlannedIn(pDetail.getCPlannedIn()
            .add(pDetail.getCPlannedInDyn()).add(pDetail.getCPlannedInFix()).add(
                    pDetail.getCRequirementMPS()));
        // 批量调整(由批量调整插件处理)
        if(m_addinLotsize != null){
            // The rounded lot size replaces the planned-in value. Planned out, the New deltas, the
            // arrivals and the estimated stock that follow are all derived from it, with dyn and
            // fix (scaled by yield on the out side) taken back out.
            pDetail.setCPlannedIn(m_addinLotsize.ProcCValue(pItemInfo,pItemBom,pDetail.getCPlannedIn()));
        }
        // 含废品量的预估产出入 = 预估单纯产出入 * 成料率
        pDetail.setCPlannedOut(pDetail.getCPlannedIn().multiply(cYieldRate));
        // 改变预估产出入的预估单纯产出入 = 预估单纯产出入 - 预估在途入库增量 - 实际满足的固定需求量[MPS产生]
        pDetail.setCPlannedInNew(pDetail.getCPlannedIn().subtract(
                pDetail.getCPlannedInDyn().add(pDetail.getCPlannedInFix())));
        // 改变含废品量的预估产出入的预估需求 = 预估产出入变化 - 预估在途入库增量 - 实际满足的固定需求量[MPS产生] * 成料率
        pDetail.setCPlannedOutNew(pDetail.getCPlannedOut().subtract(
                pDetail.getCPlannedInDyn().add(pDetail.getCPlannedInFix()).multiply(cYieldRate)));
        // 预估在途量 = 预估产出入变化 + 约定到货量
        pDetail.setCArrivalOfGoods(pDetail.getCPlannedOutNew().add(pDetail.getCArrivalOfGoodsOld()));
        // 预估可用量 = 初始库存 - 需求 + 约定到货量 + 产出入[含废品量]
        pDetail.setCEstimatedStock(pDetail.getCInitialStock().subtract(pDetail.getCRequirement()).add(
                pDetail.getCArrivalOfGoodsOld()).add((pDetail.getCPlannedOutNew())));
        // 提前期
        pDetail.setCTimeInAdvance(new BigDecimal(0));
    }

    @Override
    public BigDecimal ProcFValue(TItemInfo pItemInfo,TItemBom pItemBom,BigDecimal fValue){
        return null;
    }

    @Override
    public void ProcItem(TItemInfo pItemInfo) throws Throwable {
    }

    @Override
    public int ProcNValue(TItemInfo pItemInfo,TItemBom pItemBom,BigDecimal nValue){
        return 0;
    }

    @Override
    public void ProcPlan(Env env) throws Throwable {
    }

    @Override
    public void ProcTable(TItemInfo pItemInfo,CItemMrp pTable) throws Throwable {
    }

    @Override
    public void SetValue(String sName,Object vValue){
    }

    @Override
    public void Term(){
        // After Term, ProcDetail skips lot sizing until Init is called again.
        m_addinLotsize=null;
        m_addinReject=null;
        m_oPlanInfo=null;
    }
}
