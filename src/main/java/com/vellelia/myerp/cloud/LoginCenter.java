/*
 * Shared base for login handling. It reads the session timeout, redirects unauthenticated web
 * requests to a login page, and logs sessions out against the S_LOGIN table. It also binds an Env
 * both to the HTTP session and to a cache that subclasses implement through setCacheEnv,
 * getCacheEnv and delCacheEnv. doAfterLogin stores the Env under the session ID, and setContext
 * restores it on later requests. In the session the Env lives under the "__env" attribute, and its
 * "__serverID" value records the owning session ID, which setDSNSessionID checks before binding.
 * Several interface methods here just return null or INTERCEPT.
 */
package com.vellelia.myerp.cloud;

import com.vellelia.myerp.applite.LoginUIIni;
import com.vellelia.myerp.common.ContextUtil;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.SharedBundle;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.common.intf.ILoginCenter;
import com.vellelia.myerp.common.intf.ILoginInfo;
import com.vellelia.myerp.common.intf.IntfType;
import com.vellelia.myerp.common.io.CloseUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.exception.BKException;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.dispatch.IniUtil;
import com.vellelia.myerp.mid.web.billui.UICommand;
import com.vellelia.myerp.mid.web.util.WebContext;

import java.net.URLEncoder;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public abstract class   LoginCenter implements ILoginCenter {
	/**
	 * Fallback timeout used when the ini value is missing, non-numeric, or 5 or less.
	 */
	private final static int fOverTime=60;//session超时时间
	/**
	 * -1 means the timeout has not been read yet; the field is static, so one value serves all
	 * instances.
	 */
	private static int sOverTime=-1;
 
	/**
	 * Reads Login/OverTime from the login ini once and caches it. Examples: "30" gives 30, "3" is
	 * replaced by 60, and a blank value keeps 60. The final comparison against -1 just keeps the
	 * computed value.
	 */
	public int getSessionOverTime(){
		if(sOverTime==-1){
			synchronized(this){
				if(sOverTime==-1){
					int tOverTime=fOverTime;
					String strOverTime=IniUtil.getLoginUIIni("Login", "OverTime");
					if(!StringUtil.isBlankOrNull(strOverTime)
							&&StringUtil.isNumeric(strOverTime)){
						// Parsed through Double, so a fractional value is truncated toward zero
						// before the range check; "7.8" becomes 7.
						tOverTime=Double.valueOf(strOverTime).intValue();
						tOverTime=tOverTime<=5?fOverTime:tOverTime;
					}
					sOverTime=tOverTime>sOverTime?tOverTime:sOverTime;
				}
			}
		}
		return sOverTime;
	}

	// 非web模式直接返回；web模式下输出跳转到登录页面的脚本
	protected boolean toLoginPage(IContext context, int errCode) {
		if (!App.isWebMid()) {
			return true;
		}
		try {
			String forwardParam = "";
			String forward = ContextUtil.getUIURL(context);
			if (!StringUtil.isUndefined(forward)) {
				// The current UI URL is URL-encoded into a forward parameter for the login page;
				// if the URL is undefined, no parameter is added.
				forwardParam += "&forward=" + java.net.URLEncoder.encode(forward, "UTF-8");
			}

			String redirect = null;
			boolean isMobile = ContextUtil.isMobile(context);
			if (!isMobile) { //是pc
				// A configured page gets the parameter appended as is. For example, "main.jsp?a=1"
				// becomes "main.jsp?a=1&forward=...", so a configured value should already contain
				// a query part. The default gives "login.jsp?&forward=...".
				String pcLoginPage = LoginUIIni.getValue("Login", "PCLoginPage");
				if (!StringUtil.isEmpty(pcLoginPage)) {
					redirect = pcLoginPage + forwardParam;
				} else {
					redirect = "login.jsp?" + forwardParam;
				}
			} else { //是移动端
				String mobileLoginPage = LoginUIIni.getValue("Login", "MobileLoginPage");
				if (!StringUtil.isEmpty(mobileLoginPage)) {
					redirect = mobileLoginPage + forwardParam;
				} else {
					// Mobile contexts for which ContextUtil.isWX holds go to bind.jsp with the
					// encoded openid parameter. String.valueOf turns a missing parameter into the
					// text "null".
					if (ContextUtil.isWX(context)) {
						redirect = "bind.jsp?openid="
								+ URLEncoder.encode(String.valueOf(context.getParameter("openid")), "UTF-8")
								+ forwardParam;
					} else {
						redirect = "login.jsp?" + forwardParam;
					}

				}
			}

			// Subclass hook called just before the redirect script is written; the base version
			// does nothing.
			this.forwardSet(context);
			// Assigns window.top.location, so the whole browser window navigates even when the
			// request came from a frame.
			String url = "<script>window.top.location.href='" + redirect + "';</script>";
			context.write(url);
			return true;
		} catch (Throwable ex) {
			throw BKException.dealEx(ex);
		}

	}
	protected void forwardSet(IContext context) {
		
	}
	protected void forwardDo(IContext context) {
		
	}
	protected boolean toLoginPage(IContext context) {
		return toLoginPage(context, 0);
	}
	/**
	 * The context is not passed on; only the error code reaches UICommand.overSession.
	 */
	protected void  throwOverSessionError(IContext context,int errCode){
		UICommand.overSession(errCode);
	}
	/**
	 * True only when the configured server type equals the string "2", ignoring case.
	 */
	protected boolean isLoginServer(){
		String s=SharedBundle.getServerType();
		return "2".equalsIgnoreCase(s);
	}

	protected HttpSession getSession(HttpServletRequest req){
		// The no-argument HttpServletRequest.getSession creates a session when none exists, so a
		// non-null request always yields a session here.
		if(req!=null&&req.getSession()!=null){
			return req.getSession();
		}
		return null;
	}
	protected HttpSession  getSession(IContext context){
		HttpServletRequest req=(HttpServletRequest)context.getRequest();
		return getSession(req);
	}
	/**
	 * Removes the Env from the session and clears its __serverID, so setDSNSessionID later treats
	 * that Env as unbound and may bind it to another session.
	 */
	protected void delSessionEnv(HttpSession s){
		if(s==null){
			return;
		}
		Env env=getSessionEnv(s);
		s.removeAttribute("__env");
		if(env!=null){
			env.setEnvValue("__serverID", "");
		}
	}

	/**
	 * Stamps the Env with this session's ID; setDSNSessionID compares against that stamp to detect
	 * use from a different session.
	 */
	protected void setSessionEnv(HttpSession s,Env env){
		if(s==null){
			return;
		}
		s.setAttribute("__env", env);
		env.setEnvValue("__serverID",s.getId());
	}

	protected Env getSessionEnv(HttpSession s){
		if(s==null)return null;
		Env e=(Env)s.getAttribute("__env");
		if(e!=null){
			return e;
		}
		return null;
	}

	@Override
	public IntfType  overSession(int errCode){
		return null;
	}
	@Override
	public IntfType checkSession(IContext context)  throws BKError{
		// A missing context or Env is allowed only on a login request; otherwise the client is
		// redirected and the over-session error is raised with code 0.
		if((context==null||context.getEnv()==null)
				&&!ContextUtil.isDoLogin(context)){
			toLoginPage(context);
			throwOverSessionError(context,0);
		}
		return IntfType.INTERCEPT;
		
	}
	@Override
	public IntfType checkInitDatabase(IContext context) throws Throwable{
		return null;
	}
	@Override
	public IntfType checkRoleID(int roleID){
		return null;
	}
	
	@Override
	public IntfType logout(IContext context,Integer[] dbSessionIDs) throws Throwable{
		// Each DB session is logged out in array order before the single redirect to the login
		// page.
		for (Integer dbSessionID : dbSessionIDs) {
			doLogout(context, dbSessionID);
		}
		toLoginPage(context);
		return IntfType.INTERCEPT;
	}
	@Override
    public void deleteLoginInUI(Env env, int sessionID)throws Throwable{
		IContext context=null;
		try {
			// doLogout runs in a fresh MBillContext for the given Env. The context is marked
			// complete only if the logout succeeds and is closed in every case.
			context=new MBillContext(env);
			this.doLogout(context, sessionID);
			context.setComplete();
		}finally {
			CloseUtil.close(context);
		}
	}
	/**
	 * Reads the WSID before deleting the row, because the row is gone afterwards. The cached Env
	 * for that WSID is then evicted. If the WSID ends with "|" plus this session ID, for example
	 * "abc|42" for session 42, the login Env is rebuilt as a guest Env.
	 */
	protected void doLogout(IContext context ,int sessionID) throws Throwable {
		String SID=null;
		BKRowSet rst=  context.getDBM().getPrepareResultSet("select WSID from S_LOGIN where SESSIONID=?",new Object[]{sessionID});
		rst.bkBeforeFirst();
		if(rst.bkNext()){
			SID=rst.bkGetString("WSID");
		}
		context.getDBM().executePrepareUpdate("delete from S_LOGIN where SESSIONID=?",new Object[]{sessionID});
		if(SID!=null){
			delCacheEnv(null,SID);
			if(SID.endsWith("|"+sessionID)){
				initLoginEnv(context, SID, sessionID);//重新初始化
			}
		}
	 
	}
	@Override
	public IntfType initLoginEnv(IContext context,String DSNSessionID,Integer sessionID){
		Env env=context.getEnv();
		// Rebuilds a guest Env under the given SID using the current Env's DSN, then clears
		// session data for its client ID.
		WebContext.initGuestEnv(context,DSNSessionID, env.getDSNWithNoPrefix());
		WebContext.dealClearSession(context,env, env.getClientID());
	 
		return IntfType.INTERCEPT;
	}

	@Override
	public IntfType doLoginInUI(String server, String dSN, int corpID, String corpName, String userCode,
			String userPWD, int sessionMode, boolean pWDWasEncrypted, int dbType, int roleID, String roleName,
			boolean needPwd, String computeName) throws Throwable {
		return IntfType.INTERCEPT;
	}
	@Override
	public abstract IntfType 	login(IContext context,ILoginInfo info) throws Throwable;
	
	/**
	 * Caches the logged-in Env under the HTTP session ID and the Env's DSN session ID, so
	 * setContext can find it on later requests from that session; the forwardDo hook runs
	 * afterwards.
	 */
	@Override
	public void doAfterLogin(IContext context,Integer sessionID) throws Throwable{
		DebugUtil.debug("doAfterLogin...");
		Env env=context.getEnv();
		HttpSession session=this.getSession(context);
		if(session!=null){
			String serverID = session.getId();
			setCacheEnv(serverID, env.getDSNSessionID(), env);
		}
		this.forwardDo(context);
	}

	@Override
	public IntfType clearDeadSession(IContext context) throws Throwable{
		return null;
	}
	@Override
	public Map<?, ?> getLoginDelayTasks(){
		return null;
	}
	
	public static final String getCachePrefix(String DSN) {
		// Cache namespace per DSN: DSN "erp" gives "LOGIN-erp".
		return "LOGIN-"+DSN;
	}
	@Override
	public abstract void delCacheEnv(String clientID, String SID) ;

	@Override
	public abstract void setCacheEnv(String serverID,String SID, Env env);
	@Override
	public abstract Env getCacheEnv(String serverID,String SID);
	@Override
	public void setDSNSessionID(HttpServletRequest req,HttpServletResponse res,String key) {
		  Env env=null;
		  // key must have the form "SID;serverID". With fewer than two parts, keys[1] throws
		  // ArrayIndexOutOfBoundsException.
		  String [] keys=StringUtil.split(key, ";");
		  String SID=keys[0];
		  String serverID=keys[1];
		  if((env=this.getCacheEnv(serverID, SID))!=null){
			  String v=env.getEnvValue("__serverID");
			  // An unbound Env (empty __serverID) is bound to this request's session, cached again
			  // and its SID written to a cookie. An Env already bound to a different session makes
			  // the client expire with code -1.
			  if(StringUtil.isBlankOrNull(v)){
				  HttpSession s=getSession(req);
				  setSessionEnv(s, env);
				  this.setCacheEnv(serverID, SID, env);
				  setCookie(req,res,"MAP_DOM_SID", SID);
			  }else{
				  HttpSession s=getSession(req);
				  if(!s.getId().equals(v)){
					// 已绑定到其他session，让客户端过期
					 throwOverSessionError(null,-1);
				  }
			  }
		}
	}
	/**
	 * Restores the request's Env. The cached Env for the session ID and DSN session ID is used
	 * when there is one; otherwise, or when there is no DSN session ID, WebContext.doSetContext is
	 * called. Without a session, nothing is set.
	 */
	@Override
	public void setContext(IContext context) {
		if(context==null)return ;
		HttpSession  session=getSession(context);
		if(session==null){
			return;
		}
		String serverID =session.getId();
		String SID= ContextUtil.getDSNSessionID(context);
		Env env=null;
		if(!ContextUtil.isEmpty(SID)){
			env=this.getCacheEnv(serverID, SID);
		 
			if(env==null){
				WebContext.doSetContext(context);
			}else{
				context.setEnv(env);
			}
		}else{
			WebContext.doSetContext(context);
		}
	}
	
	
	@Override
	public String retrieveDSNList(IContext context) {
		String name = SharedBundle.getProperties("server.dsn.name");
		String dbType = SharedBundle.getProperties("server.dsn.dbtype");
		String def = SharedBundle.getProperties("server.dsn.default");
		String des = SharedBundle.getProperties("server.dsn.description");
		if (StringUtil.isBlankOrNull(des)) {
			des = name;
		}
		String[] deses = StringUtil.split(des, ",");
		String[] names = StringUtil.split(name, ",");
		String[] dbTypes = StringUtil.split(dbType, ",");
		String[] defas = StringUtil.split(def, ",");
		String dsn = "<root>";
		for (int i = 0; i < names.length; i++) {
			String desc = deses.length <= i ? "YIGO" : deses[i];
			String defa = defas.length <= i ? "1" : defas[i];
			dsn += "<DSN Description=\"" + desc + "\" Default=\"" + defa + "\" DBType=\"" + dbTypes[i] + "\">DSN="
					+ names[i] + "</DSN>";
		}
		dsn += "</root>";
		DebugUtil.debug(">dsnlist:" + dsn);
		return dsn;
	}


	/**
	 * Context path without its leading slash: "/erp" gives "erp", and the root context gives an
	 * empty string.
	 */
	public static final String getServiceName(HttpServletRequest srvReq) {
		String path = srvReq.getContextPath();
		if (path.startsWith("/")) {
			path = path.substring(1);
		}
		return path;
	}

	public static final Cookie setCookie(HttpServletRequest srvReq, HttpServletResponse srvRes, String cookieName,
			String cookieVal) {
		// The cookie name is prefixed with the service name, e.g. "erp.MAP_DOM_SID". A request
		// cookie whose name matches ignoring case is reused, otherwise a new one is made. Either
		// way it gets a max age of 365*86400 = 31,536,000 seconds and path "/", and is added to
		// the response.
		cookieName = LoginCenter.getServiceName(srvReq) + "." + cookieName;
		Cookie c = null;
		if (srvReq == null) {
			return null;
		}
		Cookie[] cks = srvReq.getCookies();
		if (cks != null) {
			for (Cookie ck : cks) {
				if (ck.getName().equalsIgnoreCase(cookieName)) {
					c = ck;
					break;
				}
			}
		}

		if (c == null) {
			c = new Cookie(cookieName, cookieVal);
			c.setMaxAge(365 * 86400);
			c.setPath("/");
			srvRes.addCookie(c);
		} else {
			c.setMaxAge(365 * 86400);
			c.setPath("/");
			c.setValue(cookieVal);
			srvRes.addCookie(c);
		}
		// Debug assertion that the value contains "||".
		DebugUtil.asert(cookieVal != null && cookieVal.indexOf("||") >= 0);
		return c;
	}
}
