/*
 * Evaluates an expression at a given path, either to a plain object or to a boolean whose
 * conversion may throw ParseException.
 */
package com.vellelia.myerp.datamap.exp;

import com.vellelia.myerp.exp.ParseException;

public interface IMapExpEval {
	public Object evaluate(String similarPath, String expression);
	public boolean evaluateBoolean(String similarPath, String expression) throws ParseException;
}
