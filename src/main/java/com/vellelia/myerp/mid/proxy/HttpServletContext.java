package com.vellelia.myerp.mid.proxy;

import com.vellelia.myerp.cloud.LoginCenter;
import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.mid.dispatch.TransUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.net.URLEncoder;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet side of a middle-tier context: request parameters, attributes, cookies, headers and
 * output go to the request and response it was built with. Without a request (a context made in
 * the server itself) parameters and attributes live only in this context, and the servlet getters
 * return null, 0 or false.
 */
public abstract class HttpServletContext implements IContext {
	protected ServletRequest srvReq;
	protected ServletResponse srvResp;

	/** context attributes; shared with sub-contexts */
	protected Map<String, Object> attri = new HashMap<String, Object>();

	/** parameters set by setParameter; they hide request parameters of the same name */
	private Map<String, Object> parameters = null;

	private List<Connection> conns = null;
	private int connectionCount = 0;
	/** operation type given by setStatus */
	protected int status = 0;

	public HttpServletContext(ServletRequest req, ServletResponse resp) {
		this.srvReq = req;
		this.srvResp = resp;
	}

	public Map<String, Object> getAttri() {
		return attri;
	}

	public Object getRequest() {
		return srvReq;
	}

	public Object getResponse() {
		return srvResp;
	}

	private HttpServletRequest httpRequest() {
		return srvReq instanceof HttpServletRequest ? (HttpServletRequest) srvReq : null;
	}

	private HttpServletResponse httpResponse() {
		return srvResp instanceof HttpServletResponse ? (HttpServletResponse) srvResp : null;
	}

	public void addConn(Connection conn) {
		if (conns == null) {
			conns = new ArrayList<Connection>();
		}
		conns.add(conn);
	}

	public boolean isCloseImmd() {
		return false;
	}

	/**
	 * Closes the connections handed over by addConn; a failing close is printed and the rest are
	 * still closed.
	 */
	public void close() {
		if (conns != null) {
			for (Connection conn : conns) {
				try {
					conn.close();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
			conns = null;
		}
	}

	/**
	 * Drops the parameters set on this context; attributes stay.
	 */
	public void cleanState() {
		parameters = null;
	}

	public void setParameter(String name, Object value) {
		if (parameters == null) {
			parameters = new LinkedHashMap<String, Object>();
		}
		parameters.put(name, value);
	}

	public Object getParameter(String paramName) {
		if (parameters != null && parameters.containsKey(paramName)) {
			return parameters.get(paramName);
		}
		return srvReq == null ? null : srvReq.getParameter(paramName);
	}

	public Object[] getParameterValues(String paramName) {
		if (parameters != null && parameters.containsKey(paramName)) {
			Object value = parameters.get(paramName);
			return value instanceof Object[] ? (Object[]) value : new Object[] { value };
		}
		return srvReq == null ? null : srvReq.getParameterValues(paramName);
	}

	public Enumeration<?> getParameterNames() {
		List<Object> names = new ArrayList<Object>();
		if (srvReq != null) {
			names.addAll(Collections.list((Enumeration<?>) srvReq.getParameterNames()));
		}
		if (parameters != null) {
			for (String name : parameters.keySet()) {
				if (!names.contains(name)) {
					names.add(name);
				}
			}
		}
		return Collections.enumeration(names);
	}

	/**
	 * All parameters as "k1=v1&k2=v2", values URL-encoded in UTF-8.
	 */
	public String getURLParams() {
		return getURLParamsByIgnored(new String[0]);
	}

	/**
	 * The parameters with key set to value (added when absent).
	 */
	public String getURLParamString(String key, String value) {
		String params = getURLParamsByIgnored(new String[] { key });
		String pair = key + "=" + encode(value);
		return params.length() == 0 ? pair : params + "&" + pair;
	}

	/**
	 * The parameters without the given keys (case ignored).
	 */
	public String getURLParamsByIgnored(String[] keys) {
		StringBuilder sb = new StringBuilder();
		for (Enumeration<?> e = getParameterNames(); e.hasMoreElements();) {
			String name = String.valueOf(e.nextElement());
			boolean ignored = false;
			for (String key : keys) {
				if (name.equalsIgnoreCase(key)) {
					ignored = true;
					break;
				}
			}
			if (ignored) {
				continue;
			}
			Object value = getParameter(name);
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(name).append('=').append(encode(value == null ? "" : String.valueOf(value)));
		}
		return sb.toString();
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (Throwable e) {
			return value;
		}
	}

	public void setAttribute(String name, Object value) {
		attri.put(name, value);
		if (srvReq != null) {
			srvReq.setAttribute(name, value);
		}
	}

	public void removeAttribute(String name) {
		attri.remove(name);
		if (srvReq != null) {
			srvReq.removeAttribute(name);
		}
	}

	public Object getAttribute(String paramName) {
		if (attri.containsKey(paramName)) {
			return attri.get(paramName);
		}
		return srvReq == null ? null : srvReq.getAttribute(paramName);
	}

	/**
	 * Download header for fileName: an Excel content type when isExcel, else a binary stream.
	 */
	public void setFileHttpContentType(String fileName, boolean isExcel) {
		HttpServletResponse resp = httpResponse();
		if (resp == null) {
			return;
		}
		resp.setContentType(isExcel ? "application/vnd.ms-excel" : "application/octet-stream");
		resp.setHeader("Content-Disposition", "attachment;filename=" + encode(fileName));
	}

	public void setContentType(String contentType) {
		if (srvResp != null) {
			srvResp.setContentType(contentType);
		}
	}

	public void setPageEncoding(String encoding) {
		if (srvResp != null) {
			srvResp.setCharacterEncoding(encoding);
		}
	}

	public void setHeader(String name, String value) {
		HttpServletResponse resp = httpResponse();
		if (resp != null) {
			resp.setHeader(name, value);
		}
	}

	public void setDateHeader(String name, long millis) {
		HttpServletResponse resp = httpResponse();
		if (resp != null) {
			resp.setDateHeader(name, millis);
		}
	}

	public void forward(String url) throws Throwable {
		if (srvReq != null) {
			srvReq.getRequestDispatcher(url).forward(srvReq, srvResp);
		}
	}

	public void setCookie(String cookieKey, String cookieValue) {
		HttpServletResponse resp = httpResponse();
		if (resp != null) {
			Cookie cookie = new Cookie(cookieKey, cookieValue);
			cookie.setPath("/");
			resp.addCookie(cookie);
		}
	}

	public String getCookie(String cookieName) {
		HttpServletRequest req = httpRequest();
		if (req == null || req.getCookies() == null) {
			return null;
		}
		for (Cookie cookie : req.getCookies()) {
			if (cookie.getName().equals(cookieName)) {
				return cookie.getValue();
			}
		}
		return null;
	}

	public int getServerPort() {
		return srvReq == null ? 0 : srvReq.getServerPort();
	}

	public int getLocalPort() {
		return srvReq == null ? 0 : srvReq.getLocalPort();
	}

	/**
	 * The web application's context path, e.g. "/erp".
	 */
	public String getServiceName() {
		HttpServletRequest req = httpRequest();
		return req == null ? null : LoginCenter.getServiceName(req);
	}

	public String getServerName() {
		return srvReq == null ? null : srvReq.getServerName();
	}

	public String getServletPath() {
		HttpServletRequest req = httpRequest();
		return req == null ? null : req.getServletPath();
	}

	public String getCharacterEncoding() {
		return srvReq == null ? null : srvReq.getCharacterEncoding();
	}

	public boolean isCommitted() {
		return srvResp != null && srvResp.isCommitted();
	}

	public String getRemoteHost() {
		return srvReq == null ? null : srvReq.getRemoteHost();
	}

	public int getMaxInactiveInterval() {
		HttpServletRequest req = httpRequest();
		return req == null ? 0 : req.getSession().getMaxInactiveInterval();
	}

	public String getRemoteAddr() {
		return srvReq == null ? null : srvReq.getRemoteAddr();
	}

	public Writer getWriter() {
		try {
			return srvResp == null ? null : srvResp.getWriter();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public OutputStream getOutputStream() {
		try {
			return srvResp == null ? null : srvResp.getOutputStream();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public InputStream getInputStream() {
		try {
			return srvReq == null ? null : srvReq.getInputStream();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public String getContextName() {
		// The web application's path ("/yigo"), on which pages build their links.
		HttpServletRequest req = httpRequest();
		return req == null ? null : req.getContextPath();
	}

	public void write(final byte[] data) throws Throwable {
		OutputStream out = getOutputStream();
		if (out != null && data != null) {
			out.write(data);
			out.flush();
		}
	}

	/**
	 * Writes the text of data (nothing for null) as UTF-8, the encoding the parameters are read in.
	 */
	public void write(final Object data) throws Throwable {
		if (data instanceof byte[]) {
			write((byte[]) data);
			return;
		}
		setPageEncoding("UTF-8");
		Writer writer = getWriter();
		if (writer != null && data != null) {
			writer.write(String.valueOf(data));
			writer.flush();
		}
	}

	public String T(String key) {
		return TransUtil.T(this.getEnv(), key);
	}

	/**
	 * Records the type of the operation running in this context.
	 */
	public void setStatus(int ocType) throws Throwable {
		this.status = ocType;
	}

	/**
	 * Adds step to the count of connections opened for this context and returns the new count;
	 * step 0 only reads it.
	 */
	public synchronized int countConnection(int step) {
		connectionCount += step;
		return connectionCount;
	}
}
