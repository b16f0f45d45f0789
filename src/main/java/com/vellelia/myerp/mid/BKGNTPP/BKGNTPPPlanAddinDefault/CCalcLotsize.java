/*
 * Rounds a planned-in quantity to the item's lot-size rules. ProcCValue hands the value to
 * pCalcLotsize, which works on the absolute value, applies the purchase minimum and then the
 * item's supply strategy, and restores the sign at the end. The item's lot settings are cached in
 * fields keyed by item ID, so repeated calls for the same item skip re-reading TItemInfo. Its
 * GetName, "CalcLotsize", matches the name CCalcDetail looks up for plan config IDs 1 to 3. The
 * other hooks are placeholders.
 */
package com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanAddinDefault;

import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanCommon.GPlanCommon.EItemType;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanCommon.GPlanCommon.ESupplyTactics;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanCommon.GPlanCommon.TItemBom;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanCommon.GPlanCommon.TItemInfo;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanData.GPlanData.TPlanDetail;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanModel.CItemMrp;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanModel.CPlanInfo;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanModel.GAlgoMath;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanModel.IPlanAddin;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

import java.math.BigDecimal;

// =============================================================================
// CCalcLotsize(批量调整计算插件 Default)
//
// 基本说明:
// 计算调整后的单纯产出入批量
//
// 默认规则:
// 按需确定
// 单批批量 = 单纯产出入
// * 考虑批量
// 固定批量
// 单批批量 = 批量固定基数 *
// X - [(X - 批量固定基数) 批量容差]
// * 考虑容差增量
// * 对应最小批量
// =============================================================================
public class CCalcLotsize implements IPlanAddin {
    private MBillContext mContext;
    // ---------------------------------------------------------------------
    private CPlanInfo m_oPlanInfo;
    // 缓存的物品[ITEM]
    private int m_nItemID;
    // 缓存的物品类型[EItemType]
    private EItemType m_nItemType;
    // 缓存的供应策略[ESupplyTactics]
    private ESupplyTactics m_nSupplyTactics;
    // 缓存的最小批量
    private BigDecimal m_cLotsizeMin;
    // 缓存的最大批量
    private BigDecimal m_cLotsizeMax;
    // 缓存的输入批量[正数为考虑批量]
    private BigDecimal m_cLotsizeIn;
    // 缓存的输入批量容差[正数为考虑批量容差]
    private BigDecimal m_cLotsizeInInc;
    // 缓存的日产能
    private BigDecimal m_cDailyCapacity;
    // ---------------------------------------------------------------------
    public CCalcLotsize(MBillContext amContext){
        mContext=amContext;
    }

    // <<钩子方法区(源于IPlanAddin)>>
    @Override
    public String GetAuthor() {
        return mContext.getEnv().getCorpName();
    }

    @Override
    public String GetName(){
        return "CalcLotsize";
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
    }

    /**
     * Only the item and the value are used; pItemBom is ignored.
     */
    @Override
    public BigDecimal ProcCValue(TItemInfo pItemInfo,TItemBom pItemBom,BigDecimal cValue) throws Throwable {
        // 0-无[]
        // 1-按需订货[ST_BY_DEMAND]
        // 2-最小批量[ST_BY_LOTSIZE]
        // 3-固定批量[ST_BY_FIXED]
        // ---------------------------------------------------------------------
        return pCalcLotsize(pItemInfo,cValue);
    }

    @Override
    public void ProcDetail(TItemInfo pItemInfo,TPlanDetail pDetail) throws Throwable {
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
        // Only the plan info is cleared, so a reused instance keeps the last item's cached
        // settings until a call arrives with a different item ID.
        m_oPlanInfo=null;
    }

    // 建议单批批量
    private BigDecimal pCalcLotsize(TItemInfo pItemInfo,BigDecimal cValue) throws Throwable {
        // A zero quantity returns before the cache or any rule is touched, so zero never grows
        // into a minimum or fixed lot.
        BigDecimal cLotSize=null;
        if(cValue.compareTo(new BigDecimal(0))==0){
            return cValue;
        }
        // ---------------------------------------------------------------------
        //变成正数计算
        Boolean bNegFlag=cValue.compareTo(new BigDecimal(0))<0;
        // The sign is stripped here and restored at the end, so the rules act on the magnitude.
        // For example, -12 is computed as 12 and the result is negated.
        if(bNegFlag){
            cValue=cValue.negate();
        }
        // 获取缓存物品的批量信息
        if(pItemInfo.getNID() != m_nItemID){
            // The cache is refreshed only when the item ID changes. Settings changed on an item
            // with the same ID as the previous call are not re-read.
            m_nItemID=pItemInfo.getNID();
            //物品的类型
            m_nItemType=pItemInfo.getNItemType();
            //供应策略
            m_nSupplyTactics=pItemInfo.getNSupplyTactics();
            //最小批量
            m_cLotsizeMin=pItemInfo.getCLotSizeMin();
            //最大批量
            m_cLotsizeMax=pItemInfo.getCLotSizeMax();
            //输入批量
            m_cLotsizeIn=pItemInfo.getCLotSizeIn();
            //输入批量容差
            m_cLotsizeInInc=pItemInfo.getCLotSizeInInc();
            m_cDailyCapacity=pItemInfo.getCDailyCapacity();
        }
        // 采购物品不足最小批量时使用最小批量
        if(m_nItemType==EItemType.IT_PURCHASE){
            // Purchase items below the minimum lot are raised to it before any strategy applies.
            // For example, 3 with a minimum of 10 becomes 10, and under ST_BY_DEMAND that 10 is
            // returned.
            if(cValue.compareTo(m_cLotsizeMin)<0){
                cValue=m_cLotsizeMin;
            }
        }
        // ---------------------------------------------------------------------
        // 供应策略
        // 0-无[]
        // 1-按需订货[ST_BY_DEMAND]
        // 2-最小批量[ST_BY_LOTSIZE]
        // 3-固定批量[ST_BY_FIXED]
        if(m_nSupplyTactics==ESupplyTactics.ST_BY_DEMAND){
            // 按需订货
            cLotSize=cValue;
        } else if(m_nSupplyTactics==ESupplyTactics.ST_BY_LOTSIZE){
            // 最小批量 = 最小批量M
            // 最大批量 = 最小批量*M
            // 最小批量*M:表示可以进行任意倍数的最小批量进行订购
            // 对于未设置批量时需要返回
            if(m_cLotsizeIn.compareTo(new BigDecimal(0))>0){
                // Only a positive input lot size triggers rounding, so a lot size of 0 returns the
                // value unchanged. GAlgoMath.AlgoBatchU takes the lot size and writes its adjusted
                // value back through the RefParameter, which is read out next.
                RefParameter<BigDecimal> rcValue=new RefParameter<BigDecimal>();
                rcValue.refValue=cValue;
                GAlgoMath.AlgoBatchU(m_cLotsizeIn,rcValue);
                cValue=rcValue.getValue();
            }
            cLotSize=cValue;
        } else if(m_nSupplyTactics==ESupplyTactics.ST_BY_FIXED){
            // 固定批量 = 基数B + N*S
            // 当单纯产出入批量大于固定容差量与基础量差值时,单批批量=基数B + X*S, S为固定容差
            // 否则的话则只为固定批量基数进行
            cLotSize=cValue;
            //单批批量 = 批量固定基数 * X - [(X - 批量固定基数) 批量容差]
            BigDecimal cBaseLotsize=cLotSize;
            // The base comes from AlgoBatchL with the input lot size, and this applies to a lot
            // size of 0 as well as to positive ones. A negative lot size, which CCheckItem
            // rejects, leaves the base equal to the value.
            if(m_cLotsizeIn.compareTo(new BigDecimal(0))>=0){
                RefParameter<BigDecimal> rcBaseLotsize=new RefParameter<BigDecimal>();
                rcBaseLotsize.refValue=cBaseLotsize;
                GAlgoMath.AlgoBatchL(m_cLotsizeIn,rcBaseLotsize);
                cBaseLotsize=rcBaseLotsize.getValue();
            }
            // Delta is the amount above the base. It is adjusted by AlgoBatchU with the increment
            // only when both the delta and the increment are positive. In every other case base +
            // delta equals the original value, so this strategy changes the result only when both
            // conditions hold.
            BigDecimal cDelta=cLotSize.subtract(cBaseLotsize);
            if(cDelta.compareTo(new BigDecimal(0))>0){
                if(m_cLotsizeInInc.compareTo(new BigDecimal(0))>0){
                    RefParameter<BigDecimal> rcDelta=new RefParameter<BigDecimal>();
                    rcDelta.refValue=cDelta;
                    GAlgoMath.AlgoBatchU(m_cLotsizeInInc,rcDelta);
                    cDelta=rcDelta.getValue();
                }
            }
            cLotSize=cBaseLotsize.add(cDelta);
        } else{
            // 无[还原单批批量]
            cLotSize=cValue;
        }
        // ---------------------------------------------------------------------
        //将符号恢复数据计算
        if(bNegFlag){
            cLotSize=cLotSize.negate();
        }
        return cLotSize;
    }
}
