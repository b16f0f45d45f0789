/*
 * Runs a query, copies its leading values in order into a comma-separated list of bill fields, and
 * returns the first field's value.
 */
package com.vellelia.myerp.billui.function;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BillMidLib;

public class ModGetValue {

	
	public Object getValue(BillViewer oViewer,String fieldKey, String SQL) throws Throwable{
		String[] arrayFieldKey = fieldKey.split(",");
		int count = arrayFieldKey.length;
		if(count<=0)return null;
		
		BKRowSet rs = new BKRowSet();
		rs = BillMidLib.MBillContext_DBQuery(SQL,  App.getEnv(oViewer));
		
		// Each non-blank value i goes into field i, but only while i is below both the field count
		// and bkSize() minus one.
		for(int i=0;i<rs.bkSize()-1;i++){
			if(i <=count-1 && !(StringUtil.isBlankOrNull(rs.bkGetString(i)))){
				oViewer.setValue(arrayFieldKey[i], true,true, true, rs.bkGetString(i));
			}
		}
		
		// The value returned is read back from the viewer, not from the query.
		return oViewer.getValue(arrayFieldKey[0]);
	}
}
