/*
 * Enforces license limits against the database of a bill context and throws a BKError with code
 * -999 when a limit or rule is broken. checkLicense decides whether a check runs and whether it is
 * forced. doCheck reads a dog type from a file and chooses a path by that type and by whether a
 * local license file or a cloud register server is set up. On that path it counts sessions in
 * s_login and active operators in gp_operator against limits from a registration checker or from
 * LicenseInfoProvider form settings, then applies database-type, DSN-count, socket-state,
 * expression and per-product rules. Limit breaches are kept in RefParameter flags until the end,
 * and the shared static checkState lets later non-forced checks be skipped.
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

public final class LicenseChecker10 {
   // set to 702 once a full check has passed; later non-forced checks are skipped
   private static int checkState = 700;
   /**
    * Built once in the static initializer and passed to every remote limit request that doCheck
    * sends to the cloud register server.
    */
   private static final Env devEnv;

   LicenseChecker10() {
   }

   /**
    * Entry point for callers. It never inspects checkState itself; that happens only in doCheck.
    */
   public static void checkLicense(MBillContext billContext) {
      // fixed seed, so the drawn value is the same on every call
      Random random = new Random(10000L);
      int value = random.nextInt();
      // When the drawn value fails this test, a forced check runs only if
      // ActionThrottle.isThrottled10Min returns true for the registration key; otherwise the call
      // returns with no check. When the value passes, a non-forced check runs, which does nothing
      // once checkState is 702.
      if(value % 702 != 21) {
         if(!ActionThrottle.isThrottled10Min("s_Registration")) {
            return;
         }

         doCheck(billContext, true);
      } else {
         doCheck(billContext, false);
      }

   }

   /**
    * Picks the registration checker. A dog type of -2 selects LicenseChecker19. Any other type
    * selects SystemLicenseCheck when the s_Registration table exists and a plain LicenseChecker82
    * when it does not. Checked exceptions from the table lookup are rethrown unwrapped.
    */
   private static LicenseChecker82 createChecker(MBillContext billContext, int dogType) {
      try {
         if(dogType == -2) {
            return new LicenseChecker19();
         } else {
            return (LicenseChecker82)(billContext.getDBM().isExistTable("s_Registration")?new SystemLicenseCheck():new LicenseChecker82(billContext));
         }
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   /**
    * Counts operators other than id -1 whose status is 0 or 1 by reading column 1 of the first row
    * of a Count(*) query; doCheck and checkRegistration compare this count with operator limits.
    */
   private static int countActiveOperators(MBillContext billContext) {
      try {
         String sql = "Select Count(*) as count from gp_operator where id<>-1 And (status = 0 or status = 1)";
         BKRowSet resultSet = billContext.getDBM().getResultSet(sql);
         resultSet.bkFirst();
         return resultSet.bkGetInt(1);
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   /**
    * Counts every row in s_login. Each row is taken as one current session, and this is the number
    * compared with session limits.
    */
   private static int countLoginSessions(MBillContext billContext) {
      try {
         String sql = "Select Count(*) as count From s_login ";
         BKRowSet resultSet = billContext.getDBM().getResultSet(sql);
         resultSet.bkFirst();
         return resultSet.bkGetInt(1);
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   /**
    * Runs only when no full check has passed yet or when force is true. A missing env, a blank DSN
    * or a missing database manager ends the check silently, and so does any exception raised while
    * testing them, which is only printed.
    */
   private static void doCheck(MBillContext billContext, boolean force) {
      if(checkState != 702 || force) {
         try {
            if(billContext.getEnv() == null) {
               return;
            }

            String dsn = billContext.getEnv().getDSNWithNoPrefix();
            if(StringUtil.isBlankOrNull(dsn)) {
               return;
            }

            if(billContext.getDBM() == null) {
               return;
            }
         } catch (Throwable e) {
            e.printStackTrace();
            return;
         }

         // userLimit receives an Integer limit, and the two flags start false and are only ever
         // set to true. All three are filled by the branches below and read together after them to
         // choose the final error.
         RefParameter userLimit = new RefParameter();
         RefParameter sessionsExceeded = new RefParameter();
         RefParameter operatorsExceeded = new RefParameter();
         sessionsExceeded.setValue(Boolean.valueOf(false));
         operatorsExceeded.setValue(Boolean.valueOf(false));
         boolean productsChecked = false;
         // -1 means no dog file was found; any other value comes from the file's type entry and
         // selects the settings-based branch below.
         int dogType = readDogType();

         try {
            long startTime = System.currentTimeMillis();
            // The property value is lowercased before the contains test further down. If the
            // property is unset, toLowerCase throws, and the outer catch rethrows that as a
            // RuntimeException.
            String property = System.getProperty(BaseCodec2.decodeText("3490134879492992357"));
            property = property.toLowerCase();
            if(dogType == -1) {
               // With no dog file, the license file in the config bill directory decides the path.
               // Without it, the registration checker sets the limit and flags. With it,
               // LicenseChecker19 must accept the license and its verifyLicense result becomes the
               // session limit.
               if(!(new File(SysFileBank.getConfigBillDirectory("") + File.separator + "yigo.lic")).exists()) {
                  LicenseChecker82 checker = createChecker(billContext, dogType);
                  if(property.contains(BaseCodec2.decodeText("3492375958901454707"))) {
                     // When the property matches, a checker that is not a user license must also
                     // pass the socket verifier before registration limits are applied. A failed
                     // verification throws an invalid-library error.
                     if(checker.isUserLicense(billContext)) {
                        checkRegistration(billContext, checker, userLimit, operatorsExceeded, sessionsExceeded);
                     } else {
                        if(!(new SocketLicenseVerifier()).checkLicense(billContext)) {
                           throw MachineId.invalidLibraryError();
                        }

                        if(billContext.getDBM() == null) {
                           return;
                        }

                        checkRegistration(billContext, checker, userLimit, operatorsExceeded, sessionsExceeded);
                     }
                  } else {
                     checkRegistration(billContext, checker, userLimit, operatorsExceeded, sessionsExceeded);
                  }
               } else {
                  if(!(new LicenseChecker19()).checkLicense(billContext)) {
                     throw MachineId.environmentMismatchError("");
                  }

                  LicenseChecker82 checker = createChecker(billContext, -2);
                  // A limit of -1 skips the session count, leaving both flags false. For example,
                  // a limit of 5 with 7 s_login rows logs the rows and sets sessionsExceeded.
                  int limit = checker.verifyLicense(billContext);
                  userLimit.setValue(Integer.valueOf(limit));
                  if(limit != -1) {
                     String sql = "Select Count(*) From s_login ";
                     BKRowSet resultSet;
                     (resultSet = billContext.getDBM().getResultSet(sql)).bkFirst();
                     int sessionCount = resultSet.bkGetInt(1);
                     if(sessionCount > limit) {
                        logOverLimitSessions(billContext);
                        sessionsExceeded.setValue(Boolean.valueOf(true));
                     }
                  }
               }
            } else {
               ResourceBundle bundle = SharedBundle.getBundle();
               String registerServer = bundle.containsKey("server.cloudregisterserver") ? bundle.getString("server.cloudregisterserver") : null;
               // A non-empty cloud register server means limits are checked locally and then
               // reported to that server, which may send back an error to throw.
               if(registerServer != null && registerServer.length() > 0) {
                  FormSettings2 settings;
                  // With no form settings, both flags are set and the limit becomes 0. If
                  // isWithinLimit then fails at the end, this yields the dongle-missing or
                  // trial-expired error.
                  if((settings = LicenseInfoProvider.getFormSettings(dogType)) == null) {
                     sessionsExceeded.setValue(Boolean.valueOf(true));
                     operatorsExceeded.setValue(Boolean.valueOf(true));
                     userLimit.setValue(Integer.valueOf(0));
                  } else {
                     int sessionCount = 0;
                     int sessionLimit;
                     // pageWidth holds the session limit and pageHeight the operator limit; -1
                     // disables that limit. Usage goes to MapLicenseSocketUtil only when sessions
                     // are within the limit, and throwIfBlocked may abort the check there.
                     if((sessionLimit = settings.pageWidth) != -1) {
                        userLimit.setValue(Integer.valueOf(sessionLimit));
                        if((sessionCount = countLoginSessions(billContext)) > sessionLimit) {
                           logOverLimitSessions(billContext);
                           sessionsExceeded.setValue(Boolean.valueOf(true));
                        } else {
                           MapLicenseSocketUtil.getInstance().updateUsage(billContext, dogType, sessionCount);
                           MapLicenseSocketUtil.getInstance().throwIfBlocked();
                        }
                     }

                     // operatorCount and sessionCount stay 0 when their limit is -1, so the remote
                     // request then reports 0 for that count.
                     int operatorCount = 0;
                     int operatorLimit;
                     if((operatorLimit = settings.pageHeight) != -1) {
                        userLimit.setValue(Integer.valueOf(operatorLimit));
                        if((operatorCount = countActiveOperators(billContext)) > operatorLimit) {
                           operatorsExceeded.setValue(Boolean.valueOf(true));
                        }
                     }

                     // The remote call sends three parameters: the database URL and user joined by
                     // an underscore, the operator count and the session count. A non-null byte
                     // array in reply is deserialized into a Throwable and thrown, so the server
                     // can reject the check.
                     Request request = new ImplNamedRequest2(MidClassName.License_MapDogUtil, MidMethodName.checkOverOperatorNum, devEnv, false, registerServer);
                     String dsn = billContext.getEnv().getDSNWithNoPrefix();
                     String dbUrl = SharedBundle.getProperties("server.db." + dsn + ".url", false);
                     String dbUser = SharedBundle.getProperties("server.db." + dsn + ".user", false);
                     // Local host names in the URL are replaced with the first entry of
                     // MachineId.getMacAddresses(). This applies only when the URL is non-null and
                     // contains one of the two host strings.
                     if(dbUrl != null && (dbUrl.indexOf("localhost") >= 0 || dbUrl.indexOf(BaseCodec2.decodeText("227581100048964821986865")) >= 0)) {
                        String hostAddress = (String)MachineId.getMacAddresses().get(0);
                        dbUrl = StringUtil.replaceAll(dbUrl, "localhost", hostAddress);
                        dbUrl = StringUtil.replaceAll(dbUrl, BaseCodec2.decodeText("227581100048964821986865"), hostAddress);
                     }

                     request.addPara(0, dbUrl + "_" + dbUser);
                     request.addPara(1, Integer.valueOf(operatorCount));
                     request.addPara(2, Integer.valueOf(sessionCount));
                     request.addReturnArray();
                     request.request();
                     byte[] returnValue = (byte[])request.getReturnValue();
                     if(returnValue != null) {
                        throw (Throwable)ByteUtil.toObject(returnValue);
                     }
                  }
               } else {
                  // an exceeded session limit skips the operator limit check
                  localLimits:
                  {
                     // Same limits as the cloud branch but nothing is reported to a server. Here
                     // an exceeded session limit leaves the block early, so operatorsExceeded
                     // stays false in that case.
                     FormSettings2 settings;
                     if((settings = LicenseInfoProvider.getFormSettings(dogType)) == null) {
                        sessionsExceeded.setValue(Boolean.valueOf(true));
                        operatorsExceeded.setValue(Boolean.valueOf(true));
                        userLimit.setValue(Integer.valueOf(0));
                     } else {
                        int sessionLimit;
                        if((sessionLimit = settings.pageWidth) != -1) {
                           userLimit.setValue(Integer.valueOf(sessionLimit));
                           String sql = "Select Count(*) From s_login ";
                           BKRowSet resultSet;
                           (resultSet = billContext.getDBM().getResultSet(sql)).bkFirst();
                           int sessionCount = resultSet.bkGetInt(1);
                           if(sessionCount > sessionLimit) {
                              logOverLimitSessions(billContext);
                              sessionsExceeded.setValue(Boolean.valueOf(true));
                              break localLimits;
                           }

                           MapLicenseSocketUtil.getInstance().updateUsage(billContext, dogType, sessionCount);
                           MapLicenseSocketUtil.getInstance().throwIfBlocked();
                        }

                        int operatorLimit;
                        if((operatorLimit = settings.pageHeight) != -1) {
                           userLimit.setValue(Integer.valueOf(operatorLimit));
                           if(countActiveOperators(billContext) > operatorLimit) {
                              operatorsExceeded.setValue(Boolean.valueOf(true));
                           }
                        }
                     }
                  }
               }

               // Every database type must be enabled by its own settings flag. Type 4 and any
               // unlisted type leave supported false, so they always fail here when settings
               // exist. When there are no settings this check is skipped.
               int dbType = billContext.getDBType();
               FormSettings2 dbSettings;
               if((dbSettings = LicenseInfoProvider.getFormSettings(dogType)) != null) {
                  boolean supported = false;
                  switch (dbType) {
                     case 0 :
                        supported = dbSettings.landscape;
                        break;
                     case 1 :
                        supported = dbSettings.showGrid;
                        break;
                     case 2 :
                        supported = dbSettings.printFooter;
                        break;
                     case 3 :
                        supported = dbSettings.printHeader;
                        break;
                     case 4 :
                     default :
                        break;
                     case 5 :
                        supported = dbSettings.encrypted;
                  }

                  if(!supported) {
                     BKError error;
                     (error = MachineId.licenseTokenError(EnumDBType.parse(Integer.valueOf(dbType)) + "")).setErrCode(-999);
                     throw error;
                  }
               }

               FormSettings2 dsnSettings;
               if((dsnSettings = LicenseInfoProvider.getFormSettings(dogType)) != null) {
                  // copies is the DSN limit, and a value of 0 or less turns it off. For example,
                  // EnvUtil.getAllDSN() returning "a,b,c" with copies 2 gives 3 > 2 and throws a
                  // DSN limit error with the text "3 > 2".
                  int dsnLimit = dsnSettings.copies;
                  String allDsn = EnvUtil.getAllDSN();
                  int dsnCount = StringUtil.split(allDsn.trim(), ",").length;
                  if(dsnCount > dsnLimit && dsnLimit > 0) {
                     BKError error;
                     (error = MachineId.dsnLimitError(dsnCount + " > " + dsnLimit)).setErrCode(-999);
                     throw error;
                  }
               }

               // An active MapLicenseSocketUtil always fails the check, with the error built from
               // its state.
               if(MapLicenseSocketUtil.getInstance().isActive()) {
                  BKError error;
                  (error = MapLicenseSocketUtil.getInstance().buildStateError()).setErrCode(-999);
                  throw error;
               }

               FormSettings2 expressionSettings;
               String expression;
               String evaluated;
               // serverAddress is treated as an expression and evaluated in the bill context. Any
               // non-blank result is thrown as the error message.
               if((expressionSettings = LicenseInfoProvider.getFormSettings(dogType)) != null && !StringUtil.isBlankOrNull(expression = expressionSettings.serverAddress) && !StringUtil.isBlankOrNull(evaluated = "" + billContext.evaluate(expression, ""))) {
                  BKError error;
                  (error = MachineId.createError(evaluated)).setErrCode(-999);
                  throw error;
               }

               // This is reached only on the dog-file branch; on the no-dog-file branch
               // productsChecked stays false.
               productsChecked = checkProductLicense(billContext, dogType);
            }

            long endTime = System.currentTimeMillis();
            // The elapsed time of the check is logged through the error channel.
            DebugUtil.error("check cost time : " + (endTime - startTime) + "ms");
            // A passing product check takes precedence over exceeded limits: the state is marked
            // as passed and no error is thrown. Without it, the checker's isWithinLimit gets the
            // final say.
            if(((Boolean)sessionsExceeded.getValue()).booleanValue() || ((Boolean)operatorsExceeded.getValue()).booleanValue()) {
               if(productsChecked) {
                  checkState = 702;
                  return;
               }

               int limit = ((Integer)userLimit.getValue()).intValue();
               LicenseChecker82 checker = (LicenseChecker82)(billContext.getDBM().isExistTable("s_Registration")?new SystemLicenseCheck():new LicenseChecker82(billContext));
               // The error is chosen in this order: a limit of 0 gives the dongle-missing error
               // when there is no dog file and the trial-expired error otherwise; then
               // operatorsExceeded gives the server key error; then sessionsExceeded gives the
               // server license error. If isWithinLimit returns true, nothing is thrown but
               // checkState is left unchanged, so the next non-forced call checks again.
               if(!checker.isWithinLimit(billContext)) {
                  BKError error;
                  if(limit == 0) {
                     if(dogType == -1) {
                        error = MachineId.dongleMissingError();
                     } else {
                        error = MachineId.trialExpiredError();
                     }

                     error.setErrCode(-999);
                     throw error;
                  }

                  if(((Boolean)operatorsExceeded.getValue()).booleanValue()) {
                     (error = MachineId.serverKeyError()).setErrCode(-999);
                     throw error;
                  }

                  if(((Boolean)sessionsExceeded.getValue()).booleanValue()) {
                     (error = MachineId.serverLicenseError()).setErrCode(-999);
                     throw error;
                  }

                  (error = MachineId.trialLicenseError()).setErrCode(-999);
                  throw error;
               }
            } else {
               // Only a run with neither flag set, or with a passing product check, marks the full
               // check as passed.
               checkState = 702;
            }

         } catch (Throwable e) {
            // Stack traces are emptied before rethrowing. RuntimeExceptions pass through as they
            // are, and checked throwables are wrapped in a RuntimeException that also has an empty
            // trace.
            e.setStackTrace(new StackTraceElement[0]);
            if(e instanceof RuntimeException) {
               throw (RuntimeException)e;
            } else {
               RuntimeException wrapped = new RuntimeException(e);
               wrapped.setStackTrace(new StackTraceElement[0]);
               throw wrapped;
            }
         }
      }
   }

   /**
    * Uses the dog file system property when it is set and the file named dog in the server path
    * otherwise. A missing file gives -1.
    */
   private static int readDogType() {
      String path;
      if(StringUtil.isBlankOrNull(path = System.getProperty("yigo.dog.file"))) {
         path = SharedBundle.getServerPath() + File.separator + "dog";
      }

      File dogFile;
      if((dogFile = new File(path)).exists() || dogFile.isFile()) {
         String content;
         try {
            content = FileUtils.readFileToString(dogFile, "utf-8");
         } catch (IOException e) {
            throw new RuntimeException("文件dog不正确或其它问题,请将dog文件发给软件支持人员.");
         }

         // The marker must match exactly, including the CRLF line break. Everything after it is
         // parsed as the type, so content ending in "[Type]\r\ntype=3" gives 3, while trailing
         // text or a LF-only line break raises the same support-message error as a read failure.
         String marker = "[Type]\r\ntype=";
         int index;
         if((index = content.indexOf(marker)) == -1) {
            throw new RuntimeException("文件dog不正确或其它问题,请将dog文件发给软件支持人员.");
         } else {
            try {
               return Integer.parseInt(content.substring(index + marker.length()));
            } catch (Throwable e) {
               throw new RuntimeException("文件dog不正确或其它问题,请将dog文件发给软件支持人员.");
            }
         }
      } else {
         return -1;
      }
   }

   /**
    * Stores the checker's verifyLicense result as the limit. When licenseFlag is set, the s_login
    * session count is compared with it; otherwise the active operator count is. Only the matching
    * flag can turn true, and neither flag is ever reset to false.
    */
   private static void checkRegistration(MBillContext billContext, LicenseChecker82 licenseChecker, RefParameter baseParam, RefParameter baseParam1, RefParameter baseParam2) {
      int limit = licenseChecker.verifyLicense(billContext);
      baseParam.setValue(Integer.valueOf(limit));
      if(licenseChecker.licenseFlag) {
         if(countLoginSessions(billContext) > limit) {
            baseParam2.setValue(Boolean.valueOf(true));
         }

      } else {
         if(countActiveOperators(billContext) > limit) {
            baseParam1.setValue(Boolean.valueOf(true));
         }

      }
   }

   /**
    * Writes every s_login row to the error log with the row count. Each column appears as
    * name[value] followed by a tab, and each row ends with a newline. Any failure while reading or
    * logging is ignored, so the caller's limit handling goes on.
    */
   private static void logOverLimitSessions(MBillContext billContext) {
      try {
         String sql = "Select * From s_login ";
         BKRowSet resultSet = billContext.getDBM().getResultSet(sql);
         int size = resultSet.bkSize();
         resultSet.bkFirst();
         String rows = "";
         ResultSetMetaData metaData = resultSet.getMetaData();

         while(!resultSet.bkIsAfterLast()) {
            for(int column = 1; column <= metaData.getColumnCount(); ++column) {
               String columnName = metaData.getColumnName(column);
               String columnValue = resultSet.bkGetString(column);
               columnName = columnName + "[" + columnValue + "]\t";
               rows = rows + columnName;
            }

            rows = rows + "\n";
            resultSet.bkNext();
         }

         DebugUtil.error("当前并发数为" + size + ",超出并发用户数：\n" + rows);
      } catch (Throwable ignored) {
         ;
      }
   }

   /**
    * Returns false when there are no settings or when both product maps are null, leaving the
    * caller's limit flags in force. It returns true only after every product rule below passes,
    * and any broken rule throws a -999 BKError.
    */
   private static boolean checkProductLicense(MBillContext billContext, int dogType) {
      try {
         FormSettings2 settings;
         if((settings = LicenseInfoProvider.getFormSettings(dogType)) == null) {
            return false;
         }

         Map relations = settings.parsedRelations;
         Map mappings = settings.parsedMappings;
         if(relations == null && mappings == null) {
            return false;
         }

         // parsedRelations maps a product code to its limit of concurrent sessions, counted as
         // sessionIDs in S_ProductLogin for that code.
         if(relations != null) {
            String countSql = "select count(sessionID) from S_ProductLogin where productCode=?";
            for(String productCode : (Set<String>)relations.keySet()) {
               BKRowSet countSet;
               (countSet = ProductLoginInitDatabase.INSTANCE.getPrepareResultSet(billContext, countSql, new Object[]{productCode})).bkFirst();
               int sessionCount = countSet.bkGetInt(1);
               int limit = ((Integer)relations.get(productCode)).intValue();
               if(sessionCount > limit) {
                  BKError error;
                  (error = MachineId.createError("\u4ea7\u54c1" + productCode + "\u7684\u53ef\u7528\u5e76\u53d1\u7528\u6237\u6570\u4e3a" + limit + "\uff0c\u73b0\u5df2\u7528\u5b8c\uff0c\u8bf7\u7b49\u5f85\u5176\u5b83\u7528\u6237\u9000\u51fa\u6216\u548c\u4f9b\u5e94\u5546\u8054\u7cfb\u8d2d\u4e70\u66f4\u591a\u7528\u6237\u3002")).setErrCode(-999);
                  throw error;
               }
            }
         }

         boolean roleRoleExists = billContext.getDBM().isExistTable("GP_ROLEROLE");
         Env env;
         // Operator limits per product are applied only for a session with a positive id whose
         // operator is not id 1 and whose user code is not administrator in any case.
         if(mappings != null && (env = billContext.getEnv()).getSessionID() > 0 && env.getOperatorID() != 1 && !env.getUserCode().equalsIgnoreCase("administrator")) {
            String operatorSql = "select distinct OptID from GP_OptRole where roleID in (select roleID from SCM_RoleProduct where productCode=?) and OptID in (select ID from GP_Operator where status = 0 or status = 1)";
            // When GP_ROLEROLE exists, the query also covers roles reached through sub-roles, and
            // the product code is bound a second time for the extra placeholder.
            if(roleRoleExists) {
               operatorSql = operatorSql + " or roleID in (select GP_RoleRole.roleID from GP_RoleRole join SCM_RoleProduct on GP_RoleRole.subRoleID = SCM_RoleProduct.roleID where productCode=?)";
            }

            for(String productCode : (Set<String>)mappings.keySet()) {
               Object[] params = roleRoleExists?new Object[]{productCode, productCode}:new Object[]{productCode};
               BKRowSet operatorSet;
               // The number of distinct operator ids returned is the count compared with the
               // product's operator limit from parsedMappings.
               int operatorCount = (operatorSet = billContext.getDBM().getPrepareResultSet(operatorSql, params)).bkSize();
               int limit = ((Integer)mappings.get(productCode)).intValue();
               if(operatorCount > limit) {
                  // The operator query is nested as a subquery so the error can list the codes of
                  // the counted operators. The same parameters are bound in the same order.
                  String codeSql = "select code from GP_Operator where ID in (" + operatorSql + ")";
                  BKRowSet codeSet = billContext.getDBM().getPrepareResultSet(codeSql, params);
                  StringBuilder message = (new StringBuilder(1024)).append("\u4ea7\u54c1").append(productCode).append("\u7684\u53ef\u6ce8\u518c\u7528\u6237\u6570\u4e3a").append(limit).append("\uff0c\u73b0\u5df2\u6ce8\u518c");
                  boolean first = true;

                  for(BKBookmark bookmark : codeSet.getAllBookmark()) {
                     if(first) {
                        first = false;
                     } else {
                        message.append("，");
                     }

                     message.append(codeSet.bkGetObject(bookmark, 1));
                  }

                  message.append("共计").append(operatorCount).append("位注册用户，请使用");
                  // The message names the code of operator id 1 as the user to log in with, or
                  // falls back to Administrator when that row is missing.
                  BKRowSet adminSet = billContext.getDBM().getResultSet("select code from GP_Operator where ID=1");
                  if(adminSet.bkFirst()) {
                     message.append(adminSet.bkGetString(1));
                  } else {
                     message.append("Administrator");
                  }

                  message.append("用户登录，修改用户权限，或和供应商联系购买更多用户。");
                  BKError error;
                  (error = MachineId.createError(message.toString())).setErrCode(-999);
                  throw error;
               }
            }
         }

         String loginSql = "select productCode from S_ProductLogin where sessionID=?";
         Env sessionEnv = billContext.getEnv();
         BKRowSet loginSet = ProductLoginInitDatabase.INSTANCE.getPrepareResultSet(billContext, loginSql, new Object[]{Integer.valueOf(sessionEnv.getSessionID())});
         // Each product the current session has a login for must be among the products reachable
         // through the operator's roles, including sub-roles when GP_RoleRole exists. Otherwise an
         // S_ProductLogin table error is thrown.
         if(mappings != null) {
            String productSql = "select distinct productCode from SCM_RoleProduct where roleID in (select roleID from GP_OptRole where optID=?)";
            if(roleRoleExists) {
               productSql = productSql + " or roleID in (select subRoleID from GP_RoleRole where roleID in (select roleID from GP_OptRole where optID=?))";
            }

            int operatorId = sessionEnv.getOperatorID();
            Object[] params = roleRoleExists?new Object[]{Integer.valueOf(operatorId), Integer.valueOf(operatorId)}:new Object[]{Integer.valueOf(operatorId)};
            BKRowSet productSet = billContext.getDBM().getPrepareResultSet(productSql, params);

            for(BKBookmark bookmark : loginSet.getAllBookmark()) {
               String productCode = (String)loginSet.bkGetObject(bookmark, 1);
               IndexFilter[] filters = new IndexFilter[]{new IndexFilter("productCode", productCode)};
               BKBookmark[] matches;
               if((matches = productSet.fastFilter(filters, (String)null)) == null || matches.length == 0) {
                  BKError error;
                  (error = MachineId.createError("系统表S_ProductLogin错误，建议重启服务。若重启服务无效，请和示例软件厂商联系。")).setErrCode(-999);
                  throw error;
               }
            }
         }

         // Each product the session is logged into must appear in at least one of the two maps;
         // otherwise it is reported as unlicensed.
         for(BKBookmark bookmark : loginSet.getAllBookmark()) {
            String productCode = (String)loginSet.bkGetObject(bookmark, 1);
            if((relations == null || !relations.containsKey(productCode)) && (mappings == null || !mappings.containsKey(productCode))) {
               BKError error;
               (error = MachineId.createError("产品" + productCode + "未授权，请和供应商联系。")).setErrCode(-999);
               throw error;
            }
         }

         return true;
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   // rethrows any throwable without wrapping or declaring it
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The cast to T is erased at run time, so the original throwable leaves unchanged. The
      // RuntimeException return type only lets callers write throw sneakyThrow(...), which the
      // compiler treats as ending the path.
      throw (T)thrown;
   }

   static {
      // Two BKError objects with codes 10 and 11 are serialized and the bytes are discarded. Any
      // failure here is ignored, so class initialization still completes.
      try {
         ByteUtil.toBytes(new BKError(10, "ReadDog", "超出最大注册用户数"));
         ByteUtil.toBytes(new BKError(11, "ReadDog", "超出最大并发用户数"));
      } catch (Throwable ignored) {
         ;
      }

      new ConcurrentHashMap();
      devEnv = new DevEnv();
   }
}
