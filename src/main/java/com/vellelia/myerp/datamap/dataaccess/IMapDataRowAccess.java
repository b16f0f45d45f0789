package com.vellelia.myerp.datamap.dataaccess;

import com.vellelia.myerp.exp.ParseException;

import java.sql.SQLException;

/**
 * One row of a mapped table: values by column index or name, and expressions evaluated in that
 * row's context.
 */
public abstract interface IMapDataRowAccess {
	public abstract Object getValueAt(int paramInt, boolean paramBoolean);

	public abstract Object getValueAt(String paramString, boolean paramBoolean)
			throws SQLException;

	public abstract void setValueAt(int paramInt, Object paramObject);

	public abstract void setValueAt(String paramString, Object paramObject)
			throws SQLException;

	public abstract void setValueAt(String paramString1, Object paramObject,
			String paramString2) throws SQLException;

	public abstract boolean evaluateCondition(String paramString)
			throws ParseException, SQLException;

	public abstract Object evaluate(String paramString) throws SQLException;

	public abstract void processRow();

	/**
	 * Row indexes handed out by BillDocumentMapDataProvider are 1-based.
	 */
	public abstract int getRowIndex();

	public abstract void setRelationKey(String paramString);

	public abstract String getRelationKey();

	public abstract int getPrimaryID() throws SQLException;
}
