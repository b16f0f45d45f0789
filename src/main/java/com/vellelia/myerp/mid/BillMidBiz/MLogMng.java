/*
 * Routes log operations either to a pluggable implementation from the factory or to the built-in
 * path in this class. On the built-in path, messages are queued on the per-data-source MLogTimer,
 * and a timer later calls SaveLogs to write the batch into SCM_LOGFILE and prune old rows.
 * Settings (overcast type, record cap, day limit) live in the SCM_LOGCONFIG table, and
 * loadSettings copies them into the timer. Both tables are created on demand for DB2, Oracle, SQL
 * Server, Sybase and MySQL, either up front through init or when a query fails because a table,
 * field or view is missing. Each public entry point checks the factory implementation first and
 * falls back to its do* method only when that is null.
 */
package com.vellelia.myerp.mid.BillMidBiz;

import com.vellelia.myerp.billmeta.EnumDBType;
import com.vellelia.myerp.common.DateUtil;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.UtilSQL;
import com.vellelia.myerp.common.intf.Factories;
import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.common.intf.IDBManager;
import com.vellelia.myerp.common.intf.IMLogMgrImpl;
import com.vellelia.myerp.common.io.CloseUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.common.web.HtmlUtil;
import com.vellelia.myerp.db.DBCommands;
import com.vellelia.myerp.mid.BKMSysBase.SysAutoNumber;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;

import javax.sql.RowSetMetaData;
import javax.sql.rowset.RowSetMetaDataImpl;

public class MLogMng {

	/**
	 * Set once when the class loads; when the factory returns null, every public method below uses
	 * its do* fallback.
	 */
	private static final IMLogMgrImpl impl = Factories.createMLogMgr(null);

	public static IMLogMgrImpl getMLogMgrImpl() {
		return impl;
	}

	/**
	 * With no impl, the message is only queued in memory by doAppend and true is returned; nothing
	 * reaches the database until the timer flushes.
	 */
	public static boolean Append(IContext context, String sMessage, Integer lLogType, String sClient) throws Throwable {
		if (impl != null) {
			return impl.append(context, sMessage, lLogType, sClient);
		}
		return doAppend(context, sMessage, lLogType, sClient);
	}

	/**
	 * Gets or creates the timer for the context's data source and adds one entry with the
	 * operator, corp id and subsystem code SCM. lLogType is unboxed, so a null type throws
	 * NullPointerException.
	 */
	public static boolean doAppend(IContext context, String sMessage, Integer lLogType, String sClient)
			throws Throwable {
		Env env = context.getEnv();
		int nCorpID = env.getCorpID();
		int nOperator = env.getOperatorID();
		MLogTimer timer = MLogTimer.getInstance(env);
		timer.Append(nOperator, nCorpID, "SCM", sMessage, lLogType.intValue(), sClient);

		return true;
	}

	public static boolean SaveSettings(IContext context, Integer lLogOvercastType, Integer lMaxRecords,
			Integer lDateLimit) throws Throwable {
		if (impl != null) {
			return impl.saveSettings(context, lLogOvercastType, lMaxRecords, lDateLimit);
		}
		return doSaveSettings(context, lLogOvercastType, lMaxRecords, lDateLimit);
	}

	public static boolean doSaveSettings(IContext context, Integer lLogOvercastType, Integer lMaxRecords,
			Integer lDateLimit) throws Throwable, SQLException {
		// The config table is read first so the next step can choose between updating the existing
		// row and inserting the first one; pGetRst creates the tables if they are missing.
		String SQL = "select SystemLogovercastType,SystemLogDateLimit,MaxSystemLogNumber from scm_logConfig";

		BKRowSet rst = pGetRst(context, SQL);
		if (rst.bkSize() > 0) {
			// Values are concatenated into the SQL text, so a null Integer becomes the literal
			// word null; the update has no WHERE clause and so applies to every row.
			SQL = "update scm_logConfig set SystemLogovercastType=" + lLogOvercastType + ",SystemLogDateLimit="
					+ lDateLimit + ",MaxSystemLogNumber=" + lMaxRecords;
		} else {
			SQL = "insert into scm_logConfig (SystemLogOvercastType,SystemLogDateLimit,MaxSystemLogNumber) values ("
					+ lLogOvercastType + "," + lDateLimit + "," + lMaxRecords + ") ";
		}

		return true;
	}

	/**
	 * Runs a query, and if it fails with a SQLException whose SQL state the DB manager classifies
	 * as a missing table, field or view, it creates both log tables and retries once. Any other
	 * failure, including a SQLException with a null state, is rethrown unchanged, and a failure on
	 * the retry propagates.
	 */
	private static BKRowSet pGetRst(IContext context, String sSQL) throws Throwable {
		BKRowSet rst = null;
		try {
			rst = context.getDBM().getResultSet(sSQL);
		} catch (Throwable e) {
			if (!((e instanceof SQLException)) || ((SQLException) e).getSQLState() == null) {
				throw e;
			}
			if (!context.getDBM().isNotExistTableOrFieldOrView((SQLException) e)) {
				throw e;
			}
			pCreateLogConfigTable(context);
			pCreateLogTable(context);
			rst = context.getDBM().getResultSet(sSQL);
		}

		return rst;
	}

	/**
	 * Returns early when the table exists, so the seed row below is inserted only right after this
	 * method has created the table. Derby and unknown database types throw a RuntimeException.
	 */
	private static void pCreateLogConfigTable(IContext context) throws Throwable {
		if (context.getDBM().isExistTable("SCM_LOGCONFIG")) {
			return;
		}

		String sql = "";
		switch (context.getDBType()) {
		case EnumDBType.edbtDB2_V:
			sql = "create table SCM_LOGCONFIG(SystemLogovercastType int,SystemLogDateLimit int,MaxSystemLogNumber int)";

			break;
		case EnumDBType.edbtOracle_V:
			sql = "create table SCM_LOGCONFIG(SystemLogovercastType INTEGER default -1 not null, SystemLogDateLimit INTEGER default -1 not null, MaxSystemLogNumber INTEGER default -1 not null)";

			break;
		case EnumDBType.edbtSQLServer_V:
		case EnumDBType.edbtSybase_V:
			sql = "create table SCM_LOGCONFIG(SystemLogovercastType int NULL,SystemLogDateLimit int NULL,MaxSystemLogNumber int NULL)";

			break;
		case EnumDBType.edbtMySQL_V:
			sql = "CREATE TABLE SCM_LOGCONFIG (SystemLogovercastType INTEGER(11),SystemLogDateLimit INTEGER(11),MaxSystemLogNumber INTEGER(11))ENGINE=InnoDB";

			break;
		case EnumDBType.edbtDerby_V:
		default:
			throw new RuntimeException("目前不支持该数据库类型");
		}
		// A failed create is swallowed and the seed insert is skipped.
		try {
			context.getDBM().executeUpdate(sql);
			context.getDBM().setComplete();
		} catch (Throwable e) {
			return;
		}

		// The seeded values (type 0, 7 days, 5000 records) match the defaults in doLoadSettings,
		// so a fresh table and an empty table give the same settings.
		sql = "insert into scm_logConfig (SystemLogOvercastType,SystemLogDateLimit,MaxSystemLogNumber)  values (0,7,5000)";

		context.getDBM().executeUpdate(sql);
		context.getDBM().setComplete();
	}

	public static boolean init(IContext context) throws Throwable {
		if (impl != null) {
			return impl.init(context);
		}
		return doInit(context);
	}

	public static boolean doInit(IContext context) throws Throwable {
		// The config table is created before the log table; each step does nothing when its table
		// already exists.
		pCreateLogConfigTable(context);
		pCreateLogTable(context);
		return true;
	}

	/**
	 * The columns match the eight built in genLogRst. Only the Oracle DDL declares a primary key,
	 * and only Sybase allows a null createtime. Unlike the config table, a failed create here is
	 * logged.
	 */
	private static void pCreateLogTable(IContext context) throws Throwable {
		if (context.getDBM().isExistTable("SCM_LOGFILE")) {
			return;
		}
		String sql = "";
		switch (context.getDBType()) {
		case EnumDBType.edbtOracle_V:
			sql = "create table SCM_LOGFILE(ID INTEGER default -1 not null,CORPID INTEGER default -1 not null,  SUBSYSNAME    VARCHAR2(50) default ' ' not null, USERID INTEGER default -1 not null,  LOGTYPE INTEGER default -1 not null, CREATETIME TimeStamp default sysdate not null, CLIENTMACHINE VARCHAR2(64) default ' ' not null,  DESCRIPTION VARCHAR2(512) default ' ' not null, constraint p_SCM_LOGFILE primary key (ID))";

			break;
		case EnumDBType.edbtDB2_V:
			sql = "create table SCM_LOGFILE(id integer not null,corpid integer not null, subsysname varchar(50) not null, userid integer not null, logtype integer not null,createtime timestamp not null, clientmachine varchar(64) not null, description varchar(512) not null)";

			break;
		case EnumDBType.edbtMySQL_V:
			sql = "create table SCM_LOGFILE(id integer not null,corpid integer not null, subsysname varchar(50) not null, userid integer not null, logtype integer not null,createtime datetime not null, clientmachine varchar(64) not null, description varchar(512) not null)";

			break;
		case EnumDBType.edbtSQLServer_V:
			sql = "create table SCM_LOGFILE(id integer not null,corpid integer not null, subsysname varchar(50) not null, userid integer not null, logtype integer not null,createtime datetime not null, clientmachine varchar(64) not null, description varchar(512) not null)";

			break;
		case EnumDBType.edbtSybase_V:
			sql = "create table SCM_LOGFILE(id integer default 0 not null,corpid integer default 0 not null, subsysname varchar(50) default '' not null, userid integer default 0 not null, logtype integer default 0 not null,createtime datetime null, clientmachine varchar(64) default '' not null, description varchar(512) default '' not null)";

			break;
		case EnumDBType.edbtDerby_V:
		default:
			throw new RuntimeException("目前不支持该数据库类型");
		}
		try {
			context.getDBM().executeUpdate(sql);
			context.getDBM().setComplete();
		} catch (Throwable e) {

			DebugUtil.error(e);
		}
	}

	public static boolean SaveLogs(IContext context, ArrayList<MLog> logList) throws Throwable {
		// An empty list returns true without touching impl or the database.
		if (logList.size() > 0) {
			if (impl != null) {
				return impl.saveLogs(context, logList);
			}
			doSaveLogs(context, logList);
		}
		return true;
	}

	public static void doSaveLogs(IContext context, ArrayList<MLog> logList) throws Throwable {
		// Reserves a block of ids sized to the batch, so a batch of 3 starting at 100 gets ids
		// 100, 101 and 102.
		int nStartID = SysAutoNumber.requestID(context, "scm_logfile", logList.size());
		pSaveLogs_SaveData(context, nStartID, logList);
		// Pruning runs after the insert and uses the current time. The list is cleared last, so
		// the next tick does not write the same entries again; if any step throws, the entries
		// stay queued.
		pSaveLogs_OvercastLog(context, new Date());
		logList.clear();
	}

	private static void pSaveLogs_SaveData(IContext context, int lStartID, ArrayList<MLog> logList) throws Throwable {
		if (logList.size() > 0) {
			BKRowSet rst = genLogRst();

			for (MLog log : logList) {

				rst.bkInsertRow();
				// The counter advances once per row, which keeps ids unique within the reserved
				// block.
				rst.bkUpdateInt("id", lStartID++);
				rst.bkUpdateInt("corpid", log.CorpID);
				rst.bkUpdateString("subsysname", log.SubSysCode);
				rst.bkUpdateInt("userid", log.UserID);
				// createtime receives the formatted string captured in Append, not a Date.
				rst.bkUpdateString("createtime", log.Second);

				String sMsgUnIn = HtmlUtil.unSqlInjection(log.Message);

				rst.bkUpdateString("description", sMsgUnIn);
				rst.bkUpdateInt("logtype", log.LogType);
				rst.bkUpdateString("clientmachine", log.Client);
			}

			DBCommands sSQLs = new DBCommands(context.getDBM());
			// genSQLs turns the inserted rows into statements for scm_logfile, which DBCommands
			// then runs.
			context.getDBM().genSQLs(rst, "scm_logfile", sSQLs, true, false);
			sSQLs.executeUpdate();
		}
	}

	/**
	 * Type codes 4, 12 and 93 are java.sql.Types INTEGER, VARCHAR and TIMESTAMP.
	 */
	private static BKRowSet genLogRst() throws Throwable {
		BKRowSet rst = new BKRowSet();
		RowSetMetaData md = new RowSetMetaDataImpl();

		md.setColumnCount(8);

		md.setColumnName(1, "ID");
		md.setColumnType(1, 4);
		md.setColumnTypeName(1, Integer.class.getName());

		md.setColumnName(2, "corpid");
		md.setColumnType(2, 4);
		md.setColumnTypeName(2, Integer.class.getName());

		md.setColumnName(3, "subsysname");
		md.setColumnType(3, 12);
		md.setColumnTypeName(3, String.class.getName());

		md.setColumnName(4, "userid");
		md.setColumnType(4, 4);
		md.setColumnTypeName(4, Integer.class.getName());

		md.setColumnName(5, "createtime");
		md.setColumnType(5, 93);
		md.setColumnTypeName(5, Date.class.getName());

		md.setColumnName(6, "description");
		md.setColumnType(6, 12);
		md.setColumnTypeName(6, String.class.getName());

		md.setColumnName(7, "logtype");
		md.setColumnType(7, 4);
		md.setColumnTypeName(7, Integer.class.getName());

		md.setColumnName(8, "clientmachine");
		md.setColumnType(8, 12);
		md.setColumnTypeName(8, String.class.getName());

		rst.setMetaData(md);
		return rst;
	}

	/**
	 * Settings come from the timer cached for this data source. Type 0 with a positive cap trims
	 * by count, type 1 deletes by age, and any other combination deletes nothing.
	 */
	private static void pSaveLogs_OvercastLog(IContext context, Date dNow) throws Throwable {
		int lOvercastType = MLogTimer.getInstance(context.getEnv()).getLogOvercastType();
		int lMaxRecords = MLogTimer.getInstance(context.getEnv()).getMaxRecords();
		int lDateLimit = MLogTimer.getInstance(context.getEnv()).getDateLimit();
		String sql = "";
		if ((lOvercastType == 0) && (lMaxRecords > 0)) {
			sql = "select count(id) as amount from scm_logfile";

			BKRowSet rst = pGetRst(context, sql);
			rst.bkFirst();
			int lRecords = rst.bkGetInt("amount");
			// Trimming waits until the table exceeds the cap by more than 5000 rows. For example,
			// with a cap of 5000 and 10001 rows, the 5001 lowest ids are selected and removed,
			// leaving 5000.
			if (lRecords > lMaxRecords + 5000) {
				switch (context.getDBType()) {
				case EnumDBType.edbtDB2_V:
					sql = "select id from SCM_LOGFILE order by id fetch first " + (lRecords - lMaxRecords) + " rows only";

					break;
				case EnumDBType.edbtOracle_V:
					sql = "select id from (select id from SCM_LOGFILE order by id) where rownum<=" + (lRecords - lMaxRecords);
					break;
				case EnumDBType.edbtSQLServer_V:
				case EnumDBType.edbtSybase_V:
					sql = "select top " + (lRecords - lMaxRecords) + " id from SCM_LOGFILE order by id";

					break;
				case EnumDBType.edbtMySQL_V:
					sql = "select id from SCM_LOGFILE order by id limit " + (lRecords - lMaxRecords);

					break;
				case EnumDBType.edbtDerby_V:
				default:
					throw new RuntimeException("目前不支持该数据库类型");
				}
				rst = pGetRst(context, sql);
				// Ids are selected in ascending order, so the last row holds the highest id to
				// drop, and one delete with id<= removes the whole range.
				rst.bkLast();
				sql = "delete from SCM_LOGFILE where id<=" + rst.bkGetInt(1);
				pCnnExec(context, sql);
			}
		} else if (lOvercastType == 1) {

			IDBManager dbm = context.getDBM();
			// The cutoff is now minus DateLimit days, rendered as a dialect-specific literal; with
			// a limit of 7, entries created more than seven days before now are deleted.
			String sDate = UtilSQL.DateTime2SQLstr(Integer.valueOf(dbm.getDBType()), DateUtil.dateAdd("d", -lDateLimit,
					dNow));
			sql = "delete from SCM_LOGFILE where createtime < " + sDate;
			pCnnExec(context, sql);
		}
	}

	/**
	 * On failure it unwraps to the root cause. A missing table, field or view triggers table
	 * creation and one retry; other SQLExceptions that carry a state are dropped without logging,
	 * and all remaining errors are only logged. Only a failure during the retry reaches the
	 * caller.
	 */
	private static void pCnnExec(IContext context, String sql) throws Throwable {
		try {
			context.getDBM().executeUpdate(sql);
			context.getDBM().setComplete();
		} catch (Throwable ex) {
			while (ex.getCause() != null) {
				ex = ex.getCause();
			}
			if (((ex instanceof SQLException)) && (((SQLException) ex).getSQLState() != null)) {
				if (context.getDBM().isNotExistTableOrFieldOrView((SQLException) ex)) {
					pCreateLogConfigTable(context);
					pCreateLogTable(context);
					context.getDBM().executeUpdate(sql);
					context.getDBM().setComplete();
				}
			} else if (ex.getMessage().indexOf("No data found") != -1) {
				DebugUtil.error(">No data found, SQL=" + sql);
			} else {
				DebugUtil.error(ex);
			}
		}
	}

	public static void loadSettings(MLogTimer mLogTimer) throws Throwable {
		if (impl != null) {
			impl.loadSettings(mLogTimer);
			return;
		}
		doLoadSettings(mLogTimer);
	}

	/**
	 * Copies the first config row into the timer; when the table is empty, it applies and inserts
	 * the defaults of 5000 records, 7 days and type 0. A SQLException is logged and leaves the
	 * timer fields unchanged, while other errors propagate; the context is closed in every case.
	 */
	public static void doLoadSettings(MLogTimer mLogTimer) throws Throwable {
		MBillContext context = null;
		try {
			context = new MBillContext(mLogTimer.getEnv());
			String SQL = "select SystemLogDateLimit,SystemLogOvercastType,MaxSystemLogNumber from scm_logConfig";

			BKRowSet rst = context.executeSQL(SQL);
			if (rst.bkSize() > 0) {
				rst.bkFirst();
				mLogTimer.setMaxRecords(rst.bkGetInt("MaxSystemLogNumber"));
				mLogTimer.setDateLimit(rst.bkGetInt("SystemLogDateLimit"));
				mLogTimer.setLogOvercastType(rst.bkGetInt("SystemLogOvercastType"));
			} else {
				mLogTimer.setMaxRecords(5000);
				mLogTimer.setDateLimit(7);
				mLogTimer.setLogOvercastType(0);
				String sql = "insert into scm_logConfig (SystemLogOvercastType,SystemLogDateLimit,MaxSystemLogNumber)  values (0,7,5000)";

				context.getDBM().executeUpdate(sql);
				context.getDBM().setComplete();
			}

		} catch (SQLException e) {
			DebugUtil.error(e);
		} finally {
			CloseUtil.close(context);
		}
	}
}
