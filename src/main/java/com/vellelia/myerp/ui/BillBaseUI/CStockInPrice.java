/*
 * Copies cost data from each row of the bill's head rowset into a new rowset shaped like
 * SCM_CostPriceBackUp. Each row is tagged with bill type 10610, the HCorpAwID account and that
 * account's current period. Existing backup rows for the same bill type, account and period are
 * deleted first, so each call replaces that period's data. The filled rowset is set on the bill
 * document as rowset 2, and both rowsets are left on their first row.
 */
package com.vellelia.myerp.ui.BillBaseUI;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BillMidLib;

// 将单据行的成本价格写入成本价格暂存表
public class CStockInPrice implements IEstimationType
{
	@Override
	public void SetPrices(BillViewer oUIDoc) throws Throwable
	{
		Env env = App.getEnv(oUIDoc);
		BKRowSet rstHead = oUIDoc.getBillDoc().rstHead();
        int lCount = rstHead.bkSize();
        if (lCount <= 0)
        {
            return;
        }
        rstHead.bkFirst();
        int lCorpAwID = VariantConvertor.toInt(oUIDoc.getValue("HCorpAwID"));
        // 取当前会计月度
        String sSQL = "select CURRENTPERIODID from CP_CORPORATIONACCOUNTWRAP where ID="+lCorpAwID;
        BKRowSet rstCorpAW = BillMidLib.MBillContext_DBQuery(sSQL, env);
        int lMonth = rstCorpAW.bkGetInt("CURRENTPERIODID");
        // 删除原来已经存在的成本价格暂存数据
        sSQL = "delete from SCM_CostPriceBackUp where BillTypeID=10610"
                        +" and CorpAwID="+lCorpAwID+" and Month="+lMonth;
        BillMidLib.MBillContext_DBQuery(sSQL, false, true, env);
        // 取刷入价格暂存表
        sSQL = "select BillDtlID,BillTypeID,CorpAwID,Month,CostQty,CostPrice,CostMoney from SCM_CostPriceBackUp where 1=0";
        BKRowSet rstData = BillMidLib.MBillContext_DBQuery(sSQL, true, false, env);
        for(int i=0;i<lCount;i++)
        {
            rstData.bkInsertRow();
            //暂存数据：单据分录ID、单据类型、往来单位ID、会计月度、成本数量、成本价格、成本金额
            rstData.bkUpdateInt("BillDtlID", rstHead.bkGetInt("DSourceID"));
            rstData.bkUpdateInt("BillTypeID", 10610);
            rstData.bkUpdateInt("CorpAwID", lCorpAwID);
            rstData.bkUpdateInt("Month", lMonth);
            rstData.bkUpdateDouble("CostQty", rstHead.bkGetDouble("CostQty"));
            rstData.bkUpdateDouble("CostPrice", rstHead.bkGetDouble("CostPrice"));
            rstData.bkUpdateDouble("CostMoney", rstHead.bkGetDouble("CostMoney"));
            rstHead.bkNext();
        }
        rstHead.bkFirst();
        rstData.bkFirst();
        oUIDoc.getBillDoc().setRst(2, rstData);
	}    
}
