/*
 * Integer codes that name value types. TYPE_VOID is -1, and no constant has the value 6.
 */
package com.vellelia.myerp.common.datatype;

public class TypeDef {
	public static final int TYPE_VOID = -1;
	public static final int TYPE_INT = 1;
	public static final int TYPE_DOUBLE = 2;
	public static final int TYPE_STRING = 3;
	public static final int TYPE_BYTES = 4;
	public static final int TYPE_BOOLEAN = 5;
	public static final int TYPE_DATE = 7;
	public static final int TYPE_WORKITEM = 8;
	public static final int TYPE_LIST_WI = 9;
	public static final int TYPE_LIST_INT = 10;
	public static final int TYPE_LIST_STR = 11;
	public static final int TYPE_NODE_VAR_VALUE = 12;
	public static final int TYPE_NODE_VAR = 13;
	public static final int TYPE_TIMESTAMP = 14;
	public static final int TYPE_WF_INFO = 15;
	public static final int TYPE_WF_ENTRY_INFO = 16;
	public static final int TYPE_BIGDECIMAL = 17;
}
