/*
 * Declares the login service of a servlet-based application: session and role checks, database
 * initialisation checks, login, logout, clearing dead sessions and post-login work. It also keeps
 * a cache of Env objects keyed by user code and data source name. The session and login operations
 * return an IntfType result, and most of them declare Throwable, so callers must be ready to catch
 * any exception or error.
 */
package com.vellelia.myerp.common.intf;

import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.exception.BKError;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface ILoginCenter
{
    public abstract void setDSNSessionID(HttpServletRequest request, HttpServletResponse response, String dsn);
    // 登录时检查session是否已经登录
    public abstract IntfType overSession(int sessionID);
    // 检查其他客户端是否登录了相同的账号
    public abstract IntfType checkSession(IContext iContext) throws BKError;
    // 用户登录后检查是否重新选择角色
    public abstract IntfType checkRoleID(int iRoleID) throws Throwable;
    // 检查是否已经初始化数据库
    public abstract IntfType checkInitDatabase(IContext iContext) throws Throwable;
    // 退出登录
    public abstract IntfType logout(IContext iContext, Integer[] logoutSessionID) throws Throwable;

    // 登录验证
    public abstract IntfType login(IContext iContext, ILoginInfo iLoginInfo) throws Throwable;
    
    /**
     * Like overSession, declares no checked exception, unlike the other IntfType operations.
     */
    public abstract IntfType initLoginEnv(IContext iContext, String dsN,  Integer sessionId) ;
    
    /**
     * Unlike login, receives each credential and client detail as a separate parameter rather than
     * through IContext and ILoginInfo.
     */
    public abstract IntfType doLoginInUI(String sUserCode, String sPassWord, int iSessionMode, String sMacs, String sMacName, String sMacDir, int iWebServerPort, boolean bMeca, int isLoginAsDelete, int iDeleteSessionID, String sServerIP, boolean isLogout,String  bRole)
            throws Throwable;
    
    // 清除失效的会话
    public abstract IntfType clearDeadSession(IContext iContext) throws Throwable;
    /**
     * Returns a map with wildcard types, so callers must cast keys and values to use them.
     */
    public abstract Map<?, ?> getLoginDelayTasks();

    
    public abstract void doAfterLogin(IContext iContext, Integer iSessionID) throws Throwable;

    public void setContext(IContext iContext);

    public abstract String retrieveDSNList(IContext iContext);

    /**
     * Takes an Env and an operator ID rather than an IContext, and returns no result.
     */
    public void deleteLoginInUI(Env env, int operatorID) throws Throwable;
    
    /**
     * 缓存清除功能
     */
    public void delCacheEnv(String sUserCode, String sDSN);
    
    /**
     * 缓存创建功能
     */   
    public void setCacheEnv(String sUserCode, String sDSN, Env env);
    
    /**
     * 缓存获取功能
     */    
    public Env getCacheEnv(String sUserCode, String sDSN);
}
