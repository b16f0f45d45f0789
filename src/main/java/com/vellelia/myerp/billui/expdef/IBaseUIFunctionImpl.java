package com.vellelia.myerp.billui.expdef;

/**
 * Evaluates a UI expression function call by name, without declaring any names.
 */
public interface IBaseUIFunctionImpl {
	public Object eval(UIExpContext expContext, String funcName, Object[] params) throws Throwable;
}
