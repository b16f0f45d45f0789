/*
 * Static database access helpers for business code. createDatabase picks a DatabaseIntf
 * implementation from a DSN's configured connection type. getConnection caches one DatabaseWrapper
 * per DSN in a shared map guarded by the DatabaseWrapper class lock, until resetCache drops it.
 * Each public query or update method wraps a private worker: it first asks the debugger for an SQL
 * breakpoint when DataConstant.isNewDesigner is set, and clears the debug node in a finally block
 * if that check returned true. The workers run the optional ISQLChecker, create the statement and
 * time execution with StopWatch.
 */
package com.vellelia.myerp.db;

import com.vellelia.myerp.common.DataConstant;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.EnvUtil;
import com.vellelia.myerp.common.RttiUtil;
import com.vellelia.myerp.common.StopWatch;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.intf.Factories;
import com.vellelia.myerp.common.intf.ISQLChecker;
import com.vellelia.myerp.common.io.CloseUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.db.database.DatabaseIntf;
import com.vellelia.myerp.db.database.DatabaseWrapper;
import com.vellelia.myerp.db.database.StandardDatabase;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;

import lombok.SneakyThrows;
import unnamed.DbcpDatabase;
import unnamed.JndiDatabase;
import unnamed.XAConnectionHolder;
import unnamed.DefaultMePane;

/**
 * 提供给业务逻辑层调用的数据库访问工具类
 */
public class DBUtil {
	/**
	 * Built once with a null argument and may be null; every use checks for null before calling
	 * it.
	 */
	private final static ISQLChecker sqlChecker = Factories.createSQLChecker(null);

	/**
	 * Maps a DSN string to its DatabaseWrapper. It is created lazily, reset to null by resetCache,
	 * and read or written only while the DatabaseWrapper class lock is held.
	 */
	private static HashMap databaseWrappers = null;

	/**
	 * 根据DSN配置的conntype类型创建对应的数据库实现
	 * 
	 * @param dsn
	 * @return
	 */
	@SneakyThrows
	static DatabaseIntf createDatabase(String dsn) {
		// A missing or unknown conntype throws RuntimeException, and SneakyThrows lets checked
		// exceptions from the config lookups or constructors leave the method without being
		// declared.
		DatabaseIntf db = null;

		// 获取DSN配置的conntype 值
		String connType = EnvUtil.getConnTypeByDSN(dsn);

		// 判断conntype,来new该类型的类
		if ("odbc".equals(connType)) {
			String jdbcURL = EnvUtil.getConnURLByDSN(dsn);
			String jdbcUser = EnvUtil.getConnUserByDSN(dsn);
			String jdbcPassword = EnvUtil.getConnPassByDSN(dsn);
			// odbc uses a fixed JDBC-ODBC bridge driver class, and only the URL, user and password
			// come from the DSN.
			db = new StandardDatabase("sun.jdbc.odbc.JdbcOdbcDriver", jdbcURL, jdbcUser, jdbcPassword);
		} else if ("jdbc".equals(connType)) {
			String jdbcDriver = EnvUtil.getConnDriverByDSN(dsn);
			String jdbcURL = EnvUtil.getConnURLByDSN(dsn);
			String jdbcUser = EnvUtil.getConnUserByDSN(dsn);
			String jdbcPassword = EnvUtil.getConnPassByDSN(dsn);
			db = new StandardDatabase(jdbcDriver, jdbcURL, jdbcUser, jdbcPassword);
		} else if ("dbcp".equals(connType)) {
			String jdbcDriver = EnvUtil.getConnDriverByDSN(dsn);
			String jdbcURL = EnvUtil.getConnURLByDSN(dsn);
			String jdbcUser = EnvUtil.getConnUserByDSN(dsn);
			String jdbcPassword = EnvUtil.getConnPassByDSN(dsn);
			// 扩展配置，可以没有
			String extConfig = null;
			// The extension setting is optional, so any failure reading it leaves extConfig null
			// and the pool is built without it.
			try {
				extConfig = EnvUtil.getConnExtByDSN(dsn);
			} catch (Throwable throwable) {
				// 忽略
			}

			db = new DbcpDatabase(jdbcDriver, jdbcURL, jdbcUser, jdbcPassword, extConfig);

		} else if ("jndi".equals(connType)) // 增加对JNDI的支持
		{
			String jndiName = EnvUtil.getConnJNDIByDSN(dsn);
			db = new JndiDatabase(jndiName);
		} else if ("user".equals(connType)) {
			String extConfig = null;
			// 自定义Database接口实现
			try {
				extConfig = EnvUtil.getConnExtByDSN(dsn);
			} catch (Throwable throwable) {
				// 忽略
			}
			if (!StringUtil.isBlankOrNull(extConfig)) {
				// user mode loads the class named by the extension setting through the thread
				// context class loader and calls its single-String constructor with the DSN.
				db = (DatabaseIntf) RttiUtil.instance(extConfig, new Class[] { String.class }, new Object[] { dsn }, Thread.currentThread().getContextClassLoader());
			} else {
				throw new RuntimeException("未发现自定义的extConfig属性,server.db." + dsn + ".conntype");
			}
		} else {
			throw new RuntimeException("未发现匹配的server.db." + dsn + ".conntype");
		}

		return db;
	}

	/** 链接，事务使用 */
	public static Connection getConnection(Env env) throws SQLException {
		// Each call goes through the per-DSN wrapper, so connections for the same DSN share one
		// database implementation.
		return getXAConnection2(env).getConnection();
	}

	/** 链接，事务使用 */
	private static XAConnectionHolder getXAConnection2(Env env) throws SQLException {
		// 此获取链接得方法只关心DSN
		String dsn = env.getDSNWithNoPrefix();
		// The check under the lock makes createDatabase run at most once per DSN.
		DatabaseWrapper dbwrapper;
		synchronized (DatabaseWrapper.class) {
			if (databaseWrappers == null) {
				databaseWrappers = new HashMap();
			}
			if (!databaseWrappers.containsKey(dsn)) {
				databaseWrappers.put(dsn, new DatabaseWrapper(createDatabase(dsn)));
			}
			dbwrapper = (DatabaseWrapper) databaseWrappers.get(dsn);
		}
		// getXAConnection runs after the lock is released, so only the map lookup is serialized.
		return dbwrapper.getXAConnection();
	}

	public static String getDatabaseLabel(Env env) {
		// Only reads the cache, and returns null for a DSN that has not opened a connection since
		// the last resetCache.
		String dsn = env.getDSNWithNoPrefix();
		DatabaseWrapper dbwrapper;
		synchronized (DatabaseWrapper.class) {
			if (databaseWrappers == null) {
				databaseWrappers = new HashMap();
			}
			dbwrapper = (DatabaseWrapper) databaseWrappers.get(dsn);
		}
		return dbwrapper == null ? null : dbwrapper.getLabel();
	}

	static String getSchemaName(Connection conn) throws SQLException {
		DatabaseMetaData dbmd = conn.getMetaData();

		// For MySQL the schema is cut from the URL: the text after the last '/' up to the first
		// '?', else the first '@', else the end. For example, a URL ending in /erp?useSSL=false
		// gives erp. Other products report the connection's user name.
		if (dbmd.getDatabaseProductName().equalsIgnoreCase("MySQL")) {
			String url = dbmd.getURL();
			int ind = url.indexOf("?");
			if (ind == -1) {
				ind = url.indexOf("@");
			}
			if (ind == -1) {
				ind = url.length();
			}
			return url.substring(url.lastIndexOf("/") + 1, ind);
		} else {
			return dbmd.getUserName();
		}
	}

	public static boolean hasColumn(ResultSet rs, String field) {
		try {
			// findColumn throws SQLException for a missing label; it is swallowed, so the method
			// returns false.
			int index = rs.findColumn(field);
			if (index > 0) {
				return true;
			}
		} catch (SQLException e) {
			// 忽略
		}
		return false;
	}

	/**
	 * @description 执行查询SQL，执行前检查是否有SQL断点。
	 * @param con
	 * @param sql
	 * @return
	 * @throws Throwable
	 */
	public static ResultSet getResultSet(Connection con, String sql) throws Throwable {
		// The stack trace is captured only in designer mode; otherwise checkBreakPoint returns
		// false without using it.
		boolean hastempnode = checkBreakPoint(sql, con, DataConstant.isNewDesigner ? new RuntimeException().getStackTrace() : null);
		try {
			return createResultSet(con, sql);
		} finally {
			if (hastempnode)
				clearDebugNode();
		}
	}

	private static ResultSet createResultSet(Connection con, String sql) throws Throwable {
		DebugUtil.debug(">DBUtil get sql 1:" + sql);
		Statement stmt = null;

		// The lowercased copy serves only the phrase test, and the original text is executed. The
		// match index must be above 0, so "for update" has to follow other text to choose the
		// locking path.
		String newSql = sql.toLowerCase();
		// 获取sql的for update
		if (newSql.indexOf("for update") > 0) {
			if (sqlChecker != null) {
				sqlChecker.checkExecuteUpdate(con, sql);
			}
			// Tries a forward-only updatable statement and falls back to a default statement when
			// the driver lacks the method or rejects those settings.
			try {
				stmt = con.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);
			} catch (AbstractMethodError ame) {
				stmt = con.createStatement();
			} catch (Throwable e) {
				stmt = con.createStatement();
			}
		} else {
			if (sqlChecker != null) {
				sqlChecker.checkGetResultSQL(con, sql);
			}
			stmt = con.createStatement();
		}
		ResultSet rs = null;
		StopWatch w = new StopWatch(true, true);
		w.begin();
		// The statement is left open because the returned ResultSet depends on it.
		rs = stmt.executeQuery(sql);
		w.stop(true, "DBUtil.getResultSet 1 执行");
		return rs;
	}

	public static ResultSet getResultSet(Connection con, String sql, int startRow, int pageRowCount) throws Throwable {
		boolean hastempnode = checkBreakPoint(sql, con, DataConstant.isNewDesigner ? new RuntimeException().getStackTrace() : null);
		try {
			return createScrollableResultSet(con, sql, startRow, pageRowCount);
		} finally {
			if (hastempnode)
				clearDebugNode();
		}
	}

	/**
	 * Returns a ResultSet whose cursor sits just before row startRow (counted from 1), so the
	 * caller's first next() reads that row and at most pageRowCount rows follow.
	 */
	private static ResultSet createScrollableResultSet(Connection con, String sql, int startRow, int pageRowCount) throws Throwable {
		DebugUtil.debug(">DBUtil get sql 2:" + sql);
		ResultSet rs = null;

		String newSql = sql.toLowerCase();
		// 获取sql的for update
		if (newSql.indexOf("for update") > 0) {
			if (sqlChecker != null) {
				sqlChecker.checkExecuteUpdate(con, sql);
			}

			Statement stmt = null;
			try {
				stmt = con.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);
			} catch (AbstractMethodError ame) {
				stmt = con.createStatement();
			} catch (Exception e) {
				stmt = con.createStatement();
			}
			// Caps rows at the last wanted row: startRow 21 with pageRowCount 10 gives 30. A cap
			// of 0, for example startRow 1 with pageRowCount 0, means no limit under JDBC.
			stmt.setMaxRows(startRow + pageRowCount - 1);
			StopWatch w = new StopWatch(true, true);
			w.begin();
			// After the query the loop below calls next() startRow - 1 times, or until the rows
			// run out, so for startRow 21 the cursor ends on row 20.
			rs = stmt.executeQuery(sql);
			w.stop(true, "DBUtil.getResultSet 2 执行");
			// 定位到起始行之前
			for (int i = 1; i < startRow && rs.next(); i++) {
			}
		} else {
			if (sqlChecker != null) {
				sqlChecker.checkGetResultSQL(con, sql, startRow, pageRowCount);
			}

			// Non-locking queries use a scroll-sensitive read-only cursor so it can be moved to
			// absolute and relative positions.
			Statement stmt = con.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);
			stmt.setMaxRows(startRow + pageRowCount - 1);

			StopWatch w = new StopWatch(true, true);
			w.begin();
			rs = stmt.executeQuery(sql);
			w.stop(true, "DBUtil.getResultSet 3 执行");

			// last() followed by getRow detects an empty result. When there are rows, first() plus
			// relative(startRow - 2) lands on row startRow - 1: startRow 21 moves from row 1 to
			// row 20, and startRow 1 moves to before the first row.
			rs.last();

			// 定位到起始行之前
			if (rs.getRow() > 0) {
				rs.first();
				rs.relative(startRow - 2);
			}
		}

		return rs;
	}

	/**
	 * @description 执行更新SQL，执行前检查是否有SQL断点。
	 * @param sql
	 * @param con
	 * @return
	 * @throws Throwable
	 */
	public static int executeUpdate(String sql, Connection con) throws Throwable {
		boolean hastempnode = checkBreakPoint(sql, con, DataConstant.isNewDesigner ? new RuntimeException().getStackTrace() : null);
		try {
			return executeUpdateInternal(sql, con);
		} finally {
			if (hastempnode)
				clearDebugNode();
		}
	}

	/**
	 * Unlike the query helpers, this closes the statement in finally, since only the update count
	 * is returned.
	 */
	private static int executeUpdateInternal(String sql, Connection con) throws Throwable {
		Statement stmt = null;
		try {
			DebugUtil.debug(">DBUtil sql 1:" + sql);
			if (sqlChecker != null) {
				sqlChecker.checkExecuteUpdate(con, sql);
			}

			stmt = con.createStatement();
			StopWatch w = new StopWatch(true, true);
			w.begin();

			int rowsAffected = stmt.executeUpdate(sql);

			w.stop(true, "DBUtil.executeUpdate 执行");
			return rowsAffected;
		} finally {
			CloseUtil.close(stmt);
		}
	}

	/**
	 * @description 带参数
	 * @param sql
	 * @param params
	 * @param con
	 * @return
	 * @throws Throwable
	 */
	public static int executePrepareUpdate(String sql, Object[] params, Connection con) throws Throwable {
		boolean hastempnode = checkBreakPoint(sql, con, DataConstant.isNewDesigner ? new RuntimeException().getStackTrace() : null);
		try {
			return executePrepareUpdateInternal(sql, params, con);
		} finally {
			if (hastempnode)
				clearDebugNode();
		}
	}

	/**
	 * Parameters are bound by position starting at index 1 with setObject, leaving type mapping to
	 * the driver. A null array binds nothing, so the SQL must then have no placeholders.
	 */
	private static int executePrepareUpdateInternal(String sql, Object[] params, Connection con) throws Throwable {
		PreparedStatement prepStmt = null;
		try {
			DebugUtil.debug(">DBUtil sql 2:" + sql);

			if (sqlChecker != null) {
				sqlChecker.checkExecutePrepareUpdate(con, sql, params);
			}
			prepStmt = con.prepareStatement(sql);
			if (params != null) {
				for (int i = 0, n = params.length; i < n; i++) {
					prepStmt.setObject(i + 1, params[i]);
				}
			}
			StopWatch w = new StopWatch(true, true);
			w.begin();
			int ret = prepStmt.executeUpdate();
			w.stop(true, "DBUtil.executePrepareUpdate 执行");

			return ret;
		} finally {
			// 关闭PrepareStatement
			CloseUtil.close(prepStmt);
		}
	}

	public static ResultSet getPrepareResultSet(Connection con, String sql, Object[] params) throws Throwable {
		boolean hastempnode = checkBreakPoint(sql, con, DataConstant.isNewDesigner ? new RuntimeException().getStackTrace() : null);
		try {
			return createPrepareResultSet(con, sql, params);
		} finally {
			if (hastempnode)
				clearDebugNode();
		}
	}

	private static ResultSet createPrepareResultSet(Connection con, String sql, Object[] params) throws Throwable {
		PreparedStatement prepStmt = null;
		ResultSet rs = null;
		try {
			DebugUtil.debug(">DBUtil sql 3:" + sql);
			if (sqlChecker != null) {
				sqlChecker.checkGetPrepareResultSet(con, sql, params);
			}
			prepStmt = con.prepareStatement(sql);
			if (params != null) {
				for (int i = 0, n = params.length; i < n; i++) {
					prepStmt.setObject(i + 1, params[i]);
				}
			}
			StopWatch w = new StopWatch(true, true);
			w.begin();
			rs = prepStmt.executeQuery();
			w.stop(true, "DBUtil.getPrepareResultSet 执行");
			// 查询时不能关闭PrepareStatement,否则会出现ResultSet closed 的异常。
			return rs;
		} catch (Throwable e) {
			throw e;
		}
	}

	/**
	 * @description 判断SQL中是否不含update、delete、insert语句
	 * @param sql
	 * @return
	 */
	public static boolean isSafe(String sql) {
		// Lowercases first, so case is ignored. Only the three keywords with a space on each side
		// count, and blank text returns true.
		String tmp = sql.toLowerCase();
		if (StringUtil.isBlankOrNull(tmp)) {
			return true;
		}
		if (tmp.indexOf(" update ") < 0 && tmp.indexOf(" delete ") < 0 && tmp.indexOf(" insert ") < 0) {
			return true;
		}
		return false;
	}

	/**
	 * The next getConnection for any DSN creates a fresh wrapper; existing wrappers are only
	 * dropped from the map, not closed here.
	 */
	public static void resetCache() {
		synchronized (DatabaseWrapper.class) {
			databaseWrappers = null;
		}
	}

	/**
	 * Created lazily by ensureDebugger and used only in designer mode.
	 */
	private static IDBUtilDebug debugger = null;

	private static void clearDebugNode() {
		if (DataConstant.isNewDesigner) {
			ensureDebugger();
			debugger.clearTracNode();
		}
	}

	/**
	 * A true result means a trace node was set, which the caller clears through clearDebugNode, as
	 * the wrappers in this class do in finally.
	 */
	protected static boolean checkBreakPoint(String expr, Connection conn, StackTraceElement[] stackTraces) {
		if (DataConstant.isNewDesigner) {
			ensureDebugger();
			return debugger.checkSQLBreakPoint(expr, conn, stackTraces);
		} else {
			return false;
		}
	}

	/**
	 * Checks again while holding the IDBUtilDebug class lock, so threads that race here build only
	 * one DefaultMePane.
	 */
	private static void ensureDebugger() {
		if (debugger == null) {
			synchronized (IDBUtilDebug.class) {
				if (debugger == null)

					debugger = new DefaultMePane();
			}
		}
	}
}
