/*
 * Enforces licensing limits against the database behind a bill context, ending in a
 * RuntimeException when a limit is broken. check decides whether a context runs the check and
 * whether it is forced. runCheck reads the dog type: -1 selects the license-file or checker path,
 * and any other value selects limits from LicenseConfigs, which cover logins, operators, database
 * type, DSN count, an expression and per-product limits. The static checkedStamp is shared by all
 * calls, and a passing run sets it to 522 so later non-forced runs return at once. Most license
 * errors carry code -999, and their stack traces are cleared before they leave runCheck.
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

import lombok.SneakyThrows;
import org.apache.commons.io.FileUtils;

/**
 * Holds only static state and static methods; the package-private constructor is never needed by
 * callers of check.
 */
public final class LicenseGuard13 {

    // 522 marks a check that has passed
    private static int checkedStamp = 522 - 2;
    /**
     * Built once in the static initializer and passed as the environment of the remote request in
     * the cloud-register branch of runCheck.
     */
    private static final Env devEnv;

    static {
        try {
            ByteUtil.toBytes(new BKError(10, "ReadDog", "超出最大注册用户数"));
            ByteUtil.toBytes(new BKError(11, "ReadDog", "超出最大并发用户数"));
        } catch (Throwable e) {
        }
        new ConcurrentHashMap<String, String>();
        devEnv = new DevEnv();
    }

    LicenseGuard13() {
    }

    /**
     * Java's % keeps the sign of the hash code, so only non-negative codes can give 30; for
     * example, hash 552 gives 552 % 522 = 30 and runs a non-forced check.
     */
    public static void check(MBillContext billContext) {
        int hashCode = billContext.hashCode();
        // Sampled contexts run the check unless one has already passed
        if (hashCode % 522 == 30) {
            // A non-forced run returns at once when checkedStamp is already 522.
            runCheck(billContext, false);
        } else if (ActionThrottle.isThrottled10Min("s_Registration")) {
            // When isThrottled10Min returns true for "s_Registration", the run is forced and
            // ignores checkedStamp.
            runCheck(billContext, true);
        }

    }

    @SneakyThrows
    private static LicenseChecker68 createChecker(MBillContext billContext, int dogType) {
        LicenseChecker68 checker;
        if (dogType == -2) {
            checker = new LicenseChecker17();
        } else if (billContext.getDBM().isExistTable("s_Registration")) {
            checker = new LicenseChecker16();
        } else {
            checker = new LicenseChecker68(billContext);
        }

        return checker;
    }

    @SneakyThrows
    private static int countOperators(MBillContext billContext) {
        // Counts operators other than id -1 whose status is 0 or 1; a Count(*) query always
        // returns one row, so bkFirst lands on it and column 1 holds the number.
        BKRowSet bkRowSet = billContext.getDBM().getResultSet("Select Count(*) as count from gp_operator where id<>-1 And (status = 0 or status = 1)");
        bkRowSet.bkFirst();
        int result = bkRowSet.bkGetInt(1);
        return result;
    }

    @SneakyThrows
    private static int countLogins(MBillContext billContext) {
        // Counts every row of s_login with no filter, the same figure the inline login queries in
        // runCheck produce.
        BKRowSet bkRowSet = billContext.getDBM().getResultSet("Select Count(*) as count From s_login ");
        bkRowSet.bkFirst();
        int loginCount = bkRowSet.bkGetInt(1);
        return loginCount;
    }

    /**
     * With force false, the method returns at once when checkedStamp is 522; with force true, it
     * always runs the full check.
     */
    private static void runCheck(MBillContext billContext, boolean force) {
        if (checkedStamp == 522 && !force) {
            return;
        }
        try {
            // A missing env, a blank DSN or a missing DBM ends the check quietly without recording
            // a pass. An exception from these getters is printed and also ends the check.
            if (billContext.getEnv() == null || StringUtil.isBlankOrNull(billContext.getEnv().getDSNWithNoPrefix()) || billContext.getDBM() == null) {
                return;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return;
        }

        // The three RefParameters act as out-parameters shared with checkUserLimit: limitRef keeps
        // the last limit that was set, and the two flags record which count went over its limit.
        RefParameter limitRef = new RefParameter();
        RefParameter loginsExceeded = new RefParameter();
        RefParameter operatorsExceeded = new RefParameter();
        loginsExceeded.setValue(false);
        operatorsExceeded.setValue(false);
        // Becomes true only when checkProductLicense finishes without throwing, and that alone is
        // enough to record a pass below.
        boolean productsChecked = false;
        // readDogType is called outside the try block, so its RuntimeException reaches the caller
        // with its stack trace intact.
        int dogType = readDogType();

        try {
            long startTime = System.currentTimeMillis();
            // If this property is absent, getProperty returns null and toLowerCase throws, and the
            // catch below rethrows that as a RuntimeException.
            String systemProperty = System.getProperty(RadixCodec.decodeText("3490134879492992357")).toLowerCase();
            // -1 is the value readDogType returns when no dog file is found.
            if (dogType == -1) {
                // The license file is looked up in the config bill directory.
                File licenseFile = new File(SysFileBank.getConfigBillDirectory("") + File.separator + "yigo.lic");
                if (licenseFile.exists()) {
                    LicenseChecker17 fileChecker = new LicenseChecker17();
                    // When the license file exists, checkLicense2 must succeed before any user
                    // limit is read; otherwise an environment-mismatch error is thrown.
                    if (!fileChecker.checkLicense2(billContext)) {
                        throw HostIdentity2.environmentMismatchError("");
                    }

                    LicenseChecker68 checker = createChecker(billContext, -2);
                    // A limit of -1 skips the login count; otherwise, for example, a limit of 10
                    // with 11 rows in s_login logs those rows and sets the logins flag.
                    int maxUsers = checker.checkLicense(billContext);
                    limitRef.setValue(maxUsers);
                    if (maxUsers != -1) {
                        BKRowSet loginRows = billContext.getDBM().getResultSet("Select Count(*) From s_login ");
                        loginRows.bkFirst();
                        int loginCount = loginRows.bkGetInt(1);
                        if (loginCount > maxUsers) {
                            logConcurrentUsers(billContext);
                            loginsExceeded.setValue(true);
                        }
                    }
                } else {
                    // Without the license file, dogType is -1 here, so createChecker returns
                    // LicenseChecker16 or LicenseChecker68.
                    LicenseChecker68 checker = createChecker(billContext, dogType);
                    // Only when the property contains this marker must a non-unlimited checker
                    // also be confirmed by LicenseChecker46, or an invalid-file error is thrown.
                    if (systemProperty.contains(RadixCodec.decodeText("3492375958901454707"))) {
                        if (checker.isUnlimited(billContext)) {
                            checkUserLimit(billContext, checker, limitRef, operatorsExceeded, loginsExceeded);
                        } else {
                            LicenseChecker46 fallbackChecker = new LicenseChecker46();
                            if (fallbackChecker.checkLicense(billContext)) {
                                // If the DBM has gone missing, the run ends without counting users
                                // and without recording a pass.
                                if (billContext.getDBM() == null) {
                                    return;
                                }

                                checkUserLimit(billContext, checker, limitRef, operatorsExceeded, loginsExceeded);
                            } else {
                                throw HostIdentity2.invalidFileError();
                            }
                        }
                    } else {
                        checkUserLimit(billContext, checker, limitRef, operatorsExceeded, loginsExceeded);
                    }
                }
            } else {
                // A dog file is present, so limits come from the LicenseConfig for this dog type.
                // A non-empty cloudregisterserver entry in the shared bundle selects the
                // remote-reporting branch.
                boolean cloudRegister = false;
                ResourceBundle bundle = SharedBundle.getBundle();
                String registerServer = null;
                if (bundle.containsKey("server.cloudregisterserver")) {
                    registerServer = bundle.getString("server.cloudregisterserver");
                }

                cloudRegister = registerServer != null && registerServer.length() > 0;

                LicenseConfig config;
                if (cloudRegister) {
                    // If no config exists for the dog type, both flags are set and the limit is 0,
                    // which later produces the unknown-license or trial-expired error unless the
                    // checker allows the context.
                    if ((config = LicenseConfigs.findConfig(dogType)) != null) {
                        int loginCount = 0;
                        int maxLogins;
                        // maxLogins of -1 skips the login check, and loginCount then stays 0 in
                        // the remote request.
                        if ((maxLogins = config.maxLogins) != -1) {
                            limitRef.setValue(maxLogins);
                            loginCount = countLogins(billContext);
                            if (loginCount > maxLogins) {
                                logConcurrentUsers(billContext);
                                loginsExceeded.setValue(true);
                            } else {
                                // Within the limit, usage is reported first, and throwIfBlocked
                                // may then throw to stop the check.
                                MapLicenseSocketUtil.getInstance().updateUsage(billContext, dogType, loginCount);
                                MapLicenseSocketUtil.getInstance();
                                MapLicenseSocketUtil.throwIfBlocked();
                            }
                        }

                        int operatorCount = 0;
                        int maxOperators;
                        if ((maxOperators = config.maxOperators) != -1) {
                            // When both limits are set, the operator limit overwrites limitRef;
                            // for example, maxLogins 20 and maxOperators 50 leave 50.
                            limitRef.setValue(maxOperators);
                            operatorCount = countOperators(billContext);
                            if (operatorCount > maxOperators) {
                                operatorsExceeded.setValue(true);
                            }
                        }

                        // The register server receives the DSN identity and both counts, and its
                        // reply decides whether the check fails.
                        Request request = new ImplNameRequestCopy(MidClassName.License_MapDogUtil, MidMethodName.checkOverOperatorNum, devEnv, false, registerServer);
                        String dsn = billContext.getEnv().getDSNWithNoPrefix();
                        String dbUrl = SharedBundle.getProperties("server.db." + dsn + ".url", false);
                        String dbUser = SharedBundle.getProperties("server.db." + dsn + ".user", false);
                        // A URL that names localhost, or the second encoded host name, has that
                        // name replaced by the first entry of HostIdentity2.getMacList before it
                        // is sent.
                        if (null != dbUrl && (dbUrl.indexOf("localhost") >= 0 || dbUrl.indexOf(RadixCodec.decodeText("227581100048964821986865")) >= 0)) {
                            String host = (String) HostIdentity2.getMacList().get(0);
                            dbUrl = StringUtil.replaceAll(dbUrl, "localhost", host);
                            dbUrl = StringUtil.replaceAll(dbUrl, RadixCodec.decodeText("227581100048964821986865"), host);
                        }

                        request.addPara(0, dbUrl + "_" + dbUser);
                        request.addPara(1, operatorCount);
                        request.addPara(2, loginCount);
                        request.addReturnArray();
                        request.request();
                        // A null reply means the server accepted the counts. Otherwise the bytes
                        // are a serialized Throwable, which is rebuilt and thrown.
                        Object returnValue = request.getReturnValue();
                        if (returnValue != null) {
                            byte[] errorBytes = (byte[]) returnValue;
                            Throwable remoteError = (Throwable) ByteUtil.toObject(errorBytes);
                            throw remoteError;
                        }
                    } else {
                        loginsExceeded.setValue(true);
                        operatorsExceeded.setValue(true);
                        limitRef.setValue(0);
                    }
                } else if ((config = LicenseConfigs.findConfig(dogType)) != null) {
                    // Once the login limit is exceeded the operator limit is not checked
                    boolean loginLimitHit = false;
                    int maxLogins;
                    if ((maxLogins = config.maxLogins) != -1) {
                        limitRef.setValue(maxLogins);
                        // This is the same s_login count as countLogins, read inline.
                        BKRowSet loginRows = billContext.getDBM().getResultSet("Select Count(*) From s_login ");
                        loginRows.bkFirst();
                        int loginCount = loginRows.bkGetInt(1);
                        if (loginCount > maxLogins) {
                            logConcurrentUsers(billContext);
                            loginsExceeded.setValue(true);
                            loginLimitHit = true;
                        } else {
                            MapLicenseSocketUtil.getInstance().updateUsage(billContext, dogType, loginCount);
                            MapLicenseSocketUtil.getInstance();
                            MapLicenseSocketUtil.throwIfBlocked();
                        }
                    }

                    int maxOperators;
                    // loginLimitHit stops the operator count, so limitRef keeps the login limit
                    // for the error choice below.
                    if (!loginLimitHit && (maxOperators = config.maxOperators) != -1) {
                        limitRef.setValue(maxOperators);
                        int operatorCount = countOperators(billContext);
                        if (operatorCount > maxOperators) {
                            operatorsExceeded.setValue(true);
                        }
                    }
                } else {
                    loginsExceeded.setValue(true);
                    operatorsExceeded.setValue(true);
                    limitRef.setValue(0);
                }

                // The checks that follow apply to both the cloud and the local branch, and each
                // looks the config up again; a missing config skips that check.
                int dbType = billContext.getDBType();
                if ((config = LicenseConfigs.findConfig(dogType)) != null) {
                    boolean dbAllowed = false;
                    // Only types 0, 1, 2, 3 and 5 map to a flag. Any other type leaves dbAllowed
                    // false and is rejected with an error that names the parsed type.
                    switch (dbType) {
                        case 0:
                            dbAllowed = config.allowDb0;
                            break;
                        case 1:
                            dbAllowed = config.allowDb1;
                            break;
                        case 2:
                            dbAllowed = config.allowDb2;
                            break;
                        case 3:
                            dbAllowed = config.allowDb3;
                            break;
                        case 5:
                            dbAllowed = config.allowDb5;
                    }

                    if (!dbAllowed) {
                        BKError dbError = HostIdentity2.verifyFailedError("" + EnumDBType.parse(Integer.valueOf(dbType)));
                        dbError.setErrCode(-999);
                        throw dbError;
                    }
                }

                if ((config = LicenseConfigs.findConfig(dogType)) != null) {
                    // A maxDsnCount of 0 or less disables the check; for example, "a,b,c" with a
                    // maximum of 2 fails with the detail "3 > 2".
                    int maxDsnCount = config.maxDsnCount;
                    String allDsn = EnvUtil.getAllDSN();
                    String[] dsnNames = StringUtil.split(allDsn.trim(), ",");
                    int dsnCount = dsnNames.length;
                    if (dsnCount > maxDsnCount && maxDsnCount > 0) {
                        BKError dsnError = HostIdentity2.dsnLimitError(dsnCount + " > " + maxDsnCount);
                        dsnError.setErrCode(-999);
                        throw dsnError;
                    }
                }

                MapLicenseSocketUtil.getInstance();
                // While MapLicenseSocketUtil reports an active state, an error built from that
                // state is thrown.
                if (MapLicenseSocketUtil.isActive()) {
                    MapLicenseSocketUtil.getInstance();
                    BKError stateError = MapLicenseSocketUtil.buildStateError();
                    stateError.setErrCode(-999);
                    throw stateError;
                }

                if ((config = LicenseConfigs.findConfig(dogType)) != null) {
                    // The configured expression is evaluated in the bill context. A non-blank
                    // result becomes the error message, and a blank result lets the check go on.
                    String expression = config.expression;
                    if (!StringUtil.isBlankOrNull(expression)) {
                        String message = "" + billContext.evaluate(expression, "");
                        if (!StringUtil.isBlankOrNull(message)) {
                            BKError expressionError = HostIdentity2.createError(message);
                            expressionError.setErrCode(-999);
                            throw expressionError;
                        }
                    }
                }

                // Product limits are checked last, and any violation throws before this
                // assignment.
                productsChecked = checkProductLicense(billContext, dogType);
            }

            long endTime = System.currentTimeMillis();
            // The elapsed time is written through DebugUtil.error on every run that reaches this
            // line.
            DebugUtil.error("check cost time : " + (endTime - startTime) + "ms");
            // A pass needs both flags false, or a completed product check, and then sets
            // checkedStamp to 522 for later non-forced runs.
            if (!((Boolean) loginsExceeded.getValue()).booleanValue() && !((Boolean) operatorsExceeded.getValue()).booleanValue() || productsChecked) {
                checkedStamp = 522;
                return;
            }

            int limit = ((Integer) limitRef.getValue()).intValue();
            LicenseChecker68 checker;
            // A fresh checker is chosen by the same table test createChecker uses for dog types
            // other than -2.
            if (billContext.getDBM().isExistTable("s_Registration")) {
                checker = new LicenseChecker16();
            } else {
                checker = new LicenseChecker68(billContext);
            }

            // When the checker refuses, the error is chosen in a fixed order: limit 0 first, then
            // exceeded operators, then exceeded logins, and finally a generic invalid-license
            // error.
            if (!checker.isAllowed(billContext)) {
                if (limit == 0) {
                    BKError licenseError;
                    if (dogType == -1) {
                        licenseError = HostIdentity2.unknownLicenseError();
                    } else {
                        licenseError = HostIdentity2.trialExpiredError();
                    }

                    licenseError.setErrCode(-999);
                    throw licenseError;
                }

                if (((Boolean) operatorsExceeded.getValue()).booleanValue()) {
                    BKError operatorError = HostIdentity2.dataCorruptError();
                    operatorError.setErrCode(-999);
                    throw operatorError;
                }

                if (((Boolean) loginsExceeded.getValue()).booleanValue()) {
                    BKError loginError = HostIdentity2.keyMismatchError();
                    loginError.setErrCode(-999);
                    throw loginError;
                }

                BKError invalidError = HostIdentity2.licenseInvalidError();
                invalidError.setErrCode(-999);
                throw invalidError;
            }

        } catch (Throwable e) {
            // Every failure inside the try block leaves with an empty stack trace.
            // RuntimeExceptions are rethrown as they are, and any other Throwable is wrapped in a
            // RuntimeException whose own trace is cleared as well.
            e.setStackTrace(new StackTraceElement[0]);
            if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            }

            RuntimeException wrapped = new RuntimeException(e);
            wrapped.setStackTrace(new StackTraceElement[0]);
            throw wrapped;
        }
    }

    /**
     * The dog path comes from a system property or defaults to "dog" under the server path. -1 is
     * returned when no file is found; otherwise the type is parsed from the text.
     */
    private static int readDogType() {
        String dogPath = System.getProperty("yigo.dog.file");
        if (StringUtil.isBlankOrNull(dogPath)) {
            dogPath = SharedBundle.getServerPath() + File.separator + "dog";
        }

        File dogFile = new File(dogPath);
        if (!dogFile.exists() && !dogFile.isFile()) {
            return -1;
        } else {
            String content;
            try {
                content = FileUtils.readFileToString(dogFile, "utf-8");
            } catch (IOException e) {
                throw new RuntimeException("文件dog不正确或其它问题,请将dog文件发给软件支持人员.");
            }

            // The marker needs CRLF line endings, and everything after it up to the end of the
            // file must parse as an int; for example, "[Type]\r\ntype=3" gives 3, while a trailing
            // newline makes parseInt throw and yields the dog-file error.
            String typeMarker = "[Type]\r\ntype=";
            int markerIndex = content.indexOf(typeMarker);
            if (markerIndex == -1) {
                throw new RuntimeException("文件dog不正确或其它问题,请将dog文件发给软件支持人员.");
            } else {
                try {
                    return Integer.parseInt(content.substring(markerIndex + typeMarker.length()));
                } catch (Throwable e) {
                    throw new RuntimeException("文件dog不正确或其它问题,请将dog文件发给软件支持人员.");
                }
            }
        }
    }

    /**
     * checkLicense supplies the limit stored in limitRef. The checker's unlimited field then
     * decides which count is compared: operators when it is false, logins when it is true.
     */
    private static void checkUserLimit(MBillContext billContext, LicenseChecker68 checker, RefParameter limitRef, RefParameter operatorsExceeded, RefParameter loginsExceeded) {

        int maxUsers = checker.checkLicense(billContext);
        limitRef.setValue(maxUsers);
        if (!checker.unlimited) {
            int operatorCount = countOperators(billContext);
            if (operatorCount > maxUsers) {
                operatorsExceeded.setValue(true);
            }
        } else {
            int loginCount = countLogins(billContext);
            if (loginCount > maxUsers) {
                loginsExceeded.setValue(true);
            }
        }

    }

    /**
     * Writes every s_login row to the error log, one row per line as tab-separated column[value]
     * pairs, with the row count in the header. Any failure is ignored, so logging never stops the
     * check.
     */
    private static void logConcurrentUsers(MBillContext billContext) {
        try {
            BKRowSet bkRowSet = billContext.getDBM().getResultSet("Select * From s_login ");
            int size = bkRowSet.bkSize();
            bkRowSet.bkFirst();
            String userList = "";

            for (ResultSetMetaData md = bkRowSet.getMetaData(); !bkRowSet.bkIsAfterLast(); bkRowSet.bkNext()) {
                for (int i = 1; i <= md.getColumnCount(); ++i) {
                    userList = userList + md.getColumnName(i) + "[" + bkRowSet.bkGetString(i) + "]\t";
                }
                userList = userList + "\n";
            }
            DebugUtil.error("当前并发数为" + size + ",超出并发用户数：\n" + userList);
        } catch (Throwable e) {
            return;
        }

    }

    @SneakyThrows
    private static boolean checkProductLicense(MBillContext biilContext, int dogType) {
        LicenseConfig config = LicenseConfigs.findConfig(dogType);
        if (config == null) {
            return false;
        } else {
            Map<String, Integer> productLimits = config.productLimits;
            Map<String, Integer> productRegLimits = config.productRegLimits;
            if (productLimits == null && productRegLimits == null) {
                return false;
            } else {
                if (productLimits != null) {
                    // For each product with a session limit, S_ProductLogin sessions are counted;
                    // for example, a limit of 5 with 6 sessions throws the used-up message.
                    String sqlProductCount = "select count(sessionID) from S_ProductLogin where productCode=?";
                    BKRowSet rsProductCount = null;

                    for (String productCode : productLimits.keySet()) {
                        rsProductCount = ProductLoginInitDatabase.INSTANCE.getPrepareResultSet(biilContext, sqlProductCount, new Object[]{productCode});
                        rsProductCount.bkFirst();
                        int activeCount = rsProductCount.bkGetInt(1);
                        int limit = (Integer) productLimits.get(productCode);
                        if (activeCount > limit) {
                            BKError err = HostIdentity2.createError("产品" + productCode + "的可用并发用户数为" + limit + "，现已用完，请等待其它用户退出或和供应商联系购买更多用户。");
                            err.setErrCode(-999);
                            throw err;
                        }
                    }
                }

                // The GP_ROLEROLE check decides whether the queries below add a sub-role clause,
                // and each added clause needs one more bound parameter.
                boolean hasRoleRoleTable = biilContext.getDBM().isExistTable("GP_ROLEROLE");
                Env env;
                // Registration limits apply only to a logged-in session (session ID above 0) whose
                // operator ID is not 1 and whose user code is not "administrator", ignoring case.
                if (productRegLimits != null && (env = biilContext.getEnv()).getSessionID() > 0 && env.getOperatorID() != 1 && !env.getUserCode().equalsIgnoreCase("administrator")) {
                    String sqlOperatorCount = "select distinct OptID from GP_OptRole where roleID in (select roleID from SCM_RoleProduct where productCode=?) and OptID in (select ID from GP_Operator where status = 0 or status = 1)";
                    if (hasRoleRoleTable) {
                        sqlOperatorCount = sqlOperatorCount + " or roleID in (select GP_RoleRole.roleID from GP_RoleRole join SCM_RoleProduct on GP_RoleRole.subRoleID = SCM_RoleProduct.roleID where productCode=?)";
                    }

                    BKRowSet rsOperatorCount = null;

                    for (String productCode : productRegLimits.keySet()) {
                        Object[] args = null;
                        if (hasRoleRoleTable) {
                            args = new Object[]{productCode, productCode};
                        } else {
                            args = new Object[]{productCode};
                        }

                        rsOperatorCount = biilContext.getDBM().getPrepareResultSet(sqlOperatorCount, args);
                        // The registered count is the number of distinct operator IDs the query
                        // returns for the product.
                        int registeredCount = rsOperatorCount.bkSize();
                        int limit = (Integer) productRegLimits.get(productCode);
                        if (registeredCount > limit) {
                            // The same query, wrapped as a subquery with the same arguments, lists
                            // the codes of the registered operators for the message.
                            String sqlcode = "select code from GP_Operator where ID in (" + sqlOperatorCount + ")";
                            BKRowSet tmprsOperatorCount = biilContext.getDBM().getPrepareResultSet(sqlcode, args);
                            StringBuilder builder = new StringBuilder(1024);
                            builder.append("产品").append(productCode).append("的可注册用户数为").append(limit).append("，现已注册");
                            boolean isFirst = true;

                            for (BKBookmark bookmark : tmprsOperatorCount.getAllBookmark()) {
                                if (isFirst) {
                                    isFirst = false;
                                } else {
                                    builder.append("，");
                                }

                                builder.append(tmprsOperatorCount.bkGetObject(bookmark, 1));
                            }

                            builder.append("共计").append(registeredCount).append("位注册用户，请使用");
                            BKRowSet rsAdmin = biilContext.getDBM().getResultSet("select code from GP_Operator where ID=1");
                            // The message names the code of operator ID 1, or the text
                            // "Administrator" when that row is missing.
                            if (rsAdmin.bkFirst()) {
                                builder.append(rsAdmin.bkGetString(1));
                            } else {
                                builder.append("Administrator");
                            }

                            builder.append("用户登录，修改用户权限，或和供应商联系购买更多用户。");
                            BKError err = HostIdentity2.createError(builder.toString());
                            err.setErrCode(-999);
                            throw err;
                        }
                    }
                }

                // These are the products the current session is logged into, and both loops below
                // walk this same row set.
                String sqlProductLogin = "select productCode from S_ProductLogin where sessionID=?";
                Env loginEnv = biilContext.getEnv();
                Object arg = loginEnv.getSessionID();
                BKRowSet rsProductLogin = ProductLoginInitDatabase.INSTANCE.getPrepareResultSet(biilContext, sqlProductLogin, new Object[]{arg});
                if (productRegLimits != null) {
                    // Products granted to the operator through roles, and through sub-roles when
                    // the table exists. Each product of the session must appear among them, or the
                    // S_ProductLogin error is thrown.
                    String sqlUserProducts = "select distinct productCode from SCM_RoleProduct where roleID in (select roleID from GP_OptRole where optID=?)";
                    if (hasRoleRoleTable) {
                        sqlUserProducts = sqlUserProducts + " or roleID in (select subRoleID from GP_RoleRole where roleID in (select roleID from GP_OptRole where optID=?))";
                    }

                    int userID = loginEnv.getOperatorID();
                    Object[] args = null;
                    if (hasRoleRoleTable) {
                        args = new Object[]{userID, userID};
                    } else {
                        args = new Object[]{userID};
                    }

                    BKRowSet rsUserProducts = biilContext.getDBM().getPrepareResultSet(sqlUserProducts, args);
                    BKBookmark[] fastFilterBookmarks;
                    for (BKBookmark bookmark : rsProductLogin.getAllBookmark()) {
                        String productCode = (String) rsProductLogin.bkGetObject(bookmark, 1);
                        // fastFilter returns the bookmarks whose productCode equals the session's
                        // product; null or empty means the operator has no role granting it.
                        fastFilterBookmarks = rsUserProducts.fastFilter(new IndexFilter[]{new IndexFilter("productCode", productCode)}, null);
                        if (fastFilterBookmarks == null || fastFilterBookmarks.length == 0) {
                            BKError err = HostIdentity2.createError("系统表S_ProductLogin错误，建议重启服务。若重启服务无效，请和示例厂商联系。");
                            err.setErrCode(-999);
                            throw err;
                        }
                    }
                }

                // Every product the session is logged into must be a key in at least one of the
                // two limit maps, or it is reported as unlicensed.
                for (BKBookmark bookmark : rsProductLogin.getAllBookmark()) {
                    String productCode = (String) rsProductLogin.bkGetObject(bookmark, 1);
                    if ((productLimits == null || !productLimits.containsKey(productCode)) && (productRegLimits == null || !productRegLimits.containsKey(productCode))) {
                        BKError err = HostIdentity2.createError("产品" + productCode + "未授权，请和供应商联系。");
                        err.setErrCode(-999);
                        throw err;
                    }
                }

                // Reaching this line means every product check passed, which on its own lets
                // runCheck record a pass.
                return true;
            }
        }
    }

}
