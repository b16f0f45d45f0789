/*
 * A bill context for running without a real HTTP request. Attributes, parameters and cookies live
 * in in-memory maps, output goes to an out.html file under the server path or to standard error,
 * and getRequest wraps the maps in a MapRequest built on the first call. The service name, server
 * name and port come from Env globals, the Env's ServerPort value or SharedBundle properties, with
 * 80 as the last fallback.
 */
package unnamed;

import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.SharedBundle;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.exception.BKException;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletRequest;
import javax.servlet.http.Cookie;

public final class MidBillContext extends MBillContext {
	private transient Map attributes;
	private transient Map cookies;
	private transient Map requestParams;
	private transient ServletRequest servletRequest;

	public MidBillContext(Env env) {
		super(env);
		this.attributes = new HashMap();
		this.cookies = new HashMap();
		this.requestParams = new HashMap();
	}

	public final Writer getWriter() {
		try {
			String sOutputFileName = SharedBundle.getServerPath() + File.separator + "out.html";
			DebugUtil.debugLogger("newRequestContext.getWriter()");
			// Each call opens a new FileWriter that overwrites out.html, and the caller must close
			// it.
			Writer writer = new FileWriter(sOutputFileName);
			return writer;
		} catch (Throwable e) {
			throw (BKException.dealEx(e));
		}
	}

	public final void write(Object content) {
		// Content goes to standard error, not to the writer from getWriter.
		System.err.println(content);
	}

	public final void setAttribute(String key, Object value) {
		this.attributes.put(key, value);
	}

	public final Object getAttribute(String key) {
		return this.attributes.get(key);
	}

	public final void setParameter(String name, Object value) {
		// Parameters share the attributes map, so a parameter and an attribute with the same name
		// overwrite each other.
		this.attributes.put(name, value);
	}

	public final Object getParameter(String name) {
		return this.attributes.get(name);
	}

	public final String getContextName() {
		return SharedBundle.getServerPath() + File.separator;
	}

	public final String getServiceName() {
		Object name = null;
		// A blank global service name falls back to the APP_SERVICE property.
		if (!StringUtil.isBlankOrNull((String) (name = Env.getGService()))) {
			return (String) name;
		
		}
		name = "APP_SERVICE";
			return SharedBundle.getProperties((String) name);
	}

	public final String getServerName() {
		Object name = null;
		if (!StringUtil.isBlankOrNull((String) (name = Env.getGServer()))) {
			return (String) name;
		
		}
		name = "APP_SERVER";
			return SharedBundle.getProperties((String) name);
	}

	public final int getServerPort() {
		String sServerPort = null;
		Object value = null;
		// The port is looked up in order: the Env's ServerPort value, then the digits after the
		// last colon of the server name (host:8080 gives 8080), and otherwise 80.
		if (!StringUtil.isBlankOrNull((String) (value = this.getEnv().getEnvValue("ServerPort")))) {
			return VarUtil.toInt((String) value);
		}
		if (!StringUtil.isBlankOrNull((String) (value = this.getServerName()))) {
			sServerPort = (String) value;
			if (sServerPort.lastIndexOf(":") >= 0) {
				return VarUtil.toInt(sServerPort.substring(sServerPort.lastIndexOf(":") + 1));
			}
		}
		return 80;
	}

	public final void setCookie(String name, String value) {
		Cookie cookie = null;

		// cookies are kept per client, not per name
		String key = "" + this.getEnv().getClientID();
		// An existing cookie for this client only has its value changed, so it keeps the name it
		// was first set with.
		if (this.cookies.containsKey(key)) {
			cookie = (Cookie) this.cookies.get(key);
			cookie.setValue(value);
			return;
		}
		cookie = new Cookie(name, value);
		this.cookies.put(key, cookie);
	}

	public final String getCookie(String name) {
		String key = "" + this.getEnv().getClientID();
		// The name argument is not used; the single cookie stored for the client is returned.
		if (this.cookies.containsKey(key)) {
			return ((Cookie) this.cookies.get(key)).getValue();
		}
		return null;
	}

	public final boolean isCloseImmd() {
		return true;
	}

	public final Object getRequest() {
		// The request is created on the first call and cached for the life of this context.
		if (this.servletRequest == null) {
			this.servletRequest = new MapRequest(this.requestParams, this.attributes);
		}
		return this.servletRequest;
	}
}
