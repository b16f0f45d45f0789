/*
 * Enforces license limits for the current database context and throws a BKError with code -999,
 * wrapped as a RuntimeException with an empty stack trace, when a limit is broken. checkLicense
 * decides when verifyLicense runs; verifyLicense reads a dog type from a file and then takes one
 * of two paths. Dog type -1 asks a handler chosen by selectHandler for a limit. Any other type
 * applies per-type settings from LicenseSpecs2, may report counts to a remote register, and checks
 * database type, DSN count, an expression and per-product logins. The static checkedStamp records
 * a passed check, so later non-mandatory checks return at once.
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
import com.vellelia.myerp.mid.cache.SPM;
import com.vellelia.myerp.mid.license.MapLicenseSocketUtil;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.sql.ResultSetMetaData;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.io.FileUtils;

/**
 * All state is static; the package-private constructor is empty and nothing else creates
 * instances.
 */
public final class LicenseChecker65 {
   // 661 marks a passed check; afterwards only mandatory checks run again
   private static int checkedStamp = 659;
   /**
    * A DevEnv built once in the static initializer and passed to every remote Request built in
    * verifyLicense.
    */
   private static final Env env;

   LicenseChecker65() {
   }

   /**
    * When the current millisecond count leaves remainder 16 mod 661, runs a non-mandatory check,
    * which returns at once if checkedStamp is already 661. Otherwise a mandatory check runs only
    * when ActionThrottle.isThrottled10Min returns true for the key s_Registration.
    */
   public static void checkLicense(MBillContext ctx) {
      // occasionally runs a non-mandatory check regardless of the throttle
      if (System.currentTimeMillis() % 661L == 16L) {
         verifyLicense(ctx, false);
      } else if (ActionThrottle.isThrottled10Min("s_Registration")) {
         verifyLicense(ctx, true);
      }
   }

   /**
    * Dog type -2 always gets LicenseChecker52. Otherwise the choice depends on the schema:
    * TaxLicenseCheck when table s_Registration exists, else LicenseChecker72 bound to ctx. Checked
    * exceptions are rethrown unwrapped through sneakyThrow.
    */
   private static LicenseChecker72 selectHandler(MBillContext ctx, int dogType) {
      try {
         LicenseChecker72 handler;
         if (dogType == -2) {
            handler = new LicenseChecker52();
         } else if (ctx.getDBM().isExistTable("s_Registration")) {
            handler = new TaxLicenseCheck();
         } else {
            handler = new LicenseChecker72(ctx);
         }

         return handler;
      } catch (Throwable e) {
         throw sneakyThrow(e);
      }
   }

   private static int countActiveOperators(MBillContext ctx) {
      try {
         // Counts operators with status 0 or 1, leaving out the row with id -1; the single count
         // is read from column 1 of the first row.
         BKRowSet rs = ctx.getDBM().getResultSet("Select Count(*) as count from gp_operator where id<>-1 And (status = 0 or status = 1)");
         rs.bkFirst();
         int count = rs.bkGetInt(1);
         return count;
      } catch (Throwable e) {
         throw sneakyThrow(e);
      }
   }

   private static int countLoginSessions(MBillContext ctx) {
      try {
         // Counts every row of s_login, one per logged-in session, with no filter.
         BKRowSet rs = ctx.getDBM().getResultSet("Select Count(*) as count From s_login ");
         rs.bkFirst();
         int count = rs.bkGetInt(1);
         return count;
      } catch (Throwable e) {
         throw sneakyThrow(e);
      }
   }

   /**
    * The mandatory flag only decides whether a stamp of 661 lets the method return early; the
    * checks that follow are the same either way.
    */
   private static void verifyLicense(MBillContext ctx, boolean mandatory) {
      if (checkedStamp != 661 || mandatory) {
         try {
            // Without an Env, a DSN or a database manager there is nothing to count, so the method
            // returns without setting the stamp. An exception while probing these is printed and
            // swallowed.
            if (ctx.getEnv() == null || StringUtil.isBlankOrNull(ctx.getEnv().getDSNWithNoPrefix())) {
               return;
            }

            if (ctx.getDBM() == null) {
               return;
            }
         } catch (Throwable e) {
            e.printStackTrace();
            return;
         }

         // Out-parameters filled by the checks below: maxOperators keeps the last limit applied,
         // and the two flags start false and become true when a count exceeds its limit.
         RefParameter<Integer> maxOperators = new RefParameter();
         RefParameter<Boolean> operatorLimitReached = new RefParameter();
         RefParameter<Boolean> concurrentUsersOverFlow = new RefParameter();
         operatorLimitReached.setValue(false);
         concurrentUsersOverFlow.setValue(false);
         boolean billBasedVerify = false;
         // -1 means no dog file was found; any other value comes from the file's type entry.
         int dogType = readDogType();

         try {
            long t = System.currentTimeMillis();
            String propertyValue = System.getProperty(StringDecoder2.decode("3490134879492992357")).toLowerCase();
            // Dog type -1 uses a local license file or a handler; any other type is driven by the
            // LicenseSpecs2 settings in the else branch.
            if (dogType == -1) {
               File f = new File(SysFileBank.getConfigBillDirectory("") + File.separator + "yigo.lic");
               if (f.exists()) {
                  LicenseChecker52 handler = new LicenseChecker52();
                  // When a license file exists, LicenseChecker52.countBillRows must succeed first,
                  // or an environment-mismatch error is thrown.
                  if (!handler.countBillRows(ctx)) {
                     throw MachineCode.createEnvironmentMismatchError("");
                  }

                  // The -2 handler's verify result is a session limit, and -1 means unlimited. For
                  // example, a limit of 5 with 6 rows in s_login logs the sessions and sets
                  // operatorLimitReached.
                  int limitConcurrency = selectHandler(ctx, -2).verify(ctx);
                  maxOperators.setValue(limitConcurrency);
                  if (limitConcurrency != -1) {
                     BKRowSet rs = ctx.getDBM().getResultSet("Select Count(*) From s_login ");
                     rs.bkFirst();
                     int currentConcurrency = rs.bkGetInt(1);
                     if (currentConcurrency > limitConcurrency) {
                        logOverLimitSessions(ctx);
                        operatorLimitReached.setValue(true);
                     }
                  }
               } else {
                  // Without a license file the handler depends on the schema, as selectHandler
                  // shows for non-negative-two types.
                  LicenseChecker72 handler = selectHandler(ctx, dogType);
                  if (propertyValue.contains(StringDecoder2.decode("3492375958901454707"))) {
                     boolean regUser = false;
                     // When the handler has no licenseType yet, the license file is backed up and
                     // then read back from a file named from the server path, a fixed prefix, the
                     // DSN, the port and a decoded suffix.
                     if (StringUtil.isBlankOrNull(handler.licenseType)) {
                        int port = ctx.getServerPort();
                        String ds = ctx.getEnv().getDSNWithNoPrefix();
                        LicenseChecker72.backupLicenseFile(ds, port);
                        File licFile = new File(SPM.getServerPath() + File.separator + "yigo_" + ds + "_" + port + StringDecoder2.decode("206937287011"));
                        if (!licFile.exists()) {
                           regUser = false;
                        } else {
                           // The file's last line must be a decimal big integer.
                           // RsaCipher8.process transforms it, and fromBigInteger turns the result
                           // into the license key text.
                           String line = LicenseChecker72.readLastLine(licFile);
                           if (StringUtil.isBlankOrNull(line)) {
                              regUser = false;
                           } else {
                              handler.licenseKey = StringDecoder2.fromBigInteger(RsaCipher8.process(new BigInteger(line)));
                              // The key must contain a dash, and the text before the first dash is
                              // the license type. For example, key Uabc-xyz gives type Uabc, which
                              // counts as a registered-user license because it starts with U.
                              int idx = handler.licenseKey.indexOf("-");
                              if (idx < 0) {
                                 throw MachineCode.createDongleError();
                              }

                              handler.licenseType = handler.licenseKey.substring(0, idx);
                              regUser = handler.licenseType.startsWith("U");
                           }
                        }
                     } else {
                        regUser = handler.licenseType.startsWith("U");
                     }

                     // A U-type license goes straight to the handler limit. Any other type must
                     // first pass LicenseChecker61.verify, or a library error is thrown.
                     if (regUser) {
                        applyHandlerLimit(ctx, handler, maxOperators, concurrentUsersOverFlow, operatorLimitReached);
                     } else {
                        LicenseChecker61 manualHandler = new LicenseChecker61();
                        if (!manualHandler.verify(ctx)) {
                           throw MachineCode.createLibraryError();
                        }

                        // The database manager is checked again after manual verification; if it
                        // is gone the method returns without setting the stamp.
                        if (ctx.getDBM() == null) {
                           return;
                        }

                        applyHandlerLimit(ctx, handler, maxOperators, concurrentUsersOverFlow, operatorLimitReached);
                     }
                  } else {
                     applyHandlerLimit(ctx, handler, maxOperators, concurrentUsersOverFlow, operatorLimitReached);
                  }
               }
            } else {
               // Settings-based path: a non-empty server.cloudregisterserver entry in the shared
               // bundle also sends counts to that remote address.
               boolean foundCloudAddr = false;
               ResourceBundle rbundle = SharedBundle.getBundle();
               String registerCloudAddr = null;
               if (rbundle.containsKey("server.cloudregisterserver")) {
                  registerCloudAddr = rbundle.getString("server.cloudregisterserver");
               }

               if (registerCloudAddr != null && registerCloudAddr.length() > 0) {
                  foundCloudAddr = true;
               }

               if (foundCloudAddr) {
                  BillFormSettings cfg = LicenseSpecs2.forDogType(dogType);
                  // Dog types with no settings set both flags and a limit of 0. If the verifier
                  // later reports that limits are exceeded, a limit of 0 with a non -1 dog type
                  // gives the trial-expired error.
                  if (cfg == null) {
                     operatorLimitReached.setValue(true);
                     concurrentUsersOverFlow.setValue(true);
                     maxOperators.setValue(0);
                  } else {
                     int sessionCount = 0;
                     // leftWidth is used as the session limit and topHeight as the operator limit,
                     // and -1 disables either one. When both are set, maxOperators ends up holding
                     // topHeight.
                     int id = cfg.leftWidth;
                     if (id != -1) {
                        maxOperators.setValue(id);
                        sessionCount = countLoginSessions(ctx);
                        // For example, leftWidth 10 with 11 sessions logs them and sets
                        // operatorLimitReached. Within the limit, the count is reported to
                        // MapLicenseSocketUtil, which throws if it is blocked.
                        if (sessionCount > id) {
                           logOverLimitSessions(ctx);
                           operatorLimitReached.setValue(true);
                        } else {
                           MapLicenseSocketUtil.getInstance().updateUsage(ctx, dogType, sessionCount);
                           MapLicenseSocketUtil.getInstance().throwIfBlocked();
                        }
                     }

                     // Unlike the path without a cloud address, the operator check here still runs
                     // after the session limit is exceeded. Counts stay 0 when their limit is -1,
                     // and those zeros are what gets sent.
                     int operatorCount = 0;
                     id = cfg.topHeight;
                     if (id != -1) {
                        maxOperators.setValue(id);
                        operatorCount = countActiveOperators(ctx);
                        if (operatorCount > id) {
                           concurrentUsersOverFlow.setValue(true);
                        }
                     }

                     // The remote call gets a key made of the database URL and user joined by an
                     // underscore, plus the operator and session counts. A non-null byte reply is
                     // deserialized into a Throwable and thrown; null means accepted.
                     Request r = new LazyImplRequest2(MidClassName.License_MapDogUtil, MidMethodName.checkOverOperatorNum, env, false, registerCloudAddr);
                     String ds1 = ctx.getEnv().getDSNWithNoPrefix();
                     String url = SharedBundle.getProperties("server.db." + ds1 + ".url", false);
                     String user = SharedBundle.getProperties("server.db." + ds1 + ".user", false);
                     // A local host name in the URL is replaced by the first machine code, so the
                     // key carries that code instead.
                     if (url != null && (url.indexOf("localhost") >= 0 || url.indexOf(StringDecoder2.decode("227581100048964821986865")) >= 0)) {
                        String mcode = (String)MachineCode.getMachineCodes().get(0);
                        url = StringUtil.replaceAll(url, "localhost", mcode);
                        url = StringUtil.replaceAll(url, StringDecoder2.decode("227581100048964821986865"), mcode);
                     }

                     r.addPara(0, url + "_" + user);
                     r.addPara(1, operatorCount);
                     r.addPara(2, sessionCount);
                     r.addReturnArray();
                     r.request();
                     byte[] nativeData = (byte[])r.getReturnValue();
                     if (nativeData != null) {
                        throw (Throwable)ByteUtil.toObject(nativeData);
                     }
                  }
               } else {
                  BillFormSettings cfg = LicenseSpecs2.forDogType(dogType);
                  if (cfg == null) {
                     operatorLimitReached.setValue(true);
                     concurrentUsersOverFlow.setValue(true);
                     maxOperators.setValue(0);
                  } else {
                     // exceeding the session limit skips the operator check
                     checkLimits: {
                        int id = cfg.leftWidth;
                        if (id != -1) {
                           maxOperators.setValue(id);
                           // Same session count as countLoginSessions, queried inline.
                           BKRowSet rs = ctx.getDBM().getResultSet("Select Count(*) From s_login ");
                           rs.bkFirst();
                           int currentConcurrency = rs.bkGetInt(1);
                           if (currentConcurrency > id) {
                              logOverLimitSessions(ctx);
                              operatorLimitReached.setValue(true);
                              break checkLimits;
                           }

                           MapLicenseSocketUtil.getInstance().updateUsage(ctx, dogType, currentConcurrency);
                           MapLicenseSocketUtil.getInstance().throwIfBlocked();
                        }

                        id = cfg.topHeight;
                        if (id != -1) {
                           maxOperators.setValue(id);
                           int currentConcurrency = countActiveOperators(ctx);
                           if (currentConcurrency > id) {
                              concurrentUsersOverFlow.setValue(true);
                           }
                        }
                     }
                  }
               }

               // The database type must be enabled in the settings: types 0, 1, 2, 3 and 5 each
               // read their own boolean field. Any other type leaves flag false, so type 4, for
               // example, throws a validation error naming EnumDBType.parse(4).
               int id = ctx.getDBType();
               BillFormSettings cfg = LicenseSpecs2.forDogType(dogType);
               if (cfg != null) {
                  boolean flag = false;
                  switch (id) {
                     case 0:
                        flag = cfg.allowEdit;
                        break;
                     case 1:
                        flag = cfg.allowSort;
                        break;
                     case 2:
                        flag = cfg.showFooter;
                        break;
                     case 3:
                        flag = cfg.showHeader;
                        break;
                     case 5:
                        flag = cfg.enableCache;
                  }

                  if (!flag) {
                     BKError err = MachineCode.createValidationError("" + EnumDBType.parse(id));
                     err.setErrCode(-999);
                     throw err;
                  }
               }

               cfg = LicenseSpecs2.forDogType(dogType);
               if (cfg != null) {
                  // serverMode is used as the maximum number of configured DSNs, and 0 or less
                  // disables it. For example, DSNs "a,b,c" with a limit of 2 throw an error with
                  // the text "3 > 2".
                  int i = cfg.serverMode;
                  String totalDS = EnvUtil.getAllDSN();
                  String[] dsArr = StringUtil.split(totalDS.trim(), ",");
                  if (dsArr.length > i && i > 0) {
                     BKError err = MachineCode.createDsnLimitError(dsArr.length + " > " + i);
                     err.setErrCode(-999);
                     throw err;
                  }
               }

               // An active MapLicenseSocketUtil state is turned into an error right away.
               if (MapLicenseSocketUtil.getInstance().isActive()) {
                  BKError err = MapLicenseSocketUtil.getInstance().buildStateError();
                  err.setErrCode(-999);
                  throw err;
               }

               cfg = LicenseSpecs2.forDogType(dogType);
               if (cfg != null) {
                  // userName holds an expression evaluated in ctx. Any non-blank result, including
                  // the text "null" for a null value, is thrown as the error message.
                  String expr = cfg.userName;
                  if (!StringUtil.isBlankOrNull(expr)) {
                     Object valObj = ctx.evaluate(expr, "");
                     String strVal = "" + valObj;
                     if (!StringUtil.isBlankOrNull(strVal)) {
                        BKError err = MachineCode.createBKError(strVal);
                        err.setErrCode(-999);
                        throw err;
                     }
                  }
               }

               // Product-based checks either throw or return true; a true result passes the whole
               // check even when a limit flag is set.
               billBasedVerify = checkProductLogins(ctx, dogType);
            }

            long currentTime = System.currentTimeMillis();
            DebugUtil.error("check cost time : " + (currentTime - t) + "ms");
            // Passing needs either both flags false or a successful product check; only then is
            // the stamp set to 661.
            if (!(Boolean)operatorLimitReached.getValue() && !(Boolean)concurrentUsersOverFlow.getValue() || billBasedVerify) {
               checkedStamp = 661;
               return;
            }

            // In other cases the verifier has the final say. If isWithinLimits returns true the
            // method returns without setting the stamp, so the next non-mandatory call checks
            // again.
            int limitDelta = (Integer)maxOperators.getValue();
            LicenseChecker72 verifier;
            if (ctx.getDBM().isExistTable("s_Registration")) {
               verifier = new TaxLicenseCheck();
            } else {
               verifier = new LicenseChecker72(ctx);
            }

            if (!verifier.isWithinLimits(ctx)) {
               BKError err;
               // Errors take precedence in this order: a zero limit, then operator overflow, then
               // session overflow, and otherwise a generic trial error.
               if (limitDelta == 0) {
                  if (dogType == -1) {
                     err = MachineCode.createSerialError();
                  } else {
                     err = MachineCode.createTrialExpiredError();
                  }

                  err.setErrCode(-999);
                  throw err;
               }

               if ((Boolean)concurrentUsersOverFlow.getValue()) {
                  err = MachineCode.createLicenseError();
                  err.setErrCode(-999);
                  throw err;
               }

               if ((Boolean)operatorLimitReached.getValue()) {
                  err = MachineCode.createExpiredLicenseError();
                  err.setErrCode(-999);
                  throw err;
               }

               err = MachineCode.createTrialError();
               err.setErrCode(-999);
               throw err;
            }
         } catch (Throwable e) {
            // Stack traces are cleared. A checked Throwable is wrapped in a RuntimeException whose
            // own trace is also cleared, so callers only ever see unchecked exceptions.
            e.setStackTrace(new StackTraceElement[0]);
            if (e instanceof RuntimeException) {
               throw (RuntimeException)e;
            } else {
               RuntimeException re = new RuntimeException(e);
               re.setStackTrace(new StackTraceElement[0]);
               throw re;
            }
         }
      }
   }

   /**
    * The path comes from system property yigo.dog.file, or else the file dog under the server
    * path. The UTF-8 text must contain "[Type]\r\ntype=", and everything after it up to the end of
    * the file must parse as an int. A trailing newline or a further line therefore fails with the
    * same RuntimeException, and a missing file gives -1.
    */
   private static int readDogType() {
      String path = System.getProperty("yigo.dog.file");
      if (StringUtil.isBlankOrNull(path)) {
         path = SharedBundle.getServerPath() + File.separator + "dog";
      }

      File file = new File(path);
      if (file.exists() || file.isFile()) {
         String cont;
         try {
            cont = FileUtils.readFileToString(file, "utf-8");
         } catch (IOException e) {
            throw new RuntimeException("文件dog不正确或其它问题,请将dog文件发给软件支持人员.");
         }

         String identifier = "[Type]\r\ntype=";
         int idx = cont.indexOf(identifier);
         if (idx == -1) {
            throw new RuntimeException("文件dog不正确或其它问题,请将dog文件发给软件支持人员.");
         }

         try {
            return Integer.parseInt(cont.substring(idx + identifier.length()));
         } catch (Throwable e) {
            throw new RuntimeException("文件dog不正确或其它问题,请将dog文件发给软件支持人员.");
         }
      } else {
         return -1;
      }
   }

   /**
    * handler.verify supplies the limit. When unlimited is false, active operators are compared and
    * concurrentUsersOverFlow is set; when it is true, login sessions are compared and
    * operatorLimitReached is set. For example, a limit of 3 with 4 operators and unlimited false
    * sets concurrentUsersOverFlow.
    */
   private static void applyHandlerLimit(MBillContext ctx, LicenseChecker72 handler, RefParameter<Integer> maxOperators, RefParameter<Boolean> concurrentUsersOverFlow, RefParameter<Boolean> operatorLimitReached) {
      int limit = handler.verify(ctx);
      maxOperators.setValue(limit);
      if (!handler.unlimited) {
         int curNum = countActiveOperators(ctx);
         if (curNum > limit) {
            concurrentUsersOverFlow.setValue(true);
         }
      } else {
         int curNum = countLoginSessions(ctx);
         if (curNum > limit) {
            operatorLimitReached.setValue(true);
         }
      }

   }

   /**
    * Writes every s_login row to the error log as tab-separated column[value] pairs, one line per
    * row, after the row count. Any failure is ignored because the output is only for diagnosis.
    */
   private static void logOverLimitSessions(MBillContext ctx) {
      try {
         BKRowSet rs = ctx.getDBM().getResultSet("Select * From s_login ");
         int row = rs.bkSize();
         rs.bkFirst();
         String ss = "";
         ResultSetMetaData md = rs.getMetaData();

         while(!rs.bkIsAfterLast()) {
            for(int i = 1; i <= md.getColumnCount(); ++i) {
               ss = ss + md.getColumnName(i) + "[" + rs.bkGetString(i) + "]\t";
            }

            ss = ss + "\n";
            rs.bkNext();
         }

         DebugUtil.error("当前并发数为" + row + ",超出并发用户数：\n" + ss);
      } catch (Throwable e) {
      }

   }

   /**
    * Returns false when the dog type has no settings or neither product map is set; the caller
    * then falls back to the flag results. Otherwise it throws on the first broken product rule and
    * returns true once all pass.
    */
   private static boolean checkProductLogins(MBillContext ctx, int dogType) {
      try {
         BillFormSettings cfg = LicenseSpecs2.forDogType(dogType);
         if (cfg == null) {
            return false;
         } else {
            Map<String, Integer> visibleMap = cfg.visibleMap;
            Map<String, Integer> enabledMap = cfg.enabledMap;
            if (visibleMap == null && enabledMap == null) {
               return false;
            } else {
               if (visibleMap != null) {
                  String countSql = "select count(sessionID) from S_ProductLogin where productCode=?";
                  // visibleMap maps a product code to its allowed session count. For example,
                  // product P with 3 allowed and 4 S_ProductLogin sessions throws.
                  for (String pCode : visibleMap.keySet()) {
                     BKRowSet rs = ProductLoginInitDatabase.INSTANCE.getPrepareResultSet(ctx, countSql, new Object[]{pCode});
                     rs.bkFirst();
                     int curSessions = rs.bkGetInt(1);
                     int allSessions = (Integer)visibleMap.get(pCode);
                     if (curSessions > allSessions) {
                        BKError err = MachineCode.createBKError("产品" + pCode + "的可用并发用户数为" + allSessions + "，现已用完，请等待其它用户退出或和供应商联系购买更多用户。");
                        err.setErrCode(-999);
                        throw err;
                     }
                  }
               }

               // When GP_ROLEROLE exists, the queries also follow sub-roles, and the product or
               // operator parameter is bound twice.
               boolean useRegisterUserTable = ctx.getDBM().isExistTable("GP_ROLEROLE");
               if (enabledMap != null) {
                  Env env = ctx.getEnv();
                  // Registered-user limits are skipped for session IDs of 0 or less, operator 1
                  // and the user code administrator in any case.
                  if (env.getSessionID() > 0 && env.getOperatorID() != 1 && !env.getUserCode().equalsIgnoreCase("administrator")) {
                     String sql = "select distinct OptID from GP_OptRole where roleID in (select roleID from SCM_RoleProduct where productCode=?) and OptID in (select ID from GP_Operator where status = 0 or status = 1)";
                     if (useRegisterUserTable) {
                        sql = sql + " or roleID in (select GP_RoleRole.roleID from GP_RoleRole join SCM_RoleProduct on GP_RoleRole.subRoleID = SCM_RoleProduct.roleID where productCode=?)";
                     }

                     for (String pCode : enabledMap.keySet()) {
                        Object[] values = null;
                        if (useRegisterUserTable) {
                           values = new Object[]{pCode, pCode};
                        } else {
                           values = new Object[]{pCode};
                        }

                        BKRowSet rs = ctx.getDBM().getPrepareResultSet(sql, values);
                        // The row count is the number of distinct active operators holding a role
                        // that grants the product.
                        int curUsers = rs.bkSize();
                        int allUsers = (Integer)enabledMap.get(pCode);
                        if (curUsers > allUsers) {
                           // The error lists the over-limit operator codes joined by commas. It
                           // then names the login code of operator 1, or Administrator when that
                           // row is missing.
                           String logSql = "select code from GP_Operator where ID in (" + sql + ")";
                           rs = ctx.getDBM().getPrepareResultSet(logSql, values);
                           StringBuilder sb = (new StringBuilder(1024)).append("产品").append(pCode).append("的可注册用户数为").append(allUsers).append("，现已注册");
                           boolean firstFound = true;

                           for (BKBookmark bk : rs.getAllBookmark()) {
                              if (firstFound) {
                                 firstFound = false;
                              } else {
                                 sb.append("，");
                              }

                              sb.append(rs.bkGetObject(bk, 1));
                           }

                           sb.append("共计").append(curUsers).append("位注册用户，请使用");
                           rs = ctx.getDBM().getResultSet("select code from GP_Operator where ID=1");
                           if (rs.bkFirst()) {
                              sb.append(rs.bkGetString(1));
                           } else {
                              sb.append("Administrator");
                           }

                           sb.append("用户登录，修改用户权限，或和供应商联系购买更多用户。");
                           BKError err = MachineCode.createBKError(sb.toString());
                           err.setErrCode(-999);
                           throw err;
                        }
                     }
                  }
               }

               String sql = "select productCode from S_ProductLogin where sessionID=?";
               Env env = ctx.getEnv();
               // Product codes the current session is logged into; each of them is checked below.
               BKRowSet productCodes = ProductLoginInitDatabase.INSTANCE.getPrepareResultSet(ctx, sql, new Object[]{env.getSessionID()});
               if (enabledMap != null) {
                  String sqlTmp = "select distinct productCode from SCM_RoleProduct where roleID in (select roleID from GP_OptRole where optID=?)";
                  if (useRegisterUserTable) {
                     sqlTmp = sqlTmp + " or roleID in (select subRoleID from GP_RoleRole where roleID in (select roleID from GP_OptRole where optID=?))";
                  }

                  int operatorID = env.getOperatorID();
                  Object[] values = null;
                  if (useRegisterUserTable) {
                     values = new Object[]{operatorID, operatorID};
                  } else {
                     values = new Object[]{operatorID};
                  }

                  BKRowSet pcRs = ctx.getDBM().getPrepareResultSet(sqlTmp, values);

                  for (BKBookmark bk : productCodes.getAllBookmark()) {
                     String pc = (String)productCodes.bkGetObject(bk, 1);
                     // Each logged product must appear among the products granted by the
                     // operator's roles. Otherwise the S_ProductLogin table is reported as
                     // inconsistent.
                     BKBookmark[] bks = pcRs.fastFilter(new IndexFilter[]{new IndexFilter("productCode", pc)}, null);
                     if (bks == null || bks.length == 0) {
                        BKError err = MachineCode.createBKError("系统表S_ProductLogin错误，建议重启服务。若重启服务无效，请和示例软件厂商联系。");
                        err.setErrCode(-999);
                        throw err;
                     }
                  }
               }

               for (BKBookmark bk : productCodes.getAllBookmark()) {
                  String pc = (String)productCodes.bkGetObject(bk, 1);
                  // A logged product found in neither map is reported as unauthorized.
                  if ((visibleMap == null || !visibleMap.containsKey(pc)) && (enabledMap == null || !enabledMap.containsKey(pc))) {
                     BKError err = MachineCode.createBKError("产品" + pc + "未授权，请和供应商联系。");
                     err.setErrCode(-999);
                     throw err;
                  }
               }

               return true;
            }
         }
      } catch (Throwable e) {
         throw sneakyThrow(e);
      }
   }

   // rethrows checked exceptions without declaring them
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // Generic erasure makes this cast a no-op, so the original Throwable is rethrown unchanged.
      // The RuntimeException return type only lets callers write throw sneakyThrow(e) so the
      // compiler treats that path as ending.
      throw (T) thrown;
   }

   static {
      try {
         ByteUtil.toBytes(new BKError(10, "ReadDog", "超出最大注册用户数"));
         ByteUtil.toBytes(new BKError(11, "ReadDog", "超出最大并发用户数"));
      } catch (Throwable e) {
      }

      new ConcurrentHashMap();
      // Initialized here because env is final and static, before any check can build a Request.
      env = new DevEnv();
   }
}
