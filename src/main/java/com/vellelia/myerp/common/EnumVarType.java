/*
 * Maps a fixed set of sixteen integer type codes to shared EnumVarType instances and to lowercase
 * names. typeOf goes from code to instance, toString from instance to name, and parse from name
 * back to instance, so parse(t.toString()) returns the same instance t for each of the sixteen.
 * The constructors are private, so within this code only the instances declared here exist. typeOf
 * signals an unknown code by returning null, while toString and parse throw a RuntimeException.
 */
package com.vellelia.myerp.common;

public class EnumVarType extends AbstractEnum {
	private static final long serialVersionUID = 1L;

	private EnumVarType() {
		// do not use it
	}

	// 固定值
	public static final int vtBoolean_V = 11;
	public static final int vtByte_V = 17;
	public static final int vtCurrency_V = 6;
	public static final int vtDataObject_V = 13;
	public static final int vtDate_V = 7;
	public static final int vtDecimal_V = 14;
	public static final int vtDouble_V = 5;
	public static final int vtEmpty_V = 0;
	public static final int vtError_V = 10;
	public static final int vtInteger_V = 2;
	public static final int vtNull_V = 1;
	public static final int vtObject_V = 9;
	public static final int vtSingle_V = 4;
	public static final int vtString_V = 8;
	public static final int vtUserDefinedType_V = 36;
	public static final int vtVariant_V = 12;

	/**
	 * Only the static fields below call this, one for each code.
	 */
	private EnumVarType(int v) {
		this.value = v;
	}
	public static EnumVarType typeOf(int v) {
		// Unlisted codes such as 3 fall out of the switch and return null instead of throwing, so
		// callers must check the result.
		switch (v) {
			case vtEmpty_V : return vtEmpty;
			case vtNull_V : return vtNull;
			case vtInteger_V : return vtInteger;
			case vtSingle_V : return vtSingle;
			case vtDouble_V : return vtDouble;
			case vtCurrency_V : return vtCurrency;
			case vtDate_V : return vtDate;
			case vtString_V : return vtString;
			case vtObject_V : return vtObject;
			case vtError_V : return vtError;
			case vtBoolean_V : return vtBoolean;
			case vtVariant_V : return vtVariant;
			case vtDataObject_V: return vtDataObject;
			case vtUserDefinedType_V : return vtUserDefinedType;
			case vtDecimal_V : return vtDecimal;
			case vtByte_V: return vtByte;
		}
		return null;
	}

	/**
	 * These are the only values that typeOf and parse ever return, so callers may compare them by
	 * reference.
	 */
	public static final EnumVarType vtBoolean = new EnumVarType(vtBoolean_V);
	public static final EnumVarType vtByte = new EnumVarType(vtByte_V);
	public static final EnumVarType vtCurrency = new EnumVarType(vtCurrency_V);
	public static final EnumVarType vtDataObject = new EnumVarType(vtDataObject_V);
	public static final EnumVarType vtDate = new EnumVarType(vtDate_V);
	public static final EnumVarType vtDecimal = new EnumVarType(vtDecimal_V);
	public static final EnumVarType vtDouble = new EnumVarType(vtDouble_V);
	public static final EnumVarType vtEmpty = new EnumVarType(vtEmpty_V);
	public static final EnumVarType vtError = new EnumVarType(vtError_V);
	public static final EnumVarType vtInteger = new EnumVarType(vtInteger_V);
	public static final EnumVarType vtNull = new EnumVarType(vtNull_V);
	public static final EnumVarType vtObject = new EnumVarType(vtObject_V);
	public static final EnumVarType vtSingle = new EnumVarType(vtSingle_V);
	public static final EnumVarType vtString = new EnumVarType(vtString_V);
	public static final EnumVarType vtUserDefinedType = new EnumVarType(vtUserDefinedType_V);
	public static final EnumVarType vtVariant = new EnumVarType(vtVariant_V);

	public String toString() {
		// The names are lowercase and match the strings parse accepts; a value outside the sixteen
		// codes reaches the default and throws.
		switch (this.get()) {
			case vtBoolean_V : return "boolean";
			case vtByte_V: return "byte";
			case vtCurrency_V : return "currency";
			case vtDataObject_V : return "dataobject";
			case vtDate_V : return "date";
			case vtDecimal_V : return "decimal";
			case vtDouble_V : return "double";
			case vtEmpty_V : return "empty";
			case vtError_V : return "error";
			case vtInteger_V : return "integer";
			case vtNull_V : return "null";
			case vtObject_V : return "object";
			case vtSingle_V : return "single";
			case vtString_V : return "string";
			case vtVariant_V : return "variant";
			case vtUserDefinedType_V : return "userdefinedtype";
			default : throw new RuntimeException("未知类型");
		}
	}

	public static EnumVarType parse(String str) {
		// Case is ignored, so "Integer" and "INTEGER" both give vtInteger; a null or unknown name
		// fails every test and throws with the name appended, e.g. "text" gives a message ending
		// in "text".
		if ("empty".equalsIgnoreCase(str)) {
			return vtEmpty;
		} else if ("null".equalsIgnoreCase(str)) {
			return vtNull;
		} else if ("single".equalsIgnoreCase(str)) {
			return vtSingle;
		} else if ("integer".equalsIgnoreCase(str)) {
			return vtInteger;
		} else if ("double".equalsIgnoreCase(str)) {
			return vtDouble;
		} else if ("currency".equalsIgnoreCase(str)) {
			return vtCurrency;
		} else if ("date".equalsIgnoreCase(str)) {
			return vtDate;
		} else if ("string".equalsIgnoreCase(str)) {
			return vtString;
		} else if ("object".equalsIgnoreCase(str)) {
			return vtObject;
		} else if ("error".equalsIgnoreCase(str)) {
			return vtError;
		} else if ("boolean".equalsIgnoreCase(str)) {
			return vtBoolean;
		} else if ("variant".equalsIgnoreCase(str)) {
			return vtVariant;
		} else if ("dataobject".equalsIgnoreCase(str)) {
			return vtDataObject;
		} else if ("decimal".equalsIgnoreCase(str)) {
			return vtDecimal;
		} else if ("byte".equalsIgnoreCase(str)) {
			return vtByte;
		} else if ("userdefinedtype".equalsIgnoreCase(str)) {
			return vtUserDefinedType;
		}
		throw new RuntimeException("未知行类型" + str);
	}
}
