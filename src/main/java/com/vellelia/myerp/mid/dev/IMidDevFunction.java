/*
 * Contract for serializable functions that report the names they answer to and evaluate a named
 * call with arguments against an IMapContext.
 */
package com.vellelia.myerp.mid.dev;

import com.vellelia.myerp.mid.BillMidLib.IMapContext;

import java.io.Serializable;

public interface IMidDevFunction extends Serializable {
	
	public static final String prodID = null;
	
	public String[] getNames();

	public Object eval(IMapContext context, String name, Object[] args) throws Throwable;
	
}
