/*
 * SQL Server dialect of GeneralDBManager. Most methods only assemble T-SQL text: catalog queries
 * against sysobjects, CONVERT(...,21) date literals, typed value literals, keyed UPDATE
 * statements, balance roll-forward statements for bill migration, insert/update-from-table
 * statements and WITH(UPDLOCK) hints. Only SQLCurrentTimeStamp(), DBCurrentTimeStamp() and
 * pLockTable() touch the database, through the inherited connection helpers. String literals built
 * here go through escapeLiteral, which doubles single quotes.
 */
package com.vellelia.myerp.db;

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
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.intf.IDBTransaction;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.mid.BillMidLib.MBillMigrateFields;

import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import lombok.SneakyThrows;
import unnamed.ParagraphIndenter;

public class SqlServerDBManager extends GeneralDBManager {
	public SqlServerDBManager(IDBTransaction c) {
		super(c);
	}

	@Override
	public int getDBType() {
		// Numeric dialect code, also handed to UtilSQL.DateTime2SQLstr in getFldDataPart so date
		// text is rendered for this dialect.
		return 2;
	}

	@Override
	public EnumDBType getEnumDBType() {
		return EnumDBType.edbtSQLServer;
	}

	@Override
	public boolean isNotExistTableOrFieldOrView(SQLException e) {
		String state = e.getSQLState();
		int code = e.getErrorCode();
		DebugUtil.debug(">sqlstate=" + state + ",sqlerrorcode=" + code);
		// SQL Server error 208 is "invalid object name" and 207 is "invalid column name";
		// 42S02/42S22 are the matching SQLStates. Any exception carrying state S0001 also counts
		// as missing, whatever its code.
		if ("42S02".equalsIgnoreCase(state) || "42S22".equalsIgnoreCase(state) || code == 208) {
			return true;
		}
		if ("S0001".equalsIgnoreCase(state) || code == 207) {
			return true;
		}
		return false;
	}

	@Override
	public String getValidateTablesSQL(String[] tableNames) {
		String condition = "";
		int i;
		for (i = 0; i < tableNames.length; i++) {
			if (i != 0)
				condition += " or ";
			// Each name is upper-cased and quote-escaped, so {"a","b"} yields " UPPER(name)='A'
			// or  UPPER(name)='B' ".
			condition += " UPPER(name)='" + escapeLiteral(tableNames[i].toUpperCase()) + "' ";
		}
		// With no names the AND clause is omitted and all user tables are returned. Names are
		// upper-cased and compared to UPPER(name).
		if (i > 0)
			condition = " AND (" + condition + ")";
		String sql = "SELECT name FROM sysobjects with (nolock) WHERE xtype='U'" + condition;
		return sql;
	}

	@Override
	public String getValidateTablesSQL(String strTables) {
		// Escaping runs before the comma split, so "T1,T2" becomes IN ('T1','T2'); spaces after
		// commas stay part of the names.
		String vTables = StringUtil.replaceAll(escapeLiteral(strTables), ",", "','");
		// Views are included too, except the two system compatibility views syssegments and
		// sysconstraints.
		String sql = "SELECT name FROM sysobjects with (nolock) WHERE (xtype='U' or (xtype='V' and name!='syssegments' and name!='sysconstraints')) AND name IN ('"
				+ vTables + "')";
		return sql;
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
		String reservedWords = "PRECISION,LEVEL,RULE,ADD,KEY,PERCENT";
		// Only names found in this comma list are bracket-quoted; every other name, including
		// other reserved words, is returned as given.
		if (StringUtil.instr(reservedWords, name.toUpperCase(), ",")) {
			return "[" + name + "]";
		}
		return name;
	}

	@Override
	public String SQLDateTimeFormStr(String dateTime) {
		// Style 21 is the yyyy-mm-dd hh:mi:ss.mmm form; the input text is embedded without
		// escaping.
		return "CONVERT(DATETIME,'" + dateTime + "',21)";
	}

	@Override
	public String SQLCurrentTimeStamp(boolean bFormat) {
		// VARCHAR(23) holds exactly the 23 characters that style 21 produces.
		if (bFormat)
			return "CONVERT(VARCHAR(23),GETDATE(),21)";
		else
			return "GETDATE()";
	}

	@Override
	public Timestamp SQLCurrentTimeStamp() {
		String strSQL = "select GETDATE()";
		Timestamp curDate = (Timestamp) getSqlCurrentTimeStamp(strSQL);
		return curDate;
	}

	@Override
	public String SQLDateFormStr(String d) {
		// Both Java null and the text "null" give Java null, not an SQL NULL literal.
		if ((d != null) && !d.equalsIgnoreCase("null"))
			return "CONVERT(DATETIME,'" + d + "',21)";
		else
			return null;
	}

	@Override
	public String[] getClearDeadSession(int DeadSessionPeriod) {
		String[] strSQLs = new String[3];
		// The period is in minutes; getdate() minus n/1440.0 subtracts that fraction of a day, so
		// 30 gives 30/1440 ≈ 0.0208 days. Module-login rows are listed first because their
		// subquery reads S_Login rows that the second statement deletes.
		strSQLs[0] = String.format(
				"Delete From  S_ModuleLogin where SessionID in (Select SessionID From S_Login where LastActiveTime < (getdate() - (%d/1440.0000)))",
				DeadSessionPeriod);
		strSQLs[1] = String.format(
				"Delete From  s_login where SessionID in (Select SessionID From S_Login where LastActiveTime < (getdate() - (%d/1440.0000)))",
				DeadSessionPeriod);
		strSQLs[2] = String.format(
				"Select SessionID From S_Login where LastActiveTime < (getdate() - (%d/1440.0000))",
				DeadSessionPeriod);
		return strSQLs;
	}

	@Override
	public String SQLCurrentDate(boolean bFormat) {
		if (bFormat)
			return "CONVERT(VARCHAR(23),GETDATE(),21)";
		else
			return "GETDATE()";
	}

	@Override
	public String SQLFormatVarchar(String expression) {
		return "CONVERT(VARCHAR(255)," + expression + ")";
	}

	@Override
	@SneakyThrows
	public String DBCurrentTimeStamp() throws SQLException {
		String strVersion = null;
		// Returns the server time as text from the first row, or null when no row comes back.
		BKRowSet rsSQL = getResultSet("SELECT " + SQLCurrentTimeStamp(false));
		if (rsSQL.bkFirst())
			strVersion = rsSQL.bkGetString(1);
		rsSQL.close();
		return strVersion;
	}

	// 锁指定表
	@Override
	@SneakyThrows
	public boolean pLockTable(BillMetaTablePropItem header) {
		// The update writes -1 only over rows already holding -1, so no value changes; the
		// statement is issued for the locks the update takes in the current transaction. It needs
		// an ID column, and errors escape unchecked through SneakyThrows.
		executeUpdate("update " + header.TableName + " set ID=-1 where ID=-1");
		return true;
	}

	@Override
	public String getFldDataPart(int iTYPE, int FieldDataID, Object v) {
		// FieldDataID is a java.sql.Types code. Numeric types break out of the switch to the
		// DecimalFormat path at the end; all other types return inside the switch.
		switch (FieldDataID) {
		case Types.LONGVARCHAR:
		case Types.CHAR:
		case Types.VARCHAR:
			if (v == null)
				return "''";
			else
				return SQLFormatStringValue(v.toString());
		case Types.DECIMAL:
		case Types.FLOAT:
		case Types.DOUBLE:
			break;
		case Types.INTEGER:
			// An INTEGER value that is numeric, or that is not a boolean, is formatted as a
			// number. A boolean string such as "true" becomes 1 or 0 instead.
			if (StringUtil.isNumeric(v) || !StringUtil.isBoolean(v)) // 能转变成数字或者不能转变成BOOL型就按数值格式输出
				break;
			if (StringUtil.isBlankOrStrNull(v))
				return "0";
			else
				return "" + VarUtil.toInt(Boolean.valueOf("" + v));// BOOL--Field
		case Types.DATE:
			if ((v == null) || v.equals("null")) {
				return "null";
			}
			String dateText = DateUtil.format(VarUtil.toDate(v), "yyyy-MM-dd");
			dateText = dateText + "', 'YYYY-MM-DD')";
			// The formatted date is 10 characters, so cutting to 10 keeps only the yyyy-MM-dd text
			// before SQLDateTimeFormStr wraps it.
			if (dateText.length() > 10)
				dateText = dateText.substring(0, 10);
			return SQLDateTimeFormStr(dateText);
		case Types.TIME:
		case Types.TIMESTAMP:
			if ((v == null) || v.equals("null")) {
				return "null";
			}
			if (v instanceof Date) {
				String timeStr = UtilSQL.DateTime2SQLstr(this.getDBType(), (Date) v);
				return timeStr;
			} else {
				String timeText = v.toString();
				// Cutting to 19 characters keeps yyyy-MM-dd HH:mm:ss and drops any fractional
				// seconds.
				if (timeText.length() > 19)
					timeText = timeText.substring(0, 19);
				return SQLDateTimeFormStr(timeText);
			}
		default:
			// Other types are emitted unquoted; a blank value gives an empty string rather than
			// NULL.
			if (StringUtil.isBlankOrNull(v))
				return "";
			else
				return v.toString();
		}
		String sFormat = BillHelper.getScaleFormat(iTYPE);
		DecimalFormat df = new DecimalFormat(sFormat);
		// Blank input formats as 0. If the scale pattern were "0.00", a value of 3.456 would print
		// as "3.46".
		String formatted = df.format(Double.valueOf(StringUtil.isBlankOrStrNull(v) ? "0" : v.toString()));
		return formatted;
	}

	@Override
	public String getGenMaintainSysTreeSQL_TakeLeftAndLevel_ByID_SQL(BillMetaTablePropItem pHeader, SysTreeData oldPM) {
		// Picks the sibling under the same parent whose code sorts just below the old code (TOP 1
		// with descending order) and reads its tright and level.
		return String.format("select top 1 tright,level from %s where parentid=%s and code<'%s' order by code desc ",
				pHeader.getTableName(), oldPM.getParentID(), escapeLiteral(oldPM.getCode()));
	}

	@Override
	public String getMaintainItemTreeChangs_Remove_SQL(String pItemKey, int iRows) {
		// Selects the oldest ids in ascending order, leaving the newest 100; iRows=150 gives TOP
		// 50. iRows must exceed 100 for the TOP count to be positive.
		return "select top " + (iRows - 100) + " id from scm_itemmaintain where itemkey='" + escapeLiteral(pItemKey)
				+ "' order by id";
	}

	private static String escapeLiteral(String s) {
		// A null input stays null; otherwise each ' becomes ''.
		return s == null ? null : s.replace("'", "''");
	}

	@Override
	@SneakyThrows
	protected final String buildUpdateSQL(BKRowSet ds, String TableName, String[] Keys, String lockKey, String cntFld) {
		assert !ds.bkIsAfterLast() || !ds.bkIsBeforeFirst();
		assert ds.rowUpdated();
		String sCond = "";
		String sFlds = "";
		// Keys are wrapped in ';' delimiters and matched the same way, so the key ID does not
		// match a column named BILLID.
		String sKeys = (";" + StringUtil.join(Keys, ";") + ";").toUpperCase();
		boolean isLockKey = false;
		boolean skip = false;
		boolean isClock = false;
		// Key columns form the WHERE clause. The lockKey column goes into WHERE and is left out of
		// SET. The cntFld column goes into WHERE with its current value and is SET to itself+1.
		// Once the lock column has been seen, isLockKey stays set, so key columns after it are not
		// added to WHERE.
		for (int i = 0; i < ds.getMetaData().getColumnCount(); i++) {
			String fldKey = ds.getMetaData().getColumnName(i + 1);
			if ((lockKey != null) && (lockKey.equalsIgnoreCase(fldKey))) {
				sCond += " and " + fldKey + "=" + getFldDataPart(ds, i + 1, true);
				isLockKey = true;
				skip = true;
			}
			if ((cntFld != null) && (cntFld.equalsIgnoreCase(fldKey))) {
				sCond += " and " + fldKey + "=" + getFldDataPart(ds, i + 1, true);
				isClock = true;
			}
			if (sKeys.contains(";" + fldKey.toUpperCase() + ";")) {
				if (!isLockKey)
					sCond += " and " + fldKey + "=" + getFldDataPart(ds, i + 1, true);
				skip = false;
			} else {
				if (!skip)
					sFlds += "," + fldKey + "=" + (isClock ? (fldKey + "+1") : getFldDataPart(ds, i + 1, false));
				skip = false;
				isClock = false;
			}
		}
		// Removes the leading "and" (one space remains) and the leading comma. Both parts must be
		// non-empty, or substring fails. For columns ID, Name, Ver with key ID and cntFld Ver, the
		// result is "update T set Name=…,Ver=Ver+1 where  ID=… and Ver=…".
		sCond = sCond.substring(4);
		sFlds = sFlds.substring(1);
		String strSQL = "update " + TableName + " set " + sFlds + " where " + sCond;
		return strSQL;
	}

	@Override
	public String getAllTablesSQL() {
		return "select name from sysobjects with (nolock) where xtype='U'";
	}

	@Override
	public String getAllViewsSQL() {
		return "select name from sysobjects with (nolock) where xtype='V' and name!='syssegments' and name!='sysconstraints'";
	}

	@Override
	public String MBillMigrate_pGenBalance_SQL1(MBillMigrateFields mgFlds, String PeriodLock, RefParameter v_period,
			RefParameter v_toPeriod, RefParameter grpFlds, String SourceWhere) {
		String sql = "select " + grpFlds + "," + mgFlds.Period.Target + "," + (String) v_period.refValue + " from "
				+ mgFlds.getTargetTable() + " where Exists (Select * from " + mgFlds.getSourceTable(getEnumDBType(),PeriodLock)
				+ (!StringUtil.isBlankOrNull(SourceWhere) ? " where " + SourceWhere : "") + ")";
		return sql;
	}

	@Override
	public boolean isSQLSupportGroupIn() {
		return false;
	}

	@Override
	public String MBillMigrate_pRollData_SQL0(MBillMigrateFields mgFlds) {
		// The "%a_c" and "%a_e" renderings of the balance fields are paired by index, so both
		// lists must have the same length.
		String MDEL = mgFlds.balDataFlds();
		MDEL = StringUtil.pSprintfEx(MDEL, "%a_c");
		String[] MDC = StringUtil.split(MDEL, ",");
		MDEL = mgFlds.balDataFlds();
		MDEL = StringUtil.pSprintfEx(MDEL, "%a_e");
		String[] MDE = StringUtil.split(MDEL, ",");
		String strSQL = "";
		for (int i = 0; i < MDC.length; i++) {
			if (i == 0) {
				// Sets each first-list column from the matching second-list column of the <PDATE1>
				// row with equal group fields, defaulting to 0. The <PDATE1>, <PDATE2> and <INT>
				// tokens stay literally in the returned text.
				strSQL = "update " + mgFlds.getTargetTable() + " set " + MDC[i] + "=IsNull((select " + MDE[i] + " from "
						+ mgFlds.getTargetTable() + " where " + mgFlds.Period.Target + "=<PDATE1> and "
						+ StringUtil.pSprintfEx(mgFlds.balGrpFlds(), "t1.%a=%a", " and ") + "),0) from "
						+ mgFlds.getTargetTable() + " t1 where " + mgFlds.Period.Target + "=<PDATE2><INT>";
			} else {
				strSQL += "; update " + mgFlds.getTargetTable() + " set " + MDC[i] + "=IsNull((select " + MDE[i]
						+ " from " + mgFlds.getTargetTable() + " where " + mgFlds.Period.Target + "=<PDATE1> and "
						+ StringUtil.pSprintfEx(mgFlds.balGrpFlds(), "t1.%a=%a", " and ") + "),0) from "
						+ mgFlds.getTargetTable() + " t1 where " + mgFlds.Period.Target + "=<PDATE2><INT>";
			}
		}
		// Several updates joined by "; " are wrapped in one begin…end block; a single update is
		// returned bare.
		if (MDC.length > 1)
			strSQL = " begin " + strSQL + ";end;";
		return strSQL;
	}

	@Override
	public String MBillMigrate_pRollData_SQL2(MBillMigrateFields mgFlds) {
		String col, vex = "", vss[] = StringUtil.split(mgFlds.balGrpFlds(), ",");
		for (int i = 0; i < vss.length; i++) {
			col = vss[i];
			// Builds the correlation between alias b and the target table on every group field.
			vex += " And b." + col + "=" + mgFlds.getTargetTable() + "." + col;
		}
		if (vex.length() > 0)
			vex = StringUtil.mid(vex, 5);
		// Copies <PDATE1> rows into period <PDATE2> only for group combinations not yet present
		// there, filling data columns from balTgtDataFldsData0.
		String strSQL2 = "insert into " + mgFlds.getTargetTable() + " (" + mgFlds.Period.Target + ","
				+ mgFlds.balGrpFlds() + "," + mgFlds.balTgtDataFlds() + ") (" + "select <PDATE2>" + "," + mgFlds.balGrpFlds() + ","
				+ mgFlds.balTgtDataFldsData0() + " " + "from " + mgFlds.getTargetTable() + " " + "where "
				+ mgFlds.Period.Target + "=<PDATE1> and Not Exists(Select * from " + mgFlds.getTargetTable() + " b "
				+ "Where " + mgFlds.Period.Target + "=<PDATE2> And " + vex + ")<INT>)";
		return strSQL2;
	}

	@Override
	public String adaptRange(String query, int startIdx, int range) {
		// Paging is not applied here; the query comes back unchanged.
		return query;
	}

	@Override
	public String adaptRange(String query, int startIdx1, int range, String orderBy) {
		// Only the ORDER BY is added; startIdx1 and range are ignored.
		if (!StringUtil.isBlankOrNull(orderBy)) {
			query += " order by " + orderBy;
		}
		return query;
	}

	@Override
	public String genSQLInsertFromTable(String tgtTable, String tgtColumns, String tgtCondition, String[] tgtCompCol, // tgtTable,tgtColumns:目的表;tgtCompCol:主键列;tgtCondition:
																														// 目标表的初始条件
			String srcTable, String srcColumns, String srcCondition, String[] srcCompCol, // srcTable,srcColumns:源表;srcCondition:查询源表的初始条件;srcCompCol:源对象的主键列
			boolean hasAggregation) {
		String groupBy = StringUtil.join(srcCompCol, ",");
		String insertCondition = "";
		for (int i = 0, len = srcCompCol.length; i < len; i++) {
			// Source and target key columns are paired by index, so tgtCompCol must be at least as
			// long as srcCompCol.
			insertCondition = StringUtil.join(insertCondition, "s." + srcCompCol[i] + "=t." + tgtCompCol[i], " and ");
		}
		String sql = "insert into " + tgtTable + "(" + tgtColumns + ") (select " + srcColumns + " from " + srcTable
				+ " as s where " + srcCondition + " and not EXISTS (select 1 from " + tgtTable + " as t where "
				+ tgtCondition + " and " + insertCondition + ")";
		// With aggregation, srcColumns is grouped by the source key columns, and the group by sits
		// inside the parentheses of the select.
		if (hasAggregation) {
			sql += " group by " + groupBy;
		}
		sql += ")";
		return sql;
	}

	/**
	 * @param tgtTable      目标表
	 * @param tgtColumn     要更新的列
	 * @param tgtCondition  目标表条件
	 * @param tgtCompCol    目标表比较字段，就是目标表的主键类型字段，用于与源表关联。
	 * @param srcTable      源表
	 * @param srcColumn     源表字段，即需要update的字段。
	 * @param srcCondition  源表条件
	 * @param srcCompCol    源表比较字段，就是源表用于关联的主键类型字段。将对其汇总
	 * @param addOrSubstact 是加还是减。增回序号时，就是减
	 * @return 返回生成的sql
	 */
	@Override
	public String genSQLUpdateFormTable(String tgtTable, String tgtColumn, String tgtCondition, String[] tgtCompCol,
			// tgtTable,tgtColumn:目的表和要修改的列;tgtCompCol:主键列;tgtCondition:初始条件
			String srcTable, String srcColumn, String srcCondition, String[] srcCompCol, boolean addOrSubstact) {
		// srcTable,srcColumn:源表和要修改的列;srcCondition:初始条件;srcCompCol:源对象的主键列;
		int cnt = srcCompCol.length;

		// 去重
		Set<String> compCol = new LinkedHashSet<String>();
		// A LinkedHashSet drops repeated source key columns but keeps first-seen order, so the
		// subquery selects each column once.
		for (int index = 0; index < cnt; index++) {
			compCol.add(srcCompCol[index]);
		}

		String combCols = null;
		for (Iterator<String> iterator = compCol.iterator(); iterator.hasNext();) {
			String col = iterator.next();
			combCols = StringUtil.join(combCols, col, ",");
		}
		// The subquery uses alias s1, so "s." prefixes are stripped from the source condition.
		String subQuery = "select " + srcColumn + " as s_" + srcColumn + "," + combCols + " from " + srcTable
				+ " as s1 where " + srcCondition.replaceAll("s\\.", "");

		String updCondition = "";
		// The join still pairs every index, duplicates included, against the subquery aliased s.
		for (int index = 0; index < cnt; index++) {
			updCondition = StringUtil.join(updCondition,
					tgtTable + "." + tgtCompCol[index] + "=s." + srcCompCol[index], " and ");
		}
		// "t." prefixes in the target condition are rewritten to the full table name, because the
		// update uses no target alias.
		updCondition += " and " + tgtCondition.replaceAll("t\\.", tgtTable + ".");
		// 生成示例
		// update BM_StorageDtl set count(cost,cost) = count(cost,cost) + s.s_cost from
		// (select cost as s_cost,source_KEY,source_DTLPOS from BM_EQUDocSubData as s1
		// where 1=1) as s where BM_StorageDtl.target_KEY=s.source_KEY
		// and BM_StorageDtl.target_DTLPOS=s.source_DTLPOS and 1=1
		String sql = "update " + tgtTable + " set " + tgtColumn + " = " + tgtColumn + (addOrSubstact ? "-" : "+")
				+ "s.s_" + srcColumn + " from (" + subQuery + ") as s where " + updCondition;
		return sql;
	}

	@Override
	protected final String formatValue(Object value) {
		String vs;
		// A Java null becomes the SQL literal null.
		if (value == null) {
			vs = "null";
		} else {
			vs = VariantConvertor.toString(value);
			// If the converter yields empty text for a value that is not blank, the value's own
			// toString is returned unquoted.
			if (vs.length() == 0 && !StringUtil.isBlankOrNull(value)) {
				vs = "" + value;
				return vs;
			}
			if (value instanceof Date) {
				vs = "CONVERT(DATETIME,'" + vs + "',21)";
			} else if (value instanceof Time || value instanceof Timestamp) {
				vs = "CONVERT(DATETIME,'" + vs + "',21)";

			} else if (value instanceof String) {
				// Strings are quoted and escaped. Numbers and other types fall through as unquoted
				// converter text.
				vs = "'" + escapeLiteral(vs) + "'";
			}
		}
		return vs;
	}

	@Override
	public String getForUpdateSQL(String str) {
		String trsql = str.trim();
		// Only SELECT statements are rewritten; anything else comes back trimmed and otherwise
		// unchanged.
		if (trsql.toLowerCase().startsWith("select ")) {
			String ret = trsql;
			// 末尾加标记，使 from 子句的正则能匹配到语句结尾
			String parseSql = ret + " ENDOFSQL";
			List<ParagraphIndenter> indenters = new ArrayList<ParagraphIndenter>();
			indenters.add(new ParagraphIndenter("(from)(.+)( where | on | having | group by | order by | ENDOFSQL)",
					"(,| left join | right join | inner join )"));

			for (ParagraphIndenter ptmp : indenters) {
				ptmp.indent(parseSql);
			}
			Iterator<ParagraphIndenter> iterator = indenters.iterator();
			if (iterator.hasNext()) {
				ParagraphIndenter p0 = iterator.next();
				String ps = p0.body;
				// Each comma-separated FROM item gets " with(updlock)". Items starting with "("
				// are taken as subqueries and skipped, and items already ending with the hint are
				// not hinted twice.
				String[] vs = StringUtil.split(ps, ",");
				for (int i = 0; i < vs.length; i++) {
					String v1 = vs[i].trim().toLowerCase();
					if (v1.startsWith("("))
						continue;
					if (v1.endsWith(" with(updlock)"))
						continue;
					vs[i] = vs[i] + " with(updlock)";
				}
				// The original from-clause text is replaced in ret, which does not carry the end
				// marker.
				ret = StringUtil.replace(ret, ps, StringUtil.toString(vs, ","));
			}
			return ret;
		}
		return trsql;
	}
}
