/*
 * Enforces license limits for an ERP bill context: the three public entry points run an unforced
 * check on a sampled condition, or a forced one when ActionThrottle reports the ten-minute window
 * for "s_Registration". doCheck reads the dog file to pick a mode; either it uses a license-file
 * or checker-based user limit, or it reads LicenseConfigRegistry data and checks session,
 * operator, database type, DSN count, socket state, gateway expression and product limits. The
 * shared checkRound flag turns later unforced calls into no-ops once a check passes. Every failure
 * leaves doCheck as an unchecked exception with an emptied stack trace.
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
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.io.FileUtils;

public final class LicenseGuard14 {
    /**
     * Environment handed to the remote register-server request in doCheck; built once in the
     * static initializer.
     */
    private static final Env devEnv;
    // Set to 623 once a full check has passed; afterwards only forced checks run.
    private static int checkRound = 621;

    static {
        // Serializes two prebuilt BKError objects and discards the bytes; any failure here is
        // swallowed so class loading never fails on it.
        try {
            ByteUtil.toBytes(new BKError(10, "ReadDog", "\u8d85\u51fa\u6700\u5927\u6ce8\u518c\u7528\u6237\u6570"));
            ByteUtil.toBytes(new BKError(11, "ReadDog", "\u8d85\u51fa\u6700\u5927\u5e76\u53d1\u7528\u6237\u6570"));
        } catch (Throwable throwable) {
        }
        new ConcurrentHashMap<>();
        devEnv = new DevEnv();
    }

    /**
     * Package-private and empty; every member is static, so the class is used only through its
     * static entry points.
     */
    LicenseGuard14() {
    }

    /**
     * Unforced check when the current millisecond count leaves remainder 16 modulo 623, e.g. 639 %
     * 623 = 16; otherwise a forced check only when the throttle says so.
     */
    public static void checkByMillis(MBillContext mBillContext) {
        if (System.currentTimeMillis() % 623L == 16L) {
            LicenseGuard14.doCheck(mBillContext, false);
            return;
        }
        if (ActionThrottle.isThrottled10Min("s_Registration")) {
            LicenseGuard14.doCheck(mBillContext, true);
        }
    }

    /**
     * Same pattern keyed on the context's hash code; Java's remainder takes the dividend's sign,
     * so a negative hash never yields 30 and such contexts rely on the throttle path.
     */
    public static void checkByHash(MBillContext mBillContext) {
        int hashCode = mBillContext.hashCode();
        if (hashCode % 623 == 30) {
            LicenseGuard14.doCheck(mBillContext, false);
            return;
        }
        if (ActionThrottle.isThrottled10Min("s_Registration")) {
            LicenseGuard14.doCheck(mBillContext, true);
        }
    }

    /**
     * Same pattern keyed on System.nanoTime(), remainder 42 modulo 623.
     */
    public static void checkByNano(MBillContext mBillContext) {
        if (System.nanoTime() % 623L == 42L) {
            LicenseGuard14.doCheck(mBillContext, false);
            return;
        }
        if (ActionThrottle.isThrottled10Min("s_Registration")) {
            LicenseGuard14.doCheck(mBillContext, true);
        }
    }

    private static void doCheck(MBillContext mBillContext, boolean force) {
        // After a passing check set checkRound to 623, unforced calls return here at once; forced
        // calls still run the full check.
        if (checkRound == 623 && !force) {
            return;
        }
        try {
            // Without an environment, a DSN or a database manager there is nothing to count
            // against, so the check quietly does nothing; a failure while asking is printed and
            // likewise ignored.
            if (mBillContext.getEnv() == null || StringUtil.isBlankOrNull(mBillContext.getEnv().getDSNWithNoPrefix())
                    || mBillContext.getDBM() == null) {
                return;
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            return;
        }
        // Mutable holders so checkUserLimit can report the limit and both exceeded flags back to
        // this method; limit holds the last limit read.
        RefParameter limit = new RefParameter();
        RefParameter sessionsExceeded = new RefParameter();
        RefParameter operatorsExceeded = new RefParameter();
        sessionsExceeded.setValue(false);
        operatorsExceeded.setValue(false);
        boolean productsChecked = false;
        // -1 means no dog file at the configured path, which selects the license-file or
        // checker-based branch below; any other value keys LicenseConfigRegistry.
        int dogType = LicenseGuard14.readDogType();
        try {
            long startTime = System.currentTimeMillis();
            // A missing system property makes toLowerCase throw, and the outer catch rethrows that
            // as the method's failure.
            String propertyValue = System.getProperty(BaseCodec.decodeText("3490134879492992357")).toLowerCase();
            if (dogType == -1) {
                // A license file in the config bill directory takes priority in the no-dog case:
                // it must pass FileLicenseChecker before its count limit is applied.
                File licenseFile = new File(SysFileBank.getConfigBillDirectory("") + File.separator + "yigo.lic");
                if (licenseFile.exists()) {
                    FileLicenseChecker fileLicenseChecker = new FileLicenseChecker();
                    if (!fileLicenseChecker.checkLicense(mBillContext)) {
                        throw HostIdentity3.createConfigMismatchError("");
                    }
                    LicenseChecker78 checker = LicenseGuard14.createChecker(mBillContext, -2);
                    int maxCount = checker.verifyLicense(mBillContext);
                    limit.setValue(maxCount);
                    // A limit of -1 means unlimited, so the s_login count is skipped; otherwise
                    // more rows than the limit, e.g. 12 rows against 10, flags sessions as
                    // exceeded after logging the current logins.
                    if (maxCount != -1) {
                        BKRowSet rowSet = mBillContext.getDBM().getResultSet("Select Count(*) From s_login ");
                        rowSet.bkFirst();
                        if (rowSet.bkGetInt(1) > maxCount) {
                            LicenseGuard14.logOverSessions(mBillContext);
                            sessionsExceeded.setValue(true);
                        }
                    }
                } else {
                    LicenseChecker78 checker = LicenseGuard14.createChecker(mBillContext, dogType);
                    // When the property carries the matched token, a checker that has no user
                    // license falls back to LicenseCheck8, which must pass before the user limit
                    // is checked.
                    if (propertyValue.contains(BaseCodec.decodeText("3492375958901454707"))) {
                        if (checker.isUserLicensed(mBillContext)) {
                            LicenseGuard14.checkUserLimit(mBillContext, checker, limit, operatorsExceeded, sessionsExceeded);
                        } else {
                            if (!new LicenseCheck8().checkLicense(mBillContext)) {
                                throw HostIdentity3.createFileMissingError();
                            }
                            // The database manager is re-read after LicenseCheck8 ran; if it is
                            // gone the check ends without a verdict.
                            if (mBillContext.getDBM() == null) {
                                return;
                            }
                            LicenseGuard14.checkUserLimit(mBillContext, checker, limit, operatorsExceeded, sessionsExceeded);
                        }
                    } else {
                        LicenseGuard14.checkUserLimit(mBillContext, checker, limit, operatorsExceeded, sessionsExceeded);
                    }
                }
            } else {
                // Labeled block so the local branch can skip its remaining limit checks once
                // sessions are exceeded, while still running the database type, DSN, socket,
                // gateway and product checks after it.
                checkLimits: {
                    ResourceBundle bundle = SharedBundle.getBundle();
                    // A non-empty server.cloudregisterserver setting switches to the variant that
                    // also reports counts to that server.
                    String registerServer = !bundle.containsKey("server.cloudregisterserver") ? null : bundle.getString("server.cloudregisterserver");
                    boolean useRegisterServer = registerServer != null && registerServer.length() > 0;
                    if (useRegisterServer) {
                        LicenseData licenseData = LicenseConfigRegistry.get(dogType);
                        // No license data for this dog type counts as both limits exceeded with a
                        // zero limit, which later selects the missing-dongle or trial-used-up
                        // error.
                        if (licenseData == null) {
                            sessionsExceeded.setValue(true);
                            operatorsExceeded.setValue(true);
                            limit.setValue(0);
                        } else {
                            int sessionCount = 0;
                            // maxUsers is compared with the s_login row count; under the limit the
                            // usage is reported to MapLicenseSocketUtil, which may itself throw if
                            // usage is blocked.
                            if (licenseData.maxUsers != -1) {
                                limit.setValue(licenseData.maxUsers);
                                sessionCount = LicenseGuard14.countSessions(mBillContext);
                                if (sessionCount > licenseData.maxUsers) {
                                    LicenseGuard14.logOverSessions(mBillContext);
                                    sessionsExceeded.setValue(true);
                                } else {
                                    MapLicenseSocketUtil.getInstance().updateUsage(mBillContext, dogType, sessionCount);
                                    MapLicenseSocketUtil.getInstance().throwIfBlocked();
                                }
                            }
                            int operatorCount = 0;
                            // maxSessions is compared with the active operator count; when both
                            // limits are set, limit ends up holding this second value, e.g.
                            // maxUsers 10 and maxSessions 5 leave 5.
                            if (licenseData.maxSessions != -1) {
                                limit.setValue(licenseData.maxSessions);
                                operatorCount = LicenseGuard14.countOperators(mBillContext);
                                if (operatorCount > licenseData.maxSessions) {
                                    operatorsExceeded.setValue(true);
                                }
                            }
                            // Unlike the local branch, this path goes on after exceeded sessions
                            // and always sends the key url_user plus both counts; a count stays 0
                            // when its limit is -1.
                            Request request = new ImplRequest8(MidClassName.License_MapDogUtil, MidMethodName.checkOverOperatorNum, devEnv, false, registerServer);
                            String dsn = mBillContext.getEnv().getDSNWithNoPrefix();
                            String url = SharedBundle.getProperties("server.db." + dsn + ".url", false);
                            String user = SharedBundle.getProperties("server.db." + dsn + ".user", false);
                            // A local host name in the database URL is replaced with the first
                            // entry from HostIdentity3.getMacAddresses(), so the server receives a
                            // host-specific key rather than a generic one.
                            if (url != null && (url.indexOf("localhost") >= 0 || url.indexOf(BaseCodec.decodeText("227581100048964821986865")) >= 0)) {
                                String address = (String) HostIdentity3.getMacAddresses().get(0);
                                url = StringUtil.replaceAll(url, "localhost", address);
                                url = StringUtil.replaceAll(url, BaseCodec.decodeText("227581100048964821986865"), address);
                            }
                            request.addPara(0, url + "_" + user);
                            request.addPara(1, Integer.valueOf(operatorCount));
                            request.addPara(2, Integer.valueOf(sessionCount));
                            request.addReturnArray();
                            request.request();
                            // A non-null reply is a serialized throwable from the server and is
                            // rethrown as is; null means the server accepted the counts.
                            byte[] returnValue = (byte[]) request.getReturnValue();
                            if (returnValue != null) {
                                throw (Throwable) ByteUtil.toObject(returnValue);
                            }
                        }
                    } else {
                        LicenseData licenseData = LicenseConfigRegistry.get(dogType);
                        if (licenseData == null) {
                            sessionsExceeded.setValue(true);
                            operatorsExceeded.setValue(true);
                            limit.setValue(0);
                        } else {
                            if (licenseData.maxUsers != -1) {
                                limit.setValue(licenseData.maxUsers);
                                BKRowSet rowSet = mBillContext.getDBM().getResultSet("Select Count(*) From s_login ");
                                rowSet.bkFirst();
                                int sessionCount = rowSet.bkGetInt(1);
                                if (sessionCount > licenseData.maxUsers) {
                                    LicenseGuard14.logOverSessions(mBillContext);
                                    sessionsExceeded.setValue(true);
                                    // Skips the usage report and the operator check; the flags set
                                    // so far decide the outcome.
                                    break checkLimits;
                                }
                                MapLicenseSocketUtil.getInstance().updateUsage(mBillContext, dogType, sessionCount);
                                MapLicenseSocketUtil.getInstance().throwIfBlocked();
                            }
                            if (licenseData.maxSessions != -1) {
                                limit.setValue(licenseData.maxSessions);
                                if (LicenseGuard14.countOperators(mBillContext) > licenseData.maxSessions) {
                                    operatorsExceeded.setValue(true);
                                }
                            }
                        }
                    }
                }
                // Each database type code reads its own flag from the license data; any code other
                // than 0, 1, 2, 3 or 5 leaves dbAllowed false and is refused.
                int dbType = mBillContext.getDBType();
                LicenseData dbLicenseData = LicenseConfigRegistry.get(dogType);
                if (dbLicenseData != null) {
                    boolean dbAllowed = false;
                    switch (dbType) {
                        case 0: {
                            dbAllowed = dbLicenseData.allowImport;
                            break;
                        }
                        case 1: {
                            dbAllowed = dbLicenseData.trialMode;
                            break;
                        }
                        case 2: {
                            dbAllowed = dbLicenseData.allowPrint;
                            break;
                        }
                        case 3: {
                            dbAllowed = dbLicenseData.allowExport;
                            break;
                        }
                        case 5: {
                            dbAllowed = dbLicenseData.strictMode;
                            break;
                        }
                        default:
                            break;
                    }
                    if (!dbAllowed) {
                        BKError error = HostIdentity3.createHostMismatchError("" + EnumDBType.parse(Integer.valueOf(dbType)));
                        error.setErrCode(-999);
                        throw error;
                    }
                }
                LicenseData dsnLicenseData = LicenseConfigRegistry.get(dogType);
                if (dsnLicenseData != null) {
                    // The timeout field caps the number of configured DSNs, enforced only when
                    // positive; e.g. "a,b,c" against 2 raises an error with detail "3 > 2".
                    int maxDsnCount = dsnLicenseData.timeout;
                    String allDSN = EnvUtil.getAllDSN();
                    String[] dsnNames = StringUtil.split(allDSN.trim(), ",");
                    int dsnCount = dsnNames.length;
                    if (dsnCount > maxDsnCount && maxDsnCount > 0) {
                        BKError error = HostIdentity3.createDsnCountError(dsnCount + " > " + maxDsnCount);
                        error.setErrCode(-999);
                        throw error;
                    }
                }
                // An active socket state always fails the check with the error
                // MapLicenseSocketUtil builds.
                if (MapLicenseSocketUtil.getInstance().isActive()) {
                    BKError error = MapLicenseSocketUtil.getInstance().buildStateError();
                    error.setErrCode(-999);
                    throw error;
                }
                LicenseData gatewayLicenseData = LicenseConfigRegistry.get(dogType);
                if (gatewayLicenseData != null) {
                    // The gateway value is an expression evaluated in the bill context; any
                    // non-blank result becomes the error message.
                    String gateway = gatewayLicenseData.gateway;
                    String result;
                    if (!StringUtil.isBlankOrNull(gateway) && !StringUtil.isBlankOrNull(result = "" + mBillContext.evaluate(gateway, ""))) {
                        BKError error = HostIdentity3.createError(result);
                        error.setErrCode(-999);
                        throw error;
                    }
                }
                // A true result from the product check lets the check pass even when a count flag
                // was set.
                productsChecked = LicenseGuard14.checkProductAuthorization(mBillContext, dogType);
            }
            long endTime = System.currentTimeMillis();
            DebugUtil.error("check cost time : " + (endTime - startTime) + "ms");
            // Passes when neither flag is set or products were authorized, and records the pass so
            // later unforced calls are skipped.
            if (!(Boolean) sessionsExceeded.getValue() && !(Boolean) operatorsExceeded.getValue() || productsChecked) {
                checkRound = 623;
                return;
            }
            // Reaching here means a flag was set, and every path that sets a flag sets limit
            // first, so the cast finds a value.
            int limitValue = (Integer) limit.getValue();
            LicenseChecker78 checker;
            // The fallback checker is chosen as createChecker does for dog types other than -2;
            // only if it also rejects the license is an error raised.
            if (mBillContext.getDBM().isExistTable("s_Registration")) {
                checker = new EraStartupCheck();
            } else {
                checker = new LicenseChecker78(mBillContext);
            }
            if (!checker.isLicenseValid(mBillContext)) {
                // Errors are chosen in priority order: a zero limit first, split by dog mode, then
                // exceeded operators, then exceeded sessions, else a generic invalid-key error.
                if (limitValue == 0) {
                    BKError error;
                    if (dogType == -1) {
                        error = HostIdentity3.createDongleMissingError();
                    } else {
                        error = HostIdentity3.createTrialUsedUpError();
                    }
                    error.setErrCode(-999);
                    throw error;
                }
                if ((Boolean) operatorsExceeded.getValue()) {
                    BKError error = HostIdentity3.createUnauthorizedError();
                    error.setErrCode(-999);
                    throw error;
                }
                if ((Boolean) sessionsExceeded.getValue()) {
                    BKError error = HostIdentity3.createExpiredTrialError();
                    error.setErrCode(-999);
                    throw error;
                }
                BKError error = HostIdentity3.createInvalidKeyError();
                error.setErrCode(-999);
                throw error;
            }
        } catch (Throwable throwable) {
            // Stack traces are cleared on everything that leaves this method, including the errors
            // raised above; checked throwables are wrapped in a RuntimeException whose trace is
            // also cleared.
            throwable.setStackTrace(new StackTraceElement[0]);
            if (throwable instanceof RuntimeException) {
                throw (RuntimeException) throwable;
            }
            RuntimeException runtimeException = new RuntimeException(throwable);
            runtimeException.setStackTrace(new StackTraceElement[0]);
            throw runtimeException;
        }
    }

    /**
     * Reads the dog file from the yigo.dog.file property or the server path, and parses the
     * integer following the "[Type]\r\ntype=" marker.
     */
    private static int readDogType() {
        String path;
        if (StringUtil.isBlankOrNull(path = System.getProperty("yigo.dog.file"))) {
            path = SharedBundle.getServerPath() + File.separator + "dog";
        }
        File dogFile = new File(path);
        // Returns -1 only when nothing exists at the path; an existing directory goes on to the
        // read and fails there.
        if (!dogFile.exists() && !dogFile.isFile()) {
            return -1;
        }
        String content;
        try {
            content = FileUtils.readFileToString(dogFile, "utf-8");
        } catch (IOException iOException) {
            throw new RuntimeException("文件dog不正确或其它问题,请将dog文件发给软件支持人员.");
        }
        String marker = "[Type]\r\ntype=";
        int index = content.indexOf(marker);
        if (index == -1) {
            throw new RuntimeException("文件dog不正确或其它问题,请将dog文件发给软件支持人员.");
        }
        try {
            // Everything after the marker must be the number alone, e.g. "[Type]\r\ntype=3" yields
            // 3, while a trailing line break makes parseInt fail and raises the fixed message.
            return Integer.parseInt(content.substring(index + marker.length()));
        } catch (Throwable throwable) {
            throw new RuntimeException("文件dog不正确或其它问题,请将dog文件发给软件支持人员.");
        }
    }

    /**
     * -2 selects the license-file checker; otherwise the presence of the s_Registration table
     * picks EraStartupCheck over the plain LicenseChecker78.
     */
    private static LicenseChecker78 createChecker(MBillContext mBillContext, int dogType) {
        try {
            if (dogType == -2) {
                return new FileLicenseChecker();
            }
            if (mBillContext.getDBM().isExistTable("s_Registration")) {
                return new EraStartupCheck();
            }
            return new LicenseChecker78(mBillContext);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Counts gp_operator rows other than id -1 with status 0 or 1, the operators the limits treat
     * as active.
     */
    private static int countOperators(MBillContext mBillContext) {
        try {
            BKRowSet rowSet = mBillContext.getDBM().getResultSet("Select Count(*) as count from gp_operator where id<>-1 And (status = 0 or status = 1)");
            rowSet.bkFirst();
            int count = rowSet.bkGetInt(1);
            return count;
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Counts s_login rows, the session count compared against the user limits.
     */
    private static int countSessions(MBillContext mBillContext) {
        try {
            BKRowSet rowSet = mBillContext.getDBM().getResultSet("Select Count(*) as count From s_login ");
            rowSet.bkFirst();
            int count = rowSet.bkGetInt(1);
            return count;
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * The limit comes from verifyLicense; a checker whose licensed field is false is judged by
     * active operators, a licensed one by sessions, e.g. limit 20 with 25 s_login rows sets
     * sessionsExceeded.
     */
    private static void checkUserLimit(MBillContext mBillContext, LicenseChecker78 licenseChecker78, RefParameter limit, RefParameter operatorsExceeded, RefParameter sessionsExceeded) {
        int maxCount = licenseChecker78.verifyLicense(mBillContext);
        limit.setValue(maxCount);
        if (!licenseChecker78.licensed) {
            if (LicenseGuard14.countOperators(mBillContext) > maxCount) {
                operatorsExceeded.setValue(true);
            }
        } else if (LicenseGuard14.countSessions(mBillContext) > maxCount) {
            sessionsExceeded.setValue(true);
        }
    }

    /**
     * Writes every s_login row, column name and value, to the error log along with the row count;
     * any failure is swallowed so logging never changes the check's outcome.
     */
    private static void logOverSessions(MBillContext mBillContext) {
        try {
            BKRowSet rowSet = mBillContext.getDBM().getResultSet("Select * From s_login ");
            int rowCount = rowSet.bkSize();
            rowSet.bkFirst();
            String details = "";
            ResultSetMetaData metaData = rowSet.getMetaData();
            while (!rowSet.bkIsAfterLast()) {
                for (int i = 1; i <= metaData.getColumnCount(); ++i) {
                    details = details + metaData.getColumnName(i) + "[" + rowSet.bkGetString(i) + "]\t";
                }
                details = details + "\n";
                rowSet.bkNext();
            }
            DebugUtil.error("\u5f53\u524d\u5e76\u53d1\u6570\u4e3a" + rowCount + ",\u8d85\u51fa\u5e76\u53d1\u7528\u6237\u6570\uff1a\n" + details);
        } catch (Throwable throwable) {
            return;
        }
    }

    /**
     * Returns false without license data or when both product maps are null, so doCheck falls back
     * to its count flags; returns true only after every product rule below passes, and throws on
     * the first one that fails.
     */
    private static boolean checkProductAuthorization(MBillContext mBillContext, int dogType) {
        try {
            LicenseData licenseData = LicenseConfigRegistry.get(dogType);
            if (licenseData == null) {
                return false;
            }
            Map moduleMap = licenseData.moduleMap;
            Map featureMap = licenseData.featureMap;
            if (moduleMap == null && featureMap == null) {
                return false;
            }
            // moduleMap limits concurrent logins per product code, counted from S_ProductLogin
            // rows for that code.
            if (moduleMap != null) {
                String countSql = "select count(sessionID) from S_ProductLogin where productCode=?";
                for (String productCode : (Set<String>) moduleMap.keySet()) {
                    BKRowSet rowSet = ProductLoginInitDatabase.INSTANCE.getPrepareResultSet(mBillContext, countSql, new Object[]{productCode});
                    rowSet.bkFirst();
                    int loginCount = rowSet.bkGetInt(1);
                    int maxLogins = (Integer) moduleMap.get(productCode);
                    if (loginCount > maxLogins) {
                        BKError error = HostIdentity3.createError("\u4ea7\u54c1" + productCode + "\u7684\u53ef\u7528\u5e76\u53d1\u7528\u6237\u6570\u4e3a" + maxLogins + "\uff0c\u73b0\u5df2\u7528\u5b8c\uff0c\u8bf7\u7b49\u5f85\u5176\u5b83\u7528\u6237\u9000\u51fa\u6216\u548c\u4f9b\u5e94\u5546\u8054\u7cfb\u8d2d\u4e70\u66f4\u591a\u7528\u6237\u3002");
                        error.setErrCode(-999);
                        throw error;
                    }
                }
            }
            boolean hasRoleRole = mBillContext.getDBM().isExistTable("GP_ROLEROLE");
            Env env;
            // The registered-operator limit is skipped for sessions without a positive ID, for
            // operator 1 and for the administrator code, so those can still log in to fix roles.
            if (featureMap != null && (env = mBillContext.getEnv()).getSessionID() > 0 && env.getOperatorID() != 1 && !env.getUserCode().equalsIgnoreCase("administrator")) {
                String operatorSql = "select distinct OptID from GP_OptRole where roleID in (select roleID from SCM_RoleProduct where productCode=?) and OptID in (select ID from GP_Operator where status = 0 or status = 1)";
                // When GP_ROLEROLE exists the query also follows sub-roles, and that added clause
                // has its own placeholder, which is why the product code is passed twice below.
                if (hasRoleRole) {
                    operatorSql = operatorSql + " or roleID in (select GP_RoleRole.roleID from GP_RoleRole join SCM_RoleProduct on GP_RoleRole.subRoleID = SCM_RoleProduct.roleID where productCode=?)";
                }
                for (String productCode : (Set<String>) featureMap.keySet()) {
                    Object[] params = hasRoleRole ? new Object[]{productCode, productCode} : new Object[]{productCode};
                    BKRowSet operatorRows = mBillContext.getDBM().getPrepareResultSet(operatorSql, params);
                    int operatorCount = operatorRows.bkSize();
                    int maxOperators = (Integer) featureMap.get(productCode);
                    if (operatorCount <= maxOperators) continue;
                    // Over the limit, the error lists the codes of all matching operators and
                    // names the login of operator ID 1, or "Administrator" if that row is missing.
                    String codeSql = "select code from GP_Operator where ID in (" + operatorSql + ")";
                    BKRowSet codeRows = mBillContext.getDBM().getPrepareResultSet(codeSql, params);
                    StringBuilder stringBuilder = new StringBuilder(1024).append("\u4ea7\u54c1").append(productCode).append("\u7684\u53ef\u6ce8\u518c\u7528\u6237\u6570\u4e3a").append(maxOperators).append("\uff0c\u73b0\u5df2\u6ce8\u518c");
                    boolean first = true;
                    for (BKBookmark bookmark : codeRows.getAllBookmark()) {
                        if (first) {
                            first = false;
                        } else {
                            stringBuilder.append("\uff0c");
                        }
                        stringBuilder.append(codeRows.bkGetObject(bookmark, 1));
                    }
                    stringBuilder.append("\u5171\u8ba1").append(operatorCount).append("\u4f4d\u6ce8\u518c\u7528\u6237\uff0c\u8bf7\u4f7f\u7528");
                    BKRowSet adminRows = mBillContext.getDBM().getResultSet("select code from GP_Operator where ID=1");
                    if (adminRows.bkFirst()) {
                        stringBuilder.append(adminRows.bkGetString(1));
                    } else {
                        stringBuilder.append("Administrator");
                    }
                    stringBuilder.append("\u7528\u6237\u767b\u5f55\uff0c\u4fee\u6539\u7528\u6237\u6743\u9650\uff0c\u6216\u548c\u4f9b\u5e94\u5546\u8054\u7cfb\u8d2d\u4e70\u66f4\u591a\u7528\u6237\u3002");
                    BKError error = HostIdentity3.createError(stringBuilder.toString());
                    error.setErrCode(-999);
                    throw error;
                }
            }
            // Product logins recorded for the current session are checked against the operator's
            // roles and then against the licensed product maps.
            String productSql = "select productCode from S_ProductLogin where sessionID=?";
            Env currentEnv = mBillContext.getEnv();
            BKRowSet productLogins = ProductLoginInitDatabase.INSTANCE.getPrepareResultSet(mBillContext, productSql, new Object[]{currentEnv.getSessionID()});
            if (featureMap != null) {
                String roleProductSql = "select distinct productCode from SCM_RoleProduct where roleID in (select roleID from GP_OptRole where optID=?)";
                if (hasRoleRole) {
                    roleProductSql = roleProductSql + " or roleID in (select subRoleID from GP_RoleRole where roleID in (select roleID from GP_OptRole where optID=?))";
                }
                int operatorID = currentEnv.getOperatorID();
                Object[] params = hasRoleRole ? new Object[]{Integer.valueOf(operatorID), Integer.valueOf(operatorID)} : new Object[]{Integer.valueOf(operatorID)};
                BKRowSet roleProducts = mBillContext.getDBM().getPrepareResultSet(roleProductSql, params);
                for (BKBookmark bookmark : productLogins.getAllBookmark()) {
                    String productCode = (String) productLogins.bkGetObject(bookmark, 1);
                    // Each product this session logged into must appear among products reachable
                    // from the operator's roles; no match raises a fixed error.
                    BKBookmark[] matches = roleProducts.fastFilter(new IndexFilter[]{new IndexFilter("productCode", productCode)}, null);
                    if (matches != null && matches.length != 0) continue;
                    BKError error = HostIdentity3.createError("\u7cfb\u7edfS_ProductLogin\u9519\u8bef\uff0c\u5efa\u8bae\u91cd\u542f\u670d\u52a1\u3002\u82e5\u91cd\u542f\u670d\u52a1\u65e0\u6548\uff0c\u8bf7\u548c\u793a\u4f8b\u5382\u5546\u8054\u7cfb\u3002");
                    error.setErrCode(-999);
                    throw error;
                }
            }
            for (BKBookmark bookmark : productLogins.getAllBookmark()) {
                String productCode = (String) productLogins.bkGetObject(bookmark, 1);
                // A product code missing from both maps is treated as unlicensed and fails the
                // check.
                if (moduleMap != null && moduleMap.containsKey(productCode) || featureMap != null && featureMap.containsKey(productCode)) continue;
                BKError error = HostIdentity3.createError("\u4ea7\u54c1" + productCode + "\u672a\u6388\u6743\uff0c\u8bf7\u548c\u4f9b\u5e94\u5546\u8054\u7cfb\u3002");
                error.setErrCode(-999);
                throw error;
            }
            return true;
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at each call site, so no checked exception needs
        // declaring; the erased cast leaves the original throwable unchanged, and the return type
        // lets callers write throw sneakyThrow(t).
        throw (T) thrown;
    }
}
