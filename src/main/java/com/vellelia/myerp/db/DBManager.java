/*
 * Base class for a database access layer that wraps an IDBTransaction. It runs SQL, and when a
 * failure is classed as a missing table, field or view, it asks the DBMaintainer to repair the
 * tables and retries the statement once. It renders row values as SQL literals and turns the
 * pending row states of a BKRowSet into delete, update and insert statements held by a
 * SQLCompiler, in that order. Dialect-specific SQL is left to subclasses through abstract methods.
 * Shared state is the transaction, the maintainer, the static isUpdateSameValue switch and a
 * per-thread exception holder used by the batch repair path.
 */
package com.vellelia.myerp.db;

import com.vellelia.myerp.billmeta.BillHelper;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaFieldCollection;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTablePropItem;
import com.vellelia.myerp.billmeta.EnumDBType;
import com.vellelia.myerp.common.DateUtil;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StopWatch;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.SysTreeData;
import com.vellelia.myerp.common.UtilSQL;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.intf.IDBManager;
import com.vellelia.myerp.common.intf.IDBTransaction;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.common.rowset.BKRowSetColumnProp;
import com.vellelia.myerp.common.sql.PrepareItem;
import com.vellelia.myerp.common.sql.PrepareLine;
import com.vellelia.myerp.common.sql.PrepareSet;
import com.vellelia.myerp.common.sql.SQLCompiler;
import com.vellelia.myerp.common.sql.SQLTemplate;
import com.vellelia.myerp.db.database.DatabaseIntf;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.exception.BKException;
import com.vellelia.myerp.mid.BillMidLib.MBillMigrateFields;
import com.vellelia.myerp.mid.db.DBMaintainer;

import java.io.Closeable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Set;
import java.util.TreeSet;

/**
 * Subclasses supply the dialect pieces: type codes, date and name formatting, catalog queries,
 * lock and migration SQL. The statement builders below call back into these.
 */
public abstract class DBManager implements IDBManager, Closeable {
	/**
	 * Every query, update and commit is delegated to this transaction; close() closes it.
	 */
	protected IDBTransaction transaction;
	/**
	 * Global switch read by buildUpdatePrepareSet: while true, every column goes into the SET
	 * list; when false, unchanged columns are left out of prepared updates.
	 */
	public static boolean isUpdateSameValue = true;
	/**
	 * Must be set through setDBMaintainer before any table repair, genMaintainSQLs, delete, or
	 * SQLForQuery on a table name beginning with '='; each of these dereferences it.
	 */
	private DBMaintainer maintainer;
	/**
	 * Holds, per thread, the SQLException that started a table repair, so a failure during the
	 * retry is raised instead of starting another repair.
	 */
	private ThreadLocal sqlExceptionHolder = new ThreadLocal();

	public DBManager(IDBTransaction transaction) {
		this.transaction = transaction;
	}

	public void setDBMaintainer(DBMaintainer maintainer) {
		this.maintainer = maintainer;
	}

	public DBMaintainer getDBMaintainer() {
		return this.maintainer;
	}

	@Override
	public String getLabel() {
		// Any failure from the transaction is rethrown unchanged through rethrow, so checked
		// exceptions escape without a throws clause.
		try {
			return this.transaction.getLabel();
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	@Override
	public Connection getConnection() throws Throwable {
		return this.transaction.getConnection();
	}

	@Override
	public void close() {
		// A null transaction makes close a no-op; failures while closing are converted by
		// BKException.dealEx.
		if (this.transaction != null)
			try {
				this.transaction.close();
			} catch (Throwable e) {
				throw BKException.dealEx(e);
			}
	}

	@Override
	public abstract int getDBType();

	@Override
	public abstract EnumDBType getEnumDBType();

	@Override
	public String SQLFormatStringValue(String s) {
		// Blank or null input becomes an empty SQL string literal. Otherwise the value is quoted
		// and each single quote is doubled, so it's becomes 'it''s'.
		if (StringUtil.isBlankOrNull(s)) {
			return "''";
		}
		return "'" + s.replaceAll("'", "''") + "'";
	}

	/**
	 * Joins conditions with "and", wrapping each in parentheses. Blank entries and the literal
	 * "true" are skipped. For {"", "true", "and x=1", "y=2"} the result is " where ( x=1) and
	 * (y=2)". If every entry is skipped, the result is an empty string, so callers can append it
	 * unconditionally.
	 */
	public String SQLWhereClause(String[] conditions) {
		String result = "";
		boolean isAnd = false;
		for (String cond : conditions) {
			if (StringUtil.isTrimBlankOrNull(cond))
				continue;
			if ("true".equalsIgnoreCase(cond))
				continue;
			// Drops a leading "and" (any case) so that joining cannot produce "and and"; the text
			// after it is kept as is, including its leading space.
			if (cond.toLowerCase().trim().startsWith("and")) {
				cond = cond.substring(cond.toLowerCase().indexOf("and") + 3);
			}
			if (isAnd) {
				result = result + " and ";
			}
			result = result + "(" + cond + ")";
			isAnd = true;
		}
		if (result.length() > 0) {
			result = " where " + result;
		}
		return result;
	}

	@Override
	public abstract String SQLLengthFunc(String str);

	@Override
	public abstract String SQLLeftFunc(String str, String res);

	@Override
	public abstract String SQLDateTimeFormStr(String str);

	@Override
	public abstract String SQLCurrentTimeStamp(boolean server);

	public abstract Timestamp SQLCurrentTimeStamp();

	public abstract String SQLDateFormStr(String str);

	public abstract String SQLCurrentDate(boolean Server);

	@Override
	public abstract String SQLFormatName(String name);

	public abstract String SQLFormatVarchar(String str);

	public abstract String SQLISNull(String expression, String defaultValue);

	@Override
	public abstract String DBCurrentTimeStamp() throws Throwable;

	@Override
	public abstract String getGenMaintainSysTreeSQL_TakeLeftAndLevel_ByID_SQL(BillMetaTablePropItem BMTPI,
			SysTreeData STD);
	
	public abstract boolean pLockTable(BillMetaTablePropItem BMTPI);
	
	public abstract String getValidateTablesSQL(String tableName);

	@Override
	public abstract String getValidateTablesSQL(String[] tableNames);

	public abstract String getAllTablesSQL();

	@Override
	public abstract String[] getClearDeadSession(int minute);

	@Override
	public abstract Object transObject(int type, Object obj);

	public abstract String getAllViewsSQL();
	
	@Override
	public boolean isNotExistTableOrFieldOrView(SQLException e) {
		// Logs both codes before classifying, so the state and code of any failure passed here can
		// be read from the debug log.
		DebugUtil.debug(">tableErrHandle.sqlstate=" + e.getSQLState() + ",sqlerrorcode=" + e.getErrorCode());
		// Returns true when the SQLState is one of three listed values, the vendor error code is
		// one of five listed values, or the message contains "Invalid". Callers treat true as
		// permission to try a table repair.
		if (e.getSQLState().equals("S0002") || e.getSQLState().equals("S0022") || e.getSQLState().equals("51024")
				|| e.getErrorCode() == -204 || e.getErrorCode() == -206 || e.getErrorCode() == -575
				|| e.getErrorCode() == 1054 || e.getMessage().indexOf("Invalid") != -1) {
			return true;
		}
		return false;
	}

	@Override
	public int executePrepareUpdate(String sql, Object[] params) throws Throwable {
		try {
			// Logs the statement with its parameters inlined, for debugging only; the statement
			// sent still carries its placeholders.
			DebugUtil.debug(">DBManager.getPrepareResultSet:" + formatSQLWithParams(sql, params));
			return this.transaction.executePrepareUpdate(sql, params);
		} catch (SQLException e) {
			if (e.getSQLState() != null) {
				if (isNotExistTableOrFieldOrView(e)) {
					if (!tableErrHandle(sql)) {
						throw (BKException.dealBKEx("SQL语句执行错误:" + sql, e));
					} else {
						try {
							return this.transaction.executePrepareUpdate(sql, params);
						} catch (Throwable e1) {
							throw (BKException.dealBKEx("SQL语句执行错误:" + sql, e1));
						}
					}
				}
			} else {
				if (e.getMessage().indexOf("No data found") != -1) {
					DebugUtil.error(">No data found, SQL=" + sql);
					return 0;
				}
			}
			// Any error not handled above, including a classified error whose repair was not
			// attempted, ends here wrapped with the SQL text.
			throw (BKException.dealBKEx("SQL语句执行错误:" + sql, e));
		}
	}

	@Override
	public int executePrepareUpdate(String sql, Object[] params, boolean bUpdateException) {
		try {
			// Rewrites every "||" to "+" before execution, so concatenation written with "||"
			// reaches the driver as "+".
			sql = sql.replace("||", "+");
			DebugUtil.debug(">DBManager.getPrepareResultSet:" + formatSQLWithParams(sql, params));
			return this.transaction.executePrepareUpdate(sql, params);
		} catch (SQLException e) {
			if ((e.getSQLState().equalsIgnoreCase("72000") && e.getErrorCode() == 1418)
					|| (e.getSQLState().equalsIgnoreCase("42000") && e.getErrorCode() == 942)
					|| (e.getSQLState().equalsIgnoreCase("42000") && e.getErrorCode() == 953)
					|| (e.getSQLState().equalsIgnoreCase("42000") && e.getErrorCode() == 904)) // 表不存在
			{
				return 0;
			} else if (e.getSQLState().equalsIgnoreCase("72000") && e.getErrorCode() == 1452) {
				// -999 is a sentinel that callers can tell apart from a real row count.
				return -999;
			} else {
				return 0;
			}
		} catch (Throwable e2) {
			throw rethrow(e2);
		}
	}

	@Override
	public int executeUpdate(String sql) throws Throwable {
		try {
			return transaction.executeUpdate(sql);
		} catch (SQLException e) {
			if (e.getSQLState() != null) {
				if (isNotExistTableOrFieldOrView(e)) {
					if (!tableErrHandle(sql)) {
						throw (BKException.dealBKEx("SQL语句执行错误:" + sql, e));
					} else {
						try {
							return transaction.executeUpdate(sql);
						} catch (Throwable e1) {
							throw (BKException.dealBKEx("SQL语句执行错误:" + sql, e1));
						}
					}
				}

			} else {
				if (e.getMessage().indexOf("No data found") != -1) {
					DebugUtil.error(">No data found, SQL=" + sql);
					return 0;
				}
			}
			throw (BKException.dealBKEx("SQL语句执行错误:" + sql, e));
		}
	}

	@Override
	public int executeUpdate(String sql, boolean bUpdateException) {
		try {
			sql = sql.replace("||", "+");
			return transaction.executeUpdate(sql);
		} catch (SQLException e) {
			if ((e.getSQLState().equalsIgnoreCase("72000") && e.getErrorCode() == 1418)
					|| (e.getSQLState().equalsIgnoreCase("42000") && e.getErrorCode() == 942)
					|| (e.getSQLState().equalsIgnoreCase("42000") && e.getErrorCode() == 953)
					|| (e.getSQLState().equalsIgnoreCase("42000") && e.getErrorCode() == 904)) {
				return 0;
			} else if (e.getSQLState().equalsIgnoreCase("72000") && e.getErrorCode() == 1452) {
				return -999;
			} else {
				return 0;
			}
		} catch (Throwable e1) {
			throw rethrow(e1);
		}
	}

	@Override
	public BKRowSet getResultSet(String sql, int resultSetType, int resultSetConcurrency) throws Throwable {
		try {
			return transaction.getResultSet(sql, resultSetType, resultSetConcurrency);
		} catch (SQLException e) {
			if (e.getSQLState() != null) {
				if (isNotExistTableOrFieldOrView(e)) {
					if (!tableErrHandle(sql)) {
						throw (BKException.dealBKEx("SQL语句执行错误:" + sql, e));
					} else {
						try {
							return transaction.getResultSet(sql, resultSetType, resultSetConcurrency);
						} catch (Throwable e1) {
							throw (BKException.dealBKEx("SQL语句执行错误:" + sql, e1));
						}
					}
				}
			} else {
				if (e.getMessage().indexOf("No data found") != -1) {
					DebugUtil.error(">No data found, SQL=" + sql);
					return null;
				}
			}
			throw (BKException.dealBKEx("SQL语句执行错误:" + sql, e));
		}
	}

	@Override
	public BKRowSet getResultSet(String sql) throws Throwable {
		try {
			return transaction.getResultSet(sql);
		} catch (SQLException e) {
			if (e.getSQLState() != null) {
				if (isNotExistTableOrFieldOrView(e)) {
					if (!tableErrHandle(sql)) {
						throw (BKException.dealBKEx("SQL语句执行错误:" + sql, e));
					} else {
						try {
							return transaction.getResultSet(sql);
						} catch (Throwable e1) {
							throw (BKException.dealBKEx("SQL语句执行错误:" + sql, e1));
						}
					}
				}
			} else {
				if (e.getMessage().indexOf("No data found") != -1) {
					DebugUtil.error(">No data found, SQL=" + sql);
					return null;
				}
			}
			throw (BKException.dealBKEx("SQL语句执行错误:" + sql, e));
		}
	}

	@Override
	public BKRowSet getPrepareResultSet(String sql, Object[] params) throws Throwable {
		try {
			DebugUtil.debug(">DBManager.getPrepareResultSet:" + formatSQLWithParams(sql, params));
			return this.transaction.getPrepareResultSet(sql, params);
		} catch (SQLException e) {
			if (e.getSQLState() != null) {
				if (isNotExistTableOrFieldOrView(e)) {
					if (!tableErrHandle(sql)) {
						throw (BKException.dealBKEx("SQL语句执行错误:" + sql, e));
					} else {
						try {
							return this.transaction.getPrepareResultSet(sql, params);
						} catch (Throwable e1) {
							throw (BKException.dealBKEx("SQL语句执行错误:" + sql, e1));
						}
					}
				}
			} else {
				if (e.getMessage().indexOf("No data found") != -1) {
					DebugUtil.error(">No data found, SQL=" + sql);
					return null;
				}
			}
			throw (BKException.dealBKEx("SQL语句执行错误:" + sql, e));
		}
	}

	/**
	 * Builds a log-only copy of the SQL by replacing each '?' in turn with formatValue of the next
	 * parameter. For "a=? and b=?" with {1, "x"}, each '?' is filled in order. Question marks
	 * inside string literals are replaced too. If there are more '?' than parameters, the index
	 * error is caught and the raw SQL is returned.
	 */
	private String formatSQLWithParams(String sql, Object[] params) {
		if (params == null) {
			return sql;
		}
		int len = sql.length();
		int pos = 0;
		int start = 0;
		try {
			StringBuffer sb = new StringBuffer();
			int idx = 0;
			while ((pos = sql.indexOf('?', pos)) != -1) {
				sb.append(sql.substring(start, pos));
				sb.append(formatValue(params[idx++]));
				start = ++pos;
			}
			if (start < len) {
				sb.append(sql.substring(start));
			}
			return sb.toString();

		} catch (Throwable e) {
			// Formatting must never make the real call fail, so any error here returns the
			// original text.
			return sql;
		}
	}

	protected abstract String formatValue(Object obj);

	/**
	 * Bypasses the repair-and-retry path: a missing table surfaces directly as the transaction's
	 * exception.
	 */
	public BKRowSet getResultSetNoBuildDB(String sql) throws Throwable {
		return this.transaction.getResultSet(sql);
	}

	@Override
	public BKRowSet getResultSetForUpdate(String sql) throws Throwable {
		return getResultSet(getForUpdateSQL(sql));
	}

	/**
	 * The base class returns the SQL unchanged; a subclass can override this to add a
	 * dialect-specific locking clause.
	 */
	public String getForUpdateSQL(String sql) {
		return sql;
	}

	public void setAutoCommit(boolean bAuto) {
		try {
			this.transaction.setAutoCommit(bAuto);
		} catch (Throwable e) {
             throw rethrow(e);
		}
	}

	@Override
	public void setComplete() throws Throwable {
		// Times the commit and records it under the label passed to stop.
		StopWatch sw = new StopWatch(true, true);
		sw.begin();
		this.transaction.setComplete();
		sw.stop(true, "DBManager.setComplete 执行");
	}

	@Override
	public void setFail() throws Throwable {
		this.transaction.setFail();
	}

	@Override
	public boolean isExistTable(String tableName) throws Throwable {
		// The subclass catalog query is expected to return a row only when the table exists, so
		// rs.next() alone decides. It runs on the raw connection, so no repair is attempted; the
		// finally block closes the result set before the statement.
		String sql = getValidateTablesSQL(tableName);
		ResultSet rs = null;
		Statement stmt = null;
		try {
			DebugUtil.debug(">pExistTableName().SQL=" + sql);
			stmt = getConnection().createStatement();
			rs = stmt.executeQuery(sql);
			return rs.next();
		} finally {
			if (rs != null) {
				rs.close();
			}
			if (stmt != null) {
				stmt.close();
			}
		}
	}

	@Override
	public boolean isExistField(String tableName, String fieldName) throws Throwable {
		// Reads the pipe-separated column list of the one table and tests membership
		// case-insensitively by wrapping both sides in pipes. Columns "ID|NAME|" become
		// "|ID|NAME||", which contains "|NAME|". A missing table gives "||", which never matches a
		// non-empty field name.
		RefParameter<String[]> Tables = new RefParameter(new String[] { tableName });
		RefParameter<String[]> TableFields = new RefParameter();
		getDBTableFields(Tables, TableFields);
		if (("|" + TableFields.refValue[0] + "|").toUpperCase()
				.indexOf("|" + fieldName.toUpperCase() + "|") != -1) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void getDBTableFields(RefParameter<String[]> Tables, RefParameter<String[]> TableFields) throws Throwable {
		// Fills one entry per input table at the same index: each column name followed by "|", or
		// "" when the table does not exist. Each table costs one existence query plus one metadata
		// query.
		TableFields.refValue = new String[Tables.refValue.length];
		for (int T = 0; T < Tables.refValue.length; T++) {
			String TableName = Tables.refValue[T];
			if (!isExistTable(TableName)) {
				TableFields.refValue[T] = "";
			} else {
				// The always-false predicate returns no rows but still yields column metadata.
				String SQL = "select * from " + TableName + " where 1=2 ";
				ResultSet rs = null;
				Statement stmt = null;
				try {
					stmt = getConnection().createStatement();
					rs = stmt.executeQuery(SQL);
					ResultSetMetaData rsmd = rs.getMetaData();
					String ColumnName = "";
					String result = "";
					for (int i = 1; i <= rsmd.getColumnCount(); i++) {
						ColumnName = rsmd.getColumnName(i);
						result = result + ColumnName + "|";
					}
					TableFields.refValue[T] = result;
				} finally {
					if (rs != null) {
						rs.close();
					}
					if (stmt != null) {
						stmt.close();
					}
				}
			}
		}
	}

	public boolean tableErrHandle(String sql) {
		// Extracts table names from the SQL text; if none are found, no repair is attempted and
		// false is returned.
		String[] tableNames = StringUtil.getTableFromSQL(sql);
		if (tableNames.length == 0) {
			return false;
		}
		return tableErrHandle(tableNames);
	}

	public boolean tableErrHandle(String[] tableNames) {
		try {
			// The maintainer decides whether the tables were repaired; true makes callers retry
			// the failed statement.
			return this.maintainer.tableErrHandle(tableNames);
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	@Override
	public void alterTable(String tableName, String fields) {
		// Applies the same ALTER clause to a companion table named with a "Temp" suffix when that
		// table exists, keeping the two layouts in step. Both statements go through the repairing
		// executeUpdate.
		try {
			executeUpdate("ALTER TABLE " + tableName + " " + fields);
			if (isExistTable(tableName + "Temp")) {
				executeUpdate("ALTER TABLE " + tableName + "Temp" + " " + fields);
			}
		} catch (Throwable e) {
		    throw rethrow(e);
		}
	}

	public String getFldDataPart(BKRowSet bkrs, String fieldName, Boolean useOriginal) throws SQLException {
		// A null useOriginal means current values. The column's SQL type and scale are looked up
		// by name from the row set metadata before the value is rendered.
		if (useOriginal == null) {
			useOriginal = false;
		}

		Object obj = null;
		if (useOriginal.booleanValue()) {
			obj = bkrs.bkGetOriginalValue(fieldName);
		} else {
			obj = bkrs.bkGetObject(fieldName);
		}

		int pos = (bkrs.findColumn(fieldName));
		int type = bkrs.getMetaData().getColumnType(pos);
		return getFldDataPart(bkrs.getMetaData().getScale(pos), type, obj);
	}

	public String getFldDataPartClause(BKRowSet bkrs, String fieldName, Boolean useOriginal) {
		// Convenience form in which the row set column and the target column have the same name.
		try {
			return this.getFldDataPartClause(bkrs, fieldName, fieldName, useOriginal);
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	/**
	 * Reads the value from fieldAnotherName but writes it against fieldname. Reading column SRC
	 * with value 5 and target DST gives the formatted DST name followed by "=5".
	 */
	public String getFldDataPartClause(BKRowSet bkrs, String fieldAnotherName, String fieldname, Boolean useOriginal)
			throws SQLException {
		if (useOriginal == null) {
			useOriginal = false;
		}

		Object obj = null;
		if (useOriginal.booleanValue()) {
			obj = bkrs.bkGetOriginalValue(fieldAnotherName);
		} else {
			obj = bkrs.bkGetObject(fieldAnotherName);
		}

		int pos = (bkrs.findColumn(fieldAnotherName));
		int type = bkrs.getMetaData().getColumnType(pos);
		String strValuePart = getFldDataPart(bkrs.getMetaData().getScale(pos), type, obj);
		return SQLFormatName(fieldname) + "=" + strValuePart;
	}

	public String getFldDataPart(BKRowSet bkrs, int fieldPos, Boolean useOriginal) throws SQLException {
		// Positional form of getFldDataPart; the position is the 1-based metadata column index.
		if (useOriginal == null) {
			useOriginal = false;
		}

		Object obj = null;
		if (useOriginal.booleanValue()) {
			obj = bkrs.bkGetOriginalValue(fieldPos);
		} else {
			obj = bkrs.bkGetObject(fieldPos);
		}

		return getFldDataPart(bkrs.getMetaData().getScale(fieldPos), bkrs.getMetaData().getColumnType(fieldPos), obj);
	}

	/**
	 * Renders a value as a SQL literal chosen by JDBC type. Numbers use the decimal pattern for
	 * the scale, strings are quoted, integers are written plainly, and dates and timestamps are
	 * truncated and passed to the dialect functions. Null dates become the keyword null; null
	 * strings become ''.
	 */
	public String getFldDataPart(int scale, int columnType, Object obj) throws SQLException {
		String ret = "";
		switch (columnType) {
		case java.sql.Types.NUMERIC:
		case java.sql.Types.DECIMAL:
		case java.sql.Types.FLOAT:
		case java.sql.Types.DOUBLE:
		{
			DecimalFormat format = null;
			String formats = BillHelper.getScaleFormat(scale);
			format = new DecimalFormat(formats);
			// Blank or null numbers render as zero in the scale's pattern; non-numeric text makes
			// Double.valueOf throw.
			ret = format.format(Double.valueOf(StringUtil.isBlankOrNull(obj) ? "0" : obj.toString()));
			break;
		}
		case java.sql.Types.LONGVARCHAR:
		case java.sql.Types.CHAR:
		case java.sql.Types.VARCHAR:
			if (obj == null) {
				ret = "''";
			} else {
				ret = SQLFormatStringValue(obj.toString()); // 字符转义函数
			}
			break;
		case java.sql.Types.INTEGER:
			// Numeric values, and anything that is not a boolean, are written as they are, with
			// blank becoming "0". Boolean-like values are converted to an int first.
			if (StringUtil.isNumeric(obj) || !StringUtil.isBoolean(obj)) {// 不是Boolean类型
				if (StringUtil.isBlankOrNull(obj)) {
					ret = "0";
				} else {
					ret = obj.toString();
				}
			} else {// 是Boolean类型,先转换成int之后以ret返回
				if (StringUtil.isBlankOrNull(obj)) {
					ret = "0";
				} else {
					ret = VariantConvertor.toInt(Boolean.valueOf("" + obj)) + "";
				}
			}
			break;
		case java.sql.Types.DATE:
			// Both null and the text "null" in any case produce the unquoted keyword, so the
			// column is set to SQL NULL.
			if (obj == null || "null".equalsIgnoreCase("" + obj)) {
				ret = "null";
			} else {
				if (obj instanceof Date) {
					ret = DateUtil.format((Date) obj, "yyyy-MM-dd");
				} else {
					ret = obj.toString();
				}
				// Keeps only the first 10 characters, so a timestamp string passed for a DATE
				// column loses its time part before SQLDateFormStr wraps it.
				if (ret.length() > 10) {
					ret = ret.substring(0, 10);
				}
				ret = SQLDateFormStr(ret);
			}
			break;
		case java.sql.Types.TIME:
		case java.sql.Types.TIMESTAMP:
			if (obj == null || "null".equalsIgnoreCase("" + obj)) {
				ret = "null";
			} else {
				if (obj instanceof Date) {
					ret = DateUtil.format((Date) obj, "yyyy-MM-dd HH:mm:ss");// 暂不处理毫秒部分
				} else {
					ret = obj.toString();
				}
				// Cut to 19 characters, the length of the yyyy-MM-dd HH:mm:ss pattern, so
				// fractional seconds in string values are dropped.
				if (ret.length() > 19) {
					ret = ret.substring(0, 19);
				}
				ret = SQLDateTimeFormStr(ret);
			}

			break;
		default:
			// Other types are inserted raw, unquoted; null gives an empty string, not the keyword
			// null.
			if (obj == null) {
				ret = "";
			} else {
				ret = obj.toString();
			}

		}
		return ret;
	}

	public String SQLDateFromDate(java.util.Date dt) {
		// Formats the date as yyyy-MM-dd and lets the dialect wrap it, giving the same shape as
		// the DATE case above.
		return SQLDateFormStr(DateUtil.format(dt, "yyyy-MM-dd"));
	}

	public String SQLDateTimeFromDate(java.util.Date dt) {
		// Second-precision counterpart for timestamp literals.
		return SQLDateTimeFormStr(DateUtil.format(dt, "yyyy-MM-dd HH:mm:ss"));
	}

	public void genMaintainSQLs(BillMetaLinkedTable dictCaptionTable, BKRowSet rsDictCaption,
			BillMetaTablePropItem BMTPI) {
		try {
			// Passes straight through to the maintainer, which must be set.
			this.maintainer.genMaintainSQLs(dictCaptionTable, rsDictCaption, BMTPI);
		} catch (Throwable e) {
			 throw rethrow(e);
		}
	}

	public void genOtherSQLs(BKRowSet rsSubRow, BillMetaTablePropItem Table) {
		try {
			// Collects the pending deletes, updates and inserts of the sub-rows keyed on the
			// table's primary column into a fresh command set, then executes it at once. A blank
			// table name skips generation, and the empty set still executes.
			DBCommands compiler = new DBCommands(this);
			String TableName = Table.TableName;
			if (TableName.length() > 0) {
				genSQLs(rsSubRow, TableName, compiler, true, true, false, false,
						Table.GetPrimaryField().DBColumnName);
			}
			compiler.executeUpdate();
		} catch (Throwable e) {
			 throw rethrow(e);
		}
	}

	public void appendSYSField(RefParameter<BKRowSet[]> dictRS, BillMetaLinkedTable dictCaptionTableList) {
		try {
			BillMetaTablePropItem dictTable = dictCaptionTableList.getDictPrimaryTable();
			// getDictPrimaryTableIndex is 1-based, hence the subtraction when indexing the row set
			// array.
			appendSYSField(dictRS.refValue[dictCaptionTableList.getDictPrimaryTableIndex() - 1], dictTable);
		} catch (Throwable e) {
			 throw rethrow(e);
		}
	}

	public void appendSYSField(BKRowSet dictRS, BillMetaTablePropItem Item) throws Throwable {
		// Ensures the row set carries the tree columns tleft, tright, LEVEL and ParentID, and
		// fills them row by row. Newly inserted rows get root defaults; other rows copy zero or
		// null values from the stored record.
		boolean addLeft = false;
		boolean addRight = false;
		boolean addLevel = false;
		boolean addParentID = false;
		if (!dictRS.existColumn("tleft")) {
			addLeft = true;
		}
		if (!dictRS.existColumn("tright")) {
			addRight = true;
		}
		if (!dictRS.existColumn("LEVEL")) {
			addLevel = true;
		}
		if (!dictRS.existColumn("ParentID")) {
			addParentID = true;
		}
		if (addLeft || addRight || addLevel || addParentID) {
			// All four columns are added together whenever any one is absent.
			dictRS.addRowSetColumn(new BKRowSetColumnProp[] {
					new BKRowSetColumnProp("tleft", Types.INTEGER, 0),
					new BKRowSetColumnProp("tright", Types.INTEGER, 0),
					new BKRowSetColumnProp("LEVEL", Types.INTEGER, 0),
					new BKRowSetColumnProp("ParentID", Types.INTEGER, 0) });
		}
		dictRS.bkFirst();
		for (int i = 0; i < dictRS.bkSize(); i++) {
			// Inserted rows are given the values of a single root node (tleft 1, tright 2, LEVEL
			// 1, ParentID 0), but only for columns that were just added.
			if ((addLeft || addRight || addLevel || addParentID) && dictRS.rowInserted()) {
				if (addLeft) {
					dictRS.bkUpdateInt("tleft", 1);
				}
				if (addRight) {
					dictRS.bkUpdateInt("tright", 2);
				}
				if (addLevel) {
					dictRS.bkUpdateInt("LEVEL", 1);
				}
				if (addParentID) {
					dictRS.bkUpdateInt("ParentID", 0);
				}
				dictRS.bkNext();
			} else {
				BillMetaField field = Item.GetPrimaryField();
				// Other rows are looked up by primary key. The key value is placed into the SQL
				// unquoted, so this assumes a numeric key. Only zero or null values in the row set
				// are overwritten.
				BKRowSet rs = getResultSet("select tleft,tright," + UtilSQL.SQLFormatName("LEVEL", getDBType())
						+ ",parentid from " + Item.TableName + " where " + field.DBColumnName + "="
						+ dictRS.bkGetString(field.DBColumnName));
				if (rs.bkFirst()) {
					if (dictRS.bkGetString("tleft") == null || dictRS.bkGetInt("tleft") == 0) {
						dictRS.bkUpdateInt("tleft", rs.bkGetInt("tleft"));
					}
					if (dictRS.bkGetString("tright") == null || dictRS.bkGetInt("tright") == 0) {
						dictRS.bkUpdateInt("tright", rs.bkGetInt("tright"));
					}
					if (dictRS.bkGetString("LEVEL") == null || dictRS.bkGetInt("LEVEL") == 0) {
						dictRS.bkUpdateInt("LEVEL", rs.bkGetInt("LEVEL"));
					}
					// ParentID is copied only when the parent linked table reports no parent ID of
					// its own.
					if (!Item.getParentLinkedTable().getDicHasParentID()) {
						if (dictRS.bkGetString("ParentID") == null || dictRS.bkGetInt("ParentID") == 0) {
							dictRS.bkUpdateInt("ParentID", rs.bkGetInt("ParentID"));
						}
					}
				}
				rs.close();
				dictRS.bkNext();
			}
		}
	}

	public boolean delete(RefParameter<BKRowSet[]> rsList, BKRowSet bigRowSet, BillMetaLinkedTable metaTableList,
			Integer masterID) {
		try {
			// Delegates the whole delete to the maintainer.
			return this.maintainer.pDelete(rsList, bigRowSet, metaTableList, masterID);
		} catch (Throwable e) {
	    	throw rethrow(e);
		}
	}

	public boolean lockTable(BillMetaLinkedTable dictCaptionTable) {
		// Locks the dictionary's primary table through the dialect's pLockTable.
		return pLockTable(dictCaptionTable.getDictPrimaryTable());
	}

	@Override
	public String SQLForDeleteByID(BillMetaTablePropItem dictTable, Integer ID) {
		// The ID is appended unquoted. For ID 7 and ID column ID the result is "DELETE FROM T
		// WHERE ID = 7".
		BillMetaField idField = dictTable.getDicIDField();

		return "DELETE FROM " + dictTable.TableName + " " + "WHERE" + " " + idField.DBColumnName + " = "
				+ ID;
	}

	@SuppressWarnings("unchecked")
	public String SQLForQuery(String where, BillMetaTablePropItem table, BillMetaFieldCollection metaFields) {
		try {
			Set<String> strHashTableUsedField = new TreeSet<String>();

			String strFields = "";
			if (metaFields != null && metaFields.Count() != 0) {
				for (BillMetaField field : metaFields.values()) {
					String dbColumnName = field.DBColumnName;
					String sqlDbColumnName = SQLFormatName(dbColumnName);
					if (!strHashTableUsedField.contains(dbColumnName)) {
						strHashTableUsedField.add(dbColumnName);
						strFields = strFields + sqlDbColumnName + ",";
					}
				}
			} else {
				// This branch is reached when the field collection is empty; it puts ID first when
				// the table has that column, and skips ID in the loop.
				boolean hasID = table.hasFieldByDBColumnName("ID");
				if (hasID) {
					strFields = "ID,";
				}
				for (BillMetaField field : metaFields.values()) {
					if (hasID && "ID".equalsIgnoreCase(field.DBColumnName)) {
						continue;
					}
					String dbColumnName = field.DBColumnName;
					String sqlDbColumnName = SQLFormatName(dbColumnName);
					if (!strHashTableUsedField.contains(dbColumnName)) {
						strHashTableUsedField.add(dbColumnName);
						strFields = strFields + sqlDbColumnName + ",";
					}
				}
			}
			// Adds tleft, tright, LEVEL and ParentID so dictionary rows always carry their tree
			// position; only LEVEL is passed through SQLFormatName.
			if (table.isDictPrimaryTable()) {
				if (!table.hasFieldByDBColumnName("tleft")) {
					strFields = strFields + "tleft,";
				}
				if (!table.hasFieldByDBColumnName("tright")) {
					strFields = strFields + "tright,";
				}
				if (!table.hasFieldByDBColumnName("LEVEL")) {
					strFields = strFields + SQLFormatName("LEVEL") + ",";
				}
				if (!table.hasFieldByDBColumnName("ParentID")) {
					strFields = strFields + "ParentID,";
				}
			}
			if (StringUtil.isBlankOrNull(strFields)) {
				// An empty column list cannot form a SELECT, so this raises error 990607.
				throw new BKError(990607, "", "");
			}

			String strTable = table.TableName;

			// A table name that begins with '=' is an expression; the maintainer evaluates the
			// rest to get the real name.
			if (strTable.startsWith("=")) {
				strTable = this.maintainer.evaluateExp(strTable.substring(1));
			}

			// Drops the trailing comma left by the column loop.
			String strResult = "SELECT " + StringUtil.left(strFields, strFields.length() - 1) + " " + "FROM" + " "
					+ strTable;
			if (StringUtil.isTrimBlankOrNull(where))
				return strResult;
			// A WHERE keyword is added only if the caller's text does not already start with one,
			// case-insensitively. "ID=5" and "where ID=5" both end with one WHERE.
			if (StringUtil.left(where.trim(), 5).equalsIgnoreCase("WHERE")) {
				strResult = strResult + " " + where;
			} else {
				strResult = strResult + " " + "WHERE" + " " + where;
			}
			return strResult;
		} catch (Throwable e) {
			 throw rethrow(e);
		}
	}

	@Override
	public String SQLForOpenByID(BillMetaTablePropItem dictTable, Integer ID) {
		return SQLForOpenByID(dictTable, ID, "");
	}

	public String SQLForOpenByID(BillMetaTablePropItem dictTable, Integer ID, String extraSelect) {
		// The ID is inlined unquoted, and extraSelect is ANDed in parentheses. For ID 7 and extra
		// "x>0" the filter is "ID = 7 and (x>0) ".
		BillMetaField idField = dictTable.getDicIDField();
		String Filter = idField.DBColumnName + " = " + ID;
		if (!StringUtil.isBlankOrNull(extraSelect)) {
			Filter = Filter + " and (" + extraSelect + ") ";
		}
		String strSQL = "";
		// IDs of zero or below select with 1=2, returning an empty row set that still has the full
		// column layout.
		if (ID <= 0) {// 新增，空数据集
			strSQL = SQLForQuery("1=2", dictTable, dictTable.getMetaFields());
		} else {
			strSQL = SQLForQuery(Filter, dictTable, dictTable.getMetaFields());
		}
		return strSQL;
	}

	// 生成GroupIn的SQL
	public String genSQLSelectGroupIn(String masterTableName, String selectFields, String masterWhereClause,
			String[] detailFields, String detailTableName, String[] selectSubFields, String detailwhere) {
		// Builds "select l.<fields> from <master> l, (select distinct <sub> <alias>,... from
		// <detail> [where ...]) r where <masterWhere> and l.k=r.k ...". For fields "a,b", detail
		// field k and sub field s.k, the select list is "l.a,l.b" and the join is l.k=r.k.
		// selectSubFields must have at least as many entries as detailFields.
		String[] arrFields = StringUtil.split(selectFields, ",");

		String listSelectFields = "";
		int length = arrFields.length;
		for (int i = 0; i < length; i++) {
			listSelectFields = listSelectFields + "," + "l." + arrFields[i];
		}
		listSelectFields = listSelectFields.substring(1, listSelectFields.length());

		String subSelectFields = "";
		String strSQL = "(select distinct ";

		int length_selects = detailFields.length;
		for (int i = 0; i < length_selects; i++) {
			subSelectFields = subSelectFields + "," + selectSubFields[i] + " " + detailFields[i];
		}

		subSelectFields = subSelectFields.substring(1, subSelectFields.length());

		strSQL = strSQL + subSelectFields + " from " + detailTableName;
		if (!StringUtil.isBlankOrNull(detailwhere)) {
			strSQL = strSQL + " where " + detailwhere;
		}
		strSQL = strSQL + ")";

		strSQL = "select " + listSelectFields + " from " + masterTableName + " l, " + strSQL + " r" + " where ";
		String SubClause = masterWhereClause;
		for (int i = 0; i < detailFields.length; i++) {

			// Each alias in detailFields links master and subquery columns; StringUtil.join adds
			// them to the caller's master condition with " and ".
			SubClause = StringUtil.join(SubClause, "l." + detailFields[i] + "=" + "r." + detailFields[i], " and ");
		}

		strSQL = strSQL + SubClause;
		return strSQL;
	}

	public abstract String genSQLInsertFromTable(String TableName, String TableNameReference, String InsertFieldName,
			String[] WhereColumn, String AddIntoWhere, String RequirementWhere, String JoinExp,
			String[] ReferenceFields, boolean clear);

	public abstract String genSQLUpdateFormTable(String TableName, String TableNameReference, String UpdateFieldName,
			String[] WhereColumn, String AddIntoWhere, String RequirementWhere, String JoinExp,
			String[] ReferenceFields, boolean clear);

	public abstract boolean isSQLSupportGroupIn();

	public abstract boolean isSQLSupportExcept();

	public abstract boolean isSQLSupportUpdateFromSameTable();

	public abstract String MBillMigrate_pRollData_SQL0(MBillMigrateFields param);

	public abstract String MBillMigrate_pRollData_SQL2(MBillMigrateFields param);

	public abstract String MBillMigrate_pGenBalance_SQL1(MBillMigrateFields params,String cancelItemSplitWhere, RefParameter<String> balanceCancelFieldList, RefParameter<String> noCancelFieldList, RefParameter<String> allFieldList, String andOrgID);

	@Override
	public abstract String getMaintainItemTreeChangs_Remove_SQL(String craCaptionTableName,int offset);

	@Override
	public void genSQLs(BKRowSet bkrs, String TableName, SQLCompiler compiler, Boolean IgnoreDeleted,
			Boolean IncremAddEnabled) throws Throwable {
		genSQLs(bkrs, TableName, compiler, true, IgnoreDeleted, IncremAddEnabled);
	}

	public void genSQLs(BKRowSet bkrs, String TableName, SQLCompiler compiler, Boolean IgnoreDeleted,
			Boolean IncremAddEnabled, Boolean ByPass) throws Throwable {
		genSQLsIfNotNull(bkrs, TableName, compiler, true, IgnoreDeleted, IncremAddEnabled, ByPass);
	}

	public DBCommands genSQLs(BKRowSet bkrs, String TableName, Boolean IgnoreDeleted,
			Boolean IncremAddEnabled, Boolean ByPass) throws Throwable {
		DBCommands compiler = new DBCommands(this);
		genSQLsIfNotNull(bkrs, TableName, compiler, true, IgnoreDeleted, IncremAddEnabled, ByPass);
		return compiler;
	}

	private Integer genSQLsIfNotNull(BKRowSet bkrs, String TableName, SQLCompiler compiler, Boolean IgnoreDeleted,
			Boolean IncremAddEnabled, Boolean FastMode, Boolean ReadOnly) {
		// A null row set produces no statements and a count of 0.
		if (bkrs == null) {
			return 0;
		} else {
			return genSQLsByRowState(bkrs, TableName, compiler, IgnoreDeleted, IncremAddEnabled, FastMode, ReadOnly, null, null, null);
		}
	}

	public Integer genSQLs(BKRowSet bkrs, String TableName, SQLCompiler compiler, Boolean IgnoreDeleted,
			Boolean IncremAddEnabled, Boolean FastMode, Boolean ReadOnly,
			String KeyField) throws Throwable {
		// Keyed variant: KeyField becomes the delete key and the WHERE column of the updates. The
		// result is the compiler's statement count.
		if (bkrs == null) {
			return 0;
		} else {
			return genSQLsByRowState(bkrs, TableName, compiler, IgnoreDeleted, IncremAddEnabled, FastMode, ReadOnly, KeyField, null, null);
		}
	}

	/**
	 * Shared worker. Null flags default to IgnoreDeleted false, IncremAddEnabled true, FastMode
	 * false and ReadOnly false. ReadOnly reaches collectUpdateSQLs as UseOriginalValue, which
	 * makes the update WHERE values come from the original row values.
	 */
	private Integer genSQLsByRowState(BKRowSet bkrs, String TableName, SQLCompiler compiler,
			Boolean IgnoreDeleted, Boolean IncremAddEnabled, Boolean FastMode,
			Boolean ReadOnly, String KeyField, String AltKeyField,
			String WhereClause) {
		try {
			if (IgnoreDeleted == null) {
				IgnoreDeleted = false;
			}

			if (IncremAddEnabled == null) {
				IncremAddEnabled = true;
			}
			if (FastMode == null) {
				FastMode = false;
			}

			if (ReadOnly == null) {
				ReadOnly = false;
			}

			// Clearing happens once here. The three collectors below receive true so they append
			// to one shared list rather than clearing each other's output.
			if (!IgnoreDeleted && compiler != null) {
				compiler.clear();
			}

			// Filter and show-deleted state are saved so the finally block can restore the
			// caller's view and cursor position.
			String OldFilter = bkrs.getStrFilter();
			Boolean shwodel = bkrs.getShowDeleted();
			try {
				// The pending-records filter with deleted rows shown exposes exactly the rows that
				// need SQL.
				bkrs.setFilter("AdFilterPendingRecords");
				bkrs.bkSetShowDeleted(true);
				bkrs.bkFirst();
				if (!bkrs.bkIsAfterLast()) {
					// Deletes come first, then updates, then inserts, so a re-inserted key does
					// not collide with a row still present.
					collectBatchDeleteSQLs(bkrs, TableName, compiler, true, KeyField);
					collectUpdateSQLs(bkrs, TableName, compiler, true, IncremAddEnabled, FastMode,
							ReadOnly, KeyField);
					genInsertSQLsEx(bkrs, TableName, compiler, true, null, null);
				}
				if (compiler != null) {
					// Returns the total size of the compiler, including statements it held before
					// this call when it was not cleared.
					return compiler.size();
				}
				return 0;
			} finally {
				bkrs.setFilter(OldFilter);
				bkrs.bkSetShowDeleted(shwodel);
				bkrs.bkFirst();
			}
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	// Deletes removed rows by key, at most 50 keys per "in" list.
	private void collectBatchDeleteSQLs(BKRowSet bkrs, String TableName, SQLCompiler compiler, Boolean IgnoreDeleted,
			String KeyField) throws Throwable {
		if (IgnoreDeleted == null) {
			IgnoreDeleted = false;
		}
		// A null compiler gets a local DBCommands that the caller never sees, so the statements
		// are discarded.
		if (compiler == null) {
			compiler = new DBCommands(this);
		}
		Boolean shwodel = bkrs.getShowDeleted();
		try {
			bkrs.bkSetShowDeleted(true);
			Boolean isFirst = true;
			Integer count = 0;
			if (!IgnoreDeleted) {
				compiler.clear();
			}
			String keyName;
			// Without a KeyField, the first column of the row set is taken as the key.
			if (!StringUtil.isBlankOrNull(KeyField)) {
				keyName = KeyField;
			} else {
				keyName = bkrs.getColumnName(1);
			}
			String keyList = "";
			bkrs.bkFirst();
			while (!bkrs.bkIsAfterLast()) {
				// Rows that were inserted and then deleted never reached the database, so they are
				// excluded.
				if (!bkrs.rowInserted() && bkrs.rowDeleted()) {
					if (!isFirst) {
						keyList = keyList + ",";
					}
					// Key values are formatted by column type from current values; string keys
					// come out quoted.
					keyList = keyList + getFldDataPart(bkrs, keyName, false);
					isFirst = false;
					count = count.intValue() + 1;
				}
				// A delete is emitted as soon as 50 keys are collected, keeping each IN list
				// bounded. 120 deleted rows give lists of 50, 50 and 20.
				if (count.intValue() == 50) {
					compiler.add("delete from " + TableName + " where " + SQLFormatName(keyName) + " in (" + keyList
							+ ")");
					keyList = "";
					isFirst = true;
					count = 0;
				}
				bkrs.bkNext();
			}
			// Flushes the remaining partial list; zero keys emit nothing.
			if (count.intValue() < 50 && count.intValue() > 0) {
				compiler.add("delete from " + TableName + " where " + SQLFormatName(keyName) + " in (" + keyList
						+ ")");
			}
		} finally {
			bkrs.bkSetShowDeleted(shwodel);
		}
	}

	public SQLCompiler genInsertSQLs(BKRowSet bkrs, String TableName) {
		// Fresh-compiler form: a new DBCommands is created and returned, with no WHERE column
		// excluded.
		return collectInsertSQLs(bkrs, TableName, null, true, null);
	}

	@Override
	public SQLCompiler genInsertSQLs(BKRowSet bkrs, String TableName, SQLCompiler compiler, Boolean IgnoreDeleted,
			String KeyField) throws Throwable {
		return collectInsertSQLs(bkrs, TableName, compiler, IgnoreDeleted, null);
	}

	private SQLCompiler genInsertSQLsEx(BKRowSet bkrs, String TableName, SQLCompiler compiler, Boolean IgnoreDeleted,
			String WhereClause, String andOrgID) {
		return collectInsertSQLs(bkrs, TableName, compiler, IgnoreDeleted, WhereClause);
	}

	private SQLCompiler collectInsertSQLs(BKRowSet bkrs, String TableName, SQLCompiler compiler, Boolean IgnoreDeleted,
			String WhereClause) {
		try {
			if (IgnoreDeleted == null) {
				IgnoreDeleted = false;
			}

			compiler = (compiler != null) ? compiler : new DBCommands(this);
			bkrs.bkFirst();
			if (!IgnoreDeleted) {
				compiler.clear();
			}

			while (!bkrs.bkIsAfterLast()) {
				// Only live inserted rows produce inserts.
				if (bkrs.rowInserted() && !bkrs.rowDeleted()) {
					// The compiler may already hold a template for this row set. If so,
					// buildInsertTemplate appends the row to it, and only a newly built template
					// is registered, so all rows share one prepared INSERT.
					SQLTemplate tempInsertTemplate = compiler.geCachedtInsertPrepareSet(bkrs);
					SQLTemplate tempSQL = buildInsertTemplate(tempInsertTemplate, bkrs, TableName, WhereClause);
					if (tempInsertTemplate == null && tempSQL != null) {
						compiler.addInsertPrepareSet(bkrs, tempSQL);
					}
				}
				bkrs.bkNext();
			}
			return compiler;

		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	public DBCommands genAInsertSQL(BKRowSet bkRS, String TableName) throws Throwable {
		// Builds a one-row INSERT for the current row into a new command set.
		DBCommands compiler = new DBCommands(this);
		SQLTemplate template;
		template = buildInsertTemplate(null, bkRS, TableName, null);
		if (template != null) {
			compiler.addInsertPrepareSet(bkRS, template);
		}
		return compiler;
	}

	private SQLTemplate buildInsertTemplate(SQLTemplate tempSQL, BKRowSet mainTable, String TableName,
			String WhereClause) {
		try {
			SQLTemplate template = null;

			Object val;
			int pos;
			// Cached path: the SQL text already exists, so only a parameter line is added. The
			// WhereClause column is left out to match the placeholders of the cached statement.
			if (tempSQL != null) {
				PrepareLine masterLine = new PrepareLine();
				ResultSetMetaData resultSetMetaData = mainTable.getMetaData();
				pos = resultSetMetaData.getColumnCount();
				for (int i = 0; i < pos; i++) {
					int columnType = resultSetMetaData.getColumnType(i + 1);
					val = getFldValue(mainTable, Integer.valueOf(i + 1));

					// Null values in NOT NULL columns are replaced with the row set's default, so
					// inserts do not fail on missing values.
					if (val == null && mainTable.getMetaData().isNullable(i + 1) == ResultSetMetaData.columnNoNulls) {
						val = mainTable.getDefaultValue(i + 1);
					}
					if (StringUtil.isBlankOrNull(WhereClause)
							|| !resultSetMetaData.getColumnName(i + 1).equalsIgnoreCase(WhereClause)) {
						// Item indexes are 0-based column positions, not placeholder positions.
						masterLine.addItem(i, val, false, columnType);
					}
				}
				tempSQL.addRow(masterLine);
				template = tempSQL;
			} else {
				PrepareLine masterLine = new PrepareLine();
				ResultSetMetaData resultSetMetaData = mainTable.getMetaData();
				pos = resultSetMetaData.getColumnCount();

				// The key column is listed only where its value comes from a sequence
				String pk_name = "";
				ArrayList<String> columnNames = new ArrayList<String>();
				ResultSetMetaData nameMetaData = mainTable.getMetaData();
				for (int i = 1; i <= nameMetaData.getColumnCount(); i++) {
					columnNames.add(SQLFormatName(nameMetaData.getColumnName(i)));
				}
				// The WhereClause column is listed for DB types 1 and 0 and left out for 2, 5 and
				// 3. Any other type raises error 12345 before SQL is built.
				for (int i = 0; i < columnNames.size(); i++) {
					if (!StringUtil.isBlankOrNull(WhereClause)
							&& columnNames.get(i).equalsIgnoreCase(SQLFormatName(WhereClause))) {
						if (getDBType() == 1) {
							pk_name = pk_name + "," + columnNames.get(i);
						} else if (getDBType() == 0) {
							pk_name = pk_name + "," + columnNames.get(i);
						} else if (getDBType() != 2 && getDBType() != 5 && getDBType() != 3) {
							throw new BKError(12345, null, "期间汇总迁移表支持主键字段在该类型数据库下还未处理!");
						}
					} else {
						pk_name = pk_name + "," + columnNames.get(i);
					}
				}
				if (pk_name.length() > 0) {
					pk_name = pk_name.substring(1);
				}

				// With columns ID, NAME, QTY, WhereClause ID and DB type 1, the SQL is "insert
				// into T(ID,NAME,QTY) values (PERIODSUM_SEQUENCE.nextval,?,?)". For DB type 2 it
				// is "insert into T(NAME,QTY) values (?,?)".
				String sql2 = "insert into " + TableName + "(" + pk_name + ") values (";
				boolean hasPrev2 = false;
				for (int i = 0; i < pos; i++) {
					int columnType = resultSetMetaData.getColumnType(i + 1);
					String columnName = resultSetMetaData.getColumnName(i + 1);
					Object objFldValue = getFldValue(mainTable,Integer.valueOf(i + 1));
	
					if (objFldValue == null
							&& mainTable.getMetaData().isNullable(i + 1) == ResultSetMetaData.columnNoNulls) {
						objFldValue = mainTable.getDefaultValue(i + 1);
					}
					// The key value is taken from the sequence expression or left to the database.
					// No parameter item is added for it, so the placeholders and items stay
					// aligned.
					if (!StringUtil.isBlankOrNull(WhereClause) && columnName.equalsIgnoreCase(WhereClause)) {
						if (getDBType() == 1) {
							sql2 = sql2 + (hasPrev2 ? "," : "") + "PERIODSUM_SEQUENCE.nextval";
							hasPrev2 = true;
							continue;
						} else if (getDBType() == 0) {
							sql2 = sql2 + (hasPrev2 ? "," : "") + "NEXTVAL FOR PERIODSUM_SEQUENCE";
							hasPrev2 = true;
							continue;
						} else if (getDBType() == 2
								|| getDBType() == 5
								|| getDBType() == 3) {
							continue;
						}
					}
					if (hasPrev2) {
						sql2 = sql2 + ",";
					}
					sql2 = sql2 + "?";
					hasPrev2 = true;
					// The item keeps its 0-based column position even when an earlier key column
					// was skipped.
					masterLine.addItem(i, objFldValue, false, columnType);
				}
				sql2 = sql2 + ")";
				SQLTemplate template2;
				template2 = new PrepareSet();
				template2.setSql(sql2);

				template2.addRow(masterLine);
				template = template2;
			}

			return template;
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	private SQLCompiler collectUpdateSQLs(BKRowSet bkrs, String TableName, SQLCompiler compiler, Boolean IgnoreDeleted,
			Boolean IncremAddEnabled, Boolean FastMode, Boolean UseOriginalValue, String WhereClause) {
		try {

			if (IgnoreDeleted == null) {
				IgnoreDeleted = false;
			}

			if (IncremAddEnabled == null) {
				IncremAddEnabled = true;
			}
			if (FastMode == null) {
				FastMode = false;
			}

			if (UseOriginalValue == null) {
				UseOriginalValue = false;
			}

			compiler = (compiler != null) ? compiler : new DBCommands(this);
			bkrs.bkFirst();
			if (!IgnoreDeleted) {
				compiler.clear();
			}

			bkrs.bkFirst();
			while (!bkrs.bkIsAfterLast()) {
				// One prepared UPDATE per changed row, each keyed on WhereClause or on the first
				// column.
				if (bkrs.rowUpdated()) {
					compiler = addUpdateSQL(bkrs, compiler, TableName, WhereClause, UseOriginalValue);
				}
				bkrs.bkNext();
			}
			return compiler;
		} catch (Throwable e) {
			 throw rethrow(e);
		}
	}

	public DBCommands genUpdateSQLs(BKRowSet bkrs, String TableName) {
		// Always keys on the first column's current value, and adds one prepared UPDATE per
		// changed row to a fresh command set.
		try {

			Boolean UseOriginalValue = false;
			String WhereClause = null;

			if (UseOriginalValue == null) {
				UseOriginalValue = false;
			}

			DBCommands compiler = new DBCommands(this);

			bkrs.bkFirst();
			while (!bkrs.bkIsAfterLast()) {
				if (bkrs.rowUpdated()) {
					PrepareItem pi = new PrepareItem();
					// The key value becomes the extra parameter that buildUpdatePrepareSet appends
					// after the column values.
					pi.value = (UseOriginalValue.booleanValue()) ? bkrs.bkGetOriginalValue(1) : bkrs.bkGetObject(1);
					PrepareSet tempSQL = buildUpdatePrepareSet(bkrs, TableName,
							SQLFormatName(bkrs.getColumnName(1)) + "=?", pi);
					if (tempSQL != null) {
						compiler.addPrepareSet(tempSQL);
					}
				}
				bkrs.bkNext();
			}
			return compiler;
		} catch (Throwable e) {
			 throw rethrow(e);
		}
	}

	private SQLCompiler addUpdateSQL(BKRowSet bkrs, SQLCompiler compiler, String TableName, String WhereClause,
			Boolean IgnoreDeleted) {
		try {
			if (IgnoreDeleted == null) {
				IgnoreDeleted = false;
			}

			compiler = (compiler != null) ? compiler : new DBCommands(this);
			String SQL;
			PrepareSet tempSQL;
			String sql1 = "";
			PrepareItem pi;

			pi = new PrepareItem();
			// With no WhereClause, the first column is the key; otherwise the named column is.
			if (WhereClause == null) {
				pi.value = (IgnoreDeleted.booleanValue()) ? bkrs.bkGetOriginalValue(1) : bkrs.bkGetObject(1);
				sql1 = SQLFormatName(bkrs.getColumnName(1)) + "=?";
			} else {
				pi.value = (IgnoreDeleted.booleanValue()) ? bkrs.bkGetOriginalValue(WhereClause)
						: bkrs.bkGetObject(WhereClause);
				sql1 = SQLFormatName(WhereClause) + "=?";
			}
			tempSQL = buildUpdatePrepareSet(bkrs, TableName, sql1, pi);
			if (tempSQL != null) {
				compiler.addPrepareSet(tempSQL);
			}
			return compiler;
		} catch (Throwable e) {
			 throw rethrow(e);
		}
	}

	public SQLCompiler genAUpdateSQL(BKRowSet bkrs, String TableName) throws Throwable {
		// Builds the UPDATE for the current row only, keyed on its first column's current value.
		return addUpdateSQL(bkrs, null, TableName, null, null);
	}

	private PrepareSet buildUpdatePrepareSet(BKRowSet bkrs, String TableName, String WhereClause, PrepareItem pi) {
		// Builds "update T set c1=?,c2=?,... where <WhereClause>" with one parameter line. Column
		// values come first and the key item follows them.
		try {
			PrepareLine pl = new PrepareLine();
			ResultSetMetaData resultSetMetaData = bkrs.getMetaData();
			int count = resultSetMetaData.getColumnCount();
			String sql = "";
			int columnType;
			String columnName;
			Object objFldValue;
			int i;
			for (i = 1; i <= count; i++) {
				columnType = resultSetMetaData.getColumnType(i);
				columnName = resultSetMetaData.getColumnName(i);
				objFldValue = bkrs.bkGetObject(i);

				if (objFldValue == null && bkrs.getMetaData().isNullable(i) == ResultSetMetaData.columnNoNulls) {
					objFldValue = bkrs.getDefaultValue(i);
				}
				// With isUpdateSameValue false, a column is skipped when it is not flagged as
				// updated and its value equals the original by reference or equals().
				if (!isUpdateSameValue) {
					Object oldValue = bkrs.bkGetOriginalValue(i);

					// With 3 columns where only column 2 changed and the switch off, the result is
					// "update T set C2=? where ID=?", with items at indexes 2 and 4.
					if (!bkrs.columnUpdated(i) && (objFldValue == oldValue || (objFldValue != null && objFldValue.equals(oldValue)))) {
						continue;
					}
				}
				if (sql.isEmpty()) {
					sql = "set " + SQLFormatName(columnName) + "=?";
				} else {
					sql = sql + "," + SQLFormatName(columnName) + "=?";
				}
				pl.addItem(i, objFldValue, false, columnType);
			}

			if (pi != null) {
				// After the loop i equals the column count plus one, so the key parameter follows
				// the last column. It is always tagged INTEGER, whatever the key's real type.
				pi.index = i;
				pi.columnType = Types.INTEGER;
				pl.addItem(pi);
			}

			// If no column is left to set, null is returned and callers add nothing for the row.
			if (!sql.isEmpty()) {
				sql = "update " + TableName + " " + sql + " where " + WhereClause;

				PrepareSet tempSQL = new PrepareSet();
				tempSQL.setSql(sql);
				tempSQL.addLine(pl);
				return tempSQL;
			} else {
				return null;
			}
		} catch (Throwable e) {
			
			throw rethrow(e);
		}
	}

	@Override
	public String adaptRange(String strSQL, int iStart, int iCount) {
		return adaptRange(strSQL, iStart, iCount, "");
	}

	@Override
	public String adaptRange(String strSQL, int iStart, int iCount, String sSort) {
		if (!StringUtil.isBlankOrNull(sSort)) {
			strSQL = strSQL + " order by " + sSort;
		}
		return strSQL;
	}

	public String getFldDataPartForBKRowSet(BKRowSet bkrs, String fieldName, Boolean bfrompre) throws Throwable {

		if (bfrompre == null) {
			bfrompre = false;
		}

		Object obj = null;
		if (bfrompre.booleanValue()) {
			obj = bkrs.bkGetOriginalValue(fieldName);
		} else {
			obj = bkrs.bkGetObject(fieldName);
		}

		if (obj == null) {
			return "null";
		}

		int type;

		// The column is found with getColumIndexByColumnName, not findColumn as in getFldDataPart.
		int pos = bkrs.getColumIndexByColumnName(fieldName);
		type = bkrs.getMetaData().getColumnType(pos);

		String strFieldClause = "";
		switch (type) {
		case java.sql.Types.LONGVARCHAR:
		case java.sql.Types.CHAR:
		case java.sql.Types.VARCHAR:

			if (!obj.equals("")) {
				strFieldClause = SQLFormatStringValue(obj.toString());
			} else {
				strFieldClause = "''";
			}
			break;

		case java.sql.Types.DATE:
			strFieldClause = DateUtil.format(obj.toString(), "yyyy-MM-dd");
			break;

		case java.sql.Types.TIMESTAMP:
			strFieldClause = DateUtil.format(obj.toString(), "yyyy-MM-dd HH:mm:ss");
			break;
		default:
			strFieldClause = obj.toString();
		}
		return strFieldClause;
	}

	public static Object getFldValue(BKRowSet bkRS, Integer Position) throws Throwable {
		// Reads the current value by 1-based position.
		return getFldValue(bkRS,Position,false);
	}

	public static Object getFldValue(BKRowSet bkRS, String fieldname) throws Throwable {
		return getFldValue(bkRS, fieldname, false);
	}

	public static Object getFldValue(BKRowSet bkRS, Integer Position, boolean originalValue) {
		// The original value is returned only when the row is flagged updated and it was
		// requested. In every other case the current value is returned.
		try {
			if (bkRS.rowUpdated() && originalValue) {
				return bkRS.bkGetOriginalValue(Position.intValue());
			} else {
				return bkRS.bkGetObject(Position.intValue());
			}
		} catch (Throwable ee) {
			throw rethrow(ee);
		}
	}
	
	public static Object getFldValue(BKRowSet bkRS, String fieldname, boolean oriValue) throws Throwable {
		// Name-based twin of the positional version, with the same rule for choosing the original
		// value.
		if (bkRS.rowUpdated() && oriValue) {
			return bkRS.bkGetOriginalValue(fieldname);
		} else {
			return bkRS.bkGetObject(fieldname);
		}
	}

	public static String getDriver(String db) {
		// These four helpers each build a database descriptor from the name with
		// DBUtil.createDatabase on every call, and return null when none is created.
		DatabaseIntf dbIntf = DBUtil.createDatabase(db);
		if (dbIntf != null) {
			return dbIntf.getDriver();
		} else {
			return null;
		}

	}


	public static String getPassword(String db) {
		DatabaseIntf dbIntf = DBUtil.createDatabase(db);
		if (dbIntf != null) {
			return dbIntf.getPassword();
		} else {
			return null;
		}
	}

	public static String getURL(String db) {
		DatabaseIntf dbIntf = DBUtil.createDatabase(db);
		if (dbIntf != null) {
			return dbIntf.getURL();
		} else {
			return null;
		}
	}

	public static String getUserName(String db) {
		DatabaseIntf dbIntf = DBUtil.createDatabase(db);
		if (dbIntf != null) {
			return dbIntf.getUserName();
		} else {
			return null;
		}
	}

	
    private void addUpdateStatements(BKRowSet bkrs, String TableName, String[] KeyFields, int skipKey,
			DBCommands compiler, Boolean IgnoreDeleted, String KeyField,
			String AltKeyField) {
		try {
			assert !(bkrs.bkIsAfterLast() && bkrs.bkIsBeforeFirst());
			if (IgnoreDeleted == null) {
				IgnoreDeleted = false;
			}
			if (compiler == null) {
				throw new RuntimeException("传入的的SQL集合为null。");
			}
			bkrs.bkFirst();
			if (!IgnoreDeleted) {
				compiler.clear();
			}

			for (int i = 0; i < bkrs.bkSize(); i++) {
				bkrs.bkAbsolute(i + 1);
				if (bkrs.rowUpdated()) {
					String sql = buildUpdateSQL(bkrs, TableName, KeyFields, KeyField, AltKeyField);
					if (sql != null) {
						compiler.add(sql);
					}
				}
			}
		} catch (Throwable e) {
			throw rethrow(e);
		}

	}

	// 生产update语句
	protected String buildUpdateSQL(BKRowSet bkrs, String TableName, String[] KeyFields, String KeyField,
			String AltKeyField) {
		try {

			assert !(bkrs.bkIsAfterLast() && bkrs.bkIsBeforeFirst());
			assert (bkrs.rowUpdated());

			String whereClause = "";
			String castrlist = "";

			// Wraps the key names in ';' and upper-cases them for exact, case-insensitive lookup;
			// {"ID","CODE"} becomes ";ID;CODE;".
			String keys = ";" + StringUtil.join(KeyFields, ";") + ";";
			keys = keys.toUpperCase();

			int pos = 0;
			boolean KeyFieldIsExcuting = false;
			boolean skipCurrent = false;
			boolean incremental = false;
			for (int i = 0; i < bkrs.getMetaData().getColumnCount(); i++) {
				pos = i + 1;
				String name = bkrs.getMetaData().getColumnName(pos);
				// The KeyField column goes into WHERE and is kept out of SET. From this column on,
				// later KeyFields entries are not added to WHERE.
				if (KeyField != null && KeyField.equalsIgnoreCase(name)) {
					whereClause = whereClause + " and " + SQLFormatName(name) + "="
							+ getFldDataPart(bkrs, pos, true);
					KeyFieldIsExcuting = true;
					skipCurrent = true;
				}

				// The AltKeyField column goes into WHERE with its old value and is set to itself
				// plus one, so the update only matches the version that was read.
				if (AltKeyField != null && AltKeyField.equalsIgnoreCase(name)) {
					whereClause = whereClause + " and " + SQLFormatName(name) + "="
							+ getFldDataPart(bkrs, pos, true);
					incremental = true;
				}

				if (keys.indexOf(";" + name.toUpperCase() + ";") != -1) {/* key fields */
					if (!KeyFieldIsExcuting) {
						whereClause = whereClause + " and " + SQLFormatName(name) + "="
								+ getFldDataPart(bkrs, pos, true);
					}
					skipCurrent = false;
				} else {/* common field */
					// With columns ID, NAME, VER, KeyFields {"ID"} and AltKeyField VER, the SET
					// list is NAME='x',VER=VER+1. The WHERE clause is (ID=<old> and VER=<old>).
					if (!skipCurrent) {
						castrlist = castrlist + "," + SQLFormatName(name) + "=";
						if (incremental == true) {
							castrlist = castrlist + name + "+1";
						} else {
							castrlist = castrlist + getFldDataPart(bkrs, pos, false);
						}
					}
					skipCurrent = false;
					incremental = false;
				}

			}
			// Removes the leading separator from both lists before assembling the statement.
			String whereClause2 = "(" + StringUtil.mid(whereClause, 5) + ")";
			castrlist = StringUtil.mid(castrlist, 1);

			String sql = "update " + TableName + " set " + castrlist + " where " + whereClause2;
			return sql;
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	private String buildDeleteSQL(BKRowSet bkrs, String TableName, String[] KeyFields, int skipKey, String KeyField,
			String AltKeyField) {
		// Builds a literal DELETE for the current row from original values. KeyField and
		// AltKeyField are written unformatted. Without a KeyField, the first skipKey entries of
		// KeyFields are used instead.
		try {
			assert !(bkrs.bkIsAfterLast() && bkrs.bkIsBeforeFirst());
			assert (bkrs.rowDeleted());

			String whereClause = "";

			boolean IsKeyFieldExcute = false;

			if (KeyField != null && KeyField.length() > 0) {
				whereClause = whereClause + " and " + KeyField + "=" + getFldDataPart(bkrs, KeyField, true);
				IsKeyFieldExcute = true;
			}

			if (AltKeyField != null && AltKeyField.length() > 0) {
				whereClause = whereClause + " and " + AltKeyField + "=" + getFldDataPart(bkrs, AltKeyField, true);
			}

			if (!IsKeyFieldExcute) {
				String tmp;
				for (int i = 0; i < skipKey; i++) {
					tmp = getFldDataPart(bkrs, KeyFields[i], true);
					// A key part is added only when its rendered value passes the
					// StringUtil.isBlankOrStrNull check, so blank values do not become conditions.
					if (!StringUtil.isBlankOrStrNull(tmp))
						whereClause = whereClause + " and " + SQLFormatName(KeyFields[i]) + "=" + tmp;
				}
			}

			// Removes the separator in front of the first condition.
			whereClause = StringUtil.mid(whereClause, 4);
			String sql = "delete from " + TableName + " where " + whereClause;
			return sql;
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	public void genSQLsEx(BKRowSet bkrs, String TableName, String[] KeyFields, int skipKey, DBCommands compiler,
			Boolean IgnoreDeleted, String KeyField, String AltKeyField)
			throws Throwable {
		if (IgnoreDeleted == null) {
			IgnoreDeleted = false;
		}

		String OldFilter = bkrs.getStrFilter();
		boolean shwodel = bkrs.bkGetShowDeleted();
		try {
			bkrs.bkSetShowDeleted(true);
			bkrs.setFilter("");

			bkrs.setFilter("AdFilterPendingRecords");

			// With no pending rows, nothing is generated and the compiler is left uncleared.
			if (bkrs.bkSize() == 0) {
				return;
			}

			boolean hasInserted = false;
			boolean hasUpdated = false;
			boolean hasDeleted = false;
			// Scans once to learn which statement kinds are needed, so each generator runs only
			// when it has work.
			for (int i = 0; i < bkrs.bkSize(); i++) {
				bkrs.bkAbsolute(i + 1);
				if (bkrs.rowInserted() && !bkrs.rowDeleted()) {
					hasInserted = true;
				}

				if (bkrs.rowUpdated()) {
					hasUpdated = true;
				}

				if (bkrs.rowDeleted() && !bkrs.rowInserted()) {
					hasDeleted = true;
				}
			}
			// Clears at most once here; each generator below is passed true so they append to one
			// list.
			if (!IgnoreDeleted.booleanValue()) {
				compiler.clear();
			}
			if (hasDeleted) {
				// Every row with rowDeleted set gets a delete statement in this call.
				addDeleteStatements(bkrs, TableName, KeyFields, skipKey, compiler, true, KeyField,
						AltKeyField);
			}

			if (hasUpdated) {
				addUpdateStatements(bkrs, TableName, KeyFields, skipKey, compiler, true, KeyField, AltKeyField);
			}

			// 此处Upadate和Delete语句应该在Insert语句之前
			if (hasInserted) {
				// KeyField is passed as the insert WHERE column, so that column is taken from the
				// sequence or left out as in buildInsertTemplate.
				genInsertSQLsEx(bkrs, TableName, compiler, true, KeyField, AltKeyField);
			}
		} finally {
			bkrs.setFilter(OldFilter);
			bkrs.bkSetShowDeleted(shwodel);
		}
	}

	public void genSQLsEx(BKRowSet bkrs, String TableName, String[] KeyFields, int skipKey, DBCommands compiler,
			Boolean IgnoreDeleted) throws Throwable {
		genSQLsEx(bkrs, TableName, KeyFields, skipKey, compiler, IgnoreDeleted, null, null);
	}

	private void addDeleteStatements(BKRowSet bkrs, String TableName, String[] KeyFields, int skipKey,
			DBCommands compiler, Boolean IgnoreDeleted, String KeyField, String AltKeyField) {

		try {
			assert !(bkrs.bkIsAfterLast() && bkrs.bkIsBeforeFirst());
			if (IgnoreDeleted == null) {
				IgnoreDeleted = false;
			}

			if (compiler == null) {
				throw new RuntimeException("传入的的SQL集合为null。");
			}
			bkrs.bkFirst();
			if (!IgnoreDeleted) {
				compiler.clear();
			}

			for (int i = 0; i < bkrs.bkSize(); i++) {
				bkrs.bkAbsolute(i + 1);
				if (bkrs.rowDeleted()) {
					compiler.add(buildDeleteSQL(bkrs, TableName, KeyFields, skipKey, KeyField, AltKeyField));
				}
			}
		} catch (Throwable e) {	
			throw rethrow(e);
		}
	}

	@Override
	public int[] executeBatch(PreparedStatement pstmt, String sql, SQLCompiler compiler, int line, int pos) {
		try {
			try {
				StopWatch sw = new StopWatch(true, true);
				sw.begin();
				int[] tmp = pstmt.executeBatch();
				sw.stop(true, "DBManager.executeBatch 执行");
				return tmp;
			} catch (SQLException e) {
				SQLException e1;
				// An exception already held means a repair retry is under way on this thread. That
				// exception is raised as the cause instead of repairing again, so a repeated
				// failure cannot loop.
				if ((e1 = (SQLException) this.sqlExceptionHolder.get()) != null) {
					this.sqlExceptionHolder.remove();
					throw new Throwable(e1);
				}
				if (e.getSQLState() != null) {
					if (isNotExistTableOrFieldOrView(e)) {
						// Held before the repair so that a failure during the retry finds it; the
						// finally block clears it once the retry ends.
						this.sqlExceptionHolder.set(e);
						if (!tableErrHandle(sql)) {
							throw (BKException.dealBKEx("SQL语句执行错误:" + sql, e));
						} else {
							try {
								return compiler.executePrepare(Integer.valueOf(line), Integer.valueOf(pos));
							} catch (Throwable e2) {
								throw (BKException.dealBKEx("SQL语句执行错误:" + sql, e2));
							} finally {
								this.sqlExceptionHolder.remove();
							}
						}
					}
					// DB type 0 reports the real cause as the next exception in the chain, so that
					// exception is classified and repaired the same way.
					if ((this.getDBType() == 0) && (e.getNextException() != null)) {
						e = e.getNextException();
						if (isNotExistTableOrFieldOrView(e)) {
							this.sqlExceptionHolder.set(e);
							if (!tableErrHandle(sql)) {
								throw (BKException.dealBKEx("SQL语句执行错误:" + sql, e));
							} else {
								try {
									return compiler.executePrepare(Integer.valueOf(line), Integer.valueOf(pos));
								} catch (Throwable e2) {
									throw (BKException.dealBKEx("SQL语句执行错误:" + sql, e2));
								} finally {
									this.sqlExceptionHolder.remove();
								}
							}
						}
					}
				} else {
					if (e.getMessage().indexOf("No data found") != -1) {
						DebugUtil.error(">No data found, SQL=" + sql);
						return new int[0];
					}
				}
				// Anything not repaired or excused is wrapped with the SQL text and rethrown.
				throw (BKException.dealBKEx("SQL语句执行错误:" + sql, e));
			}
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	@Override
	public void handleNotExistTableOrField(SQLException e, String sql) {
		try {
			SQLException e1;
			// If an exception is already held for this thread, a repair is under way, so that
			// exception is raised instead of repairing again.
			if ((e1 = (SQLException) this.sqlExceptionHolder.get()) != null) {
				this.sqlExceptionHolder.remove();
				throw new Throwable(e1);
			}
			try {
				if (e.getSQLState() != null) {
					if (isNotExistTableOrFieldOrView(e)) {
						this.sqlExceptionHolder.set(e);
						if (!tableErrHandle(sql)) {
							throw (BKException.dealBKEx("SQL语句执行错误:" + sql, e));
						}
					} else if ((this.getDBType() == 0) && (e.getNextException() != null)) {
						SQLException ne = e.getNextException();
						if (isNotExistTableOrFieldOrView(ne)) {
							this.sqlExceptionHolder.set(ne);
							if (!tableErrHandle(sql)) {
								throw (BKException.dealBKEx("SQL语句执行错误:" + sql, ne));
							}
						}
					}
				}
			} finally {
				// The holder is cleared on every path, so a later failure on this thread starts
				// with a fresh repair.
				this.sqlExceptionHolder.remove();
			}
		} catch (Throwable e1) {
			throw rethrow(e1);
		}
	}

	// Rethrows any throwable, checked or not, without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The unchecked cast to the inferred type lets checked exceptions pass without a throws
		// clause. Callers write "throw rethrow(e)" so the compiler sees that control ends; the
		// method never actually returns.
		throw (T) thrown;
	}

}
