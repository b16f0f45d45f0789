/*
 * Gathers environment helpers: a lazily created login center, construction of Env objects for a
 * data source name (DSN), packing and unpacking of a "clientID|DSN|sessionID" string, and lookups
 * of data-source settings from two property sources through SharedBundle. Most methods read the
 * cloud source; the getLocal variants read the local one. The DSN lists work by position:
 * server.dsn.name, server.dsn.default and server.dsn.dbtype are comma-separated lists whose
 * entries line up by index, and per-DSN connection settings sit under keys
 * "server.db.<DSN>.<setting>". The deprecated methods only forward to ContextUtil.
 */
package com.vellelia.myerp.common;

import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.intf.Factories;
import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.common.intf.ILoginCenter;
import com.vellelia.myerp.common.midproxy.DevEnv;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.exception.BKError;

import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class EnvUtil {
	/**
	 * Shared by all callers once getLoginCenter has set it.
	 */
	private static ILoginCenter loginCenter = null;

	public static final ILoginCenter getLoginCenter() {
		// Checked twice, once outside and once inside the lock on ILoginCenter.class, so
		// concurrent first calls create the login center once and later calls skip the lock.
		if (loginCenter == null) {
			synchronized (ILoginCenter.class) {
				if (loginCenter == null) {
					loginCenter = Factories.createLoginCenter(null);
				}
			}
		}
		return loginCenter;
	}

	@Deprecated
	public static boolean isMobile(IContext pEC) {
		return ContextUtil.isMobile(pEC);
	}

	@Deprecated
	public static boolean isDoLogin(IContext pEC) {
		return ContextUtil.isDoLogin(pEC);
	}

	@Deprecated
	public static String getDSNSessionID(IContext context) {
		return ContextUtil.getDSNSessionID(context);
	}
	@Deprecated
	public static void setDSNSessionID(HttpServletRequest req, HttpServletResponse res, String DSNSessionID) {
		ContextUtil.setDSNSessionID(req, res, DSNSessionID);
	}

	public static Env createEnv(String DSN, Integer dbType) {
		try {
			// Drops everything up to the first "=", so "DSN=erp" becomes "erp"; a string that
			// starts with "=" is kept whole because the index must be above 0. A null DSN fails
			// here and is reported through the BKError below.
			if (DSN.indexOf("=") > 0) {
				DSN = DSN.substring(DSN.indexOf("=") + 1);
			}
			Env env = new DevEnv();
			// A blank DSN still returns an Env, with only the language set and no DSN or database
			// type.
			if (!StringUtil.isBlankOrStrNull(DSN)) {
				if (dbType == null) {
					// Looks the type up by the DSN's position in the cloud lists, e.g. names "a,b"
					// with dbtypes "1,2" give 2 for "b".
					dbType = getDBTypeByDSN(DSN);
				}
				env.setDBType(dbType);
				env.setDSN(DSN);
				env.setDSNDescription(DSN);
			}
			// 2052: 简体中文
			env.setLangID(DataConstant.DEFAULT_LANGID);
			return env;
		} catch (Throwable e) {
			// Any failure, including an unknown DSN in getDBTypeByDSN, is rethrown as BKError code
			// 12345 carrying the DSN.
			throw new BKError(12345, e.toString(), "配置错误,DSN=" + DSN);
		}
	}

	public static Env createEnv(String DSN) {
		return createEnv(DSN, null);
	}

	public static String createDSNSessionID(String DSNSessionID, String DSN, int sessionID) {
		// Keeps the client ID of the given string, or creates one, then replaces the DSN and
		// session: "abc|old|3" with "erp" and 7 gives "abc|erp|7".
		return getClientID(DSNSessionID, true) + "|" + DSN + "|" + sessionID;
	}

	public static String getClientID(String DSNSessionID, boolean autoCreate) {
		String clientID = "";
		if (!StringUtil.isBlankOrStrNull(DSNSessionID)) {
			// Limit -1 keeps trailing empty fields, so field positions stay fixed even when later
			// fields are empty.
			String[] arr = DSNSessionID.split("\\|", -1);
			if (arr.length > 0) {
				clientID = arr[0];
			} else {
				clientID = DSNSessionID;
			}

		}

		// With autoCreate, a blank input or a first field of "NVL", "0" or "" is replaced by a
		// random UUID string; without autoCreate those values come back unchanged.
		if (autoCreate && ("NVL".equalsIgnoreCase(clientID) || "0".equalsIgnoreCase(clientID) || "".equalsIgnoreCase(clientID)
				|| null == clientID)) {

			clientID = UUID.randomUUID().toString();
		}
		return clientID;
	}

	public static String getDSN(String DSNSessionID) {
		if (DSNSessionID == null) {
			return getDefaultDSN();
		}
		String[] arr = DSNSessionID.split("\\|", -1);
		// An empty second field, as in "abc||5", falls back to the configured default DSN, as does
		// a string with only one field.
		if (arr.length > 1 && arr[1].length() > 0) {
			return arr[1];
		}
		return getDefaultDSN();
	}

	public static int getSessionID(String DSNSessionID) {
		if (DSNSessionID == null) {
			return 0;
		}
		String[] arr = DSNSessionID.split("\\|", -1);
		// The third field is trimmed before parsing, so "abc|erp| 7" gives 7; a non-numeric field
		// throws NumberFormatException, and fewer than three fields give 0.
		if (arr.length > 2) {
			return Integer.parseInt(arr[2].trim());
		}
		return 0;
	}

	public final static String getCloudProperty(String key, boolean throwEx) {
		return SharedBundle.getProperties(key, throwEx);
	}

	public final static String getLocalProperty(String key, boolean throwEx) {
		return SharedBundle.getLocalProperties(key, throwEx);
	}

	public final static String getProperty(String key, boolean throwEx, boolean isCloud) {
		if (isCloud)
			return getCloudProperty(key, throwEx);
		else
			return getLocalProperty(key, throwEx);
	}

	public static String getAllDSN() {
		return getCloudProperty("server.dsn.name", false);
	}

	public static String getDefaultDSN() {
		// Both keys are required (throwEx true). The position of the first "y" or "1" flag, case
		// ignored, picks the name at the same position: names "a,b,c" with flags "n,y,n" give "b".
		String dsn = getCloudProperty("server.dsn.name", true);
		String def = getCloudProperty("server.dsn.default", true);
		String[] dsns = StringUtil.split(dsn, ",");
		String[] defs = StringUtil.split(def, ",");
		int d = 0;
		for (String ds : defs) {
			if ("y".equalsIgnoreCase(ds) || "1".equalsIgnoreCase(ds)) {
				break;
			}
			d++;
		}
		// Throws when the position runs past the end of the name list.
		if (d >= dsns.length) {
			throw new BKError(12345, "EnvUtil.getDefaultDSN", "DSN丢失");
		}
		return dsns[d];
	}

	public static String getLocalDefaultDSN() {
		String dsn = getLocalProperty("server.dsn.name", true);
		String def = getLocalProperty("server.dsn.default", true);
		String[] dsns = StringUtil.split(dsn, ",");
		String[] defs = StringUtil.split(def, ",");
		int d = 0;
		for (String ds : defs) {
			if ("y".equalsIgnoreCase(ds) || "1".equalsIgnoreCase(ds)) {
				break;
			}
			d++;
		}
		if (d >= dsns.length) {
			throw new BKError(12345, "EnvUtil.getLocalDefaultDSN", "DSN丢失");
		}
		return dsns[d];
	}

	public static int getLocalDBTypeByDSN(String DSN) {
		// Same positional rule as getDBTypeByDSN, but reads the local source and converts the
		// entry with VarUtil.toInt.
		String dsns = getLocalProperty("server.dsn.name", true);
		String dbtype = getLocalProperty("server.dsn.dbtype", true);
		String[] dbtypes = StringUtil.split(dbtype, ",");
		String[] dsnarr = StringUtil.split(dsns, ",");
		int d = 0;
		// The DSN is matched ignoring case; when it is absent the position reaches the name count,
		// and the bounds check on the dbtype list decides the outcome.
		for (String dsn : dsnarr) {
			if (dsn.equalsIgnoreCase(DSN)) {
				break;
			}
			d++;
		}
		if (d >= dbtypes.length) {
			throw new BKError(12345, "EnvUtil.getLocalDBTypeByDSN", "DBType(DSN)丢失");
		}
		return VarUtil.toInt(dbtypes[d]);
	}

	/**
	 * 返回一个DBType
	 * 
	 * @param DSN
	 *            数据源
	 * @return  DBType
	 */
	public static int getDBTypeByDSN(String DSN) {
		String dbtype = getCloudProperty("server.dsn.dbtype", true);
		String dsns = getCloudProperty("server.dsn.name", true);
		String[] dbtypes = StringUtil.split(dbtype, ",");
		String[] dsnarr = StringUtil.split(dsns, ",");
		int d = 0;
		for (String dsn : dsnarr) {
			if (dsn.equalsIgnoreCase(DSN)) {
				break;
			}
			d++;
		}
		if (d >= dbtypes.length) {
			throw new BKError(12345, "EnvUtil.getDBTypeByDSN", "DBType(DSN)丢失");
		}
		// Parsing through Double accepts "2" and "2.0" alike and truncates any fraction, so "2.9"
		// gives 2.
		return (int) Double.valueOf(dbtypes[d]).doubleValue();
	}

	public static int getDefaultDBType() {
		String dbtype = getCloudProperty("server.dsn.dbtype", true);
		String def = getCloudProperty("server.dsn.default", true);
		String[] dbtypes = StringUtil.split(dbtype, ",");
		String[] defs = StringUtil.split(def, ",");
		int d = 0;
		// The default flags pick a position in the dbtype list here, not in the name list.
		for (String ds : defs) {
			if ("y".equalsIgnoreCase(ds) || "1".equalsIgnoreCase(ds)) {
				break;
			}
			d++;
		}
		if (d >= dbtypes.length) {
			throw new BKError(12345, "EnvUtil.getDefaultDBType", "server.dsn.dbtype丢失");
		}
		return (int) Double.valueOf(dbtypes[d]).doubleValue();
	}
	public static String getConnTypeByDSN(String DSN) {
		String s = getCloudProperty("server.db." + DSN + ".conntype", true);
		// An empty value is rejected here on top of the required-key check, and the result is
		// trimmed.
		if (StringUtil.isEmpty(s)) {
			throw new BKError(12345, "EnvUtil.getConnTypeByDSN", "server.db." + DSN + ".conntype 获取失败");
		}
		return s.trim();
	}

	public static String getConnSysURLByDSN(String DSN) {
		return getCloudProperty("server.db." + DSN + ".sysurl", true);
	}

	public static String getConnURLByDSN(String DSN) {
		return getCloudProperty("server.db." + DSN + ".url", true);
	}

	public static String getConnSysUserByDSN(String DSN) {
		return getCloudProperty("server.db." + DSN + ".sysuser", true);
	}
	public static String getConnUserByDSN(String DSN) {
		return getCloudProperty("server.db." + DSN + ".user", true);
	}
	public static String getConnSysPassByDSN(String DSN) {
		return getCloudProperty("server.db." + DSN + ".syspass", true);
	}

	public static String getConnPassByDSN(String DSN) {
		return getCloudProperty("server.db." + DSN + ".pass", true);
	}

	public static String getConnDriverByDSN(String DSN) {
		String sDriver = getCloudProperty("server.db." + DSN + ".driver", true);
		// Trimmed only when not blank; a blank value is returned as read.
		if (!StringUtil.isBlankOrNull(sDriver)) {
			sDriver = sDriver.trim();
		}
		return sDriver;
	}

	public static String getConnExtByDSN(String DSN) {
		return getCloudProperty("server.db." + DSN + ".extconfig", true);
	}

	public static String getConnJNDIByDSN(String DSN) {
		return getCloudProperty("server.db." + DSN + ".jndi", true);
	}

	public static String getDataStoreHelperByDSN(String DSN) {
		return getCloudProperty("server.db." + DSN + ".datastorehelper", true);
	}

	//默认的gpCorporation
	public static int GUEST_COPRID = -999;
	//默认的guest用户ID
	public static int GUEST_OPERATORID = -999;
	//默认guest用户roleID
	public static int GUEST_ROLEID = -999;
	//默认的guest操作员code
	public static String GUEST_OPERATOR_CODE = "";
	//默认的guest用户roleCode
	public static String GUEST_ROLE_CODE = "";
	//默认的guest用户code
	public static String GUEST_USERCODE = "";

	/**
	 * Public mutable flag that starts as true; any code can change it for the whole process, as
	 * with the guest defaults above.
	 */
	public static boolean USE_GP_CORPORATION = true;
}
