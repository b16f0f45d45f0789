/*
 * Evaluates a function by name with an argument array in a bill context.
 */
package com.vellelia.myerp.mid;

import com.vellelia.myerp.mid.BillMidLib.MBillContext;

import java.io.Serializable;

public interface IMidFunctionImpl extends Serializable {
	
	public Object eval(MBillContext context, String funcName, Object[] argArray) throws Throwable;
}
