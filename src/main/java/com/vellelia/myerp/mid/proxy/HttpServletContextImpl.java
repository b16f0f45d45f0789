/*
 * Wraps a servlet request and response pair as an HttpServletContext. Each overridden context
 * operation returns null, zero or false and the setters keep no state, so any behaviour comes from
 * the superclass alone.
 */
package com.vellelia.myerp.mid.proxy;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillDocumentArray;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.EnumDBType;
import com.vellelia.myerp.common.IExpEvaluate;
import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.common.intf.IDBManager;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;

import java.io.Serializable;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

public class HttpServletContextImpl extends HttpServletContext {

	/**
	 * Passes the request and response straight to the HttpServletContext constructor; this class
	 * stores no fields of its own.
	 */
	public HttpServletContextImpl(ServletRequest req, ServletResponse resp) {
		super(req, resp);
	}

	@Override
	public BillMetaData getBillMetaData() {
		return null;
	}

	@Override
	public BillMetaLinkedTable getMetaTable(String key) {
		return null;
	}

	@Override
	public EnumDBType getEnumDBType() {
		return null;
	}

	@Override
	public Integer getDBType() {
		return null;
	}

	@Override
	public Env getEnv() {
		return null;
	}

	@Override
	public void setEnv(Env envIn) {

	}

	@Override
	public void setAutoCommit(boolean autoCommit) {

	}

	@Override
	public void setFail() {

	}

	@Override
	public void setComplete() {

	}

	@Override
	public BillDocumentArray getBillDocArray() {
		return null;
	}

	/**
	 * Returns null instead of the array passed in or any earlier one, so callers cannot chain on
	 * the result.
	 */
	@Override
	public BillDocumentArray setBillDocArray(BillDocumentArray v) {
		return null;
	}

	@Override
	public BillDocument getBillDoc() {
		return null;
	}

	@Override
	public BillDocument setBillDoc(BillDocument v) {
		return null;
	}

	@Override
	public Object evaluate(String context, String other) {
		return null;
	}

	@Override
	public BKRowSet executeSQL(String sql) {
		return null;
	}

	@Override
	public BKRowSet getPrepareResultSet(String sql, Object[] _arrayParam) {
		return null;
	}

	/**
	 * Reports 0 whatever the SQL or parameters are.
	 */
	@Override
	public int executePrepareUpdate(String sql, Object[] _arrayParam) {
		return 0;
	}

	@Override
	public void registerMidFunction(Serializable obj) {

	}

	/**
	 * Returns false for every condition, even when defaultValue is given.
	 */
	@Override
	public boolean evaluateBoolean(String cond, String defaultValue) {
		return false;
	}

	/**
	 * Gives null, so a caller must check before using the sub-context.
	 */
	@Override
	public IContext createSubContext() {
		return null;
	}

	@Override
	public IDBManager getDBM() {
		return null;
	}

	@Override
	public IExpEvaluate getMidExp() {
		return null;
	}

}
