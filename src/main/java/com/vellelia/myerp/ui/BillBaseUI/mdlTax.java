/*
 * Looks up a tax rate by matching the dealer's tax regulation and the item's tax grade against
 * GP_Tax rows whose Status is 0 or 1. GetTax returns 0 when nothing matches. GetTaxAndEnableTax
 * falls back to the bill type's default tax ID, then to 0, and also enables or disables the tax
 * field named by sSetTax.
 */
package com.vellelia.myerp.ui.BillBaseUI;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BillMidLib;

public class mdlTax {
	public static double GetTax(Env env,int CorpAwID,int ItemID,int DealerID) throws Throwable
	{
		String sSQL = "SELECT TaxRate FROM GP_Tax T," +
				"CP_DLR D," +
				"CP_MaterialAW M "+
				" WHERE T.TaxRegulationID = D.TaxRegulationID "+
				"   AND T.TaxGradeID = M.TaxGradeID "+
				"   AND D.ID = "+DealerID+
				"   AND M.ItemID = "+ItemID+
				"   AND M.CorpAwID = "+CorpAwID+
				"   AND (T.Status = "+"0"+" OR T.Status = "+"1"+")";
		BKRowSet oRst = BillMidLib.MBillContext_DBQuery(sSQL,env);		          
		// No match gives 0, the same result as a real zero rate.
		if (oRst.bkSize()<= 0)
	    	 return 0;
	    else
	    	return oRst.bkGetDouble(0);
	}
	 // 取税率并设置税率字段使能
    public static double GetTaxAndEnableTax(BillViewer oUIDoc,int BillTypeID, int CorpAwID, int ItemID ,int DealerID ,String sSetTax) throws Throwable
    {
    	double dGetTaxAndEnableTax=0;
    	String sSQL = "SELECT TaxRate" +
    			" FROM GP_Tax T" +
    			"  INNER JOIN CP_DLR D ON  T.TaxRegulationID = D.TaxRegulationID" +
    			" INNER JOIN CP_MaterialAW M ON T.TaxGradeID = M.TaxGradeID" +
    			" WHERE D.ID = "+DealerID+
    			"   AND M.ItemID = "+ItemID+
    			"   AND M.CorpAwID = "+CorpAwID+
    			"   AND T.ID > 0" +
    			" AND (T.Status = "+"0"+" OR T.Status = "+"1"+")";
    	Env env = App.getEnv(oUIDoc);
    	BKRowSet oRst = BillMidLib.MBillContext_DBQuery(sSQL,env);	
    	// The fallback uses the bill type's default tax ID. The first query also requires T.ID >
    	// 0.
    	if(oRst.bkSize()==0){      	
    		sSQL = "SELECT TaxRate FROM GP_Tax T WHERE T.ID = "+mdlBillType.GetDefTaxIDTypeByID(env,BillTypeID);
           	oRst = BillMidLib.MBillContext_DBQuery(sSQL,env);
           	if (oRst.bkSize()==0){
           		dGetTaxAndEnableTax=0;
           	}
           	else{
           		dGetTaxAndEnableTax=oRst.bkGetDouble(1);
           	}
    	}else{
    		dGetTaxAndEnableTax= oRst.bkGetDouble(1);       		    		
    	}    	 
        // The field state is set whichever lookup produced the rate. Only EnableTax 0 locks the
        // field.
        if (mdlBillType.GetEnableTaxByID(env,BillTypeID)==0)
        	 oUIDoc.evaluateUIExp("SETENABLE("+sSetTax+",False)");
         else
        	 oUIDoc.evaluateUIExp("SETENABLE("+sSetTax+",True)");
		return dGetTaxAndEnableTax;    	   	
    }
}
