/*
 * Declares what mapping code needs from its surroundings: expression evaluation, bill metadata and
 * linked tables, database access through direct and parameterised SQL, the current bill document
 * and environment, reporting success or failure, running a named sub-operation on a bill, looking
 * up role rights, and closing.
 */
package com.vellelia.myerp.mid.BillMidLib;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.common.IExpEvaluate;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.db.DBManager;

import java.io.Closeable;

public interface IMapContext extends Closeable {
	public Object evaluate(String tableKey, String column) throws Throwable;

	public IExpEvaluate getMidExp() throws Throwable;

	public BillMetaData getBillMetaData() throws Throwable;

	public BillMetaLinkedTable getMetaTable(String key) throws Throwable;

	public DBManager getDBM() throws Throwable;

	public BKRowSet executeSQL(String sql) throws Throwable;

	public BillDocument getBillDoc();

	public BillDocument setBillDoc(BillDocument billDoc);

	public Integer getDBType();

	public void setEnv(Env env);

	public Env getEnv();

	/**
	 * Runs a parameterised query with the params array bound in order to the placeholders.
	 */
	public BKRowSet getPrepareResultSet(String sql, Object[] params) throws Throwable;

	public int executePrepareUpdate(String sql, Object[] params) throws Throwable;

	public void setComplete() throws Throwable;

	public void setFail() throws Throwable;
	

	public void doMidSubOperation(BillDocument billDoc,String opertion,Boolean isAfterBillSave) throws Throwable;

	/**
	 * Narrowing close to throw no checked exception lets try-with-resources use this context
	 * without handling IOException.
	 */
	@Override
	public void close();

	public String getRoleRights(String roleId, boolean autoUpdateCache)
			throws Throwable;
}
