/*
 * Declares a context object that combines bill metadata, the database manager and connections,
 * transaction completion, HTTP-style request and response access (parameters, attributes, headers,
 * cookies, streams), the current bill documents and expression evaluation. Because close is
 * redeclared without a throws clause, callers can close the context in try-with-resources without
 * catching IOException. createSubContext yields another IContext. The SQL helpers here are
 * deprecated, while IDBManager declares getPrepareResultSet and executePrepareUpdate with the same
 * parameters and without deprecation.
 */
package com.vellelia.myerp.common.intf;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillDocumentArray;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.EnumDBType;
import com.vellelia.myerp.common.IExpEvaluate;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;

import java.io.Closeable;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.Writer;
import java.sql.Connection;
import java.util.Enumeration;

// 上下文：表示工作空间，不仅能够得到DBM，还可以得到其他需要的基础对象
public interface IContext extends Closeable {

	public BillMetaData getBillMetaData() throws Throwable;

	public BillMetaLinkedTable getMetaTable(String tableKey) throws Throwable;
	
	public EnumDBType getEnumDBType();	

	/**
	 * Returns a boxed Integer, while IDBManager.getDBType returns int.
	 */
	public Integer getDBType();
	
	public Env getEnv();
	public void setEnv(Env env);
	
	public void addConn(Connection conn);
	// 设置是否自动提交
	public void setAutoCommit(boolean boo) throws Throwable;

	/**
	 * 是否立即关闭Context底下DBManage里的连接
	 * @return
	 */
	public boolean isCloseImmd();
	
	/**
	 * setFail and setComplete share their names with the methods on IDBManager and IDBTransaction.
	 */
	public void setFail() throws Throwable;

	public void setComplete() throws Throwable;
	
	//生命周期的结束
	@Override
	public void close();
	
	public void cleanState() throws Throwable;

	public void setParameter(String name, Object value);
	   
	public void setFileHttpContentType(String fileName,boolean isExcel);
	
	public void setAttribute(String name, Object value);

	public void removeAttribute(String name);
	
	public void setContentType(String contentType);
	
	// 设置编码
	public void setPageEncoding(String encoding);
	
	public void setHeader(String name, String value);
	
	public void setDateHeader(String cacheControl, long millis);
	
	public void forward(String url) throws Throwable;
	
	/**
	 * Returns Object, and getParameterValues returns an Object array, so callers cast to the value
	 * type they expect.
	 */
	public Object getParameter(String paramName);
	
	public Object[] getParameterValues(String paramName);
	
	public Enumeration<?> getParameterNames();
	
	public String getURLParams();
	
	// 获得自定义的URL参数字符串
	public String getURLParamString(String key, String value);	
	
	// 获得除去键数组中包含的键以外的URL参数字符串
	public String getURLParamsByIgnored(String[] keys);
	
	public Object getAttribute(String paramName);
	
	public void setCookie(String cookieKey,String cookieValue);
	
	public String getCookie(String cookieName);
	
	public int getServerPort();

	public int getLocalPort();
	
	// 获取服务名称,如ERPWEB
	public String getServiceName();
	
	// 获取运行服务器名称或IP地址
	public String getServerName();
	
	// 获取浏览器URL中的路径名、文件名
	public String getServletPath();
	
	// 获取编码信息
	public String getCharacterEncoding();
	
	public boolean isCommitted();
	
	public String getRemoteHost();
	
	public int getMaxInactiveInterval();
	
	/**
	 * 获取客户端的ip地址
	 * @return
	 */
	public String getRemoteAddr();

	public Writer getWriter();
	
	public OutputStream getOutputStream();
	
	public InputStream getInputStream();

	/**
	 * Request and response are typed as Object, so callers must cast them to the concrete platform
	 * type.
	 */
	public Object getRequest();
	public Object getResponse();
	public String getContextName();
	/**
	 * Two write overloads, one for raw bytes and one for any Object; both declare Throwable.
	 */
	public void write(final byte[] data)throws Throwable;
	public void write(final Object data)throws Throwable;

	/**
	 * UI单据操作
	 */

	public BillDocumentArray getBillDocArray();

	/**
	 * setBillDocArray and setBillDoc each return a value of the type they set.
	 */
	public BillDocumentArray setBillDocArray(BillDocumentArray pBillDocArray);

	public BillDocument getBillDoc();

	public BillDocument setBillDoc(BillDocument pBillDoc);

	/**
	 * 表达式求值
	 */
	public Object evaluate(final String expression, final String tableKey)
			throws Throwable;
	
	/**
	 * Boolean form of evaluate, taking the same expression and tableKey arguments.
	 */
	public boolean evaluateBoolean(final String expression, final String tableKey)
			throws Throwable;

	@Deprecated 
	public BKRowSet executeSQL(String pSQL) throws Throwable;
	
	@Deprecated
	public BKRowSet getPrepareResultSet(final String sql, final Object[] params) throws Throwable;
	
	@Deprecated
	public int executePrepareUpdate(final String sql, final Object[] params) throws Throwable;
	
	public void registerMidFunction(Serializable function);
	
	public IContext createSubContext() throws Throwable;
	
	/**
	 * Returns the IDBManager declared below.
	 */
	public IDBManager getDBM() throws Throwable;

	public IExpEvaluate getMidExp() throws Throwable;
	
	public String T(String key);
	
	/**
	 * 设置操作状态
	 * @param ocType：操作类型
	 * @throws Throwable
	 */
	public void setStatus(int ocType) throws Throwable;
	
	public int countConnection(int step);
}
