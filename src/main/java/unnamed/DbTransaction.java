/*
 * Wraps one JDBC connection tied to a context. Updates and queries go through a shared bill
 * document store when one was created at class load, and otherwise through the DBUtil helpers
 * directly. getConnection opens the connection lazily and registers it with the context, and close
 * releases it; commit, rollback and auto-commit changes only act once a connection exists. Each
 * query method fills a detached rowset, closes the result set and its statement, and returns the
 * rowset rewound to before its first row. Every operation first adds one to the context's counter
 * when a context is set.
 */
package unnamed;

import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.intf.Factories;
import com.vellelia.myerp.common.intf.IBillDocStore;
import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.common.intf.IDBTransaction;
import com.vellelia.myerp.common.io.CloseUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.db.DBUtil;
import com.vellelia.myerp.mid.proxy.Clear;

import java.io.EOFException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public final class DbTransaction implements IDBTransaction {
	/**
	 * Created once when the class loads. When it is null, each method falls back to DBUtil, and
	 * close falls back to Clear.
	 */
	private static final IBillDocStore billDocStore;

	static {
		IBillDocStore store = null;
		store = Factories.createBillDocStore(null);
		billDocStore = store;
	}

	private Connection connection;
	private IContext context;

	/**
	 * The connection starts null. It is opened by the first getConnection(true) call or supplied
	 * through setConnection.
	 */
	public DbTransaction(IContext context) {
		this.connection = null;
		this.context = null;
		this.context = context;
	}

	final public IContext getContext() {
		return this.context;
	}

	/**
	 * When a store exists, it releases the connection so it can do its own bookkeeping. Clearing
	 * the context afterwards means a later getConnection opens nothing and returns null.
	 */
	final public void close() {
		if (this.connection != null) {
			if (DbTransaction.billDocStore != null) {
				DbTransaction.billDocStore.closeConnection(this);
			} else {
				Clear.closeConnection(this.connection);
			}
			this.connection = null;
		}
		this.context = null;
	}

	/**
	 * Null is ignored, and passing the held connection again is allowed. A different connection
	 * while one is held throws, so a transaction cannot switch connections midway.
	 */
	final public void setConnection(Connection connection) {
		if (connection == null) {
			return;
		}
		synchronized (this) {
			if ((this.connection != null) && (this.connection != connection)) {
				throw new RuntimeException("连接已开启");
			}
			this.connection = connection;
		}
	}

	/**
	 * With autoConnect false, this returns the current connection, which may be null or closed.
	 * Otherwise a missing or closed connection is replaced under locks on this and then on the
	 * context. The store creates it, or DBUtil opens one with auto-commit off and read-committed
	 * isolation, and the context records it. Without a context, nothing is opened and null is
	 * returned.
	 */
	final public Connection getConnection(boolean autoConnect) throws java.lang.Throwable {
		if (autoConnect) {
			synchronized (this) {
				if ((this.connection != null) && (!this.connection.isClosed())) {
				} else {
					if (this.context != null) {
						synchronized (this.context) {
							if (this.context == null) {
							} else {
								try {
									if (DbTransaction.billDocStore != null) {
										this.connection = DbTransaction.billDocStore.createConnection(this);
									} else {
										this.connection = DBUtil.getConnection(this.context.getEnv());
										DebugUtil.debug(">db setAutoCommit false");
										this.connection.setAutoCommit(false);
										this.connection.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
									}
									this.context.addConn(this.connection);
								} catch (EOFException ex) {
									String msg = ">db connect error:" + getLabel();
									DebugUtil.error(msg);
									throw ex;
								}
							}
						}
					}
				}
			}
		}
		return this.connection;
	}

	final public Connection getConnection() throws java.lang.Throwable {
		return getConnection(true);
	}

	/**
	 * The label comes from DBUtil for the context's environment. An empty label becomes
	 * notconnect: plus the DSN, and with no context it is plain notconnect.
	 */
	final public String getLabel() {
		String label = null;
		Env env = null;
		if ((env = getEnv()) != null) {
			label = DBUtil.getDatabaseLabel(env);
			if (StringUtil.isEmpty(label)) {
				label = "notconnect:" + env.getDSNWithNoPrefix();
			}
		}
		if (!StringUtil.isEmpty(label)) {
		} else {
			label = "notconnect";
		}
		return label;
	}

	final public Env getEnv() {
		if (this.context != null) {
			return this.context.getEnv();
		}
		return null;
	}

	/**
	 * Does nothing before a connection is opened, so it cannot change the auto-commit-off setting
	 * that the non-store path applies when it opens the connection later.
	 */
	final public void setAutoCommit(boolean autoCommit) throws SQLException {
		if (this.connection != null) {
			DebugUtil.debug(">db setAutoCommit:" + autoCommit);
			this.connection.setAutoCommit(autoCommit);
		}
	}

	final public void setComplete() throws SQLException {
		if (this.connection != null) {
			DebugUtil.debug(">db commit");
			this.connection.commit();
		}
	}

	final public void setFail() throws SQLException {
		if (this.connection != null) {
			DebugUtil.debug(">db rollback");
			this.connection.rollback();
		}
	}

	/**
	 * Adds to the context's counter even though it opens no connection itself.
	 */
	final public boolean existColumnInResultSet(ResultSet resultSet, String column) {
		if (this.context != null) {
			this.context.countConnection(1);
		}
		return DBUtil.hasColumn(resultSet, column);
	}

	/**
	 * When a store is present, it runs the update with this transaction. Otherwise getConnection()
	 * opens the connection on demand before DBUtil runs the statement.
	 */
	final public int executeUpdate(String sql) throws java.lang.Throwable {
		if (this.context != null) {
			this.context.countConnection(1);
		}
		if (DbTransaction.billDocStore != null) {
			return DbTransaction.billDocStore.executeUpdate(this, sql);
		}
		return DBUtil.executeUpdate(sql, getConnection());
	}

	final public int executePrepareUpdate(String sql, Object[] params) throws java.lang.Throwable {
		if (this.context != null) {
			this.context.countConnection(1);
		}
		if (DbTransaction.billDocStore != null) {
			return DbTransaction.billDocStore.executePrepareUpdate(this, sql, params);
		}
		return DBUtil.executePrepareUpdate(sql, params, getConnection());
	}

	final public BKRowSet getResultSet(String sql) throws java.lang.Throwable {
		if (this.context != null) {
			this.context.countConnection(1);
		}
		// The rowset is filled from a wrapped result set, so it reads the data through
		// ResultSetWrapper rather than the raw driver object.
		BKRowSet rowset = new BKRowSet();
		ResultSet resultSet = null;
		try {
			if (DbTransaction.billDocStore != null) {
				resultSet = DbTransaction.billDocStore.getResultSet(this, sql);
			} else {
				resultSet = DBUtil.getResultSet(getConnection(), sql);
			}
			resultSet = new ResultSetWrapper(resultSet);
			rowset.populate(resultSet);
			rowset.setSelectSQL(sql);
			rowset.setNeedDealWebSerailize(true);
		} finally {
			{
				Statement stmt = null;
				if (resultSet != null) {
					try {
						// A result set class that lacks getStatement raises AbstractMethodError.
						// In that case only the result set is closed.
						stmt = resultSet.getStatement();
					} catch (AbstractMethodError e) {
					}
					CloseUtil.close(resultSet);
				}
				CloseUtil.close(stmt);
			}
		}
		// Rewinding lets callers start iterating at the first row with a plain next-style loop.
		rowset.bkBeforeFirst();
		return rowset;
	}

	/**
	 * Follows the same flow as getResultSet, passing the parameters on for binding to the store or
	 * DBUtil.
	 */
	final public BKRowSet getPrepareResultSet(String sql, Object[] params) throws java.lang.Throwable {
		if (this.context != null) {
			this.context.countConnection(1);
		}
		BKRowSet rowset = new BKRowSet();
		ResultSet resultSet = null;
		try {
			if (DbTransaction.billDocStore != null) {
				resultSet = DbTransaction.billDocStore.getPrepareResultSet(this, sql, params);
			} else {
				resultSet = DBUtil.getPrepareResultSet(getConnection(), sql, params);
			}
			resultSet = new ResultSetWrapper(resultSet);
			rowset.populate(resultSet);
			rowset.setSelectSQL(sql);
			rowset.setNeedDealWebSerailize(true);
		} finally {
			{
				Statement stmt = null;
				if (resultSet != null) {
					try {
						stmt = resultSet.getStatement();
					} catch (AbstractMethodError e) {
					}
					CloseUtil.close(resultSet);
				}
				CloseUtil.close(stmt);
			}
		}
		rowset.bkBeforeFirst();
		return rowset;
	}

	/**
	 * Follows the same flow, passing the scroll type and concurrency on to the store or DBUtil.
	 */
	final public BKRowSet getResultSet(String sql, int resultSetType, int resultSetConcurrency)
			throws java.lang.Throwable {
		if (this.context != null) {
			this.context.countConnection(1);
		}
		BKRowSet rowset = new BKRowSet();
		ResultSet resultSet = null;
		try {
			if (DbTransaction.billDocStore != null) {
				resultSet = DbTransaction.billDocStore.getResultSet(this, sql, resultSetType, resultSetConcurrency);
			} else {
				resultSet = DBUtil.getResultSet(getConnection(), sql, resultSetType, resultSetConcurrency);
			}
			resultSet = new ResultSetWrapper(resultSet);
			rowset.populate(resultSet);
			rowset.setSelectSQL(sql);
			rowset.setNeedDealWebSerailize(true);
		} finally {
			{
				Statement stmt = null;
				if (resultSet != null) {
					try {
						stmt = resultSet.getStatement();
					} catch (AbstractMethodError e) {
					}
					CloseUtil.close(resultSet);
				}
				CloseUtil.close(stmt);
			}
		}
		rowset.bkBeforeFirst();
		return rowset;
	}
}
