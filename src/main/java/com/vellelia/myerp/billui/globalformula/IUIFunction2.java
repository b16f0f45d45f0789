/*
 * UI function contract whose eval also receives the IDependence being evaluated, beside the
 * viewer, function name and arguments; dependency parsing comes from IFunctionParseDepend.
 */
package com.vellelia.myerp.billui.globalformula;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.exp.dependence.IDependence;
import com.vellelia.myerp.exp.dependence.IFunctionParseDepend;

public interface IUIFunction2 extends IFunctionParseDepend {

	public Object eval(BillViewer ui, String functionName, Object[] paras,
			IDependence ri) throws Throwable;

}
