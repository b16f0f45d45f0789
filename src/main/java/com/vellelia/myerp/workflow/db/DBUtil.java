/*
 * Probes the schema by running a query that returns no rows against a table and reading either
 * whether it fails or which columns it reports.
 */
package com.vellelia.myerp.workflow.db;

import com.vellelia.myerp.common.intf.IDBManager;
import com.vellelia.myerp.common.rowset.BKRowSet;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

public class DBUtil
{

	public static boolean isTableExist(String TableName, IDBManager db)
	{
		boolean flag = true;
		// The where 1=0 clause returns no rows; only a SQLException marks the table absent, while
		// other errors are printed and the table counts as present.
		String sql = "select * from " + TableName + " where 1=0";
		try
		{
			Connection conn = null;
			Statement stmt = null;

			conn = db.getConnection();
			stmt = conn.createStatement();
			stmt.executeQuery(sql);
		} catch (SQLException e)
		{
			flag = false;
		} catch (Throwable e1)
		{
			e1.printStackTrace();
		}
		return flag;

	}

	public static boolean isTableColumExist(String TableName, String colName,
			IDBManager db)
	{
		String sql = "select * from " + TableName + " where 1=0";

		try
		{
			BKRowSet rs = null;
			rs = db.getResultSet(sql);
			// A result of -1 means the column is missing; a missing table throws, and that error
			// is rethrown unchecked.
			int colID = rs.getColumIndexByColumnNameWithNoCheck(colName);
			return colID != -1;
		} catch (Throwable e)
		{
			throw sneakyThrow(e);
		}
	}

	// Rethrows any throwable unchanged without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// The cast to T is erased, so the compiler does not require callers to declare the checked
		// exception.
		throw (T) thrown;
	}

}
