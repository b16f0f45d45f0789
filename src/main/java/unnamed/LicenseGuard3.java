/*
 * Enforces license limits for a server context. It reads a type number from a dog file. With no
 * dog file, it checks a license file or a per-DSN license code against login and operator counts.
 * Otherwise it looks up per-type limits through LicenseLimitLookup and checks session and operator
 * counts, the database type, the DSN count, a remote usage state, an evaluated login expression
 * and per-product limits. The methods report outcomes through shared RefParameter flags and a
 * limit. The static checkedState remembers a full pass so that later unforced checks are skipped.
 * Failures surface as BKError code -999 or as runtime exceptions with their stack traces removed.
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
import java.util.Random;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.io.FileUtils;

public final class LicenseGuard3
{
    /**
     * Env given to the request sent to the cloud register server; created once in the static
     * block.
     */
    private static final Env devEnv;
    // Set to 800 once a full check has passed; unforced checks are skipped afterwards
    private static int checkedState;

    LicenseGuard3() {
    }

    /**
     * Runs an unforced check when the first value from a generator seeded with 10000 leaves
     * remainder 21 modulo 800. Otherwise it runs a forced check when
     * ActionThrottle.isThrottled10Min reports true for the s_Registration key. An unforced check
     * returns at once after a full pass has set checkedState to 800.
     */
    public static void checkLicense(final MBillContext paramContext) {
        final Random random = new Random(10000L);
        if (random.nextInt() % 800 == 21) {
            performCheck(paramContext, false);
        }
        else if (ActionThrottle.isThrottled10Min("s_Registration")) {
            performCheck(paramContext, true);
        }
    }

    /**
     * Picks the checker implementation. -2 selects LicenseChecker60, as the license-file path
     * asks. Any other value, including the -1 passed when no dog file exists, falls to the
     * s_Registration table test: LicenseCheckBill if the table exists, else LicenseChecker38 built
     * on the context.
     */
    private static LicenseChecker38 getLicenseCheck(final MBillContext paramContext, final int n) {
        try {
            LicenseChecker38 licenseCheck;
            if (n == -2) {
                licenseCheck = new LicenseChecker60();
            }
            else if (paramContext.getDBM().isExistTable("s_Registration")) {
                licenseCheck = new LicenseCheckBill();
            }
            else {
                licenseCheck = new LicenseChecker38(paramContext);
            }
            return licenseCheck;
        }
        catch (Throwable t) {
            // sneakyThrow never returns; it rethrows the original throwable, checked or not, so
            // callers see the database error itself.
            throw sneakyThrow(t);
        }
    }

    /**
     * Counts operators with status 0 or 1, leaving out the row with id -1; this count is compared
     * against registered-user limits.
     */
    private static int countActiveOperators(final MBillContext paramContext) {
        try {
            final BKRowSet bkGetRowSet = paramContext.getDBM().getResultSet("Select Count(*) as count from gp_operator where id<>-1 And (status = 0 or status = 1)");
            bkGetRowSet.bkFirst();
            final int n = bkGetRowSet.bkGetInt(1);
            return n;
        }
        catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Counts all rows of s_login; this count is compared against concurrent-session limits.
     */
    private static int countLoginSessions(final MBillContext paramContext) {
        try {
            final BKRowSet bkGetRowSet = paramContext.getDBM().getResultSet("Select Count(*) as count From s_login ");
            bkGetRowSet.bkFirst();
            final int n = bkGetRowSet.bkGetInt(1);
            return n;
        }
        catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Runs the full license check: it gathers limit and exceeded flags from the dog-file or no-dog
     * branch, then decides whether to mark a pass or throw. A forced call runs even after a pass.
     */
    private static void performCheck(final MBillContext paramContext, final boolean force) {
        if (LicenseGuard3.checkedState == 800 && !force) {
            return;
        }
        try {
            // Without a DSN or a database manager there is nothing to count. These returns do not
            // set checkedState, so a later call tries again. An exception while probing is printed
            // and also ends the check quietly.
            if (paramContext.getEnv() == null || StringUtil.isBlankOrNull(paramContext.getEnv().getDSNWithNoPrefix())) {
                return;
            }
            if (paramContext.getDBM() == null) {
                return;
            }
        }
        catch (Throwable t) {
            t.printStackTrace();
            return;
        }
        // limitRef holds the last limit compared. Both flags start false because they are unboxed
        // near the end, where a null would throw. limitRef is read only once a flag is true, and
        // every place that sets a flag also sets the limit.
        final RefParameter<Integer> limitRef = new RefParameter<Integer>();
        final RefParameter<Boolean> concurrentExceeded = new RefParameter<Boolean>();
        final RefParameter<Boolean> registeredExceeded = new RefParameter<Boolean>();
        concurrentExceeded.setValue(false);
        registeredExceeded.setValue(false);
        boolean productsChecked = false;
        // -1 means no dog file was found; any other value is the type parsed from that file and
        // selects the lookup-based branch below.
        final int dogType = readDogType();
        try {
            final long currentTimeMillis = System.currentTimeMillis();
            // Lower-cased value of a system property whose name is decoded at runtime; a substring
            // test on it later decides whether the license type is consulted.
            final String lowerCase = System.getProperty(StringCodec3.decodeString("3490134879492992357")).toLowerCase();
            if (dogType == -1) {
                // With no dog file, a license file in the config bill directory takes priority. It
                // must first pass verifyLicense3, or a configuration error is thrown.
                final File file = new File(SysFileBank.getConfigBillDirectory("") + File.separator + "yigo.lic");
                if (file.exists()) {
                    final LicenseChecker60 licenseChecker60 = new LicenseChecker60();
                    if (!licenseChecker60.verifyLicense3(paramContext)) {
                        throw LicenseUtil12.configMismatchError("");
                    }
                    final int n = -2;
                    final RefParameter<Boolean> licConcurrent = concurrentExceeded;
                    final RefParameter<Integer> licLimit = limitRef;
                    final MBillContext licContext = paramContext;
                    // Passing -2 makes getLicenseCheck return LicenseChecker60, and its
                    // verifyLicense result is the concurrent limit. A result of -1 means no
                    // session limit, so s_login is not counted.
                    final int verifyLicense = getLicenseCheck(paramContext, n).verifyLicense(licContext);
                    licLimit.setValue(verifyLicense);
                    if (verifyLicense != -1) {
                        final BKRowSet bkGetRowSet = licContext.getDBM().getResultSet("Select Count(*) From s_login ");
                        bkGetRowSet.bkFirst();
                        // For example, a limit of 10 and 11 rows in s_login: the rows are logged
                        // and the concurrent flag is set, and the error choice comes later.
                        if (bkGetRowSet.bkGetInt(1) > verifyLicense) {
                            logLoginSessions(licContext);
                            licConcurrent.setValue(true);
                        }
                    }
                }
                else {
                    // dogType is -1 here, so the checker depends only on whether the
                    // s_Registration table exists.
                    final LicenseChecker38 licenseCheck = getLicenseCheck(paramContext, dogType);
                    final boolean contains = lowerCase.contains(StringCodec3.decodeString("3492375958901454707"));
                    if (contains) {
                        final MBillContext prefixContext = paramContext;
                        final LicenseChecker38 licenseChecker38 = licenseCheck;
                        boolean startsWithU = false;
                        // When the checker has no license type yet, the type is derived from a
                        // file in the server path whose name combines the DSN without prefix, the
                        // server port and a decoded suffix. backupLicenseFile is called first.
                        if (StringUtil.isBlankOrNull(licenseChecker38.licenseType)) {
                            final int serverPort = prefixContext.getServerPort();
                            final String dsnWithNoPrefix = prefixContext.getEnv().getDSNWithNoPrefix();
                            LicenseChecker38.backupLicenseFile(dsnWithNoPrefix, serverPort);
                            final File licenseFile = new File(SPM.getServerPath() + File.separator + "yigo_" + dsnWithNoPrefix + "_" + serverPort + StringCodec3.decodeString("206937287011"));
                            if (licenseFile.exists()) {
                                final String lastLine = LicenseChecker38.readLastLine(licenseFile);
                                if (!StringUtil.isBlankOrNull(lastLine)) {
                                    // The last line is parsed as a decimal BigInteger, passed
                                    // through ModularExponent.modPow and turned back into text. A
                                    // non-numeric line throws NumberFormatException, which the
                                    // outer handler rethrows. The type is the text before the
                                    // first dash, so a code such as U5-abc gives type U5 and
                                    // startsWithU true.
                                    licenseChecker38.licenseCode = StringCodec3.bigIntegerToString(ModularExponent.modPow(new BigInteger(lastLine)));
                                    final int index = licenseChecker38.licenseCode.indexOf("-");
                                    // A code with no dash cannot yield a type and is treated as
                                    // corrupt.
                                    if (index < 0) {
                                        throw LicenseUtil12.licenseCorruptError();
                                    }
                                    licenseChecker38.licenseType = licenseChecker38.licenseCode.substring(0, index);
                                    startsWithU = licenseChecker38.licenseType.startsWith("U");
                                }
                            }
                        }
                        else {
                            startsWithU = licenseChecker38.licenseType.startsWith("U");
                        }
                        // Types starting with U go straight to the user-limit check. Any other
                        // type, or a missing or blank license file, must first pass
                        // LocalLicenseVerifier.
                        if (startsWithU) {
                            checkUserLimits(paramContext, licenseCheck, limitRef, registeredExceeded, concurrentExceeded);
                        }
                        else {
                            if (!new LocalLicenseVerifier().verifyLicense(paramContext)) {
                                throw LicenseUtil12.fileCheckError();
                            }
                            // The database manager is checked again after the local verifier; if
                            // it is missing, the check returns without marking a pass.
                            if (paramContext.getDBM() == null) {
                                return;
                            }
                            checkUserLimits(paramContext, licenseCheck, limitRef, registeredExceeded, concurrentExceeded);
                        }
                    }
                    else {
                        // When the property substring test fails, the license type is not
                        // consulted and only the user limits are checked.
                        checkUserLimits(paramContext, licenseCheck, limitRef, registeredExceeded, concurrentExceeded);
                    }
                }
            }
            else {
                // The labeled block lets the local path break out once the session limit is
                // exceeded, skipping the operator count. The database type, DSN, state and product
                // checks after the block still run.
                limitCheck: {
                    final ResourceBundle bundle = SharedBundle.getBundle();
                    // A non-empty cloudregisterserver entry in the shared bundle selects the cloud
                    // path; an absent or empty entry selects the local path.
                    final String registerServer = bundle.containsKey("server.cloudregisterserver") ? bundle.getString("server.cloudregisterserver") : null;
                    final boolean useCloud = (registerServer != null && registerServer.length() > 0);
                    if (useCloud) {
                        final RefParameter<Boolean> cloudRegistered = registeredExceeded;
                        final RefParameter<Boolean> cloudConcurrent = concurrentExceeded;
                        final RefParameter<Integer> cloudLimit = limitRef;
                        final int cloudDogType = dogType;
                        final MBillContext cloudContext = paramContext;
                        final String cloudServer = registerServer;
                        final ServerConfig4 cloudLimits;
                        // With no limits for this dog type, both flags are set and the limit
                        // becomes 0. The zero limit later selects the licenseRevokedError or
                        // trialExpiredError branch if the record check fails.
                        if ((cloudLimits = LicenseLimitLookup.lookup(cloudDogType)) == null) {
                            cloudConcurrent.setValue(true);
                            cloudRegistered.setValue(true);
                            cloudLimit.setValue(0);
                        }
                        else {
                            int queryLoginCount = 0;
                            final int maxConnections;
                            // maxConnections -1 disables the session limit. queryLoginCount then
                            // stays 0, and that 0 is what the remote request reports.
                            if ((maxConnections = cloudLimits.maxConnections) != -1) {
                                cloudLimit.setValue(maxConnections);
                                if ((queryLoginCount = countLoginSessions(cloudContext)) > maxConnections) {
                                    logLoginSessions(cloudContext);
                                    cloudConcurrent.setValue(true);
                                }
                                else {
                                    // When within the limit, usage is reported for this dog type,
                                    // and throwIfBlocked may then throw.
                                    MapLicenseSocketUtil.getInstance().updateUsage(cloudContext, cloudDogType, queryLoginCount);
                                    MapLicenseSocketUtil.getInstance();
                                    MapLicenseSocketUtil.throwIfBlocked();
                                }
                            }
                            int queryActiveOperators = 0;
                            final int timeout;
                            // The timeout field serves as the registered-operator limit and
                            // overwrites the limit stored above. For example, maxConnections 20
                            // and timeout 50 leave limitRef at 50.
                            if ((timeout = cloudLimits.timeout) != -1) {
                                cloudLimit.setValue(timeout);
                                if ((queryActiveOperators = countActiveOperators(cloudContext)) > timeout) {
                                    cloudRegistered.setValue(true);
                                }
                            }
                            final Request request = new StringImplRequest(MidClassName.License_MapDogUtil, MidMethodName.checkOverOperatorNum, LicenseGuard3.devEnv, false, cloudServer);
                            final String dsnWithNoPrefix2 = cloudContext.getEnv().getDSNWithNoPrefix();
                            String dbUrl = SharedBundle.getProperties("server.db." + dsnWithNoPrefix2 + ".url", false);
                            final String dbUser = SharedBundle.getProperties("server.db." + dsnWithNoPrefix2 + ".user", false);
                            if (dbUrl != null && (dbUrl.indexOf("localhost") >= 0 || dbUrl.indexOf(StringCodec3.decodeString("227581100048964821986865")) >= 0)) {
                                final String machineCode = (String)LicenseUtil12.getMachineCodes().get(0);
                                dbUrl = StringUtil.replaceAll(StringUtil.replaceAll(dbUrl, "localhost", machineCode), StringCodec3.decodeString("227581100048964821986865"), machineCode);
                            }
                            request.addPara(0, dbUrl + "_" + dbUser);
                            request.addPara(1, queryActiveOperators);
                            request.addPara(2, queryLoginCount);
                            // A null return means the remote side accepted the counts. Any
                            // returned bytes are deserialized into a Throwable and thrown, then
                            // pass through the outer handler.
                            request.addReturnArray();
                            request.request();
                            final byte[] returnValue;
                            if ((returnValue = (byte[])request.getReturnValue()) != null) {
                                throw (Throwable)ByteUtil.toObject(returnValue);
                            }
                        }
                    }
                    else {
                        final RefParameter<Boolean> localRegistered = registeredExceeded;
                        final RefParameter<Boolean> localConcurrent = concurrentExceeded;
                        final RefParameter<Integer> localLimit = limitRef;
                        final int localDogType = dogType;
                        final MBillContext localContext = paramContext;
                        final ServerConfig4 localLimits;
                        // Local counterpart of the cloud path: the same limit lookup and flags,
                        // but without the remote request, and with a break once the session limit
                        // is exceeded.
                        if ((localLimits = LicenseLimitLookup.lookup(localDogType)) == null) {
                            localConcurrent.setValue(true);
                            localRegistered.setValue(true);
                            localLimit.setValue(0);
                        }
                        else {
                            final int localMaxConnections;
                            if ((localMaxConnections = localLimits.maxConnections) != -1) {
                                localLimit.setValue(localMaxConnections);
                                final BKRowSet loginRowSet = localContext.getDBM().getResultSet("Select Count(*) From s_login ");
                                loginRowSet.bkFirst();
                                final int bkGetInt;
                                if ((bkGetInt = loginRowSet.bkGetInt(1)) > localMaxConnections) {
                                    logLoginSessions(localContext);
                                    localConcurrent.setValue(true);
                                    break limitCheck;
                                }
                                MapLicenseSocketUtil.getInstance().updateUsage(localContext, localDogType, bkGetInt);
                                MapLicenseSocketUtil.getInstance();
                                MapLicenseSocketUtil.throwIfBlocked();
                            }
                            final int localTimeout;
                            if ((localTimeout = localLimits.timeout) != -1) {
                                localLimit.setValue(localTimeout);
                                if (countActiveOperators(localContext) > localTimeout) {
                                    localRegistered.setValue(true);
                                }
                            }
                        }
                    }
                }
                // The database type picks one boolean of the limits object. Types 0, 1, 2, 3 and 5
                // map to debug, enabled, compressed, secure and cacheEnabled. Type 4 or any other
                // value leaves supported false and throws an error naming the EnumDBType.
                final int dbType = paramContext.getDBType();
                final int dbDogType = dogType;
                final ServerConfig4 dbLimits;
                if ((dbLimits = LicenseLimitLookup.lookup(dbDogType)) != null) {
                    final int dbTypeValue = dbType;
                    final ServerConfig4 dbConfig = dbLimits;
                    boolean dbSupported = false;
                    boolean supported = false;
                    switch (dbTypeValue) {
                        case 0: {
                            supported = dbConfig.debug;
                            break;
                        }
                        case 1: {
                            supported = dbConfig.enabled;
                            break;
                        }
                        case 2: {
                            supported = dbConfig.compressed;
                            break;
                        }
                        case 3: {
                            supported = dbConfig.secure;
                            break;
                        }
                        case 5: {
                            supported = dbConfig.cacheEnabled;
                            break;
                        }
                    }
                    dbSupported = supported;
                    if (!dbSupported) {
                        final BKError licenseDataError = LicenseUtil12.licenseDataError("" + EnumDBType.parse(dbType));
                        licenseDataError.setErrCode(-999);
                        throw licenseDataError;
                    }
                }
                final int dsnDogType = dogType;
                final ServerConfig4 dsnLimits;
                if ((dsnLimits = LicenseLimitLookup.lookup(dsnDogType)) != null) {
                    final int limit = dsnLimits.mode;
                    final String allDsn = EnvUtil.getAllDSN();
                    final int length;
                    // mode is the maximum number of configured DSNs, and a value of 0 or below
                    // means no limit. For example, a list a,b,c with mode 2 throws with the text 3
                    // > 2.
                    if ((length = StringUtil.split(allDsn.trim(), ",").length) > limit && limit > 0) {
                        final BKError dsnLimitError = LicenseUtil12.dsnLimitError(length + " > " + limit);
                        dsnLimitError.setErrCode(-999);
                        throw dsnLimitError;
                    }
                }
                MapLicenseSocketUtil.getInstance();
                // While MapLicenseSocketUtil reports an active state, every check with a dog file
                // fails with its state error.
                if (MapLicenseSocketUtil.isActive()) {
                    MapLicenseSocketUtil.getInstance();
                    final BKError stateError = MapLicenseSocketUtil.buildStateError();
                    stateError.setErrCode(-999);
                    throw stateError;
                }
                final int loginDogType = dogType;
                final MBillContext loginContext = paramContext;
                final ServerConfig4 loginLimits;
                if ((loginLimits = LicenseLimitLookup.lookup(loginDogType)) != null) {
                    final String loginMode;
                    // The loginMode expression is evaluated in the context, and any non-blank
                    // result text becomes the error message.
                    if (!StringUtil.isBlankOrNull(loginMode = loginLimits.loginMode)) {
                        final String loginMessage;
                        if (!StringUtil.isBlankOrNull(loginMessage = "" + loginContext.evaluate(loginMode, ""))) {
                            final BKError error = LicenseUtil12.createError(loginMessage);
                            error.setErrCode(-999);
                            throw error;
                        }
                    }
                }
                // Becomes true only when checkProductAuthorization runs to its end; that outcome
                // marks a pass even if a count flag is set.
                productsChecked = checkProductAuthorization(paramContext, dogType);
            }
            final long endTime = System.currentTimeMillis();
            // The elapsed time is written through DebugUtil.error, so it appears on every check
            // that gets this far.
            DebugUtil.error("check cost time : " + (endTime - currentTimeMillis) + "ms");
            // With no exceeded flag, or with product authorization passed, the check is recorded
            // as passed and later unforced calls return early.
            if ((!concurrentExceeded.getValue().booleanValue() && !registeredExceeded.getValue().booleanValue()) || productsChecked) {
                LicenseGuard3.checkedState = 800;
                return;
            }
            final int intValue = limitRef.getValue();
            final MBillContext recordContext = paramContext;
            final LicenseChecker38 recordChecker;
            // When the record check succeeds, the method returns without setting checkedState, so
            // the next unforced call checks again.
            if (paramContext.getDBM().isExistTable("s_Registration")) {
                recordChecker = new LicenseCheckBill();
            }
            else {
                recordChecker = new LicenseChecker38(recordContext);
            }
            if (!recordChecker.isWithinRecordLimit(recordContext)) {
                // Error precedence: a zero limit comes first, revoked with no dog file and
                // trial-expired otherwise. Then the registered flag, then the concurrent flag,
                // then a generic invalid error.
                if (intValue == 0) {
                    final BKError limitError;
                    if (dogType == -1) {
                        limitError = LicenseUtil12.licenseRevokedError();
                    }
                    else {
                        limitError = LicenseUtil12.trialExpiredError();
                    }
                    limitError.setErrCode(-999);
                    throw limitError;
                }
                if (registeredExceeded.getValue()) {
                    final BKError registeredError = LicenseUtil12.licenseFormatError();
                    registeredError.setErrCode(-999);
                    throw registeredError;
                }
                if (concurrentExceeded.getValue()) {
                    final BKError concurrentError = LicenseUtil12.licenseMismatchError();
                    concurrentError.setErrCode(-999);
                    throw concurrentError;
                }
                final BKError invalidError = LicenseUtil12.licenseInvalidError();
                invalidError.setErrCode(-999);
                throw invalidError;
            }
        }
        catch (Throwable t2) {
            // Stack traces are cleared on every failure. Checked throwables are wrapped in a
            // RuntimeException whose trace is also cleared.
            t2.setStackTrace(new StackTraceElement[0]);
            if (t2 instanceof RuntimeException) {
                throw (RuntimeException)t2;
            }
            final RuntimeException ex = new RuntimeException(t2);
            ex.setStackTrace(new StackTraceElement[0]);
            throw ex;
        }
    }

    /**
     * Returns the type from the dog file named by a system property, or from the file named dog
     * under the server path. Returns -1 when the file is absent. An unreadable file, a missing
     * marker or a non-numeric value each throws a RuntimeException with one fixed message.
     */
    private static int readDogType() {
        String property = System.getProperty("yigo.dog.file");
        if (StringUtil.isBlankOrNull(property)) {
            property = SharedBundle.getServerPath() + File.separator + "dog";
        }
        final File file = new File(property);
        if (!file.exists() && !file.isFile()) {
            return -1;
        }
        String fileToString;
        try {
            fileToString = FileUtils.readFileToString(file, "utf-8");
        }
        catch (IOException ex) {
            throw new RuntimeException("\u6587\u4ef6dog\u4e0d\u6b63\u786e\u6216\u5176\u5b83\u95ee\u9898,\u8bf7\u5c06dog\u6587\u4ef6\u53d1\u7ed9\u8f6f\u4ef6\u652f\u6301\u4eba\u5458.");
        }
        // The marker requires a CR LF line break, so a file with LF-only line endings does not
        // match and throws.
        final String s = "[Type]\r\ntype=";
        final int index;
        if ((index = fileToString.indexOf(s)) == -1) {
            throw new RuntimeException("\u6587\u4ef6dog\u4e0d\u6b63\u786e\u6216\u5176\u5b83\u95ee\u9898,\u8bf7\u5c06dog\u6587\u4ef6\u53d1\u7ed9\u8f6f\u4ef6\u652f\u6301\u4eba\u5458.");
        }
        try {
            // Everything after the marker is parsed, so any trailing text, including a final line
            // break, fails. For example, content ending in type=3 with nothing after it yields 3.
            return Integer.parseInt(fileToString.substring(index + s.length()));
        }
        catch (Throwable t) {
            throw new RuntimeException("\u6587\u4ef6dog\u4e0d\u6b63\u786e\u6216\u5176\u5b83\u95ee\u9898,\u8bf7\u5c06dog\u6587\u4ef6\u53d1\u7ed9\u8f6f\u4ef6\u652f\u6301\u4eba\u5458.");
        }
    }

    /**
     * Stores the checker's verifyLicense result as the limit. Without a full license, it compares
     * the active operator count and sets the registered flag. With a full license, it compares the
     * s_login count and sets the concurrent flag. For example, a limit of 5 with 6 active
     * operators sets the registered flag.
     */
    private static void checkUserLimits(final MBillContext context, final LicenseChecker38 checker, final RefParameter<Integer> limitRef, final RefParameter<Boolean> registeredExceeded, final RefParameter<Boolean> concurrentExceeded) {
        final RefParameter<Boolean> concurrentRef = concurrentExceeded;
        final RefParameter<Boolean> registeredRef = registeredExceeded;
        final RefParameter<Integer> limitValueRef = limitRef;
        final LicenseChecker38 checkerRef = checker;
        final MBillContext contextRef = context;
        final int verifyLicense = checkerRef.verifyLicense(contextRef);
        limitValueRef.setValue(verifyLicense);
        if (!checker.hasFullLicense) {
            if (countActiveOperators(contextRef) > verifyLicense) {
                registeredRef.setValue(true);
            }
        }
        else if (countLoginSessions(contextRef) > verifyLicense) {
            concurrentRef.setValue(true);
        }
    }

    /**
     * Writes the session count and every s_login row as column[value] pairs, separated by tabs
     * with one line per row. Any failure is swallowed, so logging never interrupts the license
     * check.
     */
    private static void logLoginSessions(final MBillContext context) {
        try {
            final BKRowSet bkGetRowSet = context.getDBM().getResultSet("Select * From s_login ");
            final int bkSize = bkGetRowSet.bkSize();
            bkGetRowSet.bkFirst();
            String s = "";
            final ResultSetMetaData metaData = bkGetRowSet.getMetaData();
            // The row set starts at its first row and ends after the last; an empty table gives an
            // empty listing.
            while (!bkGetRowSet.bkIsAfterLast()) {
                for (int i = 1; i <= metaData.getColumnCount(); ++i) {
                    final StringBuilder append = new StringBuilder().append(s).append(metaData.getColumnName(i)).append("[");
                    s = append.append(bkGetRowSet.bkGetString(i)).append("]\t").toString();
                }
                s += "\n";
                bkGetRowSet.bkNext();
            }
            DebugUtil.error("\u5f53\u524d\u5e76\u53d1\u6570\u4e3a" + bkSize + ",\u8d85\u51fa\u5e76\u53d1\u7528\u6237\u6570\uff1a\n" + s);
        }
        catch (Throwable t) {}
    }

    /**
     * Returns false when no limits exist for the type or both product maps are null, so the caller
     * falls back to its count flags. Otherwise it throws on the first broken rule, or returns
     * true. Values in both maps are cast to Integer.
     */
    private static boolean checkProductAuthorization(final MBillContext mBillContext, final int n) {
        try {
            final ServerConfig4 productLimits;
            if ((productLimits = LicenseLimitLookup.lookup(n)) == null) {
                return false;
            }
            final Map paramMap = productLimits.paramMap;
            final Map headerMap = productLimits.headerMap;
            if (paramMap == null && headerMap == null) {
                return false;
            }
            if (paramMap != null) {
                final String countSql = "select count(sessionID) from S_ProductLogin where productCode=?";
                // paramMap maps a product code to its concurrent limit: the count of
                // S_ProductLogin sessions for that product, read through ProductLoginInitDatabase,
                // may not exceed it.
                for (final String productCode : (Set<String>) paramMap.keySet()) {
                    final BKRowSet countRowSet;
                    (countRowSet = ProductLoginInitDatabase.INSTANCE.getPrepareResultSet(mBillContext, countSql, new Object[] { productCode })).bkFirst();
                    final int bkGetInt = countRowSet.bkGetInt(1);
                    final int intValue = (Integer) paramMap.get(productCode);
                    if (bkGetInt > intValue) {
                        final BKError error = LicenseUtil12.createError("\u4ea7\u54c1" + productCode + "\u7684\u53ef\u7528\u5e76\u53d1\u7528\u6237\u6570\u4e3a" + intValue + "\uff0c\u73b0\u5df2\u7528\u5b8c\uff0c\u8bf7\u7b49\u5f85\u5176\u5b83\u7528\u6237\u9000\u51fa\u6216\u548c\u4f9b\u5e94\u5546\u8054\u7cfb\u8d2d\u4e70\u66f4\u591a\u7528\u6237\u3002");
                        error.setErrCode(-999);
                        throw error;
                    }
                }
            }
            // When GP_ROLEROLE exists, role queries also follow sub-roles, and their extra
            // placeholder needs the product code or operator ID a second time.
            final boolean existTable = mBillContext.getDBM().isExistTable("GP_ROLEROLE");
            if (headerMap != null) {
                final Env env;
                // The registered-user limit is checked only for a live session whose operator ID
                // is not 1 and whose user code is not administrator in any letter case.
                if ((env = mBillContext.getEnv()).getSessionID() > 0 && env.getOperatorID() != 1 && !env.getUserCode().equalsIgnoreCase("administrator")) {
                    String operatorSql = "select distinct OptID from GP_OptRole where roleID in (select roleID from SCM_RoleProduct where productCode=?) and OptID in (select ID from GP_Operator where status = 0 or status = 1)";
                    if (existTable) {
                        operatorSql += " or roleID in (select GP_RoleRole.roleID from GP_RoleRole join SCM_RoleProduct on GP_RoleRole.subRoleID = SCM_RoleProduct.roleID where productCode=?)";
                    }
                    for (final String productCode : (Set<String>) headerMap.keySet()) {
                        Object[] array;
                        if (existTable) {
                            array = new Object[] { productCode, productCode };
                        }
                        else {
                            array = new Object[] { productCode };
                        }
                        final BKRowSet operatorRowSet;
                        // headerMap maps a product code to its registered-user limit, compared
                        // with the number of distinct operators reached through that product's
                        // roles.
                        final int size = (operatorRowSet = mBillContext.getDBM().getPrepareResultSet(operatorSql, array)).bkSize();
                        final int intValue = (Integer) headerMap.get(productCode);
                        if (size > intValue) {
                            // The same operator query is reused as a subquery to list the operator
                            // codes in the error text.
                            final String codeSql = "select code from GP_Operator where ID in (" + operatorSql + ")";
                            final BKRowSet codeRowSet = mBillContext.getDBM().getPrepareResultSet(codeSql, array);
                            final StringBuilder sb = new StringBuilder(1024);
                            sb.append("\u4ea7\u54c1").append(productCode).append("\u7684\u53ef\u6ce8\u518c\u7528\u6237\u6570\u4e3a").append(intValue).append("\uff0c\u73b0\u5df2\u6ce8\u518c");
                            boolean first = true;
                            for (final BKBookmark bkBookmark : codeRowSet.getAllBookmark()) {
                                if (first) {
                                    first = false;
                                }
                                else {
                                    sb.append("\uff0c");
                                }
                                sb.append(codeRowSet.bkGetObject(bkBookmark, 1));
                            }
                            sb.append("\u5171\u8ba1").append(size).append("\u4f4d\u6ce8\u518c\u7528\u6237\uff0c\u8bf7\u4f7f\u7528");
                            final BKRowSet adminRowSet;
                            // The message names the code of operator 1, or Administrator when that
                            // row is missing.
                            if ((adminRowSet = mBillContext.getDBM().getResultSet("select code from GP_Operator where ID=1")).bkFirst()) {
                                sb.append(adminRowSet.bkGetString(1));
                            }
                            else {
                                sb.append("Administrator");
                            }
                            sb.append("\u7528\u6237\u767b\u5f55\uff0c\u4fee\u6539\u7528\u6237\u6743\u9650\uff0c\u6216\u548c\u4f9b\u5e94\u5546\u8054\u7cfb\u8d2d\u4e70\u66f4\u591a\u7528\u6237\u3002");
                            final BKError registeredError = LicenseUtil12.createError(sb.toString());
                            registeredError.setErrCode(-999);
                            throw registeredError;
                        }
                    }
                }
            }
            // Product codes this session has logged into; each must pass the role check and the
            // licensing check below.
            final String sessionSql = "select productCode from S_ProductLogin where sessionID=?";
            final Env sessionEnv;
            final BKRowSet sessionRowSet = ProductLoginInitDatabase.INSTANCE.getPrepareResultSet(mBillContext, sessionSql, new Object[] { (sessionEnv = mBillContext.getEnv()).getSessionID() });
            if (headerMap != null) {
                // With headerMap present, every product of the session must also appear among the
                // products granted to the operator's roles; otherwise an S_ProductLogin table
                // error is thrown.
                String roleProductSql = "select distinct productCode from SCM_RoleProduct where roleID in (select roleID from GP_OptRole where optID=?)";
                if (existTable) {
                    roleProductSql += " or roleID in (select subRoleID from GP_RoleRole where roleID in (select roleID from GP_OptRole where optID=?))";
                }
                final int operatorID = sessionEnv.getOperatorID();
                Object[] operatorArgs;
                if (existTable) {
                    operatorArgs = new Object[] { operatorID, operatorID };
                }
                else {
                    operatorArgs = new Object[] { operatorID };
                }
                final BKRowSet roleProductRowSet = mBillContext.getDBM().getPrepareResultSet(roleProductSql, operatorArgs);
                for (final BKBookmark bookmark : sessionRowSet.getAllBookmark()) {
                    final String productCode = (String)sessionRowSet.bkGetObject(bookmark, 1);
                    final BKBookmark[] fastFilter;
                    if ((fastFilter = roleProductRowSet.fastFilter(new IndexFilter[] { new IndexFilter("productCode", productCode) }, null)) != null && fastFilter.length != 0) {
                        continue;
                    }
                    final BKError loginTableError = LicenseUtil12.createError("\u7cfb\u7edf\u8868S_ProductLogin\u9519\u8bef\uff0c\u5efa\u8bae\u91cd\u542f\u670d\u52a1\u3002\u82e5\u91cd\u542f\u670d\u52a1\u65e0\u6548\uff0c\u8bf7\u548c\u793a\u4f8b\u5382\u5546\u8054\u7cfb\u3002");
                    loginTableError.setErrCode(-999);
                    throw loginTableError;
                }
            }
            // Every product of the session must be a key in one of the two maps; the first one
            // that is not throws an unauthorized-product error.
            for (final BKBookmark bookmark : sessionRowSet.getAllBookmark()) {
                final String productCode = (String)sessionRowSet.bkGetObject(bookmark, 1);
                if ((paramMap != null && paramMap.containsKey(productCode)) || (headerMap != null && headerMap.containsKey(productCode))) {
                    continue;
                }
                final BKError unauthorizedError = LicenseUtil12.createError("\u4ea7\u54c1" + productCode + "\u672a\u6388\u6743\uff0c\u8bf7\u548c\u4f9b\u5e94\u5546\u8054\u7cfb\u3002");
                unauthorizedError.setErrCode(-999);
                throw unauthorizedError;
            }
            return true;
        }
        catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // Rethrows any throwable unchanged without declaring checked exceptions
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        // The RuntimeException return type lets callers write throw sneakyThrow(t) so the compiler
        // sees the path end.
        throw (T) thrown;
    }

    static {
        try {
            ByteUtil.toBytes(new BKError(10, "ReadDog", "\u8d85\u51fa\u6700\u5927\u6ce8\u518c\u7528\u6237\u6570"));
            ByteUtil.toBytes(new BKError(11, "ReadDog", "\u8d85\u51fa\u6700\u5927\u5e76\u53d1\u7528\u6237\u6570"));
        }
        catch (Throwable t) {}
        new ConcurrentHashMap();
        // One shared DevEnv serves every cloud register request.
        devEnv = new DevEnv();
        // Any value other than 800 means no full pass yet, so the first unforced check runs.
        LicenseGuard3.checkedState = 798;
    }
}
