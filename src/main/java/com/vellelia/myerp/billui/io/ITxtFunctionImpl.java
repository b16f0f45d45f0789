/*
 * Evaluates a named function against a TxtStock with given arguments, without listing names.
 */
package com.vellelia.myerp.billui.io;

public interface ITxtFunctionImpl {
	Object eval(TxtStock sotock, String funName, Object[] params) throws Throwable;
}
