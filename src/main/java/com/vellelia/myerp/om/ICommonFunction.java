package com.vellelia.myerp.om;

import com.vellelia.myerp.billmeta.BillDocument;

/**
 * 公用函数：一个实现按 funcName 提供 getNames 中的全部函数。
 */
public interface ICommonFunction {
	public String[] getNames();

	public Object eval(BillDocument doc, String funcName, Object[] paras) throws Throwable;
}
