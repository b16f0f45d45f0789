package com.vellelia.myerp.billui.expdef;

/**
 * Declares a set of UI expression functions by name and evaluates a call to one of them.
 */
public interface IBaseUIFunction {
	public String[] getNames();

	public Object eval(UIExpContext expContext, String funcName, Object[] params) throws Throwable;
}
