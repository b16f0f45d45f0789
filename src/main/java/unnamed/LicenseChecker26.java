/*
 * Decides whether the current database context stays within its license. It reads a type number
 * from a dog file, picks a checker or a set of limits from LicenseLimitsRegistry for that type,
 * counts logins and operators against them, and throws a BKError with code -999 when a limit is
 * broken. check() is the entry point. It routes to doCheck, which records a pass in the static
 * checkState so that unforced calls return at once. Per-product limits are checked last by
 * checkProductLicenses, using S_ProductLogin and the role tables.
 */
package unnamed;

import com.vellelia.myerp.billmeta.EnumDBType;
import com.vellelia.myerp.common.ByteUtil;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.EnvUtil;
import com.vellelia.myerp.common.MidClassName;
import com.vellelia.myerp.common.MidMethodName;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.SharedBundle;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.BKBookmark;
import com.vellelia.myerp.common.midproxy.DevEnv;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.midproxy.Request;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.common.rowset.IndexFilter;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.mid.BKMSysBase.ProductLoginInitDatabase;
import com.vellelia.myerp.mid.BKMSysBase.SysFileBank;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.license.MapLicenseSocketUtil;

import java.io.File;
import java.io.IOException;
import java.sql.ResultSetMetaData;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.io.FileUtils;

/**
 * All state is static, so a pass recorded by one call affects every later caller in the same class
 * loader.
 */
public final class LicenseChecker26 {

  // 578 marks a passed check; later calls skip it unless forced
  private static int checkState = 576;
  /**
   * Development environment handed to the remote request built in doCheck; a static final field,
   * so it is assigned in the static initializer.
   */
  private static final Env devEnv;

  LicenseChecker26() {}

  /**
   * In most calls the nano time modulo 578 is not 42. Then nothing runs unless
   * ActionThrottle.isThrottled10Min returns true for the s_Registration key, and in that case a
   * forced check runs that ignores an earlier pass. When the modulo is exactly 42, the unforced
   * check returns at once if checkState already holds 578.
   */
  public static void check(MBillContext ctx) {
    // occasionally runs an unforced check regardless of the throttle
    if (!(System.nanoTime() % 578L == 42)) {
      if (!ActionThrottle.isThrottled10Min("s_Registration")) {
        return;
      }
      doCheck(ctx, true);
      return;
    }
    doCheck(ctx, false);
  }

  /**
   * Type -2 gets LicenseChecker15. For other types, the presence of the s_Registration table
   * selects ProductAuthCheck over LicenseChecker88. Any failure, such as one from isExistTable, is
   * rethrown unchanged through sneakyThrow.
   */
  private static LicenseChecker88 createChecker(MBillContext ctx, int licType) {
    try {
      LicenseChecker88 rc;
      if (licType == -2) {
        rc = new LicenseChecker15();
      } else if (ctx.getDBM().isExistTable("s_Registration")) {
        rc = new ProductAuthCheck();
      } else {
        rc = new LicenseChecker88(ctx);
      }
      return rc;
    } catch (Throwable throwable) {
      throw sneakyThrow(throwable);
    }
  }

  /**
   * Active operators are rows of gp_operator other than id -1 whose status is 0 or 1. A Count(*)
   * query yields one row, so bkFirst followed by column 1 gives the number.
   */
  private static int countOperators(MBillContext ctx) {
    try {
      BKRowSet rs =
          ctx.getDBM()
              .getResultSet(
                  "Select Count(*) as count from gp_operator where id<>-1 And (status = 0 or status = 1)");
      rs.bkFirst();
      int total = rs.bkGetInt(1);
      return total;
    } catch (Throwable throwable) {
      throw sneakyThrow(throwable);
    }
  }

  /**
   * Counts every row of s_login with no filter; doCheck compares this figure with the login limit.
   */
  private static int countLogins(MBillContext ctx) {
    try {
      BKRowSet rs = ctx.getDBM().getResultSet("Select Count(*) as count From s_login ");
      rs.bkFirst();
      int total = rs.bkGetInt(1);
      return total;
    } catch (Throwable throwable) {
      throw sneakyThrow(throwable);
    }
  }

  /**
   * Runs the full check when forceRefresh is true or no pass has been recorded yet. It returns
   * silently, leaving checkState as it was, when the context has no Env, a blank DSN or no DBM, or
   * when reading these throws. Inside the main try, c receives the user limit, d is set when
   * logins exceed it, and n is set when operators exceed it.
   */
  private static void doCheck(MBillContext ctx, boolean forceRefresh) {

    if (checkState == 578) {
      if (!forceRefresh) {
        return;
      }
    }

    try {
      if (ctx.getEnv() == null) return;

      if (StringUtil.isBlankOrNull(ctx.getEnv().getDSNWithNoPrefix())) {
        return;
      }

      if (ctx.getDBM() == null) return;
    } catch (Throwable t) {
      t.printStackTrace();
      return;
    }

    RefParameter c = new RefParameter();
    RefParameter d = new RefParameter();
    RefParameter n = new RefParameter();

    // d and n start false so the Boolean casts near the end never meet null. c is always set
    // before either flag can turn true, so the Integer cast at the end only runs when c holds a
    // value.
    d.setValue(false);
    n.setValue(false);

    boolean p = false;

    int licType = 0;

    // readDogType runs outside the try below, so a RuntimeException it throws keeps its stack
    // trace. It returns -1 when no dog file exists.
    licType = readDogType();

    try {
      long t1 = System.currentTimeMillis();

      // The lowercased property value is only consulted on the path with no license file, below.
      String propertyValue =
          System.getProperty(Base34Codec.decodeText("3490134879492992357")).toLowerCase();

      // Type -1: the decision rests on the lic file in the config bill directory if that file
      // exists, and otherwise on the checker chosen by createChecker.
      if (licType == -1) {
        File licenseFile = new File(SysFileBank.getConfigBillDirectory("") + File.separator + "yigo.lic");
        if (licenseFile.exists()) {
          LicenseChecker15 lc = null;
          lc = new LicenseChecker15();
          // A license that fails verifyLicense raises the environment-mismatch error before any
          // count is taken.
          if (lc.verifyLicense(ctx)) {
            LicenseChecker88 rc =
                createChecker(ctx, -2);
            int licenseValue = rc.checkLicense(ctx);
            c.setValue(licenseValue);

            // A checkLicense result of -1 skips the s_login count. With a limit of 5 and 6 rows,
            // the rows are logged and d is set.
            if (licenseValue != -1) {
              BKRowSet rs =
                  ctx.getDBM()
                      .getResultSet("Select Count(*) From s_login ");
              rs.bkFirst();
              int total = rs.bkGetInt(1);
              if (total > licenseValue) {
                logOverLimitUsers(ctx);
                d.setValue(true);
              }
            }
          } else {
            throw MachineLicenseUtil.createEnvironmentMismatchError("");
          }
        } else {
          LicenseChecker88 rc =
              createChecker(ctx, licType);
          // When the property contains the decoded marker, a checker that is not a user license
          // must also pass LicenseChecker4 before counting. Otherwise checkRegisteredUsers runs
          // directly.
          if (propertyValue.contains(Base34Codec.decodeText("3492375958901454707"))) {
            if (rc.isUserLicense(ctx)) {
              checkRegisteredUsers(ctx, rc, c, n, d);
            } else {
              final LicenseChecker4 verifier = new LicenseChecker4();
              if (!verifier.checkLicense(ctx)) {
                throw MachineLicenseUtil.createMissingFileError();
              }

              // A null DBM at this point returns without recording a pass and without throwing.
              if (ctx.getDBM() == null) return;

              checkRegisteredUsers(ctx, rc, c, n, d);
            }
          } else {
            checkRegisteredUsers(ctx, rc, c, n, d);
          }
        }
      } else {
        // For other dog types, limits come from LicenseLimitsRegistry. A non-empty
        // server.cloudregisterserver entry in the shared bundle selects the branch that also
        // reports the counts to that server.
        boolean useAliyun = false;

        final ResourceBundle myBundle = SharedBundle.getBundle();

        String cloudRegisterServer = null;
        if (myBundle.containsKey("server.cloudregisterserver")) {
          String v = myBundle.getString("server.cloudregisterserver");
          cloudRegisterServer = v;
        }

        if ((cloudRegisterServer != null) && (cloudRegisterServer.length() > 0)) {
          useAliyun = true;
        }

        // break limitCheck leaves only this labeled if. The DB type, DSN count, socket-state,
        // expression and product checks after it still run.
        limitCheck:
        if (useAliyun) {
          LicenseLimits lim = LicenseLimitsRegistry.getLimits(licType);

          // An unknown type sets both flags and a limit of 0. licType is never -1 in this branch,
          // so the final step raises the trial-expired error unless isAllowed returns true.
          if (lim == null) {
            d.setValue(true);
            n.setValue(true);
            c.setValue(0);
          } else {

            int maxLogin = 0;
            int loginTotal = 0;
            // A maxLoginUsers of -1 means no login limit. Within the limit, the count goes to
            // updateUsage and throwIfBlocked may stop the check. Over the limit, the rows are
            // logged and d is set, but unlike the local branch the operator check still runs.
            if ((maxLogin = lim.maxLoginUsers) != -1) {

              c.setValue(maxLogin);

              loginTotal = countLogins(ctx);

              if (loginTotal > maxLogin) {
                logOverLimitUsers(ctx);
                d.setValue(true);
              } else {
                MapLicenseSocketUtil.getInstance().updateUsage(ctx, licType, loginTotal);
                MapLicenseSocketUtil.getInstance().throwIfBlocked();
              }
            }

            int maxOperator = 0;
            int operatorTotal = 0;
            if ((maxOperator = lim.maxOperators) != -1) {

              // When both limits apply, c is overwritten with the operator limit; the final step
              // only tests c for 0.
              c.setValue(maxOperator);

              operatorTotal = countOperators(ctx);

              if (operatorTotal > maxOperator) {
                n.setValue(true);
              }
            }

            // Reports the counts to the cloud server. loginTotal or operatorTotal stays 0 when its
            // limit was -1 and the count was skipped.
            com.vellelia.myerp.common.midproxy.Request request =
                new NamedImplRequest(
                    MidClassName.License_MapDogUtil,
                    MidMethodName.checkOverOperatorNum,
                    devEnv,
                    false,
                    cloudRegisterServer);
            String dsn = ctx.getEnv().getDSNWithNoPrefix();
            String url = SharedBundle.getProperties("server.db." + dsn + ".url", false);
            String userName = SharedBundle.getProperties("server.db." + dsn + ".user", false);

            // A URL naming localhost or the second encoded host text is rewritten with the first
            // MAC address from MachineLicenseUtil. The key sent as parameter 0, url_user, then
            // carries that address.
            if (url != null) {
              if ((url.indexOf("localhost") >= 0)
                  || (url.indexOf(Base34Codec.decodeText("227581100048964821986865")) >= 0)) {

                String macAddress = MachineLicenseUtil.getMacAddresses().get(0);

                url = StringUtil.replaceAll(url, "localhost", macAddress);

                url =
                    StringUtil.replaceAll(
                        url, Base34Codec.decodeText("227581100048964821986865"), macAddress);
              }
            }

            request.addPara(0, url + "_" + userName);
            request.addPara(1, operatorTotal);
            request.addPara(2, loginTotal);
            request.addReturnArray();
            request.request();

            Object obj = request.getReturnValue();

            // A non-null reply is a serialized Throwable. It is deserialized and thrown, and the
            // outer catch wraps it if it is checked.
            if (obj != null) {
              byte[] buff = (byte[]) obj;
              Throwable err = (Throwable) ByteUtil.toObject(buff);
              throw err;
            }
          }
        } else {
          LicenseLimits lim = LicenseLimitsRegistry.getLimits(licType);

          if (lim == null) {
            d.setValue(true);
            n.setValue(true);
            c.setValue(0);
          } else {

            int maxLogin = 0;
            if ((maxLogin = lim.maxLoginUsers) != -1) {

              c.setValue(maxLogin);

              final BKRowSet rs =
                  ctx.getDBM()
                      .getResultSet("Select Count(*) From s_login ");
              rs.bkFirst();
              int total = rs.bkGetInt(1);
              if (total > maxLogin) {
                logOverLimitUsers(ctx);
                d.setValue(true);
                // the operator limit is not checked once the login limit is exceeded
                break limitCheck;
              } else {
                MapLicenseSocketUtil.getInstance().updateUsage(ctx, licType, total);
                MapLicenseSocketUtil.getInstance().throwIfBlocked();
              }
            }

            int maxOperator = 0;
            if ((maxOperator = lim.maxOperators) != -1) {

              c.setValue(maxOperator);

              final int total = countOperators(ctx);

              if (total > maxOperator) {
                n.setValue(true);
              }
            }
          }
        }

        // Each DB type code maps to one allow flag in the limits. A code with no case, such as 4,
        // leaves ok false and fails with that type's name from EnumDBType.
        int type = ctx.getDBType();
        LicenseLimits lim = LicenseLimitsRegistry.getLimits(licType);
        if (lim != null) {
          boolean ok = false;
          switch (type) {
            case 0:
              ok = lim.allowDbType0;
              break;
            case 1:
              ok = lim.allowDbType1;
              break;
            case 2:
              ok = lim.allowDbType2;
              break;
            case 3:
              ok = lim.allowDbType3;
              break;
            case 5:
              ok = lim.allowDbType5;
              break;
          }
          if (!ok) {
            BKError err = MachineLicenseUtil.createMessageError("" + EnumDBType.parse(type));
            err.setErrCode(-999);
            throw err;
          }
        }

        // The comma-separated DSN list is counted, and a maxDsnCount of 0 or below disables the
        // check. For example, 3 DSNs against a limit of 2 fail with "3 > 2".
        int dsnCount = 0;
        lim = LicenseLimitsRegistry.getLimits(licType);
        if (lim != null) {
          dsnCount = lim.maxDsnCount;
          String allDsn = EnvUtil.getAllDSN();
          allDsn = allDsn.trim();
          String[] dsnArray = StringUtil.split(allDsn, ",");
          int len = dsnArray.length;
          if (len > dsnCount) {
            if (dsnCount > 0) {
              BKError err = MachineLicenseUtil.createDsnLimitError(len + " > " + dsnCount);
              err.setErrCode(-999);
              throw err;
            }
          }
        }

        // An active socket state from MapLicenseSocketUtil fails the check whatever the counts
        // are.
        if (MapLicenseSocketUtil.getInstance().isActive()) {
          BKError err = MapLicenseSocketUtil.getInstance().buildStateError();
          err.setErrCode(-999);
          throw err;
        }

        // checkExpression is evaluated in the context, and any non-blank result becomes the error
        // message, so a rule signals failure by returning text.
        lim = LicenseLimitsRegistry.getLimits(licType);
        if (lim != null) {
          String rule = lim.checkExpression;
          if (!StringUtil.isBlankOrNull(rule)) {
            String message = "" + ctx.evaluate(rule, "");
            if (!StringUtil.isBlankOrNull(message)) {
              BKError err = MachineLicenseUtil.createError(message);
              err.setErrCode(-999);
              throw err;
            }
          }
        }

        // p is true only when checkProductLicenses found product maps and every product check
        // passed; it then overrides a set d or n.
        p = checkProductLicenses(ctx, licType);
      }

      long t2 = System.currentTimeMillis();
      // The elapsed time is written at error level on every check that reaches this line.
      DebugUtil.error("check cost time : " + (t2 - t1) + "ms");

      // A pass is recorded when neither count flag is set, or when the product limits passed. Only
      // then do later unforced calls return early.
      if (!((Boolean) d.getValue()) && !((Boolean) n.getValue())) {
        checkState = 578;
        return;
      }

      if (p) {
        checkState = 578;
        return;
      }

      // With a count limit exceeded, the verdict falls to isAllowed on a checker chosen the way
      // createChecker does for types other than -2.
      final int max_1 = (Integer) c.getValue();
      final MBillContext ctx_1 = ctx;
      LicenseChecker88 rc = null;
      if (ctx.getDBM().isExistTable("s_Registration")) {
        rc = new ProductAuthCheck();
      } else {
        rc = new LicenseChecker88(ctx_1);
      }

      final boolean allowed = rc.isAllowed(ctx_1);

      // The error reflects the state, tested in this order: a limit of 0 means no license,
      // reported as a key error for type -1 and as a trial-expired error otherwise; then operator
      // overflow; then login overflow; then a generic license error.
      if (!allowed) {
        if (max_1 == 0) {
          BKError err;
          if (licType == -1) {
            err = MachineLicenseUtil.createKeyError();
          } else {
            err = MachineLicenseUtil.createTrialExpiredError();
          }
          err.setErrCode(-999);
          throw err;
        } else if (((Boolean) n.getValue())) {
          BKError err = MachineLicenseUtil.createServerError();
          err.setErrCode(-999);
          throw err;
        } else if (((Boolean) d.getValue())) {
          BKError err = MachineLicenseUtil.createDongleError();
          err.setErrCode(-999);
          throw err;

        } else {
          BKError err = MachineLicenseUtil.createLicenseError();
          err.setErrCode(-999);
          throw err;
        }
      }

    } catch (final Throwable e) {
      // Stack traces are cleared before rethrowing. A checked throwable is wrapped in a
      // RuntimeException whose trace is cleared too, so callers only ever see unchecked exceptions
      // from this block.
      e.setStackTrace(new StackTraceElement[0]);
      if (e instanceof RuntimeException) {
        throw (RuntimeException) e;
      }
      RuntimeException e2 = new RuntimeException(e);
      e2.setStackTrace(new StackTraceElement[0]);
      throw e2;
    }
  }

  /**
   * The path comes from a system property, or else is a file named dog under the server path. The
   * number must follow "[Type]", CRLF and "type=", and parseInt takes the whole rest of the file.
   * So the text must end right after the digits, for example "type=3".
   */
  private static int readDogType() {
    File f = null;

    String dogPath = System.getProperty("yigo.dog.file");

    if (!(!StringUtil.isBlankOrNull(dogPath))) {

      dogPath = SharedBundle.getServerPath();
      dogPath = dogPath + File.separator + "dog";
    }

    f = new File(dogPath);

    if (!f.exists() && !f.isFile()) {
      return -1;
    }

    String content = null;
    try {
      content = FileUtils.readFileToString(f, "utf-8");
    } catch (final IOException e) {
      throw new RuntimeException("文件dog不正确或其它问题,请将dog文件发给软件支持人员.");
    }
    String flag = "[Type]\r\ntype=";
    int p = content.indexOf(flag);
    if (p == -1) {
      throw new RuntimeException("文件dog不正确或其它问题,请将dog文件发给软件支持人员.");
    }
    try {
      return Integer.parseInt(content.substring(p + flag.length()));
    } catch (final Throwable e) {
      throw new RuntimeException("文件dog不正确或其它问题,请将dog文件发给软件支持人员.");
    }
  }

  /**
   * Sets c to the checker's limit. When licensed is false, active operators are compared with that
   * limit and n is set; when it is true, s_login rows are compared and d is set. For example, 4
   * logins against a limit of 3 set d.
   */
  private static void checkRegisteredUsers(
      MBillContext ctx,
      LicenseChecker88 rc,
      RefParameter c,
      RefParameter n,
      RefParameter d) {
    int licenseValue = rc.checkLicense(ctx);
    c.setValue(licenseValue);

    if (!rc.licensed) {
      int count_1 = countOperators(ctx);

      if (count_1 > licenseValue) {
        n.setValue(true);
      }

    } else {
      int total = countLogins(ctx);

      boolean tooMuch = total > licenseValue;

      if (tooMuch) {
        d.setValue(true);
      }
    }
  }

  /**
   * Writes every s_login row, each column as name[value] separated by tabs, into one error-level
   * entry together with the row count. Any failure is swallowed, so logging never stops the check.
   */
  private static void logOverLimitUsers(MBillContext ctx) {
    try {
      BKRowSet rs_1 =
          ctx.getDBM()
              .getResultSet("Select * From s_login ");
      final int total = rs_1.bkSize();

      rs_1.bkFirst();
      String message = "";

      ResultSetMetaData md = rs_1.getMetaData();
      for (; !rs_1.bkIsAfterLast(); rs_1.bkNext()) {
        for (int c_1 = 1; c_1 <= md.getColumnCount(); ++c_1) {
          message += md.getColumnName(c_1) + "[" + rs_1.bkGetString(c_1) + "]" + "	";
        }
        message += "\n";
      }

      DebugUtil.error("当前并发数为" + total + ",超出并发用户数：\n" + message);
    } catch (Throwable e) {
    }
  }

  /**
   * Returns false, leaving the decision to doCheck, when the type has no limits or neither product
   * map is present. Otherwise it returns true only after each check passes; any violation throws a
   * BKError with code -999.
   */
  private static boolean checkProductLicenses(MBillContext ctx, int licType) {
    try {
      LicenseLimits lim = LicenseLimitsRegistry.getLimits(licType);

      if (lim == null) {
        return false;
      }

      Map<String, Integer> m1 = lim.productLoginLimits;
      Map<String, Integer> m2 = lim.productUserLimits;

      if (m1 == null && m2 == null) {
        return false;
      }

      if (m1 != null) {
        String nnnSQL = "select count(sessionID) from S_ProductLogin where productCode=?";

        // For each product in the login map, sessions in S_ProductLogin are counted through
        // ProductLoginInitDatabase. For example, 11 sessions against a limit of 10 fail.
        for (final String key : m1.keySet()) {
          BKRowSet rs0 =
              ProductLoginInitDatabase.INSTANCE
                  .getPrepareResultSet(ctx, nnnSQL, new Object[] {key});
          rs0.bkFirst();
          int count1 = rs0.bkGetInt(1);

          int cc1 = m1.get(key);

          // 当前登录人数已经超过本产品的并发限制，不能登录
          if (count1 > cc1) {
            BKError err =
                MachineLicenseUtil.createError(
                    "产品" + key + "的可用并发用户数为" + cc1 + "，现已用完，请等待其它用户退出或和供应商联系购买更多用户。");
            err.setErrCode(-999);
            throw err;
          }
        }
      }

      // When GP_RoleRole exists, both role queries gain a sub-role branch with a second
      // placeholder, so their parameters are doubled.
      boolean exist_GP_ROLEROLE = ctx.getDBM().isExistTable("GP_ROLEROLE");

      if (m2 != null) {
        Env env5 = ctx.getEnv();

        // Skipped when there is no session, and for operator 1 or the administrator code, the
        // account the error message tells users to log in with.
        if (env5.getSessionID() > 0) {
          if (!(env5.getOperatorID() == 1) && !env5.getUserCode().equalsIgnoreCase("administrator")) {
            String scmSQL =
                "select distinct OptID from GP_OptRole where roleID in (select roleID from SCM_RoleProduct where productCode=?) and OptID in (select ID from GP_Operator where status = 0 or status = 1)";
            if (exist_GP_ROLEROLE) {
              scmSQL =
                  scmSQL
                      + " or roleID in (select GP_RoleRole.roleID from GP_RoleRole join SCM_RoleProduct on GP_RoleRole.subRoleID = SCM_RoleProduct.roleID where productCode=?)";
            }

            for (final String key2 : m2.keySet()) {
              Object[] params = null;
              if (exist_GP_ROLEROLE) {
                params = new Object[] {key2, key2};
              } else {
                params = new Object[] {key2};
              }
              BKRowSet rs6 = ctx.getDBM().getPrepareResultSet(scmSQL, params);

              // bkSize counts the distinct active operators holding a role tied to the product.
              int count11 = rs6.bkSize();
              int cc2 = m2.get(key2);

              // 当前注册人数已经超过本产品的注册用户数限制，不能登录。
              if (count11 > cc2) {
                // 显示当前已注册的所有人账号
                scmSQL =
                    "select code from GP_Operator where ID in ("
                        + scmSQL
                        + ")";
                // The query is wrapped to list the codes of those operators for the message. The
                // same parameters still fit, because the wrapping adds no placeholder.
                rs6 = ctx.getDBM().getPrepareResultSet(scmSQL, params);
                StringBuilder sb = new StringBuilder(1024);
                sb.append("产品").append(key2).append("的可注册用户数为").append(cc2).append("，现已注册");
                boolean first = true;
                for (final BKBookmark bookmark : rs6.getAllBookmark()) {
                  if (first) {
                    first = false;
                  } else {
                    sb.append("，");
                  }
                  sb.append(rs6.bkGetObject(bookmark, 1));
                }
                sb.append("共计").append(count11).append("位注册用户，请使用");
                BKRowSet rs7 = ctx.getDBM().getResultSet("select code from GP_Operator where ID=1");
                // Names the code of operator 1 when that row exists, and falls back to
                // "Administrator" otherwise.
                if (rs7.bkFirst()) {
                  sb.append(rs7.bkGetString(1));
                } else {
                  sb.append("Administrator");
                }
                sb.append("用户登录，修改用户权限，或和供应商联系购买更多用户。");

                BKError err = MachineLicenseUtil.createError(sb.toString());
                err.setErrCode(-999);
                throw err;
              }
            }
          }
        }
      }

      String user_product_sql_1 = "select productCode from S_ProductLogin where sessionID=?";

      Env env5 = ctx.getEnv();

      BKRowSet rs1 =
          ProductLoginInitDatabase.INSTANCE.getPrepareResultSet(
              ctx, user_product_sql_1, new Object[] {env5.getSessionID()});

      // Each product the current session logged into must appear among the products reachable from
      // the operator's roles. A missing one means S_ProductLogin is out of step.
      if (m2 != null) {
        String userRole_productCode_sql_2 =
            "select distinct productCode from SCM_RoleProduct where roleID in (select roleID from GP_OptRole where optID=?)";
        if (exist_GP_ROLEROLE) {
          userRole_productCode_sql_2 =
              userRole_productCode_sql_2
                  + " or roleID in (select subRoleID from GP_RoleRole where roleID in (select roleID from GP_OptRole where optID=?))";
        }

        Object[] params_2 = null;

        int optID = env5.getOperatorID();

        if (exist_GP_ROLEROLE) {
          params_2 = new Object[] {optID, optID};
        } else {
          params_2 = new Object[] {optID};
        }

        BKRowSet rs2 = ctx.getDBM().getPrepareResultSet(userRole_productCode_sql_2, params_2);

        for (BKBookmark bookmark : rs1.getAllBookmark()) {
          String productCode = (String) rs1.bkGetObject(bookmark, 1);

          BKBookmark[] bs1 =
              rs2.fastFilter(new IndexFilter[] {new IndexFilter("productCode", productCode)}, null);

          if (bs1 == null || bs1.length == 0) {
            // 持有用户角色权限的产品范围中找不到该产品，报错。
            BKError err =
                MachineLicenseUtil.createError("系统表S_ProductLogin错误，建议重启服务。若重启服务无效，请和示例软件集团联系。");
            err.setErrCode(-999);
            throw err;
          }
        }
      }

      // S_ProductLogin中的products，必须和license中的products保持一致。
      end:
      for (BKBookmark bookmark : rs1.getAllBookmark()) {
        // Each session product must also be named in at least one of the two maps; continue end
        // only resumes this same loop.
        String productCode = (String) rs1.bkGetObject(bookmark, 1);
        if (((m1 == null) || (!m1.containsKey(productCode)))
            && ((m2 == null) || (!m2.containsKey(productCode)))) {

          BKError err = MachineLicenseUtil.createError("产品" + productCode + "未授权，请和供应商联系。");
          err.setErrCode(-999);
          throw err;
        } else {
          continue end;
        }
      }

      return true;

    } catch (Throwable throwable) {
      throw sneakyThrow(throwable);
    }
  }

  // rethrows any throwable, checked or not, without wrapping it
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

  static {
    try {
      ByteUtil.toBytes(new BKError(10, "ReadDog", "超出最大注册用户数"));
      ByteUtil.toBytes(new BKError(11, "ReadDog", "超出最大并发用户数"));
    } catch (final Throwable e) {
    }

    final ConcurrentHashMap<MidClassName, Request> map6 =
        new ConcurrentHashMap<MidClassName, Request>();
    devEnv = new DevEnv();
  }
}
