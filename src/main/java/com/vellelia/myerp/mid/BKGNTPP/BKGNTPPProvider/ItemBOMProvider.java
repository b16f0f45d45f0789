/*
 * Builds and runs a query over V_ITEMBOM that returns BOM rows ordered by itemid. The rows can be
 * narrowed to one item or to the children of a parent item.
 */
package com.vellelia.myerp.mid.BKGNTPP.BKGNTPPProvider;

import static com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanModel.modPPConst.PP_DIDIANKEY;

import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPInit.GData;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPInit.GUtil;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanCommon.CDataProvider;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

import java.util.HashMap;

public class ItemBOMProvider implements IDataProvider {
    private MBillContext mContext;

    public ItemBOMProvider(MBillContext context) {
        mContext = context;
    }

    public BKRowSet Load(CDataProvider oProvider, HashMap<String, Object> dicOptions) throws Throwable {
        try {
            String strSQL = "SELECT ID,CODE,ITEMBOMID,ITEMID,VERSION,CHILDID,"
                    + "AMOUNT,AMOUNTNUMERATOR,AMOUNTDENOMINATOR,VALIDITY,EXPIRY,EXECUTORID, "
                    + "WASTAGERATE,TECHNOTES FROM V_ITEMBOM";
            
            // The filter compares didian or CorpID, depending on whether the options carry a corp
            // wrap, against the value from GUtil.getCorpWrap.
            Boolean bCorpWrap = GUtil.ExistCorpWrap(dicOptions);
			String sCorpWrap =  (bCorpWrap ? PP_DIDIANKEY+"=" : "CorpID=") + GUtil.getCorpWrap(dicOptions);
			HashMap<String, Object> runOptions = oProvider.getRunOptions();
			// The corp filter is applied to the outer query only when run options exist and
			// contain the didian key. Otherwise Where 1=1 keeps the and-clauses that follow valid.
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
           
			// ItemID wins over PapaID when both are present. Example: ItemID 5 with no run options
			// gives ... Where 1=1 and itemid = 5 order by itemid.
			if (dicOptions.containsKey("ItemID")) {
            	strSQL += " and itemid = " + dicOptions.get("ItemID");
            } else if (dicOptions.containsKey("PapaID")) {
            	// The child subquery always carries the corp filter. With the didian run option a
            	// second didian condition is appended, which repeats the first when bCorpWrap is
            	// true.
            	String sBomSQL = "Select childid from v_itembom where itemid=" + dicOptions.get("PapaID") + " and "+sCorpWrap;
            	if(runOptions!=null && runOptions.containsKey(PP_DIDIANKEY)) {
            		sBomSQL += " and didian = " + GUtil.getCorpWrap(dicOptions);	
            	}
                strSQL += " and itemid in (" + sBomSQL + ") ";
            }
            strSQL += " order by itemid";
            return GData.DBQuery(mContext, strSQL);
        } catch (Throwable t) {
            throw t;
        }
    }
}
