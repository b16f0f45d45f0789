/*
 * Enforces licensing limits for a bill context and throws a BKError with code -999 when a limit is
 * broken. Four public entry points decide whether to run a full check: one uses clock
 * milliseconds, one a hash code, one a seeded random value and one nanoseconds. When that test
 * misses, each runs a forced check only if ActionThrottle reports the registration key as
 * throttled. runCheck takes one of two paths based on the dog type read from a file, and both
 * paths store their results in three RefParameter holders that decide the final outcome. The
 * static checkCount records a passed check, so later unforced calls return at once.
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

import org.apache.commons.io.FileUtils;

public final class LicenseChecker87 {
    // Becomes 970 once a check has passed; after that only forced checks run
    private static int checkCount;
    /**
     * Passed as the environment of the remote over-operator request in the cloud registration
     * path.
     */
    private static final Env devEnv;

    static {
        // Starts below 970, so the first unforced runCheck is not skipped; only the exact value
        // 970 makes runCheck return early.
        LicenseChecker87.checkCount = 968;
        try {
            // Serializes two BKError objects and discards the bytes; any failure is swallowed so
            // class initialization still completes.
            ByteUtil.toBytes(new BKError(10, "ReadDog", "\u8d85\u51fa\u6700\u5927\u6ce8\u518c\u7528\u6237\u6570"));
            ByteUtil.toBytes(new BKError(11, "ReadDog", "\u8d85\u51fa\u6700\u5927\u5e76\u53d1\u7528\u6237\u6570"));
        }
        catch (Throwable t) {}
        new ConcurrentHashMap<String, String>();
        devEnv = new DevEnv();
    }

    /**
     * Runs an unforced check when the millisecond clock modulo 970 is 16, e.g. at 9716 ms since
     * 9716 = 10*970 + 16. Otherwise a forced check runs only when the throttle helper returns true
     * for "s_Registration".
     */
    public static void checkByTime(final MBillContext context) {
        if (System.currentTimeMillis() % 970L == 16L) {
            runCheck(context, false);
            return;
        }
        if (ActionThrottle.isThrottled10Min("s_Registration")) {
            runCheck(context, true);
        }
    }

    /**
     * Uses Java's remainder, so a negative hash code gives a remainder of zero or less and never
     * matches 30; a hash code of 1000 gives 1000 % 970 = 30 and runs the unforced check.
     */
    public static void checkByHash(final MBillContext context) {
        final int hashCode = context.hashCode();
        if (hashCode % 970 == 30) {
            runCheck(context, false);
            return;
        }
        if (ActionThrottle.isThrottled10Min("s_Registration")) {
            runCheck(context, true);
        }
    }

    /**
     * The seed is fixed, so nextInt returns the same value on every call; the first branch
     * therefore goes the same way each time, and only the throttle result varies.
     */
    public static void checkByRandom(final MBillContext context) {
        final int nextInt;
        if ((nextInt = new Random(10000L).nextInt()) % 970 == 21) {
            runCheck(context, false);
            return;
        }
        if (ActionThrottle.isThrottled10Min("s_Registration")) {
            runCheck(context, true);
        }
    }

    /**
     * Same scheme as the other entry points, using nanoTime modulo 970 compared with 42.
     */
    public static void checkByNanoTime(final MBillContext context) {
        if (System.nanoTime() % 970L == 42L) {
            runCheck(context, false);
            return;
        }
        if (ActionThrottle.isThrottled10Min("s_Registration")) {
            runCheck(context, true);
        }
    }

    LicenseChecker87() {
    }

    /**
     * A value of -2 selects LicenseChecker83, which is what the license-file path asks for.
     * Otherwise an existing s_Registration table selects ProductUsageChecker2, and without it a
     * LicenseChecker73 is built from the context.
     */
    private static LicenseChecker73 createChecker(final MBillContext obj, final int n) {
        try {
            LicenseChecker73 licenseChecker73;
            if (n == -2) {
                licenseChecker73 = new LicenseChecker83();
            }
            else if (obj.getDBM().isExistTable("s_Registration")) {
                licenseChecker73 = new ProductUsageChecker2();
            }
            else {
                licenseChecker73 = new LicenseChecker73(obj);
            }
            return licenseChecker73;
        }
        catch (Throwable t) {
            // sneakyThrow always throws, so this throw only satisfies the language rule that the
            // method must end with a return or throw; checked exceptions reach the caller
            // unchanged.
            throw sneakyThrow(t);
        }
    }

    /**
     * Counts operators with status 0 or 1, excluding id -1, and reads the count from the first
     * column of the first row; runCheck treats this as the registered-user count.
     */
    private static int countActiveOperators(final MBillContext obj) {
        try {
            final BKRowSet resultSet = obj.getDBM().getResultSet("Select Count(*) as count from gp_operator where id<>-1 And (status = 0 or status = 1)");
            resultSet.bkFirst();
            return resultSet.bkGetInt(1);
        }
        catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Counts every row of s_login; runCheck treats this as the number of concurrent sessions.
     */
    private static int countLoginSessions(final MBillContext obj) {
        try {
            final BKRowSet resultSet = obj.getDBM().getResultSet("Select Count(*) as count From s_login ");
            resultSet.bkFirst();
            return resultSet.bkGetInt(1);
        }
        catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Collects a limit and two overflow flags through the RefParameter holders, then passes only
     * if neither flag is set or the per-product check succeeded. Every failure leaves through the
     * final catch as an unchecked exception with an empty stack trace.
     */
    private static void runCheck(final MBillContext context, final boolean force) {
        // Forced calls run again even after a pass has been recorded.
        if (LicenseChecker87.checkCount == 970 && !force) {
            return;
        }
        try {
            // A context without an environment, a DSN or a database manager ends the check
            // quietly; an exception while testing this is printed and also ends the check, so no
            // limit is enforced in that case.
            if (context.getEnv() == null || StringUtil.isBlankOrNull(context.getEnv().getDSNWithNoPrefix()) || context.getDBM() == null) {
                return;
            }
        }
        catch (Throwable t) {
            t.printStackTrace();
            return;
        }
        // licensed limit, concurrent users exceeded, registered users exceeded
        final RefParameter<Object> refParameter = new RefParameter<Object>();
        final RefParameter<Object> refParameter2 = new RefParameter<Object>();
        final RefParameter<Object> refParameter3 = new RefParameter<Object>();
        refParameter2.setValue(false);
        refParameter3.setValue(false);
        boolean checkProductLicense = false;
        // -1 means no dog file and selects the license-file/checker path; any other value is the
        // key used for LicenseInfoCache lookups.
        final int n = readDogType();
        try {
            final long currentTimeMillis = System.currentTimeMillis();
            // The property value is lowercased here and later searched for an encoded marker to
            // choose how the unlimited case is verified.
            final String lowerCase = System.getProperty(NumberCodec.decodeEncodedText("3490134879492992357")).toLowerCase();
            if (n == -1) {
                // When this license file is present, it alone supplies the limit; without it, the
                // checker chosen by createChecker is used.
                final File file = new File(SysFileBank.getConfigBillDirectory("") + File.separator + "yigo.lic");
                if (file.exists()) {
                    final LicenseChecker83 licenseChecker83 = new LicenseChecker83();
                    // A failed license check throws the environment-mismatch error, which the
                    // final catch rethrows.
                    if (!licenseChecker83.checkLicense(context)) {
                        throw MachineIdUtil2.environmentMismatchError("");
                    }
                    // The verified value is the concurrent-session limit, and -1 skips the session
                    // count. For example, a limit of 20 with 21 rows in s_login logs the sessions
                    // and sets the concurrent flag.
                    final int verifyLicense = createChecker(context, -2).verifyLicense(context);
                    refParameter.setValue(verifyLicense);
                    if (verifyLicense != -1) {
                        final BKRowSet resultSet = context.getDBM().getResultSet("Select Count(*) From s_login ");
                        resultSet.bkFirst();
                        if (resultSet.bkGetInt(1) > verifyLicense) {
                            logOverUsage(context);
                            refParameter2.setValue(true);
                        }
                    }
                }
                else {
                    final LicenseChecker73 checker = createChecker(context, n);
                    // If the property contains the marker and the checker does not report
                    // unlimited, DesignerLicenseChecker must verify before users are counted, or a
                    // file-verify error is thrown.
                    if (lowerCase.contains(NumberCodec.decodeEncodedText("3492375958901454707"))) {
                        if (checker.checkUnlimited(context)) {
                            checkUserCount(context, checker, refParameter, refParameter3, refParameter2);
                        }
                        else {
                            if (!new DesignerLicenseChecker().verifyLicense(context)) {
                                throw MachineIdUtil2.fileVerifyError();
                            }
                            // The database manager is checked again after designer verification;
                            // if it is missing, the check returns without setting any flag.
                            if (context.getDBM() == null) {
                                return;
                            }
                            checkUserCount(context, checker, refParameter, refParameter3, refParameter2);
                        }
                    }
                    else {
                        checkUserCount(context, checker, refParameter, refParameter3, refParameter2);
                    }
                }
            }
            else {
                // The labelled block lets the local branch stop the user-limit checks with a break
                // once sessions are exceeded. The database-type, DSN, socket, expression and
                // product checks below still run.
                userLimits: {
                    final ResourceBundle bundle = SharedBundle.getBundle();
                    // A non-empty cloud register server setting selects the branch that also
                    // reports counts to that server.
                    final String s = bundle.containsKey("server.cloudregisterserver") ? bundle.getString("server.cloudregisterserver") : null;
                    if (s != null && s.length() > 0) {
                        final DeserializedFormConfig v2 = LicenseInfoCache.getLicenseInfo(n);
                        // If no license info is cached for this dog type, both flags are set and
                        // the limit is 0. That later selects the protection or dongle error if
                        // checker2 reports the context is outside its limits.
                        if (v2 == null) {
                            refParameter2.setValue(true);
                            refParameter3.setValue(true);
                            refParameter.setValue(0);
                        }
                        else {
                            int loginCount = 0;
                            final int k;
                            // poolMinSize holds the concurrent-login limit, and -1 disables it;
                            // loginCount stays 0 when the limit is disabled.
                            if ((k = v2.poolMinSize) != -1) {
                                refParameter.setValue(k);
                                if ((loginCount = countLoginSessions(context)) > k) {
                                    logOverUsage(context);
                                    refParameter2.setValue(true);
                                }
                                else {
                                    // Only when within the limit is usage reported to
                                    // MapLicenseSocketUtil, and throwIfBlocked may then abort the
                                    // check.
                                    MapLicenseSocketUtil.getInstance().updateUsage(context, n, loginCount);
                                    MapLicenseSocketUtil.getInstance();
                                    MapLicenseSocketUtil.throwIfBlocked();
                                }
                            }
                            int operatorCount = 0;
                            final int poolMaxSize;
                            // poolMaxSize holds the registered-operator limit and overwrites the
                            // stored limit. With a minimum of 10 and a maximum of 50, refParameter
                            // ends at 50.
                            if ((poolMaxSize = v2.poolMaxSize) != -1) {
                                refParameter.setValue(poolMaxSize);
                                if ((operatorCount = countActiveOperators(context)) > poolMaxSize) {
                                    refParameter3.setValue(true);
                                }
                            }
                            // Asks the server named by the cloud setting to check operator
                            // numbers, using the counts gathered above.
                            final Request request = new ImplementationRequest(MidClassName.License_MapDogUtil, MidMethodName.checkOverOperatorNum, LicenseChecker87.devEnv, false, s);
                            final String dsn = context.getEnv().getDSNWithNoPrefix();
                            String property = SharedBundle.getProperties("server.db." + dsn + ".url", false);
                            final String user = SharedBundle.getProperties("server.db." + dsn + ".user", false);
                            // A database URL naming localhost, or the encoded host text, is
                            // rewritten with the first machine id in place of both.
                            if (property != null && (property.indexOf("localhost") >= 0 || property.indexOf(NumberCodec.decodeEncodedText("227581100048964821986865")) >= 0)) {
                                final String address = (String) MachineIdUtil2.getMachineIds().get(0);
                                property = StringUtil.replaceAll(StringUtil.replaceAll(property, "localhost", address), NumberCodec.decodeEncodedText("227581100048964821986865"), address);
                            }
                            // Parameter 0 identifies the database as url_user; parameters 1 and 2
                            // are the operator and login counts, which stay 0 when their limits
                            // are disabled.
                            request.addPara(0, property + "_" + user);
                            request.addPara(1, Integer.valueOf(operatorCount));
                            request.addPara(2, Integer.valueOf(loginCount));
                            request.addReturnArray();
                            request.request();
                            final byte[] o;
                            // A non-null reply holds a serialized Throwable, which is rebuilt and
                            // thrown; a null reply means the server accepted the counts.
                            if ((o = (byte[]) request.getReturnValue()) != null) {
                                throw (Throwable)ByteUtil.toObject(o);
                            }
                        }
                    }
                    else {
                        final DeserializedFormConfig v4;
                        // The local branch uses the same limits without any remote report;
                        // exceeding the session limit breaks out before the operator limit is
                        // checked.
                        if ((v4 = LicenseInfoCache.getLicenseInfo(n)) != null) {
                            final int poolMinSize2;
                            if ((poolMinSize2 = v4.poolMinSize) != -1) {
                                refParameter.setValue(poolMinSize2);
                                final BKRowSet resultSet2 = context.getDBM().getResultSet("Select Count(*) From s_login ");
                                resultSet2.bkFirst();
                                final int bkGetInt;
                                if ((bkGetInt = resultSet2.bkGetInt(1)) > poolMinSize2) {
                                    logOverUsage(context);
                                    refParameter2.setValue(true);
                                    break userLimits;
                                }
                                MapLicenseSocketUtil.getInstance().updateUsage(context, n, bkGetInt);
                                MapLicenseSocketUtil.getInstance();
                                MapLicenseSocketUtil.throwIfBlocked();
                            }
                            final int poolMaxSize2;
                            if ((poolMaxSize2 = v4.poolMaxSize) != -1) {
                                refParameter.setValue(poolMaxSize2);
                                if (countActiveOperators(context) > poolMaxSize2) {
                                    refParameter3.setValue(true);
                                }
                            }
                        }
                        else {
                            refParameter2.setValue(true);
                            refParameter3.setValue(true);
                            refParameter.setValue(0);
                        }
                    }
                }
                // The database type selects which license flag permits it: 0 uses enableSsl, 1
                // enableCompress, 2 enableLog, 3 enableCache and 5 extraFlag. Any other type
                // leaves b2 false and is rejected, e.g. type 4 always fails.
                final int dbType = context.getDBType();
                final DeserializedFormConfig deserializedFormConfig2 = LicenseInfoCache.getLicenseInfo(n);
                if (deserializedFormConfig2 != null) {
                    boolean b2 = false;
                    switch (dbType) {
                        case 0: {
                            b2 = deserializedFormConfig2.enableSsl;
                            break;
                        }
                        case 1: {
                            b2 = deserializedFormConfig2.enableCompress;
                            break;
                        }
                        case 2: {
                            b2 = deserializedFormConfig2.enableLog;
                            break;
                        }
                        case 3: {
                            b2 = deserializedFormConfig2.enableCache;
                            break;
                        }
                        case 5: {
                            b2 = deserializedFormConfig2.extraFlag;
                            break;
                        }
                        default:
                            break;
                    }
                    if (!b2) {
                        // The error message carries the EnumDBType name of the rejected type.
                        final BKError error = MachineIdUtil2.detailedLicenseError("" + EnumDBType.parse(Integer.valueOf(dbType)));
                        error.setErrCode(-999);
                        throw error;
                    }
                }
                final DeserializedFormConfig dsnInfo;
                if ((dsnInfo = LicenseInfoCache.getLicenseInfo(n)) != null) {
                    // retryCount serves as the maximum number of DSNs, and a value of 0 or less
                    // disables it. With DSNs "a,b,c" and a limit of 2, the error text is "3 > 2".
                    final int maxDsn = dsnInfo.retryCount;
                    final int n11;
                    if ((n11 = StringUtil.split(EnvUtil.getAllDSN().trim(), ",").length) > maxDsn && maxDsn > 0) {
                        final BKError error = MachineIdUtil2.dsnCountError(n11 + " > " + maxDsn);
                        error.setErrCode(-999);
                        throw error;
                    }
                }
                MapLicenseSocketUtil.getInstance();
                // An active socket state is treated as an error built by MapLicenseSocketUtil.
                if (MapLicenseSocketUtil.isActive()) {
                    MapLicenseSocketUtil.getInstance();
                    final BKError error = MapLicenseSocketUtil.buildStateError();
                    error.setErrCode(-999);
                    throw error;
                }
                final DeserializedFormConfig o2;
                if ((o2 = LicenseInfoCache.getLicenseInfo(n)) != null) {
                    final String expression;
                    final String trim;
                    // rootPath is evaluated as an expression on the context, and any non-blank
                    // result becomes the text of the thrown error.
                    if (!StringUtil.isBlankOrNull(expression = o2.rootPath) && !StringUtil.isBlankOrNull(trim = "" + context.evaluate(expression, ""))) {
                        final BKError error = MachineIdUtil2.newError(trim);
                        error.setErrCode(-999);
                        throw error;
                    }
                }
                // Returns true only when product maps exist and every per-product check passed; a
                // true result overrides both overflow flags below.
                checkProductLicense = checkProductLicense(context, n);
            }
            // Logged through DebugUtil.error on every check that reaches this point, including
            // ones that then fail.
            DebugUtil.error("check cost time : " + (System.currentTimeMillis() - currentTimeMillis) + "ms");
            // Recording 970 makes later unforced calls return at once.
            if (!((boolean)refParameter2.getValue()) && !((boolean)refParameter3.getValue()) || checkProductLicense) {
                LicenseChecker87.checkCount = 970;
                return;
            }
            final int intValue2 = (int)refParameter.getValue();
            final MBillContext billContext3 = context;
            final LicenseChecker73 checker2;
            // Chosen by the same table test as createChecker, but never LicenseChecker83; if
            // isWithinLimit accepts, the overflow flags are ignored and no error is thrown.
            if (context.getDBM().isExistTable("s_Registration")) {
                checker2 = new ProductUsageChecker2();
            }
            else {
                checker2 = new LicenseChecker73(billContext3);
            }
            if (!checker2.isWithinLimit(billContext3)) {
                final BKError error;
                // The error is picked in this order: a limit of 0 first (protection error without
                // a dog, dongle error with one), then the registered flag, then the concurrent
                // flag, then a generic license error.
                if (intValue2 == 0) {
                    if (n == -1) {
                        error = MachineIdUtil2.protectionError();
                    }
                    else {
                        error = MachineIdUtil2.dongleRequiredError();
                    }
                }
                else if ((boolean)refParameter3.getValue()) {
                    error = MachineIdUtil2.registrationError();
                }
                else if ((boolean)refParameter2.getValue()) {
                    error = MachineIdUtil2.verificationError();
                }
                else {
                    error = MachineIdUtil2.licenseError();
                }
                error.setErrCode(-999);
                throw error;
            }
        }
        catch (Throwable t2) {
            // The stack trace is cleared before rethrowing; non-runtime throwables are wrapped in
            // a RuntimeException whose trace is also cleared.
            t2.setStackTrace(new StackTraceElement[0]);
            if (t2 instanceof RuntimeException) {
                throw (RuntimeException)t2;
            }
            final RuntimeException ex = new RuntimeException(t2);
            ex.setStackTrace(new StackTraceElement[0]);
            throw ex;
        }
    }

    // Reads the dog type from the dog file; -1 when there is no dog file
    private static int readDogType() {
        // The path comes from the yigo.dog.file system property, or defaults to a file named dog
        // under the server path.
        String property;
        if (StringUtil.isBlankOrNull(property = System.getProperty("yigo.dog.file"))) {
            property = SharedBundle.getServerPath() + File.separator + "dog";
        }
        final File file = new File(property);
        // The condition is true only when nothing exists at the path, since a file always exists.
        // A directory counts as present and then fails the read with the runtime error.
        if (!file.exists() && !file.isFile()) {
            return -1;
        }
        String fileToString = null;
        try {
            fileToString = FileUtils.readFileToString(file, "utf-8");
        }
        catch (IOException ex) {
            throw new RuntimeException("\u6587\u4ef6dog\u4e0d\u6b63\u786e\u6216\u5176\u5b83\u95ee\u9898,\u8bf7\u5c06dog\u6587\u4ef6\u53d1\u7ed9\u8f6f\u4ef6\u652f\u6301\u4eba\u5458.");
        }
        // The header must use a CRLF line break, and all text after "type=" must parse as an int.
        // "[Type]\r\ntype=3" gives 3, while a trailing newline after the 3 makes parseInt fail and
        // throws.
        final String s = "[Type]\r\ntype=";
        final int index;
        if ((index = fileToString.indexOf(s)) == -1) {
            throw new RuntimeException("\u6587\u4ef6dog\u4e0d\u6b63\u786e\u6216\u5176\u5b83\u95ee\u9898,\u8bf7\u5c06dog\u6587\u4ef6\u53d1\u7ed9\u8f6f\u4ef6\u652f\u6301\u4eba\u5458.");
        }
        try {
            return Integer.parseInt(fileToString.substring(index + s.length()));
        }
        catch (Throwable t) {
            throw new RuntimeException("\u6587\u4ef6dog\u4e0d\u6b63\u786e\u6216\u5176\u5b83\u95ee\u9898,\u8bf7\u5c06dog\u6587\u4ef6\u53d1\u7ed9\u8f6f\u4ef6\u652f\u6301\u4eba\u5458.");
        }
    }

    /**
     * A limited checker compares active operators with the verified limit and sets the second
     * holder. An unlimited checker compares login sessions and sets the third holder. Callers pass
     * the registered flag second and the concurrent flag third.
     */
    private static void checkUserCount(final MBillContext obj, final LicenseChecker73 obj2, final RefParameter<Object> refParameter, final RefParameter<Object> refParameter2, final RefParameter<Object> refParameter3) {
        final int verifyLicense = obj2.verifyLicense(obj);
        refParameter.setValue(verifyLicense);
        if (!obj2.unlimited) {
            if (countActiveOperators(obj) > verifyLicense) {
                refParameter2.setValue(true);
                return;
            }
        }
        else if (countLoginSessions(obj) > verifyLicense) {
            refParameter3.setValue(true);
        }
    }

    /**
     * Writes the row count and every s_login row, as column[value] pairs separated by tabs with
     * one line per row, to the error log. A failure only loses the log entry.
     */
    private static void logOverUsage(final MBillContext obj) {
        try {
            final BKRowSet resultSet = obj.getDBM().getResultSet("Select * From s_login ");
            final int bkSize = resultSet.bkSize();
            resultSet.bkFirst();
            String rows = "";
            final ResultSetMetaData metaData = resultSet.getMetaData();
            while (!resultSet.bkIsAfterLast()) {
                for (int n = 1; n <= metaData.getColumnCount(); ++n) {
                    rows = rows + metaData.getColumnName(n) + "[" + resultSet.bkGetString(n) + "]\t";
                }
                rows += "\n";
                resultSet.bkNext();
            }
            DebugUtil.error("\u5f53\u524d\u5e76\u53d1\u6570\u4e3a" + bkSize + ",\u8d85\u51fa\u5e76\u53d1\u7528\u6237\u6570\uff1a\n" + rows);
        }
        catch (Throwable t) {
            // logging is best effort only
        }
    }

    /**
     * Enforces per-product limits from the cached license info: concurrent sessions per product
     * code, then registered operators per product, and then that the current session's products
     * belong to the operator and are licensed.
     */
    private static boolean checkProductLicense(final MBillContext billContext, final int n) {
        try {
            final DeserializedFormConfig licenseInfo;
            if ((licenseInfo = LicenseInfoCache.getLicenseInfo(n)) == null) {
                return false;
            }
            final Map<String, Integer> fieldIndexMap = licenseInfo.fieldIndexMap;
            final Map<String, Integer> tableIndexMap = licenseInfo.tableIndexMap;
            if (fieldIndexMap == null && tableIndexMap == null) {
                return false;
            }
            if (fieldIndexMap != null) {
                // fieldIndexMap maps a product code to its concurrent limit, checked against
                // S_ProductLogin sessions. A limit of 5 with 6 sessions throws.
                final String countSql = "select count(sessionID) from S_ProductLogin where productCode=?";
                for (final String s : fieldIndexMap.keySet()) {
                    final BKRowSet countResultSet = ProductLoginInitDatabase.INSTANCE.getPrepareResultSet(billContext, countSql, new Object[] { s });
                    countResultSet.bkFirst();
                    final int bkGetInt = countResultSet.bkGetInt(1);
                    final int intValue = (Integer) fieldIndexMap.get(s);
                    if (bkGetInt > intValue) {
                        final BKError error = MachineIdUtil2.newError("\u4ea7\u54c1" + s + "\u7684\u53ef\u7528\u5e76\u53d1\u7528\u6237\u6570\u4e3a" + intValue + "\uff0c\u73b0\u5df2\u7528\u5b8c\uff0c\u8bf7\u7b49\u5f85\u5176\u5b83\u7528\u6237\u9000\u51fa\u6216\u548c\u4f9b\u5e94\u5546\u8054\u7cfb\u8d2d\u4e70\u66f4\u591a\u7528\u6237\u3002");
                        error.setErrCode(-999);
                        throw error;
                    }
                }
            }
            // When GP_ROLEROLE exists, sub-roles are included, and each query gains a second
            // placeholder bound to the same product code or operator id.
            final boolean b = billContext.getDBM().isExistTable("GP_ROLEROLE");
            final Env env;
            // The registered-user check is skipped for session ids of 0 or less, operator 1 and
            // the user code administrator.
            if (tableIndexMap != null && (env = billContext.getEnv()).getSessionID() > 0 && env.getOperatorID() != 1 && !env.getUserCode().equalsIgnoreCase("administrator")) {
                String concurrentMap = "select distinct OptID from GP_OptRole where roleID in (select roleID from SCM_RoleProduct where productCode=?) and OptID in (select ID from GP_Operator where status = 0 or status = 1)";
                if (b) {
                    concurrentMap = concurrentMap + " or roleID in (select GP_RoleRole.roleID from GP_RoleRole join SCM_RoleProduct on GP_RoleRole.subRoleID = SCM_RoleProduct.roleID where productCode=?)";
                }
                for (final String s : tableIndexMap.keySet()) {
                    final Object[] parameters = b ? new Object[] { s, s } : new Object[] { s };
                    // The number of distinct operator rows is the registered-user count for this
                    // product, compared with its limit from tableIndexMap.
                    final int countByTable = billContext.getDBM().getPrepareResultSet(concurrentMap, parameters).bkSize();
                    final int intValue = (Integer) tableIndexMap.get(s);
                    if (countByTable <= intValue) {
                        continue;
                    }
                    // On excess, the message lists the codes of the counted operators and names
                    // operator 1 by its code, or by Administrator if no such row exists.
                    final String s2 = "select code from GP_Operator where ID in (" + concurrentMap + ")";
                    final BKRowSet prepareResultSet = billContext.getDBM().getPrepareResultSet(s2, parameters);
                    final StringBuilder sb = new StringBuilder(1024).append("\u4ea7\u54c1").append(s).append("\u7684\u53ef\u6ce8\u518c\u7528\u6237\u6570\u4e3a").append(intValue).append("\uff0c\u73b0\u5df2\u6ce8\u518c");
                    boolean first = true;
                    for (final BKBookmark bookmark : prepareResultSet.getAllBookmark()) {
                        if (first) {
                            first = false;
                        }
                        else {
                            sb.append("\uff0c");
                        }
                        sb.append(prepareResultSet.bkGetObject(bookmark, 1));
                    }
                    sb.append("\u5171\u8ba1").append(countByTable).append("\u4f4d\u6ce8\u518c\u7528\u6237\uff0c\u8bf7\u4f7f\u7528");
                    final BKRowSet resultSet;
                    if ((resultSet = billContext.getDBM().getResultSet("select code from GP_Operator where ID=1")).bkFirst()) {
                        sb.append(resultSet.bkGetString(1));
                    }
                    else {
                        sb.append("Administrator");
                    }
                    sb.append("\u7528\u6237\u767b\u5f55\uff0c\u4fee\u6539\u7528\u6237\u6743\u9650\uff0c\u6216\u548c\u4f9b\u5e94\u5546\u8054\u7cfb\u8d2d\u4e70\u66f4\u591a\u7528\u6237\u3002");
                    final BKError error = MachineIdUtil2.newError(sb.toString());
                    error.setErrCode(-999);
                    throw error;
                }
            }
            final Env sessionEnv = billContext.getEnv();
            // Collects the products the current session is logged into, for the two consistency
            // checks below.
            final BKRowSet prepareResultSet2 = ProductLoginInitDatabase.INSTANCE.getPrepareResultSet(billContext, "select productCode from S_ProductLogin where sessionID=?", new Object[] { sessionEnv.getSessionID() });
            if (tableIndexMap != null) {
                String s3 = "select distinct productCode from SCM_RoleProduct where roleID in (select roleID from GP_OptRole where optID=?)";
                if (b) {
                    s3 += " or roleID in (select subRoleID from GP_RoleRole where roleID in (select roleID from GP_OptRole where optID=?))";
                }
                final int operatorID = sessionEnv.getOperatorID();
                final BKRowSet prepareResultSet3 = billContext.getDBM().getPrepareResultSet(s3, b ? new Object[] { Integer.valueOf(operatorID), Integer.valueOf(operatorID) } : new Object[] { Integer.valueOf(operatorID) });
                // When registered limits exist, each product of this session must appear among the
                // operator's role products, or an S_ProductLogin error is thrown.
                for (final BKBookmark bookmark : prepareResultSet2.getAllBookmark()) {
                    final String s4 = (String)prepareResultSet2.bkGetObject(bookmark, 1);
                    final BKBookmark[] fastFilter;
                    if ((fastFilter = prepareResultSet3.fastFilter(new IndexFilter[] { new IndexFilter("productCode", s4) }, null)) != null && fastFilter.length != 0) {
                        continue;
                    }
                    final BKError error = MachineIdUtil2.newError("\u7cfb\u7edf\u8868S_ProductLogin\u9519\u8bef\uff0c\u5efa\u8bae\u91cd\u542f\u670d\u52a1\u3002\u82e5\u91cd\u542f\u670d\u52a1\u65e0\u6548\uff0c\u8bf7\u548c\u793a\u4f8b\u8f6f\u4ef6\u6709\u9650\u516c\u53f8\u8054\u7cfb\u3002");
                    error.setErrCode(-999);
                    throw error;
                }
            }
            // Each product of this session must be a key of one of the two limit maps; any other
            // product is reported as not licensed.
            for (final BKBookmark bookmark : prepareResultSet2.getAllBookmark()) {
                final String s6 = (String)prepareResultSet2.bkGetObject(bookmark, 1);
                if (fieldIndexMap != null && fieldIndexMap.containsKey(s6) || tableIndexMap != null && tableIndexMap.containsKey(s6)) {
                    continue;
                }
                final BKError error = MachineIdUtil2.newError("\u4ea7\u54c1" + s6 + "\u672a\u6388\u6743\uff0c\u8bf7\u548c\u4f9b\u5e94\u5546\u8054\u7cfb\u3002");
                error.setErrCode(-999);
                throw error;
            }
            // Reached only after every loop above has passed.
            return true;
        }
        catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        // The cast is unchecked, so the throwable propagates unchanged while callers need not
        // declare checked exceptions.
        throw (T) thrown;
    }
}
