/*
 * Enforces license limits for a server context. Four public entry points each decide, from a hash
 * code, a seeded random number, the nanosecond clock or Math.random, whether to run an unforced
 * check; otherwise they run a forced check when ActionThrottle allows it for "s_Registration".
 * doCheck reads the dog type from a dog file. It then either validates a local license file or
 * applies per-type ServerConfig3 specs: connection, operator, database type, DSN count, expression
 * and product limits. Over-limit results become BKError instances with code -999. A clean pass
 * stores 683 in the shared static flag, so later unforced calls return at once.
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
import java.util.Random;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.io.FileUtils;

/**
 * Holds only static state; every entry point and helper is static and shares the checkPassed flag
 * across all callers.
 */
public final class LicenseCheck2 {
   // set to 683 once a full check has passed
   private static int checkPassed = 681;
   /**
    * Env passed to the ConfiguredRequest sent to the registration server; built once in the static
    * initializer and reused for every request.
    */
   private static final Env devEnv;

   static {
      try {
         byte[] bs = ByteUtil.toBytes(new BKError(10, "ReadDog", "\u8d85\u51fa\u6700\u5927\u6ce8\u518c\u7528\u6237\u6570"));
         bs = ByteUtil.toBytes(new BKError(11, "ReadDog", "\u8d85\u51fa\u6700\u5927\u5e76\u53d1\u7528\u6237\u6570"));
      } catch (Throwable ignored) {
      }

      new ConcurrentHashMap<>();
      devEnv = new DevEnv();
   }

   LicenseCheck2() {
   }

   /**
    * Runs an unforced check only when the context hash code modulo 683 is 30, e.g. hash 713 gives
    * 713 % 683 = 30; negative hash codes give negative remainders and never match. Otherwise it
    * forces a check whenever ActionThrottle.isThrottled10Min returns true for the key.
    */
   public static void checkByHashCode(MBillContext ctx) {
      int hv;
      if ((hv = ctx.hashCode()) % 683 == 30) {
         doCheck(ctx, false);
      } else if (ActionThrottle.isThrottled10Min("s_Registration")) {
         doCheck(ctx, true);
      }

   }

   /**
    * Same pattern as checkByHashCode, but the trigger is a remainder of 21 for the first nextInt
    * of a Random seeded with 10000.
    */
   public static void checkByRandom(MBillContext ctx) {
      Random random;
      int rv;
      if ((rv = (random = new Random(10000L)).nextInt()) % 683 == 21) {
         doCheck(ctx, false);
      } else if (ActionThrottle.isThrottled10Min("s_Registration")) {
         doCheck(ctx, true);
      }

   }

   /**
    * Same pattern, triggered when System.nanoTime() leaves a remainder of 42 modulo 683.
    */
   public static void checkByNanoTime(MBillContext ctx) {
      if (System.nanoTime() % 683L == 42L) {
         doCheck(ctx, false);
      } else if (ActionThrottle.isThrottled10Min("s_Registration")) {
         doCheck(ctx, true);
      }

   }

   /**
    * Math.random() * 9999 truncates to 0..9998, so the unforced check fires for values such as 13,
    * 696 or 1379, each leaving remainder 13.
    */
   public static void checkByRandomDouble(MBillContext ctx) {
      int rv;
      if ((rv = Double.valueOf(Math.random() * 9999.0D).intValue()) % 683 == 13) {
         doCheck(ctx, false);
      } else if (ActionThrottle.isThrottled10Min("s_Registration")) {
         doCheck(ctx, true);
      }

   }

   /**
    * Picks the verifier: dog -2 yields LicenseChecker3, an existing s_Registration table yields
    * LicenseValidator2, otherwise LicenseVerifier5. The cast requires the first two to be
    * LicenseVerifier5 subtypes. Any failure is rethrown unchanged through rethrowUnchecked.
    */
   private static LicenseVerifier5 createChecker(MBillContext ctx, int dog) {
      try {
         Object checker;
         if (dog == -2) {
            checker = new LicenseChecker3();
         } else if (ctx.getDBM().isExistTable("s_Registration")) {
            checker = new LicenseValidator2();
         } else {
            checker = new LicenseVerifier5(ctx);
         }

         return (LicenseVerifier5)checker;
      } catch (Throwable t) {
         throw rethrowUnchecked(t);
      }
   }

   /**
    * Counts operators whose id is not -1 and whose status is 0 or 1, reading column 1 of the first
    * row of the count query.
    */
   private static int countActiveOperators(MBillContext ctx) {
      try {
         BKRowSet rowSet;
         (rowSet = ctx.getDBM().getResultSet("Select Count(*) as count from gp_operator where id<>-1 And (status = 0 or status = 1)")).bkFirst();
         int count = rowSet.bkGetInt(1);
         return count;
      } catch (Throwable t) {
         throw rethrowUnchecked(t);
      }
   }

   /**
    * Counts every row in s_login with no filter, so each stored login session counts once toward
    * the concurrency limit.
    */
   private static int countLoginSessions(MBillContext ctx) {
      try {
         BKRowSet rowSet;
         (rowSet = ctx.getDBM().getResultSet("Select Count(*) as count From s_login ")).bkFirst();
         int count = rowSet.bkGetInt(1);
         return count;
      } catch (Throwable t) {
         throw rethrowUnchecked(t);
      }
   }

   /**
    * With doForceCheck false, the body runs only while checkPassed is not 683. Results of the
    * branches below are gathered in the three RefParameter holders and turned into a single error
    * at the end.
    */
   private static void doCheck(MBillContext ctx, boolean doForceCheck) {
      if (checkPassed != 683 || doForceCheck) {
         try {
            // A missing env, blank DSN or missing DBM returns without setting the flag, so the
            // next unforced call checks again.
            if (ctx.getEnv() == null || StringUtil.isBlankOrNull(ctx.getEnv().getDSNWithNoPrefix()) || ctx.getDBM() == null) {
               return;
            }
         } catch (Throwable e) {
            Throwable err = e;
            e.printStackTrace();
            return;
         }

         // refLimit receives whichever limit was written last; the two flags start false and are
         // only ever set to true.
         RefParameter refLimit = new RefParameter();
         RefParameter refOnlineUserOverLimit = new RefParameter();
         RefParameter refUserOverLimit = new RefParameter();
         refOnlineUserOverLimit.setValue(false);
         refUserOverLimit.setValue(false);
         boolean productCodeCheckPassed = false;
         // Called outside the try below, so a malformed dog file escapes as readDogType's own
         // RuntimeException with its stack trace intact.
         int dogType = readDogType();

         try {
            long checkStartTimeMs = System.currentTimeMillis();
            // The property key and the substring tested further down come from StringCodec. An
            // absent property makes toLowerCase throw, and the catch below turns that into a
            // RuntimeException.
            String sysName = System.getProperty(StringCodec.decode("3490134879492992357")).toLowerCase();
            // -1 means no dog file was found, so the license comes from the local license file or
            // from a verifier chosen by the database tables.
            if (dogType == -1) {
               File licenseFile;
               // The license file lives in the config bill directory; LicenseChecker3 must accept
               // it before its verifyLicense supplies the concurrent limit.
               if ((licenseFile = new File(SysFileBank.getConfigBillDirectory("") + File.separator + "yigo.lic")).exists()) {
                  LicenseChecker3 licenseChecker;
                  if (!(licenseChecker = new LicenseChecker3()).checkLicense(ctx)) {
                     throw MachineCode3.newConfigMismatchError("");
                  }

                  LicenseVerifier5 checker;
                  int lim = (checker = createChecker(ctx, -2)).verifyLicense(ctx);
                  refLimit.setValue(lim);
                  // A limit of -1 means unlimited, so s_login is counted only for a real limit;
                  // e.g. limit 5 with 6 rows logs the sessions and sets the online flag.
                  if (lim != -1) {
                     BKRowSet rowSet;
                     (rowSet = ctx.getDBM().getResultSet("Select Count(*) From s_login ")).bkFirst();
                     int onlineUsers;
                     if ((onlineUsers = rowSet.bkGetInt(1)) > lim) {
                        logConcurrentUsers(ctx);
                        refOnlineUserOverLimit.setValue(true);
                     }
                  }
               } else {
                  // Without a license file and with dogType -1, createChecker returns
                  // LicenseValidator2 or LicenseVerifier5 depending on whether s_Registration
                  // exists.
                  LicenseVerifier5 checker = createChecker(ctx, dogType);
                  // When the lowercased property contains the decoded marker, non-U-type licenses
                  // must also pass ServerLicenseChecker before the session limit is compared.
                  if (sysName.contains(StringCodec.decode("3492375958901454707"))) {
                     if (checker.isUTypeLicense(ctx)) {
                        checkSessionLimit(ctx, checker, refLimit, refUserOverLimit, refOnlineUserOverLimit);
                     } else {
                        if (!new ServerLicenseChecker().checkLicense(ctx)) {
                           throw MachineCode3.newFileVerifyError();
                        }

                        if (ctx.getDBM() == null) {
                           return;
                        }

                        checkSessionLimit(ctx, checker, refLimit, refUserOverLimit, refOnlineUserOverLimit);
                     }
                  } else {
                     checkSessionLimit(ctx, checker, refLimit, refUserOverLimit, refOnlineUserOverLimit);
                  }
               }
            } else {
               // Labelled block: the local branch can break out on connection overflow, skipping
               // its operator count. The database, DSN, lock, expression and product checks after
               // the block still run.
               userCheck: {
                  ResourceBundle bundle;
                  String registrationServer;
                  // The registration server is used only when the bundle holds the key with a
                  // non-empty value.
                  boolean useRegistrationServer = (registrationServer = (bundle = SharedBundle.getBundle()).containsKey("server.cloudregisterserver") ? bundle.getString("server.cloudregisterserver") : null) != null && registrationServer.length() > 0;
                  if (useRegistrationServer) {
                     ServerConfig3 spec;
                     // An unknown dog type sets both flags and a limit of 0. Unless the row-limit
                     // check later passes, this ends in the trial-expired error.
                     if ((spec = LicenseSpecs.lookupSpec(dogType)) == null) {
                        refOnlineUserOverLimit.setValue(true);
                        refUserOverLimit.setValue(true);
                        refLimit.setValue(0);
                     } else {
                        int loginCount = 0;
                        int connectionLimit;
                        // A connection limit of -1 skips both the count and the usage report,
                        // leaving loginCount at 0 for the remote request.
                        if ((connectionLimit = spec.connectionCount) != -1) {
                           refLimit.setValue(connectionLimit);
                           if ((loginCount = countLoginSessions(ctx)) > connectionLimit) {
                              logConcurrentUsers(ctx);
                              refOnlineUserOverLimit.setValue(true);
                           } else {
                              MapLicenseSocketUtil.getInstance().updateUsage(ctx, dogType, loginCount);
                              MapLicenseSocketUtil.getInstance().throwIfBlocked();
                           }
                        }

                        int operatorCount = 0;
                        int operatorLimit;
                        if ((operatorLimit = spec.threadCount) != -1) {
                           // When both limits are set, this overwrites the connection limit in
                           // refLimit, so the later zero-limit test sees the operator limit.
                           refLimit.setValue(operatorLimit);
                           if ((operatorCount = countActiveOperators(ctx)) > operatorLimit) {
                              refUserOverLimit.setValue(true);
                           }
                        }

                        // Sends the database URL joined to the user with "_", the operator count
                        // and the login count to the configured registration server.
                        Request request = new ConfiguredRequest(MidClassName.License_MapDogUtil, MidMethodName.checkOverOperatorNum, devEnv, false, registrationServer);
                        String dsn = ctx.getEnv().getDSNWithNoPrefix();
                        String dbUrl = SharedBundle.getProperties("server.db." + dsn + ".url", false);
                        String dbUser = SharedBundle.getProperties("server.db." + dsn + ".user", false);
                        // A URL containing localhost or the decoded marker has both replaced with
                        // the first entry of MachineCode3.getMacAddresses(), so local databases
                        // report a machine-specific key.
                        if (dbUrl != null && (dbUrl.indexOf("localhost") >= 0 || dbUrl.indexOf(StringCodec.decode("227581100048964821986865")) >= 0)) {
                           String localAddress = (String)MachineCode3.getMacAddresses().get(0);
                           dbUrl = StringUtil.replaceAll(StringUtil.replaceAll(dbUrl, "localhost", localAddress), StringCodec.decode("227581100048964821986865"), localAddress);
                        }

                        request.addPara(0, dbUrl + "_" + dbUser);
                        request.addPara(1, operatorCount);
                        request.addPara(2, loginCount);
                        request.addReturnArray();
                        request.request();
                        byte[] returnValue;
                        // A non-null reply is a serialized Throwable; it is rebuilt and thrown,
                        // and the catch below strips its stack.
                        if ((returnValue = (byte[])request.getReturnValue()) != null) {
                           throw (Throwable)ByteUtil.toObject(returnValue);
                        }
                     }
                  } else {
                     // Local variant of the branch above: the same limits, without the remote
                     // request, and a connection overflow leaves the labelled block early.
                     ServerConfig3 spec;
                     if ((spec = LicenseSpecs.lookupSpec(dogType)) == null) {
                        refOnlineUserOverLimit.setValue(true);
                        refUserOverLimit.setValue(true);
                        refLimit.setValue(0);
                     } else {
                        int connectionLimit;
                        if ((connectionLimit = spec.connectionCount) != -1) {
                           refLimit.setValue(connectionLimit);
                           BKRowSet rowSet;
                           (rowSet = ctx.getDBM().getResultSet("Select Count(*) From s_login ")).bkFirst();
                           int loginCount;
                           if ((loginCount = rowSet.bkGetInt(1)) > connectionLimit) {
                              logConcurrentUsers(ctx);
                              refOnlineUserOverLimit.setValue(true);
                              break userCheck;
                           }

                           MapLicenseSocketUtil.getInstance().updateUsage(ctx, dogType, loginCount);
                           MapLicenseSocketUtil.getInstance().throwIfBlocked();
                        }

                        int operatorLimit;
                        if ((operatorLimit = spec.threadCount) != -1) {
                           refLimit.setValue(operatorLimit);
                           if (countActiveOperators(ctx) > operatorLimit) {
                              refUserOverLimit.setValue(true);
                           }
                        }
                     }
                  }
               }

               // Each database type code maps to one boolean spec field; e.g. type 2 passes only
               // when enableCache is true. Type 4 and unlisted codes keep false and are rejected
               // whenever a spec exists.
               int dbType = ctx.getDBType();
               ServerConfig3 dbSpec;
               if ((dbSpec = LicenseSpecs.lookupSpec(dogType)) != null) {
                  boolean dbTypeAllowed = false;
                  switch(dbType) {
                     case 0:
                        dbTypeAllowed = dbSpec.enableLog;
                        break;
                     case 1:
                        dbTypeAllowed = dbSpec.enableSsl;
                        break;
                     case 2:
                        dbTypeAllowed = dbSpec.enableCache;
                        break;
                     case 3:
                        dbTypeAllowed = dbSpec.debugMode;
                        break;
                     case 5:
                        dbTypeAllowed = dbSpec.enableCompress;
                        break;
                     default:
                        break;
                  }

                  if (!dbTypeAllowed) {
                     BKError dbTypeError;
                     (dbTypeError = MachineCode3.newHostError("" + EnumDBType.parse(dbType))).setErrCode(-999);
                     throw dbTypeError;
                  }
               }

               ServerConfig3 dsnSpec;
               if ((dsnSpec = LicenseSpecs.lookupSpec(dogType)) != null) {
                  // The spec's timeout holds the maximum DSN count, and 0 or less means no limit;
                  // e.g. "a,b,c" against 2 fails with "3 > 2".
                  int maxDsnCount = dsnSpec.timeout;
                  String allDsn;
                  String[] dsnArray;
                  int dsnCount;
                  if ((dsnCount = (dsnArray = StringUtil.split((allDsn = EnvUtil.getAllDSN()).trim(), ",")).length) > maxDsnCount && maxDsnCount > 0) {
                     BKError dsnError;
                     (dsnError = MachineCode3.newDsnCountError(dsnCount + " > " + maxDsnCount)).setErrCode(-999);
                     throw dsnError;
                  }
               }

               // An active MapLicenseSocketUtil state always blocks the check, using the error it
               // builds.
               if (MapLicenseSocketUtil.getInstance().isActive()) {
                  BKError lockError;
                  (lockError = MapLicenseSocketUtil.getInstance().buildStateError()).setErrCode(-999);
                  throw lockError;
               }

               ServerConfig3 expressionSpec;
               if ((expressionSpec = LicenseSpecs.lookupSpec(dogType)) != null) {
                  String expression;
                  String result;
                  // The spec's encoding is evaluated as an expression, and any non-blank result
                  // becomes the error text. A null result concatenates to "null", which is not
                  // blank and also throws.
                  if (!StringUtil.isBlankOrNull(expression = expressionSpec.encoding) && !StringUtil.isBlankOrNull(result = "" + ctx.evaluate(expression, ""))) {
                     BKError expressionError;
                     (expressionError = MachineCode3.createErrorNoStack(result)).setErrCode(-999);
                     throw expressionError;
                  }
               }

               // Product checks run only for a dog file. A true result clears the context even
               // when the user-count flags below are set.
               productCodeCheckPassed = checkProductLicense(ctx, dogType);
            }

            long checkEndTimeMs = System.currentTimeMillis();
            DebugUtil.error("check cost time : " + (checkEndTimeMs - checkStartTimeMs) + "ms");
            if ((Boolean)refOnlineUserOverLimit.getValue() || (Boolean)refUserOverLimit.getValue()) {
               if (productCodeCheckPassed) {
                  checkPassed = 683;
                  return;
               }

               // The verifier is chosen as createChecker does for any type other than -2. Passing
               // its row-limit test returns without setting 683, so unforced calls keep checking.
               int lim = (Integer)refLimit.getValue();
               LicenseVerifier5 verifier;
               if (ctx.getDBM().isExistTable("s_Registration")) {
                  verifier = new LicenseValidator2();
               } else {
                  verifier = new LicenseVerifier5(ctx);
               }

               if (verifier.isWithinRowLimit(ctx)) {
                  return;
               }

               // A limit of 0 reports a state error for the license-file path and a trial-expired
               // error for dog types.
               if (lim == 0) {
                  BKError limitError;
                  if (dogType == -1) {
                     limitError = MachineCode3.newStateError();
                  } else {
                     limitError = MachineCode3.newTrialExpiredError();
                  }

                  limitError.setErrCode(-999);
                  throw limitError;
               }

               // The operator overflow is reported before the online overflow when both flags are
               // set.
               if ((Boolean)refUserOverLimit.getValue()) {
                  BKError serverError;
                  (serverError = MachineCode3.newServerError()).setErrCode(-999);
                  throw serverError;
               }

               if ((Boolean)refOnlineUserOverLimit.getValue()) {
                  BKError clientError;
                  (clientError = MachineCode3.newClientError()).setErrCode(-999);
                  throw clientError;
               }

               BKError authError;
               (authError = MachineCode3.newAuthError()).setErrCode(-999);
               throw authError;
            }

            // Reached only when no flag was set or the product check passed.
            checkPassed = 683;
         } catch (Throwable e) {
            // Stack traces are cleared on the thrown error and on any wrapper, and checked
            // throwables are wrapped in RuntimeException.
            e.setStackTrace(new StackTraceElement[0]);
            if (e instanceof RuntimeException) {
               throw (RuntimeException)e;
            } else {
               RuntimeException wrapped;
               (wrapped = new RuntimeException(e)).setStackTrace(new StackTraceElement[0]);
               throw wrapped;
            }
         }
      }
   }

   /**
    * Reads the dog file from the system property path, or else from the server path plus "dog",
    * returning -1 when it does not exist. The type is the integer after the "[Type]\r\ntype="
    * marker.
    */
   private static int readDogType() {
      String dogFilePath;
      if (StringUtil.isBlankOrNull(dogFilePath = System.getProperty("yigo.dog.file"))) {
         dogFilePath = SharedBundle.getServerPath() + File.separator + "dog";
      }

      File dogFile;
      String content;
      if (!(dogFile = new File(dogFilePath)).exists() && !dogFile.isFile()) {
         return -1;
      } else {
         try {
            content = FileUtils.readFileToString(dogFile, "utf-8");
         } catch (IOException e) {
            // Message: the dog file is incorrect or has another problem; send it to software
            // support.
            throw new RuntimeException("文件dog不正确或其它问题,请将dog文件发给软件支持人员.");
         }

         String typeMarker;
         int markerIndex;
         if ((markerIndex = content.indexOf(typeMarker = "[Type]\r\ntype=")) == -1) {
            throw new RuntimeException("文件dog不正确或其它问题,请将dog文件发给软件支持人员.");
         } else {
            try {
               // Everything after the marker must parse as an integer. "[Type]\r\ntype=7" gives 7,
               // but trailing whitespace or further lines make parseInt fail.
               return Integer.parseInt(content.substring(markerIndex + typeMarker.length()));
            } catch (Throwable e) {
               throw new RuntimeException("文件dog不正确或其它问题,请将dog文件发给软件支持人员.");
            }
         }
      }
   }

   /**
    * The verifier's limit is compared with active operators when licenseFlagged is false and with
    * login sessions when it is true. E.g. a limit of 10 with 11 active operators sets the user
    * flag.
    */
   private static void checkSessionLimit(MBillContext ctx, LicenseVerifier5 checker, RefParameter refLimit, RefParameter refUserOverLimit, RefParameter refOnlineUserOverLimit) {
      int maxSessions = checker.verifyLicense(ctx);
      refLimit.setValue(maxSessions);
      if (!checker.licenseFlagged) {
         if (countActiveOperators(ctx) > maxSessions) {
            refUserOverLimit.setValue(true);
            return;
         }
      } else if (countLoginSessions(ctx) > maxSessions) {
         refOnlineUserOverLimit.setValue(true);
      }
   }

   /**
    * Logs every s_login row as columnName[value] pairs separated by tabs, one row per line, after
    * the session count. Errors are swallowed, so logging never replaces the limit error the caller
    * raises.
    */
   private static void logConcurrentUsers(MBillContext ctx) {
      try {
         BKRowSet rowSet;
         int loginCount = (rowSet = ctx.getDBM().getResultSet("Select * From s_login ")).bkSize();
         rowSet.bkFirst();
         String rows = "";
         ResultSetMetaData metaData = rowSet.getMetaData();

         while(!rowSet.bkIsAfterLast()) {
            int i = 1;

            while(true) {
               if (i > metaData.getColumnCount()) {
                  rows = rows + "\n";
                  rowSet.bkNext();
                  break;
               }

               rows = rows + metaData.getColumnName(i) + "[" + rowSet.bkGetString(i) + "]\t";
               ++i;
            }
         }

         DebugUtil.error("当前并发数为" + loginCount + ",超出并发用户数：\n" + rows);
      } catch (Throwable ignored) {
      }

   }

   /**
    * fileTypeMap maps product codes to concurrent-session limits and ipRangeMap maps them to
    * registered-user limits. Returns false when there is no spec or both maps are null, letting
    * doCheck fall back to its flag-based errors.
    */
   private static boolean checkProductLicense(MBillContext ctx, int dogType) {
      try {
         ServerConfig3 spec;
         if ((spec = LicenseSpecs.lookupSpec(dogType)) == null) {
            return false;
         }

         Map productCodes = spec.fileTypeMap;
         Map registeredUserLimits = spec.ipRangeMap;
         if (productCodes == null && registeredUserLimits == null) {
            return false;
         }

         if (productCodes != null) {
            String countSql = "select count(sessionID) from S_ProductLogin where productCode=?";
            for (String productCode : (Set<String>) productCodes.keySet()) {
               BKRowSet countRows;
               (countRows = ProductLoginInitDatabase.INSTANCE.getPrepareResultSet(ctx, countSql, new Object[]{productCode})).bkFirst();
               int loginCount = countRows.bkGetInt(1);
               int limit = (Integer)productCodes.get(productCode);
               // E.g. a limit of 3 with 4 sessions for the product throws: the product's 3
               // concurrent users are used up; wait for others to log out or buy more.
               if (loginCount > limit) {
                  BKError concurrentError;
                  (concurrentError = MachineCode3.createErrorNoStack("产品" + productCode + "的可用并发用户数为" + limit + "，现已用完，请等待其它用户退出或和供应商联系购买更多用户。")).setErrCode(-999);
                  throw concurrentError;
               }
            }
         }

         boolean existTable = ctx.getDBM().isExistTable("GP_ROLEROLE");
         Env env;
         // Registered-user counting is skipped for sessions with an ID of 0 or less, for operator
         // 1 and for the administrator code.
         if (registeredUserLimits != null && (env = ctx.getEnv()).getSessionID() > 0 && env.getOperatorID() != 1 && !env.getUserCode().equalsIgnoreCase("administrator")) {
            String operatorSql = "select distinct OptID from GP_OptRole where roleID in (select roleID from SCM_RoleProduct where productCode=?) and OptID in (select ID from GP_Operator where status = 0 or status = 1)";
            // When GP_ROLEROLE exists, roles reached through GP_RoleRole also count, and the extra
            // clause needs the product code bound a second time.
            if (existTable) {
               operatorSql = operatorSql + " or roleID in (select GP_RoleRole.roleID from GP_RoleRole join SCM_RoleProduct on GP_RoleRole.subRoleID = SCM_RoleProduct.roleID where productCode=?)";
            }

            for (String productCode : (Set<String>) registeredUserLimits.keySet()) {
               Object[] params = existTable ? new Object[]{productCode, productCode} : new Object[]{productCode};
               BKRowSet operatorRows;
               int registeredCount = (operatorRows = ctx.getDBM().getPrepareResultSet(operatorSql, params)).bkSize();
               int limit = (Integer)registeredUserLimits.get(productCode);
               if (registeredCount > limit) {
                  // The error lists every registered operator code, comma-separated, and names the
                  // operator with ID 1, falling back to "Administrator" when that row is missing.
                  String codeSql = "select code from GP_Operator where ID in (" + operatorSql + ")";
                  BKRowSet codeRows = ctx.getDBM().getPrepareResultSet(codeSql, params);
                  StringBuilder message = new StringBuilder(1024).append("产品").append(productCode).append("的可注册用户数为").append(limit).append("，现已注册");
                  int first = 1;
                  for (BKBookmark bookmark : codeRows.getAllBookmark()) {
                     if (first != 0) {
                        first = 0;
                     } else {
                        message.append("，");
                     }

                     message.append(codeRows.bkGetObject(bookmark, 1));
                  }

                  message.append("共计").append(registeredCount).append("位注册用户，请使用");
                  BKRowSet adminRow;
                  if ((adminRow = ctx.getDBM().getResultSet("select code from GP_Operator where ID=1")).bkFirst()) {
                     message.append(adminRow.bkGetString(1));
                  } else {
                     message.append("Administrator");
                  }

                  message.append("用户登录，修改用户权限，或和供应商联系购买更多用户。");
                  BKError registeredError;
                  (registeredError = MachineCode3.createErrorNoStack(message.toString())).setErrCode(-999);
                  throw registeredError;
               }
            }
         }

         String sessionSql = "select productCode from S_ProductLogin where sessionID=?";
         Env currentEnv = ctx.getEnv();
         BKRowSet productLogins = ProductLoginInitDatabase.INSTANCE.getPrepareResultSet(ctx, sessionSql, new Object[]{currentEnv.getSessionID()});
         // Each product this session logged into must be granted to its operator through direct or
         // inherited roles; otherwise an S_ProductLogin table error is raised.
         if (registeredUserLimits != null) {
            String productSql = "select distinct productCode from SCM_RoleProduct where roleID in (select roleID from GP_OptRole where optID=?)";
            if (existTable) {
               productSql = productSql + " or roleID in (select subRoleID from GP_RoleRole where roleID in (select roleID from GP_OptRole where optID=?))";
            }

            int operatorID = currentEnv.getOperatorID();
            Object[] params = existTable ? new Object[]{operatorID, operatorID} : new Object[]{operatorID};
            BKRowSet grantedProducts = ctx.getDBM().getPrepareResultSet(productSql, params);
            for (BKBookmark bookmark : productLogins.getAllBookmark()) {
               String productCode = (String)productLogins.bkGetObject(bookmark, 1);
               BKBookmark[] matches;
               if ((matches = grantedProducts.fastFilter(new IndexFilter[]{new IndexFilter("productCode", productCode)}, null)) != null && matches.length != 0) {
                  continue;
               }

               BKError tableError;
               (tableError = MachineCode3.createErrorNoStack("系统表S_ProductLogin错误，建议重启服务。若重启服务无效，请和示例软件厂商联系。")).setErrCode(-999);
               throw tableError;
            }
         }

         // Each product the session logged into must appear in one of the two maps, or it is
         // reported as unlicensed.
         for (BKBookmark bookmark : productLogins.getAllBookmark()) {
            String productCode = (String)productLogins.bkGetObject(bookmark, 1);
            if (productCodes != null && productCodes.containsKey(productCode) || registeredUserLimits != null && registeredUserLimits.containsKey(productCode)) {
               continue;
            }

            BKError unlicensedError;
            (unlicensedError = MachineCode3.createErrorNoStack("产品" + productCode + "未授权，请和供应商联系。")).setErrCode(-999);
            throw unlicensedError;
         }

         return true;
      } catch (Throwable t) {
         throw rethrowUnchecked(t);
      }
   }

   /**
    * T is inferred as RuntimeException at the call sites, so checked throwables pass through
    * without wrapping. The return type only lets callers write throw, because the method never
    * returns normally.
    */
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable t) throws T {
      throw (T) t;
   }
}
