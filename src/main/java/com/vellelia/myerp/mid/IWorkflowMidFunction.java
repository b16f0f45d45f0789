/*
 * Lists function names and evaluates one by name against an IWorkflowContext.
 */
package com.vellelia.myerp.mid;

import com.vellelia.myerp.mid.BillMidLib.IWorkflowContext;

public interface IWorkflowMidFunction {
	public String[] getNames();
	public Object eval(IWorkflowContext context, String funcName, Object[] argArray) throws Throwable;
}
