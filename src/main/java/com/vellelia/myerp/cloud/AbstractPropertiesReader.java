/*
 * Reads configuration values from the local resource bundle first and, when a register server is
 * configured, from that server. A shared static cache holds remote values: the first remote lookup
 * that can find an Env fills it with one bulk request, and later missing keys are fetched one at a
 * time. The static helpers resolve the local DSN and its database type from comma-separated lists
 * in the bundle. Requests go through a Request subclass whose implementation is bound to the
 * register server address. The main method and the test methods only print lookups.
 */
package com.vellelia.myerp.cloud;

import com.vellelia.myerp.common.ByteUtil;
import com.vellelia.myerp.common.ContextUtil;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.EnvUtil;
import com.vellelia.myerp.common.SharedBundle;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.common.intf.IProperties;
import com.vellelia.myerp.common.midproxy.DevEnv;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.midproxy.Request;
import com.vellelia.myerp.common.midproxy.RequestImpl;
import com.vellelia.myerp.common.midproxy.RequestImplFactory;
import com.vellelia.myerp.exception.BKError;

import java.util.Properties;
import java.util.ResourceBundle;

import org.junit.Before;
import org.junit.Test;

/**
 * 配置参数的读取，走本地资源文件, 或走云端Register Server。
 */
public abstract class AbstractPropertiesReader implements IProperties {

	/**
	 * Runs the same sequence JUnit would run, without a test runner.
	 */
	public static void main(String[] args)
			throws Throwable {
		AbstractPropertiesReader t = new AbstractPropertiesReader() {};;
		t.init();
		t.testAllProperties();
		t.testSingleProperty();
	}

	public @Before void init() {
	}

	public @Test void testAllProperties()
			throws Throwable {
		String DSN = getLocalDSN();
		Env env = new DevEnv();
		env.setDSN(DSN);
		System.err.println(this.getProperties(env, "server.db." + DSN + ".url"));
		System.err.println(this.getProperties(env, "server.db." + DSN + ".user"));
		System.out.println(this.getProperties(env, "java.io.tmpdir"));
		System.out.println(this.getProperties(env, "user.dir"));
	}

	/**
	 * Passes a null Env, so each remote lookup has to resolve an Env from the current context or
	 * from the local DSN.
	 */
	public @Test void testSingleProperty()
			throws Throwable {
		String DSN = getLocalDSN();
		System.err.println(getProperties(null, "server.soa.cloudladders"));
		System.err.println(getProperties(null, "server.soa.distributes"));
		System.err.println(getProperties(null, "server.db." + DSN + ".url"));
		System.err.println(getProperties(null, "server.db." + DSN + ".user"));
		System.out.println(getProperties(null, "java.io.tmpdir"));
		System.out.println(getProperties(null, "user.dir"));
	}

	private static final ResourceBundle getLocalBundle() {
		return SharedBundle.getLocalBundle();
	}

	/**
	 * Matches the DSN against server.dsn.name, ignoring case, and returns the entry at the same
	 * position in server.dsn.dbtype. For example, names "a,b", types "1,2" and DSN "B" give index
	 * 1 and so 2. An index at or past the end of the type list throws.
	 */
	private static int getDBTypeByDSN(String DSN) {
		ResourceBundle rb = getLocalBundle();
		String dbtype = rb.getString("server.dsn.dbtype");
		String dsns = rb.getString("server.dsn.name");
		String[] dbtypes = StringUtil.split(dbtype, ",");
		String[] dsnarr = StringUtil.split(dsns, ",");
		int d = 0;
		for (String dsn : dsnarr) {
			if (dsn.equalsIgnoreCase(DSN))
				break;
			d++;
		}
		if (d >= dbtypes.length)
			throw new BKError(12345, "getDBTypeByDSN", "DBType(DSN)丢失");
		return VarUtil.toInt(dbtypes[d]);
	}

	/**
	 * Picks the first position in server.dsn.default that holds "y" or "1", ignoring case, and
	 * returns the DSN at that position. When the key is absent the default is "1", which selects
	 * the first DSN. For example, "N,Y" selects the second name.
	 */
	protected static String getLocalDSN() {
		ResourceBundle rb = getLocalBundle();
		String dsn = rb.getString("server.dsn.name");
		String def = rb.containsKey("server.dsn.default") ? rb.getString("server.dsn.default") : "1";
		String[] dsns = StringUtil.split(dsn, ",");
		String[] defs = StringUtil.split(def, ",");
		int d = 0;
		for (String defValue : defs) {
			if ("y".equalsIgnoreCase(defValue) || "1".equalsIgnoreCase(defValue))
				break;
			d++;
		}
		if (d >= dsns.length)
			throw new BKError(12345, "getDefaultDSN", "DefaultDSN丢失");
		return dsns[d];
	}

	/**
	 * Static, so all instances and subclasses share one cache of remote values.
	 */
	protected static final Properties remoteProps = new Properties();

	public boolean clear()
			throws Throwable {
		remoteProps.clear();
		return true;
	}

	/**
	 * 按DSN从注册的server读取参数信息，未配置注册server时返回空串
	 **/
	public String getPropertyByDSN(String key, String DSN)
			throws Throwable {
		// Without a register server there is nowhere to ask, so an empty string is returned.
		if (StringUtil.isEmpty(this.getRegisterServer()))
			return "";
		String localDSN = getLocalDSN();
		Env env = EnvUtil.createEnv(localDSN, getDBTypeByDSN(localDSN));
		String v = this.loadProperty(env, key, DSN);
		if (!StringUtil.isEmpty(v))
			return v;
		return "";
	}

	/**
	 * 读取参数信息，如果本地文件中存在则优先读取本地文件，如果不存在则走注册的server进行加载
	 **/
	public String getProperties(Env env, String key)
			throws Throwable {
		// A key in the local bundle always wins, and the remote server is not contacted.
		ResourceBundle rb = getLocalBundle();
		if (rb.containsKey(key))
			return rb.getString(key);
		if (StringUtil.isEmpty(this.getRegisterServer()))
			return "";
		// A null result from the remote lookup also becomes "", so callers never receive null.
		String v = this.loadProperties(env, key);
		if (!StringUtil.isEmpty(v))
			return v;
		return "";
	}

	public Properties getCloudProperties(Env env, String DSN)
			throws Throwable {
		return this.loadAllProperties(env, DSN);
	}

	/**
	 * Static, and set only after a bulk load has actually run. When no Env can be found, it stays
	 * false and the bulk load is retried on the next call.
	 */
	private static boolean INITED = false;

	private String loadProperties(Env env, String k)
			throws Throwable {
		if (!INITED) {
			synchronized (this) {
				if (!INITED) {
					if (env == null) {
						IContext context = ContextUtil.get();
						if (context != null)
							env = context.getEnv();
					}
					if (env != null) {
						Properties props = loadAllProperties(env, null);
						remoteProps.putAll(props);
						INITED = true;
					}
				}
			}
		}
		// 这两类键不从远程读取，直接填""
		if (k.startsWith("server.db.") && (k.endsWith(".datastorehelper") || k.endsWith(".extconfig"))) {
			remoteProps.setProperty(k, "");
		} else if (!remoteProps.containsKey(k)) {
			String localDSN = getLocalDSN();
			if (env == null)
				env = EnvUtil.createEnv(localDSN, getDBTypeByDSN(localDSN));
			if (env != null) {
				// The substring starts at index 10, the length of "server.db.". For example,
				// "server.db.ERP.url" gives "ERP". Keys of any other form fall back to the local
				// DSN.
				String reqDSN = "";
				// 从 server.db.{DSN}.xxx 形式的键中取出DSN
				if (k.startsWith("server.db.") && k.indexOf(".", 10) > 0) {
					reqDSN = k.substring(10, k.indexOf(".", 10));
				}
				if(StringUtil.isEmpty(reqDSN))
					reqDSN = localDSN;
				String v = this.loadProperty(env, k, reqDSN);
				DebugUtil.debug("loadFromRegistServer,k=" + k + ",v=" + v);
				// A null value is not cached, so it is requested again next time. The exception is
				// server.dsn.default, which is cached with a list that marks only the first DSN as
				// the default.
				if (v == null) {
					if(k.equalsIgnoreCase("server.dsn.default")) {
						remoteProps.setProperty(k, "Y,N,N,N,N,N,N,N,N,N,N,N,N,N,N,N,N,N,N,N,N,N,N,N,N,N,N,N,N,N,N,N,N");
					}
					return null;
				} else {
					remoteProps.setProperty(k, v);
				}
			}
		}
		if (remoteProps.containsKey(k))
			return remoteProps.getProperty(k);
		else
			return null;
	}

	/**
	 * 远程读取所有参数信息
	 **/
	protected Properties loadAllProperties(Env env, String DSN)
			throws Throwable {
		Request r = this
				.createRequest("register", "GetAllPropertyObject", "yigo.soa.mc.MaintenanceSOADispatch", env, false);
		// Without an explicit DSN, the DSN of the Env (without its prefix) is requested.
		if (!StringUtil.isEmpty(DSN))
			r.addPara(0, DSN);
		else
			r.addPara(0, env.getDSNWithNoPrefix());
		r.addReturnString();
		r.request();
		// The server returns a serialized Properties object as a byte array, which is turned back
		// into an object here.
		Properties props = (Properties) ByteUtil.toObject((byte[]) r.getReturnValue());
		DebugUtil.debug("loadFromRegistServer,props=" + props + ",\n    DSN=" + DSN + ",CORE="
				+ SharedBundle.CONFIG_BUNDLE_NAME);
		return props;
	}

	/**
	 * 远程读取单个参数信息
	 **/
	protected String loadProperty(Env env, String key, String DSN)
			throws Throwable {
		Request r = this.createRequest("register", "GetProperty", "yigo.soa.mc.MaintenanceSOADispatch", env, false);
		r.addPara(0, DSN);
		r.addPara(1, key);
		r.addReturnString();
		r.request();
		String prop = (String) r.getReturnValue();
		DebugUtil.debug("loadProperty,key=" + key + ",prop=" + prop + ",\n    DSN=" + DSN + ",CORE="
				+ SharedBundle.CONFIG_BUNDLE_NAME);
		return prop;
	}

	private String registerServer = null;

	public void setRegisterServer(String s) {
		registerServer = s;
	}

	public String getRegisterServer() {
		// Loaded lazily from server.cloudregisterserver. If that key is missing, the field stays
		// null and the bundle is checked again on each call.
		if (registerServer == null) {
			synchronized (this) {
				if (registerServer == null) {
					final ResourceBundle rb = getLocalBundle();
					if (rb.containsKey("server.cloudregisterserver"))
						registerServer = rb.getString("server.cloudregisterserver");
				}
			}
		}
		return registerServer;
	}

	protected Request createRequest(String midClassName, String midMethodName, String dispatchName, Env env,
			boolean returnEnv) {
		final String server = this.getRegisterServer();
		// Overrides createImpl so that the request goes to the register server instead of the
		// default endpoint. The implementation is created once per request, under a lock on
		// RequestImpl.class.
		Request r = new Request(midClassName, midMethodName, dispatchName, env, returnEnv) {
			protected void createImpl() {
				if (requestImpl == null) {
					synchronized (RequestImpl.class) {
						if (requestImpl == null)
							requestImpl = RequestImplFactory.createRequestImpl(server);
					}
				}
			}
		};
		return r;
	}
}
