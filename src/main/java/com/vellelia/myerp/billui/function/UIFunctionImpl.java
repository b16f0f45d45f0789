/*
 * Adapts UI functions that ignore the name: the named eval drops funcName, runs the abstract eval
 * and returns Boolean true.
 */
package com.vellelia.myerp.billui.function;

import com.vellelia.myerp.billui.BillViewer;

public abstract class UIFunctionImpl implements IUIFunctionImpl {
	public Object eval(BillViewer ui, String funcName, Object[] paras)
			throws Throwable {
		eval(ui, paras);
		return true;
	}

	public abstract void eval(BillViewer ui, Object[] paras) throws Throwable;

}
