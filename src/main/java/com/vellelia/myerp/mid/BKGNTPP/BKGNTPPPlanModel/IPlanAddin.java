/*
 * Declares the hooks a plan add-in supplies. Init receives a CPlanInfo and Term takes no argument.
 * Three getters report name, author and version. ProcPlan, ProcItem, ProcTable and ProcDetail
 * receive plan, item, item-table and detail objects. The value hooks receive a parent item, a BOM
 * row and a BigDecimal, and return a BigDecimal or an int.
 */
package com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanModel;

import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanCommon.GPlanCommon.TItemBom;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanCommon.GPlanCommon.TItemInfo;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanData.GPlanData.TPlanDetail;

import java.math.BigDecimal;

public interface IPlanAddin {

    void Init(CPlanInfo oInfo) throws Throwable;

    void Term();

    String GetName();

    String GetAuthor();

    String GetVersion();

    void ProcPlan(Env oEnv) throws Throwable;

    void ProcItem(TItemInfo oItem) throws Throwable;

    void ProcTable(TItemInfo oItem, CItemMrp oTable) throws Throwable;

    void ProcDetail(TItemInfo oItem, TPlanDetail oDetail) throws Throwable;

    BigDecimal ProcCValue(TItemInfo oPapa, TItemBom oBom, BigDecimal value) throws Throwable;

    /**
     * ProcFValue and ProcNValue, unlike ProcCValue, declare no checked exceptions, so their
     * implementations cannot throw checked exceptions and must handle such failures inside.
     */
    BigDecimal ProcFValue(TItemInfo oPapa, TItemBom oBom, BigDecimal value);

    int ProcNValue(TItemInfo oPapa, TItemBom oBom, BigDecimal value);

    Object GetValue(String sName);

    void SetValue(String sName, Object value);

}
