/*
 * Enforces license limits for a server request context. checkLicense reads a device type from a
 * dog file. Without one, it checks a license file or a verifier's user count. With one, it
 * compares login sessions and active operators against the product configuration, reports usage,
 * checks the database type, the DSN count and an evaluated expression, then runs per-product
 * checks. The four check* entry points decide between a plain call and one that ignores the cached
 * result. The static checkState records a passing run. Failures become BKErrors with code -999,
 * rethrown as RuntimeExceptions with empty stack traces.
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
import java.util.concurrent.ConcurrentHashMap;

import lombok.SneakyThrows;

import org.apache.commons.io.FileUtils;

public final class LicenseChecker34 {
  /**
   * Starts at 983 and is set to 985 only at the end of a checkLicense run that raised no overrun
   * flag or whose per-product check passed. While it is 985, calls with isAsync false return at
   * once; calls with isAsync true always run the full check. No shown code resets it.
   */
  private static int checkState = 983;
  /**
   * Built once in the static initializer and passed as the environment of the cloud-register
   * request in checkLicense.
   */
  private static final Env devEnv;

  static {
    // Builds two BKErrors and serializes each with ByteUtil.toBytes, discarding the bytes. Any
    // Throwable is swallowed, so class initialization cannot fail here.
    BKError invalidError;
    try {
      invalidError = new BKError(10, "ReadDog", "超出最大注册用户数");
      ByteUtil.toBytes(invalidError);

      invalidError = new BKError(11, "ReadDog", "超出最大并发用户数");
      ByteUtil.toBytes(invalidError);
    } catch (Throwable throwable) {
      // ignore invalid error
    }
    new ConcurrentHashMap<>();
    devEnv = new DevEnv();
  }

  /**
   * Package-private and empty; every member is static, so callers use the class directly.
   */
  LicenseChecker34() {
  }

  /**
   * The current millisecond count modulo 985 equals 16 about once in 985 calls; only then does a
   * plain check run, which returns early once checkState is 985. Otherwise a check that ignores
   * checkState runs only when ActionThrottle returns true for the "s_Registration" key.
   */
  public static void checkByTime(MBillContext mBillContext) {
    if (System.currentTimeMillis() % 985L == 16L) {
      checkLicense(mBillContext, false);
      return;
    }

    if (ActionThrottle.isThrottled10Min("s_Registration")) {
      checkLicense(mBillContext, true);
    }
  }

  /**
   * The outcome depends only on the context's hashCode, so repeated calls with the same object
   * take the same branch. A negative hash gives a negative remainder and never matches 30; a hash
   * of 1015 gives 1015 % 985 = 30 and runs the plain check.
   */
  public static void checkByHash(MBillContext mBillContext) {
    int hashCode = mBillContext.hashCode();
    if (hashCode % 985 == 30) {
      checkLicense(mBillContext, false);
      return;
    }

    if (ActionThrottle.isThrottled10Min("s_Registration")) {
      checkLicense(mBillContext, true);
    }
  }

  /**
   * The Random has a fixed seed of 10000, so nextInt returns the same value on every call. Whether
   * the plain check runs is therefore the same on each call; only the throttle decides whether the
   * forced check runs.
   */
  public static void checkByRandom(MBillContext mBillContext) {
    Random random = new Random(10000L);
    int randomInt = random.nextInt();
    if (randomInt % 985 == 21) {
      checkLicense(mBillContext, false);
      return;
    }

    if (ActionThrottle.isThrottled10Min("s_Registration")) {
      checkLicense(mBillContext, true);
    }
  }

  /**
   * Same scheme as checkByTime but on System.nanoTime, whose value is only meaningful relative to
   * other readings; a negative reading gives a negative remainder that never equals 42.
   */
  public static void checkByNanoTime(MBillContext mBillContext) {
    if (System.nanoTime() % 985L == 42L) {
      checkLicense(mBillContext, false);
      return;
    }

    if (ActionThrottle.isThrottled10Min("s_Registration")) {
      checkLicense(mBillContext, true);
    }
  }

  @SneakyThrows
  private static LicenseVerifier selectChecker(MBillContext billContext, int type) {
    LicenseVerifier checker;
    if (type == -2) {
      checker = new LicenseFileVerifier();
    } else if (billContext.getDBM().isExistTable("s_Registration")) {
      checker = new LicenseCheckRule();
    } else {
      checker = new LicenseVerifier(billContext);
    }
    return checker;
  }

  /**
   * Counts operators with status 0 or 1, excluding the row with id -1, and reads the count from
   * column 1 of the first row. applyLimits compares it with the licensed count.
   */
  @SneakyThrows
  private static int countActiveOperators(MBillContext billContext) {
    String sql = "Select Count(*) as count from gp_operator where id<>-1 And (status = 0 or status = 1)";
    BKRowSet rowSet = billContext.getDBM().getResultSet(sql);
    rowSet.bkFirst();
    int count = rowSet.bkGetInt(1);
    return count;
  }

  /**
   * Counts every row of s_login, one per login session. applyLimits compares this count with the
   * licensed concurrency.
   */
  @SneakyThrows
  private static int countLoginSessions(MBillContext billContext) {
    String sql = "Select Count(*) as count From s_login ";
    BKRowSet rowSet = billContext.getDBM().getResultSet(sql);
    rowSet.bkFirst();
    int count = rowSet.bkGetInt(1);
    return count;
  }

  public static void checkLicense(MBillContext mBillContext, boolean isAsync) {
    // Baseline check: short-circuit when already validated or required runtime context is missing
    if (checkState == 985 && !isAsync) {
      return;
    }

    // A missing environment, a blank DSN or no database manager makes the check return silently
    // without changing checkState. Any exception while reading them is printed and also ends the
    // check.
    try {
      Env env = mBillContext.getEnv();
      if (env == null || StringUtil.isBlankOrNull(env.getDSNWithNoPrefix())
          || mBillContext.getDBM() == null) {
        return;
      }
    } catch (Throwable t) {
      t.printStackTrace();
      return;
    }

    // Every branch below that sets an overrun flag sets refLimit first, so refLimit is never read
    // unset at the decision step. When both limits apply, the operator limit overwrites the
    // session limit.
    RefParameter<Integer> refLimit = new RefParameter<Integer>();
    RefParameter<Boolean> refSessionOver = new RefParameter<Boolean>();
    RefParameter<Boolean> refOperatorOver = new RefParameter<Boolean>();
    refSessionOver.setValue(false);
    refOperatorOver.setValue(false);

    // Becomes true only on the dog-file path, through checkProductLicense. A true value skips the
    // verifier fallback even if an overrun flag is set.
    boolean productChecked = false;
    // Returns -1 when no dog file exists; that value selects the license-file branch.
    int dogType105 = readDogType();
    try {
      long startTimeMillis108 = System.currentTimeMillis();
      final String key109 = "3490134879492992357";
      // The property name is produced by RadixCodec4. If the property is unset, getProperty
      // returns null and toLowerCase throws. The outer catch then rethrows that as a
      // RuntimeException.
      String decodedKey109 = RadixCodec4.decodeText(key109);
      String property110 = System.getProperty(decodedKey109).toLowerCase();

      if (dogType105 == -1) {
        final String fileName111 = "yigo.lic";
        final File file112 = new File(SysFileBank.getConfigBillDirectory("") + File.separator + fileName111);
        // The license file lives in the config bill directory. It is verified only when present,
        // and rejection raises configMismatchError.
        if (file112.exists()) {
          LicenseFileVerifier checker113 = new LicenseFileVerifier();
          if (checker113.checkLicense(mBillContext)) {
            RefParameter<Integer> refLimit114 = refLimit;
            RefParameter<Boolean> refSessionOver114 = refSessionOver;
            RefParameter<Integer> refLimitLocal114 = refLimit114;
            RefParameter<Boolean> refSessionOverLocal114 = refSessionOver114;

            // Verify license via delegate and interpret results
            LicenseVerifier delegate115 = selectChecker(mBillContext, -2);
            // A result of -1 disables the session comparison. For example, a result of 20 with 25
            // s_login rows logs the sessions and flags a session overrun.
            int result116 = delegate115.verifyLicense(mBillContext);
            refLimitLocal114.setValue(result116);
            if (result116 != -1) {
              String sql117 = "Select Count(*) From s_login ";
              BKRowSet rs118 = mBillContext.getDBM().getResultSet(sql117);
              rs118.bkFirst();
              int count119 = rs118.bkGetInt(1);
              if (count119 > result116) {
                logConcurrentUsers(mBillContext);
                refSessionOverLocal114.setValue(true);
              }
            }
          } else {
            throw MachineCode4.configMismatchError("");
          }
        } else {
          // Without a license file the delegate is chosen by table existence, since -1 is not the
          // -2 that forces the file verifier.
          LicenseVerifier delegate120 = selectChecker(mBillContext, dogType105);
          final String key121 = "3492375958901454707";
          String decodedKey121 = RadixCodec4.decodeText(key121);
          // When the property contains the decoded text, limits are applied only if the delegate
          // reports a user license or JavadocLicenseChecker accepts the context; otherwise
          // fileVerifyError is thrown. When it does not contain it, limits are applied directly.
          if (property110.contains(decodedKey121)) {
            if (delegate120.isUserLicense(mBillContext)) {
              applyLimits(mBillContext, delegate120, refLimit, refSessionOver, refOperatorOver);
            } else {
              JavadocLicenseChecker checker122 = new JavadocLicenseChecker();
              if (checker122.checkLicense(mBillContext)) {
                if (mBillContext.getDBM() == null) {
                  // This return skips the timing log and leaves checkState unchanged.
                  return;
                }
                applyLimits(mBillContext, delegate120, refLimit, refSessionOver, refOperatorOver);
              } else {
                throw MachineCode4.fileVerifyError();
              }
            }
          } else {
            applyLimits(mBillContext, delegate120, refLimit, refSessionOver, refOperatorOver);
          }
        }
      } else {
        // The cloud branch is taken only when the bundle defines a non-empty
        // server.cloudregisterserver value.
        final ResourceBundle bundle123 = SharedBundle.getBundle();
        String cloudServer124 = "server.cloudregisterserver";
        cloudServer124 = bundle123.containsKey(cloudServer124) ? bundle123.getString(cloudServer124)
            : null;
        boolean cloud125 = cloudServer124 != null && cloudServer124.length() > 0;
        // The label lets the local branch break out after a session overrun while still running
        // the database-type, DSN, map-state and expression checks below.
        limitCheck:
        if (cloud125) {
          // Cloud path: check local limits, then report usage to the register server
          ConnectionConfig pl126 = ProductLicenseRegistry2.find(dogType105);
          // With no product configuration for the dog type, both flags are raised with a limit of
          // 0. That leads to sessionError or trialExpiredError if the verifier then refuses.
          if (pl126 == null) {
            refSessionOver.setValue(true);
            refOperatorOver.setValue(true);
            refLimit.setValue(0);
          } else {
            int sessions127 = 0;
            int operators128 = 0;
            Integer poolSize129 = pl126.poolSize;
            // A poolSize of -1 disables the session limit. Within the limit, usage is reported
            // through MapLicenseSocketUtil, and throwIfBlocked may abort the check.
            if (poolSize129 != -1) {
              refLimit.setValue(poolSize129);
              String sql131 = "Select Count(*) as count From s_login ";
              BKRowSet rs132 = mBillContext.getDBM().getResultSet(sql131);
              rs132.bkFirst();
              sessions127 = rs132.bkGetInt(1);
              if (sessions127 > poolSize129) {
                logConcurrentUsers(mBillContext);
                refSessionOver.setValue(true);
              } else {
                MapLicenseSocketUtil.getInstance().updateUsage(mBillContext, dogType105,
                    sessions127);
                MapLicenseSocketUtil.getInstance();
                MapLicenseSocketUtil.throwIfBlocked();
              }
            }
            // retryCount caps active operators, and -1 disables that cap. It overwrites refLimit,
            // so the later decision sees the operator limit.
            Integer retryCount134 = pl126.retryCount;
            int retryCount134_int = retryCount134.intValue();
            if (retryCount134_int != -1) {
              refLimit.setValue(retryCount134_int);
              String sql136 = "Select Count(*) as count from gp_operator where id<>-1 And (status = 0 or status = 1)";
              BKRowSet rs137 = mBillContext.getDBM().getResultSet(sql136);
              rs137.bkFirst();
              operators128 = rs137.bkGetInt(1);

              if (operators128 > retryCount134_int) {
                refOperatorOver.setValue(true);
              }
            }
            // Reports the database key, operator count and session count to the cloud register
            // server. A count whose limit is -1 is sent as 0.
            Request req139 = new CustomRequest2(MidClassName.License_MapDogUtil,
                MidMethodName.checkOverOperatorNum, devEnv, false, cloudServer124);
            String dsn140 = mBillContext.getEnv().getDSNWithNoPrefix();
            String url141 = SharedBundle.getProperties("server.db." + dsn140 + ".url", false);
            String user142 = SharedBundle.getProperties("server.db." + dsn140 + ".user", false);
            String localhostTag143 = "localhost";
            // The URL is rewritten when it contains "localhost" or a second decoded host token.
            // Both are replaced by the first listed MAC address, so the reported key carries this
            // machine's address instead of a loopback name.
            if (url141 != null && (url141.indexOf(localhostTag143) >= 0
                || url141.indexOf(RadixCodec4.decodeText("227581100048964821986865")) >= 0)) {
              String macAddr144 = (String) MachineCode4.listMacAddresses().get(0);
              String urlStage144 = StringUtil.replaceAll(url141, localhostTag143, macAddr144);
              urlStage144 = StringUtil.replaceAll(urlStage144,
                  RadixCodec4.decodeText("227581100048964821986865"), macAddr144);
              url141 = urlStage144;
            }
            req139.addPara(0, url141 + "_" + user142);
            req139.addPara(1, operators128);
            req139.addPara(2, sessions127);
            req139.addReturnArray();
            req139.request();
            byte[] retBytes145 = (byte[]) req139.getReturnValue();
            // The server replies with null when it accepts. Any bytes are deserialized into a
            // Throwable and thrown, which ends the check through the outer catch.
            if (retBytes145 != null) {
              throw (Throwable) ByteUtil.toObject(retBytes145);
            }
          }
        } else {
          // Local product license path: enforce session and operator limits
          ConnectionConfig pl146 = ProductLicenseRegistry2.find(dogType105);
          if (pl146 == null) {
            refSessionOver.setValue(true);
            refOperatorOver.setValue(true);
            refLimit.setValue(0);
          } else {
            Integer poolSize146 = pl146.poolSize;
            if (poolSize146 != -1) {
              refLimit.setValue(poolSize146);
              int allowed147 = poolSize146;
              String sql148 = "Select Count(*) From s_login ";
              BKRowSet rs148 = mBillContext.getDBM().getResultSet(sql148);
              rs148.bkFirst();
              int active148 = rs148.bkGetInt(1);
              // For example, with poolSize 10 and 11 rows in s_login, the rows are logged, the
              // session flag is raised and the operator comparison is skipped.
              if (active148 > allowed147) {
                logConcurrentUsers(mBillContext);
                refSessionOver.setValue(true);
                // the operator limit is not checked once sessions are over the limit
                break limitCheck;
              } else {
                MapLicenseSocketUtil.getInstance().updateUsage(mBillContext, dogType105,
                    active148);
                MapLicenseSocketUtil.getInstance();
                MapLicenseSocketUtil.throwIfBlocked();
              }
            }
            // Unlike the session limit, the operator limit is checked even when poolSize is -1.
            int retry149 = pl146.retryCount;
            if (retry149 != -1) {
              refLimit.setValue(retry149);
              String sql150 = "Select Count(*) as count from gp_operator where id<>-1 And (status = 0 or status = 1)";
              BKRowSet rs150 = mBillContext.getDBM().getResultSet(sql150);
              rs150.bkFirst();
              int active150 = rs150.bkGetInt(1);
              if (active150 > retry149) {
                refOperatorOver.setValue(true);
              }
            }
          }
        }

        // the current database type must be enabled by the license
        int intValue175 = mBillContext.getDBType();
        boolean flag176 = false;

        ConnectionConfig pl178 = ProductLicenseRegistry2.find(dogType105);
        if (pl178 != null) {
          // Each database type code maps to one boolean of the configuration. Codes other than 0,
          // 1, 2, 3 and 5 leave the flag false and always raise licenseCheckError. For example,
          // type 2 is allowed only if compressed is true.
          switch (intValue175) {
            case 0:
              flag176 = pl178.secure;
              break;
            case 1:
              flag176 = pl178.debug;
              break;
            case 2:
              flag176 = pl178.compressed;
              break;
            case 3:
              flag176 = pl178.encrypted;
              break;
            case 5:
              flag176 = pl178.cacheEnabled;
              break;
          }
          if (!flag176) {
            BKError err179 = MachineCode4.licenseCheckError("" + EnumDBType.parse(Integer.valueOf(intValue175)));
            err179.setErrCode(-999);
            throw err179;
          }
        }

        ConnectionConfig pl180 = ProductLicenseRegistry2.find(dogType105);
        if (pl180 != null) {
          // threadCount caps the number of comma-separated DSNs, and 0 or less disables the cap.
          // For example, three DSNs against a cap of 2 raise dsnLimitError with "3 > 2".
          int threadCount181 = pl180.threadCount;
          String dsnStr182 = EnvUtil.getAllDSN();
          String[] dsnParts183 = StringUtil.split(dsnStr182.trim(), ",");
          int actualCount184 = dsnParts183.length;
          if (actualCount184 > threadCount181 && threadCount181 > 0) {
            BKError limitErr185 = MachineCode4.dsnLimitError(
                "" + actualCount184 + " > " + threadCount181);
            limitErr185.setErrCode(-999);
            throw limitErr185;
          }
        }

        MapLicenseSocketUtil.getInstance();
        // An active map-socket state is itself a failure; its error is built by
        // MapLicenseSocketUtil and thrown with code -999.
        boolean mapActive186 = MapLicenseSocketUtil.isActive();
        if (mapActive186) {
          MapLicenseSocketUtil.getInstance();
          BKError stateErr187 = MapLicenseSocketUtil.buildStateError();
          stateErr187.setErrCode(-999);
          throw stateErr187;
        }

        ConnectionConfig pl188 = ProductLicenseRegistry2.find(dogType105);
        if (pl188 != null) {
          // localeName holds an expression evaluated in the bill context. Any non-blank result
          // becomes the text of the thrown error, and a blank result passes.
          String expression189 = pl188.localeName;
          if (!StringUtil.isBlankOrNull(expression189)) {
            String resultText190 = "" + mBillContext.evaluate(expression189, "");
            if (!StringUtil.isBlankOrNull(resultText190)) {
              BKError expressionErr190 = MachineCode4.newError(resultText190);
              expressionErr190.setErrCode(-999);
              throw expressionErr190;
            }
          }
        }
        productChecked = checkProductLicense(mBillContext, dogType105);
      }
      // Timing is logged only when no earlier step threw, and DebugUtil.error records it whatever
      // the outcome.
      long endTimeMillis191 = System.currentTimeMillis();
      long duration192 = endTimeMillis191 - startTimeMillis108;
      String timeLogPrefix193 = "check cost time : ";
      String timeLogSuffix194 = "ms";
      String cost_time_id195 = timeLogPrefix193 + duration192 + timeLogSuffix194;
      DebugUtil.error(cost_time_id195);

      boolean sessionOverValue = refSessionOver.getValue();
      boolean operatorOverValue = refOperatorOver.getValue();
      // When an overrun flag is set and the per-product check did not pass, the verifier gets a
      // final say. If it allows the context, the method returns without setting checkState, so the
      // next plain call checks again.
      boolean shouldProceed196 = sessionOverValue || operatorOverValue;
      if (shouldProceed196 && !productChecked) {
        int limitValue197 = refLimit.getValue();
        MBillContext contextCopy197 = mBillContext;
        // Both branches are the same except for the verifier class: LicenseCheckRule when
        // s_Registration exists, otherwise a plain LicenseVerifier.
        if (mBillContext.getDBM().isExistTable("s_Registration")) {
          LicenseVerifier checker198 = new LicenseCheckRule();
          boolean allowed199 = checker198.isAllowed(contextCopy197);
          if (!allowed199) {
            // A limit of 0 comes from a missing product configuration. Its error depends on
            // whether a dog file was found. Otherwise the operator overrun is reported before the
            // session overrun.
            if (limitValue197 == 0) {
              BKError err200;
              if (dogType105 == -1) {
                err200 = MachineCode4.sessionError();
              } else {
                err200 = MachineCode4.trialExpiredError();
              }
              err200.setErrCode(-999);
              throw err200;
            } else {
              Object limitBoolAndValue201 = refOperatorOver.getValue();
              boolean isOperatorOverLimit202 = (Boolean) limitBoolAndValue201;
              if (isOperatorOverLimit202) {
                BKError err203 = MachineCode4.dongleError();
                err203.setErrCode(-999);
                throw err203;
              }
              limitBoolAndValue201 = refSessionOver.getValue();
              boolean isSessionOverLimit204 = (Boolean) limitBoolAndValue201;
              if (isSessionOverLimit204) {
                BKError err205 = MachineCode4.dongleDataError();
                err205.setErrCode(-999);
                throw err205;
              }
              BKError err206 = MachineCode4.serverLicenseError();
              err206.setErrCode(-999);
              throw err206;
            }
          }
        } else {
          LicenseVerifier checker198 = new LicenseVerifier(contextCopy197);
          boolean allowed199 = checker198.isAllowed(contextCopy197);
          if (!allowed199) {

            if (limitValue197 == 0) {
              BKError err200;
              if (dogType105 == -1) {
                err200 = MachineCode4.sessionError();
              } else {
                err200 = MachineCode4.trialExpiredError();
              }
              err200.setErrCode(-999);
              throw err200;
            } else {
              Object limitBoolAndValue201 = refOperatorOver.getValue();
              boolean isOperatorOverLimit202 = (Boolean) limitBoolAndValue201;
              if (isOperatorOverLimit202) {
                BKError err203 = MachineCode4.dongleError();
                err203.setErrCode(-999);
                throw err203;
              }
              limitBoolAndValue201 = refSessionOver.getValue();
              boolean isSessionOverLimit204 = (Boolean) limitBoolAndValue201;
              if (isSessionOverLimit204) {
                BKError err205 = MachineCode4.dongleDataError();
                err205.setErrCode(-999);
                throw err205;
              }
              BKError err206 = MachineCode4.serverLicenseError();
              err206.setErrCode(-999);
              throw err206;
            }
          }
        }
      } else {
        // Reached when no flag was raised or the per-product check passed; later plain calls then
        // return at the baseline check.
        checkState = 985;
      }
    } catch (Throwable th207) {
      // The BKErrors thrown above also pass through here. Their stack traces are cleared,
      // RuntimeExceptions are rethrown unchanged, and anything else is wrapped in a
      // RuntimeException whose own trace is cleared too.
      th207.setStackTrace(new StackTraceElement[0]);
      if (th207 instanceof RuntimeException) {
        throw (RuntimeException) th207;
      }
      RuntimeException re208 = new RuntimeException(th207);
      re208.setStackTrace(new StackTraceElement[0]);
      throw re208;
    }
  }

  private static int readDogType() {
    // The path comes from the yigo.dog.file property, or defaults to a file named dog under the
    // server path.
    String defaultPath = System.getProperty("yigo.dog.file");
    String path2 = defaultPath;
    if (StringUtil.isBlankOrNull(defaultPath)) {
      path2 = SharedBundle.getServerPath() + File.separator + "dog";
    }
    File f = new File(path2);
    if (f.exists() || f.isFile()) {
      try {
        String dogContent = FileUtils.readFileToString(f, "utf-8");
        // The header must match exactly, including the CRLF line break. Everything after "type="
        // is parsed as one integer, so "[Type]\r\ntype=3" gives 3, while trailing text or a
        // newline makes parseInt fail.
        String dogPrefix = "[Type]\r\ntype=";
        int dogPrefixIndex = dogContent.indexOf(dogPrefix);
        if (dogPrefixIndex != -1) {
          try {
            String typeStr = dogContent.substring(dogPrefixIndex + dogPrefix.length());
            return Integer.parseInt(typeStr);
          } catch (Throwable t) {
            throw new RuntimeException("文件dog不正确或其它问题,请将dog文件发给软件支持人员.");
          }
        }
        throw new RuntimeException("文件dog不正确或其它问题,请将dog文件发给软件支持人员.");
      } catch (IOException e) {
        throw new RuntimeException("文件dog不正确或其它问题,请将dog文件发给软件支持人员.");
      }
    }
    // Only a missing file gives -1. A file that cannot be read or parsed raises a RuntimeException
    // asking for the file to be sent to support.
    return -1;
  }

  private static void applyLimits(MBillContext mBillContext, LicenseVerifier delegate,
      RefParameter<Integer> refLimit,
      RefParameter<Boolean> refSessionOver, RefParameter<Boolean> refOperatorOver) {
    RefParameter<Integer> ref226 = refLimit;
    // refLimit receives the licensed count; the over-limit flags are set when usage exceeds it
    int result221 = delegate.verifyLicense(mBillContext);
    ref226.setValue(result221);
    boolean licensed222 = delegate.licensed;
    if (!licensed222) {
      MBillContext ctx224 = mBillContext;
      int activeCount225 = countActiveOperators(ctx224);
      if (activeCount225 > result221) {
        refOperatorOver.setValue(true);
      }
    } else {
      int loginCount226 = countLoginSessions(mBillContext);
      if (loginCount226 > result221) {
        refSessionOver.setValue(true);
      }
    }

  }

  private static void logConcurrentUsers(MBillContext mBillContext) {
    try {
      // Writes every s_login row as column[value] pairs separated by tabs, one line per row, under
      // a header with the row count. Any failure is swallowed, so logging never interrupts the
      // check.
      String sql = "Select * From s_login ";
      BKRowSet rowSet = mBillContext.getDBM().getResultSet(sql);
      int actualSize = rowSet.bkSize();
      rowSet.bkFirst();
      String resultString = "";
      ResultSetMetaData metaData = rowSet.getMetaData();
      while (!rowSet.bkIsAfterLast()) {
        for (int i = 1; i <= metaData.getColumnCount(); i++) {
          String column = metaData.getColumnName(i);
          String value = rowSet.bkGetString(i);
          resultString += column + "[" + value
              + "]\t";
        }
        resultString += "\n";
        rowSet.bkNext();
      }
      DebugUtil.error("当前并发数为" + actualSize + ",超出并发用户数：\n" + resultString);
    } catch (Throwable throwable) {
      return;
    }
  }

  @SneakyThrows
  private static boolean checkProductLicense(MBillContext mBillContext, int deviceID) {
    // Returns false when there is no configuration, or when both maps are null. That keeps
    // productChecked false so the verifier fallback applies.
    ConnectionConfig license = ProductLicenseRegistry2.find(deviceID);

    boolean empty = false;

    if (license == null) {
      return false;
    }

    Map<String, Integer> productMap = license.aliases;
    Map<String, Integer> accountMap = license.tableAliases;

    empty = productMap == null;
    if (empty && accountMap == null) {
      return false;
    }

    // aliases maps a product code to its maximum sessions in S_ProductLogin. For example, a limit
    // of 5 with 6 sessions for that product throws an error naming the product and its limit.
    if (productMap != null) {
      String sqlS509 = "select count(sessionID) from S_ProductLogin where productCode=?";

      for (String key : productMap.keySet()) {
        BKRowSet rsS509 = ProductLoginInitDatabase.INSTANCE.getPrepareResultSet(mBillContext, sqlS509,
            new Object[] { key });
        rsS509.bkFirst();
        int count510 = rsS509.bkGetInt(1);

        int max511 = productMap.get(key);
        if (count510 > max511) {
          BKError err512 = MachineCode4.newError(
              "产品" + key + "的可用并发用户数为" + max511
                  + "，现已用完，请等待其它用户退出或和供应商联系购买更多用户。");
          err512.setErrCode(-999);
          throw err512;
        }
      }
    }
    boolean roleTable507 = mBillContext.getDBM().isExistTable("GP_ROLEROLE");

    if (accountMap != null) {
      Env env508 = mBillContext.getEnv();
      long sessionID = env508.getSessionID();
      // The registration limit is enforced only for a logged-in session whose operator ID is not 1
      // and whose user code is not "administrator" in any letter case.
      if (sessionID > 0 && env508.getOperatorID() != 1) {
        String operCode = env508.getUserCode();
        boolean eq = operCode.equalsIgnoreCase("administrator");
        if (!eq) {
          String sqlS509 = "select distinct OptID from GP_OptRole where roleID in (select roleID from SCM_RoleProduct where productCode=?) and OptID in (select ID from GP_Operator where status = 0 or status = 1)";
          // When GP_ROLEROLE exists, the query also follows sub-roles, which adds a second
          // placeholder, so the product code is bound twice.
          if (roleTable507) {
            sqlS509 = sqlS509
                + " or roleID in (select GP_RoleRole.roleID from GP_RoleRole join SCM_RoleProduct on GP_RoleRole.subRoleID = SCM_RoleProduct.roleID where productCode=?)";
          }

          for (String productCode : accountMap.keySet()) {
            Object[] param515;
            if (roleTable507) {
              param515 = new Object[] { productCode, productCode };
            } else {
              param515 = new Object[] { productCode };
            }

            BKRowSet prepareResultSet2 = mBillContext.getDBM().getPrepareResultSet(sqlS509, param515);
            int rowSize518 = prepareResultSet2.bkSize();
            int startIdx519 = accountMap.get(productCode);
            // tableAliases holds the registered-operator limit per product. When exceeded, the
            // message lists the operator codes and names the code of operator ID 1, or
            // "Administrator" if that row is missing, as the user to log in with.
            if (rowSize518 > startIdx519) {
              StringBuilder sb520 = new StringBuilder(1024);
              sb520.append("产品").append(productCode).append("的可注册用户数为")
                  .append(startIdx519).append("，现已注册");
              String sqlS520 = "select code from GP_Operator where ID in (" + sqlS509 + ")";
              BKRowSet rsS520 = mBillContext.getDBM().getPrepareResultSet(sqlS520,
                  param515);
              boolean isFirst521 = true;
              for (BKBookmark bookmark522 : rsS520.getAllBookmark()) {
                if (isFirst521) {
                  isFirst521 = false;
                } else {
                  sb520.append("，");
                }
                sb520.append(rsS520.bkGetObject(bookmark522, 1));
              }
              sb520.append("共计").append(rowSize518).append("位注册用户，请使用");
              rsS520 = mBillContext.getDBM().getResultSet(
                  "select code from GP_Operator where ID=1");
              if (rsS520.bkFirst()) {
                sb520.append(rsS520.bkGetString(1));
              } else {
                sb520.append("Administrator");
              }
              sb520.append("用户登录，修改用户权限，或和供应商联系购买更多用户。");
              BKError err523 = MachineCode4.newError(sb520.toString());
              err523.setErrCode(-999);
              throw err523;
            }
          }
        }
      }
    }
    String str511 = "select productCode from S_ProductLogin where sessionID=?";
    Env env512 = mBillContext.getEnv();
    BKRowSet prepareResultSet = ProductLoginInitDatabase.INSTANCE
        .getPrepareResultSet(mBillContext, str511, new Object[] { env512.getSessionID() });
    // Each product recorded for the current session must be reachable through the operator's
    // roles, including sub-roles when GP_ROLEROLE exists. Otherwise an S_ProductLogin error is
    // thrown.
    if (accountMap != null) {
      int filter514 = env512.getOperatorID();

      String str515 = "select distinct productCode from SCM_RoleProduct where roleID in (select roleID from GP_OptRole where optID=?)";
      if (roleTable507) {
        str515 = str515
            + " or roleID in (select subRoleID from GP_RoleRole where roleID in (select roleID from GP_OptRole where optID=?))";
      }
      Object[] param516;
      if (roleTable507) {
        param516 = new Object[] { filter514, filter514 };
      } else {
        param516 = new Object[] { filter514 };
      }
      BKRowSet prepareResultSet2 = mBillContext.getDBM().getPrepareResultSet(str515,
          param516);
      for (BKBookmark bookmark523 : prepareResultSet.getAllBookmark()) {
        String code524 = (String) prepareResultSet.bkGetObject(bookmark523, 1);
        BKBookmark[] bookmarks525 = prepareResultSet2.fastFilter(new IndexFilter[] {
            new IndexFilter("productCode", code524) }, null);
        if (bookmarks525 == null || bookmarks525.length == 0) {
          BKError err526 = MachineCode4.newError(
              "系统表S_ProductLogin错误，建议重启服务。若重启服务无效，请和示例软件公司联系。");
          err526.setErrCode(-999);
          throw err526;
        }
      }
    }
    // Each product of the session must appear in at least one of the two maps, otherwise it is
    // reported as unlicensed. Only then does the method return true.
    for (BKBookmark bookmark536 : prepareResultSet.getAllBookmark()) {
      String code537 = (String) prepareResultSet.bkGetObject(bookmark536, 1);
      if ((productMap == null || !productMap.containsKey(code537))
          && (accountMap == null || !accountMap.containsKey(code537))) {
        BKError err538 = MachineCode4
            .newError("产品" + code537 + "未授权，请和供应商联系。");
        err538.setErrCode(-999);
        throw err538;
      }
    }
    return true;
  }
}
