/*
 * Contract for evaluating an expression string with a type argument to an object, string or
 * boolean, plus BigDecimal conversion and clear().
 */
package com.vellelia.myerp.common;

import java.math.BigDecimal;

public interface IExpEvaluate{
	Object evaluate(String pExpression, String type) throws Throwable;
	String evaluateString(String pExpression, String type) throws Throwable;
	boolean evaluateBoolean(String pExpression, String type) throws Throwable;
	BigDecimal getBigDecimal(String str) throws Throwable;
	void clear();
}
