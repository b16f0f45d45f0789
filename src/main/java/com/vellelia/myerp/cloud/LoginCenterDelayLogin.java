/*
 * Handles logins for the cloud setup and keeps a per-process table of pending login tasks, keyed
 * by session ID. A login checks the operator and role against the operator dictionary and the
 * gp_optRole table, then creates or reuses a session ID and fills the caller's Env with it. Logout
 * and dead-session cleanup remove the cache entries that map session IDs to operators and
 * operators to session strings. The static table filled at login is exposed through
 * getLoginDelayTasks.
 */
package com.vellelia.myerp.cloud;

import com.vellelia.myerp.common.DataConstant;
import com.vellelia.myerp.common.DateUtil;
import com.vellelia.myerp.common.EnumItemMatchMask;
import com.vellelia.myerp.common.EnvUtil;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.common.intf.ILoginCenter;
import com.vellelia.myerp.common.intf.ILoginInfo;
import com.vellelia.myerp.common.intf.IntfType;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.itemservice.BKDictionarys;
import com.vellelia.myerp.itemservice.IDictionary;
import com.vellelia.myerp.mid.BKMSysBase.SysAutoNumber;
import com.vellelia.myerp.mid.proxy.core.MidSrvRFC;
import com.vellelia.myerp.soa.ed.Task;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpSession;

/** 
 * 延时登录处理
 */
public class LoginCenterDelayLogin extends LoginCenterCloud implements ILoginCenter {
    static {
        try {
            // Starts the timed cleanup of stale sessions once, when the class loads; any failure
            // is only printed, so the class still loads without that cleanup.
            LoginTimedTask.init();// 初始化定时删除垃圾会话
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Static, so every instance shares one table; the concurrent map allows login and logout on
     * different request threads at once.
     */
    private static Map<Integer, Task> LOGININFOMGR = new ConcurrentHashMap<Integer, Task>();

    public LoginCenterDelayLogin() {
        super();
    }

    @Override
    public Map<?, ?> getLoginDelayTasks() {
        // Returns the live map, so callers see and can change the same entries.
        return LOGININFOMGR;
    }

    @Override
    public void deleteLoginInUI(Env env, int sessionID) throws Throwable {
        super.deleteLoginInUI(env, sessionID);
    }

    @Override
    public IntfType logout(IContext context, Integer[] sessionIDs) throws Throwable {
        HttpSession session = getSession(context);
        // Without an HTTP session nothing is removed, not even the pending tasks.
        if (session == null) {
            return null;
        }
        String serverID = getSession(context).getId();
        String sID;
        Integer oprID;
        String cacheid = this.getCachePrefix(EnvUtil.getDefaultDSN());
        // Each session ID is resolved in two steps: SESSIONID:<id> gives the operator ID, and
        // OPERATORID:<operator> gives that operator's session string, whose cached Env is then
        // deleted.
        for (Integer sessionID : sessionIDs) {
            LOGININFOMGR.remove(sessionID);
            oprID = (Integer) this.getCloudProvider().getCache(cacheid + ".SESSIONID:" + sessionID);
            sID = (String) this.getCloudProvider().getCache(cacheid + ".OPERATORID:" + oprID);

            this.delCacheEnv(serverID, sID);
            this.getCloudProvider().delCache(cacheid + ".OPERATORID:" + oprID);
        }

        return null;
    }

    @Override
    public IntfType login(IContext context, ILoginInfo loginInfo) throws Throwable {
        // Validation must run first, since it fills the operator ID and user name that session
        // creation copies into the Env.
        pLoginValidateUser(context, loginInfo);
        Integer sessionID = loginInfo.getSessionID();
        try {
            sessionID = pLoginCreateSession(context, loginInfo, sessionID);
        } catch (Throwable e) {
            throw e;
        }
        // A negative ID comes only from pLoginCreateSession when a web client has no client ID.
        if (sessionID < 0) {
            throw new BKError(context.T("the client id is empty"));
        }
        doAfterLogin(context, sessionID);

        return IntfType.INTERCEPT;
    }

    // 检查用户是否合法
    private void pLoginValidateUser(IContext context, ILoginInfo loginInfo) throws Throwable {
        // userCode must not be null, because its length is read; an empty code makes the lookup go
        // by operator ID instead.
        String userCode = loginInfo.getUserCode();
        String password = loginInfo.getPassword();
        Integer roleID = loginInfo.getRoleID();
        Boolean needPwd = loginInfo.getNeedPwd();
        // The dictionary is read with an admin Env (operator 1, role 1), so the lookup does not
        // depend on the caller's own rights.
        Env adminEnv = EnvUtil.createEnv(EnvUtil.getDefaultDSN());
        adminEnv.setOperatorID(1);
        adminEnv.setRoleID(1);
        IDictionary dict = BKDictionarys.getDevDictInstance(adminEnv, "operator", "", "", true, true);
        int oprID = -1;
        if (userCode.length() > 0) {
            oprID = dict.locate(userCode, "Code", null, EnumItemMatchMask.eimmNormalSelect);
        }
        else {
            oprID = dict.locate(VarUtil.toString(loginInfo.getOperatorID()), "id", null,
                    EnumItemMatchMask.eimmNormalSelect);
        }
        if (oprID > 0) {
            loginInfo.setOperatorID(oprID);
            loginInfo.setUserName(dict.getFieldValue(oprID, "name").toString());
            loginInfo.setUserCode(userCode);
            loginInfo.setRoleID(roleID);
            // The password is compared as plain text with the stored value, and only when needPwd
            // is set; in new-designer mode a mismatch is ignored.
            if (needPwd && !dict.getFieldValue(oprID, "password").toString().equals(password)) {
                if (!DataConstant.isNewDesigner) {
                    throw new BKError(context.T("wrong password"));
                }
            }

            // A role ID of 0 or less skips the check that the operator holds that role.
            if (roleID > 0) {
                String SQL = "SELECT roleID FROM gp_optRole where optID=? and roleID=?";
                BKRowSet rst = context.getDBM().getPrepareResultSet(SQL, new Object[] { oprID, roleID });
                if (rst.bkSize() == 0) {
                    throw new BKError(context.T("this user doesn't have this role"));
                }
            }
        }
        else {
            throw new BKError(context.T("this user doesn't exist"));
        }
    }

    // 检查是否预登陆到其它计算机上，并创建会话。
    private int pLoginCreateSession(IContext context, ILoginInfo loginInfo, Integer sessionID) throws Throwable {
        String computerName = loginInfo.getComputerName();
        Integer operatorID = loginInfo.getOperatorID();
        Integer cessionMode = loginInfo.getSessionMode();
        Boolean killOld = loginInfo.getKillOld();
        Boolean isWebInMid = loginInfo.isWebInMid();
        String userName = loginInfo.getUserName();
        Env env = context.getEnv();

        // web端使用的mid,计算名永远为NVL,改为使用ClientID作为计算机名
        if ("NVL".equalsIgnoreCase(computerName) && isWebInMid) {
            String clientID = env.getClientID();
            if (StringUtil.isBlankOrNull(clientID)) {
                return -1;
            }
            computerName = clientID;
        }
        String SID = (String) this.getCloudProvider().getCache(
                this.getCachePrefix(EnvUtil.getDefaultDSN()) + ".OPERATORID:" + operatorID);
        // Session mode above 0 allows one session per operator: a cached session string that
        // differs from this Env's marks a login elsewhere, and that session's cached Env is
        // dropped.
        if (cessionMode > 0 && !StringUtil.isEmpty(SID) && !SID.equalsIgnoreCase(env.getDSNSessionID())) {// 检查是否预登陆到其它计算机上。
            killOld = true;

            if (!killOld && !DataConstant.isNewDesigner) {// 登录在其它ip上，用户未选中KILLOLD,抛出异常登录在其它ip上
                throw new BKError(10000001, null, context.T("the user has login at computer:") + SID);
            }

            HttpSession session = getSession(context);
            if (session != null) {
                String serverID = session.getId();
                delCacheEnv(serverID, SID);
            }
        }
        // A caller-supplied session ID is kept; otherwise the next value of the S_LOGIN counter is
        // taken.
        sessionID = sessionID == null ? SysAutoNumber.requestID(context.getEnv(), "S_LOGIN", 1) : sessionID;
        String DSNSessionID = EnvUtil.createDSNSessionID(env.getClientID(), env.getDSNWithNoPrefix(), sessionID);
        if (MidSrvRFC.RFC_LISTENER != null) {
            MidSrvRFC.RFC_LISTENER.login(context, DSNSessionID);
        }

		Task task = new Task();
		task.put(LoginTimedTask.LOGININFO, loginInfo);
		// The task is stored before the Env is updated, so the timed cleanup can find this login
		// by its session ID.
		LOGININFOMGR.put(sessionID, task);
		
        loginInfo.setSessionID(sessionID);
        env.setDSNSessionID(DSNSessionID, isWebInMid);
        env.setSessionID(sessionID);
        env.setOperatorID(operatorID);
        env.setUserName(userName);
        env.setCorpID(loginInfo.getCorpID());
        env.setRoleID(loginInfo.getRoleID());
        // Example: a login at 9:05:07 on 3 March 2024 stores "2024-03-03.09:05:07".
        env.setActiveLastTime(DateUtil.format(DateUtil.getCurrTime(), "yyyy-MM-dd.HH:mm:ss"));
        return sessionID;
    }

    @Override
    public IntfType clearDeadSession(IContext subCtx) throws Throwable {
        // The DBM returns three statements for the timeout: sql[2] selects the dead session IDs,
        // sql[0] and sql[1] are updates.
        String[] sql = subCtx.getDBM().getClearDeadSession(this.getSessionOverTime());
        BKRowSet rst = subCtx.getDBM().getPrepareResultSet(sql[2], null);
        rst.bkFirst();

        Map<String, Object> clientParas = new HashMap<String, Object>();
        int i = 0;
        while (!rst.bkIsAfterLast()) {
            // Example: two dead sessions 17 and 42 give {"0": 17, "1": 42}, so their keys are "0"
            // to "N-1".
            clientParas.put(VarUtil.toString(Integer.valueOf(i++)), rst.bkGetInt(1));
            rst.bkNext();
        }

        if (clientParas.size() > 0) {
            String cacheid = this.getCachePrefix(EnvUtil.getDefaultDSN());
            // Per parameter, the expression deletes the OPERATORID key of the operator read from
            // SESSIONID:<id>, then SESSIONID:<id>; the parameter count is passed as the batch
            // count.
            String exp = "BatchExp({DelCache({" + cacheid + ".OPERATORID:}&GetCache({" + cacheid + ".SESSIONID:}&Para(N)))&DelCache({"
                    + cacheid + ".SESSIONID:}&Para(N))}, " + clientParas.size() + ")";
            this.getCloudProvider().evaluateExp(exp, clientParas);
        }

        // sql[0] runs only where the S_ModuleLogin table exists, while sql[1] always runs, and the
        // context is then marked complete.
        if (subCtx.getDBM().isExistTable("S_ModuleLogin")) {
            subCtx.getDBM().executePrepareUpdate(sql[0], null);
        }
        subCtx.getDBM().executePrepareUpdate(sql[1], null);
        subCtx.setComplete();
        return IntfType.INTERCEPT;
    }
}
