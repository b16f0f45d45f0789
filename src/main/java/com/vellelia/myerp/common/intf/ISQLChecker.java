package com.vellelia.myerp.common.intf;

import java.sql.Connection;

/**
 * Looks at each SQL statement before DBUtil runs it on con and throws to refuse it, set with the
 * "intf.ISQLChecker" key.
 */
public interface ISQLChecker {

	public void checkExecuteUpdate(Connection con, String sql) throws Throwable;

	public void checkExecutePrepareUpdate(Connection con, String sql, Object[] params) throws Throwable;

	public void checkGetResultSQL(Connection con, String sql) throws Throwable;

	public void checkGetResultSQL(Connection con, String sql, int startRow, int pageRowCount) throws Throwable;

	public void checkGetPrepareResultSet(Connection con, String sql, Object[] params) throws Throwable;
}
