/*
 * Handles operator login, logout and dead-session cleanup, and defers the S_LOGIN inserts by
 * queueing them in a static map of per-DSN task maps that LoginTimedTask reads through
 * getLoginDelayTasks. login first validates the operator against GP_OPERATOR, which fills operator
 * ID, name and role on the login info. pLoginCreateSession then needs those values: it allocates a
 * session ID, queues a Task holding the login info, and fills the Env. doAfterLogin then caches
 * the Env twice, by DSN session ID and by session ID. logout and clearDeadSession drop the queued
 * tasks and cache entries of the given session IDs.
 */
package com.vellelia.myerp.cloud;

import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.common.ContextUtil;
import com.vellelia.myerp.common.DataConstant;
import com.vellelia.myerp.common.DateUtil;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.EnvUtil;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.common.intf.ILoginCenter;
import com.vellelia.myerp.common.intf.ILoginInfo;
import com.vellelia.myerp.common.intf.IWebBillViewerProvider;
import com.vellelia.myerp.common.intf.IWebClient;
import com.vellelia.myerp.common.intf.IntfType;
import com.vellelia.myerp.common.midproxy.DevEnv;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.common.web.HtmlUtil;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.exception.BKException;
import com.vellelia.myerp.mid.BKMSysBase.SysAutoNumber;
import com.vellelia.myerp.mid.BKMSysBase.SysLoginInitDatabase;
import com.vellelia.myerp.mid.proxy.core.MidSrvRFC;
import com.vellelia.myerp.mid.web.billui.WebBillViewerContainer;
import com.vellelia.myerp.mid.web.util.WebContext;
import com.vellelia.myerp.soa.ed.Task;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpSession;

/**
 * 系统登录
 */
public class LoginCenterPortal extends LoginCenterLocal implements
        ILoginCenter {

    /**
     * Maps a DSN to a ConcurrentHashMap of session ID to pending Task. The types are raw, so
     * entries are cast when read. The map is static, so every instance and the timed job share it.
     */
    private static ConcurrentHashMap LOGINDELAYTASKS;

    /**
     * 启动定时任务，将延迟插入的缓存数据登录信息采用定时任务方式插入到数据库
     */
    static {
	try {
	    // A failure to start the scheduler is only printed. The map below is still created, so
	    // logins keep queueing even when no job is running.
	    LoginTimedTask.init();
	} catch (Throwable e) {
	    e.printStackTrace();
	}
	LOGINDELAYTASKS = new ConcurrentHashMap();
    }


    /**
     * Does not redirect. A context without an Env gets a guest environment: a fresh DevEnv is set
     * first so that initGuestEnv has an Env to fill, using the context's DSN session ID and the
     * default DSN. The result is true whatever errCode is.
     */
    @Override
    protected boolean toLoginPage(IContext context, int errCode) {
        if(context!=null){
            Env env = context.getEnv();
            if(env==null){
                String SID = ContextUtil.getDSNSessionID(context);
                String DSN = EnvUtil.getDefaultDSN();
                context.setEnv(new DevEnv());
                WebContext.initGuestEnv(context, SID, DSN);
                env = context.getEnv();
            }
        }
        
        return true;
    }


    /**
     * Only logs the context's Env as a guest login. Nothing is thrown, so the caller carries on.
     */
    @Override
    protected void throwOverSessionError(IContext context,int errCode) {
        if(context !=null){
            DebugUtil.error("游客登录:"+context.getEnv());
        }
         
    }
    
  @Override
   public Map<?,?> getLoginDelayTasks(){
        return LOGINDELAYTASKS;
   }

    /**
     * For each session ID, removes the queued login task under the context's DSN. It also removes
     * both cache entries written by setCacheEnv. The result is null in every case, and a DSN with
     * no task map returns before any cache entry is touched.
     */
    @Override
    public IntfType logout(IContext context, Integer[] dbSessionIDs) throws Throwable {
        // The cache prefix comes from the default DSN, while the tasks are looked up by the
        // context's DSN.
        String cacheID = this.getCachePrefix(EnvUtil.getDefaultDSN());
        
        Map<?,?> sessionTasks = (Map<?,?>) LOGINDELAYTASKS.get(context.getEnv().getDSN());
        if(sessionTasks==null){
            return null;
        }
	for (Integer dbSessionID : dbSessionIDs) {
	    sessionTasks.remove(dbSessionID);
            // The session-ID key holds the SID, so it is read first to find the SID key. Both keys
            // are deleted only when that SID is found.
            String SID = (String)this.getDataCache().getLocalData(cacheID, dbSessionID+"");
            if(SID!=null){
                this.getDataCache().delLocalData(cacheID, SID);
                this.getDataCache().delLocalData(cacheID, dbSessionID+"");
            }
	}        
        return null;
    }

    /**
     * Delegates unchanged to the superclass.
     */
    @Override
    public void deleteLoginInUI(Env env, int sessionID) throws Throwable {
	super.deleteLoginInUI(env, sessionID);
    }


    /**
     * Writes two entries under the default DSN's cache prefix: SID to Env, and the session ID as a
     * string to SID. For session 42 with SID s, the keys are s and "42", which lets logout go from
     * a session ID back to the SID.
     */
    @Override
    public void setCacheEnv(String serverID, String SID, Env env) {
        
        try {
            
            // Null SIDs, SIDs ending in "|0" and null Envs are ignored.
            if(SID==null || SID.endsWith("|0") || env==null){
                return;
            }
            
            String cacheID = this.getCachePrefix(EnvUtil.getDefaultDSN());
            
            Integer dbSessionID = env.getSessionID();
            
            this.getDataCache().setLocalData(cacheID, SID, env);
            this.getDataCache().setLocalData(cacheID, dbSessionID+"", SID);
            
            IContext ctx = ContextUtil.get();
            // Also stores the Env on the HTTP session when a context is bound to the current
            // thread.
            if(ctx!=null){
                HttpSession s = this.getSession(ctx);
                this.setSessionEnv(s, env);
            }
            return;
        }
        catch (Throwable e) {
           // Every Throwable is passed through BKException.dealEx and rethrown.
           throw BKException.dealEx(e);
        }
    }

    
   /**
    * Sets the session timeout, treating getSessionOverTime() as minutes and converting to seconds
    * plus five, so 30 gives 1805. It then caches the Env by its DSN session ID. Without an HTTP
    * session both steps are skipped, but forwardDo still runs.
    */
   @Override
   public void doAfterLogin(IContext context,Integer sessionID) throws Throwable {
       DebugUtil.debug("doAfterLogin...");
       HttpSession session = getSession(context);
       if (session != null) {
           session.setMaxInactiveInterval(getSessionOverTime() * 60 + 5);
       
           Env env = context.getEnv();
           
           String serverID = session.getId();
           setCacheEnv(serverID, env.getDSNSessionID(), env);
       }
       forwardDo(context);
   }

   
    /**
     * Validation must come first, because session creation reads the operator ID, name and role
     * that it set on loginInfo. Errors from either step propagate as thrown.
     */
    @Override
    public IntfType login(IContext context, ILoginInfo loginInfo) throws Throwable {

        pLoginValidateUser(context, loginInfo);

        Integer sessionID = loginInfo.getSessionID();
        
        try {
            sessionID = pLoginCreateSession(context, loginInfo, sessionID);
        } 
        catch (Throwable e) {
            throw e;
        }
        
        // A negative ID is the -1 returned for a web-in-mid login whose Env has a blank client ID.
        if (sessionID < 0) {
            throw new BKError(context.T("the client id is empty"));
        }

        doAfterLogin(context,sessionID);

        return IntfType.INTERCEPT;
    }
    
    


    private void pLoginValidateUser(IContext context, ILoginInfo loginInfo)
            throws Throwable {

        /*
         * 1.确定操作员是否存在
         */
        String userCode = loginInfo.getUserCode();
        String password = loginInfo.getPassword();
        Integer roleID = loginInfo.getRoleID();
        Boolean needPwd = loginInfo.getNeedPwd();

        int userID = -1;
        String userName = null;
        String userPass = null;

        // 有操作员代码时按代码查找，否则按操作员ID查找
        String sFilter;
        // A non-empty code is matched case-insensitively after unSqlInjection and SQL quoting.
        // Otherwise the operator ID already on loginInfo is used.
        if (userCode.length() > 0) {
            String temp = HtmlUtil.unSqlInjection(userCode);
            DebugUtil.debug("unSqlInjection>>>>>"+userCode+">>>>>"+temp);
            sFilter = String.format("UPPER(CODE)=UPPER(%s)", context.getDBM().SQLFormatStringValue(temp));
        } else {
            sFilter = "ID=" + loginInfo.getOperatorID();
        }

        // Only operators with STATUS 0 or 1 qualify.
        String SQL = String.format(
                "SELECT ID,NAME,PASSWORD FROM GP_OPERATOR WHERE (0 <= STATUS) AND (STATUS <= 1) AND (%s)", sFilter);

        BillMetaData metaData = context.getBillMetaData();
        BillMetaLinkedTable metaTable = metaData.getMetaTableByTableName("gp_operator");
        // The OPTNODETYPE=0 condition is added only when the gp_operator metadata has that column.
        if (metaTable.MetaFields.GetFieldByDBColumn("OPTNODETYPE") != null) {
            SQL = SQL + " AND OPTNODETYPE=0";
        }

        BKRowSet rst = null;

        rst = SysLoginInitDatabase.Instance.getResultSetFirst(context, SQL);

        // Only the first matching row is used. No row means the user does not exist.
        if (rst.bkFirst()) {
            userID = rst.bkGetInt("ID");
            userName = rst.bkGetString("NAME");
            userPass = rst.bkGetString("PASSWORD");

            loginInfo.setOperatorID(userID);
            loginInfo.setUserName(userName);
            loginInfo.setUserCode(userCode);
            loginInfo.setRoleID(roleID);

            // The password check is skipped when needPwd is false or DataConstant.isNewDesigner is
            // set.
            if (needPwd && !userPass.toString().equals(password) && !DataConstant.isNewDesigner) {
                throw new BKError(context.T("wrong password"));
            }

            // Role membership is checked only for positive role IDs, so 0 or less logs in without
            // a role check.
            if (roleID > 0) {
                SQL = "select ROLEID from GP_OPTROLE where OPTID=? and ROLEID=?";

                rst = SysLoginInitDatabase.Instance.getPrepareResultSet(context, SQL, new Object[] { userID, roleID });

                if (rst.bkSize() == 0) {
                    throw new BKError(context.T("this user doesn't have this role"));
                }
            }
        } else {
            throw new BKError(context.T("this user doesn't exist"));
        }
    }

    private int pLoginCreateSession(IContext context,
            ILoginInfo loginInfo, Integer sessionID) throws Throwable {

        String computerName = loginInfo.getComputerName();
        Integer operatorID = loginInfo.getOperatorID();
        Integer cessionMode = loginInfo.getSessionMode();
        Boolean killOld = loginInfo.getKillOld();
        Boolean isWebInMid = loginInfo.isWebInMid();
        String userName = loginInfo.getUserName();
        loginInfo.getUserCode();
        int nRoleID = loginInfo.getRoleID();
        int nCorpID = loginInfo.getCorpID();
        Env env = context.getEnv();

        // Computer name "NVL" on a web-in-mid login is replaced by the Env's client ID. A blank
        // client ID returns -1 and login fails.
        if ("NVL".equalsIgnoreCase(computerName) && isWebInMid) {
            String clientID = env.getClientID();
            if(StringUtil.isBlankOrNull(clientID)){
        	return -1;
            }
            else{
		computerName = clientID;
            }
            
        }

        // 有效Session且同计算机下登录
        String SID = ContextUtil.getDSNSessionID(context);
        String computerNameEnv = env.getComputerName();
        // This applies when the session mode is above 0, the context already has a DSN session ID,
        // and the computer name matches. Without killOld (and outside the new designer) it only
        // logs. Otherwise it deletes the cached Env for the current HTTP session and SID. Login
        // continues in both cases.
        if (cessionMode > 0 && !ContextUtil.isEmpty(SID) && (computerNameEnv != null)
                && computerNameEnv.equalsIgnoreCase(computerName)) {
            if (!killOld && !DataConstant.isNewDesigner) {
                DebugUtil.error(context.T("the user has login at computer:") + computerNameEnv);
            }
            else {
                HttpSession session = this.getSession(context);
                if(session!=null){
                    String serverID = session.getId();
                    this.delCacheEnv(serverID, SID);
                }
            }
        }

        // When the caller supplied no session ID, a new one is drawn from the S_LOGIN sequence.
        sessionID = sessionID == null ? SysAutoNumber.requestID(context.getEnv(), "S_LOGIN", 1) : sessionID;
        // The DSN session ID combines the client ID, the DSN without prefix and the session ID.
        String DSNSessionID = EnvUtil.createDSNSessionID(env.getClientID(), env.getDSNWithNoPrefix(), sessionID);

        if (MidSrvRFC.RFC_LISTENER != null) {
            MidSrvRFC.RFC_LISTENER.login(context, DSNSessionID);
        }
        
        // 数据写入数据库放在任务列表中
        Task task = new Task();
        task.put(LoginTimedTask.LOGININFO, loginInfo);
        // putIfAbsent followed by get lets concurrent logins for the same DSN share one map.
        LOGINDELAYTASKS.putIfAbsent(env.getDSN(), new ConcurrentHashMap());
        Map sessionTask = (Map)LOGINDELAYTASKS.get(env.getDSN());
        // Keyed by session ID, so a repeated ID replaces the task still waiting for insert.
        sessionTask.put(sessionID, task);
        
        // 设置环境变量
        loginInfo.setSessionID(sessionID);
        
        // The Env is filled after queueing. The Task holds the loginInfo itself, whose session ID
        // is set just above.
        env.setDSNSessionID(DSNSessionID, isWebInMid);
        env.setSessionID(sessionID);
        env.setOperatorID(operatorID);
        env.setUserName(userName);
        env.setCorpID(nCorpID);
        env.setRoleID(nRoleID);
        env.setActiveLastTime(DateUtil.format(DateUtil.getCurrTime(),"yyyy-MM-dd.HH:mm:ss"));
        env.setComputerName(computerName);

        // 尝试清除当前Client
        try {
            String clientID = env.getClientID();            
            
            // Clears any web client already registered for this client ID. Failures are only
            // logged, so login still succeeds.
            IWebBillViewerProvider provider = WebBillViewerContainer.getProvider();
            IWebClient client = provider.getClient(clientID);
            if(client!=null){
                client.clearClient();
            }
        } catch (Throwable e) {
            DebugUtil.error(e);
        }

        return sessionID;
    }


    /**
     * The DBM supplies three statements for the session timeout. The one at index 2 lists dead
     * session IDs in column 1, and those are passed to logout. Index 0 runs only when
     * S_ModuleLogin exists, and index 1 always runs, before the context is completed.
     */
    @Override
    public IntfType clearDeadSession(IContext subCtx) throws Throwable {
        String[] sql = subCtx.getDBM().getClearDeadSession(getSessionOverTime());
        
        BKRowSet rst = subCtx.getDBM().getPrepareResultSet(sql[2], null);
        
        rst.bkFirst();
        ArrayList<Integer> list = new ArrayList<Integer>();
        // An empty result leaves the list empty, and logout is skipped.
        while(!rst.bkIsAfterLast()){
            list.add(rst.bkGetInt(1));
            rst.bkNext();
        }
        if(list.size()>0){
            logout(subCtx, list.toArray(new Integer[]{}));
        }
        
        if(subCtx.getDBM().isExistTable("S_ModuleLogin")){
            subCtx.getDBM().executePrepareUpdate(sql[0], null);
        }
        subCtx.getDBM().executePrepareUpdate(sql[1], null);
        subCtx.setComplete();

        return IntfType.INTERCEPT;
        
    }
    
}
