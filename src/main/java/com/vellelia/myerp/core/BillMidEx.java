/*
 * Fetches, in one middle-tier request with no parameters, the rowset that the service's
 * getAllPeriodKjqByCorpID method returns, using env for the call context.
 */
package com.vellelia.myerp.core;

import com.vellelia.myerp.common.MidClassName;
import com.vellelia.myerp.common.MidMethodName;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.midproxy.Request;
import com.vellelia.myerp.common.rowset.BKRowSet;

public class BillMidEx {
	public static BKRowSet MBillContext_getAllPeriodKjqByCorpID(Env env) {
			Request request= new Request(MidClassName.BillMidEx_MBillSetPeriodEx , MidMethodName.getAllPeriodKjqByCorpID, env);
			request.addReturnObject();
			request.request();

			BKRowSet rowSet = (BKRowSet) request.getReturnValue();

			return rowSet;
				
	}
}
