/*
 * Integer codes for column types, shared by metadata columns and table models; INTEGER is the
 * default code.
 */
package com.vellelia.myerp.workflow.db.config;

public class DataType
{
	public static final int INTEGER = 0x0001;
	public static final int VARCHAR = 0x0002;
	public static final int DATETIME = 0x0003;
	public static final int DOUBLE = 0x0004;
	public static final int BLOB = 0x0005;
	public static final int BIGDECIMAL = 0x0006;

}
