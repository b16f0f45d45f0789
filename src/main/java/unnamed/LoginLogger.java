/*
 * Records login-related audit events, one static method per event. Each method first asks MLogMng
 * for a log manager; when one exists, it formats a text line, appends it to the MLogTimer of the
 * context's Env and returns. Otherwise it opens a sub-context, takes a new Sys_loginInfo ID from
 * SysAutoNumber and inserts a row holding level, type constant, current time, text and, in most
 * methods, the Env's operator, role, corporation and session IDs. Insert failures are logged and
 * the sub-context is marked failed instead of the error propagating, and the sub-context is closed
 * in every case.
 */
package unnamed;

import com.vellelia.myerp.common.DateUtil;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.common.intf.IMLogMgrImpl;
import com.vellelia.myerp.common.io.CloseUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.mid.BKMSysBase.SysAutoNumber;
import com.vellelia.myerp.mid.BillMidBiz.MLogMng;
import com.vellelia.myerp.mid.BillMidBiz.MLogTimer;

public final class LoginLogger {
  /**
   * Values written to the InfoLevel column: 0 for normal events, 1 for warnings, 2 for errors.
   */
  private static int LEVEL_NORMAL = 0;
  private static int LEVEL_WARN = 1;
  private static int LEVEL_ERROR = 2;
  /**
   * Texts written to the infoType column; logLogout also uses TYPE_LOGIN for its rows.
   */
  private static String MSG_WRONG_PASSWORD = "密码错误";
  private static String MSG_USER_NOT_EXIST = "用户不存在";
  private static String MSG_ALREADY_LOGGED_IN = "用户已登录";
  private static String MSG_LOGIN_TIMEOUT = "登录超时";
  private static String MSG_FORCED_OFFLINE = "被迫下线";
  private static String TYPE_LOGIN = "登录";
  private static String TYPE_TIMEOUT = "超时";


  /*
   * 密码错误日志
   */
  public static void logWrongPassword(IContext context, String clientID) throws Throwable {
    // The Env supplies the user name and IDs for both paths. The clientID argument appears only in
    // the text, while Append receives env.getClientID().
    Env env = context.getEnv();
    IMLogMgrImpl logMgr = MLogMng.getMLogMgrImpl();
    if (logMgr != null) {
      String logText = "用户[" + env.getUserName() + "]尝试在客户端[" + clientID + "]登录时密码错误";
      // Every method passes the same fixed 1 before the client ID, whatever level its database row
      // would carry.
      MLogTimer.getInstance(context.getEnv()).Append(env.getOperatorID(), env.getCorpID(), env.getDSNWithNoPrefix(), logText, 1, env.getClientID());
      return;
    }
    // Errors raised before this point, for example from getEnv or Append, reach the caller; errors
    // from here on are caught below.
    IContext subContext = null;
    try {
      subContext = context.createSubContext();
      String sql = "insert into Sys_loginInfo (ID,InfoLevel,infoType, createtime , info , operatorID , roleID , corpid , sessionID) values (?,?,?,?,?,?,?,?,?)";

      // The ID is requested through the same sub-context that performs the insert, and setComplete
      // is reached only if both calls succeed.
      int newVersion = SysAutoNumber.requestID(subContext, "Sys_loginInfo", 1);
      // Row at level ERROR with type MSG_WRONG_PASSWORD; its info text matches the line built for
      // the log-manager path.
      subContext.executePrepareUpdate(sql, new Object[]{
          newVersion,
          LEVEL_ERROR,
          MSG_WRONG_PASSWORD,
          DateUtil.getCurrTime(),
          "用户[" + env.getUserName() + "]尝试在客户端[" + clientID + "]登录时密码错误",
          env.getOperatorID(),
          env.getRoleID(),
          env.getCorpID(),
          env.getSessionID()});
      subContext.setComplete();
    } catch (Throwable t) {
      DebugUtil.error(t);
      if (subContext != null) {
        subContext.setFail();
      }
    } finally {
      CloseUtil.close(subContext);
    }


  }


  /*
   * 用户不存在
   */
  public static void logUserNotExist(IContext context) throws Throwable {
    Env env = context.getEnv();
    IMLogMgrImpl logMgr = MLogMng.getMLogMgrImpl();
    if (logMgr != null) {
      // The log-manager text is MSG_USER_NOT_EXIST, a colon, then user code and name; for example,
      // code A1 and name B give the constant followed by ":A1,B".
      String logText = MSG_USER_NOT_EXIST + ":" + env.getUserCode() + "," + env.getUserName();
      MLogTimer.getInstance(context.getEnv()).Append(env.getOperatorID(), env.getCorpID(), env.getDSNWithNoPrefix(), logText, 1, env.getClientID());
      return;
    }
    IContext subContext = null;
    try {
      subContext = context.createSubContext();
      String sql = "insert into Sys_loginInfo (ID,InfoLevel,infoType, createtime , info , operatorID , roleID , corpid , sessionID) values (?,?,?,?,?,?,?,?,?)";

      int newVersion = SysAutoNumber.requestID(subContext, "Sys_loginInfo", 1);
      // The database row carries level ERROR and a null info column, so user code and name appear
      // only on the log-manager path.
      subContext.executePrepareUpdate(sql, new Object[]{
          newVersion,
          LEVEL_ERROR,
          MSG_USER_NOT_EXIST,
          DateUtil.getCurrTime(),
          null,
          env.getOperatorID(),
          env.getRoleID(),
          env.getCorpID(),
          env.getSessionID()
      });
      subContext.setComplete();
    } catch (Throwable t) {
      DebugUtil.error(t);
      if (subContext != null) {
        subContext.setFail();
      }
    } finally {
      CloseUtil.close(subContext);
    }
  }


  /*
   * 角色登录尝试日志
   */
  public static void logRoleLoginAttempt(IContext context, String clientID) throws Throwable {
    Env env = context.getEnv();
    IMLogMgrImpl logMgr = MLogMng.getMLogMgrImpl();
    if (logMgr != null) {
      String logText = "用户[" + env.getUserName() + "]尝试以角色[" + env.getRoleName() + "]在客户端[" + clientID + "]登录";
      MLogTimer.getInstance(context.getEnv()).Append(env.getOperatorID(), env.getCorpID(), env.getDSNWithNoPrefix(), logText, 1, env.getClientID());
      return;
    }
    IContext subContext = null;
    try {
      subContext = context.createSubContext();
      String sql = "insert into Sys_loginInfo (ID,InfoLevel,infoType, createtime , info , operatorID , roleID , corpid , sessionID) values (?,?,?,?,?,?,?,?,?)";

      int newVersion = SysAutoNumber.requestID(subContext, "Sys_loginInfo", 1);
      // Recorded at level WARN under type MSG_ALREADY_LOGGED_IN, with a text naming user, role and
      // client.
      subContext.executePrepareUpdate(sql, new Object[]{
          newVersion,
          LEVEL_WARN,
          MSG_ALREADY_LOGGED_IN,
          DateUtil.getCurrTime(),
          "用户[" + env.getUserName() + "]尝试以角色[" + env.getRoleName() + "]在客户端[" + clientID + "]登录",
          env.getOperatorID(),
          env.getRoleID(),
          env.getCorpID(),
          env.getSessionID()});
      subContext.setComplete();
    } catch (Throwable t) {
      DebugUtil.error(t);
      if (subContext != null) {
        subContext.setFail();
      }
    } finally {
      CloseUtil.close(subContext);
    }
  }


  /*
   * 登录超时日志
   */
  public static void logLoginTimeout(IContext context, String message) throws Throwable {
    // This method uses if/else in place of an early return. The caller's message becomes the info
    // column unchanged, and on the log-manager path it is followed by a colon, user code and name.
    Env env = context.getEnv();
    IMLogMgrImpl logMgr = MLogMng.getMLogMgrImpl();
    if (logMgr != null) {
      String logText;
      logText = message + ":" + env.getUserCode() + "," + env.getUserName();
      MLogTimer.getInstance(context.getEnv()).Append(env.getOperatorID(), env.getCorpID(), env.getDSNWithNoPrefix(), logText, 1, env.getClientID());
    } else {
      IContext subContext = null;
      try {
        subContext = context.createSubContext();
        String sql = "insert into Sys_loginInfo (ID,InfoLevel,infoType, createtime , info , operatorID , roleID , corpid , sessionID) values (?,?,?,?,?,?,?,?,?)";

        int newVersion = SysAutoNumber.requestID(subContext, "Sys_loginInfo", 1);
        subContext.executePrepareUpdate(sql, new Object[]{
            newVersion,
            LEVEL_WARN,
            MSG_LOGIN_TIMEOUT,
            DateUtil.getCurrTime(),
            message,
            env.getOperatorID(),
            env.getRoleID(),
            env.getCorpID(),
            env.getSessionID()});
        subContext.setComplete();
      } catch (Throwable t) {
        DebugUtil.error(t);
        if (subContext != null) {
          subContext.setFail();
        }
      } finally {
        CloseUtil.close(subContext);
      }
    }

  }


  /*
   * 成功登录账户日志
   */
  public static void logRoleLogin(IContext context, String clientID) throws Throwable {
    Env env = context.getEnv();
    IMLogMgrImpl logMgr = MLogMng.getMLogMgrImpl();
    if (logMgr != null) {
      // Logs a role login with level NORMAL and type TYPE_LOGIN; the text names user, role and
      // client.
      String logText = "用户[" + env.getUserName() + "]以角色[" + env.getRoleName() + "]在客户端[" + clientID + "]登录";
      MLogTimer.getInstance(context.getEnv()).Append(env.getOperatorID(), env.getCorpID(), env.getDSNWithNoPrefix(), logText, 1, env.getClientID());
      return;
    }
    IContext subContext = null;
    try {
      subContext = context.createSubContext();
      String sql = "insert into Sys_loginInfo (ID,InfoLevel,infoType, createtime, info, operatorID, roleID, corpid, sessionID) values (?,?,?,?,?,?,?,?,?)";

      int newVersion = SysAutoNumber.requestID(subContext, "Sys_loginInfo", 1);
      subContext.executePrepareUpdate(sql, new Object[]{
          newVersion,
          LEVEL_NORMAL,
          TYPE_LOGIN,
          DateUtil.getCurrTime(),
          "用户[" + env.getUserName() + "]以角色[" + env.getRoleName() + "]在客户端[" + clientID + "]登录",
          env.getOperatorID(),
          env.getRoleID(),
          env.getCorpID(),
          env.getSessionID()});
      subContext.setComplete();
    } catch (Throwable t) {
      DebugUtil.error(t);
      if (subContext != null) {
        subContext.setFail();
      }
    } finally {
      CloseUtil.close(subContext);
    }
  }


  /*
   * 注销账户日志
   */
  public static void logLogout(IContext context, Integer[] sessionIds) throws Throwable {
    // An ID equal to the Env's own session ID is logged as that user's logout, and any other ID as
    // a session forced out by that user. For example, with session 7 and ids {7, 12}, 7 gets
    // "用户[name]登出" and 12 gets "SessionID[12]被用户[name]强制登出".
    Env env = context.getEnv();
    IMLogMgrImpl logMgr = MLogMng.getMLogMgrImpl();
    if (logMgr != null) {
      Integer[] ids = sessionIds;
      int length = sessionIds.length;
      for (int index = 0; index < length; index++) {
        String logText;
        int sessionId = ids[index];
        if (sessionId == env.getSessionID()) {
          logText = "用户[" + env.getUserName() + "]登出";
        } else {
          logText = "SessionID[" + sessionId + "]被用户[" + env.getUserName() + "]强制登出";
        }
        MLogTimer.getInstance(context.getEnv()).Append(env.getOperatorID(), env.getCorpID(), env.getDSNWithNoPrefix(), logText, 1, env.getClientID());
      }
      return;
    }
    // All rows share one sub-context and setComplete runs only after the loop, so a failure on any
    // ID sends the whole batch to setFail. An empty array inserts nothing but still completes.
    IContext subContext = null;
    try {
      subContext = context.createSubContext();
      Integer[] ids = sessionIds;
      int length = sessionIds.length;
      for (int index = 0; index < length; index++) {
        int sessionId = ids[index];
        String sql = "insert into Sys_loginInfo (ID,InfoLevel,infoType, createtime , info , operatorID , roleID , corpid , sessionID) values (?,?,?,?,?,?,?,?,?)";

        // requestID is called once per row, so each session ID gets its own new row ID.
        int newVersion = SysAutoNumber.requestID(subContext, "Sys_loginInfo", 1);
        if (sessionId == env.getSessionID()) {
          subContext.executePrepareUpdate(sql, new Object[]{
              newVersion,
              LEVEL_NORMAL,
              TYPE_LOGIN,
              DateUtil.getCurrTime(),
              "用户[" + env.getUserName() + "]登出",
              env.getOperatorID(),
              env.getRoleID(),
              env.getCorpID(),
              env.getSessionID()});
        } else {
          subContext.executePrepareUpdate(sql, new Object[]{
              newVersion,
              LEVEL_NORMAL,
              TYPE_LOGIN,
              DateUtil.getCurrTime(),
              "SessionID[" + sessionId + "]被用户[" + env.getUserName() + "]强制登出",
              env.getOperatorID(),
              env.getRoleID(),
              env.getCorpID(),
              env.getSessionID()});
        }
      }
      subContext.setComplete();
    } catch (Throwable t) {
      DebugUtil.error(t);
      if (subContext != null) {
        subContext.setFail();
      }
    } finally {
      CloseUtil.close(subContext);
    }
  }


  /*
   * SessionId超时日志
   */
  public static void logSessionTimeout(IContext context, Integer[] sessionIds) throws Throwable {
    Env env = context.getEnv();
    IMLogMgrImpl logMgr = MLogMng.getMLogMgrImpl();
    if (logMgr != null) {
      Integer[] ids = sessionIds;
      int length = sessionIds.length;
      for (int index = 0; index < length; index++) {
        int sessionId = ids[index];
        // The log-manager text puts the Env's user code and name after the session text.
        String logText = "SessionID[" + sessionId + "]超时，被系统自动清除" + ":" + env.getUserCode() + "," + env.getUserName();
        MLogTimer.getInstance(context.getEnv()).Append(env.getOperatorID(), env.getCorpID(), env.getDSNWithNoPrefix(), logText, 1, env.getClientID());
      }
      return;
    }
    IContext subContext = null;
    try {
      subContext = context.createSubContext();
      Integer[] ids = sessionIds;
      int length = sessionIds.length;
      for (int index = 0; index < length; index++) {
        int sessionId = ids[index];
        String sql = "insert into Sys_loginInfo (ID,InfoLevel,infoType, createtime , info , operatorID , roleID , corpid , sessionID) values (?,?,?,?,?,?,?,?,?)";

        int newVersion = SysAutoNumber.requestID(subContext, "Sys_loginInfo", 1);
        // Database rows write -1 for operatorID, roleID, corpid and sessionID in place of Env
        // values; the expired session appears only inside the info text.
        subContext.executePrepareUpdate(sql, new Object[]{
            newVersion,
            LEVEL_NORMAL,
            TYPE_TIMEOUT,
            DateUtil.getCurrTime(),
            "SessionID[" + sessionId + "]超时，被系统自动清除",
            -1,
            -1,
            -1,
            -1});
      }
      subContext.setComplete();
    } catch (Throwable t) {
      DebugUtil.error(t);
      if (subContext != null) {
        subContext.setFail();
      }
    } finally {
      CloseUtil.close(subContext);
    }
  }


  /*
   * 被迫下线日志
   */
  public static void logForcedOffline(IContext context, Integer sessionId) throws Throwable {
    Env env = context.getEnv();
    IMLogMgrImpl logMgr = MLogMng.getMLogMgrImpl();
    if (logMgr != null) {
      // sessionId is concatenated as an Integer, so a null argument prints as "null" in place of a
      // number.
      String logText = "SessionID[" + sessionId + "]被迫下线" + ":" + env.getUserCode() + "," + env.getUserName();
      MLogTimer.getInstance(context.getEnv()).Append(env.getOperatorID(), env.getCorpID(), env.getDSNWithNoPrefix(), logText, 1, env.getClientID());
      return;
    }
    IContext subContext = null;
    try {
      subContext = context.createSubContext();
      String sql = "insert into Sys_loginInfo (ID,InfoLevel,infoType, createtime , info , operatorID , roleID , corpid , sessionID) values (?,?,?,?,?,?,?,?,?)";

      int newVersion = SysAutoNumber.requestID(subContext, "Sys_loginInfo", 1);
      // Level WARN with type MSG_FORCED_OFFLINE. The sessionID column holds the Env's own session,
      // while the affected session is named only in the text.
      subContext.executePrepareUpdate(sql, new Object[]{
          newVersion,
          LEVEL_WARN,
          MSG_FORCED_OFFLINE,
          DateUtil.getCurrTime(),
          "SessionID[" + sessionId + "]被迫下线",
          env.getOperatorID(),
          env.getRoleID(),
          env.getCorpID(),
          env.getSessionID()
      });
      subContext.setComplete();
    } catch (Throwable t) {
      DebugUtil.error(t);
      if (subContext != null) {
        subContext.setFail();
      }
    } finally {
      CloseUtil.close(subContext);
    }
  }
}
