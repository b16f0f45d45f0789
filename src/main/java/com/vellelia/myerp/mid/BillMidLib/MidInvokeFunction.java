package com.vellelia.myerp.mid.BillMidLib;

import com.vellelia.myerp.mid.IMidFunction;

/**
 * Fallback registered by MBillFormula when the configured functions fail to load: it serves the
 * built-in MidFunction names. Also the anchor class for the resources MURLClassLoader reads.
 */
public class MidInvokeFunction implements IMidFunction {
	private static final long serialVersionUID = 1L;

	private MidFunction function = new MidFunction();

	public String[] getNames() {
		return function.getNames();
	}

	public Object eval(MBillContext context, String funcName, Object[] argArray) throws Throwable {
		return function.eval(context, funcName, argArray);
	}
}
