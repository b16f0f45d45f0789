/*
 * Handles login, session-timeout checks and logout against the S_LOGIN session table. Login and
 * loginWithDefaults build a LoginInfoRecord and go through loginInternal, where a configured login
 * center may intercept before doLogin validates the operator and registerSession inserts the
 * S_LOGIN row and fills the Env. checkSessionTimeout compares the operator's newest session row
 * with the timeout from loadOverTime, then refreshes it, deletes rows or throws BKError. Two
 * static maps limit repeated checks per session ID and per DSN to one every 30 seconds. Checked
 * exceptions leave unwrapped through sneakyThrow.
 */
package com.vellelia.myerp.mid.BKMSysBase;

import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.EnumDBType;
import com.vellelia.myerp.common.DataConstant;
import com.vellelia.myerp.common.DateUtil;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.EnvUtil;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.SharedBundle;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.common.intf.ILoginCenter;
import com.vellelia.myerp.common.intf.ILoginInfo;
import com.vellelia.myerp.common.intf.IWebBillViewerProvider;
import com.vellelia.myerp.common.intf.IWebClient;
import com.vellelia.myerp.common.intf.IntfType;
import com.vellelia.myerp.common.io.CloseUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.common.thread.ThreadPoolUtil;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.exception.BKException;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.dispatch.IniUtil;
import com.vellelia.myerp.mid.license.YigoLicenseUtil;
import com.vellelia.myerp.mid.proxy.core.MidSrvRFC;
import com.vellelia.myerp.mid.web.billui.WebBillViewerContainer;

import java.sql.Timestamp;
import java.util.Date;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import unnamed.DeadSessionCleaner;
import unnamed.DogLicense;
import unnamed.LicenseChecker;
import unnamed.LicenseChecker18;
import unnamed.LoginInfoRecord;
import unnamed.LoginLogger;

// 用户登录服务
public class SysLoginV8 {
	private static final int DefaultOverTime = 60;
	/**
	 * Shared static value: checkSessionTimeout overwrites it with loadOverTime() on every full
	 * check, so a value given to setOverTime lasts only until the next such check.
	 */
	private static int timeoutMinutes = DefaultOverTime; // 会话超时时间；单位分钟

	/**
	 * Returns the argument, which is now the stored value.
	 */
	public static int setOverTime(int timeoutMinutes) {
		SysLoginV8.timeoutMinutes = timeoutMinutes;

		return timeoutMinutes;
	}

	public static int getOverTime() {
		return timeoutMinutes;
	}

	/**
	 * Maps a session ID to the millisecond time of its last full check. It is cleared wholesale
	 * once it passes 100000 entries, which bounds its size.
	 */
	private static final Map sessionCheckTimes = new ConcurrentHashMap();

	/**
	 * Returns false when the same positive session ID was recorded within the last 30000 ms;
	 * otherwise it records the current time and returns true. Example: a check at t=0 records 0,
	 * one at t=20000 returns false without touching the entry, and one at t=31000 passes. IDs of
	 * zero or below are never held back but are still recorded.
	 */
	private static boolean throttleSessionCheck(MBillContext context) {
		LicenseChecker.checkByRandom(context);
		Env env = context.getEnv();
		Integer sessionID = env.getSessionID();
		if (sessionID.intValue() > 0) {
			if (sessionCheckTimes.size() > 100000) {
				sessionCheckTimes.clear();
			}
			Long last = (Long) sessionCheckTimes.get(sessionID);
			if (last != null) {
				long now = System.currentTimeMillis();
				if (now - last.longValue() <= 30000L) {
					return false;
				}
			}
		}
		sessionCheckTimes.put(sessionID, Long.valueOf(System.currentTimeMillis()));
		return true;
	}

	/**
	 * Full check that also refreshes LastActiveTime when the session is still inside the timeout.
	 */
	public final static void checkSession(MBillContext context) throws BKError {
		LicenseChecker.checkByMathRandom(context);
		checkSessionTimeout(context, true);
	}

	/** 登录超时验证 */
	public final static void checkSessionTimeout(MBillContext context, boolean checkLastActiveTime) {
		LicenseChecker.checkByRandom(context);
		LicenseChecker.checkByRandom(context);
		if (DataConstant.isNewDesigner) {
			// 新设计器不需要验证登录是否超时
			return;
		}

		// This call records the current time for the session, so further checks of the same
		// positive session ID stop here for 30 seconds.
		if (throttleSessionCheck(context) == false) {
			// 相同 sessionID 在限流时间内，不再进行重复验证。
			return;
		}

		Env env = context.getEnv();
		// The database work runs on a separate MBillContext built from the same Env. It is marked
		// complete or failed below and is always closed in the finally block.
		MBillContext billContext = new MBillContext(env);
		try {
			ILoginCenter loginCenter = EnvUtil.getLoginCenter();
			if (loginCenter != null) {
				if (!throttleSessionCheck(billContext)) {
					return;
				}
				// INTERCEPT means the login center has handled the check, so the local S_LOGIN
				// checks are skipped.
				if (loginCenter.checkSession(billContext) == IntfType.INTERCEPT) {
					return;
				}
			}
			// Local checks run only when a DSN is set and it is not the literal "--LoginDSN".
			if (!StringUtil.isBlankOrNull(env.getDSNWithNoPrefix()) && !("--LoginDSN".equalsIgnoreCase(env.getDSNWithNoPrefix()))) {
				int userID = env.getOperatorID();
				if (userID == EnvUtil.GUEST_OPERATORID) {
					// 访客用户不需要进行超时验证
					return;
				} else {
					int sessionID = env.getSessionID();
					// Operator 0 with session 0 counts as not logged in, so there is nothing to
					// time out.
					if (userID == 0 && sessionID == 0) {
						return;
					}

					// A real operator without a positive session ID gets the timeout error code
					// 10000003 straight away.
					if (sessionID <= 0) { // 没有需要 sessionID 验证的
						throw new BKError(10000003, null, "登录超时,请注销或重新登录.");
					} else {
						{
							// The timeout is re-read from the ini file on every check, so a
							// changed OverTime takes effect without a restart.
							timeoutMinutes = loadOverTime();

							DBManager dbm = billContext.getDBM();
							if (dbm.getEnumDBType() != EnumDBType.edbtOracle) {
								// Level 1 is JDBC's TRANSACTION_READ_UNCOMMITTED. It is set on
								// every database type except Oracle.
								dbm.getConnection().setTransactionIsolation(1);
							}
							// The query filters by operator, not by session, and sorts newest
							// first. Only the first row, the operator's most recently active
							// session, is inspected below.
							BKRowSet rs = dbm.getResultSet(String.format("select LastactiveTime, SessionID from S_LOGIN where OperatorID=%d order by LastactiveTime desc", userID));
							// If the operator has no session rows at all, the Env is reset to -1
							// identities before throwing, so later calls on it are not treated as
							// logged in.
							if (!rs.bkNext()) {
								env.setSessionID(-1);
								env.setOperatorID(-1);
								env.setRoleList(new Integer[] { -1 });
								env.setRoleID(-1);

								throw new BKError(10000003, null, "登录超时,请注销或重新登录.");
							}
							Timestamp dbCurrTime;
							Date lastActive;
							// A null LastactiveTime ends the check without setComplete; the
							// finally block still closes the context.
							if ((lastActive = rs.bkGetTimestamp("LastactiveTime")) == null) {
								return; // LASTACTIVETIME is null
							}
							dbCurrTime = DateUtil.getCurrTime();
							// Integer division truncates to whole minutes. Example: last active
							// 10:00:00 and now 11:00:59 give 3659000 ms / 60000 = 60 minutes.
							long minutes = (dbCurrTime.getTime() - lastActive.getTime()) / (60 * 1000);
							int beforeSessionID = rs.bkGetInt("SessionID");
							rs.close();

							// Idle times up to 5 minutes change nothing, not even LastActiveTime.
							// With a 60-minute timeout: 3 minutes does nothing, 20 minutes
							// refreshes the row (only when checkLastActiveTime is true), and 60 or
							// more goes to the timeout branch.
							if (minutes > 5) { // 至少 5 分钟才算超时
								if (minutes > 5 && minutes < timeoutMinutes && checkLastActiveTime) {
									// 账号未超时，更新 sessionID 对应的 LastActiveTime
									Timestamp currTime = dbCurrTime;
									String currTimeString = DateUtil.format(currTime, "yyyy-MM-dd HH:mm:ss");

									Integer[] allSessionID = new Integer[] { sessionID };
									String sessionIDs = StringUtil.join(allSessionID, ",");
									// Only the current session's row is refreshed, using the same
									// current time that was used to measure the gap.
									dbm.executeUpdate(String.format("UPDATE S_Login SET LastActiveTime=%s  WHERE SessionID in(" + sessionIDs + ")", dbm.SQLDateTimeFormStr(currTimeString)));
								} else if (minutes >= timeoutMinutes) {
									DebugUtil.debug(">curr.sessionID=" + sessionID + ";lastSessionID=" + beforeSessionID);

									// If the newest row is this session, the whole account is
									// treated as expired: it is logged, every row of the operator
									// is deleted, product logins are released, the Env is reset
									// and BKError is thrown. Otherwise the operator's other rows
									// are deleted and the current session stays.
									if (beforeSessionID == sessionID) {
										// 账号当前会话最先超时，该账号已经超时
										String msg = "userCode:[" + env.getUserCode() + "]登录超时，上次活动时间为：" + DateUtil.format(lastActive, "yyyy-MM-dd HH:mm:ss") + ",当前时间为：" + DateUtil.format(dbCurrTime, "yyyy-MM-dd HH:mm:ss") + ",相隔时间为" + minutes + "分钟";
										LoginLogger.logLoginTimeout(billContext, msg);
										billContext.logSystemInfoFlagged(msg);
										dbm.executeUpdate(String.format("DELETE FROM S_LOGIN where OperatorID=%d", userID));
										SysLoginProduct.releaseProductLogin(billContext);

										env.setSessionID(-1);
										env.setOperatorID(-1);
										env.setRoleList(new Integer[] { -1 });
										env.setRoleID(-1);
										throw new BKError(10000003, null, msg);
									} else {
										// 未超时，踢其他会话即可
										dbm.executeUpdate(String.format("DELETE FROM S_LOGIN where OperatorID=%d and SessionID<>%d", userID, sessionID));
										SysLoginProduct.releaseProductLogin(billContext);
									}
								}
							}

							// Reached only by the paths that fall through; the early returns above
							// skip it.
							billContext.setComplete();
						}
					}
				}
			}
		} catch (BKError e) {
			// A BKError marks the context failed and is rethrown to the caller. Any other
			// Throwable is marked failed and logged but not propagated, so the request goes on.
			try {
				billContext.setFail();
			} catch (Throwable e2) {
				e2.printStackTrace();
			}
			throw e;
		} catch (Throwable e) {
			try {
				billContext.setFail();
			} catch (Throwable e2) {
				e2.printStackTrace();
			}
			DebugUtil.error(e);
		} finally {
			CloseUtil.close(billContext);
		}
	}

	/**
	 * Reads Login/OverTime from the login UI ini file, parses it as a double and casts it to int,
	 * dropping any fraction. Example: "45" gives 45, while "3", a blank value or a non-numeric
	 * value gives the default 60.
	 */
	public static int loadOverTime() {
		int timeoutMinutes = DefaultOverTime;

		// 读取超时时间
		String overTime = IniUtil.getLoginUIIni("Login", "OverTime");
		if (!StringUtil.isBlankOrNull(overTime) && StringUtil.isNumeric(overTime)) {
			double overTimeD = Double.valueOf(overTime);
			timeoutMinutes = (int) overTimeD;

			// Keeps the timeout above the 5-minute grace period that checkSessionTimeout applies
			// before any expiry.
			if (timeoutMinutes <= 5) {
				timeoutMinutes = DefaultOverTime;
			}
		}

		return timeoutMinutes;
	}

	/**
	 * Maps a DSN to the millisecond time of its last dead-session cleanup. It has the same
	 * 100000-entry reset as sessionCheckTimes.
	 */
	private static final Map dsnCheckTimes = new ConcurrentHashMap();

	/**
	 * 账号成功登录后，启异步线程验证会话表中的超时会话，并进行清理
	 */
	private static void runLoginCheckWithTimeout(MBillContext billContext) {
		LicenseChecker.checkByHash(billContext);
		if (DataConstant.isNewDesigner) {
			// 新设计器不需要验证登录是否超时
			return;
		}
		LicenseChecker.checkByTime(billContext);

		Env env = billContext.getEnv();
		String DSN = env.getDSNWithNoPrefix();
		boolean needCheck = true;
		if (dsnCheckTimes.size() > 100000) {
			dsnCheckTimes.clear();
		}
		Long last = (Long) dsnCheckTimes.get(DSN);
		if (last != null) {
			long now = System.currentTimeMillis();
			if (now - last.longValue() <= 30000L) {
				needCheck = false;
			}
		}
		if (needCheck) {
			dsnCheckTimes.put(DSN, System.currentTimeMillis());
		} else {
			return; // 30s限流
		}

		Env deadSessionCleanEnv = billContext.getEnv();
		MBillContext context = new MBillContext(deadSessionCleanEnv);

		// The task returns a Throwable instead of throwing one. The caller waits at most 3
		// seconds; on timeout or interrupt the context is closed and login continues while the
		// task may still be running.
		Future<Throwable> future = ThreadPoolUtil.submit(new DeadSessionCleaner(context));
		Throwable th = null;
		try {
			th = future.get(3, TimeUnit.SECONDS); // 最大等待3s
		} catch (TimeoutException | InterruptedException e) {
			CloseUtil.close(context); // 3s 未执行完，关闭db连接
		} catch (Throwable e) {
			CloseUtil.close(context);
			DebugUtil.error(e);
		}
		// Only a Throwable returned by the finished task fails the login, converted by
		// BKException.dealEx.
		if (th != null) {
			throw BKException.dealEx(th);
		}
	}

	public static void logout(
			// 注销
			MBillContext billContext, Integer[] dsnSessionIDs) {
		LicenseChecker.checkByNanoTime(billContext);
		doLogout(billContext, dsnSessionIDs);
	}

	/** 注销平台 */
	public static void doLogout(IContext context, Integer[] dsnSessionIDs) {
		try {
			ILoginCenter loginCenter = EnvUtil.getLoginCenter();
			if (loginCenter != null && loginCenter.logout(context, dsnSessionIDs) == IntfType.INTERCEPT) {
				return;
			}

			DBManager dbManager = ((MBillContext) context).getDBM();
			// 如果登录数据库不存在就不注销
			if (dbManager == null) {
				return;
			}

			if (dsnSessionIDs != null) {
				// The IDs are joined into a comma list for the IN clauses of both DELETE
				// statements.
				String dsnSessionID = StringUtil.join(dsnSessionIDs, ",");
				dbManager.executeUpdate("DELETE FROM S_Login WHERE SessionID in(" + dsnSessionID + ")");
				// 判断用户会话模块表是否存在,存在,才需要执行删除.
				if (true == dbManager.isExistTable("S_ModuleLogin")) {
					dbManager.executeUpdate("DELETE FROM S_ModuleLogin WHERE SessionID in(" + dsnSessionID + ")");
				}

				// 产品注销
				for (int sessionID : dsnSessionIDs) {
					SysLoginProduct.removeProductLogin((MBillContext) context, sessionID);
				}

				LoginLogger.logLogout(context, dsnSessionIDs);
				if (!StringUtil.isBlankOrNull(((MBillContext) context).getEnv().getUserCode()))
					((MBillContext) context).logSystemInfo(((MBillContext) context).getEnv().getUserCode() + "登出。");
				if (MidSrvRFC.RFC_LISTENER != null) {
					MidSrvRFC.RFC_LISTENER.logout(context, dsnSessionIDs);
				}
			}
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	/**
	 * Returns 0 when a non-empty server.cloudregisterserver is configured. Otherwise it returns 1
	 * only if the dongle is enabled, or if no dongle config exists and
	 * LicenseChecker18.checkLicenseValid passes, and 0 in all other cases.
	 */
	public static int checkRegisterStatus(MBillContext billContext) {
		LicenseChecker.checkByHash(billContext);
		String cloudServer = null;
		ResourceBundle bundle = SharedBundle.getBundle();
		if (bundle.containsKey("server.cloudregisterserver")) {
			cloudServer = bundle.getString("server.cloudregisterserver");
		}
		boolean registered = false;
		if (cloudServer != null && cloudServer.length() > 0) {
			registered = true;
		}
		if (registered) {
			return 0;
		}
		LicenseChecker18.checkOnHashCode(billContext);
		registered = DogLicense.isDogEnabled();
		if (!registered && DogLicense.getConfigSafe() == null) {
			registered = LicenseChecker18.checkLicenseValid(billContext);
		}
		return registered ? 1 : 0;
	}

	/**
	 * Fixes the flags to an unencrypted password, WebInMid false and keep-alive true.
	 */
	public static int loginWithDefaults(
			// 使用 default 参数登录
			MBillContext billContext, String userCode, String password, RefParameter refOperatorID, RefParameter refUserName, String dsn, Integer iSessionMode, String computerName, Integer corpID, Integer dbType, String clientID, Integer roleID, Boolean KillOld, boolean inputServiceEnable) {
		LicenseChecker.checkByRandom(billContext);
		boolean IsEncrypted = false;
		Boolean WebInMid = false;
		Boolean bKeepAlive = true;
		return loginInternal(billContext, userCode, password, refOperatorID, refUserName, dsn, iSessionMode, computerName, corpID, dbType, clientID, roleID, KillOld, IsEncrypted, WebInMid, bKeepAlive);
	}

	/**
	 * Same path as loginWithDefaults, but the caller supplies IsEncrypted and keep-alive; WebInMid
	 * stays false.
	 */
	public static int Login(
			// 账号/密码登录服务
			MBillContext billContext, String userCode, String password, RefParameter refOperatorID, RefParameter refUserName, String dsn, Integer iSessionMode, String computerName, Integer corpID, Integer dbType, String clientID, Integer roleID, Boolean KillOld, boolean IsEncrypted, boolean bKeepAlive) throws Throwable {
		LicenseChecker.checkByHash(billContext);
		Boolean WebInMid = false;
		return loginInternal(billContext, userCode, password, refOperatorID, refUserName, dsn, iSessionMode, computerName, corpID, dbType, clientID, roleID, KillOld, IsEncrypted, WebInMid, bKeepAlive);
	}

	// 登录
	private static int loginInternal(
			MBillContext billContext, String userCode, String password, RefParameter refOperatorID, RefParameter refUserName, String dsn, Integer iSessionMode, String computerName, Integer corpID, Integer dbType, String clientID, Integer roleID, Boolean KillOld, boolean IsEncrypted, Boolean WebInMid, Boolean bKeepAlive) {
		try {
			LicenseChecker.checkByNanoTime(billContext);
			int sessionID;
			try {
				// INITENV is set for the whole login and removed in the finally block, even when
				// login fails or a login center intercepts it.
				billContext.setAttribute("INITENV", true);
				Env env = billContext.getEnv();
				env.setDSN(dsn);
				env.setDBType(dbType);
				env.setUserCode(userCode);

				String sRoleList = env.getRoleList();

				// The current values of the two RefParameters seed the record and are cast to
				// Integer and String. They are overwritten with the resolved operator ID and user
				// name on success.
				ILoginInfo loginInfo = new LoginInfoRecord(env, userCode, password, sRoleList, roleID, iSessionMode, computerName, (Integer) refOperatorID.refValue, (String) refUserName.refValue, clientID, corpID, KillOld, IsEncrypted, WebInMid, bKeepAlive);

// 第三方登录
				ILoginCenter loginCenter = EnvUtil.getLoginCenter();
				if (loginCenter != null) { // 如果有第三方登录，处理第三方登录逻辑。设置相关参数
					markInitEnv(billContext);
					// On INTERCEPT, the login center's operator, user name and session ID are
					// returned and doLogin is never run.
					if (loginCenter.login(billContext, loginInfo) == IntfType.INTERCEPT) {
						refOperatorID.refValue = loginInfo.getOperatorID();
						refUserName.refValue = loginInfo.getUserName();
						return loginInfo.getSessionID();
					}
				}

				// A null session ID makes registerSession allocate a new one.
				sessionID = doLogin(billContext, loginInfo, null);

				refOperatorID.refValue = loginInfo.getOperatorID();
				refUserName.refValue = loginInfo.getUserName();
			} finally {
				billContext.removeAttribute("INITENV");
			}
			return sessionID;
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	private static void markInitEnv(MBillContext billContext) {
		LicenseChecker.checkByHash(billContext);
		LicenseChecker.doCheck(billContext, true);
	}

	/**
	 * Steps run in this order: database initialisation, operator lookup, password check,
	 * system-user check, role check, dead-session cleanup, session registration. Any failure is
	 * logged as flagged and rethrown. doAfterLogin runs only after a successful login, with the
	 * registered session ID, which can be -1.
	 */
	public static int doLogin(IContext context, ILoginInfo loginInfo, Integer sessionID) {
		Integer session = 0;
		try {
			MBillContext billContext = (MBillContext) context;
			try {
				SysLoginInitDatabase.Instance.runInitDatabase(billContext);

				markInitEnv(billContext);
				LicenseChecker.checkByMathRandom(billContext);
				String userCode = loginInfo.getUserCode(); // 可能为空串
				String pwd = loginInfo.getPassword();
				String pcName = loginInfo.getSysUser();
				Integer operId = loginInfo.getRoleID();
				Boolean needPwd = loginInfo.getNeedPwd();
				String comName = loginInfo.getComputerName();

				String condition;
				// An empty user code switches the lookup to the operator ID already held in
				// loginInfo.
				if (userCode.length() > 0) {
					condition = String.format("UPPER(CODE) = UPPER(%s)", billContext.getDBM().SQLFormatStringValue(userCode));
				} else {
					condition = "ID = " + loginInfo.getOperatorID();
				}

				// Only operators with STATUS 0 or 1 can log in.
				String sql = String.format("SELECT * FROM GP_OPERATOR WHERE (0 <= STATUS) AND (STATUS <= 1) AND (%s)", condition);

				BillMetaData md = billContext.getBillMetaData();
				BillMetaLinkedTable mt = md.getMetaTableByTableName("gp_operator");
				// The OPTNODETYPE filter is added only when the gp_operator metadata has that
				// column.
				if (mt.MetaFields.GetFieldByDBColumn("OPTNODETYPE") != null) {
					sql = sql + " AND OPTNODETYPE = 0";// 存在 OPTNODETYPE 字段时才追加条件
				}
				BKRowSet rs = SysLoginInitDatabase.Instance.getResultSetFirst(billContext, sql);
				if (!rs.bkFirst()) {
					// 用户名不存在,记入日志
					LoginLogger.logUserNotExist(billContext);
					throw new BKError(billContext.T("this user doesn't exist"));
				}

				loginInfo.setOperatorID(rs.bkGetInt("ID"));
				loginInfo.setUserName(rs.bkGetString("Name"));
				loginInfo.setUserCode(userCode);
				loginInfo.setRoleID(operId);

				// The stored PASSWORD must equal pwd exactly. needPwd is unboxed, so it must not
				// be null. In new-designer mode a wrong password is ignored.
				if (needPwd && !rs.bkGetString("PASSWORD").equals(pwd)) {
					if (!DataConstant.isNewDesigner) {
						// 密码错误,记入日志
						LoginLogger.logWrongPassword(billContext, comName);
						throw new BKError(billContext.T("wrong password"));
					}
				}

				// A non-empty SYSUSER binds the account: pcName from loginInfo.getSysUser() must
				// match it, ignoring case.
				if (rs.existColumn("SYSUSER")) { // 判断验证用户
					String dbSysUser = rs.bkGetString("SYSUSER");
					if (dbSysUser != null && dbSysUser.length() > 0) {
						if (!pcName.equalsIgnoreCase(dbSysUser)) {
							throw new BKError(billContext.T("wrong user"));
						}
					}
				}

				// 判断用户是否有登录的这个角色，如果有就允许登录，否则不允许
				if (operId > 0) {
					sql = String.format("SELECT roleID FROM gp_optRole where optID in (SELECT ID FROM GP_OPERATOR WHERE (0 <= STATUS) AND (STATUS <= 1) AND (%s) )", condition);
					BKRowSet rs1 = SysLoginInitDatabase.Instance.getResultSetFirst(billContext, sql);
					rs1.bkBeforeFirst();
					boolean isFind = false;
					while (rs1.bkNext()) {
						int roleID = rs1.bkGetInt(1);
						// operId is unboxed here, so the IDs compare numerically and not by
						// reference.
						if (roleID == operId) {
							isFind = true;
							break;
						}
					}

					if (!isFind) {
						throw new BKError(billContext.T("this user doesn't have this role"));
					}
				}
				LicenseChecker.checkByMathRandom(billContext);
				runLoginCheckWithTimeout(billContext);
				session = registerSession(billContext, loginInfo, sessionID);
				billContext.logSystemInfo("用户[" + loginInfo.getUserCode() + "]在机器[" + loginInfo.getComputerName() + "]上登录成功。");
			} catch (Throwable e) {
				billContext.logSystemInfoFlagged("用户[" + loginInfo.getUserCode() + "]在机器[" + loginInfo.getComputerName() + "]登录失败：" + e.getMessage());
				throw e;
			}
			ILoginCenter loginCenter = EnvUtil.getLoginCenter();
			if (loginCenter != null) {
				loginCenter.doAfterLogin(billContext, session);
			}
			return session;
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	/**
	 * Writes the S_LOGIN row for a validated login and copies the identity into the Env. Returns
	 * the session ID, or -1 without writing anything when a web client has no client ID.
	 */
	private static int registerSession(MBillContext billContext, ILoginInfo loginInfo, Integer sessionID) {
		try {
			LicenseChecker.checkByMathRandom(billContext);
			String computerName = loginInfo.getComputerName();
			Integer opNodeType = loginInfo.getOperatorID();
			Integer iSessionMode = loginInfo.getSessionMode();
			Boolean killOld = loginInfo.getKillOld();
			Boolean allowRptLogin = loginInfo.isAllowRptLogin();
			Boolean WebInMid = loginInfo.isWebInMid();
			String userName = loginInfo.getUserName();
			String userCode = loginInfo.getUserCode();
			Integer roleID = loginInfo.getRoleID();
			Integer corpID = loginInfo.getCorpID();
			Integer userID = loginInfo.getOperatorID();

			Env e = billContext.getEnv();

			// Web logins reporting the computer name "NVL" are keyed by client ID instead.
			if ("NVL".equalsIgnoreCase(computerName) && WebInMid) {

				String clientID = e.getClientID();
				if (!StringUtil.isBlankOrNull(clientID)) {
					computerName = clientID;
				} else {
					return -1;
				}
			}

			DBManager dbManager = billContext.getDBM();

			// 验证是否在其他电脑上已经登录
			String loginCondition;

			// Database types 5 and 1 get the query without FOR UPDATE; every other type locks the
			// matching rows.
			if (e.getDBType() == 5 || e.getDBType() == 1) {
				loginCondition = String.format("SELECT ComputerName,SessionMode, SessionID FROM S_LOGIN  WHERE ComputerName<>%s AND OperatorID=%s", dbManager.SQLFormatStringValue(computerName), userID);
			} else {
				loginCondition = String.format("SELECT ComputerName,SessionMode, SessionID FROM S_LOGIN  WHERE ComputerName<>%s AND OperatorID=%s for update", dbManager.SQLFormatStringValue(computerName), userID);
			}

			BKRowSet rs = dbManager.getResultSet(loginCondition);
			String otherComputerName;
			int currSessionMode;
			int beforeSessionID = 0;

			// Only the first other-computer row is examined.
			if (rs.bkNext()) { // 用户已经在其他电脑登录,
				otherComputerName = rs.bkGetString(1);
				currSessionMode = rs.bkGetInt(2);
				beforeSessionID = rs.bkGetInt(3);
				rs.close();
				// A conflict needs the same non-negative session mode on a computer that is
				// neither WebServiceClient nor NVL. Example: mode 0 on both sides with killOld
				// false throws 10000001 naming the other computer; with killOld true that row and
				// its product login are removed.
				if (currSessionMode >= 0 && currSessionMode == iSessionMode && !"WebServiceClient".equalsIgnoreCase(otherComputerName) && !"NVL".equalsIgnoreCase(otherComputerName)) {
					if (!killOld && !DataConstant.isNewDesigner) {
						LoginLogger.logRoleLoginAttempt(billContext, computerName);
						throw new BKError(10000001, null, billContext.T("the user has login at computer:") + otherComputerName);
					} else {
						dbManager.executeUpdate(String.format("DELETE FROM S_LOGIN where sessionID=%d", beforeSessionID));

						SysLoginProduct.removeProductLogin(billContext, beforeSessionID);
					}
				}
			} else {
				rs.close();
			}

			// 清理该账号所在的机器名 & 会话模式.
			if (!allowRptLogin) {

				if (YigoLicenseUtil.isSoftInfoEnabled() || YigoLicenseUtil.isRoleCalcEnabled()) {
					ProductLoginInitDatabase.INSTANCE.executePrepareUpdateFirst(billContext, "delete from S_ProductLogin where sessionID in (select sessionID FROM S_LOGIN where ComputerName=? and OperatorID=? and SessionMode>=0)", new Object[] { computerName, opNodeType });
				}

				dbManager.executeUpdate(String.format("DELETE FROM S_LOGIN where ComputerName=%s and OperatorID=%d and SessionMode>=0", dbManager.SQLFormatStringValue(computerName), opNodeType));
			}

			// 新账号登陆
			if (sessionID == null) {
				sessionID = SysAutoNumber.requestID(billContext, "S_LOGIN", 1);
			}

			// The combined client/DSN/session string is stored as WSID and handed to the Env and
			// the RFC listener.
			String dsnSessionID = EnvUtil.createDSNSessionID(e.getClientID(), e.getDSNWithNoPrefix(), sessionID);

			if (MidSrvRFC.RFC_LISTENER != null) {
				MidSrvRFC.RFC_LISTENER.login(billContext, dsnSessionID);
			}

			// LOGINTIME and LASTACTIVETIME get the same database-side current-timestamp
			// expression.
			String loginTime = dbManager.SQLCurrentTimeStamp(false);
			String activeTime = loginTime;

			dbManager.executeUpdate(String.format("INSERT INTO S_LOGIN (SessionID, SessionMode, ComputerName, SUBSYSTEMCODE, CorpID, OperatorID, LOGINTIME, LASTACTIVETIME, RoleID, WSID) " + " VALUES (%d, %d, %s, %s ,%d, %d, %s, %s, %d, %s)", sessionID, // session
					iSessionMode, // sessionMode
					dbManager.SQLFormatStringValue(computerName), // ComputerName
					dbManager.SQLFormatStringValue(""),
					corpID, // corpID
					userID, // operatorID
					loginTime, // LOGINTIME
					activeTime, // LASTACTIVETIME
					roleID, // RoleID
					dbManager.SQLFormatStringValue(dsnSessionID)) // WSID
			);
			loginInfo.setSessionID(sessionID);
			// 成功登录，设置环境参数
			e.setUserCode(userCode);
			e.setUserName(userName);
			e.setDSNSessionID(dsnSessionID, WebInMid);
			e.setSessionID(sessionID);
			e.setOperatorID(userID);
			e.setCorpID(corpID);
			e.setRoleID(roleID);
			// This format has a '.' between date and time, unlike the "yyyy-MM-dd HH:mm:ss" used
			// elsewhere in this class.
			e.setActiveLastTime(DateUtil.format(DateUtil.getCurrTime(), "yyyy-MM-dd.HH:mm:ss"));

			// A forced-offline entry is logged when the conflict query found a positive earlier
			// session ID and killOld is set.
			if (beforeSessionID > 0) {
				if (killOld) {
					LoginLogger.logForcedOffline(billContext, beforeSessionID);
				}
			}
			// 记入登录日志
			LoginLogger.logRoleLogin(billContext, computerName);

			// Clearing the web client's cache is best effort: failures are logged and the login
			// still succeeds.
			try {
				String clientID = e.getClientID(); // 清除当前机器的缓存
				IWebBillViewerProvider provider = WebBillViewerContainer.getProvider();
				IWebClient webclient = provider.getClient(clientID);
				if (webclient != null) {
					webclient.clearClient();
				}
			} catch (Throwable ee) {
				DebugUtil.error(ee);
			}
			return sessionID;
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	/**
	 * Runs the SysLoginInitDatabase initialisation, then executes strExpr exactly as given and
	 * returns its row set.
	 */
	public static BKRowSet queryBySql(MBillContext billContext, String strExpr) {
		try {
			LicenseChecker.checkByMathRandom(billContext);
			DBManager db = billContext.getDBM();

			SysLoginInitDatabase.Instance.runInitDatabase(billContext);

			BKRowSet rs = db.getResultSet(strExpr);
			return rs;
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	// 原样抛出异常，不做包装
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
