/*
 * Named server-side functions: getNames lists the names handled, eval runs one with its arguments.
 */
package com.vellelia.myerp.mid;

import com.vellelia.myerp.mid.BillMidLib.MBillContext;

import java.io.Serializable;

public interface IMidFunction extends Serializable {
	String prodID =null;
	public String[] getNames();
	public Object eval(MBillContext context, String funcName, Object[] argArray) throws Throwable;
}
