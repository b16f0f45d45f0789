/*
 * Declares the database manager returned by IContext.getDBM. It reports the database type, checks
 * for tables and fields, hands out connections, runs queries and updates that return BKRowSet or
 * row counts, and ends work with setComplete or setFail. It also builds database-specific SQL
 * text, such as ranges over a start index and page size, timestamps, formatted values, names and
 * date-times, and tree-maintenance statements. Batch writes go through genSQLs and genInsertSQLs,
 * which take or return a SQLCompiler, and through executeBatch, which takes a PreparedStatement
 * together with that compiler.
 */
package com.vellelia.myerp.common.intf;

import com.vellelia.myerp.billmeta.BillMetaTablePropItem;
import com.vellelia.myerp.billmeta.EnumDBType;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.SysTreeData;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.common.sql.SQLCompiler;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

// 持有 连接、事务成员
public interface IDBManager {
	
	/**
	 * The database type is available both as an int and as an EnumDBType.
	 */
	public int getDBType();
	public EnumDBType getEnumDBType();
	
	public boolean isExistField(String oTableName, String oColumnName)
			throws Throwable;

	public boolean isExistTable(String table) throws Throwable;
	/**
	 * Takes a SQLException and returns a boolean; handleNotExistTableOrField below takes the same
	 * exception plus a name.
	 */
	public boolean isNotExistTableOrFieldOrView(final SQLException sqle)throws Throwable;
	
	public Connection getConnection() throws Throwable;

	@Deprecated
	public BKRowSet getResultSetForUpdate(final String sql) throws Throwable;

	@Deprecated
	public BKRowSet getResultSet(String sql) throws Throwable;

	/**
	 * Deprecated overload that takes type and concurrency ints, in the style of JDBC's ResultSet
	 * type and concurrency constants.
	 */
	@Deprecated
	public BKRowSet getResultSet(String sql, int type, int concurrency)
			throws Throwable;

	public BKRowSet getPrepareResultSet(final String sql, final Object[] params) throws Throwable;
	
	public int executePrepareUpdate(final String sql, final Object[] params) throws Throwable;
	
	/**
	 * Adds an autoCommit flag to the two-argument form above.
	 */
	public int executePrepareUpdate(final String sql, final Object[] params,
			final boolean autoCommit) throws Throwable;
	
	@Deprecated
	public int executeUpdate(final String sql) throws Throwable;

	@Deprecated
	public int executeUpdate(final String sql, final boolean autoCommit) throws Throwable;

	public void setComplete() throws Throwable;

	public void setFail() throws Throwable;

	public void alterTable(final String oTableName, final String sql)
			throws Throwable;

	public String adaptRange(String pureSQL, int startIndex, int pageSize)
			throws Throwable;
	
	/**
	 * Adds an orderByStr to the three-argument adaptRange.
	 */
	public String adaptRange(String pureSQL, int startIndex, int pageSize, String orderByStr)
			throws Throwable;

	// 树形数据维护相关的SQL
	public String getMaintainItemTreeChangs_Remove_SQL(String bmkey, int itemid)
			throws Throwable;
	public String getGenMaintainSysTreeSQL_TakeLeftAndLevel_ByID_SQL(BillMetaTablePropItem tableProp, SysTreeData data)
			throws Throwable;
	public String getValidateTablesSQL(final String[] tableNames)
			throws Throwable;

	/**
	 * Hands back column names and nullables through RefParameter arguments rather than a return
	 * value.
	 */
	public void getDBTableFields(RefParameter<String[]> columnNames,
			RefParameter<String[]> nullables) throws Throwable;
	
	public void handleNotExistTableOrField(final SQLException sqle, String name) throws Throwable;

	public String[] getClearDeadSession(int minutes)
			throws Throwable;
	
	/**
	 * The Boolean flags here and in genInsertSQLs are boxed, so the signatures accept null.
	 */
	public void genSQLs(final BKRowSet recordSet, final String indexFieldName,SQLCompiler sqlComp, final Boolean isAppendAction, final Boolean isRegisterUpdate) throws Throwable;
	
	public SQLCompiler genInsertSQLs(final BKRowSet recordSet, final String tableKey,final SQLCompiler oldSQLComp, final Boolean isAppendAction, final String indexFieldName) throws Throwable;

	public int[] executeBatch(final PreparedStatement ps, final String oSQL,
			final SQLCompiler oBmsTable, final int i, final int executedRowCount) throws Throwable;
	
	public Object transObject(final int valueType, final Object value) throws Throwable;
	
	public String DBCurrentTimeStamp() throws Throwable;
	
	public String SQLFormatStringValue(final String text) throws Throwable;

	public String SQLFormatName(final String name) throws Throwable;

	public String SQLDateTimeFormStr(final String dateTime) throws Throwable;

	public String SQLCurrentTimeStamp(final boolean isEsc) throws Throwable;

	public String SQLLeftFunc(final String text, final String length) throws Throwable;

	public String SQLLengthFunc(final String text) throws Throwable;

	/**
	 * Both this method and SQLForOpenByID take a table property item and a boxed Integer id.
	 */
	public String SQLForDeleteByID(final BillMetaTablePropItem tablePropItem, final Integer id) throws Throwable;

	public String SQLForOpenByID(final BillMetaTablePropItem tablePropItem, final Integer id) throws Throwable;

	public String getLabel() throws Throwable;
}
