/*
 * Base IContext that supplies database access and an Env without a servlet request. It creates its
 * DBManager lazily on the first getDBM call, forwards commit, fail and auto-commit to it only once
 * it exists, and on close shuts sub-contexts, then the base context, then the DBManager. A
 * tracking mode switched on by the "server.trackdblife" property numbers each DBManager and logs
 * stack traces when it is created and closed. Most request and response methods here do nothing
 * and return null, false or 0, so setEnv skips its server-name step unless a subclass returns a
 * request.
 */
package com.vellelia.myerp.mid.proxy;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillDocumentArray;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.EnumDBType;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.IExpEvaluate;
import com.vellelia.myerp.common.SharedBundle;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.common.io.CloseUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.midproxy.MAP_C_ENV;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.mid.db.DBManagerFactory;

import java.io.Closeable;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.MissingResourceException;

import javax.servlet.ServletRequest;

import unnamed.BaseContext;

public class DBContextAdapter extends BaseContext implements IContext, Closeable {
	/**
	 * Null until getDBM first runs; transient so it is left out of serialization.
	 */
	protected transient DBManager dbm;
	/**
	 * Last id handed out; starts at -1 so the first allocation gives 0.
	 */
	private static int lastDBMID = -1;
	/**
	 * Stays -1 unless tracking is on when the manager is created.
	 */
	private int dbmID = -1;
	/**
	 * Null means not yet read; the first isTrackDBLife call fixes it to true or false.
	 */
	public static Boolean g_isTrackDBLife = null;
	protected transient Env env;
	/**
	 * Shared by all instances and keyed by DSN without prefix; "#" marks a DSN whose lookup raised
	 * MissingResourceException.
	 */
	private static HashMap dataStoreCache = new HashMap();
	private boolean ignoreDBRights = false;
	/**
	 * Each entry is closed as a Closeable when this context closes.
	 */
	public ArrayList subContext;
	private Object extendContext = null;

	public static boolean isTrackDBLife() {
		if (g_isTrackDBLife == null) {
			g_isTrackDBLife = false;
			String property;
			// Only "y", in any case, turns tracking on; a missing property leaves it false.
			if ((property = SharedBundle.getProperties("server.trackdblife", false)) != null && property.equalsIgnoreCase("y")) {
				g_isTrackDBLife = true;
			}
		}

		return g_isTrackDBLife.booleanValue();
	}

	public static synchronized int allocDBMID() {
		// Synchronized so concurrent callers get distinct ids 0, 1, 2 and so on.
		return ++lastDBMID;
	}

	public DBContextAdapter(Env env) {
		this.env = env;
	}

	public Env getEnv() {
		return this.env;
	}

	public void setEnv(Env env) {
		this.env = env;
		ServletRequest request;
		// The base getRequest returns null, so this branch runs only for subclasses that supply a
		// request.
		if ((request = (ServletRequest) this.getRequest()) != null) {
			String serverName;
			// A name already holding ":" is used as is; otherwise the port is appended, e.g.
			// "host" with port 8080 gives "host:8080".
			if ((serverName = this.getServerName()).indexOf(":") >= 0) {
				Env.setGServer(serverName);
			} else {
				Env.setGServer(serverName + ":" + this.getServerPort());
			}

			Env.setGService(this.getServiceName());
			this.env.setEnvValue("ServerPort", this.getServerPort());
			this.env.setEnvValue("LocalPort", this.getLocalPort());
		}

	}

	public EnumDBType getEnumDBType() {
		return this.env.getEnumDBType();
	}

	public Integer getDBType() {
		return this.env.getDBType();
	}

	public void setFail() throws Throwable {
		// Does nothing before the first getDBM, since no manager exists yet.
		if (this.dbm != null) {
			this.dbm.setFail();
		}

	}

	public void setComplete() throws Throwable {
		if (this.dbm != null) {
			this.dbm.setComplete();
		}

	}

	public void close() {
		// Sub-contexts close first, then the base context, then the DBManager.
		if (this.subContext != null) {
			for (int i = 0; i < this.subContext.size(); ++i) {
				CloseUtil.close((Closeable) this.subContext.get(i));
			}
		}

		super.close();
		if (this.dbm != null) {
			if (isTrackDBLife()) {
				// Deliberately throws so the current stack trace gets logged.
				try {
					((String) null).toString();
				} catch (Throwable e) {
					DebugUtil.error("---------closeDBM dbmID=" + this.dbmID, e);
				}
			}

			this.dbm.close();
		}

	}

	public void cleanState() {
		super.cleanState();
	}

	public void setAutoCommit(boolean autoCommit) {
		if (this.dbm != null) {
			this.dbm.setAutoCommit(autoCommit);
		}

	}

	public DBManager getDBM() {
		if (this.dbm == null) {
			// Created once per context and reused by every later call.
			this.dbm = this.createDBManager();
		}

		return this.dbm;
	}

	private DBManager createDBManager() {
		// The factory receives this context itself.
		DBManager dbManager = DBManagerFactory.getDBManager(this);
		if (isTrackDBLife()) {
			this.dbmID = allocDBMID();

			// Deliberately throws so the current stack trace gets logged.
			try {
				((String) null).toString();
			} catch (Exception e) {
				DebugUtil.error("---------createDBM dbmID=" + this.dbmID, e);
			}
		}

		// The DSN is resolved after the manager is built and only to fill dataStoreCache; the
		// returned manager does not depend on it.
		String dsn = this.getEnv().getDSNWithNoPrefix();

		try {
			// A blank or null DSN skips caching entirely, and a cached DSN skips the MAP_C_ENV
			// lookup.
			if (!StringUtil.isBlankOrNull(dsn)) {
				if (dataStoreCache.get(dsn) != null) {
					dataStoreCache.get(dsn);
				} else {
					String dataStoreHelper = MAP_C_ENV.getDataStoreHelperByDSN(dsn);
					dataStoreCache.put(dsn, dataStoreHelper);
				}
			}
		} catch (MissingResourceException e) {
			DebugUtil.error(e);
			dataStoreCache.put(dsn, "#");
		} catch (Throwable e) {
			DebugUtil.error(e);
		}

		return dbManager;
	}

	public BKRowSet executeSQL(String sql) throws Throwable {
		String normalized;
		// Lowercased and trimmed only for the test; the original sql is executed. "  SELECT id
		// FROM t" counts as a query, while "update ..." runs as an update and returns null.
		if ((normalized = sql.toLowerCase().trim()).startsWith("select")) {
			BKRowSet resultSet;
			(resultSet = this.getDBM().getResultSet(sql)).bkFirst();
			return resultSet;
		} else {
			this.getDBM().executeUpdate(sql);
			return null;
		}
	}

	public BKRowSet getPrepareResultSet(String sql, Object[] params) throws Throwable {
		return this.getDBM().getPrepareResultSet(sql, params);
	}

	public int executePrepareUpdate(String sql, Object[] params) throws Throwable {
		return this.getDBM().executePrepareUpdate(sql, params);
	}

	public void setIgnoreDBRights(boolean ignoreDBRights) {
		this.ignoreDBRights = ignoreDBRights;
	}

	public boolean isIgnoreDBRights() {
		return this.ignoreDBRights;
	}

	public void setExtendContext(Object extendContext) {
		this.extendContext = extendContext;
	}

	public Object getExtendContext() {
		return this.extendContext;
	}

	/**
	 * These remaining IContext methods do nothing here, so a plain DBContextAdapter gives no bill
	 * metadata, request data, cookies or output streams.
	 */
	public BillMetaData getBillMetaData() {
		return null;
	}

	public BillMetaLinkedTable getMetaTable(String key) {
		return null;
	}

	public void setFileHttpContentType(String fileName, boolean inline) {
	}

	public void setAttribute(String name, Object value) {
	}

	public void removeAttribute(String name) {
	}

	public void setContentType(String contentType) {
	}

	public void setPageEncoding(String encoding) {
	}

	public void setHeader(String name, String value) {
	}

	public void setDateHeader(String name, long date) {
	}

	public void forward(String path) {
	}

	public Object getParameter(String name) {
		return null;
	}

	public Object[] getParameterValues(String name) {
		return null;
	}

	public Enumeration getParameterNames() {
		return null;
	}

	public String getURLParamString(String name, String defaultValue) {
		return null;
	}

	public String getURLParamsByIgnored(String[] ignored) {
		return null;
	}

	public Object getAttribute(String name) {
		return null;
	}

	public void setCookie(String name, String value) {
	}

	public String getCookie(String name) {
		return null;
	}

	/**
	 * With 0 here, setEnv would record port 0 for a subclass that supplies a request without
	 * overriding these.
	 */
	public int getServerPort() {
		return 0;
	}

	public int getLocalPort() {
		return 0;
	}

	public String getServiceName() {
		return null;
	}

	public String getServerName() {
		return null;
	}

	public String getServletPath() {
		return null;
	}

	public String getCharacterEncoding() {
		return null;
	}

	public boolean isCommitted() {
		return false;
	}

	public String getRemoteHost() {
		return null;
	}

	public int getMaxInactiveInterval() {
		return 0;
	}

	public String getRemoteAddr() {
		return null;
	}

	public Writer getWriter() {
		return null;
	}

	public OutputStream getOutputStream() {
		return null;
	}

	public InputStream getInputStream() {
		return null;
	}

	public Object getRequest() {
		return null;
	}

	public Object getResponse() {
		return null;
	}

	public String getContextName() {
		return null;
	}

	public BillDocumentArray getBillDocArray() {
		return null;
	}

	public BillDocumentArray setBillDocArray(BillDocumentArray array) {
		return null;
	}

	public BillDocument getBillDoc() {
		return null;
	}

	public BillDocument setBillDoc(BillDocument document) {
		return null;
	}

	public Object evaluate(String expression, String scope) {
		return null;
	}

	public void registerMidFunction(Serializable function) {
	}

	public boolean evaluateBoolean(String expression, String scope) {
		return false;
	}

	/**
	 * Returns null; subContext is filled only by direct assignment to the public field.
	 */
	public IContext createSubContext() {
		return null;
	}

	public IExpEvaluate getMidExp() {
		return null;
	}

	public void setStatus(int status) {
	}
}
