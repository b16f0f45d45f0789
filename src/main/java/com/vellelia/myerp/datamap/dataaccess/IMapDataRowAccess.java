/*
 * Reads and writes one row's values by column index or key, evaluates expressions and conditions
 * against it, and carries the relation key it was opened under. The bill document provider creates
 * these with 1-based row indexes.
 */
package com.vellelia.myerp.datamap.dataaccess;

import com.vellelia.myerp.exp.ParseException;

import java.sql.SQLException;

public abstract interface IMapDataRowAccess {
	public abstract Object getValueAt(int columnIndex, boolean useMeta);

	public abstract Object getValueAt(String key, boolean useMeta)
			throws SQLException;

	public abstract void setValueAt(int columnIndex, Object value);

	public abstract void setValueAt(String key, Object value)
			throws SQLException;

	/**
	 * Adds a filter string to the keyed write.
	 */
	public abstract void setValueAt(String key, Object value,
			String filter) throws SQLException;

	public abstract boolean evaluateCondition(String expression)
			throws ParseException, SQLException;

	public abstract Object evaluate(String expression) throws SQLException;

	public abstract void processRow();

	public abstract int getRowIndex();

	public abstract void setRelationKey(String relationKey);

	public abstract String getRelationKey();

	public abstract int getPrimaryID() throws SQLException;
}
