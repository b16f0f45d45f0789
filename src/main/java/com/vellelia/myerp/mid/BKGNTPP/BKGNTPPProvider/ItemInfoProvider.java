/*
 * Builds and runs a query over v_iteminfo for item master fields such as lot sizes, lead times,
 * safety stock and prices. It returns all items, one item, or the BOM children of a parent item.
 * The corp filter and the ItemID or PapaID choice follow the same rules as the BOM loader, but
 * match on ID instead of itemid.
 */
package com.vellelia.myerp.mid.BKGNTPP.BKGNTPPProvider;

import static com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanModel.modPPConst.PP_DIDIANKEY;

import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPInit.GData;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPInit.GUtil;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanCommon.CDataProvider;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

import java.util.HashMap;

public class ItemInfoProvider  implements IDataProvider{
    private MBillContext mContext;

    public ItemInfoProvider(MBillContext context) {
        mContext = context;
    }

    public BKRowSet Load(CDataProvider oProvider, HashMap<String, Object> dicOptions) throws Throwable{
        try {
            String strSQL = "Select id,corpid,code,name,status,notes,shortname," +
                    "itemtype,itemsource,itemcategory1,itemcategory2,itemproperty," +
                    "isbom,isbatchmanage,settlemethod,stocktactics,safestockmin," +
                    "safestockguard,safestockmax,rejectionrate,lotsizein,lotsizeininc," +
                    "lotsizeout,lotsizeoutinc,LotSizeMin,LotSizeMax," +
                    "pretimeunit,pretimefixed,pretimefloat,delivertime,boxingsize," +
                    "dealerid,stocksize,validity,expiry,bomlevel,demandcontrola," +
                    "demandcontrolb,timefence,amountprecision,PricePrecision," +
                    "plannedprice,saleprice,salepricemin," +
                    "purchasePrice,purchasepricemax,costprice,ismpsitem," +
                    "ismrpitem,supplyTactics,DailyCapacity from v_iteminfo";
            // sCorpWrap becomes didian=<wrap> or CorpID=<wrap>, with the value taken from
            // GUtil.getCorpWrap.
            Boolean bCorpWrap = GUtil.ExistCorpWrap(dicOptions);
			String sCorpWrap =  (bCorpWrap ? PP_DIDIANKEY+"=" : "CorpID=") + GUtil.getCorpWrap(dicOptions);
			HashMap<String, Object> runOptions = oProvider.getRunOptions();
			// Only run options that contain the didian key add the corp filter to the outer query.
			// In every other case Where 1=1 lets the and-clauses below attach.
			if(runOptions!=null) {
				if(runOptions.containsKey(PP_DIDIANKEY)) {
					strSQL += " Where " + sCorpWrap;
				}
				else {
					strSQL += " Where 1=1 ";
				}
			} else {
				strSQL += " Where 1=1 ";
			}
			
            // ItemID takes priority. PapaID picks the item rows whose IDs appear as childid under
            // that parent in v_itembom.
            if (dicOptions.containsKey("ItemID")) {
            	strSQL += " and ID = " + dicOptions.get("ItemID");
            } else if (dicOptions.containsKey("PapaID")) {
            	String sBomChildSQL = "Select childid from v_itembom where itemid=" + dicOptions.get("PapaID") + " and "+sCorpWrap;
            	// With the didian run option, the subquery gets an extra didian condition besides
            	// sCorpWrap.
            	if(runOptions!=null && runOptions.containsKey(PP_DIDIANKEY)) {
            		sBomChildSQL += " and " + PP_DIDIANKEY + " = " + GUtil.getCorpWrap(dicOptions);	
            	}
                strSQL += " and id in (" + sBomChildSQL + ") ";
            }
            // A single-item lookup skips ordering. Example: ItemID 7 with no run options gives ...
            // Where 1=1 and ID = 7, while PapaID 3 gives ... and id in (Select childid ...) order
            // by id.
            if(!dicOptions.containsKey("ItemID")){
            	strSQL += " order by id";
            }
            return GData.DBQuery(mContext, strSQL);
        } catch (Throwable t) {
            throw t;
        }
    }

}
