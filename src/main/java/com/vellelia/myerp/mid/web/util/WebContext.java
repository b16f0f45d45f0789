/*
 * Serves as the static hub of a web middle tier: it loads server and login settings into global
 * flags, can create the database by running an Ant build script, wires shared services at startup,
 * and binds each request's IContext to the current thread with a session Env. Startup runs
 * singleProcess, which calls initConstant, initDatabase and doInitYigoIntf, builds tables and seed
 * data, then calls init(false), whose initRuntime picks UI factories, loads menus and writes icon
 * CSS. For each request, setContext binds the context and doSetContext looks up an Env, either in
 * VariableFacade by DSN session id or in the HttpSession. When the session number is positive it
 * reloads the login from S_LOGIN, otherwise it falls back to a guest Env, and the resulting id is
 * written to the MAP_DOM_SID cookie. Shared state is held in static one-time flags, a map that
 * limits how often logins are reloaded, and a lock-guarded prefix for context seeds.
 */
package com.vellelia.myerp.mid.web.util;

import com.vellelia.myerp.billform.factory.AppletBillFormUIElementFactory;
import com.vellelia.myerp.billform.factory.BillFormFactory;
import com.vellelia.myerp.billform.factory.ModelBillFormUIElementFactory;
import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaAllMenuData;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billmeta.BillMetaUIOpt;
import com.vellelia.myerp.billmeta.BillMetaUtil;
import com.vellelia.myerp.billmeta.BillMetaWorkFlowItem;
import com.vellelia.myerp.billui.BillUIAppConfig;
import com.vellelia.myerp.billui.BillUIExp;
import com.vellelia.myerp.billui.BillUIGlobalInit;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.IBillViewerMgr;
import com.vellelia.myerp.billui.factory.AppletBillUIElementFactory;
import com.vellelia.myerp.billui.factory.BillUIFactory;
import com.vellelia.myerp.billui.factory.ModelBillUIElementFactory;
import com.vellelia.myerp.common.ContextUtil;
import com.vellelia.myerp.common.DataConstant;
import com.vellelia.myerp.common.DateUtil;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.EnvUtil;
import com.vellelia.myerp.common.PathUtil;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.SharedBundle;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.UtilXml;
import com.vellelia.myerp.common.VariableFacade;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.intf.Factories;
import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.common.intf.ILoginCenter;
import com.vellelia.myerp.common.intf.IProperties;
import com.vellelia.myerp.common.intf.IStartup;
import com.vellelia.myerp.common.intf.IntfType;
import com.vellelia.myerp.common.io.CloseUtil;
import com.vellelia.myerp.common.io.FilePathIngoreCase;
import com.vellelia.myerp.common.io.FileUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.midproxy.Request;
import com.vellelia.myerp.common.midproxy.RequestType;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BKMSysBase;
import com.vellelia.myerp.core.FileDownload;
import com.vellelia.myerp.dev.mid.MidInvokeDynamicMethod;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.exception.BKException;
import com.vellelia.myerp.initializedata.InitializeData;
import com.vellelia.myerp.mid.BKMSysBase.SysAutoNumber;
import com.vellelia.myerp.mid.BKMSysBase.SysLoginV8;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.BillMidLib.MBillDoc;
import com.vellelia.myerp.mid.BillMidLib.MBillFormula;
import com.vellelia.myerp.mid.BillMidLib.MBillMetaData;
import com.vellelia.myerp.mid.ConfigXMLtoBMC;
import com.vellelia.myerp.mid.DatabaseTableCreator;
import com.vellelia.myerp.mid.dispatch.IniUtil;
import com.vellelia.myerp.mid.license.YigoLicenseUtil;
import com.vellelia.myerp.mid.proxy.core.MidSrvRFC;
import com.vellelia.myerp.mid.proxy.core.MidSrvRFCListener;
import com.vellelia.myerp.mid.web.billui.UICommand;
import com.vellelia.myerp.mid.web.billui.WebBillViewerContainer;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import lombok.SneakyThrows;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DefaultLogger;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;

import unnamed.MapContextLoader;
import unnamed.OsChecker;
import unnamed.BillPathFileResolver;
import unnamed.DownloadFileResolver;
import unnamed.BillIdGenerator;
import unnamed.RequestFactoryImpl;
import unnamed.MidBillContext;
import unnamed.WebRfcListener;
import unnamed.StartupAdapterImpl;
import unnamed.LocalFileResolver;
import unnamed.EnvBillContext;
import unnamed.WebBillViewerManager;
import unnamed.BillMetaManager2;
import unnamed.TmpDirPathUtil;

/**
 * Holds only static members; request state lives in the thread-bound IContext and its Env, not in
 * instances of this class.
 */
public class WebContext {
	/**
	 * Request parameter (__dsn) and HttpSession attribute keys (__env, __clientID); the methods
	 * below repeat these strings as literals, so a rename here must be repeated there.
	 */
	public static final String DSN_PARAM = "__dsn";
	public static final String ENV_PARAM = "__env";
	public static final String SERVERID_PARAM = "__serverID";
	public static final String CLIENTID_PARAM = "__clientID";

	/**
	 * Cookie carrying the DSN session id back to the browser; doSetContext, dealClearSession and
	 * initGuestEnv set it, and prepareEnv sets it to null when building an Env fails.
	 */
	public static final String COOKIE_SID = "MAP_DOM_SID";

	public static final String BREAK = "BREAK";
	public static final String CURRVIEW = "CURRVIEW";
	public static final String CURRDOC = "CURRDOC";
	public static final String CURRROWSET = "CURRROWSET";
	public static final String CURRROW = "CURRROW";
	public static final String CURRDBLOCATION = "CURRDBLOCATION";
	public static final String UISTATUSJS = "UISTATUSJS";

	public static final String SETVISIBLE = "SETVISIBLE";
	public static final String SETENABLE = "SETENABLE";

	public static final String LEVELFIELD = "__LEVEL";
	public static final String LEAFFIELD = "__ISLEAF";

	/**
	 * Turned off by the server.generateYigoCss property in initConstant; generateYigoCss returns
	 * at once when this is false.
	 */
	private static boolean generateCssEnabled = true;

	private static boolean guardFlag = false;

	private static final Map dealCacheMap = new HashMap();

	/**
	 * Set to true before the build script runs, so a failed database creation is logged once and
	 * not tried again.
	 */
	private static boolean databaseInitDone = false;

	/**
	 * Maps a session number to the time its login was last reloaded from S_LOGIN; it is wrapped as
	 * synchronized because request threads share it, and it starts with capacity 1024 and load
	 * factor 0.9.
	 */
	private static final Map sessionLastCheck = Collections.synchronizedMap(new HashMap(1024, 0.9f));
	
	/**
	 * False until init or init(boolean) completes initRuntime; setNeedInit(true) sets it back so
	 * the next init call runs again.
	 */
	private static Boolean initDone = false;

	private static boolean yigoIntfInitDone = false;

	/**
	 * First part of every context seed; it is "S0" when the server.alias property is not set.
	 */
	private static final String serverAlias = SharedBundle.getProperties("server.alias", "S0");

	/**
	 * Guards contextSeedPrefix and the sequence request in getContextSeed(Env) so that concurrent
	 * callers see the same prefix change.
	 */
	private static final ReentrantLock seedLock = new ReentrantLock();

	/**
	 * The alias followed by the current time in yyMMddhhmm form, built on first use and rebuilt
	 * when a sequence reaches 33554431.
	 */
	private static String contextSeedPrefix = null;

	/**
	 * Path suffixes relative to the server config root, ending in the platform separator, so on
	 * Unix this one is "Module/SCM/Bill/"; initAllMenuData uses ALLMENU_PATH_POSTFIX.
	 */
	public static final String BILL_PATH_POSTFIX = "Module" + File.separator + "SCM" + File.separator + "Bill"
			+ File.separator;
	public static final String ALLMENU_PATH_POSTFIX = "System" + File.separator + "flash" + File.separator;
	public static final String SUBSYSTEM_PATH_POSTFIX = "SubSystem" + File.separator;
	public static final String SCM_PATH_POSTFIX = "Module" + File.separator + "SCM" + File.separator;
	public static final String ITEM_PATH_POSTFIX = "Module" + File.separator + "Item" + File.separator;
	public static final String DS_PATH_POSTFIX = "Module" + File.separator + "SCM" + File.separator + "Bill"
			+ File.separator + "DataSource" + File.separator;
	public static final String MAP_PATH_POSTFIX = "Module" + File.separator + "SCM" + File.separator + "Map"
			+ File.separator;

	/**
	 * Shared listener and startup objects; doInitYigoIntf installs them only where no listener or
	 * App instance is registered yet.
	 */
	public static final MidSrvRFCListener WEB_RFCLISTENER = new WebRfcListener();
	public static final IStartup WEB_STARTUP = new StartupAdapterImpl();

	public final static void dealCache(IContext ctx, Object[] args) {
		String value = VarUtil.toString(args[0]);

		if (dealCacheMap.containsKey(value)) {
			Object context = dealCacheMap.get(value);
		}
	}

	/**
	 * initConstant treats a blank or null result from here as "keep the built-in default".
	 */
	public static final String getProperty(String key) {
		return SharedBundle.getProperties(key, false);
	}

	public static final String getProperty(String key, String defaultValue) {
		return SharedBundle.getProperties(key, defaultValue);
	}

	/**
	 * Runs DBDeploy.xml from the server config directory as an Ant project: the script is parsed
	 * first, then the connection and admin values are set as project properties, and then the
	 * default target runs.
	 */
	public static void generateDB(String DSN, String appCode, String adminCode, String adminPass, int dbType,
			String dbDriver, String connURL, String sysURL, String sysUserID, String sysPass, String userID,
			String userPass) {
		File buildFile = new File(SharedBundle.getServerConfigPath() + File.separator + "DBDeploy.xml");

		// A missing script raises BKError 12345 before any Ant object does any work.
		if (!buildFile.exists()) {
			throw new BKError(12345, null, "未找到建库脚本.");
		}

		Project project = new Project();

		try {
			DefaultLogger logger = new DefaultLogger();
			logger.setErrorPrintStream(System.err);
			logger.setOutputPrintStream(System.out);
			// Level 2 is Ant's MSG_INFO, so info, warning and error messages reach stdout and
			// stderr, while verbose and debug messages do not.
			logger.setMessageOutputLevel(2);
			project.addBuildListener(logger);
			// The build-started event is fired before init and parse so the logger sees the whole
			// build; fireBuildFinished is sent on both the success path and the BuildException
			// path.
			project.fireBuildStarted();
			project.init();
			ProjectHelper projHelper = ProjectHelper.getProjectHelper();
			projHelper.parse(project, buildFile);

			project.setProperty("yigo.DSN", DSN);
			project.setProperty("yigo.appCode", appCode);
			project.setProperty("yigo.adminCode", adminCode);
			project.setProperty("yigo.adminPass", adminPass);
			project.setProperty("jdbc.newUser", userID);
			project.setProperty("jdbc.newPass", userPass);
			// The numeric database type is passed as text, so 3 becomes "3".
			project.setProperty("jdbc.dbtype", "" + dbType);
			project.setProperty("jdbc.driver", dbDriver);
			project.setProperty("jdbc.url", connURL);
			project.setProperty("jdbc.system.url", sysURL);
			project.setProperty("jdbc.system.userid", sysUserID);
			project.setProperty("jdbc.system.password", sysPass);

			project.executeTarget(project.getDefaultTarget());
			project.fireBuildFinished(null);
		} catch (BuildException e) {
			// Listeners get the failure first, then the exception is rethrown after conversion by
			// BKException.dealEx.
			project.fireBuildFinished(e);

			throw BKException.dealEx(e);
		}
	}

	/**
	 * Does nothing unless DataConstant.CREATEDB is true, which initConstant sets from
	 * server.db.createdb, so initConstant has to run first for that setting to apply.
	 */
	public static void initDatabase() {
		if (!DataConstant.CREATEDB) {
			return;
		}
		if (!databaseInitDone) {
			// Double-checked locking on the class object means only the first caller builds the
			// database; later callers see the flag and return.
			synchronized (WebContext.class) {
				if (!databaseInitDone) {
					databaseInitDone = true;

					// Every connection value comes from the default DSN, including the system
					// account used to create the user and the new user's own login.
					String DSN = EnvUtil.getDefaultDSN();
					int dbType = EnvUtil.getDefaultDBType();
					String connURL = EnvUtil.getConnURLByDSN(DSN);
					String connDriver = EnvUtil.getConnDriverByDSN(DSN);
					String connUser = EnvUtil.getConnUserByDSN(DSN);
					String connPass = EnvUtil.getConnPassByDSN(DSN);
					String connSysURL = EnvUtil.getConnSysURLByDSN(DSN);
					String connSysUser = EnvUtil.getConnSysUserByDSN(DSN);
					String connSysPass = EnvUtil.getConnSysPassByDSN(DSN);
					try {
						// The admin code and encoded password are passed unchanged to the script
						// as yigo.adminCode and yigo.adminPass, and appCode is null.
						generateDB(DSN, null, "ADMINISTRATOR", "53533B3B5A5A343453533B3B5A5A3333131351513E3E5555",
								dbType, connDriver, connURL, connSysURL, connSysUser, connSysPass, connUser, connPass);
					} catch (Throwable t) {
						// Failures are logged and not thrown, so startup continues without the
						// database.
						DebugUtil.error(t);
					}
				}
			}
		}
	}

	/**
	 * Each setting below overwrites its DataConstant or EnvUtil static only when its value is
	 * non-blank, so a missing key keeps the earlier value. The cloud properties block runs first,
	 * and any error from it is printed and ignored.
	 */
	public final static void initConstant() {
		try {
			String dsn = EnvUtil.getLocalDefaultDSN();
			Env env = EnvUtil.createEnv(dsn, Integer.valueOf(EnvUtil.getLocalDBTypeByDSN(dsn)));
			IProperties prop = SharedBundle.getCloudProperties();
			if (prop != null) {
				// Asks the cloud properties source, when one is registered, to load
				// "server.allproperties" using an Env built for the local default DSN.
				prop.getProperties(env, "server.allproperties");
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}

		String prop = getProperty("server.ignoreerrstack");
		if (!StringUtil.isBlankOrNull(prop)) {
			DataConstant.IGNOREERRSTACK = VarUtil.toBool(prop);
		}

		prop = getProperty("server.debug");
		if (!StringUtil.isBlankOrNull(prop)) {
			DataConstant.ISDEBUG = VarUtil.toBool(prop);
		}

		prop = getProperty("server.usesession");
		if (!StringUtil.isBlankOrNull(prop)) {
			DataConstant.USESESSION = VarUtil.toBool(prop);
		}

		prop = getProperty("server.safeCall");
		if (!StringUtil.isBlankOrNull(prop)) {
			DataConstant.SAFECALL = VarUtil.toBool(prop);
		}

		prop = getProperty("server.db.createdb");
		if (!StringUtil.isBlankOrNull(prop)) {
			DataConstant.CREATEDB = VarUtil.toBool(prop);
		}

		// Forced to false here, whatever the configuration says.
		DataConstant.STARTWITHAPP = false;

		// How requests reach the middle tier (RequestType: HTTP, RMI, BIO); in process when not set.
		prop = SharedBundle.getServerMethod();
		if (!StringUtil.isBlankOrNull(prop)) {
			// The name is upper-cased before the enum lookup, so "rmi" matches RMI; a name that
			// matches no constant throws IllegalArgumentException out of initConstant.
			Request.TYPE = RequestType.valueOf(prop.toUpperCase());
		}

		// Defaults to true; only an explicit server.dev.alwaysloadserverjars value can turn it
		// off.
		DataConstant.DEV_ALWAYSLOADSERVERJARS = true;

		prop = getProperty("server.dev.alwaysloadserverjars");
		if (!StringUtil.isBlankOrNull(prop)) {
			DataConstant.DEV_ALWAYSLOADSERVERJARS = VarUtil.toBool(prop);
		}

		prop = getProperty("server.pageRowCount");
		if (!StringUtil.isBlankOrNull(prop)) {
			DataConstant.WEB_PAGEROWCOUNT = VarUtil.toInt(prop);
		}

		// The default "true" keeps CSS generation on unless the property says otherwise.
		prop = getProperty("server.generateYigoCss", "true");
		if (!StringUtil.isBlankOrNull(prop)) {
			generateCssEnabled = VarUtil.toBool(prop);
		}
		// The login and guest settings come from the "Login" section of the login UI ini file, not
		// from server properties; LOGIN_CONFIG is stored in lower case.
		prop = IniUtil.getLoginUIIni("Login", "LOGIN_CONFIG");
		if (!StringUtil.isBlankOrNull(prop)) {
			DataConstant.LOGIN_CONFIG = prop.toLowerCase();
		}

		prop = IniUtil.getLoginUIIni("Login", "GUEST_CORPID");
		if (!StringUtil.isBlankOrNull(prop)) {
			EnvUtil.GUEST_COPRID = VarUtil.toInt(prop);
		}

		prop = IniUtil.getLoginUIIni("Login", "GUEST_ROLEID");
		if (!StringUtil.isBlankOrNull(prop)) {
			EnvUtil.GUEST_ROLEID = VarUtil.toInt(prop);
		}

		prop = IniUtil.getLoginUIIni("Login", "GUEST_OPERATORID");
		if (!StringUtil.isBlankOrNull(prop)) {
			EnvUtil.GUEST_OPERATORID = VarUtil.toInt(prop);
		}

		prop = IniUtil.getLoginUIIni("Login", "GUEST_USERCODE");
		if (!StringUtil.isBlankOrNull(prop)) {
			EnvUtil.GUEST_USERCODE = prop;
		}

		prop = IniUtil.getLoginUIIni("Login", "GUEST_OPERATOR_CODE");
		if (!StringUtil.isBlankOrNull(prop)) {
			EnvUtil.GUEST_OPERATOR_CODE = prop;
		}

		prop = IniUtil.getLoginUIIni("Login", "GUEST_ROLE_CODE");
		if (!StringUtil.isBlankOrNull(prop)) {
			EnvUtil.GUEST_ROLE_CODE = prop;
		}

		prop = IniUtil.getLoginUIIni("Login", "USE_GP_CORPORATION");
		if (!StringUtil.isBlankOrNull(prop)) {
			EnvUtil.USE_GP_CORPORATION = VarUtil.toBoolean(prop);
		}

		// Copies the debug flag, so this line has to stay after server.debug is read above.
		DataConstant.SHOWMONITOR = DataConstant.ISDEBUG;
	}

	/**
	 * A null context unbinds the thread's context. Otherwise the context is bound, and the first
	 * context seen while no global server is recorded supplies it as "host:port" together with the
	 * service name.
	 */
	public final static void setLocalContext(IContext theCTX) {
		if (theCTX == null) {
			ContextUtil.remove();
		} else {
			ContextUtil.set(theCTX);

			if (StringUtil.isBlankOrStrNull(Env.getGServer())) {
				Env.setGServer(theCTX.getServerName() + ":" + theCTX.getServerPort());
				Env.setGService(theCTX.getServiceName());
			}

			initAppListener();

		}

	}

	/**
	 * When a login center is registered, it receives the context (null included) and doSetContext
	 * is skipped even if doSession is true.
	 */
	public final static void setContext(IContext theCTX, boolean doSession) {
		setLocalContext(theCTX);
		ILoginCenter loginCenter = EnvUtil.getLoginCenter();
		if (loginCenter != null) {
			loginCenter.setContext(theCTX);
			return;

		}
		if (doSession) {
			doSetContext(theCTX);

		}

	}

	public final static void setContext(IContext theCTX) {
		setContext(theCTX, true);
	}

	public final static void removeContext() {
		// With null, setLocalContext unbinds the thread's context, and doSetContext returns at
		// once.
		setContext(null, true);
	}

	/**
	 * refInit records whether a branch has already settled the Env's session id; if none has, the
	 * block at the end writes dsnSessionID into the Env and the cookie.
	 */
	public final static void doSetContext(IContext theCTX) {
		if (theCTX == null) {
			return;
		}

		RefParameter refInit = new RefParameter(Boolean.valueOf(false));
		// A session number of zero or less means the request is not logged in and gets a guest
		// Env.
		String dsnSessionID = ContextUtil.getDSNSessionID(theCTX);
		int sessionID = EnvUtil.getSessionID(dsnSessionID);
		Env env = null;

		// Without HTTP sessions, Envs are cached in VariableFacade under their DSN session id.
		if (!DataConstant.USESESSION) {
			if (!VariableFacade.existsEnv(dsnSessionID)) {
				env = prepareEnv(theCTX, dsnSessionID, sessionID, refInit);
				if (((Boolean) refInit.getValue()).booleanValue()) {
					// A freshly built guest Env gets a new DSN session id, so the id and the
					// number are read again from it.
					dsnSessionID = env.getDSNSessionID();
					sessionID = EnvUtil.getSessionID(dsnSessionID);
				}
				// Only logged-in Envs are cached, so a guest Env is built again on each request.
				if (sessionID > 0) {
					VariableFacade.setEnv(dsnSessionID, env);
				}
			} else {
				// A cached Env is reused and its login is reloaded on every request in this mode;
				// refInit stays false, so the end block also rewrites the id and the cookie.
				env = VariableFacade.getEnv(dsnSessionID);

				theCTX.setEnv(env);
				if (sessionID > 0) {
					loadSessionEnv(theCTX, dsnSessionID, sessionID);
				} else {
					theCTX.setCookie("MAP_DOM_SID", dsnSessionID);
				}
			}
		} else {
			HttpServletRequest request = (HttpServletRequest) theCTX.getRequest();
			HttpSession session = request.getSession();
			// In session mode the Env lives in the HttpSession under "__env", and the client id is
			// kept beside it under "__clientID".
			env = (Env) session.getAttribute("__env");
			if (env == null) {
				env = prepareEnv(theCTX, dsnSessionID, sessionID, refInit);
				if (((Boolean) refInit.getValue()).booleanValue()) {
					dsnSessionID = env.getDSNSessionID();
					sessionID = EnvUtil.getSessionID(dsnSessionID);
				}
				session.setAttribute("__env", env);
				session.setAttribute("__clientID", env.getClientID());
			} else {
				String clientID = env.getClientID();

				Object cClientID = session.getAttribute("__clientID");
				// An empty stored client id is filled from the Env, so the first request after a
				// restart does not count as a client change.
				if (StringUtil.isBlankOrNull(cClientID)) {
					cClientID = clientID;
					session.setAttribute("__clientID", clientID);
				}

				// A stored client id shorter than 5 characters clears the session with "NVL". A
				// different, real client id in the Env also clears it, using the stored id when
				// the Env's id has at least 5 characters: stored "ABCDE" with Env id "XYZ12"
				// clears with "ABCDE", while Env id "XY" clears with "NVL".
				if (StringUtil.isBlankOrNull(cClientID) || cClientID.toString().length() < 5) {
					doClearSession(theCTX, env, "NVL");
				} else if (!StringUtil.isBlankOrNull(clientID) && !"NVL".equalsIgnoreCase(clientID)
						&& !cClientID.equals(clientID)) {
					if (clientID.length() >= 5) {
						doClearSession(theCTX, env, cClientID.toString());
					} else {
						doClearSession(theCTX, env, "NVL");
					}
				}

				// Read again because doClearSession may have replaced the DSN session id with one
				// whose session number is 0, which skips the login check below.
				sessionID = EnvUtil.getSessionID(env.getDSNSessionID());
				theCTX.setEnv(env);
				if (sessionID > 0) {
					// Contexts that ContextUtil flags as bypassing the session check skip the
					// reload and leave refInit false, so the end block rewrites the id and the
					// cookie.
					boolean isBypass = ContextUtil.ignoreCheckSession(theCTX);
					if (!isBypass) {
						boolean validSession = true;
						if (sessionID > 0) {
							if (sessionLastCheck.size() > 100000) {
								// Clearing the whole map above 100000 entries bounds its memory;
								// afterwards every session reloads once on its next request.
								sessionLastCheck.clear();
							}
							// the login of a session is reloaded at most once every three minutes
							Long lastUseTime = (Long) sessionLastCheck.get(Integer.valueOf(sessionID));
							// If the last reload was at time t, a request at t+120000 ms skips the
							// reload, while one at t+200000 ms reloads and records the new time.
							if (lastUseTime != null
									&& System.currentTimeMillis() - lastUseTime.longValue() <= 180000L) {
								validSession = false;

							}

						}
						if (validSession) {
							loadSessionEnv(theCTX, env.getDSNSessionID(), sessionID);
							sessionLastCheck.put(Integer.valueOf(sessionID), Long.valueOf(System.currentTimeMillis()));

						}

						// Marks the Env as settled so the end block leaves the id and the cookie
						// as loaded.
						refInit.setValue(Boolean.valueOf(true));

					}

				} else {
					refInit.setValue(Boolean.valueOf(true));

				}

			}

		}

		if (!((Boolean) refInit.getValue()).booleanValue()) {
			// Reached when no branch settled the Env; the current id is committed to the Env and
			// sent back in the cookie.
			env.setDSNSessionID(dsnSessionID, true);
			theCTX.setCookie("MAP_DOM_SID", dsnSessionID);

		}

	}

	/**
	 * A positive session number is checked by SysLoginV8.checkSession. Any throwable there is
	 * logged without its details and leaves ok false. On failure the session is cleared unless
	 * guestOK is set and the operator is the guest operator id. When initCTX is true, the context
	 * is bound at the start and unbound in the finally block.
	 */
	public final static boolean checkLogin(MBillContext ctx, boolean initCTX, boolean guestOK) {
		Env env = null;
		boolean ok = false;
		try {
			if (initCTX) {
				setContext(ctx, true);
			}

			env = ctx.getEnv();
			int sessionID = env.getSessionID();
			if (sessionID > 0) {
				SysLoginV8.checkSession(ctx);

				ok = true;
			}
		} catch (Throwable t) {
			DebugUtil.error("!!!Exception in WebContext.checkLogin()!!!");
		} finally {
			// When env is still null, for example because setContext threw, nothing is cleared and
			// false is returned.
			if (!ok && env != null) {
				if (guestOK && env.getOperatorID() == EnvUtil.GUEST_OPERATORID) {
					ok = true;
				} else {
					dealClearSession(ctx, env, env.getClientID());
				}
			}
			if (initCTX) {
				setContext(null, true);
			}
		}
		return ok;
	}

	public final static boolean checkLogin(MBillContext ctx, boolean initCTX) {
		return checkLogin(ctx, initCTX, false);
	}

	/**
	 * In session mode the stored Env and client id are removed, so the next request builds a fresh
	 * Env. The Env then gets a new DSN session id made from clientID, its DSN without prefix and
	 * session number 0, and the cookie is set to match, which makes later requests guests.
	 */
	public final static void dealClearSession(IContext theCTX, Env env, String clientID) {
		HttpSession session;
		if (DataConstant.USESESSION) {
			HttpServletRequest request = (HttpServletRequest) theCTX.getRequest();
			if (request != null) {
				session = request.getSession();
				if (session != null) {
					session.removeAttribute("__env");
					session.removeAttribute("__clientID");
				}
			}

		}
		String newSession = EnvUtil.createDSNSessionID(clientID, env.getDSNWithNoPrefix(), 0);

		env.setDSNSessionID(newSession, true);
		theCTX.setCookie("MAP_DOM_SID", newSession);
	}

	public final static void dealClearSession(IContext theCTX) {
		dealClearSession(theCTX, theCTX.getEnv(), theCTX.getEnv().getClientID());
	}

	/**
	 * After clearing, a login request returns quietly; every other case, including a null context,
	 * goes on to UICommand.overSession(0).
	 */
	public final static void doClearSession(IContext theCTX, Env env, String clientID) {
		if (theCTX != null) {
			dealClearSession(theCTX, env, clientID);

			if (ContextUtil.isDoLogin(theCTX)) {
				return;
			}
		}
		UICommand.overSession(0);
	}

	public final static void doClearSession(IContext theCTX) {
		if (theCTX != null) {
			Env env = theCTX.getEnv();
			String clientID = env.getClientID();

			doClearSession(theCTX, env, clientID);
		} else {
			UICommand.overSession(0);
		}
	}

	/**
	 * Stores the inverse: setNeedInit(true) makes initDone false, so the next init call runs
	 * initRuntime again.
	 */
	public static void setNeedInit(boolean needInit) {
		initDone = Boolean.valueOf(!needInit);
	}

	/**
	 * Empty hook; setLocalContext calls it for every non-null context.
	 */
	public static void initAppListener() {
	}

	public static void doInitAppListener() {

	}

	/**
	 * A registered login center can take over by returning INTERCEPT. Otherwise the S_LOGIN row
	 * has to match both the session number and the full DSN session id (WSID), and the operator,
	 * role and, when enabled, corporation names come from left joins.
	 */
	private static void loadSessionEnv(IContext theCTX, String DSNSessionID, int sessionID) {
		ILoginCenter loginCenter = EnvUtil.getLoginCenter();
		if ((loginCenter != null)
				&& (loginCenter.initLoginEnv(theCTX, DSNSessionID, sessionID) == IntfType.INTERCEPT)) {
			return;

		}
		BKRowSet rs = null;
		try {
			Env env = theCTX.getEnv();

			if (EnvUtil.USE_GP_CORPORATION) {
				rs = theCTX.getDBM().getPrepareResultSet("select s.SESSIONID, s.CORPID, s.OPERATORID, s.ROLEID, s.WSID, o.CODE, o.NAME, r.NAME as ROLENAME, c.NAME as CORPNAME from S_LOGIN s "
						+ "left join GP_OPERATOR o on s.OPERATORID=o.ID "
						+ "left join GP_CORPORATION c on s.CORPID=c.ID "
						+ "left join GP_ROLES r on s.ROLEID=r.ID where s.SESSIONID=? and s.WSID=?",
						new Object[] { Integer.valueOf(sessionID), DSNSessionID });
			} else {
				rs = theCTX.getDBM().getPrepareResultSet("select s.SESSIONID, s.CORPID, s.OPERATORID, s.ROLEID, s.WSID, o.CODE, o.NAME, r.NAME as ROLENAME from S_LOGIN s "
						+ "left join GP_OPERATOR o on s.OPERATORID=o.ID "
						+ "left join GP_ROLES r on s.ROLEID=r.ID where s.SESSIONID=? and s.WSID=?",
						new Object[] { Integer.valueOf(sessionID), DSNSessionID });
			}
			if (rs.bkFirst()) {
				env.setSessionID(sessionID);
				if (EnvUtil.USE_GP_CORPORATION) {
					env.setCorpID(rs.bkGetInt("CORPID"));
					env.setCorpName(rs.bkGetString("CORPNAME"));
				}
				env.setOperatorID(rs.bkGetInt("OPERATORID"));
				env.setUserCode(rs.bkGetString("CODE"));
				env.setUserName(rs.bkGetString("NAME"));

				// With merged role rights, the role list holds every GP_OPTROLE role of the
				// operator; the array is sized by bkSize, so an operator with no rows gets an
				// empty list. RoleID still comes from the login row.
				if (BillMetaUtil.getBillMetaData().MergeRoleRights) {
					BKRowSet roleRs = theCTX.getDBM().getPrepareResultSet("select ROLEID from GP_OPTROLE where OPTID=?",
							new Object[] { env.getOperatorID() });
					Integer[] roles = new Integer[roleRs.bkSize()];

					if (roleRs.bkFirst()) {
						int idx = 0;
						do {
							roles[(idx++)] = Integer.valueOf(roleRs.bkGetInt("ROLEID"));
						} while (roleRs.bkNext());
					}

					env.setRoleList(roles);
				} else {
					env.setRoleList(new Integer[] { Integer.valueOf(rs.bkGetInt("ROLEID")) });
				}

				env.setRoleID(rs.bkGetInt("ROLEID"));
				env.setRoleName(rs.bkGetString("ROLENAME"));
				env.setDSNSessionID(DSNSessionID, true);
			} else {
				// No matching login: a guest Env is built first, then dealClearSession issues
				// another zero-session id from the client id, and its id and cookie win because it
				// runs last.
				initGuestEnv(theCTX, DSNSessionID, env.getDSNWithNoPrefix());

				dealClearSession(theCTX, env, env.getClientID());
			}
		} catch (Throwable t) {
			throw BKException.dealEx(t);
		} finally {
			// The login row set is closed on every path; errors are converted by
			// BKException.dealEx and rethrown.
			CloseUtil.close(rs);
		}
	}

	public final static void initGuestEnv(IContext theCTX, String DSNSessionID) {
		// A null DSN makes initGuestEnv use the default DSN and database type.
		initGuestEnv(theCTX, DSNSessionID, null);
	}

	/**
	 * The INITENV attribute marks the context while the guest Env is being built and is removed in
	 * finally, even on failure. The result has session number 0, an empty role list and a new DSN
	 * session id, which is also written to the cookie.
	 */
	public final static void initGuestEnv(IContext theCTX, String DSNSessionID, String theDSN) {
		try {
			theCTX.setAttribute("INITENV", Boolean.valueOf(true));
			Env env = theCTX.getEnv();

			if (StringUtil.isBlankOrStrNull(Env.getGServer())) {
				Env.setGServer(SharedBundle.getAppServer());
				Env.setGService(SharedBundle.getAppService());
			}
			if (!StringUtil.isBlankOrNull(theDSN)) {
				env.setDBType(EnvUtil.getDBTypeByDSN(theDSN));
				env.setDSN(theDSN);
			} else {
				env.setDBType(EnvUtil.getDefaultDBType());
				env.setDSN(EnvUtil.getDefaultDSN());
			}

			// When GUEST_OPERATOR_CODE is set, the operator id is looked up by code; if no row is
			// found, the numeric GUEST_OPERATORID from the ini file is used instead.
			if (StringUtil.isBlankOrNull(EnvUtil.GUEST_OPERATOR_CODE)) {
				env.setOperatorID(EnvUtil.GUEST_OPERATORID);
			} else {
				String sql = "select ID from GP_OPERATOR where CODE='" + EnvUtil.GUEST_OPERATOR_CODE + "'";
				BKRowSet rs = BKMSysBase.SysDBQuery_DBQuery(sql, false, env);
				if (rs.bkSize() > 0) {
					env.setOperatorID(rs.bkGetInt("ID"));
				} else {
					env.setOperatorID(EnvUtil.GUEST_OPERATORID);
				}
			}

			env.setCorpID(EnvUtil.GUEST_COPRID);

			env.setRoleList(new Integer[0]);

			Integer roleID = null;
			// The role is resolved the same way: by GUEST_ROLE_CODE when set and found, otherwise
			// GUEST_ROLEID.
			if (!StringUtil.isBlankOrNull(EnvUtil.GUEST_ROLE_CODE)) {
				String sql = "select ID from GP_ROLES where CODE='" + EnvUtil.GUEST_ROLE_CODE + "'";
				BKRowSet rs = BKMSysBase.SysDBQuery_DBQuery(sql, false, env);
				if (rs.bkSize() > 0) {
					roleID = Integer.valueOf(rs.bkGetInt("ID"));
				} else {
					roleID = Integer.valueOf(EnvUtil.GUEST_ROLEID);
				}
			} else {
				roleID = Integer.valueOf(EnvUtil.GUEST_ROLEID);
			}

			env.setRoleID(roleID.intValue());

			env.setSessionID(0);

			String newSession = EnvUtil.createDSNSessionID(DSNSessionID, env.getDSNWithNoPrefix(), 0);
			env.setDSNSessionID(newSession, true);

			theCTX.setCookie("MAP_DOM_SID", newSession);
		} catch (Throwable t) {
			throw BKException.dealEx(t);
		} finally {
			theCTX.removeAttribute("INITENV");
		}
	}

	/**
	 * The DSN is chosen in this order: the __dsn parameter (treating "undefined" and "nvl" as
	 * absent), then the DSN held in the session id, then the default. A new Env is built only when
	 * the context has none, and only then is refInit set true.
	 */
	private final static Env prepareEnv(IContext theCTX, String DSNSessionID, int sessionID, RefParameter refInit) {
		try {
			String DSN = VarUtil.toString(theCTX.getParameter("__dsn"));

			if ("undefined".equals(DSN) || "nvl".equalsIgnoreCase(DSN)) {
				DSN = null;
			}
			if (StringUtil.isBlankOrStrNull(DSN)) {
				DSN = EnvUtil.getDSN(DSNSessionID);
			}

			if (StringUtil.isBlankOrStrNull(DSN)) {
				DSN = EnvUtil.getDefaultDSN();
			}

			Env env = theCTX.getEnv();
			if (env == null) {
				env = EnvUtil.createEnv(DSN);
				theCTX.setEnv(env);
				if (sessionID <= 0) {
					initGuestEnv(theCTX, DSNSessionID, DSN);
					DSNSessionID = env.getDSNSessionID();
				} else {
					loadSessionEnv(theCTX, DSNSessionID, sessionID);
				}
				if (refInit != null) {
					refInit.setValue(Boolean.valueOf(true));
				}
			}
			// Writes the id and the DSN into the Env only when both are non-blank.
			if ((!StringUtil.isBlankOrNull(DSN)) && (!StringUtil.isBlankOrNull(DSNSessionID))) {
				env.setDSNSessionID(DSNSessionID, true);
				env.setDSN(DSN);
			}

			return env;
		} catch (Throwable t) {
			// On failure the cookie is cleared so the browser does not send the failing id again,
			// then the error is rethrown.
			theCTX.setCookie("MAP_DOM_SID", null);

			throw BKException.dealEx(t);
		}
	}

	public final static IContext getContext() {
		return ContextUtil.get();
	}

	/**
	 * Returns the thread's context itself when its AutoCommitUI attribute is Boolean.FALSE. A
	 * context with a response is wrapped with the given Env in EnvBillContext. Otherwise a
	 * MidBillContext is created that does not depend on any request.
	 */
	public final static IContext getRequestContext(Env env) throws Throwable {
		IContext ctx = ContextUtil.get();
		if ((ctx != null) && (ctx.getAttribute("AutoCommitUI") == Boolean.FALSE)) {
			return ctx;
		}
		if ((ctx != null) && (ctx.getResponse() != null)) {
			return new EnvBillContext(ctx, env);
		}
		return new MidBillContext(env);
	}

	public final static String getContextSeed(MBillContext ctx) {
		return getContextSeed(ctx.getEnv());
	}

	/**
	 * Under seedLock, the sequence comes from SysAutoNumber.requestID keyed by the current prefix,
	 * and the seed is prefix + sequence. Once the sequence reaches 33554431 (2^25 − 1), the prefix
	 * is rebuilt from the current time, so later numbering uses a new key; the seed returned by
	 * that call already carries the new prefix.
	 */
	@SneakyThrows
	public final static String getContextSeed(Env env) {
		try {
			seedLock.lock();
			if (contextSeedPrefix == null) {
				String datePart = DateUtil.getCurrTimeStr("yyMMddhhmm");
				contextSeedPrefix = serverAlias + datePart;
			}
			int seq = SysAutoNumber.requestID(env, contextSeedPrefix, 1);
			if (seq >= 33554431) {
				String datePart = DateUtil.getCurrTimeStr("yyMMddhhmm");
				contextSeedPrefix = serverAlias + datePart;
			}
			return contextSeedPrefix + seq;
		} finally {
			seedLock.unlock();
		}
	}

	@SneakyThrows
	public final static String getContextSeed(HttpServletRequest req, HttpServletResponse resp) {
		if (contextSeedPrefix == null) {
			String datePart = DateUtil.getCurrTimeStr("yyMMddhhmm");
			contextSeedPrefix = serverAlias + datePart;
		}
		HttpSession session = req.getSession(true);
		Integer seq = (Integer) session.getAttribute("__SessionContextID");
		if (seq == null) {
			seq = Integer.valueOf(0);
		} else {
			seq = Integer.valueOf(seq.intValue() + 1);
		}
		if (seq.intValue() >= 33554431) {
			String datePart = DateUtil.getCurrTimeStr("yyMMddhhmm");
			contextSeedPrefix = serverAlias + datePart;
			seq = Integer.valueOf(0);
		}
		session.setAttribute("__SessionContextID", seq);
		return contextSeedPrefix + seq;
	}

	/**
	 * Loads the menu tree once, under a lock on the shared menu data. In process
	 * (RequestType.DEFAULT) it reads AllMenus.xml from the config directory through a
	 * case-insensitive path lookup and resolves further files locally; otherwise it downloads the
	 * file and resolves further files through downloads.
	 */
	public final static BillMetaAllMenuData initAllMenuData() {
		try {
			BillMetaAllMenuData md = BillMetaUtil.getBillMetaData().MetaAllMenuData;
			if (md.menuRoot == null) {
				synchronized (md) {
					if (md.menuRoot == null) {
						if (Request.TYPE == RequestType.DEFAULT) {
							String rootPath = SharedBundle.getServerConfigPath();

							String menuFileName = rootPath + File.separator + ALLMENU_PATH_POSTFIX + "AllMenus.xml";
							String menuPath = FilePathIngoreCase.getPath(menuFileName);
							byte[] content = FileUtil.readFile(menuPath);
							md.menuRoot = UtilXml.XmlByte2Element(content);
							md.load(new LocalFileResolver(rootPath));
						} else {
							byte[] content = FileDownload.instance.downloadFile("/System/flash/AllMenus.xml", true);
							md.menuRoot = UtilXml.XmlByte2Element(content);
							md.load(new DownloadFileResolver());
						}
					}
				}
			}
			return md;
		} catch (Throwable t) {
			throw BKException.dealEx(t);
		}
	}

	public final static void singleProcess() {
		singleProcess(true);
	}

	/**
	 * With initInServerPath, the working directory becomes the server path. The constant,
	 * database, wiring and OS checks abort startup on failure, while config conversion, table
	 * creation and data import only log their errors. Dynamic compilation must return "success",
	 * and any other text becomes the RuntimeException message.
	 */
	public final static void singleProcess(boolean initInServerPath) {
		if (initInServerPath) {
			SharedBundle.setServerPath(System.getProperty("user.dir"));
		}

		DebugUtil.debug("Yigo contextInitialized!");
		try {
			initConstant();

			initDatabase();

			doInitYigoIntf();

			OsChecker.checkWindowsOs();
		} catch (Throwable t) {
			throw BKException.dealEx(t);
		}
		try {
			ConfigXMLtoBMC.configXMLtoBMC();

		} catch (Throwable e) {
			DebugUtil.error("配置从xml格式转化为bmc格式出错", e);
		}

		String result = MidInvokeDynamicMethod.compiler();
		if (!result.equals("success")) {
			throw new RuntimeException(result);
		}

		MBillContext ctx = null;

		try {
			YigoLicenseUtil.buildProductTableKeys();
		} catch (Throwable e) {
			throw new RuntimeException("根据配置标识产品报错", e);
		}

		try {
			// A single context serves table creation and the data import; it is completed and
			// closed in finally, and errors from setComplete are swallowed so that close still
			// runs.
			ctx = (MBillContext) MapContextLoader.createContext();

			try {
				DatabaseTableCreator tableCreator = new DatabaseTableCreator();
				tableCreator.createTable(ctx);
			} catch (Throwable e) {
				DebugUtil.error("根据配置初始化建表失败", e);
			}

			try {
				InitializeData.xml2db(ctx);
			} catch (Throwable e) {
				DebugUtil.error("初始化数据导入出错", e);
			}

		} finally {
			try {
				ctx.setComplete();
			} catch (Throwable e) {

			}
			CloseUtil.close(ctx);
		}

		// Passes false because the constants, database and service wiring were already set up
		// above.
		init(false);

		MapContextLoader.invokeInitInvokers();
		DebugUtil.debug("Yigo initialized!");
	}

	/**
	 * Same as init(true): it also runs initConstant, initDatabase and doInitYigoIntf.
	 */
	public final static void init() {
		synchronized (initDone) {
			if (initDone.booleanValue()) {
				return;
			}
			initRuntime(true);

			setNeedInit(false);
		}

	}

	public final static void init(boolean withRules) {
		synchronized (initDone) {
			if (initDone.booleanValue()) {
				return;
			}
			initRuntime(withRules);

			setNeedInit(false);
		}
	}

	/**
	 * SHOWMONITOR, which copies the debug flag, picks the Applet UI factories; otherwise the Model
	 * factories are used. The factories are installed before the UI init calls that follow, and
	 * then menus and icon CSS are produced.
	 */
	private static void initRuntime(boolean withRules) {
		try {
			if (withRules) {
				initConstant();

				initDatabase();

				doInitYigoIntf();

			}

			if (DataConstant.SHOWMONITOR) {
				BillUIFactory.setInstance(new AppletBillUIElementFactory());
				BillFormFactory.setInstance(new AppletBillFormUIElementFactory());
			} else {
				BillUIFactory.setInstance(new ModelBillUIElementFactory());
				BillFormFactory.setInstance(new ModelBillFormUIElementFactory());
			}

			BillUIGlobalInit.init();
			BillUIExp.init(BillMetaUtil.getBillMetaData());
			MBillFormula.initContext(BillMetaUtil.getBillMetaData());
			WebBillViewerContainer.init();

			BillUIHelp.initClientGlobalSetting(new BillPathFileResolver());

			initAllMenuData();

			generateYigoCss();

			try {
				// A failure to create the document indexer invoker is logged and does not stop
				// initialisation.
				MBillDoc.setBillDocIndexerInvoker(Factories.createBillDocIndexerInvoker(null));
			} catch (Throwable t) {
				DebugUtil.error(t);
			}

			// Any failure while reading the trial flag leaves it at 0, so TrialMode ends up false.
			int testFlag = 0;
			try {
				Env env = EnvUtil.createEnv(EnvUtil.getDefaultDSN());
				testFlag = BKMSysBase.SysLoginV8_GetTrialFlag(env);
			} catch (Throwable ex) {
			}

			BillUIAppConfig.TrialMode = testFlag == 1;
		} catch (Throwable t) {
			throw BKException.dealEx(t);
		}
	}

	/**
	 * The flag is set inside the lock and the wiring runs outside it, so only the first caller
	 * runs doInitYigoIntf and later callers return at once, even while that first run is still
	 * going.
	 */
	public static void initYigoIntf() {
		synchronized (WebContext.class) {
			if (yigoIntfInitDone) {
				return;
			}
			yigoIntfInitDone = true;
		}

		doInitYigoIntf();
	}

	/**
	 * The viewer manager and request factory are replaced on every call. The other singletons are
	 * set only when null, using double-checked locking on their owning class, so an earlier
	 * registration wins and later calls leave it in place.
	 */
	public static void doInitYigoIntf() {
		App.setWebViewerMgr((IBillViewerMgr) Factories.createBillViewerMgr(WebBillViewerManager.getInstance()));

		Request.FACTORY = new RequestFactoryImpl();
		if (BillDocument.getGenNewID() == null) {
			synchronized (BillDocument.class) {
				if (BillDocument.getGenNewID() == null) {
					BillDocument.setGenNewID(new BillIdGenerator());
				}
			}
		}
		if (ContextUtil.stub == null) {
			synchronized (ContextUtil.class) {
				if (ContextUtil.stub == null) {
					ContextUtil.stub = new MidUIStub();
				}
			}
		}
		if (App.getInstance() == null) {
			synchronized (App.class) {
				if (App.getInstance() == null) {
					App.init4Web(WEB_STARTUP);
				}
			}
		}
		if (MidSrvRFC.RFC_LISTENER == null) {
			synchronized (MidSrvRFC.class) {
				if (MidSrvRFC.RFC_LISTENER == null) {
					MidSrvRFC.RFC_LISTENER = WEB_RFCLISTENER;
				}
			}
		}
		if (PathUtil.PATHUTIL == null) {
			synchronized (PathUtil.class) {
				if (PathUtil.PATHUTIL == null) {
					PathUtil.PATHUTIL = new TmpDirPathUtil();
				}
			}
		}
		if (BillMetaUtil.getBillMetaMgr() == null) {
			synchronized (BillMetaUtil.class) {
				if (BillMetaUtil.getBillMetaMgr() == null) {
					BillMetaUtil.register(new BillMetaManager2());
				}
			}
		}
	}

	/**
	 * Rewrites the icon stylesheet under web2/css from scratch, since FileWriter truncates it,
	 * with one rule per icon across all meta tables, then copies it into web_src2/css when that
	 * directory exists. An error on one table is logged and the loop moves on; iconKeys is shared
	 * so that a key-and-config pair is written only once.
	 */
	public static void generateYigoCss() {
		String serverPath = SharedBundle.getServerPath();
		if (!generateCssEnabled) {
			return;
		}
		BufferedWriter writer = null;
		try {
			File srcCssFile = new File(serverPath, "web_src2/css/YIGO.icon.css");
			File dstCssFile = new File(serverPath, "web2/css/YIGO.icon.css");
			writer = new BufferedWriter(new FileWriter(dstCssFile));
			BillMetaData metaData = MBillMetaData.getBillMetaData();
			Set iconKeys = new HashSet();
			for (Iterator it = metaData.MetaTables.iterator(); it.hasNext();) {
				try {
					BillMetaTable ele = (BillMetaTable) it.next();
					String elementConfig = ele.getParentMetaData().configName;
					// "core" and the config path for a null config act as the fallback location
					// when an icon is missing from the table's own config.
					writeIconRules(ele, "core", SharedBundle.getConfigPath(null), elementConfig,
							SharedBundle.getConfigPath(elementConfig), writer, iconKeys);
				} catch (Throwable e) {
					DebugUtil.error(e);
				}
			}
			writer.flush();
			if (srcCssFile.getParentFile().exists())
				try {
					FileUtil.CopyFile(dstCssFile, srcCssFile);
				} catch (IOException e) {
					DebugUtil.error(e);
				}
		} catch (Throwable e) {
			DebugUtil.error(e);
		} finally {
			CloseUtil.close(writer);
		}
	}

	@SneakyThrows
	private static void writeIconRules(BillMetaTable ele, String type, String defaultPath, String config, String path,
			BufferedWriter writer, Set iconKeys) {
		// Collects the UI option keys plus the OptKey of each workflow item, when the linked table
		// has a workflow.
		List optKeys = ele.getLinkedTable().getUIOptKeys();
		if (ele.getLinkedTable().MetaWorkFlow != null) {
			for (Iterator it = ele.getLinkedTable().MetaWorkFlow.Elements.iterator(); it.hasNext();) {
				BillMetaWorkFlowItem item = (BillMetaWorkFlowItem) it.next();
				optKeys.add(item.OptKey);
			}
		}
		Iterator ix = optKeys.iterator();
		String appPath = SharedBundle.getServerPath();
		String type2 = type.toLowerCase();
		String config2 = config.toLowerCase();
		// A blank config name falls back to the type, so "" becomes "core".
		if (StringUtil.isBlankOrNull(config2)) {
			config2 = type2;
		}
		while (ix.hasNext()) {
			String key = (String) ix.next();
			BillMetaUIOpt opt = ele.getLinkedTable().getUIOpt(key);
			if (opt == null) {
				continue;
			}

			// Option key "Save" in config "Sales" gives "save-sales". The key is recorded before
			// its icon files are checked, so a later table with the same pair is skipped even when
			// this one wrote nothing.
			String key1 = opt.getKey().toLowerCase() + "-" + config2;
			if (iconKeys.contains(key1)) {
				continue;
			}
			iconKeys.add(key1);

			String icon = opt.Icon;
			String reservedIcon = opt.ReserveIcon;
			if (!StringUtil.isBlankOrNull(icon)) {
				// A name without an extension gets ".gif", so "save" becomes "save.gif".
				if (!icon.contains(".")) {
					icon = icon + ".gif";
				}
				String typePath = config2;
				String configPath = path;
				File iconPath = new File(configPath, "Module/SCM/Icon/" + icon);
				boolean iconDefault = false;
				// The icon is looked up in the config's Module/SCM/Icon folder first, then in the
				// default path, whose images go under the type folder. If it is in neither,
				// continue skips the rest of this key, including its reserved icon.
				if (!iconPath.exists()) {
					configPath = defaultPath;
					iconPath = new File(configPath, "Module/SCM/Icon/" + icon);
					if (!iconPath.exists())
						continue;
					iconDefault = true;
				}
				if (iconDefault) {
					typePath = type2;
				}

				// For example, ".btn-save-sales
				// {background-image:url('../../web2/img/yigo/sales/save.gif');}".
				writer.append(".btn-" + key1 + " {background-image:url('../../web2/img/yigo/" + typePath + "/"
						+ icon + "');}");
				writer.newLine();

				// The icon is copied into both the web_src2 and web2 image trees, with any old
				// file deleted first, and each copy is scaled to 25×25.
				File web_src = new File(appPath, "web_src2/img/yigo/" + typePath + "/" + icon);
				if (web_src.exists()) {
					web_src.delete();
				}
				FileUtil.CopyFile(iconPath, web_src);
				resizeImage(web_src, 25, 25);
				File web = new File(appPath, "web2/img/yigo/" + typePath + "/" + icon);
				if (web.exists()) {
					web.delete();
				}
				FileUtil.CopyFile(iconPath, web);
				resizeImage(web, 25, 25);
			}

			// Handled like the main icon, but with a "-r" class suffix and a background shorthand
			// marked !important.
			if (!StringUtil.isBlankOrNull(reservedIcon)) {
				if (!reservedIcon.contains(".")) {
					reservedIcon = reservedIcon + ".gif";
				}
				String typePath = config2;
				String configPath = path;
				File iconPath = new File(configPath, "Module/SCM/Icon/" + reservedIcon);
				boolean iconDefault = false;
				if (!iconPath.exists()) {
					configPath = defaultPath;
					iconPath = new File(configPath, "Module/SCM/Icon/" + reservedIcon);
					if (!iconPath.exists())
						continue;
					iconDefault = true;
				}
				if (iconDefault) {
					typePath = type2;
				}

				writer.append(".btn-" + key1 + "-r {background:url('../../web2/img/yigo/" + typePath + "/"
						+ reservedIcon + "') no-repeat !important;}");
				writer.newLine();

				File rweb_src = new File(appPath, "web_src2/img/yigo/" + typePath + "/" + reservedIcon);
				if (rweb_src.exists()) {
					rweb_src.delete();
				}
				FileUtil.CopyFile(iconPath, rweb_src);
				resizeImage(rweb_src, 25, 25);
				File rweb = new File(appPath, "web2/img/yigo/" + typePath + "/" + reservedIcon);
				if (rweb.exists()) {
					rweb.delete();
				}
				FileUtil.CopyFile(iconPath, rweb);
				resizeImage(rweb, 25, 25);
			}
		}
	}

	/**
	 * Skips a null path, a missing file, and a file that ImageIO cannot decode. An image already
	 * 25×25 is left untouched; any other size is drawn scaled into an ARGB buffer and written back
	 * in place. The format name is the text after the first dot, so "save.gif" is written as
	 * "gif", and "GIF" is used when the name has no dot. IOExceptions are logged.
	 */
	private static void resizeImage(File imagePath, int w, int h) {
		try {
			if (imagePath == null)
				return;
			if (!imagePath.exists()) {
				return;
			}
			Image img = ImageIO.read(imagePath);
			if (img == null)
				return;
			int width = img.getWidth(null);
			int height = img.getHeight(null);
			if (width != w || height != h) {
				BufferedImage bufferedImage = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
				bufferedImage.getGraphics().drawImage(img, 0, 0, w, h, null);
				String fileName = imagePath.getName();
				int index = fileName.indexOf(".");
				String fileExt = index != -1 ? fileName.substring(index + 1) : "GIF";
				ImageIO.write(bufferedImage, fileExt, imagePath);
			}
			return;
		} catch (IOException e) {
			DebugUtil.error(e);
		}
		return;
	}

}
