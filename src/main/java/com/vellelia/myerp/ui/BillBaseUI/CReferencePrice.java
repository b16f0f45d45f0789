/*
 * Fills BasicPrice on every row of the bill's head rowset with the estimation price defined for
 * that row's ItemID. Prices are looked up using the CorpAwID of the first row only. SetPrices
 * loads them into the MtlPrice map through GetReferencePrices and then walks the rows; an item
 * with no defined price gets 0.0. The rowset status is saved before the updates and restored
 * afterwards.
 */
package com.vellelia.myerp.ui.BillBaseUI;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BillMidLib;

import java.util.HashMap;

// 直接取定义估价表中的价格填充到评估值
public class CReferencePrice implements IEstimationType
{
	/**
	 * Maps ItemID to EstimationPrice; it is created only when the query returns at least one row,
	 * and while it is null every row is set to 0.0.
	 */
	private HashMap<Integer, Double> MtlPrice = null;
	private Env env = null;
	
	/**
	 * SetPrices replaces env with the viewer's own Env, so the value set here does not reach the
	 * query.
	 */
	public void CRefrencePrice(Env env)
	{
		this.env = env;
	}
	
	@Override
	public void SetPrices(BillViewer oUIDoc) throws Throwable
	{
		this.env = App.getEnv(oUIDoc);
        BKRowSet oRst = oUIDoc.getBillDoc().rstHead();
        String sStatus = oRst.getRowSetStatus();
        
        int lCount = oRst.bkSize();// 单据总行数
        if (lCount <= 0)
        {
            return;
        }
        oRst.bkFirst();
        // 取定义价格
        this.GetReferencePrices(oRst.bkGetInt("CorpAwID"));
        
        for (int l = 0; l < lCount; l++)
        {
            int lItemID = oRst.bkGetInt("ItemID");
            // For example, with prices {7: 12.5}, a row with ItemID 7 gets 12.5 and a row with
            // ItemID 8 gets 0.0.
            if (MtlPrice != null && MtlPrice.containsKey(lItemID))
            {
                oRst.bkUpdateDouble("BasicPrice", MtlPrice.get(lItemID));
            }
            else
            {
                oRst.bkUpdateDouble("BasicPrice", 0.0);
            }
            oRst.bkNext();
        }
        oRst.setRowSetStatus(sStatus);
	}
	
    ///取定义价格函数
    private void GetReferencePrices(int lCorpAwID)throws Throwable
    {
        String sSQL ="select CorpAwID,ItemID,coalesce(EstimationPrice,0) as EstimationPrice from CP_MaterialAW"
        	  +" where CorpAwID="+lCorpAwID + "  order by ItemID";
        BKRowSet oRst = BillMidLib.MBillContext_DBQuery(sSQL, true, false, this.env);
        int lCount = oRst.bkSize();
        if (lCount > 0)
        {
            oRst.bkFirst();
            MtlPrice = new HashMap<Integer, Double>();
            for(int l = 0; l < lCount; l++)
            {
                MtlPrice.put(oRst.bkGetInt("ItemID"), oRst.bkGetDouble("EstimationPrice"));
                oRst.bkNext();
            }
        }
    }
	
}
