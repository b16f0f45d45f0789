/*
 * Routes extension dispatch calls by class and method name, compared ignoring case. Only
 * BillMidBiz_MGetDLLSQL with getMAPDLLSQL is handled, returning MGetDLLSQL.getMAPDLLSQL for the
 * context; any other pair raises BKError.
 */
package com.vellelia.myerp.mid.BillMidBiz;

import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.common.intf.IDispatchImpl;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

public class MidDispatchExt implements IDispatchImpl{

	@Override
	public Object dispatch(IContext ctx, String klassName, String methodName, Object[] parameters) throws Throwable {
		MBillContext context = (MBillContext)ctx;
		if ("BillMidBiz_MGetDLLSQL".equalsIgnoreCase(klassName)) {
			if ("getMAPDLLSQL".equalsIgnoreCase(methodName) ) {
				return  MGetDLLSQL.getMAPDLLSQL(context);
			}
		}
		throw new BKError("没有找到实现类");
	}

}
