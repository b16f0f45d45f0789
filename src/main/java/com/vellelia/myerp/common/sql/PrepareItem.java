package com.vellelia.myerp.common.sql;

/**
 * An argument of a prepared SQL row: the column index it came from, its value, whether the value
 * is the column's original (pre-edit) value, and its java.sql.Types code.
 */
public class PrepareItem implements SQLParameter {

	public int index;

	public Object value;

	public boolean original;

	public int columnType;

	@Override
	public Object getValue() {
		return this.value;
	}

	@Override
	public int getColumnType() {
		return this.columnType;
	}

	@Override
	public String toString() {
		return String.valueOf(this.value);
	}
}
