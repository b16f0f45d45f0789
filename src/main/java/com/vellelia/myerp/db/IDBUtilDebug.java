/*
 * Declares a boolean check on SQL, connection and stack, plus a reset.
 */
package com.vellelia.myerp.db;

import java.sql.Connection;

public interface IDBUtilDebug {

	public boolean checkSQLBreakPoint(String sql, Connection conn,
			StackTraceElement[] ste);

	public void clearTracNode();
}
