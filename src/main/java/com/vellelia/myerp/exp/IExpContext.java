package com.vellelia.myerp.exp;

import com.vellelia.myerp.common.HashMapKeyIgnoreCase;

/**
 * Context an expression is evaluated in: its parameters and its functions.
 */
public interface IExpContext {

	boolean existPara(String paraKey);

	Object functionEval(String name, Object[] paras) throws Throwable;

	IExpContext newContext(HashMapKeyIgnoreCase<Object> expFunctionParas) throws Throwable;

	void clear();
}
