/*
 * Enforces license limits by counting operators and login sessions in the database and comparing
 * the counts with limits from either a license handler or LicenseLimitProvider, chosen by a type
 * number that readDogType reads from a file. Three public entry points decide per call whether to
 * run verifyLicense unforced (useCached false) or forced (useCached true). Unforced runs are
 * skipped once checkedMarker holds 727. verifyLicense shares three RefParameter holders (limit,
 * over-session flag, over-operator flag) with applyLicenseLimit, then decides at the end whether
 * an exceeded limit is excused. Errors leave as unchecked exceptions with emptied stack traces, or
 * unchanged through sneakyThrow.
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

/**
 * All members are static. The package-private constructor is never called inside this class, so
 * the class is used only through its three public check methods.
 */
@SuppressWarnings("unchecked")
public final class LicenseChecker12 {
	// becomes 727 once a check has passed; later unforced checks are then skipped
	private static int checkedMarker = 725;
	/**
	 * Created once during class initialization and shared by every call. It is passed as the
	 * environment of each remote request built on the cloud register server path.
	 */
	private static final Env env;
	static {
        // Builds two BKError objects, codes 10 and 11, and converts each to bytes. Any Throwable
        // from that work is swallowed, so class initialization still reaches the env assignment
        // below.
        byte[] serialized = null;
        try {
            BKError e = null;
            e = new BKError(10, "ReadDog",
                    "超出最大注册用户数");
            serialized = ByteUtil.toBytes(e);
            e = new BKError(11, "ReadDog",
                    "超出最大并发用户数");
            serialized = ByteUtil.toBytes(e);
        }
        catch (Throwable e) {
        }
        ConcurrentHashMap<String, Integer> _cachedServerMap = new ConcurrentHashMap();
        env = new DevEnv();
    }

    LicenseChecker12() {
    }

    /**
     * Runs an unforced check only on calls whose current time in milliseconds leaves remainder 16
     * modulo 727, for example at a time of 743 ms. The early return keeps that call from also
     * running the forced check below.
     */
    public static void checkOnTimer(MBillContext context) {
        if (System.currentTimeMillis() % 727L == 16L) {
            LicenseChecker12.verifyLicense(context, false);
            return;
        }
        // A forced check runs whenever ActionThrottle.isThrottled10Min returns true for the key
        // s_Registration. The forced check ignores checkedMarker, so it runs even after an earlier
        // check has passed.
        if (ActionThrottle.isThrottled10Min("s_Registration") == true) {
            LicenseChecker12.verifyLicense(context, true);
        }
    }

    /**
     * Java's % keeps the sign of the dividend, so a negative nextInt result can never leave
     * remainder 21. Only non-negative values such as 21 or 748 select the unforced check.
     */
    public static void checkOnRandom(MBillContext context) {
        Random r = new Random(10000L);
        int value = r.nextInt();
        if (value % 727 == 21) {
            LicenseChecker12.verifyLicense(context, false);
            return;
        }
        if (ActionThrottle.isThrottled10Min("s_Registration") == true) {
            LicenseChecker12.verifyLicense(context, true);
        }
    }

    /**
     * Math.random lies in [0,1), so after truncation value lies in 0..9998. Remainder 13 matches
     * 14 of those values: 13, 740, 1467 and so on in steps of 727, up to 9464.
     */
    public static void checkOnMath(MBillContext context) {
        double r = Math.random() * 9999.0;
        int value = Double.valueOf(r).intValue();
        if (value % 727 == 13) {
            LicenseChecker12.verifyLicense(context, false);
            return;
        }
        if (ActionThrottle.isThrottled10Min("s_Registration") == true) {
            LicenseChecker12.verifyLicense(context, true);
        }
    }

    /**
     * Type -2 always yields FileLicenseCheck. Every other type yields TableLicenseCheck when the
     * s_Registration table exists, and otherwise a LicenseChecker25 built from the context.
     */
    private static LicenseChecker25 createLicenseHandler(MBillContext context, int dogType) {
        LicenseChecker25 licenseHandler = null;
        try {
            if (dogType == -2) {
                licenseHandler = new FileLicenseCheck();
            } else if (context.getDBM().isExistTable("s_Registration")) {
                licenseHandler = new TableLicenseCheck();
            } else {
                licenseHandler = new LicenseChecker25(context);
            }
        }
        catch (Throwable e) {
            // sneakyThrow throws itself, so this throw never executes. It only tells the compiler
            // that the method ends here.
            throw LicenseChecker12.sneakyThrow(e);
        }
        return licenseHandler;
    }

    /**
     * Counts operators with status 0 or 1 and excludes id -1. The count is read from column 1 of
     * the first row; a query failure is rethrown unchanged.
     */
    private static int countActiveOperators(MBillContext context) {
        try {
            BKRowSet rowSet = context.getDBM().getResultSet("Select Count(*) as count from gp_operator where id<>-1 And (status = 0 or status = 1)");
            rowSet.bkFirst();
            return rowSet.bkGetInt(1);
        }
        catch (Throwable e) {
            throw LicenseChecker12.sneakyThrow(e);
        }
    }

    /**
     * Every row of s_login counts as one concurrent user. The session limits in this class are
     * compared against this number.
     */
    private static int countLoginSessions(MBillContext context) {
        try {
            BKRowSet rowSet = context.getDBM().getResultSet("Select Count(*) as count From s_login ");
            rowSet.bkFirst();
            return rowSet.bkGetInt(1);
        }
        catch (Throwable e) {
            throw LicenseChecker12.sneakyThrow(e);
        }
    }

    private static void verifyLicense(MBillContext context, boolean useCached) {
		// The marker is consulted only when useCached is false. Any call with useCached true runs
		// the full check regardless of the marker.
		if (checkedMarker == 727 && useCached == false) {
            return;
        }
        // With no environment, no DSN or no database manager there is nothing to count, so the
        // check ends quietly. If one of these getters throws, the stack trace is printed and the
        // check also ends without error.
        try {
            if (context.getEnv() == null) {
                return;
            }
            if (StringUtil.isBlankOrNull(context.getEnv().getDSNWithNoPrefix())) {
                return;
            }
            if (context.getDBM() == null) {
                return;
            }
        }
        catch (Throwable e) {
            e.printStackTrace();
            return;
        }
        // The limit holder starts unset and both flags start false. Only the branches below set a
        // flag to true; none of them sets one back to false.
        RefParameter<Integer> dongleLimit = new RefParameter();
        RefParameter<Boolean> overSession = new RefParameter<Boolean>();
        RefParameter<Boolean> overOperator = new RefParameter<Boolean>();
        overSession.setValue(false);
        overOperator.setValue(false);
        // Set only by verifyProductAuthorization in the dog-file branch. A true value excuses
        // exceeded limits at the final decision.
        boolean serverAuthorized = false;
        // readDogType returns -1 when no dog file exists. That value selects the
        // license-file/handler branch; any parsed type selects the LicenseLimitProvider branch.
        int dogType = LicenseChecker12.readDogType();
        String dbType = "";
        try {
            int concurrentUsers = 0;
            int activeOperators = 0;
            String dsn = "";
            ServerConfig2 serverConfig = null;
			ResourceBundle sharedBundle;
            long t1 = System.currentTimeMillis();
            // The property key comes from Base64Decoder2.decryptBASE64. The value is lower-cased
            // once so the contains test further down is case-insensitive on the property side.
            dbType = System.getProperty(Base64Decoder2.decryptBASE64("3490134879492992357")).toLowerCase();
            if (dogType == -1) {
                File licensePath = new File(SysFileBank.getConfigBillDirectory("") + File.separator + "yigo.lic");
                // A present license file must pass FileLicenseCheck.verifyLicense, or an
                // environment-mismatch error is thrown before any counting. Only the session count
                // is compared here.
                if (licensePath.exists()) {
                    FileLicenseCheck licenseChecker = new FileLicenseCheck();
                    if (!licenseChecker.verifyLicense(context)) {
                        BKError bkError = HardwareIdUtil3.newEnvMismatchError("");
                        throw bkError;
                    }
                    LicenseChecker25 license = LicenseChecker12.createLicenseHandler(context, -2);
                    dongleLimit.setValue(license.checkLicenseLimit(context));
                    // A limit of -1 means unlimited and skips the count. For example, with a limit
                    // of 20 and 21 rows in s_login, the rows are logged and overSession becomes
                    // true.
                    if (dongleLimit.getValue().intValue() != -1 && LicenseChecker12.countLoginSessions(context) > dongleLimit.getValue().intValue()) {
                        LicenseChecker12.logSessionOverflow(context);
                        overSession.setValue(true);
                    }
                } else {
                    // dogType is -1 here, never -2, so the handler is table-based or
                    // context-based. The database-type test then decides whether the license type
                    // must be resolved before limits apply.
                    LicenseChecker25 license = LicenseChecker12.createLicenseHandler(context, dogType);
                    if (dbType.contains(Base64Decoder2.decryptBASE64("3492375958901454707"))) {
                        LicenseChecker25 licenseChecker = license;
                        MBillContext context2 = context;
                        // A handler whose licenseType is blank has it filled from the last line of
                        // a per-DSN, per-port file under the server path. backupLicenseFile runs
                        // first with the same DSN and port.
                        if (StringUtil.isBlankOrNull(licenseChecker.licenseType)) {
                            int port = context2.getServerPort();
                            String dsn2 = context2.getEnv().getDSNWithNoPrefix();
                            LicenseChecker25.backupLicenseFile(dsn2, port);
                            File dongleIpFile = new File(SPM.getServerPath() + File.separator + "yigo_" + dsn2 + "_" + port + Base64Decoder2.decryptBASE64("206937287011"));
                            String dongleIp;
                            if (dongleIpFile.exists() && !StringUtil.isBlankOrNull(dongleIp = LicenseChecker25.readLastLine(dongleIpFile))) {
                                // The line must be a decimal integer; otherwise the BigInteger
                                // constructor throws NumberFormatException. The final catch
                                // rethrows that exception with an emptied stack trace.
                                BigInteger encodedKey = new BigInteger(dongleIp);
                                byte[] dongleIpByte = ModPowCodec3.powMod(encodedKey).toByteArray();
                                // licenseCode is the decoded text of the number after
                                // ModPowCodec3.powMod. Its part before the first '-' becomes
                                // licenseType, so a code of "Uabc-xyz" gives type "Uabc".
                                licenseChecker.licenseCode = Base64Decoder2.decodeBytes(dongleIpByte);
                                int pos = licenseChecker.licenseCode.indexOf("-");
                                if (pos < 0) {
                                    BKError bkError = HardwareIdUtil3.newKeyError();
                                    throw bkError;
                                }
                                licenseChecker.licenseType = licenseChecker.licenseCode.substring(0, pos);
                                // Types starting with U apply their limit directly. Every other
                                // type must first pass ServerAuthChecker.verifyServer, or a file
                                // error is thrown.
                                if (licenseChecker.licenseType.startsWith("U")) {
                                    LicenseChecker12.applyLicenseLimit(context, license, dongleLimit, overOperator, overSession);
                                } else {
                                    MBillContext context1 = context;
                                    ServerAuthChecker serverAuthChecker = new ServerAuthChecker();
                                    boolean continueExecution = serverAuthChecker.verifyServer(context1);
                                    if (continueExecution == false) {
                                        BKError bkError = HardwareIdUtil3.newFileError();
                                        throw bkError;
                                    }
                                    // The database manager is checked again after server
                                    // verification. If it is now null, the method returns without
                                    // setting checkedMarker, so later unforced calls still run.
                                    if (context1.getDBM() == null) {
                                        return;
                                    }
                                    LicenseChecker12.applyLicenseLimit(context1, license, dongleLimit, overOperator, overSession);
                                }
                            } else {
                                MBillContext context1 = context;
                                ServerAuthChecker serverAuthChecker = new ServerAuthChecker();
                                boolean continueExecution = serverAuthChecker.verifyServer(context1);
                                if (continueExecution == false) {
                                    BKError bkError = HardwareIdUtil3.newFileError();
                                    throw bkError;
                                }
                                if (context1.getDBM() == null) {
                                    return;
                                }
                                LicenseChecker12.applyLicenseLimit(context1, license, dongleLimit, overOperator, overSession);
                            }
                        } else if (licenseChecker.licenseType.startsWith("U")) {
                            LicenseChecker12.applyLicenseLimit(context, license, dongleLimit, overOperator, overSession);
                        } else {
                            MBillContext context1 = context;
                            ServerAuthChecker serverAuthChecker = new ServerAuthChecker();
                            boolean continueExecution = serverAuthChecker.verifyServer(context1);
                            if (continueExecution == false) {
                                BKError bkError = HardwareIdUtil3.newFileError();
                                throw bkError;
                            }
                            if (context1.getDBM() == null) {
                                return;
                            }
                            LicenseChecker12.applyLicenseLimit(context1, license, dongleLimit, overOperator, overSession);
                        }
                    } else {
                        LicenseChecker12.applyLicenseLimit(context, license, dongleLimit, overOperator, overSession);
                    }
                }
            } else {
                // A non-empty server.cloudregisterserver value makes this run report usage to that
                // remote server. An absent or empty value takes the purely local branch further
                // down.
                sharedBundle = SharedBundle.getBundle();
                String cloudRegisterServer = sharedBundle.containsKey("server.cloudregisterserver") ? sharedBundle.getString("server.cloudregisterserver") : null;
                boolean fromCloudRegisterServer = cloudRegisterServer != null && cloudRegisterServer.length() > 0;
                if (fromCloudRegisterServer) {
                    // No limits for this dog type sets both flags and a limit of 0.
                    // verifyProductAuthorization then returns false for the same missing config,
                    // so an invalid license ends in the dongle error at the final decision.
                    serverConfig = LicenseLimitProvider.getLimits(dogType);
                    if (serverConfig == null) {
                        overSession.setValue(true);
                        overOperator.setValue(true);
                        dongleLimit.setValue(0);
                    } else {
                        ServerConfig2 config = serverConfig;
                        // minConnections is the session limit, and -1 disables it. Usage is
                        // reported only while within the limit, and throwIfBlocked may throw from
                        // inside that path.
                        if (config.minConnections != -1) {
                            config = serverConfig;
                            dongleLimit.setValue(config.minConnections);
                            config = serverConfig;
                            concurrentUsers = LicenseChecker12.countLoginSessions(context);
                            if (concurrentUsers > dongleLimit.getValue().intValue()) {
                                LicenseChecker12.logSessionOverflow(context);
                                overSession.setValue(true);
                            } else {
                                MapLicenseSocketUtil.getInstance().updateUsage(context, dogType, concurrentUsers);
                                MapLicenseSocketUtil.getInstance().throwIfBlocked();
                            }
                        }
                        config = serverConfig;
                        // maxConnections is the operator limit and overwrites dongleLimit. With
                        // both limits set, say 10 sessions and 50 operators, the limit read at the
                        // final decision is 50.
                        if (config.maxConnections != -1) {
                            config = serverConfig;
                            dongleLimit.setValue(config.maxConnections);
                            activeOperators = LicenseChecker12.countActiveOperators(context);
                            if (activeOperators > dongleLimit.getValue().intValue()) {
                                overOperator.setValue(true);
                            }
                        }
                        // The request carries "url_user" of this DSN's database plus the two
                        // counts. A count stays 0 when its limit is -1, because the counting step
                        // was skipped.
                        Request req = new ImplRequest11(MidClassName.License_MapDogUtil, MidMethodName.checkOverOperatorNum, env, false, cloudRegisterServer);
                        dsn = context.getEnv().getDSNWithNoPrefix();
                        String dbUrl = SharedBundle.getProperties("server.db." + dsn + ".url", false);
                        String dbUser = SharedBundle.getProperties("server.db." + dsn + ".user", false);
                        // The host test uses "localhost" and a string from
                        // Base64Decoder2.decryptBASE64. Either occurrence is replaced with the
                        // first entry returned by getMacAddresses, and a null URL skips the
                        // replacement.
                        if (dbUrl != null && (dbUrl.indexOf("localhost") >= 0 || dbUrl.indexOf(Base64Decoder2.decryptBASE64("227581100048964821986865")) >= 0)) {
                            String localIp = (String) HardwareIdUtil3.getMacAddresses().get(0);
                            dbUrl = StringUtil.replaceAll(dbUrl, "localhost", localIp);
                            dbUrl = StringUtil.replaceAll(dbUrl, Base64Decoder2.decryptBASE64("227581100048964821986865"), localIp);
                        }
                        req.addPara(0, dbUrl + "_" + dbUser);
                        req.addPara(1, activeOperators);
                        req.addPara(2, concurrentUsers);
                        req.addReturnArray();
                        req.request();
                        // A null return means the remote side accepted the counts. Otherwise the
                        // bytes are deserialized into a Throwable and thrown from here.
                        byte[] r = (byte[])req.getReturnValue();
                        if (r != null) {
                            Throwable e = (Throwable)ByteUtil.toObject(r);
                            throw e;
                        }
                    }
                } else {
                    // Same limits and counting as the cloud branch, but without a remote request.
                    serverConfig = LicenseLimitProvider.getLimits(dogType);
                    if (serverConfig == null) {
                        overSession.setValue(true);
                        overOperator.setValue(true);
                        dongleLimit.setValue(0);
                    } else {
                        ServerConfig2 config = serverConfig;
                        if (config.minConnections != -1) {
                            config = serverConfig;
                            dongleLimit.setValue(config.minConnections);
                            concurrentUsers = LicenseChecker12.countLoginSessions(context);
                            if (concurrentUsers > dongleLimit.getValue().intValue()) {
                                LicenseChecker12.logSessionOverflow(context);
                                overSession.setValue(true);
                            } else {
                                MapLicenseSocketUtil.getInstance().updateUsage(context, dogType, concurrentUsers);
                                MapLicenseSocketUtil.getInstance().throwIfBlocked();
                            }
                        }
                        config = serverConfig;
                        // the operator limit is only checked while the session limit holds
                        if (!overSession.getValue().booleanValue() && config.maxConnections != -1) {
                            config = serverConfig;
                            dongleLimit.setValue(config.maxConnections);
                            activeOperators = LicenseChecker12.countActiveOperators(context);
                            if (activeOperators > dongleLimit.getValue().intValue()) {
                                overOperator.setValue(true);
                            }
                        }
                    }
                }
                // Each supported database type code selects one flag of the config. Codes 2, 0, 1,
                // 3 and 5 map to flagB, flagC, flagD, flagA and flagE; any other code, such as 4,
                // leaves dbSupported false and throws. The check is skipped when no limits exist.
                int dbTypeVal = context.getDBType();
                serverConfig = LicenseLimitProvider.getLimits(dogType);
                if (serverConfig != null) {
                    boolean dbSupported = false;
                    switch (dbTypeVal) {
                        case 2: {
                            ServerConfig2 config = serverConfig;
                            dbSupported = config.flagB;
                            break;
                        }
                        case 0: {
                            ServerConfig2 config = serverConfig;
                            dbSupported = config.flagC;
                            break;
                        }
                        case 1: {
                            ServerConfig2 config = serverConfig;
                            dbSupported = config.flagD;
                            break;
                        }
                        case 3: {
                            ServerConfig2 config = serverConfig;
                            dbSupported = config.flagA;
                            break;
                        }
                        case 5: {
                            ServerConfig2 config = serverConfig;
                            dbSupported = config.flagE;
                        }
                    }
                    if (dbSupported == false) {
                        BKError err = HardwareIdUtil3.newVerifyError("" + EnumDBType.parse(dbTypeVal));
                        err.setErrCode(-999);
                        throw err;
                    }
                }
                // The timeout field serves as the maximum number of DSNs, and a value of 0 or less
                // disables the check. For example, "a,b,c" against a maximum of 2 throws "3 > 2".
                if ((serverConfig = LicenseLimitProvider.getLimits(dogType)) != null) {
                    ServerConfig2 config = serverConfig;
                    int max = config.timeout;
                    String alldsn = EnvUtil.getAllDSN();
                    String[] dsns = StringUtil.split(alldsn.trim(), ",");
                    int currentdsn = dsns.length;
                    if (currentdsn > max && max > 0) {
                        BKError err = HardwareIdUtil3.newDsnLimitError(currentdsn + " > " + max);
                        err.setErrCode(-999);
                        throw err;
                    }
                }
                // An active MapLicenseSocketUtil always fails the check with its own state error.
                if (MapLicenseSocketUtil.getInstance().isActive()) {
                    BKError err = MapLicenseSocketUtil.getInstance().buildStateError();
                    err.setErrCode(-999);
                    throw err;
                }
                // A non-blank schema is evaluated as an expression in the context. Any non-blank
                // text it yields becomes the message of a thrown error, so only a blank result
                // lets the check continue.
                if ((serverConfig = LicenseLimitProvider.getLimits(dogType)) != null) {
                    ServerConfig2 config = serverConfig;
                    String licenseExpr = config.schema;
                    if (!StringUtil.isBlankOrNull(licenseExpr)) {
                        Object result = context.evaluate(licenseExpr, "");
                        dsn = "" + result;
                        if (!StringUtil.isBlankOrNull(dsn)) {
                            BKError err = HardwareIdUtil3.newError(dsn);
                            err.setErrCode(-999);
                            throw err;
                        }
                    }
                }
                // On a violation this call throws instead of returning false. It returns false
                // only when there are no limits or both product maps are null.
                serverAuthorized = LicenseChecker12.verifyProductAuthorization(context, dogType);
            }
            long t2 = System.currentTimeMillis();
            DebugUtil.error("check cost time : " + (t2 - t1) + "ms");
            // An exceeded limit is excused by product authorization or by a valid license from a
            // freshly built table-based or context-based handler. Without either excuse, the error
            // is chosen in this order: limit 0, operator over, session over, then the trial error.
            if ((overSession.getValue() != false || overOperator.getValue() != false) && !serverAuthorized) {
                int registered = dongleLimit.getValue();
                MBillContext _context = context;
                LicenseChecker25 license = context.getDBM().isExistTable("s_Registration") ? new TableLicenseCheck() : new LicenseChecker25(_context);
                if (!license.isLicenseValid(_context)) {
                    BKError err;
                    if (registered == 0) {
                        err = dogType == -1 ? HardwareIdUtil3.newUnauthorizedError() : HardwareIdUtil3.newDongleError();
                        err.setErrCode(-999);
                        throw err;
                    }
                    if (overOperator.getValue().booleanValue()) {
                        err = HardwareIdUtil3.newLicenseError();
                        err.setErrCode(-999);
                        throw err;
                    }
                    if (overSession.getValue().booleanValue()) {
                        err = HardwareIdUtil3.newInvalidLicenseError();
                        err.setErrCode(-999);
                        throw err;
                    }
                    err = HardwareIdUtil3.newTrialError();
                    err.setErrCode(-999);
                    throw err;
                }
            } else {
				// Reached with no limit exceeded, or with authorization excusing one. A run
				// excused only by a valid license leaves the marker unchanged, so unforced checks
				// keep running.
				checkedMarker = 727;
            }
        }
        catch (Throwable e) {
            // Stack traces are cleared before rethrowing. Exceptions that are not RuntimeException
            // are wrapped in a RuntimeException whose own trace is cleared as well.
            e.setStackTrace(new StackTraceElement[0]);
            if (e instanceof RuntimeException) {
                throw (RuntimeException)e;
            }
            RuntimeException ex = new RuntimeException(e);
            ex.setStackTrace(new StackTraceElement[0]);
            throw ex;
        }
    }

    /**
     * The path comes from the yigo.dog.file system property, or falls back to a file named dog
     * under the server path. A path that does not exist gives -1.
     */
    private static int readDogType() {
        File file;
        String licensePath = System.getProperty("yigo.dog.file");
        if (StringUtil.isBlankOrNull(licensePath)) {
            licensePath = SharedBundle.getServerPath() + File.separator + "dog";
        }
        if (!(file = new File(licensePath)).exists() && !file.isFile()) {
            return -1;
        }
        String content = null;
        try {
            content = FileUtils.readFileToString(file, "utf-8");
        }
        catch (IOException e) {
            throw new RuntimeException("\u6587\u4ef6dog\u4e0d\u6b63\u786e\u6216\u5176\u5b83\u95ee\u9898,\u8bf7\u5c06dog\u6587\u4ef6\u53d1\u7ed9\u8f6f\u4ef6\u652f\u6301\u4eba\u5458.");
        }
        // The marker must match exactly, including the CRLF, and everything after it must parse as
        // an int. "[Type]\r\ntype=3" gives 3, but a trailing newline makes parseInt fail and
        // throws the same message as the other two failures.
        String typeStr = "[Type]\r\ntype=";
        int pos = content.indexOf(typeStr);
        if (pos == -1) {
            throw new RuntimeException("\u6587\u4ef6dog\u4e0d\u6b63\u786e\u6216\u5176\u5b83\u95ee\u9898,\u8bf7\u5c06dog\u6587\u4ef6\u53d1\u7ed9\u8f6f\u4ef6\u652f\u6301\u4eba\u5458.");
        }
        String v = content.substring(pos + typeStr.length());
        try {
            return Integer.parseInt(v);
        }
        catch (Throwable e) {
            throw new RuntimeException("\u6587\u4ef6dog\u4e0d\u6b63\u786e\u6216\u5176\u5b83\u95ee\u9898,\u8bf7\u5c06dog\u6587\u4ef6\u53d1\u7ed9\u8f6f\u4ef6\u652f\u6301\u4eba\u5458.");
        }
    }

    /**
     * The handler's limit is stored, then its restricted field decides what is counted: operators
     * when false, login sessions when true. The method can set a flag to true but never clears
     * one.
     */
    private static void applyLicenseLimit(MBillContext context, LicenseChecker25 license, RefParameter<Integer> dongleLimit, RefParameter<Boolean> overOperator, RefParameter<Boolean> overSession) {
        dongleLimit.setValue(license.checkLicenseLimit(context));
        if (license.restricted == false) {
            int activeOperators = LicenseChecker12.countActiveOperators(context);
            if (activeOperators > dongleLimit.getValue().intValue()) {
                overOperator.setValue(true);
            }
        } else {
            int concurrentUsers = LicenseChecker12.countLoginSessions(context);
            if (concurrentUsers > dongleLimit.getValue().intValue()) {
                overSession.setValue(true);
            }
        }
    }

    /**
     * Writes the session count and every s_login row, as name[value] pairs separated by tabs with
     * one row per line, to the error log. Any failure is swallowed so that logging cannot
     * interrupt the check.
     */
    private static void logSessionOverflow(MBillContext context) {
        try {
            int countSession = 0;
            BKRowSet rowSet = context.getDBM().getResultSet("Select * From s_login ");
            countSession = rowSet.bkSize();
            rowSet.bkFirst();
            String sessionInfo = "";
            ResultSetMetaData metaData = rowSet.getMetaData();
            while (!rowSet.bkIsAfterLast()) {
                for (int i = 1; i <= metaData.getColumnCount(); ++i) {
                    sessionInfo = sessionInfo + metaData.getColumnName(i) + "[" + rowSet.bkGetString(i) + "]\t";
                }
                sessionInfo = sessionInfo + "\n";
                rowSet.bkNext();
            }
            DebugUtil.error("\u5f53\u524d\u5e76\u53d1\u6570\u4e3a" + countSession + ",\u8d85\u51fa\u5e76\u53d1\u7528\u6237\u6570\uff1a\n" + sessionInfo);
        }
        catch (Throwable e) {
        }
    }

    /**
     * fieldMap limits concurrent sessions per product, counted in S_ProductLogin. aliasMap limits
     * operators per product, counted through role assignments. Both also define which products a
     * session may use.
     */
    private static boolean verifyProductAuthorization(MBillContext context, int dogType) {
        try {
            ServerConfig2 serverConfig = LicenseLimitProvider.getLimits(dogType);
            if (serverConfig == null) {
                return false;
            }
            ServerConfig2 config = serverConfig;
            Map<String, Integer> registeredMap = config.fieldMap;
            config = serverConfig;
            Map<String, Integer> unregisteredMap = config.aliasMap;
            if (registeredMap == null && unregisteredMap == null) {
                return false;
            }
            if (registeredMap != null) {
                String sessionSQL = "select count(sessionID) from S_ProductLogin where productCode=?";
                for (String productCode : registeredMap.keySet()) {
                    BKRowSet rowSet = ProductLoginInitDatabase.INSTANCE.getPrepareResultSet(context, sessionSQL, new Object[]{productCode});
                    rowSet.bkFirst();
                    int count = rowSet.bkGetInt(1);
                    int allowed = registeredMap.get(productCode);
                    // For example, an allowed value of 5 with 6 logged-in sessions for that
                    // product throws an error that names the product and its limit.
                    if (count > allowed) {
                        BKError bkError = HardwareIdUtil3.newError("\u4ea7\u54c1" + productCode + "\u7684\u53ef\u7528\u5e76\u53d1\u7528\u6237\u6570\u4e3a" + allowed + "\uff0c\u73b0\u5df2\u7528\u5b8c\uff0c\u8bf7\u7b49\u5f85\u5176\u5b83\u7528\u6237\u9000\u51fa\u6216\u548c\u4f9b\u5e94\u5546\u8054\u7cfb\u8d2d\u4e70\u66f4\u591a\u7528\u6237\u3002");
                        bkError.setErrCode(-999);
                        throw bkError;
                    }
                }
            }
            boolean existRoleRole = context.getDBM().isExistTable("GP_ROLEROLE");
            // The per-product operator limit is skipped for a session id of 0 or less, for
            // operator ID 1, and for the user code administrator in any case.
            if (unregisteredMap != null && context.getEnv().getSessionID() > 0 && context.getEnv().getOperatorID() != 1 && !context.getEnv().getUserCode().equalsIgnoreCase("administrator")) {
                String registeredSQL = "select distinct OptID from GP_OptRole where roleID in (select roleID from SCM_RoleProduct where productCode=?) and OptID in (select ID from GP_Operator where status = 0 or status = 1)";
                // When GP_RoleRole exists, the query also counts operators whose roles contain a
                // product role as a sub-role. That makes productCode bind twice.
                if (existRoleRole) {
                    registeredSQL = registeredSQL + " or roleID in (select GP_RoleRole.roleID from GP_RoleRole join SCM_RoleProduct on GP_RoleRole.subRoleID = SCM_RoleProduct.roleID where productCode=?)";
                }
                for (String productCode : unregisteredMap.keySet()) {
                    Object[] paras;
                    paras = existRoleRole ? new Object[]{productCode, productCode} : new Object[]{productCode};
                    BKRowSet rowSet = context.getDBM().getPrepareResultSet(registeredSQL, paras);
                    int userCount = rowSet.bkSize();
                    int registered = unregisteredMap.get(productCode);
                    if (userCount > registered) {
                        // The error lists the codes of the counted operators, followed by the code
                        // of operator ID 1, or "Administrator" when that row is missing.
                        String userQuerySQL = "select code from GP_Operator where ID in (" + registeredSQL + ")";
                        rowSet = context.getDBM().getPrepareResultSet(userQuerySQL, paras);
                        StringBuilder registeredUsers = new StringBuilder(1024);
                        registeredUsers.append("\u4ea7\u54c1").append(productCode).append("\u7684\u53ef\u6ce8\u518c\u7528\u6237\u6570\u4e3a").append(registered).append("\uff0c\u73b0\u5df2\u6ce8\u518c");
                        boolean first = true;
                        for (BKBookmark bookmark : rowSet.getAllBookmark()) {
                            if (first) {
                                first = false;
                            } else {
                                registeredUsers.append("\uff0c");
                            }
                            registeredUsers.append(rowSet.bkGetObject(bookmark, 1));
                        }
                        registeredUsers.append("\u5171\u8ba1").append(userCount).append("\u4f4d\u6ce8\u518c\u7528\u6237\uff0c\u8bf7\u4f7f\u7528");
                        String excuteSQL = "select code from GP_Operator where ID=1";
                        rowSet = context.getDBM().getResultSet(excuteSQL);
                        if (rowSet.bkFirst()) {
                            registeredUsers.append(rowSet.bkGetString(1));
                        } else {
                            registeredUsers.append("Administrator");
                        }
                        registeredUsers.append("\u7528\u6237\u767b\u5f55\uff0c\u4fee\u6539\u7528\u6237\u6743\u9650\uff0c\u6216\u548c\u4f9b\u5e94\u5546\u8054\u7cfb\u8d2d\u4e70\u66f4\u591a\u7528\u6237\u3002");
                        BKError bkError = HardwareIdUtil3.newError(registeredUsers.toString());
                        bkError.setErrCode(-999);
                        throw bkError;
                    }
                }
            }
            String sql = "select productCode from S_ProductLogin where sessionID=?";
            Env env_ = context.getEnv();
            // Rows are the products that the current session has logged into. Both loops below
            // iterate over this row set.
            BKRowSet rowSet = ProductLoginInitDatabase.INSTANCE.getPrepareResultSet(context, sql, new Object[]{env_.getSessionID()});
            if (unregisteredMap != null) {
                sql = "select distinct productCode from SCM_RoleProduct where roleID in (select roleID from GP_OptRole where optID=?)";
                if (existRoleRole) {
                    sql = sql + " or roleID in (select subRoleID from GP_RoleRole where roleID in (select roleID from GP_OptRole where optID=?))";
                }
                int operatorID = env_.getOperatorID();
                Object[] paras = existRoleRole ? new Object[]{operatorID, operatorID} : new Object[]{operatorID};
                BKRowSet subRow = context.getDBM().getPrepareResultSet(sql, paras);
                // Each logged-in product must be reachable through the operator's roles, including
                // sub-roles when GP_RoleRole exists. Otherwise an S_ProductLogin error is thrown.
                for (BKBookmark bk : rowSet.getAllBookmark()) {
                    String productCode = (String)rowSet.bkGetObject(bk, 1);
                    IndexFilter filter = new IndexFilter("productCode", productCode);
                    BKBookmark[] bks = subRow.fastFilter(new IndexFilter[]{filter}, null);
                    if (bks != null && bks.length != 0) continue;
                    BKError bkError = HardwareIdUtil3.newError("\u7cfb\u7edf\u8868S_ProductLogin\u9519\u8bef\uff0c\u5efa\u8bae\u91cd\u542f\u670d\u52a1\u3002\u82e5\u91cd\u542f\u670d\u52a1\u65e0\u6548\uff0c\u8bf7\u548c\u793a\u4f8b\u5382\u5546\u8054\u7cfb\u3002");
                    bkError.setErrCode(-999);
                    throw bkError;
                }
            }
            // Each logged-in product must be a key in at least one of the two maps, or an
            // unauthorized-product error is thrown.
            for (BKBookmark bk : rowSet.getAllBookmark()) {
                String productCode = (String)rowSet.bkGetObject(bk, 1);
                if ((registeredMap != null && registeredMap.containsKey(productCode)) || (unregisteredMap != null && unregisteredMap.containsKey(productCode))) continue;
                BKError bkError = HardwareIdUtil3.newError("\u4ea7\u54c1" + productCode + "\u672a\u6388\u6743\uff0c\u8bf7\u548c\u4f9b\u5e94\u5546\u8054\u7cfb\u3002");
                bkError.setErrCode(-999);
                throw bkError;
            }
            return true;
        }
        catch (Throwable e) {
            throw LicenseChecker12.sneakyThrow(e);
        }
    }

    // rethrows any throwable unchanged without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at each call site, so the erased cast passes any
        // Throwable, checked ones included, up unchanged.
        throw (T) thrown;
    }
}
