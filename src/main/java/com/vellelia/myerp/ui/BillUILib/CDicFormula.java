/*
 * Dictionary formula placeholder that registers no function names and answers every eval call with
 * true, whatever name or arguments are passed.
 */
package com.vellelia.myerp.ui.BillUILib;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.function.IUIFunction;

public class CDicFormula implements IUIFunction {
	private static final long serialVersionUID = 1L;

	@Override
	public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
		return true;
	}

	@Override
	public String[] getNames() {
		return new String[] {};
	}

}
