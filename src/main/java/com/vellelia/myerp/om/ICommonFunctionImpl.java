package com.vellelia.myerp.om;

import com.vellelia.myerp.billmeta.BillDocument;

/**
 * 单个公用函数的实现。
 */
public interface ICommonFunctionImpl {
	public Object eval(BillDocument doc, String funcName, Object[] paras) throws Throwable;
}
