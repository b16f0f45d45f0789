/*
 * Validates one item's planning settings and stops at the first bad one by throwing BKError 25201
 * with a translated message that names the item. ProcItem is the only hook with logic. It runs the
 * checks in a fixed order, so an item with several problems reports only the first. The
 * rejection-rate bounds enforced here are the same [0, 1) range that CCalcDetail clamps to before
 * dividing by the yield.
 */
package com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanAddinDefault;

import com.vellelia.myerp.common.EDictRecStatus;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPInit.GUIUtil;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPInit.GUtil;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanCommon.GPlanCommon.GPlanCommon;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanCommon.GPlanCommon.TItemBom;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanCommon.GPlanCommon.TItemInfo;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanData.GPlanData.TPlanDetail;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanModel.CItemMrp;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanModel.CPlanInfo;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanModel.IPlanAddin;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

import java.math.BigDecimal;

// =============================================================================
// CCheckItem(检查物品插件 Default)
//
// 基本说明:
// 检查单个物品的各项运算基本设置, 否则会导致计算中断
//
// 默认规则:
// * 物品可用性
// * 物品废品率有效性
// * 物品输入批量有效性
// * 物品固定提前期
// * 物品动态提前期
// =============================================================================
public class CCheckItem implements IPlanAddin {
    private MBillContext mContext;
    // ---------------------------------------------------------------------
    private CPlanInfo m_oPlanInfo;

    public CCheckItem(MBillContext amContext){
        mContext=amContext;
    }

    // <<钩子方法区(源于IPlanAddin)>>
    @Override
    public String GetAuthor() {
        return mContext.getEnv().getCorpName();
    }

    @Override
    public String GetName(){
        return "DefaultCheckItem";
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

    @Override
    public BigDecimal ProcCValue(TItemInfo pItemInfo,TItemBom pItemBom,BigDecimal cValue) throws Throwable {
        return null;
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
        // Returns normally only when every check passes; any failure propagates out as a BKError.
        pCheckItem(pItemInfo);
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
        m_oPlanInfo=null;
    }

    // 运行时检查各项物品有效性[失败时抛出错误]
    private void pCheckItem(TItemInfo pItem) throws Throwable {
        String sError="";
        // Status checks come first, so items still in the initial status, or marked deleted, are
        // refused before their numeric settings are examined.
        if(pItem.getNStatus()==EDictRecStatus.edrsINIT){
            // The message template is translated through the context first, and then the item
            // description is filled into %s.
            sError=GUtil.UtlSPrintf(GUIUtil.UIUtlTrans(mContext,"Item[%s] is not for use."),
                                    GPlanCommon.DictGetItemDesc(pItem));
            throwErr(sError);
        }
        if(pItem.getNStatus()==EDictRecStatus.edrsDELETED){
            sError=GUtil.UtlSPrintf(GUIUtil.UIUtlTrans(mContext,"Item[%s] has already been deleted."),
                                    GPlanCommon.DictGetItemDesc(pItem));
            throwErr(sError);
        }
        // The rejection rate must lie in [0, 1). For example, 0.2 passes, -0.1 fails here, and 1
        // fails the next check, because CCalcDetail derives the yield as 1 minus this rate.
        if(pItem.getCRejectionRate()
           .compareTo(new BigDecimal(0))<0){
            sError=GUtil.UtlSPrintf(GUIUtil.UIUtlTrans(mContext,
                                                       "Invalid of item[%s]'s rejection rate[%d], can't less than zero."),
                                    GPlanCommon.DictGetItemDesc(pItem),pItem.getCRejectionRate());
            throwErr(sError);
        }
        if(pItem.getCRejectionRate()
           .compareTo(new BigDecimal(1))>=0){
            sError=GUtil.UtlSPrintf(GUIUtil.UIUtlTrans(mContext,
                                                       "Invalid of item[%s]'s rejection rate[%d], can't great than 100%."),
                                    GPlanCommon.DictGetItemDesc(pItem),pItem.getCRejectionRate());
            throwErr(sError);
        }
        // Only a negative input lot size is refused. A lot size of 0 passes, and CCalcLotsize then
        // skips rounding under the minimum-lot strategy.
        if(pItem.getCLotSizeIn()
           .compareTo(new BigDecimal(0))<0){
            sError=GUtil.UtlSPrintf(GUIUtil.UIUtlTrans(mContext,"Invalid of item[%s]'s input lotsize[%d]."),
                                    GPlanCommon.DictGetItemDesc(pItem),pItem.getCLotSizeIn());
            throwErr(sError);
        }
        // Both lead times, fixed and dynamic, must be non-negative, and zero is accepted.
        if(pItem.getCPreTimeFixed()
           .compareTo(new BigDecimal(0))<0){
            sError=GUtil.UtlSPrintf(GUIUtil.UIUtlTrans(mContext,"Invalid of item[%s]'s fixed time in advance[%d]."),
                                    GPlanCommon.DictGetItemDesc(pItem),pItem.getCPreTimeFixed());
            throwErr(sError);
        }
        if(pItem.getCPreTimeFloat()
           .compareTo(new BigDecimal(0))<0){
            sError=GUtil.UtlSPrintf(GUIUtil.UIUtlTrans(mContext,"Invalid of item[%s]'s dynamic time in advance[%d]."),
                                    GPlanCommon.DictGetItemDesc(pItem),pItem.getCPreTimeFloat());
            throwErr(sError);
        }
    }

    private void throwErr(String sError) throws Throwable {
        // Every failed check uses the same error code and source tag, so callers can tell the
        // checks apart only by the message text.
        throw new BKError(25201,"CCheckItem.pCheckItem",sError);
    }
}
