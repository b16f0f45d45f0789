/*
 * Serves as the base for expression contexts, where subclasses supply evaluate and the typed
 * helpers convert its result with TypeConvert or VariantConvertor. Each get helper evaluates its
 * input only when BillNormal.IsFormula accepts it, passing the text with its first character
 * removed; otherwise the raw string is converted directly. Function parameters sit in a map that
 * backs existPara, getPara and getAllParas, and clear releases the map and the function.
 */
package com.vellelia.myerp.exp;

import com.vellelia.myerp.billmeta.BillNormal;
import com.vellelia.myerp.common.HashMapKeyIgnoreCase;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.om.ExpFunction;

import java.math.BigDecimal;

public abstract class ExpEvaluater implements IExpContext {

	/**
	 * 以表达式格式保存Field自定义函数信息
	 */
	protected ExpFunction expFunction = null;

	/**
	 * 以表达式格式保存Field自定义函数信息对应的参数Map。判断是否在表达式内是否存在某个参数key时使用。
	 */
	protected HashMapKeyIgnoreCase<Object> expFunctionParas;

	public ExpEvaluater() {

	}

	/**
	 * 判断某个参数键是否存在
	 */
	@Override
	public boolean existPara(String paraKey) {

		// With no parameter map set, no parameter exists, so callers fall back to other lookups.
		if (null == expFunctionParas) {
			return false;
		}

		return expFunctionParas.containsKey(paraKey);
	}

	/**
	 * The typed evaluate and get helpers all route through this method, and anything it throws
	 * propagates unchanged.
	 */
	abstract public Object evaluate(String expStr, String expName) throws Throwable;

	public boolean evaluateBoolean(String expStr, String expName) throws Throwable {

		Object rc = evaluate(expStr, expName);
		return TypeConvert.getBoolean(rc);
	}

	public int evaluateInt(String expStr, String expName) throws Throwable {
		Object rc = evaluate(expStr, expName);
		return VariantConvertor.toInt(rc);
	}

	public String evaluateString(String expStr, String expName) throws Throwable {
		Object rc = evaluate(expStr, expName);
		return VariantConvertor.toString(rc);
	}

	public String evaluateString(String expStr) throws Throwable {
		Object rc = evaluate(expStr, "");
		return VariantConvertor.toString(rc);
	}

	public BigDecimal evaluateBigDecimal(String expStr) throws Throwable {
		Object rc = evaluate(expStr, "");
		return VariantConvertor.toBigDecimal(rc);
	}

	public boolean getBoolean(String value) throws Throwable {
		if (BillNormal.IsFormula(value)) {
			// The first character is dropped before evaluation; an empty name is passed as
			// expName.
			return this.evaluateBoolean(value.substring(1), "");
		}
		return VariantConvertor.toBoolean(value);
	}

	public int getInt(String value) throws Throwable {
		if (BillNormal.IsFormula(value)) {
			return this.evaluateInt(value.substring(1), "");
		}
		return VariantConvertor.toInt(value);
	}

	public BigDecimal getBigDecimal(String value) throws Throwable {
		if (BillNormal.IsFormula(value)) {
			return this.evaluateBigDecimal(value.substring(1));
		}
		return VariantConvertor.toBigDecimal(value);
	}

	public String getString(String value) throws Throwable {
		if (BillNormal.IsFormula(value)) {
			return this.evaluateString(value.substring(1));
		}
		return VariantConvertor.toString(value);
	}

	public Object getObject(String str) throws Throwable {
		if (BillNormal.IsFormula(str)) {
			return this.evaluate(str.substring(1), "");
		}
		// Non-formula input is returned as the original string, without conversion.
		return str;
	}

	/**
	 * 是否是在EvalVisitor中拦截并特殊处理的Para函数
	 */
	public boolean isParaFunction(String funName) {
		// Case-insensitive, so "Para" and "PARA" also match the "para" name used for parameter
		// lookups.
		return "para".equalsIgnoreCase(funName);
	}

	public Object getPara(String paraKey) {
		// Unlike existPara, this has no null check, so the map must be set before calling.
		return expFunctionParas.get(paraKey);
	}

	public HashMapKeyIgnoreCase<Object> getAllParas() {
		return expFunctionParas;
	}

	@Override
	public void clear() {
		expFunction = null;
		if (expFunctionParas != null) {
			// Clearing the entries first also empties the map for anyone holding it from
			// getAllParas; only then is the field dropped.
			expFunctionParas.clear();
			expFunctionParas = null;
		}
	}
}
