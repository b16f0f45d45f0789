/*
 * Contract for a serializable evaluator of a named call with arguments against an IMapContext.
 */
package com.vellelia.myerp.mid.dev;

import com.vellelia.myerp.mid.BillMidLib.IMapContext;

import java.io.Serializable;

public interface IMidDevFunctionImpl extends Serializable {
	public Object eval(IMapContext context, String name, Object[] args) throws Throwable;
	
}
