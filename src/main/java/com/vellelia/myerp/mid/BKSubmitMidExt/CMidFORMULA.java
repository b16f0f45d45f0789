/*
 * Implements the mid-tier function interface as a stub: it reports no function names and evaluates
 * every identifier to null.
 */
package com.vellelia.myerp.mid.BKSubmitMidExt;

import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunction;

public class CMidFORMULA implements IMidFunction {
	private static final long serialVersionUID = 1L;

	@Override
	public Object eval(MBillContext oContext, String sIdentifier, Object[] paras) throws Throwable {
		return null;
	}

	@Override
	public String[] getNames() {
		return null;
	}
}
