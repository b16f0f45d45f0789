/*
 * Decides whether the current MBillContext may keep working under its license and throws a BKError
 * with code -999 when it may not. readDogType picks the path: with no dog file, a license file or
 * a registration checker supplies the user limit; with a dog file, DogRegistry settings for that
 * type drive the session, operator, database-type, DSN-count, formula and per-product checks.
 * Results pass back through RefParameter holders (limit, concurrent-exceeded,
 * registered-exceeded), and a registration checker's isAllowed makes the final call. A passing
 * check sets the static env field to 515, and later unforced calls then return at once.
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

/**
 * Main license guard that checks the dog file and the license file,
 * then enforces concurrency, DB-type, DSN-count, and expression-based
 * restrictions.
 */
public final class LicenseGuard12
{
    /**
     * Starts at 513 and is set to 515 only after doCheck passes; while it is 515, doCheck returns
     * at once for calls with b false, but calls with b true still run in full.
     */
    private static int env = 513;
    /**
     * Built once in the static block and handed to each ImplNameRequest on the cloud register
     * path.
     */
    private static final Env devEnv;

    static {
        // Any throwable from building or serializing these two errors is swallowed, so class
        // initialization still reaches the devEnv assignment.
        try {
            ByteUtil.toBytes(new BKError(10, "ReadDog", "\u8d85\u51fa\u6700\u5927\u6ce8\u518c\u7528\u6237\u6570"));
            ByteUtil.toBytes(new BKError(11, "ReadDog", "\u8d85\u51fa\u6700\u5927\u5e76\u53d1\u7528\u6237\u6570"));
        }
        catch (Throwable t) {}
        new ConcurrentHashMap();
        devEnv = new DevEnv();
    }
    
    /**
     * Package-private and empty; every member of the class is static.
     */
    LicenseGuard12() {
        super();
    }
    
    /**
     * Entry point of the license check. Contexts picked by their hash code get a
     * check that is skipped once it has passed; others are checked again whenever
     * the throttle allows it.
     */
    public static void checkLicense(final MBillContext mBillContext) {
        final int n;
        // hashCode may be negative, and then the remainder is negative and never 30. Example: a
        // hash of 545 gives 545 % 515 = 30, so the unforced check runs; a hash of 546 takes the
        // throttled path instead.
        if ((n = mBillContext.hashCode()) % 515 == 30) {
            doCheck(mBillContext, false);
        }
        else {
            // The forced check runs only when ActionThrottle.isThrottled10Min returns true for the
            // s_Registration key; otherwise this call checks nothing.
            if (ActionThrottle.isThrottled10Min("s_Registration")) {
                doCheck(mBillContext, true);
            }
        }
    }
    
    /**
     * The value -2, passed only from the license-file path of doCheck, forces a
     * LicenseFileChecker. Any other value picks the table-backed checker when the s_Registration
     * table exists, and the plain RegistrationChecker otherwise.
     */
    private static RegistrationChecker createChecker(final MBillContext mBillContext, final int n) {
        try {
            RegistrationChecker checker;
            if (n == -2) {
                checker = new LicenseFileChecker();
            }
            else if (mBillContext.getDBM().isExistTable("s_Registration")) {
                checker = new RegistrationTableChecker();
            }
            else {
                checker = new RegistrationChecker(mBillContext);
            }
            return checker;
        }
        catch (Throwable undeclared$wrapper) {
            // rethrow lets checked exceptions from the database layer leave this method unchanged,
            // without a throws clause.
            throw rethrow(undeclared$wrapper);
        }
    }
    
    /**
     * Counts operators whose id is not -1 and whose status is 0 or 1. It reads column 1 of the
     * first row, so it relies on Count(*) always returning exactly one row.
     */
    private static int countActiveOperators(final MBillContext mBillContext) {
        try {
            final BKRowSet bkRowSet;
            (bkRowSet = mBillContext.getDBM().getResultSet("Select Count(*) as count from gp_operator where id<>-1 And (status = 0 or status = 1)")).bkFirst();
            return bkRowSet.bkGetInt(1);
        }
        catch (Throwable undeclared$wrapper) {
            throw rethrow(undeclared$wrapper);
        }
    }
    
    /**
     * Counts every row in s_login, with no filter; the result is compared with the concurrent-user
     * limits.
     */
    private static int countLoginSessions(final MBillContext mBillContext) {
        try {
            final BKRowSet bkRowSet;
            (bkRowSet = mBillContext.getDBM().getResultSet("Select Count(*) as count From s_login ")).bkFirst();
            return bkRowSet.bkGetInt(1);
        }
        catch (Throwable undeclared$wrapper) {
            throw rethrow(undeclared$wrapper);
        }
    }
    
    private static void doCheck(final MBillContext mBillContext, final boolean b) {
        // Skips the check only if an earlier call has already passed and this call is not forced.
        if (LicenseGuard12.env == 515 && !b) {
            return;
        }
        try {
            // With no environment, a blank DSN or no DBM, the method returns without checking and
            // without setting env, so the next call tries again.
            if (mBillContext.getEnv() == null || StringUtil.isBlankOrNull(mBillContext.getEnv().getDSNWithNoPrefix()) || mBillContext.getDBM() == null) {
                return;
            }
        }
        catch (Throwable t) {
            // A failure while probing the context is printed and treated like a missing context:
            // no check is made and no error reaches the caller.
            final Throwable t2 = t;
            t2.printStackTrace();
            return;
        }
        // refParameter holds the user limit, refParameter2 the concurrent-sessions-exceeded flag
        // and refParameter3 the registered-operators-exceeded flag; both flags start false.
        final RefParameter<Integer> refParameter = new RefParameter<Integer>();
        final RefParameter<Boolean> refParameter2;
        (refParameter2 = new RefParameter<Boolean>()).setValue(false);
        final RefParameter<Boolean> refParameter3;
        (refParameter3 = new RefParameter<Boolean>()).setValue(false);
        // Becomes 1 only when checkProductLicenses returns true, and a 1 makes the check pass
        // whatever the two flags hold.
        int n = 0;
        // -1 means no dog file was found; any other value is the type number parsed from that
        // file.
        final int userTypeFromDongle = readDogType();
        try {
            final long currentTimeMillis = System.currentTimeMillis();
            // If this property is unset, getProperty returns null and toLowerCase throws; the
            // outer catch then sends that on to the caller.
            final String systemProperty = System.getProperty(TextCodec.decodeText("3490134879492992357")).toLowerCase();
            if (userTypeFromDongle == -1) {
                // Without a dog file, the presence of this license file in the config bill
                // directory chooses between the file check and the registration checkers.
                final File file = new File(SysFileBank.getConfigBillDirectory("") + File.separator + "yigo.lic");
                if (file.exists()) {
                    final LicenseFileChecker at;
                    // A license file that fails its check stops the whole check with an
                    // environment-mismatch error before any limit is read.
                    if (!(at = new LicenseFileChecker()).checkLicense(mBillContext)) {
                        throw LicenseSupport.environmentMismatchError("");
                    }
                    final RegistrationChecker checker = createChecker(mBillContext, -2);
                    final int userLimit = checker.verifyLicense(mBillContext);
                    refParameter.setValue(userLimit);
                    // A limit of -1 means no concurrent cap. Example: a limit of 5 with 6 rows in
                    // s_login logs the sessions and sets the concurrent flag; the final decision
                    // comes later.
                    if (userLimit != -1) {
                        final BKRowSet loginRowSet;
                        (loginRowSet = mBillContext.getDBM().getResultSet("Select Count(*) From s_login ")).bkFirst();
                        if (loginRowSet.bkGetInt(1) > userLimit) {
                            logConcurrentSessions(mBillContext);
                            refParameter2.setValue(true);
                        }
                    }
                }
                else {
                    // Passing -1 means createChecker picks the table-backed or plain registration
                    // checker, never the license-file one.
                    final RegistrationChecker checker2 = createChecker(mBillContext, userTypeFromDongle);
                    if (systemProperty.contains(TextCodec.decodeText("3492375958901454707"))) {
                        if (checker2.isUnionLicense(mBillContext)) {
                            checkUserLimits(mBillContext, checker2, refParameter, refParameter3, refParameter2);
                        }
                        else {
                            // When the property matched and the license is not a union license,
                            // LicenseFileVerifier must pass before limits are counted.
                            if (!new LicenseFileVerifier().checkLicense(mBillContext)) {
                                throw LicenseSupport.fileCheckError();
                            }
                            // With no DBM here the method returns without throwing and without
                            // marking the check as passed.
                            if (mBillContext.getDBM() == null) {
                                return;
                            }
                            checkUserLimits(mBillContext, checker2, refParameter, refParameter3, refParameter2);
                        }
                    }
                    else {
                        checkUserLimits(mBillContext, checker2, refParameter, refParameter3, refParameter2);
                    }
                }
            }
            else {
                final ResourceBundle bundle;
                // A missing or empty server.cloudregisterserver entry sends the limit check to the
                // local database; any non-empty value is used as the register server address.
                final String s = ((bundle = SharedBundle.getBundle()).containsKey("server.cloudregisterserver")) ? bundle.getString("server.cloudregisterserver") : null;
                if (s != null && s.length() > 0) {
                    checkConcurrencyCloud(refParameter3, refParameter2, refParameter, userTypeFromDongle, mBillContext, s);
                }
                else {
                    checkConcurrencyLocal(refParameter3, refParameter2, refParameter, userTypeFromDongle, mBillContext);
                }
                final int intValue = mBillContext.getDBType();
                final DogInfo spec;
                // Only database types 0, 1, 2, 3 and 5 can pass; any other type leaves n2 at 0 and
                // throws. Example: type 4 always fails with the text of EnumDBType.parse(4). An
                // unknown dog type skips this check.
                if ((spec = DogRegistry.get(userTypeFromDongle)) != null) {
                    int n2 = 0;
                    switch (intValue) {
                        case 0: {
                            n2 = (spec.supportsDbType0 ? 1 : 0);
                            break;
                        }
                        case 1: {
                            n2 = (spec.supportsDbType1 ? 1 : 0);
                            break;
                        }
                        case 2: {
                            n2 = (spec.supportsDbType2 ? 1 : 0);
                            break;
                        }
                        case 3: {
                            n2 = (spec.supportsDbType3 ? 1 : 0);
                            break;
                        }
                        case 5: {
                            n2 = (spec.supportsDbType5 ? 1 : 0);
                            break;
                        }
                    }
                    if (n2 == 0) {
                        final BKError keyErrorWithDetail;
                        (keyErrorWithDetail = LicenseSupport.keyErrorWithDetail("" + EnumDBType.parse(intValue))).setErrCode(-999);
                        throw keyErrorWithDetail;
                    }
                }
                final DogInfo dsnSpec;
                if ((dsnSpec = DogRegistry.get(userTypeFromDongle)) != null) {
                    final int maxDsnCount = dsnSpec.maxDataSources;
                    final String allDSN = EnvUtil.getAllDSN();
                    final int length;
                    // The configured DSN list is split on commas; a maxDataSources of 0 or less
                    // means no cap. Example: "a,b,c" with a cap of 2 throws with the text "3 > 2".
                    if ((length = StringUtil.split(allDSN.trim(), ",").length) > maxDsnCount && maxDsnCount > 0) {
                        final BKError dsnLimitError;
                        (dsnLimitError = LicenseSupport.dsnLimitError(length + " > " + maxDsnCount)).setErrCode(-999);
                        throw dsnLimitError;
                    }
                }
                MapLicenseSocketUtil.getInstance();
                // While MapLicenseSocketUtil reports itself active, the check fails with the error
                // that utility builds.
                if (MapLicenseSocketUtil.isActive()) {
                    MapLicenseSocketUtil.getInstance();
                    final BKError buildStateError;
                    (buildStateError = MapLicenseSocketUtil.buildStateError()).setErrCode(-999);
                    throw buildStateError;
                }
                final MBillContext mBillContext2 = mBillContext;
                final DogInfo expressionSpec;
                if ((expressionSpec = DogRegistry.get(userTypeFromDongle)) != null) {
                    final String denyExpression;
                    // A blank checkFormula skips this step. Otherwise the formula is evaluated in
                    // the context, and any non-blank result becomes the error text; a null result
                    // turns into the string "null" and so also fails.
                    if (!StringUtil.isBlankOrNull(denyExpression = expressionSpec.checkFormula)) {
                        final String message = "" + mBillContext2.evaluate(denyExpression, "");
                        if (!StringUtil.isBlankOrNull(message)) {
                            final BKError createError = LicenseSupport.createError(message);
                            createError.setErrCode(-999);
                            throw createError;
                        }
                    }
                }
                // Runs only on the dog path, after every earlier dog check has passed.
                n = checkProductLicenses(mBillContext, userTypeFromDongle) ? 1 : 0;
            }
            final long currentTimeMillis2 = System.currentTimeMillis();
            // Elapsed time is logged at error level on every check that reaches this point.
            DebugUtil.error("check cost time : " + (currentTimeMillis2 - currentTimeMillis) + "ms");
            // Read as (no flag set) or (product check passed). Either case marks the check as
            // passed in env, so later unforced calls return at once.
            if (!refParameter2.getValue() && !refParameter3.getValue() || n != 0) {
                LicenseGuard12.env = 515;
                return;
            }
            // Every path that sets a flag has set the limit first, so this unboxing has a value by
            // the time a flag is true.
            final int n3 = (int) refParameter.getValue();
            final MBillContext mBillContext3 = mBillContext;
            RegistrationChecker registrationChecker;
            // A new checker is built here on purpose; isAllowed decides whether an exceeded limit
            // is tolerated, and when it returns true the method ends without throwing or setting
            // env.
            if (mBillContext.getDBM().isExistTable("s_Registration")) {
                registrationChecker = new RegistrationTableChecker();
            }
            else {
                registrationChecker = new RegistrationChecker(mBillContext3);
            }
            if (!registrationChecker.isAllowed(mBillContext)) {
                // A limit of 0 comes from an unknown dog type or a checker that returned 0.
                // Example: an unregistered dog type sets the limit to 0 and both flags, so
                // dongleRequiredError is thrown.
                if (n3 == 0) {
                    BKError keyErrorWithDetail2;
                    if (userTypeFromDongle == -1) {
                        keyErrorWithDetail2 = LicenseSupport.trialExpiredError();
                    }
                    else {
                        keyErrorWithDetail2 = LicenseSupport.dongleRequiredError();
                    }
                    keyErrorWithDetail2.setErrCode(-999);
                    throw keyErrorWithDetail2;
                }
                // The registered-operators flag is checked before the concurrent-sessions flag, so
                // when both are set the caller sees the first error only.
                if (refParameter3.getValue()) {
                    final BKError keyErrorWithDetail3;
                    (keyErrorWithDetail3 = LicenseSupport.dongleMissingError()).setErrCode(-999);
                    throw keyErrorWithDetail3;
                }
                if (refParameter2.getValue()) {
                    final BKError keyErrorWithDetail4;
                    (keyErrorWithDetail4 = LicenseSupport.dongleInvalidError()).setErrCode(-999);
                    throw keyErrorWithDetail4;
                }
                final BKError keyErrorWithDetail5;
                (keyErrorWithDetail5 = LicenseSupport.invalidLicenseError()).setErrCode(-999);
                throw keyErrorWithDetail5;
            }
        }
        catch (Throwable t4) {
            final Throwable t5 = t4;
            t4.setStackTrace(new StackTraceElement[0]);
            if (t5 instanceof RuntimeException) {
                throw (RuntimeException)t5;
            }
            final RuntimeException t6;
            (t6 = new RuntimeException(t5)).setStackTrace(new StackTraceElement[0]);
            throw t6;
        }
    }
    
    /**
     * Checks user limits when a cloud register server is configured and reports
     * the current counts to that server.
     */
    private static void checkConcurrencyCloud(final RefParameter<Boolean> registeredExceeded, final RefParameter<Boolean> concurrentExceeded, final RefParameter<Integer> userLimit, final int userType, final MBillContext mBillContext, final String server) throws Throwable {
        final DogInfo spec;
        // An unknown dog type sets both flags and a limit of 0, which leads doCheck to
        // dongleRequiredError unless isAllowed passes.
        if ((spec = DogRegistry.get(userType)) == null) {
            concurrentExceeded.setValue(true);
            registeredExceeded.setValue(true);
            userLimit.setValue(0);
        }
        else {
            int loginCount = 0;
            final int maxConcurrentUsers;
            // A maxConcurrentUsers of -1 skips the session count, so loginCount stays 0 and is
            // reported to the server as 0.
            if ((maxConcurrentUsers = spec.maxConcurrentUsers) != -1) {
                userLimit.setValue(maxConcurrentUsers);
                // Unlike the local variant, exceeding the session limit does not return here; the
                // operator count and the server report still follow.
                if ((loginCount = countLoginSessions(mBillContext)) > maxConcurrentUsers) {
                    logConcurrentSessions(mBillContext);
                    concurrentExceeded.setValue(true);
                }
                else {
                    // Usage is recorded only when within the limit, and throwIfBlocked may then
                    // stop the check.
                    MapLicenseSocketUtil.getInstance().updateUsage(mBillContext, userType, loginCount);
                    MapLicenseSocketUtil.getInstance();
                    MapLicenseSocketUtil.throwIfBlocked();
                }
            }
            int operatorCount = 0;
            final int maxRegisteredUsers;
            if ((maxRegisteredUsers = spec.maxRegisteredUsers) != -1) {
                // When both limits are set, this overwrites the concurrent limit, so the stored
                // limit ends as the registered-user cap.
                userLimit.setValue(maxRegisteredUsers);
                if ((operatorCount = countActiveOperators(mBillContext)) > maxRegisteredUsers) {
                    registeredExceeded.setValue(true);
                }
            }
            final Request request = new ImplNameRequest(MidClassName.License_MapDogUtil, MidMethodName.checkOverOperatorNum, devEnv, false, server);
            final String dsnWithNoPrefix = mBillContext.getEnv().getDSNWithNoPrefix();
            // The database url and user for the current DSN are read from the shared properties
            // and joined into the key sent to the server.
            String url = SharedBundle.getProperties("server.db." + dsnWithNoPrefix + ".url", false);
            final String user = SharedBundle.getProperties("server.db." + dsnWithNoPrefix + ".user", false);
            // Local host names in the url are replaced by the first local address, so that two
            // servers both using localhost report distinct keys.
            if (url != null && (url.indexOf("localhost") >= 0 || url.indexOf(TextCodec.decodeText("227581100048964821986865")) >= 0)) {
                final String address = (String) LicenseSupport.getLocalAddresses().get(0);
                url = StringUtil.replaceAll(StringUtil.replaceAll(url, "localhost", address), TextCodec.decodeText("227581100048964821986865"), address);
            }
            // A missing url or user shows up in the key as the text "null".
            request.addPara(0, url + "_" + user);
            request.addPara(1, Integer.valueOf(operatorCount));
            request.addPara(2, Integer.valueOf(loginCount));
            request.addReturnArray();
            // The server gets the key, the active operator count and the session count in that
            // order; counts that were not taken are sent as 0.
            request.request();
            final byte[] returnValue;
            // A non-null reply is a serialized Throwable and is thrown as it is; a null reply
            // means the server accepted the counts.
            if ((returnValue = (byte[]) request.getReturnValue()) != null) {
                throw (Throwable) ByteUtil.toObject(returnValue);
            }
        }
    }
    
    /**
     * Checks user limits against the local database only.
     */
    private static void checkConcurrencyLocal(final RefParameter<Boolean> registeredExceeded, final RefParameter<Boolean> concurrentExceeded, final RefParameter<Integer> userLimit, final int userType, final MBillContext mBillContext) throws Throwable {
        final DogInfo spec;
        if ((spec = DogRegistry.get(userType)) == null) {
            concurrentExceeded.setValue(true);
            registeredExceeded.setValue(true);
            userLimit.setValue(0);
        }
        else {
            final int maxConcurrentUsers;
            if ((maxConcurrentUsers = spec.maxConcurrentUsers) != -1) {
                userLimit.setValue(maxConcurrentUsers);
                final BKRowSet loginRowSet;
                (loginRowSet = mBillContext.getDBM().getResultSet("Select Count(*) From s_login ")).bkFirst();
                final int loginCount;
                if ((loginCount = loginRowSet.bkGetInt(1)) > maxConcurrentUsers) {
                    logConcurrentSessions(mBillContext);
                    concurrentExceeded.setValue(true);
                    // Returning here skips the registered-user count, so only the concurrent flag
                    // is set when sessions are over the limit.
                    return;
                }
                MapLicenseSocketUtil.getInstance().updateUsage(mBillContext, userType, loginCount);
                MapLicenseSocketUtil.getInstance();
                MapLicenseSocketUtil.throwIfBlocked();
            }
            final int maxRegisteredUsers;
            if ((maxRegisteredUsers = spec.maxRegisteredUsers) != -1) {
                userLimit.setValue(maxRegisteredUsers);
                // The limit stored by the session check is overwritten with the registered cap
                // whenever that cap is not -1.
                if (countActiveOperators(mBillContext) > maxRegisteredUsers) {
                    registeredExceeded.setValue(true);
                }
            }
        }
    }
    
    private static int readDogType() {
        String s;
        // The yigo.dog.file system property overrides the default location, a file named dog in
        // the server path.
        if (StringUtil.isBlankOrNull(s = System.getProperty("yigo.dog.file"))) {
            s = SharedBundle.getServerPath() + File.separator + "dog";
        }
        final File file;
        // Returns -1 only when the path neither exists nor is a file. An existing directory passes
        // this test, fails the read below and raises the runtime error.
        if (!(file = new File(s)).exists() && !file.isFile()) {
            return -1;
        }
        String fileToString;
        try {
            fileToString = FileUtils.readFileToString(file, "utf-8");
        }
        catch (IOException ex) {
            throw new RuntimeException("\u6587\u4ef6dog\u4e0d\u6b63\u786e\u6216\u5176\u5b83\u95ee\u9898,\u8bf7\u5c06dog\u6587\u4ef6\u53d1\u7ed9\u8f6f\u4ef6\u652f\u6301\u4eba\u5458.");
        }
        // The marker must match exactly, with a CRLF line break; a file using bare line feeds
        // fails the indexOf and raises the error.
        final String s2 = "[Type]\r\ntype=";
        final int index;
        if ((index = fileToString.indexOf(s2)) == -1) {
            throw new RuntimeException("\u6587\u4ef6dog\u4e0d\u6b63\u786e\u6216\u5176\u5b83\u95ee\u9898,\u8bf7\u5c06dog\u6587\u4ef6\u53d1\u7ed9\u8f6f\u4ef6\u652f\u6301\u4eba\u5458.");
        }
        try {
            // Everything after the marker is parsed, so the type must end the file. Example:
            // "[Type]\r\ntype=3" gives 3, but a trailing "\r\n" or a later section makes parseInt
            // fail.
            return Integer.parseInt(fileToString.substring(index + s2.length()));
        }
        catch (Throwable t) {
            throw new RuntimeException("\u6587\u4ef6dog\u4e0d\u6b63\u786e\u6216\u5176\u5b83\u95ee\u9898,\u8bf7\u5c06dog\u6587\u4ef6\u53d1\u7ed9\u8f6f\u4ef6\u652f\u6301\u4eba\u5458.");
        }
    }
    
    private static void checkUserLimits(final MBillContext mBillContext, final RegistrationChecker checker, final RefParameter<Integer> refParameter, final RefParameter<Boolean> refParameter2, final RefParameter<Boolean> refParameter3) {
        final RefParameter refParameter4 = refParameter3;
        final RefParameter refParameter5 = refParameter2;
        final RefParameter refParameter6 = refParameter;
        final RegistrationChecker checker2 = checker;
        final MBillContext mBillContext2 = mBillContext;
        // The checker's verifyLicense result becomes the user limit whichever limit is compared
        // below.
        refParameter6.setValue(checker2.verifyLicense(mBillContext2));
        final RegistrationChecker checker3 = checker;
        // When restricted is false the limit applies to active operators and sets the registered
        // flag; when true it applies to login sessions and sets the concurrent flag. doCheck
        // passes its concurrent flag third and its registered flag second to match this.
        if (!checker3.restricted) {
            if (countActiveOperators(mBillContext) > refParameter.getValue()) {
                refParameter5.setValue(true);
            }
        }
        else if (countLoginSessions(mBillContext) > refParameter.getValue()) {
            refParameter4.setValue(true);
        }
    }
    
    private static void logConcurrentSessions(final MBillContext mBillContext) {
        try {
            final BKRowSet bkRowSet;
            // Dumps every s_login row as column[value] pairs separated by tabs, one line per row,
            // with bkSize as the count. Any failure is ignored, so logging never changes the
            // check's outcome.
            final int bkSize = (bkRowSet = mBillContext.getDBM().getResultSet("Select * From s_login ")).bkSize();
            String s = "";
            bkRowSet.bkFirst();
            final ResultSetMetaData metaData = bkRowSet.getMetaData();
            while (!bkRowSet.bkIsAfterLast()) {
                for (int i = 1; i <= metaData.getColumnCount(); ++i) {
                    s = s + metaData.getColumnName(i) + "[" + bkRowSet.bkGetString(i) + "]\t";
                }
                s += "\n";
                bkRowSet.bkNext();
            }
            DebugUtil.error("\u5f53\u524d\u5e76\u53d1\u6570\u4e3a" + bkSize + ",\u8d85\u51fa\u5e76\u53d1\u7528\u6237\u6570\uff1a\n" + s);
        }
        catch (Throwable t) {}
    }
    
    /**
     * Returns false when the dog type is unknown or has neither product map, true when every
     * product check passes, and throws otherwise. A true result lets doCheck pass even if a user
     * limit was exceeded.
     */
    private static boolean checkProductLicenses(final MBillContext mBillContext, final int n) {
        final int length = 0;
        try {
            final DogInfo spec;
            if ((spec = DogRegistry.get(n)) == null) {
                return false;
            }
            final Map concurrentProductLimits = spec.productConcurrentLimits;
            final Map registeredProductLimits = spec.productRegisteredLimits;
            if (concurrentProductLimits == null && registeredProductLimits == null) {
                return false;
            }
            if (concurrentProductLimits != null) {
                // For each product with a concurrent cap, the sessions in S_ProductLogin are
                // counted. Example: a cap of 3 with 4 sessions for that product code throws.
                for (final String s : (Set<String>) concurrentProductLimits.keySet()) {
                    final BKRowSet prepareResultSet;
                    (prepareResultSet = ProductLoginInitDatabase.INSTANCE.getPrepareResultSet(mBillContext, "select count(sessionID) from S_ProductLogin where productCode=?", new Object[] { s })).bkFirst();
                    final int bkGetInt = prepareResultSet.bkGetInt(1);
                    final int intValue = (Integer) concurrentProductLimits.get(s);
                    if (bkGetInt > intValue) {
                        final BKError createError;
                        (createError = LicenseSupport.createError("\u4ea7\u54c1" + s + "\u7684\u53ef\u7528\u5e76\u53d1\u7528\u6237\u6570\u4e3a" + intValue + "\uff0c\u73b0\u5df2\u7528\u5b8c\uff0c\u8bf7\u7b49\u5f85\u5176\u5b83\u7528\u6237\u9000\u51fa\u6216\u548c\u4f9b\u5e94\u5546\u8054\u7cfb\u8d2d\u4e70\u66f4\u591a\u7528\u6237\u3002")).setErrCode(-999);
                        throw createError;
                    }
                }
            }
            // When GP_RoleRole exists, roles granted through sub-roles also count as product roles
            // in the queries below.
            final boolean existTable = mBillContext.getDBM().isExistTable("GP_ROLEROLE");
            if (registeredProductLimits != null) {
                final Env env;
                // The registered-user check is skipped for a session id of 0 or less, for operator
                // 1, and for the administrator user code in any letter case.
                if ((env = mBillContext.getEnv()).getSessionID() > 0 && env.getOperatorID() != 1 && !env.getUserCode().equalsIgnoreCase("administrator")) {
                    String s2 = "select distinct OptID from GP_OptRole where roleID in (select roleID from SCM_RoleProduct where productCode=?) and OptID in (select ID from GP_Operator where status = 0 or status = 1)";
                    if (existTable) {
                        s2 += " or roleID in (select GP_RoleRole.roleID from GP_RoleRole join SCM_RoleProduct on GP_RoleRole.subRoleID = SCM_RoleProduct.roleID where productCode=?)";
                    }
                    for (final String s : (Set<String>) registeredProductLimits.keySet()) {
                        // The query with the sub-role clause has two placeholders, so the product
                        // code is bound twice.
                        final Object[] array = existTable ? new Object[] { s, s } : new Object[] { s };
                        final BKRowSet prepareResultSet2;
                        // bkSize is the number of distinct operators holding a role tied to this
                        // product.
                        final int bkSize = (prepareResultSet2 = mBillContext.getDBM().getPrepareResultSet(s2, array)).bkSize();
                        final int intValue2 = (Integer) registeredProductLimits.get(s);
                        if (bkSize > intValue2) {
                            // Over the cap, the same operator query is reused to list their codes
                            // in the error text, joined by a separator.
                            final String s3 = "select code from GP_Operator where ID in (" + s2 + ")";
                            final BKRowSet prepareResultSet3 = mBillContext.getDBM().getPrepareResultSet(s3, array);
                            final StringBuilder sb = new StringBuilder(1024);
                            sb.append("\u4ea7\u54c1").append(s).append("\u7684\u53ef\u6ce8\u518c\u7528\u6237\u6570\u4e3a").append(intValue2).append("\uff0c\u73b0\u5df2\u6ce8\u518c");
                            boolean b = true;
                            for (final BKBookmark bkBookmark : prepareResultSet3.getAllBookmark()) {
                                if (b) {
                                    b = false;
                                }
                                else {
                                    sb.append("\uff0c");
                                }
                                sb.append(prepareResultSet3.bkGetObject(bkBookmark, 1));
                            }
                            sb.append("\u5171\u8ba1").append(bkSize).append("\u4f4d\u6ce8\u518c\u7528\u6237\uff0c\u8bf7\u4f7f\u7528");
                            final BKRowSet resultSet;
                            // The code of operator 1 is named in the message; if that row is
                            // missing, the literal Administrator is used.
                            if ((resultSet = mBillContext.getDBM().getResultSet("select code from GP_Operator where ID=1")).bkFirst()) {
                                sb.append(resultSet.bkGetString(1));
                            }
                            else {
                                sb.append("Administrator");
                            }
                            sb.append("\u7528\u6237\u767b\u5f55\uff0c\u4fee\u6539\u7528\u6237\u6743\u9650\uff0c\u6216\u548c\u4f9b\u5e94\u5546\u8054\u7cfb\u8d2d\u4e70\u66f4\u591a\u7528\u6237\u3002");
                            final BKError createError2;
                            (createError2 = LicenseSupport.createError(sb.toString())).setErrCode(-999);
                            throw createError2;
                        }
                    }
                }
            }
            final String s2 = "select productCode from S_ProductLogin where sessionID=?";
            final Env env2;
            // Fetches the product codes recorded for the current session; both loops below walk
            // these rows.
            final BKRowSet prepareResultSet4 = ProductLoginInitDatabase.INSTANCE.getPrepareResultSet(mBillContext, s2, new Object[] { (env2 = mBillContext.getEnv()).getSessionID() });
            // Each product the session is logged into must also be reachable through the
            // operator's roles, directly or through GP_RoleRole when it exists.
            if (registeredProductLimits != null) {
                String productQuery;
                if (existTable) {
                    productQuery = "select distinct productCode from SCM_RoleProduct where roleID in (select roleID from GP_OptRole where optID=?) or roleID in (select subRoleID from GP_RoleRole where roleID in (select roleID from GP_OptRole where optID=?))";
                }
                else {
                    productQuery = "select distinct productCode from SCM_RoleProduct where roleID in (select roleID from GP_OptRole where optID=?)";
                }
                final int operatorID = env2.getOperatorID();
                Object[] array2;
                if (existTable) {
                    array2 = new Object[] { operatorID, operatorID };
                }
                else {
                    array2 = new Object[] { operatorID };
                }
                final BKRowSet prepareResultSet5 = mBillContext.getDBM().getPrepareResultSet(productQuery, array2);
                for (final BKBookmark bkBookmark2 : prepareResultSet4.getAllBookmark()) {
                    final String s4 = (String)prepareResultSet4.bkGetObject(bkBookmark2, 1);
                    BKBookmark[] fastFilter;
                    // A null filter result is treated as an empty array, since length is 0, so the
                    // session's product then raises the S_ProductLogin error.
                    if ((fastFilter = prepareResultSet5.fastFilter(new IndexFilter[] { new IndexFilter("productCode", s4) }, null)) == null) {
                        fastFilter = new BKBookmark[length];
                    }
                    if (fastFilter.length == 0) {
                        final BKError createError3;
                        (createError3 = LicenseSupport.createError("\u7cfb\u7edf\u8868S_ProductLogin\u9519\u8bef\uff0c\u5efa\u8bae\u91cd\u542f\u670d\u52a1\u3002\u82e5\u91cd\u542f\u670d\u52a1\u65e0\u6548\uff0c\u8bf7\u548c\u6837\u4f8b\u5382\u5546\u8054\u7cfb\u3002")).setErrCode(-999);
                        throw createError3;
                    }
                }
            }
            // Any product in the session that has no entry in either map is rejected as
            // unlicensed.
            for (final BKBookmark bkBookmark3 : prepareResultSet4.getAllBookmark()) {
                final String s = (String)prepareResultSet4.bkGetObject(bkBookmark3, 1);
                if ((concurrentProductLimits != null && concurrentProductLimits.containsKey(s)) || (registeredProductLimits != null && registeredProductLimits.containsKey(s))) {
                    continue;
                }
                final BKError createError4;
                (createError4 = LicenseSupport.createError("\u4ea7\u54c1" + s + "\u672a\u6388\u6743\uff0c\u8bf7\u548c\u4f9b\u5e94\u5546\u8054\u7cfb\u3002")).setErrCode(-999);
                throw createError4;
            }
            return true;
        }
        catch (Throwable undeclared$wrapper) {
            throw rethrow(undeclared$wrapper);
        }
    }
    
    /**
     * The unchecked cast to T is erased at run time, so any Throwable, checked or not, is thrown
     * as it is. The method never returns; its RuntimeException return type lets callers write
     * throw rethrow(t) to satisfy the compiler.
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T {
        throw (T) t;
    }
}
