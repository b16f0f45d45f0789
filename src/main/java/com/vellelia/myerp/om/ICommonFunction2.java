package com.vellelia.myerp.om;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.exp.dependence.IDependence;
import com.vellelia.myerp.exp.dependence.IFunctionParseDepend;

/**
 * 带依赖项的公用函数。
 */
public interface ICommonFunction2 extends IFunctionParseDepend {
	public Object eval(BillDocument doc, String funcName, Object[] paras, IDependence dependItems) throws Throwable;
}
