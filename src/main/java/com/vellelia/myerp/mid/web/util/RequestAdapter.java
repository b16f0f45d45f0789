package com.vellelia.myerp.mid.web.util;

/**
 * HttpServletRequest with every method answering "nothing": null, 0, -1 for lengths and headers,
 * false. Subclasses override what they can supply.
 */
public abstract class RequestAdapter implements javax.servlet.http.HttpServletRequest {

	public boolean isRequestedSessionIdFromCookie() {
		return false;
	}

	public boolean isRequestedSessionIdFromURL() {
		return false;
	}

	public boolean isRequestedSessionIdFromUrl() {
		return false;
	}

	public boolean isRequestedSessionIdValid() {
		return false;
	}

	public boolean isSecure() {
		return false;
	}

	public boolean isUserInRole(String role) {
		return false;
	}

	public int getContentLength() {
		return -1;
	}

	public int getIntHeader(String name) {
		return -1;
	}

	public int getLocalPort() {
		return 0;
	}

	public int getRemotePort() {
		return 0;
	}

	public int getServerPort() {
		return 0;
	}

	public java.io.BufferedReader getReader() throws java.io.IOException {
		return null;
	}

	public Object getAttribute(String name) {
		return null;
	}

	public String getAuthType() {
		return null;
	}

	public String getCharacterEncoding() {
		return null;
	}

	public String getContentType() {
		return null;
	}

	public String getContextPath() {
		return null;
	}

	public String getHeader(String name) {
		return null;
	}

	public String getLocalAddr() {
		return null;
	}

	public String getLocalName() {
		return null;
	}

	public String getMethod() {
		return null;
	}

	public String getParameter(String name) {
		return null;
	}

	public String getPathInfo() {
		return null;
	}

	public String getPathTranslated() {
		return null;
	}

	public String getProtocol() {
		return null;
	}

	public String getQueryString() {
		return null;
	}

	public String getRealPath(String path) {
		return null;
	}

	public String getRemoteAddr() {
		return null;
	}

	public String getRemoteHost() {
		return null;
	}

	public String getRemoteUser() {
		return null;
	}

	public String getRequestURI() {
		return null;
	}

	public String getRequestedSessionId() {
		return null;
	}

	public String getScheme() {
		return null;
	}

	public String getServerName() {
		return null;
	}

	public String getServletPath() {
		return null;
	}

	public StringBuffer getRequestURL() {
		return null;
	}

	public String[] getParameterValues(String name) {
		return null;
	}

	public java.security.Principal getUserPrincipal() {
		return null;
	}

	public java.util.Enumeration getAttributeNames() {
		return null;
	}

	public java.util.Enumeration getHeaderNames() {
		return null;
	}

	public java.util.Enumeration getHeaders(String name) {
		return null;
	}

	public java.util.Enumeration getLocales() {
		return null;
	}

	public java.util.Enumeration getParameterNames() {
		return null;
	}

	public java.util.Locale getLocale() {
		return null;
	}

	public java.util.Map getParameterMap() {
		return null;
	}

	public javax.servlet.RequestDispatcher getRequestDispatcher(String path) {
		return null;
	}

	public javax.servlet.ServletInputStream getInputStream() throws java.io.IOException {
		return null;
	}

	public javax.servlet.http.Cookie[] getCookies() {
		return null;
	}

	public javax.servlet.http.HttpSession getSession() {
		return null;
	}

	public javax.servlet.http.HttpSession getSession(boolean create) {
		return null;
	}

	public long getDateHeader(String name) {
		return -1;
	}

	public void removeAttribute(String name) {
	}

	public void setAttribute(String name, Object value) {
	}

	public void setCharacterEncoding(String encoding) throws java.io.UnsupportedEncodingException {
	}
}
