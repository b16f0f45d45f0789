/*
 * Like IUIFunction2 but without the function name: eval gets the viewer, the arguments and the
 * current IDependence, and dependency parsing comes from IFunctionParseDepend.
 */
package com.vellelia.myerp.billui.globalformula;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.exp.dependence.IDependence;
import com.vellelia.myerp.exp.dependence.IFunctionParseDepend;

/**
 * 用来实现界面上的函数
 * 
 */
public interface IUIFunctionImpl2 extends IFunctionParseDepend{

	public Object eval(BillViewer ui, Object[] paras, IDependence dependence) throws Throwable;

}
