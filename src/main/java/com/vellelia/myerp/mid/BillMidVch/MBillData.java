/*
 * Implements the mid-function interface; eval returns null for every function name and argument
 * list, and getNames returns null.
 */
package com.vellelia.myerp.mid.BillMidVch;

import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunction;

public class MBillData implements IMidFunction {

	private static final long serialVersionUID = 1L;

	@Override
	public Object eval(MBillContext mid, String funcName, Object[] paras) throws Throwable {
		return null;
	}

	@Override
	public String[] getNames() {
		return null;
	}

}
