package com.vellelia.myerp.om;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.exp.dependence.IDependence;

/**
 * 带依赖项的单个公用函数实现。
 */
public interface ICommonFunctionImpl2 {
	public Object eval(BillDocument doc, Object[] paras, IDependence dependItems) throws Throwable;
}
