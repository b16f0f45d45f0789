package com.vellelia.myerp.exp.dependence;

import com.vellelia.myerp.exp.IExpContext;

/**
 * Expression context whose function calls also record what the result depends on.
 */
public interface IExpContext2 extends IExpContext, IFunctionParseDepend {

	Object functionEval(String name, Object[] paras, IDependence dependence) throws Throwable;
}
