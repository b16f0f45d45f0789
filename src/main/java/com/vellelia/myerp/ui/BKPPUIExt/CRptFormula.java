/*
 * Registers no expression function names for reports and answers any eval call with Boolean true,
 * whatever viewer, name or arguments it gets.
 */
package com.vellelia.myerp.ui.BKPPUIExt;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.function.IUIFunction;

/**
 * 报表端表达式函数扩展，目前未提供任何函数
 */
public class CRptFormula implements IUIFunction {

	private static final long serialVersionUID = 1L;

	/**
	 * 表达式函数入口，始终返回true
	 */
	@Override
	public Object eval(BillViewer ui, String f, Object args[]) throws Throwable {
		return true;
	}

	@Override
	public String[] getNames() {
		return new String[] {};
	}

}
