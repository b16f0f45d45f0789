/*
 * Lists function names and evaluates a named function against a TxtStock with given arguments.
 */
package com.vellelia.myerp.billui.io;

public interface ITxtFunction {
	public String[] getNames();
	public Object eval(TxtStock sotock, String funName, Object[] params)throws Throwable;
		
}
