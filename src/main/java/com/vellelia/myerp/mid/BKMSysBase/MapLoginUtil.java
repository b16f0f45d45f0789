/*
 * Logs operators in and out and builds Env objects and contexts bound to an operator, a
 * corporation and a role. The code-based logins go through loginWithCodes into
 * loginOperatorAndCorp, which looks up the operator, corporation and role by code and encrypts any
 * password. Then, as its flags ask, it opens a session through SysLoginV8 and copies the ids into
 * the Env. getContextEnv and the getContextWith/WithoutLogin helpers run the same lookup on a
 * fresh Env. The servlet login and logout overloads wrap each call in an MBillContext that is
 * published through WebContext for the call's duration. Most methods report failure as session id
 * -1, a null Env or false rather than by throwing.
 */
package com.vellelia.myerp.mid.BKMSysBase;

import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.EnvUtil;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.common.intf.ILoginInfo;
import com.vellelia.myerp.common.io.CloseUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.mid.BillMidLib.PasswordEncryptor;
import com.vellelia.myerp.mid.BillMidLib.IMapContext;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.web.util.WebContext;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import unnamed.LicenseCheck;
import unnamed.LoginInfoImpl;

public class MapLoginUtil {

	/**
	 * Resolves the Env through getContextEnv without opening a session, and with null role and
	 * corporation codes, so the first corporation row and the operator's first role are used. The
	 * guest role and corporation set first are overwritten from that Env before returning. A
	 * lookup failure throws here instead of returning null.
	 */
	public static ILoginInfo createDefaultILoginInfo(String sUserCode, String password) {

		ILoginInfo loginInfo = new LoginInfoImpl();
		loginInfo.setUserCode(sUserCode);
		loginInfo.setPassword(password);

		loginInfo.setRoleID(EnvUtil.GUEST_ROLEID);
		loginInfo.setCorpID(EnvUtil.GUEST_COPRID);

		loginInfo.setKillOld(true);

		loginInfo.setNeedPwd(true);

		// 创建Env
		Env env = getContextEnv(EnvUtil.getDefaultDSN(), loginInfo.getUserCode(), loginInfo.getPassword(), null, null,
				false);

		if (env == null) {
			throw new RuntimeException("请检查操作员编码及字典状态：[" + sUserCode + "]");
		}

		loginInfo.setEnv(env);

		loginInfo.setRoleID(env.getRoleID());
		loginInfo.setCorpID(env.getCorpID());

		return loginInfo;
	}

	public static int webLogin(IContext context, ILoginInfo loginInfo) {

		int sessionId = SysLoginV8.doLogin(context, loginInfo, loginInfo.getSessionID());

		// The cookie value is read from the context's Env after doLogin has run.
		context.setCookie("MAP_DOM_SID", context.getEnv().getDSNSessionID());

		return sessionId;
	}

	public static int login(IContext context, ILoginInfo loginInfo) {
		int sessionId = SysLoginV8.doLogin(context, loginInfo, loginInfo.getSessionID());

		return sessionId;
	}

	public static void logout(IContext context, Integer[] sessionIDs) {

		Env env = context.getEnv();

		SysLoginV8.doLogout((MBillContext) context, sessionIDs);

		// Clears the Env's session id only when its current session is among those logged out.
		// Each Integer is unboxed for the comparison, so a null element throws
		// NullPointerException.
		for (Integer logoutSessionId : sessionIDs) {
			if (env.getSessionID() == logoutSessionId) {
				env.setSessionID(-1);
			}
		}
	}

	/**
	 * Logs out only the context's current session, then sets the Env's session id to -1, which
	 * checkSession treats as invalid.
	 */
	public static void logout(IContext context) {

		Env env = context.getEnv();

		SysLoginV8.doLogout((MBillContext) context, VariantConvertor.toIntArray(context.getEnv().getSessionID()));

		env.setSessionID(-1);
	}

	public static void logout(IMapContext context) {

		SysLoginV8.doLogout((MBillContext) context, VariantConvertor.toIntArray(context.getEnv().getSessionID()));

		context.getEnv().setSessionID(-1);
	}

	/**
	 * A null password makes loginOperatorAndCorp pass an empty password with hasPWD false. Empty
	 * role and corporation codes select the first available ones.
	 */
	public static int login(IMapContext context, String sOperatorCode) {
		return loginWithCodes(context, sOperatorCode, null, "", "");
	}

	public static int login(IMapContext context, String sOperatorCode, String sPassword) {
		return loginWithCodes(context, sOperatorCode, sPassword, "", "");
	}

	public static int login(IMapContext context, String sOperatorCode, String sRoleCode, String sCorpCode) {
		return loginWithCodes(context, sOperatorCode, null, sRoleCode, sCorpCode);
	}

	public static int login(IMapContext context, String sOperatorCode, String sPassword, String sRoleCode,
			String sCorpCode) {
		return loginWithCodes(context, sOperatorCode, sPassword, sRoleCode, sCorpCode);
	}

	/**
	 * Any failure is only logged and gives -1, including a null role or corporation code, which
	 * throws inside loginWithCodes. setComplete is reached only on success. In every case the
	 * context is passed to CloseUtil.close and removed from WebContext.
	 */
	public static int login(HttpServletRequest request, HttpServletResponse response, String sOperatorCode,
			String sPassword, String sRoleCode, String sCorpCode) {

		MBillContext context = null;
		int nSessionID = -1;
		try {

			context = new MBillContext(request, response);
			WebContext.setContext(context);

			nSessionID = loginWithCodes(context, sOperatorCode, sPassword, sRoleCode, sCorpCode);

			context.setComplete();

		} catch (Throwable e1) {
			DebugUtil.error(e1);

		} finally {
			CloseUtil.close(context);
			WebContext.setContext(null);
		}

		return nSessionID;
	}

	public static int login(HttpServletRequest request, HttpServletResponse response, String sOperatorCode,
			String sPassword) {
		return login(request, response, sOperatorCode, sPassword, "", "");
	}

	/**
	 * Same flow as the password overload, but with a null password, so the session is requested
	 * with hasPWD false.
	 */
	public static int login(HttpServletRequest request, HttpServletResponse response, String sOperatorCode,
			String sRoleCode, String sCorpCode) {

		MBillContext context = null;
		int nSessionID = -1;
		try {

			context = new MBillContext(request, response);
			WebContext.setContext(context);

			nSessionID = loginWithCodes(context, sOperatorCode, null, sRoleCode, sCorpCode);

			context.setComplete();

		} catch (Throwable e1) {
			DebugUtil.error(e1);

		} finally {
			CloseUtil.close(context);
			WebContext.setContext(null);
		}

		return nSessionID;
	}

	public static int login(HttpServletRequest request, HttpServletResponse response, String sOperatorCode) {
		return login(request, response, sOperatorCode, "", "");
	}

	// 使用已知的roleID，corpID登录。
	public static int login(IMapContext context, String sOperatorCode, String sPassword, int nRoleID, int nCorpID) {
		Env env = context.getEnv();
		// A null operator code throws here, before the try block. A blank code instead falls back
		// to ADMINISTRATOR below.
		sOperatorCode = sOperatorCode.toUpperCase();

		if (StringUtil.isBlankOrNull(env.getDSN())) {
			env.setDSN(EnvUtil.getDefaultDSN());
		}

		try {

			MBillContext billContext = (MBillContext) context;

			// Unlike loginOperatorAndCorp, this path calls checkByHash and skips the corporation
			// and role lookups, using nRoleID and nCorpID as given. Only the operator must exist
			// with status 0 or 1.
			LicenseCheck.checkByHash(billContext);

			int loginCorpID = nCorpID;
			int loginRoleID = nRoleID;

			String loginUserCode = sOperatorCode;

			String loginPassword = sPassword;

			boolean hasPWD = true;

			Env loginEnv = billContext.getEnv();

			if (StringUtil.isBlankOrNull(loginUserCode)) {
				loginUserCode = "ADMINISTRATOR";
			}

			String sql = "select ID,name from gp_operator where (0 <= status) and (status <= 1) and code=?";
			BKRowSet resultSet = billContext.getPrepareResultSet(sql, new Object[] { loginUserCode.toUpperCase() });

			if (resultSet.bkSize() == 0) {
				throw new RuntimeException("请检查操作员编码及字典状态：[" + loginUserCode + "]");
			}

			resultSet.bkFirst();

			RefParameter<Integer> refOperatorID = new RefParameter<Integer>();
			refOperatorID.refValue = resultSet.bkGetInt("ID");

			RefParameter<String> refLoginUserName = new RefParameter<String>();
			refLoginUserName.refValue = resultSet.bkGetString("name");

			if (loginPassword == null) {
				hasPWD = false;
				loginPassword = "";
			} else {
				hasPWD = true;
				loginPassword = PasswordEncryptor.encryptPWD(loginPassword);
			}

			int sessionID = SysLoginV8.loginWithDefaults(billContext, loginUserCode, loginPassword, refOperatorID,
					refLoginUserName, loginEnv.getDSN(), loginCorpID, "WebServiceClient", 1, loginEnv.getDBType(),
					loginUserCode, loginRoleID, hasPWD, true);

			loginEnv.setSessionID(sessionID);

			return loginEnv.getSessionID();

		} catch (Throwable e) {
			DebugUtil.error(e);

			// Anything thrown after the DSN is set, including an unknown operator, is logged and
			// mapped to -1.
			return -1;
		}
	}

	/**
	 * All three codes must be non-null because they are uppercased before the try block, which is
	 * why callers pass "" for defaults. A blank DSN is replaced by the default DSN.
	 * loginOperatorAndCorp is asked to open a session but not to fill the Env's operator fields.
	 */
	private static int loginWithCodes(IMapContext context, String sOperatorCode, String sPassword, String sRoleCode,
			String sCorpCode) {
		Env env = context.getEnv();
		sOperatorCode = sOperatorCode.toUpperCase();
		sRoleCode = sRoleCode.toUpperCase();

		sCorpCode = sCorpCode.toUpperCase();

		if (StringUtil.isBlankOrNull(env.getDSN())) {
			env.setDSN(EnvUtil.getDefaultDSN());
		}

		try {

			return loginOperatorAndCorp((MBillContext) context, sOperatorCode, sPassword, sRoleCode, sCorpCode, true,
					false);

		} catch (Throwable e) {
			DebugUtil.error(e);

			return -1;
		}
	}

	/**
	 * Resolves the operator, corporation and role ids. It then opens a session if needLogin is
	 * set, and writes the ids, user name and code into the Env if needSetEnvVar is set. A lookup
	 * miss throws RuntimeException. The returned session id is the Env's existing one when
	 * needLogin is false.
	 */
	private static int loginOperatorAndCorp(MBillContext billContext, String sOperatorCode, String sPassword,
			String sRoleCode, String sCorpCode, boolean needLogin, boolean needSetEnvVar) throws Throwable {

		LicenseCheck.checkByNanoTime(billContext);

		int loginCorpID = -1;
		int loginRoleID = -1;

		String loginUserCode = sOperatorCode;

		String loginPassword = sPassword;

		boolean hasPWD = true;

		Env loginEnv = billContext.getEnv();

		// A null or blank code falls back to ADMINISTRATOR, so getContextEnv called with a null
		// user code logs in as ADMINISTRATOR.
		if (StringUtil.isBlankOrNull(loginUserCode)) {
			loginUserCode = "ADMINISTRATOR";
		}

		// Only operators with status 0 or 1 qualify, and the code is compared in upper case.
		String sql = "select ID,name from gp_operator where (0 <= status) and (status <= 1) and code=?";
		BKRowSet resultSet = billContext.getPrepareResultSet(sql, new Object[] { loginUserCode.toUpperCase() });

		if (resultSet.bkSize() == 0) {
			throw new RuntimeException("请检查操作员编码及字典状态：[" + loginUserCode + "]");
		}

		resultSet.bkFirst();

		RefParameter<Integer> refOperatorID = new RefParameter<Integer>();
		refOperatorID.refValue = resultSet.bkGetInt("ID");

		RefParameter<String> refLoginUserName = new RefParameter<String>();
		refLoginUserName.refValue = resultSet.bkGetString("name");

		sql = "select ID from gp_corporation where ID > 0 and (0 <= status) and (status <= 1)";

		if (!StringUtil.isBlankOrNull(sCorpCode)) {

			resultSet = billContext.getPrepareResultSet(sql + " and Code=?", new Object[] { sCorpCode.toUpperCase() });
		} else {

			// With no corporation code, the first row returned is used, so the corporation picked
			// depends on the database's row order.
			resultSet = billContext.executeSQL(sql);
		}

		if (resultSet.bkSize() == 0) {
			throw new RuntimeException("请检查公司编码及字典状态：[" + sCorpCode + "]");
		}

		resultSet.bkFirst();
		loginCorpID = resultSet.bkGetInt("ID");

		sql = "select roleID from gp_optrole where optid=" + VarUtil.toInt(refOperatorID.getValue());

		if (!StringUtil.isBlankOrNull(sRoleCode)) {
			sql = sql + " and roleID in(select id from gp_roles where (0 <= status) and (status <= 1) and code=?)";
			resultSet = billContext.getPrepareResultSet(sql, new Object[] { sRoleCode.toUpperCase() });
		} else {
			// Without a role code, the operator's first linked role is taken. With one, the role
			// must also have status 0 or 1 and be linked to this operator. For example, a code the
			// operator does not hold gives the "no such role" error.
			resultSet = billContext.executeSQL(sql);
		}

		if (resultSet.bkSize() == 0) {
			throw new RuntimeException("请检查角色编码及字典状态或当前操作员无此角色：[" + sRoleCode + "]");
		}

		resultSet.bkFirst();
		loginRoleID = resultSet.bkGetInt("roleID");

		// A null password means an empty password and hasPWD false. Otherwise only the encrypted
		// form is passed on.
		if (loginPassword == null) {
			hasPWD = false;
			loginPassword = "";
		} else {
			hasPWD = true;
			loginPassword = PasswordEncryptor.encryptPWD(loginPassword);
		}

		if (needLogin) {
			int sessionID = SysLoginV8.loginWithDefaults(billContext, loginUserCode, loginPassword, refOperatorID,
					refLoginUserName, loginEnv.getDSN(), loginCorpID, "WebServiceClient", 1, loginEnv.getDBType(),
					loginUserCode, loginRoleID, hasPWD, true);

			loginEnv.setSessionID(sessionID);
		}

		if (needSetEnvVar) {
			loginEnv.setOperatorID(refOperatorID.getValue());
			loginEnv.setUserName(refLoginUserName.getValue());
			loginEnv.setUserCode(loginUserCode);

			loginEnv.setRoleID(loginRoleID);
			loginEnv.setCorpID(loginCorpID);
		}

		// When needLogin is false, this is the session id the Env already held.
		return loginEnv.getSessionID();
	}

	/**
	 * Runs the full code lookup on a new Env for sDSN and returns it with operator, user name,
	 * code, role and corporation filled in, plus a session when needLogin is true. Null codes stay
	 * null and take the defaults in loginOperatorAndCorp. Any failure is logged and yields null,
	 * and the temporary context is passed to CloseUtil.close in every case.
	 */
	public static Env getContextEnv(String sDSN, String sUserCode, String sPassword, String sRole, String sCorp,
			boolean needLogin) {

		// 创建Env
		Env loginEnv = EnvUtil.createEnv(sDSN);

		String userCode;
		if (sUserCode == null) {
			userCode = null;
		} else {
			userCode = sUserCode.toUpperCase();
		}

		String roleCode;
		if (sRole == null) {
			roleCode = null;
		} else {
			roleCode = sRole.toUpperCase();
		}

		String corpCode;
		if (sCorp == null) {
			corpCode = null;
		} else {
			corpCode = sCorp.toUpperCase();
		}

		IContext context = null;
		try {
			MBillContext billContext = new MBillContext(loginEnv);
			context = billContext;

			loginOperatorAndCorp(billContext, userCode, sPassword, roleCode, corpCode, needLogin, true);

			context.setComplete();
		} catch (Throwable e) {
			DebugUtil.error(e);

			return null;
		} finally {
			CloseUtil.close(context);
		}

		return loginEnv;
	}

	/**
	 * Uses no password, the first corporation row and the operator's first role.
	 */
	public static IMapContext getContextWithLogin(String sDSN, String sUserCode) {

		return getContextWithLogin(sDSN, sUserCode, null, "", "");
	}

	/**
	 * Unlike getContextWithoutLogin, this opens a session before wrapping the Env in a new
	 * context.
	 */
	public static IMapContext getContextWithLogin(String sDSN, String sUserCode, String sPassword, String sRole,
			String sCorp) {

		// 创建查询环境
		Env loginEnv = getContextEnv(sDSN, sUserCode, sPassword, sRole, sCorp, true);

		IMapContext context = new MBillContext(loginEnv);
		((MBillContext) context).setEnv(loginEnv);

		return context;
	}

	/**
	 * The returned context's Env carries operator, role and corporation ids but no new session,
	 * and no password is given.
	 */
	public static IMapContext getContextWithoutLogin(String sDSN, String sUserCode) {

		return getContextWithoutLogin(sDSN, sUserCode, null, "", "");
	}

	public static IMapContext getContextWithoutLogin(String sDSN, String sUserCode, String sRole) {

		return getContextWithoutLogin(sDSN, sUserCode, null, sRole, "");
	}

	public static IMapContext getContextWithoutLogin(String sDSN, String sUserCode, String sPassword, String sRole,
			String sCorp) {

		// 创建查询环境
		Env loginEnv = getContextEnv(sDSN, sUserCode, sPassword, sRole, sCorp, false);

		IMapContext context = new MBillContext(loginEnv);
		((MBillContext) context).setEnv(loginEnv);

		return context;
	}

	/**
	 * 通过SessionID得到合法的context。
	 * 
	 * @param oldContent
	 *            旧的Context
	 * @param sessionId
	 *            新的SessionID
	 * @return 新的Context，旧的Context不是MBillContext时为null
	 */
	public static IMapContext getContextBySessionID(IMapContext oldContent, int sessionId) throws Throwable {
		IMapContext ctx = null;

		if (oldContent instanceof MBillContext) {
			MBillContext oldContext = (MBillContext) oldContent;

			LicenseCheck.checkByRandom((MBillContext) oldContext);

			Env oldEnv = oldContext.getEnv();

			// The setters below act on a new Env filled through deepClone, so the old Env's ids
			// and session id are left as they were.
			Env newEnv = new Env();
			newEnv.deepClone(oldEnv);

			// sessionId is an int, so only its digits enter the query. For example, 42 selects the
			// s_login row for session 42, and if no row exists a RuntimeException asks the user to
			// log in again.
			String sql = "select  CorpID, OperatorID, RoleID from s_login where sessionID=" + sessionId;

			BKRowSet rowSet = ((MBillContext) oldContext).executeSQL(sql);

			if (rowSet.bkSize() == 0) {
				throw new RuntimeException("错误的sessionID：[" + sessionId + "],请重新登录。");
			}

			int corpID = rowSet.bkGetInt("CorpID");
			int operatorID = rowSet.bkGetInt("OperatorID");
			int roleID = rowSet.bkGetInt("RoleID");

			newEnv.setCorpID(corpID);
			newEnv.setOperatorID(operatorID);
			newEnv.setRoleID(roleID);

			newEnv.setSessionID(VariantConvertor.toInt(sessionId));

			MBillContext newContext = new MBillContext((MBillContext) oldContent);
			newContext.setEnv(newEnv);

			ctx = newContext;
		}

		return ctx;
	}

	/**
	 * Logs out the session carried by the request-bound context's Env. Failures are logged under a
	 * login-error message, and the context is always passed to CloseUtil.close and removed from
	 * WebContext.
	 */
	public static void logout(HttpServletRequest request, HttpServletResponse response) {

		IContext context = null;
		try {

			context = new MBillContext(request, response);
			WebContext.setContext(context);

			logout(context);

			context.setComplete();

		} catch (Throwable e1) {

			DebugUtil.error("登陆错误:", e1);

		} finally {

			CloseUtil.close(context);

			WebContext.setContext(null);
		}
	}

	/**
	 * Returns true only when an operator with status 0 or 1 has this code and the encrypted
	 * password equals its stored PASSWORD, ignoring case. A null password or an unknown code
	 * returns false, and a null operatorCode throws.
	 */
	public static boolean checkPassword(IMapContext context, String operatorCode, String password) throws Throwable {
		if (password == null) {
			return false;
		}

		BKRowSet rowSet = context.getPrepareResultSet("SELECT * FROM GP_OPERATOR WHERE (0 <= STATUS) AND (STATUS <= 1) AND (CODE=?)", new Object[] { operatorCode.toUpperCase() });

		if (rowSet.bkFirst()) {
			String dbPwd = rowSet.bkGetString("PASSWORD");
			password = PasswordEncryptor.encryptPWD(password);

			if (dbPwd.equalsIgnoreCase(password)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * If SysLoginV8.checkSession throws, the client's session is cleared through
	 * WebContext.dealClearSession and false is returned. Otherwise the session is valid only with
	 * a positive session id and an operator id that is positive or equal to
	 * EnvUtil.GUEST_OPERATORID. For example, after logout the session id is -1, which gives false.
	 */
	public static boolean checkSession(IContext context) {

		Env env = null;
		try {
			WebContext.setContext(context);

			SysLoginV8.checkSession((MBillContext) context);

			env = context.getEnv();

		} catch (Throwable e) {
			if (context != null) {
				env = context.getEnv();
			}

			if (env != null) {
				WebContext.dealClearSession(context, env, env.getClientID());
			}

			return false;
		} finally {
			// The context is published in WebContext only for the duration of the check.
			WebContext.setContext(null);
		}

		if (env == null) {
			return false;
		}

		int sessionID = env.getSessionID();
		if (sessionID <= 0) {
			// SessionID错误。
			return false;
		}

		int operatorID = env.getOperatorID();
		if (operatorID <= 0 && operatorID != EnvUtil.GUEST_OPERATORID) {
			// OperatorID错误。
			return false;
		}

		return true;
	}

	/**
	 * If building the context throws, context stays null and no session is cleared. Failures of
	 * the session check itself are already handled inside checkSession, and setComplete runs only
	 * when no exception occurs.
	 */
	public static boolean checkSession(HttpServletRequest request, HttpServletResponse response) {

		Env env = null;
		MBillContext context = null;
		try {

			context = new MBillContext(request, response);

			boolean result = checkSession(context);

			context.setComplete();

			return result;
		} catch (Throwable e1) {
			if (context != null) {
				env = context.getEnv();
			}

			if (env != null) {
				WebContext.dealClearSession(context, env, env.getClientID());
			}

			return false;
		} finally {
			CloseUtil.close(context);
		}
	}
}
