package com.vellelia.myerp.common.rowset;

/**
 * Definition of a column added to a row set: name, java.sql.Types code and nullability
 * (ResultSetMetaData.columnNoNulls, columnNullable or columnNullableUnknown).
 */
public class BKRowSetColumnProp {

	public String name;

	public int type;

	public int columnNull;

	public BKRowSetColumnProp(String name, int type, int columnNull) {
		this.name = name;
		this.type = type;
		this.columnNull = columnNull;
	}
}
