/*
 * Declares a transaction that holds a Connection, is tied to an IContext and an Env, and runs SQL
 * through that connection, returning row counts or BKRowSet results. It is finished with
 * setComplete or setFail and then close.
 */
package com.vellelia.myerp.common.intf;

import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;

import java.sql.Connection;
import java.sql.ResultSet;

// 数据库事务：持有当前使用的连接，并提供执行SQL的方法
public interface IDBTransaction {
	public Env getEnv();

	public String getLabel() throws Throwable;

	public IContext getContext();

	// 切换当前使用的connection
	public void setConnection(Connection connection) throws Throwable;

	/**
	 * The boolean overload takes isCreateIfNull; the no-argument overload passes no such choice.
	 */
	public Connection getConnection(boolean isCreateIfNull) throws Throwable;
	
	public Connection getConnection() throws Throwable;

	public void setAutoCommit(boolean autoCommit) throws Throwable;

	public void setComplete() throws Throwable;

	public void setFail() throws Throwable;

	public int executeUpdate(final String sql) throws Throwable;

	public int executePrepareUpdate(final String sql, final Object[] params)
			throws Throwable;

	public BKRowSet getResultSet(String sql) throws Throwable;

	public BKRowSet getPrepareResultSet(final String sql, final Object[] params)
			throws Throwable;

	public BKRowSet getResultSet(String sql, int type, int concurrency)
			throws Throwable;

	public boolean existColumnInResultSet(final ResultSet rs,
			final String columns) throws Throwable;

	/**
	 * Declares no checked exception, like getEnv and getContext, while every other method here
	 * declares Throwable.
	 */
	public void close();
}
