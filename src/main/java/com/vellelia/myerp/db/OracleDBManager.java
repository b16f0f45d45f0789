/*
 * Adapts GeneralDBManager to Oracle. Identifiers are uppercased and double-quoted, dates and
 * timestamps go through to_date and to_timestamp, paging and single-row picks use rownum, and
 * catalog queries read the current user's dictionary views. formatValue turns Java values into
 * Oracle literals, buildUpdateSQL builds an update of a changed row keyed by its original values,
 * and getFldDataPartClause maps empty values to is null. TIMESTAMPTZ results are converted with
 * the driver's own connection, unwrapped from DBCP's DelegatingConnection. Statements run through
 * the IDBTransaction passed to the constructor, and failures are rethrown unwrapped by
 * sneakyThrow.
 */
package com.vellelia.myerp.db;

import com.vellelia.myerp.billmeta.BillMetaTablePropItem;
import com.vellelia.myerp.billmeta.EnumDBType;
import com.vellelia.myerp.common.DateUtil;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.SysTreeData;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.intf.IDBTransaction;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.mid.BillMidLib.MBillMigrateFields;

import java.sql.Clob;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Date;

import oracle.sql.TIMESTAMPTZ;

import org.apache.commons.dbcp.DelegatingConnection;

public class OracleDBManager extends GeneralDBManager {

	public OracleDBManager(IDBTransaction transaction) {
		super(transaction);
	}

	/**
	 * Lists which given tables the current user owns, comparing in uppercase, so {"a"} gives
	 * UPPER(TABLE_NAME)='A'. WHERE 1=1 lets the optional AND group attach, and an empty array
	 * leaves it out so every table comes back.
	 */
	@Override
	public String getValidateTablesSQL(String[] tableNames) {
		int i = 0;
		String condition = "";
		for (i = 0; i < tableNames.length; i++) {
			if (i != 0) {
				condition = condition + " or ";
			}
			condition = condition + " UPPER(TABLE_NAME)='" + tableNames[i].toUpperCase() + "' ";
		}
		if (i > 0) {
			condition = " AND (" + condition + ")";
		}
		return "SELECT TABLE_NAME FROM USER_ALL_TABLES WHERE 1=1 " + condition;
	}

	/**
	 * Comma-separated form, so "a,b" becomes IN ('A','B'), compared against TABLE_NAME as stored.
	 */
	@Override
	public String getValidateTablesSQL(String tableNames) {
		String quotedNames = StringUtil.replaceAll(tableNames, ",", "','");
		return "SELECT TABLE_NAME FROM USER_ALL_TABLES WHERE 1=1 AND TABLE_NAME IN ('" + quotedNames.toUpperCase() + "')";
	}

	@Override
	public int getDBType() {
		return 1;
	}

	@Override
	public EnumDBType getEnumDBType() {
		return EnumDBType.edbtOracle;
	}

	/**
	 * Quoted Oracle identifiers are case-sensitive, so the name is uppercased to match names
	 * created unquoted, which Oracle stores in uppercase; code becomes "CODE".
	 */
	@Override
	public String SQLFormatName(String name) {
		return "\"" + name.toUpperCase() + "\"";
	}

	/**
	 * Returns null rather than a literal for null or the text null. In the mask, x is the locale's
	 * decimal separator and FF is the fractional seconds.
	 */
	@Override
	public String SQLDateTimeFormStr(String dateTime) {
		if ((dateTime != null) && (!dateTime.equalsIgnoreCase("null"))) {
			return "to_timestamp('" + dateTime + "','YYYY-MM-DD HH24:MI:SSxFF')";
		}
		return null;
	}

	@Override
	public String SQLDateFormStr(String date) {
		if ((date != null) && (!date.equalsIgnoreCase("null"))) {
			return "to_date('" + date + "','YYYY-MM-DD')";
		}
		return null;
	}

	/**
	 * 获取清除过期会话的SQL
	 * 
	 * @param timeoutMinutes 会话超时的分钟数
	 * @return 清除语句与查询过期会话的语句
	 */
	@Override
	public String[] getClearDeadSession(int timeoutMinutes) {
		// Oracle date arithmetic counts in days, so minutes/1440 is the timeout as a fraction of a
		// day; 30 gives about 0.0208 days before SYSDATE. sql[0] finds its sessions through
		// S_Login, so it matches them only before sql[1] deletes those rows.
		String[] sql = new String[3];

		sql[0] = String.format("Delete From  S_ModuleLogin where SessionID in "
				+ "(Select SessionID From S_Login WHERE LastActiveTime < " + "(SYSDATE - (%d/1440)) )", timeoutMinutes);
		sql[1] = String.format("Delete From  s_login where SessionID in (Select SessionID From S_Login WHERE LastActiveTime < "
				+ "(SYSDATE - (%d/1440)) )", timeoutMinutes);
		sql[2] = String.format("Select SessionID From S_Login WHERE LastActiveTime < " + "(SYSDATE - (%d/1440))", timeoutMinutes);

		return sql;
	}

	/**
	 * formatted true wraps SYSTIMESTAMP in to_timestamp with the same mask SQLDateTimeFormStr
	 * uses; false gives the bare expression.
	 */
	@Override
	public String SQLCurrentTimeStamp(boolean formatted) {
		if (formatted) {
			return "to_timestamp(SYSTIMESTAMP, 'YYYY-MM-DD HH24:MI:SSxFF')";
		}
		return "SYSTIMESTAMP";
	}

	/**
	 * Reads SYSTIMESTAMP, which the driver returns as TIMESTAMPTZ, and converts it using the
	 * underlying Oracle connection instead of the DBCP wrapper. If the conversion fails, the error
	 * is logged and null is returned.
	 */
	@Override
	public Timestamp SQLCurrentTimeStamp() {
		Object obj = this.getSqlCurrentTimeStamp("select SYSTIMESTAMP from DUAL");
		TIMESTAMPTZ tst = (TIMESTAMPTZ) obj;
		Timestamp ts = null;
		try {
			Connection readCon = this.getConnection();
			if (readCon instanceof DelegatingConnection) {
				readCon = ((DelegatingConnection) readCon).getDelegate();
			}
			ts = TIMESTAMPTZ.toTimestamp(readCon, tst.getBytes());
		} catch (Throwable e) {
			DebugUtil.error(e);
		}
		return ts;
	}

	@Override
	public String SQLCurrentDate(boolean formatted) {
		if (formatted) {
			return "to_date(SYSDATE, 'YYYY-MM-DD')";
		}
		return "SYSDATE";
	}

	@Override
	public String SQLFormatVarchar(String name) {
		return name;
	}

	/**
	 * A TIMESTAMPTZ column is turned into a Timestamp through the unwrapped connection and printed
	 * with toString. Any other type is read as a string, and no row gives null.
	 */
	@Override
	public String DBCurrentTimeStamp() {
		try {
			String now = null;
			BKRowSet rowSet = this.getResultSet("SELECT " + this.SQLCurrentTimeStamp(false) + " NOW FROM DUAL");
			if (rowSet.bkFirst()) {
				Object obj = rowSet.bkGetObject(1);
				if (obj instanceof TIMESTAMPTZ) {
					Connection readCon = getConnection();
					// 连接池包装的连接需取出底层连接
					if (readCon instanceof DelegatingConnection) {
						now = ((TIMESTAMPTZ) obj).timestampValue(((DelegatingConnection) readCon).getDelegate()).toString();
					} else {
						now = ((TIMESTAMPTZ) obj).timestampValue(readCon).toString();
					}
				} else {
					now = rowSet.bkGetString(1);
				}
			}
			rowSet.close();
			return now;
		} catch (Throwable throwable) {
			throw sneakyThrow(throwable);
		}
	}

	/**
	 * Sets ID to -1 only where it is already -1, so no data changes and the statement serves for
	 * the locking the database applies in the current transaction. Returns true unless
	 * executeUpdate throws.
	 */
	@Override
	public boolean pLockTable(BillMetaTablePropItem table) {
		try {
			this.executeUpdate("update " + table.getTableName() + " set ID=-1 where ID=-1");
			return true;
		} catch (Throwable throwable) {
			throw sneakyThrow(throwable);
		}
	}

	/**
	 * Oracle assigns rownum before ORDER BY in the same query, so sorting happens in an inner
	 * select and rownum=1 keeps the sibling with the largest code below treeData's code. LEVEL is
	 * quoted because Oracle also has a LEVEL pseudocolumn.
	 */
	@Override
	public String getGenMaintainSysTreeSQL_TakeLeftAndLevel_ByID_SQL(BillMetaTablePropItem table,
			SysTreeData treeData) {
		return String.format(
				"select tright,\"LEVEL\" from (select tright,\"LEVEL\" from %s where parentid=%s and code<'%s' order by code desc ) where rownum=1",
				new Object[] { table.getTableName(), Integer.valueOf(treeData.getParentID()),
						treeData.getCode() });
	}

	/**
	 * Sorting inside the subquery makes rownum count sorted rows, so high 150 returns the 50
	 * lowest ids for itemKey and high 100 returns none.
	 */
	@Override
	public String getMaintainItemTreeChangs_Remove_SQL(String itemKey, int high) {
		int rowCount = high - 100;
		return "select id from (select id from scm_itemmaintain where itemkey='" + itemKey + "' order by id) where rownum<=" + rowCount;
	}

	@Override
	public boolean isNotExistTableOrFieldOrView(SQLException exception) {
		String sqlState = exception.getSQLState();
		int errorCode = exception.getErrorCode();
		DebugUtil.debug(">sqlstate=" + sqlState + ",sqlerrorcode=" + errorCode);
		if ("42000".equals(sqlState) && ((errorCode == 942) || (errorCode == 904) || (errorCode == 918))) {
			/*
			 * 942 表或视图不存在
			 * 904 列名无效
			 * 918 列定义含糊
			 */
			return true;
		}
		if ("65000".equals(sqlState) && (errorCode == 6550)) {
			// 6550 PL/SQL 编译或执行错误
			return true;
		}
		return false;
	}

	/**
	 * Reads only the current user's objects, with no schema lookup.
	 */
	@Override
	public String getAllTablesSQL() {
		return "Select table_name from user_tables";
	}

	@Override
	public String getAllViewsSQL() {
		return "Select view_name from user_views";
	}

	/**
	 * Oracle has no LEFT function, so substr from position 1 takes the first length characters.
	 */
	@Override
	public String SQLLeftFunc(String fieldName, String length) {
		return "substr(" + fieldName + ",1," + length + ")";
	}

	@Override
	public String SQLISNull(String fieldName, String defaultValue) {
		return "NVL(" + fieldName + "," + defaultValue + ")";
	}

	/**
	 * Builds an update for the current row of rowSet, or returns null when no column needs
	 * setting. pkColumn, versionColumn and pKeys columns go into where with their original values,
	 * changed columns go into set with new values, and the version column is raised by one. For
	 * example, columns ID, NAME, VER with NAME changed, pkColumn ID and versionColumn VER give:
	 * update T set NAME=<new>,VER=VER+1 where ID=<old> and VER=<old>.
	 */
	@Override
	protected final String buildUpdateSQL(BKRowSet rowSet, String tableName, String[] pKeys, String pkColumn,
			String versionColumn) {
		try {
			assert (!rowSet.bkIsAfterLast() || !rowSet.bkIsBeforeFirst());
			assert (rowSet.rowUpdated());
			String where = "", set = "";
			// Keys are wrapped as ;K1;K2; in uppercase, so a contains check on ;NAME; matches
			// whole names only, never part of one.
			String pKey = (";" + StringUtil.join(pKeys, ";") + ";").toUpperCase();
			boolean isPKField = false, pKeyCond = false;
			for (int i = 0; i < rowSet.getMetaData().getColumnCount(); i++) {
				String strFldName = rowSet.getMetaData().getColumnName(i + 1);
				// 主键字段取原值生成where子句
				if (pkColumn != null && pkColumn.equalsIgnoreCase(strFldName)) {
					where = where + " and " + strFldName + "=" + getFldDataPart(rowSet, i + 1, true);
					isPKField = true;
					pKeyCond = true;
				}
				// 版本字段取原值生成where子句，并在set子句中加1
				boolean isVersionField = false;
				if (versionColumn != null && versionColumn.equalsIgnoreCase(strFldName)) {
					where = where + " and " + strFldName + "=" + getFldDataPart(rowSet, i + 1, true);
					isVersionField = true;
				}
				// pKeys columns never enter set. They add a where condition only until pkColumn
				// has been met, because pKeyCond stays true for the rest of the loop.
				if (pKey.contains(";" + strFldName.toUpperCase() + ";")) {
					if (!pKeyCond) {
						where = where + " and " + strFldName + "=" + getFldDataPart(rowSet, i + 1, true);
					}
					isPKField = false;
				} else {
					// isPKField is true only in the iteration that matched pkColumn, which keeps
					// the primary key out of set.
					if (!isPKField && (rowSet.columnUpdated(i + 1) || isVersionField)) {
						set = set + "," + strFldName + "="
								+ (isVersionField ? strFldName + "+1" : getFldDataPart(rowSet, i + 1, false));
					}
					isPKField = false;
				}
			}
			String whereClause;
			// Drops the leading space and and, four characters. At least one where condition must
			// exist, otherwise substring throws and the error is rethrown.
			whereClause = where.substring(4);
			if (set.length() <= 0)
				return null;
			set = set.substring(1);
			return "update " + tableName + " set " + set + " where " + whereClause;
		} catch (Throwable throwable) {
			throw sneakyThrow(throwable);
		}
	}

	/**
	 * Inserts source rows that have no matching target row. srcCompCol[j] is paired with
	 * tgtCompCol[j], so {"A"} and {"X"} give s.A=t.X inside not EXISTS. tgtCompCol needs at least
	 * as many entries as srcCompCol.
	 */
	@Override
	public String genSQLInsertFromTable(String tgtTable, String tgtColumns, String tgtCondition,
			String[] tgtCompCol, String srcTable, String srcColumns, String srcCondition,
			String[] srcCompCol, boolean hasAggregation) {
		String groupBy = StringUtil.join(srcCompCol, ",");
		String keyCondition = "";
		int keyCount = srcCompCol.length;
		for (int j = 0; j < keyCount; j++) {
			keyCondition = StringUtil.join(keyCondition, "s." + srcCompCol[j] + "=t." + tgtCompCol[j], " and ");
		}
		String sql = "insert into " + tgtTable + "(" + tgtColumns + ") (" + "select " + srcColumns + " from "
				+ srcTable + "  s where " + srcCondition + " and not EXISTS (" + "select 1 from " + tgtTable
				+ "  t where " + tgtCondition + " and " + keyCondition + ")";
		if (hasAggregation) {
			// SQL语句中，group by后列一定要在select的列中出现
			sql = sql + " group by " + groupBy;
		}
		// Closes the parenthesis opened before select, after the optional group by.
		sql = sql + ")";
		return sql;
	}

	/**
	 * Copies groups from period <PDATE1> into <PDATE2> when no row with the same group fields
	 * exists at <PDATE2>, using a correlated NOT EXISTS with alias b. Group fields A,B give
	 * b.A=T.A And b.B=T.B once StringUtil.mid trims the leading And.
	 */
	@Override
	public String MBillMigrate_pRollData_SQL2(MBillMigrateFields migrateFields) {
		String[] groupFields;
		int i;
		String keyCondition = "";
		groupFields = StringUtil.split(migrateFields.balGrpFlds(), ",");

		for (i = 0; i < groupFields.length; i++) {
			keyCondition += " And b." + groupFields[i] + "=" + migrateFields.getTargetTable() + "." + groupFields[i];
		}
		if (keyCondition.length() > 0) {
			keyCondition = StringUtil.mid(keyCondition, 5);
		}
		return "insert into " + migrateFields.getTargetTable() + " (" + migrateFields.Period.Target
				+ "," + migrateFields.balGrpFlds() + "," + migrateFields.balTgtDataFlds() + ") (select <PDATE2>"
				+ "," + migrateFields.balGrpFlds() + "," + migrateFields.balTgtDataFldsData0() + " from "
				+ migrateFields.getTargetTable() + " where " + migrateFields.Period.Target
				+ "=<PDATE1> and Not Exists(Select * from " + migrateFields.getTargetTable() + " b Where "
				+ migrateFields.Period.Target + "=<PDATE2> And " + keyCondition + ")<INT>)";
	}

	@Override
	public String getForUpdateSQL(String sql) {
		return sql + " for update";
	}

	@Override
	public String adaptRange(String sql, int start, int end) {
		return adaptRange(sql, start, end, "");
	}

	/**
	 * SQL already containing " rownum " is returned unchanged. Otherwise the inner level keeps
	 * rows up to end and numbers them as rownum_, and the outer level keeps rownum_ above start,
	 * so start 20 and end 30 give rows 21 to 30.
	 */
	@Override
	public String adaptRange(String sql, int start, int end, String orderBy) {
		if (sql.indexOf(" rownum ") >= 0) {
			return sql;
		}
		if (!StringUtil.isBlankOrNull(orderBy)) {
			sql = sql + " order by " + orderBy;
		}
		StringBuffer buffer = new StringBuffer();
		buffer.append("select * from (");
		buffer.append("select datas_.*, rownum rownum_ from (");
		buffer.append(sql);
		buffer.append(") datas_ where rownum <= " + end);
		buffer.append(") where rownum_ > " + start);
		return buffer.toString();
	}

	@Override
	public boolean isSQLSupportExcept() {
		return false;
	}

	/**
	 * For type code 2005, a blank value becomes an empty string, a Clob is read whole from
	 * position 1, and anything else goes through VariantConvertor. Every other type passes through
	 * unchanged.
	 */
	@Override
	public Object transObject(int sqlType, Object value) {
		try {
			Object result;
			switch (sqlType) {
				case 2005:
					if (StringUtil.isBlankOrNull(value)) {
						result = "";
					} else if ((value instanceof Clob)) {
						Clob clob = (Clob) value;
						result = clob.getSubString(1L, (int) clob.length());
					} else {
						result = VariantConvertor.toString(value);
					}
					break;
				default:
					result = value;
			}
			return result;
		} catch (Throwable throwable) {
			throw sneakyThrow(throwable);
		}
	}

	@Override
	public String getFldDataPartClause(BKRowSet rowSet, String valueFieldName, String fieldName, Boolean useOriginal)
			throws SQLException {
		// A null useOriginal counts as false, so the current value is read rather than the
		// original one.
		if (useOriginal == null) {
			useOriginal = false;
		}
		Object value = useOriginal ? rowSet.bkGetOriginalValue(valueFieldName) : rowSet.bkGetObject(valueFieldName);

		int columnIndex = rowSet.findColumn(valueFieldName);
		int columnType = rowSet.getMetaData().getColumnType(columnIndex);

		String dataPart = getFldDataPart(rowSet.getMetaData().getScale(columnIndex), columnType, value);
		// Oracle stores an empty string as NULL, and = never matches NULL, so an empty literal
		// becomes is null.
		if (dataPart.equalsIgnoreCase("''")) {
			return SQLFormatName(fieldName) + " is null ";
		}
		return SQLFormatName(fieldName) + "=" + dataPart;
	}

	/**
	 * null gives the word null, and a java.util.Date that is not a Timestamp gives a to_date of
	 * its day. A Timestamp gives a to_timestamp of its text, a String is quoted with inner quotes
	 * doubled (it's becomes 'it''s'), and other values are written as their text.
	 */
	@Override
	protected final String formatValue(Object value) {
		if (value == null) {
			return "null";
		}
		String text = VariantConvertor.toString(value);
		// When conversion yields empty text for a non-blank value, the value's own string form is
		// used instead.
		if ((text.length() == 0) && (!StringUtil.isBlankOrNull(value))) {
			return "" + value;
		}
		if ((value instanceof Date) && !(value instanceof Timestamp)) {
			return "to_date('" + DateUtil.format((Date) value, "yyyy-MM-dd") + "','YYYY-MM-DD')";
		}
		if (((value instanceof Time)) || ((value instanceof Timestamp))) {
			return "to_timestamp('" + text + "','YYYY-MM-DD HH24:MI:SSxFF')";
		}
		if ((value instanceof String)) {
			return "'" + text.replace("'", "''") + "'";
		}
		return text;
	}

	// 不经包装地重新抛出任意异常
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
