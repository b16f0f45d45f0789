/*
 * Sybase dialect of the shared database manager. It gives the base class Sybase SQL fragments
 * (CONVERT, GETDATE, ISNULL, len, TOP, bracketed reserved names), reads tables and views from
 * sysobjects and builds whole statements for tree maintenance, balance migration and copying
 * between tables. getFldDataPart turns a typed value into SQL literal text, and buildUpdateSQL
 * uses it to write an UPDATE for the current row of a row set. executeUpdate runs ALTER statements
 * on their own connection and sends all other SQL to the transaction.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillHelper;
import com.vellelia.myerp.billmeta.BillMetaTablePropItem;
import com.vellelia.myerp.billmeta.EnumDBType;
import com.vellelia.myerp.common.DateUtil;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.SysTreeData;
import com.vellelia.myerp.common.UtilSQL;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.intf.IDBTransaction;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.db.DBUtil;
import com.vellelia.myerp.db.GeneralDBManager;
import com.vellelia.myerp.exception.BKException;
import com.vellelia.myerp.mid.BillMidLib.MBillMigrateFields;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.util.Date;

import lombok.SneakyThrows;

public class SybaseDBManager extends GeneralDBManager {
	public SybaseDBManager(IDBTransaction transaction) {
		super(transaction);
	}

	@Override
	public int getDBType() {
		// The same numeric type is passed to UtilSQL.DateTime2SQLstr when getFldDataPart formats
		// Date values.
		return 5;
	}

	@Override
	public EnumDBType getEnumDBType() {
		return EnumDBType.edbtSybase;
	}

	@Override
	public boolean isNotExistTableOrFieldOrView(SQLException exception) {
		String sqlState = exception.getSQLState();
		int errorCode = exception.getErrorCode();

		DebugUtil.debug(">sqlstate=" + sqlState + ",sqlerrorcode=" + errorCode);
		if (("42S02".equalsIgnoreCase(sqlState))
				|| ("42S22".equalsIgnoreCase(sqlState))
				|| (errorCode == 208)) {
			return true;
		}
		if (("S0001".equalsIgnoreCase(sqlState)) || (errorCode == 207)) {
			return true;
		}
		return false;
	}

	/**
	 * Names are upper-cased and compared against UPPER(name). An empty array adds no condition
	 * and lists every user table.
	 */
	@Override
	public String getValidateTablesSQL(String[] tableNames) {
		String condition = "";
		int i;
		for (i = 0; i < tableNames.length; i++) {
			if (i != 0) {
				condition = condition + " or ";
			}
			condition = condition + " UPPER(name)="
					+ SQLFormatStringValue(tableNames[i].toUpperCase()) + " ";
		}
		// After the loop i equals the array length, so the AND group is only added when at least
		// one name was given.
		if (i > 0) {
			condition = " AND (" + condition + ")";
		}
		String sql = "SELECT name FROM sysobjects WHERE type='U'" + condition;
		return sql;
	}

	@Override
	public String getValidateTablesSQL(String tableNames) {
		// A comma list becomes an IN list: "a,b" yields IN ('a','b'). Names are matched exactly,
		// not upper-cased as in the array form, and views other than the two listed system views
		// also count.
		tableNames = StringUtil.replaceAll(tableNames, ",", "','");
		return "SELECT name FROM sysobjects WHERE (type='U' or (type='V' and name!='syssegments' and name!='sysconstraints')) AND name IN ('"
				+ tableNames + "')";
	}

	@Override
	public String SQLLengthFunc(String expression) {
		return "len(" + expression + ")";
	}

	@Override
	public String SQLISNull(String expression, String defaultValue) {
		return "ISNULL(" + expression + "," + defaultValue + ")";
	}

	@Override
	public String SQLFormatName(String name) {
		// The check is made on the upper-cased name, so "level" returns "[level]".
		if (StringUtil.instr("PRECISION,LEVEL,RULE,ADD,KEY,PERCENT",
				name.toUpperCase(), ",")) {
			return "[" + name + "]";
		}
		return name;
	}

	@Override
	public String SQLDateTimeFormStr(String value) {
		return "CONVERT(DATETIME,'" + value + "')";
	}

	@Override
	public String SQLCurrentTimeStamp(boolean asString) {
		if (asString) {
			return "CONVERT(VARCHAR(23),GETDATE())";
		}
		return "GETDATE()";
	}

	@Override
	public Timestamp SQLCurrentTimeStamp() {
		return (Timestamp) getSqlCurrentTimeStamp("select GETDATE()");
	}

	@Override
	public String SQLDateFormStr(String value) {
		// Returns a Java null, not SQL text, for a null value or the text "null" in any case.
		if ((value == null) || (value.equalsIgnoreCase("null"))) {
			return null;
		}
		return "CONVERT(DATETIME,'" + value + "')";
	}

	@Override
	public String[] getClearDeadSession(int minutes) {
		// If run in array order, the module logins are deleted while their S_Login rows still
		// exist for the subquery to find; the third statement only selects stale session IDs.
		String[] statements = new String[3];
		statements[0] = String
				.format("Delete From  S_ModuleLogin where SessionID in (Select SessionID From S_Login where LastActiveTime < dateadd(minute,-%d,getdate()))",
						new Object[] { Integer.valueOf(minutes) });
		statements[1] = String
				.format("Delete From  s_login where SessionID in (Select SessionID From S_Login where LastActiveTime < dateadd(minute,-%d,getdate()))",
						new Object[] { Integer.valueOf(minutes) });
		statements[2] = String
				.format("Select SessionID From S_Login where LastActiveTime < dateadd(minute,-%d,getdate())",
						new Object[] { Integer.valueOf(minutes) });
		return statements;
	}

	@Override
	public String SQLCurrentDate(boolean asString) {
		if (asString) {
			// Unlike SQLCurrentTimeStamp(true), this uses CONVERT style 21.
			return "CONVERT(VARCHAR(23),GETDATE(),21)";
		}
		return "GETDATE()";
	}

	@Override
	public String SQLFormatVarchar(String expression) {
		return "CONVERT(VARCHAR(255)," + expression + ")";
	}

	@SneakyThrows
	@Override
	public String DBCurrentTimeStamp() throws SQLException {
		String timeStamp = null;

		BKRowSet rowSet = getResultSet("SELECT "
				+ SQLCurrentTimeStamp(false));
		// Returns null when the query gives no row.
		if (rowSet.bkFirst())
			timeStamp = rowSet.bkGetString(1);
		rowSet.close();
		return timeStamp;
	}

	@Override
	public boolean pLockTable(BillMetaTablePropItem tableItem) {
		// Sets ID to the value it already has, so rows with ID -1 stay the same; no ALTER, so the
		// statement goes to the transaction.
		String sql = "update " + tableItem.TableName
				+ " set ID=-1 where ID=-1";
		executeUpdate(sql);
		return true;
	}

	@Override
	public String getFldDataPart(int scale, int sqlType, Object value) {
		switch (sqlType) {
		case java.sql.Types.CHAR:
		case java.sql.Types.VARCHAR:
		// Type code -1 is treated as text, like CHAR and VARCHAR; null gives an empty SQL string.
		case -1:
			if (value == null) {
				return "''";
			}
			return SQLFormatStringValue(value.toString());
		case java.sql.Types.DECIMAL:
		case java.sql.Types.FLOAT:
		case java.sql.Types.DOUBLE:
			// These fall through to the scale formatting after the switch.
			break;
		case java.sql.Types.DATE:
			if ((value == null) || (value.equals("null"))) {
				return "null";
			}
			// The appended text is removed again by the 10-character cut, so only the yyyy-MM-dd
			// part goes into CONVERT(DATETIME,...).
			String dateText = DateUtil.format(VarUtil.toDate(value),
					"yyyy-MM-dd") + "', 'YYYY-MM-DD')";
			if (dateText.length() > 10) {
				dateText = dateText.substring(0, 10);
			}
			return SQLDateTimeFormStr(dateText);
		case java.sql.Types.INTEGER:
			// Only non-numeric boolean text is turned into 0 or 1 here; numeric values break out
			// to the scale formatting.
			if (!(StringUtil.isNumeric(value))
					&& (StringUtil.isBoolean(value))) {
				if (StringUtil.isBlankOrStrNull(value)) {
					return "0";
				}
				return ""
						+ VarUtil.toInt(Boolean.valueOf(String
								.valueOf(value)));
			}
			break;
		case java.sql.Types.TIME:
		case java.sql.Types.TIMESTAMP:
			if ((value == null) || (value.equals("null"))) {
				return "null";
			}
			if (value instanceof Date) {
				return UtilSQL.DateTime2SQLstr(Integer.valueOf(getDBType()),
						(Date) value);
			} else {
				String text = value.toString();
				// Text longer than 19 characters is cut to the yyyy-MM-dd HH:mm:ss length, which
				// drops fractional seconds.
				if (text.length() > 19) {
					text = text.substring(0, 19);
				}
				return SQLDateTimeFormStr(text);
			}
		default:
			// Other types go out unquoted, or as an empty string when blank.
			if (StringUtil.isBlankOrNull(value)) {
				return "";
			}
			return value.toString();
		}

		// numeric values are formatted with the scale of the field
		String scaleFormat = BillHelper.getScaleFormat(scale);
		// Blank or "null" becomes 0; text that Double.valueOf cannot parse throws
		// NumberFormatException.
		String formatted = new DecimalFormat(scaleFormat).format(Double
				.valueOf(StringUtil.isBlankOrStrNull(value) ? "0"
						: value.toString()));
		return formatted;
	}

	@Override
	public String getGenMaintainSysTreeSQL_TakeLeftAndLevel_ByID_SQL(
			BillMetaTablePropItem tableItem,
			SysTreeData treeData) {
		// Finds the sibling under the same parent with the largest code below the given code;
		// level is bracketed because SQLFormatName treats LEVEL as reserved.
		return String
				.format("select top 1 tright,[level] from %s where parentid=%s and code<%s order by code desc ",
						tableItem.getTableName(), Integer
								.valueOf(treeData.getParentID()),
						SQLFormatStringValue(String.valueOf(treeData.getCode())));
	}

	@Override
	public String getMaintainItemTreeChangs_Remove_SQL(String itemKey,
			int count) {
		// Selects the oldest entries beyond 100: a count of 130 gives top 30, the 30 lowest ids,
		// which leaves the 100 newest.
		return "select top " + (count - 100)
				+ " id from scm_itemmaintain where itemkey="
				+ SQLFormatStringValue(itemKey) + " order by id";
	}

	@SneakyThrows
	@Override
	protected final String buildUpdateSQL(BKRowSet rowSet,
			String tableName, String[] keyFields,
			String idField, String versionField) {
		assert ((!(rowSet.bkIsAfterLast())) || (!(rowSet
				.bkIsBeforeFirst())));
		// Checked only when assertions are enabled: the current row must have been updated.
		assert (rowSet.rowUpdated());

		String whereClause = "";
		String setClause = "";
		String keyList = ";" + StringUtil.join(keyFields, ";") + ";";
		keyList = keyList.toUpperCase();

		boolean skipColumn = false;
		boolean idFound = skipColumn;
		boolean incrementColumn = skipColumn;

		// Walks the columns in order: the id and version columns go into WHERE, key columns go
		// into WHERE only when no id column has come before them, and the remaining columns go
		// into SET. Example: columns ID, VER, NAME with idField ID, versionField VER and no keys
		// give "set VER=VER+1,NAME=<v> where ID=<v> and VER=<v>".
		for (int i = 0; i < rowSet.getMetaData().getColumnCount(); i++) {
			String columnName = rowSet.getMetaData().getColumnName(i + 1);
			if ((idField != null) && (idField.equalsIgnoreCase(columnName))) {
				whereClause = whereClause
						+ " and "
						+ columnName
						+ "="
						+ getFldDataPart(rowSet, i + 1, Boolean.valueOf(true));
				idFound = true;
				// Keeps the id column itself out of SET.
				skipColumn = true;
			}
			if ((versionField != null) && (versionField.equalsIgnoreCase(columnName))) {
				whereClause = whereClause
						+ " and "
						+ columnName
						+ "="
						+ getFldDataPart(rowSet, i + 1, Boolean.valueOf(true));
				// The version column is written as column+1 in SET, not as its current value.
				incrementColumn = true;
			}
			if (keyList.contains(";" + columnName.toUpperCase() + ";")) {
				// Once the id is in WHERE, later key columns are left out, because the id alone
				// picks the row; key columns never go into SET.
				if (!(idFound))
					whereClause = whereClause
							+ " and "
							+ columnName
							+ "="
							+ getFldDataPart(rowSet, i + 1, Boolean.valueOf(true));
				skipColumn = false;
			} else {
				if (!(skipColumn)) {
					setClause = setClause
							+ ","
							+ columnName
							+ "="
							+ ((incrementColumn) ? (columnName + "+1") : getFldDataPart(
									rowSet, i + 1, Boolean.valueOf(false)));
				}

				// The flags are reset after the column, so they act on the column that set them.
				skipColumn = false;
				incrementColumn = false;
			}
		}
		// Removes the leading " and" and the leading comma; both clauses need at least one part,
		// or substring throws.
		whereClause = whereClause.substring(4);
		setClause = setClause.substring(1);

		String sql = "update " + tableName + " set " + setClause + " where "
				+ whereClause;
		return sql;
	}

	@Override
	public String getAllTablesSQL() {
		return "select name from sysobjects where type='U'";
	}

	@Override
	public String getAllViewsSQL() {
		return "select name from sysobjects where type='V' and name!='syssegments' and name!='sysconstraints'";
	}

	@Override
	public String MBillMigrate_pGenBalance_SQL1(
			MBillMigrateFields fields, String source,
			RefParameter dataFieldsRef, RefParameter balanceFieldsRef,
			RefParameter groupFieldsRef, String condition) {
		String existsClause = "Exists (Select * from "
				+ fields.getSourceTable(getEnumDBType(), source)
				+ (StringUtil.isBlankOrNull(condition) ? "" : " where "
						+ condition) + ")";
		// groupFieldsRef is added through its string form, while dataFieldsRef supplies its
		// refValue; a blank condition leaves the Exists subquery without a WHERE.
		String sql = "select " + groupFieldsRef + ","
				+ fields.Period.Target + ","
				+ (String) dataFieldsRef.refValue + " from "
				+ fields.getTargetTable() + " where " + existsClause;
		return sql;
	}

	@Override
	public boolean isSQLSupportGroupIn() {
		return false;
	}

	/**
	 * 方法的逻辑说明： 1、 取所有的余额字段并遍历 2、 每一个字段生成一条更新语句 3、
	 * 多于一个字段时用 begin/end 包裹
	 */
	@Override
	public String MBillMigrate_pRollData_SQL0(
			MBillMigrateFields fields) {
		String sql;

		String[] closeFields = StringUtil.split(StringUtil.pSprintfEx(
				fields.balDataFlds(), "%a_c"), ",");
		String[] endFields = StringUtil.split(StringUtil.pSprintfEx(
				fields.balDataFlds(), "%a_e"), ",");

		sql = "";
		// Each close field is paired by index with the end field built from the same list by the
		// %a_e pattern. It takes that field's value from the <PDATE1> row whose group fields match
		// the outer row t1, and 0 when no such row exists. The <PDATE1>, <PDATE2> and <INT>
		// markers are left in the text for the caller to replace.
		for (int i = 0; i < closeFields.length; i++) {
			if (i == 0) {
				sql = "update "
						+ fields.getTargetTable()
						+ " set "
						+ closeFields[i]
						+ "=IsNull((select "
						+ endFields[i]
						+ " from "
						+ fields.getTargetTable()
						+ " where "
						+ fields.Period.Target
						+ "=<PDATE1>"
						+ " and "
						+ StringUtil.pSprintfEx(
								fields.balGrpFlds(),
								"t1.%a=%a", " and ")
						+ "),0)"
						// 需要将最外层的目标表作为条件的关键字加入
						+ " from "
						+ fields.getTargetTable()
						+ " t1 where "
						+ fields.Period.Target
						+ "=<PDATE2><INT>";
			} else {
				// 如果存在多余一个字段，则需要将SQL语句拆分
				sql = sql
						+ "; update "
						+ fields.getTargetTable()
						+ " set "
						+ closeFields[i]
						+ "=IsNull((select "
						+ endFields[i]
						+ " from "
						+ fields.getTargetTable()
						+ " where "
						+ fields.Period.Target
						+ "=<PDATE1>"
						+ " and "
						+ StringUtil.pSprintfEx(
								fields.balGrpFlds(),
								"t1.%a=%a", " and ")
						+ "),0)"
						// 需要将最外层的目标表作为条件的关键字加入
						+ " from "
						+ fields.getTargetTable()
						+ " t1 where "
						+ fields.Period.Target
						+ "=<PDATE2><INT>";
			}

		}

		if (closeFields.length > 1) {
			sql = " begin " + sql + ";end;";
		}

		return sql;
	}

	@Override
	public String MBillMigrate_pRollData_SQL2(
			MBillMigrateFields fields) {
		String joinCondition;
		String[] groupFields = StringUtil.split(
				fields.balGrpFlds(), ",");
		joinCondition = "";
		// Each group field is matched between alias b and the unaliased target table; mid drops
		// the leading connector from the first pair.
		for (int i = 0; i < groupFields.length; i++) {
			joinCondition = joinCondition
					+ " And b."
					+ groupFields[i]
					+ "="
					+ fields.getTargetTable()
					+ "." + groupFields[i];
		}
		if (joinCondition.length() > 0) {
			joinCondition = StringUtil.mid(joinCondition, 5);
		}

		// Copies the group rows of period <PDATE1> into <PDATE2>, with the data values from
		// balTgtDataFldsData0, only for groups that have no <PDATE2> row yet.
		String sql = "insert into "
				+ fields.getTargetTable()
				+ " ("
				+ fields.Period.Target
				+ ","
				+ fields.balGrpFlds()
				+ ","
				+ fields.balTgtDataFlds()
				+ ") "
				+ "(select <PDATE2>"
				+ ","
				+ fields.balGrpFlds()
				+ ","
				+ fields.balTgtDataFldsData0()
				+ " from "
				+ fields.getTargetTable()
				+ " where "
				+ fields.Period.Target
				+ "=<PDATE1>"
				+ " and Not Exists(Select * from "
				+ fields.getTargetTable()
				+ " b Where "
				+ fields.Period.Target
				+ "=<PDATE2> And " + joinCondition + ")<INT>)";
		return sql;
	}

	@Override
	public String adaptRange(String sql, int start, int count) {
		// No paging is applied: start and count are ignored.
		return sql;
	}

	@Override
	public String adaptRange(String sql, int start, int count,
			String orderBy) {
		// start and count are ignored here too; only the order by is added.
		if (!(StringUtil.isBlankOrNull(orderBy))) {
			sql = sql + " order by " + orderBy;
		}
		return sql;
	}

	@Override
	public String genSQLInsertFromTable(String targetTable,
			String targetFields, String targetCondition,
			String[] targetKeys, String sourceTable,
			String sourceFields, String sourceCondition,
			String[] sourceKeys, boolean groupBy) {
		String groupFields = StringUtil.join(sourceKeys, ",");

		String keyCondition = "";
		int keyCount = sourceKeys.length;
		// Source and target keys are paired by index, so targetKeys needs at least as many entries
		// as sourceKeys.
		for (int j = 0; j < keyCount; j++)
			keyCondition = StringUtil.join(keyCondition, "s." + sourceKeys[j]
					+ "=t." + targetKeys[j], " and ");

		String sql = "insert into " + targetTable + "(" + targetFields
				+ ") " + "(select " + sourceFields + " from " + sourceTable
				+ " as s where " + sourceCondition
				+ " and not EXISTS (select 1 from " + targetTable + " as t"
				+ " where " + targetCondition + " and " + keyCondition + ")";

		if (groupBy) {
			sql = sql + " group by " + groupFields;
		}

		// Closes the parenthesis around the select, after the optional group by.
		sql = sql + ")";
		return sql;
	}

	@Override
	public String genSQLUpdateFormTable(String targetTable,
			String targetField, String targetCondition,
			String[] targetKeys, String sourceTable,
			String sourceField, String sourceCondition,
			String[] sourceKeys, boolean subtract) {
		// Same-table updates take this subquery form only when isSQLSupportUpdateFromSameTable
		// allows it; otherwise the aliased two-table form below is used.
		if ((!(targetTable.equalsIgnoreCase(sourceTable)))
				|| (isSQLSupportUpdateFromSameTable())) {
			String sql = null;

			String keyCondition = null;
			int keyCount = targetKeys.length;
			for (int k = 0; k < keyCount; k++) {
				keyCondition = StringUtil.join(keyCondition,
						targetTable + "." + targetKeys[k] + "=s."
								+ sourceKeys[k], " and ");
			}
			// the target alias "t." is replaced by the table name itself
			String updateCondition = targetCondition.replace("t.", targetTable + ".");
			sql = "update "
					+ targetTable
					+ " set "
					+ targetTable
					+ "."
					+ targetField
					+ "="
					+ targetField
					+ (subtract ? "-" : "+")
					+ "(select "
					+ sourceField
					+ " from "
					+ sourceTable
					+ " s where "
					+ sourceCondition
					+ " and " + keyCondition + ") " + "where " + updateCondition
					+ " and EXISTS (select "
					+ StringUtil.join(sourceKeys, ",") + " from "
					+ sourceTable + " s where " + sourceCondition + ")";
			return sql;
		}
		String sql = "";
		String keyCondition = null;
		int keyCount = targetKeys.length;
		for (int k = 0; k < keyCount; k++)
			keyCondition = StringUtil.join(keyCondition, "t." + targetKeys[k] + "=s."
					+ sourceKeys[k], " and ");

		// Multi-table form: target alias t and source alias s, with the source field added to or
		// subtracted from the target field.
		sql = "update " + targetTable + " t, " + sourceTable + " s set t."
				+ targetField + "=t." + targetField + (subtract ? "-" : "+")
				+ "s." + sourceField + " where " + sourceCondition + " and "
				+ keyCondition + " and " + targetCondition;

		return sql;
	}

	@SneakyThrows
	@Override
	public int executeUpdate(String sql) {
		// ALTER statements run on a separate connection and are committed at once
		if ((sql != null)
				&& (sql.length() >= 6)
				&& ("ALTER ".equalsIgnoreCase(StringUtil.left(
						sql.toUpperCase(), 6)))) {
			try {
				Connection conn = null;
				Statement stat = null;
				try {
					conn = DBUtil.getConnection(transaction.getEnv());
					stat = conn.createStatement();
					stat.executeUpdate(sql);
					conn.commit();
				} finally {
					if (stat != null)
						try {
							stat.close();
						} catch (Throwable ex) {
							ex.printStackTrace();
						}
					if (conn != null)
						try {
							conn.close();
						} catch (Throwable ex) {
							ex.printStackTrace();
						}
				}

				return 0;
			} catch (SQLException sqlex) {
				if (sqlex.getSQLState() != null) {
					// For a missing table or column, tableErrHandle decides the outcome: false
					// rethrows, true retries the statement through the transaction.
					if (isNotExistTableOrFieldOrView(sqlex)) {
						if (!(tableErrHandle(sql))) {
							String errorInfo = "SQL语句执行错误:" + sql;
							throw BKException.dealBKEx(errorInfo, sqlex);
						}
						try {
							return transaction.executeUpdate(sql);
						} catch (Throwable ex1) {
							String errorInfo = "SQL语句执行错误:" + sql;
							throw BKException.dealBKEx(errorInfo, ex1);
						}
					}

					// A "No data found" message is logged and counted as 0 rows, not raised.
					if (sqlex.getMessage().indexOf("No data found") != -1) {
						DebugUtil.error(">No data found, SQL=" + sql);
						return 0;
					}
				}
				String errorInfo = "SQL语句执行错误:" + sql;
				throw BKException.dealBKEx(errorInfo, sqlex);
			}
		}

		// Every statement that is not an ALTER runs in the current transaction.
		return transaction.executeUpdate(sql);
	}
}
