/*
 * Wraps any value and renders it as a literal. Numbers and booleans become plain text, strings are
 * put in single quotes, nested Mixed values delegate, and empty values give null; any other type
 * raises BKException.
 */
package com.vellelia.myerp.web;

import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.exception.BKException;

public class Mixed
{
	private Object value;

	public Mixed(Object value)
	{
		this.value = value;
	}

	public String toString()
	{
		// isEmpty also treats a value whose toString returns null as empty, so that value yields
		// null instead of a quoted literal.
		if (isEmpty()) return null;

		if (StringUtil.isNumeric(value) || StringUtil.isBoolean(value))
		{
			return value.toString();
		}
		else if (value instanceof String)
		{
			return "'" + value + "'";
		}
		else if (value instanceof Mixed)
		{
			return ((Mixed)value).toString();
		}
		throw new BKException(value.getClass() + ",此类型Mixed没有支持的toString方法");

	}

	public Object getValue()
	{
		return value;
	}

	public String getString()
	{
		// Strings come back unquoted here, unlike toString; all other values go through toString.
		if (value instanceof String)
			return value.toString();

		return toString();
	}

	public double getDoubleValue()
	{
		if (isEmpty())
			throw new RuntimeException("Mixed的值为空");
		if (StringUtil.isNumeric(value))
		{
			return Double.parseDouble(value.toString());
		}
		else
		{
			throw new RuntimeException("Mixed的类型不为数值类型");
		}

	}

	public boolean isEmpty()
	{
		if (value == null || null == value.toString())
			return true;
		return false;
	}
}
