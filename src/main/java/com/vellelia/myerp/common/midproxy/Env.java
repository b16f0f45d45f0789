/*
 * Holds one user session's environment: login identity, data source, cluster, role, language,
 * session and context IDs, plus an open-ended list of extra entries kept as two parallel strings
 * joined by DataConstant.STR_SEPARATOR. setEnvValue pushes known keys (matched ignoring case) into
 * typed fields and then records every key in the parallel strings, while getEnvValue answers known
 * keys from the fields and others from the strings. When the global flag is 1, most setters return
 * without writing, and readExternal is affected too because it restores through those setters.
 * writeExternal and readExternal share one field order, and readExternal applies the role ID and
 * role list in a set sequence so the role check in setRoleID does not throw. Context IDs live both
 * in this object and, when ContextUtil has a context for the current thread, in that context's
 * ContextID attribute.
 */
package com.vellelia.myerp.common.midproxy;

import com.vellelia.myerp.billmeta.EnumDBType;
import com.vellelia.myerp.billmeta.SerializeUtil;
import com.vellelia.myerp.common.ContextUtil;
import com.vellelia.myerp.common.DataConstant;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.EnvUtil;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.common.intf.IWebCacheIDPolicy;
import com.vellelia.myerp.dev.common.IEnv;
import com.vellelia.myerp.exception.BKError;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * As an Externalizable class it needs the public no-argument constructor below so Java
 * deserialization can create an instance before calling readExternal.
 */
public class Env implements IEnv, Externalizable {

	private static final long serialVersionUID = 1L;

	/**
	 * Keys of the free-form entries joined by the separator; position i here pairs with position i
	 * in msEnvValue, so both strings must gain entries together to stay aligned.
	 */
	protected String msEnv;
	protected String msEnvValue;

	/**
	 * Backs the deprecated setVar, getVar and setDicKey; writeExternal does not write it, so
	 * deepClone copies it separately.
	 */
	private HashMap<String, Object> msVarMap;

	/**
	 * Both parallel strings start empty rather than null because doSetEnvValue appends to them and
	 * tests msEnv.length().
	 */
	public Env() {
		super();
		this.msEnv = "";
		this.msEnvValue = "";
		this.msVarMap = new HashMap<String, Object>();
	}

	private int global = 0; // 是否是全局的，全局时多数set方法不再写数据；0表示false，1表示true

	/**
	 * Any value other than 1 counts as not global.
	 */
	public void setGlobal(int i) {
		this.global = i;
	}

	public boolean isGlobal() {
		return global == 1;
	}

	private String userPassword = "";

	public String getUserPassword() {
		return this.userPassword;
	}

	public void setUserPassword(String _userPassword) {
		// Global guard repeated in most setters. Setters without it still write on a global
		// object: DSN, DSN description, DB type, error number, last-active time, computer name,
		// setEnvContextID, setRoleList(String), server, service, showMetaTableKeys and isAdmin.
		if (this.isGlobal())
			return;
		this.userPassword = _userPassword;
	}

	/**
	 * Serializes env through writeExternal and reads the bytes back into this object, so only the
	 * fields written there are copied. msVarMap is not written, so it is copied entry by entry
	 * afterwards; both maps then share the same value objects. readExternal goes through the
	 * setters, so if this object is global most fields keep their old values. The incoming role
	 * list replaces the current one whatever roles this object held before.
	 */
	public void deepClone(Env env) {
		byte[] bytes = SerializeUtil.writeObjectNotNull(env);
		SerializeUtil.readObjectNotNull(this, bytes);
		// Clearing first makes this map hold exactly env's entries instead of a merge with its old
		// ones.
		this.msVarMap.clear();
		Iterator<String> iter = env.msVarMap.keySet().iterator();
		while (iter.hasNext()) {
			String key = iter.next();
			Object value = env.msVarMap.get(key);
			this.msVarMap.put(key, value);
		}

	}

	@Deprecated
	public void setDicKey(String sKey) {
		// Stored under the fixed map key sKey, so getVar("sKey") reads it back.
		this.msVarMap.put("sKey", sKey);
	}

	@Deprecated
	public Object setVar(String key, Object value) {
		// Returns the previous value for the key, or null if there was none, as HashMap.put does.
		return this.msVarMap.put(key, value);
	}

	@Deprecated
	public Object getVar(String key) {
		return this.msVarMap.get(key);
	}

	public String getEnv() {
		return msEnv;
	}

	public String getEnvValue() {
		return msEnvValue;
	}

	/**
	 * Delegates to the protected doSetEnvValue, which a subclass can override to change how every
	 * setEnvValue call is handled.
	 */
	public void setEnvValue(String envKey, String envValue) {
		doSetEnvValue(envKey, envValue);
	}

	protected void doSetEnvValue(String envKey, String envValue) {
		// Numeric keys are converted with VarUtil.toInt. There is no return after a known key, so
		// the pair is also recorded in the parallel strings below; on a global object the typed
		// setter may ignore the value while the strings still record it.
		if (envKey.equalsIgnoreCase("_userPassword"))
			this.setUserPassword(envValue);
		else if (envKey.equalsIgnoreCase("UserCode"))
			this.setUserCode(envValue);
		else if (envKey.equalsIgnoreCase("UserName"))
			this.setUserName(envValue);
		else if (envKey.equalsIgnoreCase("DSN"))
			this.setDSN(envValue);
		else if (envKey.equalsIgnoreCase("DSNDescription"))
			this.setDSNDescription(envValue);
		else if (envKey.equalsIgnoreCase("CorpID") || envKey.equalsIgnoreCase("CorpID"))
			this.setClusterID(VarUtil.toInt(envValue));
		else if (envKey.equalsIgnoreCase("CorpName"))
			this.setCorpName(envValue);
		else if (envKey.equalsIgnoreCase("DBType"))
			this.setDBType(VarUtil.toInt(envValue));
		else if (envKey.equalsIgnoreCase("RoleID"))
			this.setRoleID(VarUtil.toInt(envValue));
		else if (envKey.equalsIgnoreCase("RoleList"))
			this.setRoleList(envValue);
		else if (envKey.equalsIgnoreCase("RoleName"))
			this.setRoleName(envValue);
		else if (envKey.equalsIgnoreCase("LangID"))
			this.setLangID(VarUtil.toInt(envValue));
		else if (envKey.equalsIgnoreCase("Language"))
			this.setLanguage(envValue);
		else if (envKey.equalsIgnoreCase("SessionID"))
			this.setSessionID(VarUtil.toInt(envValue));
		else if (envKey.equalsIgnoreCase("OperatorID"))
			this.setOperatorID(VarUtil.toInt(envValue));
		else if (envKey.equalsIgnoreCase("pwdtype"))
			this.setPWDType(VarUtil.toInt(envValue));
		else if (envKey.equalsIgnoreCase("ErrNumer"))
			this.setErrNumber(VarUtil.toInt(envValue));
		else if (envKey.equalsIgnoreCase("ContextID"))
			this.setEnvContextID(envValue);
		else if (envKey.equalsIgnoreCase("DSNSessionID"))
			this.setDSNSessionID(envValue);
		else if (envKey.equalsIgnoreCase("ActiveLastTime"))
			this.setActiveLastTime(envValue);
		else if (envKey.equalsIgnoreCase("ComputerName"))
			this.setComputerName(envValue);

		// Update path: if the key already exists, ignoring case, only its value slot is replaced
		// and the values rejoined, and msEnv keeps its first spelling. Example: keys A, B with
		// values 1, 2 and setEnvValue("b", "9") leave the keys as they are and give values 1, 9.
		String[] asEnvKey = StringUtil.splitHasNVL(msEnv, DataConstant.STR_SEPARATOR);
		String[] asEnvValue = StringUtil.splitHasNVL(msEnvValue, DataConstant.STR_SEPARATOR);
		for (int i = 0; i < asEnvKey.length; i++) {
			if (asEnvKey[i].equalsIgnoreCase(envKey)) {
				asEnvValue[i] = envValue;
				msEnvValue = StringUtil.join(asEnvValue, DataConstant.STR_SEPARATOR);
				return;
			}
		}

		// Append path: the first entry goes in without a leading separator and later ones with
		// one, so keys and values stay aligned. Example: empty strings plus (X, 5) give X and 5;
		// adding (Y, 7) gives X, separator, Y and 5, separator, 7.
		if (msEnv.length() == 0) {
			msEnv += envKey;
			msEnvValue += envValue;
		} else {
			msEnv += DataConstant.STR_SEPARATOR + envKey;
			msEnvValue += DataConstant.STR_SEPARATOR + envValue;
		}
	}

	public String getEnvValue(String envKey)
	{
		// Known keys are answered from the typed fields, with ints turned into text by
		// String.valueOf, so for them the parallel strings are never consulted. LangID reports the
		// default language ID when the field is 0.
		if (envKey.equalsIgnoreCase("_userPassword"))
			return this.getUserPassword();
		else if (envKey.equalsIgnoreCase("UserCode"))
			return this.getUserCode();
		else if (envKey.equalsIgnoreCase("UserName"))
			return this.getUserName();
		else if (envKey.equalsIgnoreCase("DSN"))
			return this.getDSN();
		else if (envKey.equalsIgnoreCase("DSNDescription"))
			return this.getDSNDescription();
		else if (envKey.equalsIgnoreCase("CorpID") || envKey.equalsIgnoreCase("CorpID"))
			return String.valueOf(this.getClusterID());
		else if (envKey.equalsIgnoreCase("CorpName"))
			return this.getCorpName();
		else if (envKey.equalsIgnoreCase("DBType"))
			return String.valueOf(this.getDBType());
		else if (envKey.equalsIgnoreCase("RoleID"))
			return String.valueOf(this.getRoleID());
		else if (envKey.equalsIgnoreCase("RoleList"))
			return this.getRoleList();
		else if (envKey.equalsIgnoreCase("RoleName"))
			return this.getRoleName();
		else if (envKey.equalsIgnoreCase("LangID"))
			return String.valueOf(this.getLangID());
		else if (envKey.equalsIgnoreCase("Language"))
			return this.getLanguage();
		else if (envKey.equalsIgnoreCase("SessionID"))
			return String.valueOf(this.getSessionID());
		else if (envKey.equalsIgnoreCase("OperatorID"))
			return String.valueOf(this.getOperatorID());
		else if (envKey.equalsIgnoreCase("pwdtype"))
			return String.valueOf(this.getPWDType());
		else if (envKey.equalsIgnoreCase("ErrNumer"))
			return String.valueOf(this.getErrNumber());
		else if (envKey.equalsIgnoreCase("ContextID"))
			return this.getEnvContextID();
		else if (envKey.equalsIgnoreCase("DSNSessionID"))
			return this.getDSNSessionID();
		else if (envKey.equalsIgnoreCase("ActiveLastTime"))
			return this.getActiveLastTime();
		else if (envKey.equalsIgnoreCase("ComputerName"))
			return this.getComputerName();

		// Other keys are found by position in the parallel strings; an unknown key yields an empty
		// string, not null.
		String[] asEnv = StringUtil.splitHasNVL(msEnv, DataConstant.STR_SEPARATOR);
		String[] asEnvValue = StringUtil.splitHasNVL(msEnvValue, DataConstant.STR_SEPARATOR);

		for (int i = 0; i < asEnv.length; i++)
			if (asEnv[i].equalsIgnoreCase(envKey))
				return asEnvValue[i];

		return "";
	}

	/**
	 * String.valueOf turns a null Integer into the text null instead of throwing.
	 */
	public void setEnvValue(String env, Integer envValue) {
		this.setEnvValue(env, String.valueOf(envValue));
	}

	private String userCode = "";

	public void setUserCode(final String userCode) {
		if (this.isGlobal())
			return;
		this.userCode = userCode;
	}

	private String userName = "";

	public void setUserName(String userName) {
		if (this.isGlobal())
			return;
		this.userName = userName;
	}

	public String getUserCode() {
		return this.userCode;
	}

	public String getUserName() {
		return this.userName;
	}

	private String dsn = "";

	public void setDSN(String newDsn) {
		if (newDsn == null) {
			DebugUtil.error("这个地方的dsn不应该为null", new RuntimeException("dsn is null"));
		}
		// A leading DSN= is stripped so the field holds the bare name. Example: DSN=sales is
		// stored as sales.
		if (newDsn.startsWith("DSN=")) {
			newDsn = newDsn.substring(4);
		}
		this.dsn = newDsn;
	}

	@Override
	public String getDSN() {
		// Returns the same value as getDSNWithNoPrefix.
		return this.getDSNWithNoPrefix();
	}

	public String getDSNWithNoPrefix() {
		String result = this.dsn;
		if (result.startsWith("DSN=")) {
			result = result.substring(4);
		}
		return result;
	}

	private String dsnDescription = "";

	public void setDSNDescription(String des) {
		this.dsnDescription = des;
	}

	public String getDSNDescription() {
		return this.dsnDescription;
	}

	/**
	 * Package-private field shared by setClusterID, setCorpID and the CorpID key of setEnvValue,
	 * and read by both getCorpID and getClusterID.
	 */
	int clusterID = 0;

	public void setCorpID(int corpID) {
		this.setClusterID(corpID);
	}

	public void setClusterID(int newClusterID) {
		if (this.isGlobal())
			return;
		this.clusterID = newClusterID;
	}

	@Override
	public int getCorpID() {
		return this.getClusterID();
	}

	@Override
	public int getClusterID() {
		return this.clusterID;
	}

	private String corpName = "";

	public String getCorpName() {
		return this.corpName;
	}

	public void setCorpName(String newCorpName) {
		if (this.isGlobal())
			return;
		this.corpName = newCorpName;
	}

	/**
	 * Starts at -1 until setDBType is called; toString prints any nonzero value, so this initial
	 * -1 is printed too.
	 */
	private int dbType = -1;

	public void setDBType(int newDBType) {
		this.dbType = newDBType;
	}

	@Override
	public int getDBType() {
		return this.dbType;
	}

	/**
	 * Process-wide fallbacks shared by all instances; getServer and getService use them when the
	 * instance field is null or blank. S_SERVER starts null, so getServer returns null until a
	 * non-blank server is set here or on the instance.
	 */
	private static String S_SERVER = null;
	private static String S_SERVICE = "yigo";

	private String server;
	private String service;

	public String getServer() {
		if (!StringUtil.isBlankOrNull(server)) {
			return server;
		}
		return S_SERVER;
	}

	public String getService() {
		if (!StringUtil.isBlankOrNull(service)) {
			return service;
		}
		return S_SERVICE;
	}

	public void setServer(String server) {
		this.server = server;
	}

	public void setService(String service) {
		this.service = service;
	}

	public static void setGServer(String s) {
		S_SERVER = s;
	}

	public static String getGServer() {
		return S_SERVER;
	}

	public static void setGService(String s) {
		S_SERVICE = s;
	}

	public static String getGService() {
		return S_SERVICE;
	}

	private int roleID = 0;

	/**
	 * Unboxes, so a null Integer throws NullPointerException.
	 */
	public void setRoleID(final Integer newRoleID) {
		this.setRoleID(newRoleID.intValue());
	}

	public void setRoleID(final int newRoleID) {
		if (this.isGlobal())
			return;
		this.roleID = newRoleID;
		String roleList = this.getRoleList();
		// An empty, null or guest-only role list is replaced by a list holding just the new ID.
		if (roleList == null || roleList.isEmpty() || (EnvUtil.GUEST_ROLEID + "").equals(roleList)) {
			this.setRoleList(new Integer[] { roleID });
		} else if (newRoleID != 0) {
			// Wrapping both sides in commas makes the match whole-item. Example: list 12,3 and
			// role 2 give ,12,3, which does not contain ,2, so the exception is thrown.
			if (("," + roleList + ",").indexOf("," + this.roleID + ",") < 0) {
				throw new RuntimeException("运行错误,所有角色" + roleList + "中没有当前角色" + this.roleID);
			}
		}
		// Resets the cached admin flag because the current role changed.
		isAdmin = null;
	}

	@Override
	public int getRoleID() {
		return this.roleID;
	}

	/**
	 * Parsed integer form of roleList used by containsRole; getRoleSet returns this live set, not
	 * a copy.
	 */
	private HashSet<Integer> roleSet = new HashSet<Integer>();

	/**
	 * Joins the IDs with commas through StringUtil.toString and hands off to the String overload;
	 * the global guard is only on this overload.
	 */
	public void setRoleList(final Integer[] vRoleList) {
		if (this.isGlobal())
			return;
		String sRoleList = StringUtil.toString((Object[]) vRoleList, ",");
		setRoleList(sRoleList);
	}

	/**
	 * Clears roleSet, splits the text on commas and adds each piece converted by VarUtil.toInt; a
	 * null or empty list leaves the set empty. Example: 3,5,5 gives the set {3, 5}.
	 */
	public void setRoleList(String sRoleList) {
		this.roleList = sRoleList;
		roleSet.clear();
		String roleList = this.getRoleList();
		String[] vStrRole = null;
		if (roleList == null || roleList.isEmpty()) {
		} else {
			vStrRole = roleList.split(",");
		}
		if (vStrRole != null && roleSet.size() != vStrRole.length) {
			roleSet.clear();
			for (int i = 0; i < vStrRole.length; i++) {
				roleSet.add(VarUtil.toInt(vStrRole[i]));
			}
		}
		// Resets the cached admin flag because the role list changed.
		isAdmin = null;
	}

	public Set<Integer> getRoleSet() {
		return this.roleSet;
	}

	/**
	 * Reflects the last setRoleList call, including the one setRoleID makes for an empty or guest
	 * list.
	 */
	public boolean containsRole(final int roleID) {
		return roleSet.contains(roleID);
	}

	/**
	 * 拼写错误的旧名称，请使用containsRole
	 */
	@Deprecated
	public boolean containtsRole(final int roleID) {
		return containsRole(roleID);
	}

	private String roleList = "";

	public String getRoleList() {
		return this.roleList;
	}

	private String roleName = "";

	public void setRoleName(String newRoleName) {
		if (this.isGlobal())
			return;
		this.roleName = newRoleName;
	}

	public String getRoleName() {
		return this.roleName;
	}

	private int langID = 0;

	/**
	 * A stored 0 is reported as DataConstant.DEFAULT_LANGID, so writeExternal and toString see the
	 * default instead of 0.
	 */
	public int getLangID() {
		if (this.langID == 0)
			return DataConstant.DEFAULT_LANGID;
		return this.langID;
	}

	public void setLangID(int newLangID) {
		if (this.isGlobal())
			return;
		this.langID = newLangID;
	}

	private String language = "";

	public String getLanguage() {
		return this.language;
	}

	public void setLanguage(String sLang) {
		if (this.isGlobal())
			return;
		this.language = sLang;
	}

	private int sessionID = 0;

	public int getSessionID() {
		return this.sessionID;
	}

	public void setSessionID(int newSessionID) {
		if (this.isGlobal())
			return;
		this.sessionID = newSessionID;
	}

	private int operatorID = 0;

	@Override
	public int getOperatorID() {
		return operatorID;
	}

	public void setOperatorID(int newOperatorID) {
		if (this.isGlobal())
			return;
		this.operatorID = newOperatorID;
	}

	/**
	 * Parses the int DB type through EnumDBType.parse on every call.
	 */
	public EnumDBType getEnumDBType() {
		return EnumDBType.parse(getDBType());
	}

	private int passwordType = 0;

	public void setPWDType(int pwdType) {
		if (this.isGlobal())
			return;
		this.passwordType = pwdType;
	}

	public int getPWDType() {
		return this.passwordType;
	}

	private int errNumber = 0;

	public void setErrNumber(int newErrNumber) {
		this.errNumber = newErrNumber;
	}

	public int getErrNumber() {
		return errNumber;
	}

	/**
	 * Looks at the direct cause first and then the throwable itself, so if both are BKError the
	 * cause's code is used; other throwables leave errNumber unchanged.
	 */
	public void dealErrNumber(Throwable ce) {
		if (ce.getCause() != null && ce.getCause() instanceof BKError) {
			BKError err = (BKError) ce.getCause();
			setErrNumber(err.getErrCode());
		} else if (ce instanceof BKError) {
			BKError err = (BKError) ce;
			setErrNumber(err.getErrCode());
		}
	}

	@Override
	public String toString() {
		// Prints only fields that differ from their empty or zero defaults and masks the password,
		// then appends every free-form entry, masking a _userPassword entry as well. Because
		// setEnvValue records known keys in both places, such a key can appear twice.
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		if (!getUserPassword().isEmpty()) {
			sb.append("_userPassword").append("=").append("******");
		}
		if (!getUserCode().isEmpty()) {
			sb.append(", ").append("UserCode").append("=").append(getUserCode());
		}
		if (!getUserName().isEmpty()) {
			sb.append(", ").append("UserName").append("=").append(getUserName());
		}
		if (!getDSN().isEmpty()) {
			sb.append(", ").append("DSN").append("=").append(getDSN());
		}
		if (!getDSNDescription().isEmpty()) {
			sb.append(", ").append("DSNDescription").append("=").append(getDSNDescription());
		}
		if (getClusterID() != 0) {
			sb.append(", ").append("CorpID").append("=").append(getClusterID());
		}
		if (!getCorpName().isEmpty()) {
			sb.append(", ").append("CorpName").append("=").append(getCorpName());
		}
		if (getDBType() != 0) {
			sb.append(", ").append("DBType").append("=").append(getDBType());
		}
		if (getRoleID() != 0) {
			sb.append(", ").append("RoleID").append("=").append(getRoleID());
		}
		if (!getRoleList().isEmpty()) {
			sb.append(", ").append("RoleList").append("=").append(getRoleList());
		}
		if (!getRoleName().isEmpty()) {
			sb.append(", ").append("RoleName").append("=").append(getRoleName());
		}
		if (getLangID() != 0) {
			sb.append(", ").append("LangID").append("=").append(getLangID());
		}
		if (!getLanguage().isEmpty()) {
			sb.append(", ").append("Language").append("=").append(getLanguage());
		}
		if (getSessionID() != 0) {
			sb.append(", ").append("SessionID").append("=").append(getSessionID());
		}
		if (getOperatorID() != 0) {
			sb.append(", ").append("OperatorID").append("=").append(getOperatorID());
		}
		if (getPWDType() != 0) {
			sb.append(", ").append("pwdtype").append("=").append(getPWDType());
		}
		if (getErrNumber() != 0) {
			sb.append(", ").append("ErrNumer").append("=").append(getErrNumber());
		}
		if (!getEnvContextID().isEmpty()) {
			sb.append(", ").append("ContextID").append("=").append(getEnvContextID());
		}
		if (!getDSNSessionID().isEmpty()) {
			sb.append(", ").append("DSNSessionID").append("=").append(getDSNSessionID());
		}
		if (!getActiveLastTime().isEmpty()) {
			sb.append(", ").append("ActiveLastTime").append("=").append(getActiveLastTime());
		}
		if (!getComputerName().isEmpty()) {
			sb.append(", ").append("ComputerName").append("=").append(getComputerName());
		}
		if (this.getShowMetaTableKeys() != null) {
			sb.append(", ").append("ShowMetaTableKeys").append("=").append(this.getShowMetaTableKeys());
		}

		String[] asEnv = StringUtil.splitHasNVL(msEnv, DataConstant.STR_SEPARATOR);
		String[] asEnvValue = StringUtil.splitHasNVL(msEnvValue, DataConstant.STR_SEPARATOR);

		if (asEnv.length > 0) {
			for (int i = 0; i < asEnv.length; i++) {
				sb.append(",");
				sb.append(asEnv[i]);
				sb.append("=");
				sb.append(asEnv[i].equalsIgnoreCase("_userPassword") ? "******" : asEnvValue[i]);
			}
		}
		sb.append("}");
		return sb.toString();
	}



	private String activeLastTime = "";

	public String getActiveLastTime() {
		return activeLastTime;
	}

	public void setActiveLastTime(String activeLastTime) {
		this.activeLastTime = activeLastTime;
	}

	private String computerName = "";

	public String getComputerName() {
		return computerName;
	}

	public void setComputerName(String computerName) {
		this.computerName = computerName;
	}

	// WebCache
	private int seed = 0;
	/**
	 * seed is a per-instance counter advanced by createContextID; clearContextID and setContextID
	 * put it back to 0 once it exceeds MAX_SEED.
	 */
	private int MAX_SEED = 99999;

	private String contextID = "";

	/**
	 * Writes only this object's copy, with no global guard and without touching the thread's
	 * context; setContextID and clearContextID update both.
	 */
	public void setEnvContextID(String newContextID) {
		this.contextID = newContextID;
	}

	public String getEnvContextID() {
		return this.contextID;
	}

	public void clearContextID() {
		if (this.isGlobal())
			return;
		// With no context bound to the current thread only the local copy is cleared.
		IContext context = ContextUtil.get();
		if (context == null) {
		} else {
			context.removeAttribute("ContextID");
		}
		this.setEnvContextID("");
		if (this.seed > MAX_SEED)
			this.seed = 0;
	}

	public void setContextID(final String contextID) {
		if (this.isGlobal())
			return;
		// With no context bound to the current thread only the local copy is set.
		IContext context = ContextUtil.get();
		if (context == null) {

		} else {
			context.setAttribute("ContextID", contextID);
		}
		this.setEnvContextID(contextID);

		if (this.seed > MAX_SEED)
			this.seed = 0;
	}

	/**
	 * Same as getContextID(false, true).
	 */
	public String getContextID() {
		return getContextID(false);
	}

	public String getContextID(boolean create) {
		return getContextID(create, true);
	}

	/**
	 * Reads only the thread context's ContextID attribute, not the local copy, and returns null
	 * when it is empty or no context is bound. With printError, a missing context is logged with a
	 * stack trace unless the designer started with the app is running outside a web call.
	 */
	public String getContextID(boolean create, boolean printError) {
		IContext context = ContextUtil.get();
		if (context != null) {
			String contextID = (String) context.getAttribute("ContextID");
			if (!StringUtil.isEmpty(contextID)) {
				return contextID;
			} else {
				DebugUtil.debugLogger("getContextID is null");
			}
		} else {
			if (printError) {
				if (!DataConstant.isDesignerRun || !DataConstant.STARTWITHAPP
						|| DataConstant.isWebCall.get() == Boolean.TRUE) {
					DebugUtil.error("getContextID 不在同一个线程", new RuntimeException());
				}
			}
		}
		return null;
	}

	/**
	 * Starts from the context's ContextID attribute, falling back to the local copy. If the
	 * context holds an IWebCacheIDPolicy under intf.IWebCacheIDPolicy, that policy builds the ID
	 * and the seed is left alone.
	 */
	public String createContextID() {
		String contextID = null;
		IContext context = ContextUtil.get();
		if (context != null) {
			contextID = (String) context.getAttribute("ContextID");
			if (StringUtil.isEmpty(contextID)) {
				contextID = this.getEnvContextID();
			}
			IWebCacheIDPolicy policy = (IWebCacheIDPolicy) context.getAttribute("intf.IWebCacheIDPolicy");
			if (policy != null) {
				return policy.createContextID(context, contextID);
			}
		}
		// Appends the seed between dollar signs, then increments it. Example: base abc with seed 7
		// gives abc$7$ and leaves seed at 8.
		contextID += "$" + seed++ + "$";
		return contextID;
	}

	public void setDSNSessionID(String DSNSessionID) {
		setDSNSessionID(DSNSessionID, true);
	}

	private String dsnSessionID = "";

	private String[] showMetaTableKeys;// 要显示的元数据表

	/**
	 * Global guard applies, so resetClientID and readExternal leave the ID unchanged on a global
	 * object.
	 */
	public void setDSNSessionID(String newDSNSessionID, boolean isWebInMid) {
		if (this.isGlobal())
			return;
		this.dsnSessionID = newDSNSessionID;
	}

	public String getDSNSessionID() {
		return this.dsnSessionID;
	}

	/**
	 * Derives the client ID from the DSN session ID through EnvUtil.
	 */
	public String getClientID() {
		return EnvUtil.getClientID(this.getDSNSessionID(), false);
	}

	public void resetClientID(String clientID) {
		if (this.isGlobal())
			return;
		// Rebuilds the DSN session ID from the new client ID, the unprefixed DSN and the session
		// ID, so DSN and session ID should be set before this call.
		String SID = EnvUtil.createDSNSessionID(clientID, this.getDSNWithNoPrefix(), this.getSessionID());
		this.setDSNSessionID(SID, true);
	}

	public void setShowMetaTableKeys(String[] showMetaTableKeys) {
		this.showMetaTableKeys = showMetaTableKeys;
	}

	public String[] getShowMetaTableKeys() {
		return this.showMetaTableKeys;
	}

	/**
	 * Cached admin flag, null when unset; setRoleID and setRoleList(String) reset it to null and
	 * setIsAdmin fills it.
	 */
	private Boolean isAdmin = null;

	public Boolean getIsAdmin() {
		return this.isAdmin;
	}

	public void setIsAdmin(boolean isAdmin) {
		this.isAdmin = isAdmin;
	}

	/**
	 * Fields are written in a fixed order that readExternal reads back position by position, so
	 * adding, removing or reordering one here needs the same change there. msVarMap, global,
	 * server, service, seed and isAdmin are not written, and roleSet is rebuilt from the role list
	 * on read.
	 */
	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		StringUtil.writeUTF(out, this.getUserPassword());
		StringUtil.writeUTF(out, this.getUserCode());
		StringUtil.writeUTF(out, this.getUserName());
		StringUtil.writeUTF(out, this.getDSN());
		StringUtil.writeUTF(out, this.getDSNDescription());
		out.writeInt(this.getClusterID());
		StringUtil.writeUTF(out, this.getCorpName());
		out.writeInt(this.getDBType());
		out.writeInt(this.getRoleID());
		StringUtil.writeUTF(out, this.getRoleList());
		StringUtil.writeUTF(out, this.getRoleName());
		out.writeInt(this.getLangID());
		StringUtil.writeUTF(out, this.getLanguage());
		out.writeInt(this.getSessionID());
		out.writeInt(this.getOperatorID());
		out.writeInt(this.getPWDType());
		out.writeInt(this.getErrNumber());
		StringUtil.writeUTF(out, this.getEnvContextID());
		StringUtil.writeUTF(out, this.getDSNSessionID());
		StringUtil.writeUTF(out, this.getActiveLastTime());
		StringUtil.writeUTF(out, this.getComputerName());
		StringUtil.writeUTFs(out, this.showMetaTableKeys);
		StringUtil.writeUTF(out, this.msEnv);
		StringUtil.writeUTF(out, this.msEnvValue);
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		// The password and the two parallel strings are read with readUTF, the other strings with
		// readInternUTF; each must match its writeUTF call in writeExternal.
		this.setUserPassword(StringUtil.readUTF(in));
		this.setUserCode(StringUtil.readInternUTF(in));
		this.setUserName(StringUtil.readInternUTF(in));
		this.setDSN(StringUtil.readInternUTF(in));
		this.setDSNDescription(StringUtil.readInternUTF(in));
		this.setClusterID(in.readInt());
		this.setCorpName(StringUtil.readInternUTF(in));
		this.setDBType(in.readInt());
		// Role ID and list are read before either is applied. Clearing the list first sends
		// setRoleID into its empty-list branch, so it does not check the ID against a list lacking
		// it; the real list then replaces the one-item list.
		int newRoleID = in.readInt();
		String newRoleList = StringUtil.readInternUTF(in);
		this.setRoleList("");
		this.setRoleID(newRoleID);
		this.setRoleList(newRoleList);
		this.setRoleName(StringUtil.readInternUTF(in));
		this.setLangID(in.readInt());
		this.setLanguage(StringUtil.readInternUTF(in));
		this.setSessionID(in.readInt());
		this.setOperatorID(in.readInt());
		this.setPWDType(in.readInt());
		this.setErrNumber(in.readInt());
		this.setEnvContextID(StringUtil.readInternUTF(in));
		this.setDSNSessionID(StringUtil.readInternUTF(in));
		this.setActiveLastTime(StringUtil.readInternUTF(in));
		this.setComputerName(StringUtil.readInternUTF(in));
		// These three fields are assigned directly, bypassing any setter and any global guard.
		this.showMetaTableKeys = StringUtil.readInternUTFs(in);
		this.msEnv = StringUtil.readUTF(in);
		this.msEnvValue = StringUtil.readUTF(in);
	}
}
