/*
 * Adapts GeneralDBManager to MySQL by producing MySQL-dialect SQL text: backtick-quoted names,
 * NOW() and DATE_FORMAT time expressions, LIMIT paging, and information_schema lookups limited to
 * the connection's schema. Most methods only build strings. The ones that run SQL
 * (DBCurrentTimeStamp, pLockTable, executeUpdate) go through the IDBTransaction given to the
 * constructor. executeUpdate doubles backslashes before running a statement. On a missing-table or
 * missing-column error it lets tableErrHandle react, then retries the statement once.
 */
package com.vellelia.myerp.db;

import com.vellelia.myerp.billmeta.BillMetaTablePropItem;
import com.vellelia.myerp.billmeta.EnumDBType;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.SysTreeData;
import com.vellelia.myerp.common.intf.IDBTransaction;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.exception.BKException;
import com.vellelia.myerp.mid.BillMidLib.MBillMigrateFields;

import java.sql.SQLException;
import java.sql.Timestamp;

public class MySQLDBManager extends GeneralDBManager {

	public MySQLDBManager(IDBTransaction transaction) {
		super(transaction);
	}

	/**
	 * Decides whether a failure means a table, column or view is missing, which executeUpdate uses
	 * to pick its retry path. Either the SQLState or one of the listed vendor error codes is
	 * enough on its own, and anything else returns false.
	 */
	@Override
	public boolean isNotExistTableOrFieldOrView(SQLException e) {
		String sqlState = e.getSQLState();
		int errorCode = e.getErrorCode();
		DebugUtil.debug(">sqlstate=" + sqlState + ",sqlerrorcode=" + errorCode);
		// 表、列或视图不存在时返回 true
		if ((sqlState != null) && (sqlState.equals("42S02"))) {
			return true;
		} else if (errorCode == 1146) {
			return true;
		} else if ((errorCode == -204) || (errorCode == -206) || (errorCode == -575) || (errorCode == 1054)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Builds a query listing which given tables exist in the current schema; names are lowercased
	 * and joined with or, so {"A","B"} adds and (table_name = 'a'  or table_name = 'b' ). An empty
	 * array adds no condition, so every table of the schema is listed. A failure reading the
	 * schema name is rethrown through BKException.dealEx.
	 */
	@Override
	public String getValidateTablesSQL(String[] tableNames) {
		String condition = "";
		int i = 0;
		while (i < tableNames.length) {
			if (i != 0) {
				condition = condition + " or ";
			}
			condition += "table_name = '" + tableNames[i].toLowerCase() + "' ";
			i++;
		}
		try {
			if (condition.length() > 0) {
				condition = "and (" + condition + ")";
			}
			String strDB = DBUtil.getSchemaName(getConnection());
			return "SELECT table_name FROM information_schema.tables where TABLE_SCHEMA = '" + strDB + "' " + condition;
		} catch (Throwable throwable) {
			throw BKException.dealEx(throwable);
		}
	}

	/**
	 * Comma-separated form, so "A,B" becomes IN ('a','b'). Unlike the array form, a failure
	 * reading the schema name is only logged, and the query is built with an empty schema name.
	 */
	@Override
	public String getValidateTablesSQL(String tableNames) {
		String quotedNames = StringUtil.replaceAll(tableNames, ",", "','");

		String schemaName = "";
		try {
			schemaName = DBUtil.getSchemaName(getConnection());
		} catch (Throwable throwable) {
			DebugUtil.error(throwable);
		}
		return "SELECT table_name FROM information_schema.tables WHERE table_name IN ('" + quotedNames.toLowerCase()
				+ "') and TABLE_SCHEMA = '" + schemaName + "'";
	}

	@Override
	public int getDBType() {
		return 3;
	}

	@Override
	public EnumDBType getEnumDBType() {
		return EnumDBType.edbtMySQL;
	}

	/**
	 * Quotes an identifier with backticks, so order becomes `order`.
	 */
	@Override
	public String SQLFormatName(String name) {
		return "`" + name + "`";
	}

	@Override
	public String SQLFormatVarchar(String str) {
		return str;
	}

	@Override
	public String SQLDateTimeFormStr(String str) {
		return "'" + str + "'";
	}

	/**
	 * With server true the result is text of the form year-month-day then HH:MM:SS (from %T) with
	 * six zero fraction digits; otherwise it is the bare NOW() expression.
	 */
	@Override
	public String SQLCurrentTimeStamp(boolean server) {
		if (server) {
			return "DATE_FORMAT(NOW(), '%Y-%m-%d %T.000000')";
		}
		return "NOW()";
	}

	@Override
	public Timestamp SQLCurrentTimeStamp() {
		// Asks the database for NOW() through getSqlCurrentTimeStamp and casts the result to
		// Timestamp.
		return (Timestamp) getSqlCurrentTimeStamp("select NOW()");
	}

	@Override
	public String SQLDateFormStr(String str) {
		return "'" + str + "'";
	}

	@Override
	public String SQLCurrentDate(boolean server) {
		if (server) {
			return "DATE_FORMAT(NOW(), '%Y-%m-%d')";
		}
		return "NOW()";
	}

	/**
	 * Runs SELECT NOW() and returns the first column of the first row as text, or null when no row
	 * comes back.
	 */
	@Override
	public String DBCurrentTimeStamp() throws SQLException {
		try {
			String now = null;
			BKRowSet rowSet = getResultSet("SELECT " + this.SQLCurrentTimeStamp(false));
			if (rowSet.bkFirst()) {
				now = rowSet.bkGetString(1);
			}
			rowSet.close();
			return now;
		} catch (Throwable throwable) {
			throw sneakyThrow(throwable);
		}
	}

	/**
	 * Sets ID to -1 only where it is already -1, so no data changes and the statement serves for
	 * the locking the database applies within the current transaction; errors propagate from
	 * executeUpdate.
	 */
	@Override
	public boolean pLockTable(BillMetaTablePropItem tableProp) {
		this.executeUpdate("update " + tableProp.getTableName() + " set ID=-1 where ID=-1");
		return true;
	}

	/**
	 * Picks the nearest earlier sibling: same parentid, the largest code below treeData's code,
	 * via order by code desc limit 1.
	 */
	@Override
	public String getGenMaintainSysTreeSQL_TakeLeftAndLevel_ByID_SQL(BillMetaTablePropItem tableProp,
			SysTreeData treeData) {
		return String.format("select tright,`LEVEL` from %s where parentid=%s and code<'%s' order by code desc limit 1",
				new Object[] { tableProp.getTableName(), Integer.valueOf(treeData.getParentID()),
						treeData.getCode() });
	}

	/**
	 * Selects the lowest ids for itemKey, count minus 100 of them: count 150 gives limit 50, and
	 * count 100 gives limit 0 and no rows.
	 */
	@Override
	public String getMaintainItemTreeChangs_Remove_SQL(String itemKey, int count) {
		int limit = count - 100;
		return "select id from (select id from scm_itemmaintain where itemkey='" + itemKey + "' order by id) temp limit " + limit;
	}

	/**
	 * MySQL's LENGTH counts bytes, whereas char_length counts characters, so multi-byte text gets
	 * its character count.
	 */
	@Override
	public String SQLLengthFunc(String str) {
		return "char_length(" + str + ")";
	}

	@Override
	public String SQLISNull(String expression, String defaultValue) {
		return "COALESCE(" + expression + "," + defaultValue + ")";
	}

	@Override
	public String getAllTablesSQL() {
		String schemaName = "";
		try {
			schemaName = DBUtil.getSchemaName(getConnection());
		} catch (Throwable throwable) {
			DebugUtil.error(throwable);
		}
		return "SELECT table_name FROM information_schema.tables WHERE TABLE_SCHEMA = '" + schemaName + "'";
	}

	@Override
	public String getAllViewsSQL() {
		String schemaName = "";
		try {
			schemaName = DBUtil.getSchemaName(getConnection());
		} catch (Throwable throwable) {
			DebugUtil.error(throwable);
		}
		return "SELECT table_name FROM information_schema.views WHERE TABLE_SCHEMA = '" + schemaName + "'";
	}

	/**
	 * FOR UPDATE makes the select lock the rows it returns until the transaction ends.
	 */
	@Override
	public String getForUpdateSQL(String sql) {
		return sql + " for update";
	}

	/**
	 * Returns two select statements joined by a '€' character, formatting the balance fields with
	 * StringUtil.pSprintfEx using %a_e for period <PDATE1> and %a_c for <PDATE2>. The
	 * angle-bracket tokens stay in the text as placeholders.
	 */
	@Override
	public String MBillMigrate_pRollData_SQL0(MBillMigrateFields migrateFields) {
		return "select  " + migrateFields.balGrpFlds() + "," + StringUtil.pSprintfEx(migrateFields.balDataFlds(), "%a_e")
				+ " from " + migrateFields.getTargetTable() + " where " + migrateFields.Period.Target
				+ "=<PDATE1>" + '€' + "select  " + migrateFields.balGrpFlds() + ","
				+ StringUtil.pSprintfEx(migrateFields.balDataFlds(), "%a_c") + " from "
				+ migrateFields.getTargetTable() + " where " + migrateFields.Period.Target + "=<PDATE2><INT>";
	}

	/**
	 * Copies rows from period <PDATE1> into <PDATE2>, taking group fields plus balTgtDataFldsData0
	 * values. Only groups present at <PDATE1> and absent at <PDATE2> are copied, which is tested
	 * with nested IN and NOT IN on the balGrpFlds tuple.
	 */
	@Override
	public String MBillMigrate_pRollData_SQL2(MBillMigrateFields migrateFields) {
		return "insert into " + migrateFields.getTargetTable() + " (" + migrateFields.Period.Target
				+ "," + migrateFields.balGrpFlds() + "," + migrateFields.balTgtDataFlds() + ") (select <PDATE2>" + ","
				+ migrateFields.balGrpFlds() + "," + migrateFields.balTgtDataFldsData0() + " from "
				+ migrateFields.getTargetTable() + " where " + migrateFields.Period.Target + "=<PDATE1> and ("
				+ migrateFields.balGrpFlds() + ") in (select " + migrateFields.balGrpFlds() + " from "
				+ migrateFields.getTargetTable() + " where " + migrateFields.Period.Target + "=<PDATE1> and ("
				+ migrateFields.balGrpFlds() + ") not in (select " + migrateFields.balGrpFlds() + " from "
				+ migrateFields.getTargetTable() + " where " + migrateFields.Period.Target + "=<PDATE2>))<INT>)";
	}

	@Override
	public boolean isSQLSupportExcept() {
		return false;
	}

	@Override
	public boolean isSQLSupportUpdateFromSameTable() {
		return false;
	}

	@Override
	public int executeUpdate(String sql) {
		try {
			try {
				// MySQL treats a backslash in string literals as an escape, so each one is doubled
				// to reach the database as written, for example a\b becomes a\\b.
				sql = sql.replaceAll("\\\\", "\\\\\\\\");
				return transaction.executeUpdate(sql);
			} catch (SQLException e) {
				// Only errors that carry a SQLState reach the missing-object check. tableErrHandle
				// decides whether to go on; when it returns true the same SQL runs once more, and
				// a second failure is wrapped.
				if (e.getSQLState() != null) {
					if (isNotExistTableOrFieldOrView(e)) {
						if (!tableErrHandle(sql))
							throw BKException.dealBKEx("SQL语句执行错误:" + sql, e);
						try {
							return transaction.executeUpdate(sql);
						} catch (Throwable throwable) {
							throw BKException.dealBKEx("SQL语句执行错误:" + sql, throwable);
						}
					}
				} else if (e.getMessage().indexOf("No data found") != -1) {
					// A driver error without SQLState whose message contains No data found is
					// counted as zero affected rows instead of a failure.
					DebugUtil.error(">No data found, SQL=" + sql);
					return 0;
				}
				// Every other SQLException is wrapped with the statement text, including those
				// whose SQLState does not mean a missing object.
				throw BKException.dealBKEx("SQL语句执行错误:" + sql, e);
			}
		} catch (Throwable throwable) {
			// sneakyThrow rethrows without wrapping, and its return type lets the compiler see
			// that this branch ends.
			throw sneakyThrow(throwable);
		}
	}

	@Override
	public String adaptRange(String sql, int start, int end) {
		return adaptRange(sql, start, end, "");
	}

	/**
	 * Pages with LIMIT offset, count, so start 20 and end 30 give limit 20, 10, which is the 21st
	 * to 30th rows. A non-blank orderBy is appended before the limit.
	 */
	@Override
	public String adaptRange(String sql, int start, int end, String orderBy) {
		if (!StringUtil.isBlankOrNull(orderBy)) {
			sql = sql + " order by " + orderBy;
		}
		StringBuffer buffer = new StringBuffer(sql.length() + 20);
		buffer.append(sql).append(" limit " + start + ", " + (end - start));
		return buffer.toString();
	}

	/**
	 * 获取清除过期会话的SQL
	 * 
	 * @param minutes 会话超时的分钟数
	 * @return 清除语句与查询过期会话的语句
	 */
	@Override
	public String[] getClearDeadSession(int minutes) {
		// sql[0] deletes module logins of sessions idle longer than minutes, sql[1] deletes those
		// sessions from s_login, and sql[2] selects their ids. sql[0] finds sessions through
		// S_Login, so it matches them only while sql[1] has not yet removed them.
		String[] sql = new String[3];
		sql[0] = String.format(
				"Delete From S_ModuleLogin where SessionID in "
						+ "(Select SessionID From S_Login WHERE LastActiveTime< " + "DATE_SUB(NOW(), INTERVAL %d minute) )",
				minutes);

		// The inner select is wrapped in derived table a because MySQL rejects a subquery that
		// reads the table being deleted from directly.
		sql[1] = String.format(
				"Delete From s_login where SessionID in (select sessionID from (Select SessionID From S_Login WHERE LastActiveTime< "
						+ "DATE_SUB(NOW(), INTERVAL %d minute) ) a )",
				minutes);
		sql[2] = String.format(
				"select sessionID from (Select SessionID From S_Login WHERE LastActiveTime< " + "DATE_SUB(NOW(), INTERVAL %d minute) ) a",
				minutes);
		return sql;
	}

	// 不经包装地重新抛出任意异常
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
