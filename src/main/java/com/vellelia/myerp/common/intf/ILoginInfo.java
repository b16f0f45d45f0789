/*
 * Holds the data of one login: user, password, role, corporation, session and a set of flags,
 * together with an optional Env. The session, operator, user code and user name setters also copy
 * their value into that Env when one is attached, while the role and corporation setters do so
 * only when asked with override set to true. The constructors assign fields directly and never
 * copy into the Env, and toString prints only the four numeric IDs.
 */
package com.vellelia.myerp.common.intf;

import com.vellelia.myerp.common.midproxy.Env;

public abstract class ILoginInfo {

    /**
     * Leaves every field null or false; env stays null, so the setters below only update this
     * object until setEnv is called.
     */
    public ILoginInfo() {
    }

    /**
     * Reads the role list from env.getRoleList() instead of a parameter, so env must not be null
     * here; passing a null bAllowRptLogin or isWebInMid also throws NullPointerException when it
     * is unboxed into its primitive field.
     */
    @Deprecated
    public ILoginInfo(Env env, String sUserCode, String sPassWord, Integer iRoleID, Integer iCorpID, String sComputer,Integer iOperatorID, String sUserName, String sSysUserID, Integer iSesionMode, Boolean needPwd,
            Boolean killOld, Boolean bAllowRptLogin, Boolean isWebInMid) {
        // Direct assignment: unlike the setters, nothing is written back into env during
        // construction.
        this.env = env;
        this.userCode = sUserCode;
        this.password = sPassWord;
        this.roleList = env.getRoleList();
    	this.roleID = iRoleID;
        this.corpID = iCorpID;
        this.computerName = sComputer;
        this.operatorID = iOperatorID;
        this.userName = sUserName;
        this.sysUser = sSysUserID;
        this.needPwd = needPwd;
        this.killOld = killOld;
        this.sessionMode = iSesionMode;
        this.bAllowRptLogin = bAllowRptLogin;
        this.isWebInMid = isWebInMid;
	}    
    
	/**
	 * Same assignments as the deprecated constructor but with roleList passed in explicitly;
	 * roleName, corpName and sessionID are left null and must be set afterwards.
	 */
	public ILoginInfo(Env env, String sUserCode, String sPassWord,String roleList, Integer iRoleID, Integer iCorpID, String sComputer,Integer iOperatorID, 
					  String sUserName, String sSysUserID, Integer iSesionMode, Boolean needPwd,Boolean killOld, Boolean bAllowRptLogin, Boolean isWebInMid) {
        this.env = env;
        this.userCode = sUserCode;
        this.password = sPassWord;
        this.roleList = roleList;
    	this.roleID = iRoleID;
        this.corpID = iCorpID;
        this.computerName = sComputer;
        this.operatorID = iOperatorID;
        this.userName = sUserName;
        this.sysUser = sSysUserID;
        this.needPwd = needPwd;
        this.killOld = killOld;
        this.sessionMode = iSesionMode;
        this.bAllowRptLogin = bAllowRptLogin;
        this.isWebInMid = isWebInMid;
	}    

	/**
	 * May be null; several setters below mirror their values into it only when it is present.
	 */
	private Env env;
	
	private String roleList;

	private Integer roleID;
	private String roleName;
	private Integer corpID;
	private String corpName;
	
	private Integer sessionID;
	private Integer sessionMode;

	private String userCode;
	private String password;
	private String computerName;
	
	private Integer operatorID;
    private String userName;
    private String sysUser;

    private Boolean killOld;
    private Boolean needPwd;
    /**
     * Primitive, so the constructors' Boolean arguments are unboxed on assignment and cannot be
     * null.
     */
    private boolean bAllowRptLogin;
    private boolean isWebInMid;

	public Env getEnv() {
		return env;
	}

	public void setEnv(Env env) {
		this.env = env;
	}

	public String getRoleList() {
        return roleList;
    }

    public void setRoleList(String roleList) {
        this.roleList = roleList;
    }

    public Integer getSessionID() {
		return sessionID;
	}

	/**
	 * Stores the value here and, when an Env is attached, writes it there too; setOperatorID,
	 * setUserCode and setUserName follow the same rule, and a null env just skips the copy.
	 */
	public void setSessionID(Integer sessionID) {
		this.sessionID = sessionID;
		if (env != null) {
			env.setSessionID(sessionID);
		}
	}

	public Integer getOperatorID() {
		return operatorID;
	}

	public void setOperatorID(Integer operatorID) {
		this.operatorID = operatorID;
		if (env != null) {
			env.setOperatorID(operatorID);
		}
	}

	public String getUserCode() {
		return userCode;
	}

	public void setUserCode(String userCode) {
		this.userCode = userCode;
		if (env != null) {
			env.setUserCode(userCode);
		}
	}

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
        if (env != null) {
            env.setUserName(userName);
        }
    }

	public String getPassword() {
		return password;
	}

	/**
	 * Unlike the user setters, the password is kept only on this object and is not copied into
	 * env.
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	public Integer getRoleID() {
		return roleID;
	}

	/**
	 * Delegates with override false, so only this object changes and env keeps its previous role.
	 */
	public void setRoleID(Integer roleID) {
		this.setRoleID(roleID, false);
	}

    /**
     * Env receives the role only when override is true and env is attached; for example
     * setRoleID(5, false) leaves env unchanged while setRoleID(5, true) also calls
     * env.setRoleID(5).
     */
    public void setRoleID(Integer roleID, boolean override) {
        this.roleID = roleID;
        if (override && env != null) {
            env.setRoleID(roleID);
        }
    }

	public Integer getCorpID() {
		return corpID;
	}

	/**
	 * Same rule as setRoleID: the one-argument form does not touch env.
	 */
	public void setCorpID(Integer corpID) {
		this.setCorpID(corpID, false);
	}

    public void setCorpID(Integer corpID, boolean override) {
        this.corpID = corpID;
        if (override && env != null) {
            env.setCorpID(corpID);
        }
    }

	public Boolean getNeedPwd() {
		return needPwd;
	}

	public void setNeedPwd(Boolean needPwd) {
		this.needPwd = needPwd;
	}

	public Boolean getKillOld() {
		return killOld;
	}

	public void setKillOld(Boolean killOld) {
		this.killOld = killOld;
	}

	public Integer getSessionMode() {
		return sessionMode;
	}

	public void setSessionMode(Integer sessionMode) {
		this.sessionMode = sessionMode;
	}

    public boolean isAllowRptLogin() {
        return bAllowRptLogin;
    }

    public void setAllowRptLogin(boolean bAllowRptLogin) {
        this.bAllowRptLogin = bAllowRptLogin;
    }

	public boolean isWebInMid() {
		return isWebInMid;
	}

	public void setWebInMid(boolean isWebInMid) {
		this.isWebInMid = isWebInMid;
	}

	public String getSysUser() {
        return sysUser;
    }

    public void setSysUser(String sysUser) {
        this.sysUser = sysUser;
    }

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public String getCorpName() {
		return corpName;
	}

	public void setCorpName(String corpName) {
		this.corpName = corpName;
	}

	public String getComputerName() {
		return computerName;
	}

	public void setComputerName(String computerName) {
		this.computerName = computerName;
	}
    
    @Override
    public String toString() {
        // For example sessionID 12, operatorID 3, roleID null and corpID 1 give "12;3;null;1",
        // since string concatenation prints null fields as null; user code and password are not
        // included.
        return sessionID + ";" + operatorID + ";" + roleID + ";" + corpID;
    }
}
