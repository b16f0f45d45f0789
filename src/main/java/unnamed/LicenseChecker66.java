/*
 * Decides whether the current login or registration may proceed under the license, and throws a
 * BKError with code -999 when it may not. checkRegistration chooses between a plain and a forced
 * run of runLicenseCheck. That run reads a dog type from a file, then checks either a local
 * license file and validator chain or limits from LicenseLimitProvider2 settings, possibly
 * reported to a remote register server. It compares counts of s_login sessions and active
 * operators against those limits, then applies database-type, DSN-count, expression and
 * per-product checks. A passing run sets the shared static checkState, which lets later non-forced
 * runs return at once.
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

import lombok.SneakyThrows;

import org.apache.commons.io.FileUtils;

/**
 * 检查授权以及注册用户数、并发用户数的限制。
 */
public final class LicenseChecker66
{
    /**
     * 723 until a run passes at the final gate, then 725; only the value 725 makes a non-forced
     * runLicenseCheck return early, and nothing shown resets it.
     */
    private static int checkState = 723;
    /**
     * Environment handed to the remote request built in the cloud branch of runLicenseCheck.
     */
    private static final Env devEnv;
    
    static {
        // Both serialized results are discarded, and any Throwable is swallowed so that class
        // initialization still reaches the devEnv assignment.
        try {
            ByteUtil.toBytes(new BKError(10, "ReadDog", "超出最大注册用户数"));
            ByteUtil.toBytes(new BKError(11, "ReadDog", "超出最大并发用户数"));
        }
        catch (Throwable e) {
            // 忽略
        }
        new ConcurrentHashMap();
        devEnv = new DevEnv();
    }
    
    LicenseChecker66() {
    }
    
    /**
     * Entry point: a non-forced run still returns at once after a pass, while the throttle branch
     * forces a full run regardless of checkState.
     */
    public static void checkRegistration(final MBillContext ctx) {
        // Holds only when the millisecond clock falls on one residue out of 725, so the choice
        // depends on call timing rather than on any counter.
        if (System.currentTimeMillis() % 725L == 16L) {
            runLicenseCheck(ctx, false);
        }
        else if (ActionThrottle.isThrottled10Min("s_Registration")) {
            runLicenseCheck(ctx, true);
        }
    }
    
    /**
     * LicenseChecker43 for the -2 marker used with a local license file; otherwise
     * UsageLimitChecker2 when the s_Registration table exists, else LicenseChecker11; SneakyThrows
     * lets checked database exceptions escape unchecked.
     */
    @SneakyThrows
    private static LicenseChecker11 createChecker(final MBillContext ctx, final int dogType) {
        LicenseChecker11 checker;
        if (dogType == -2) {
            checker = new LicenseChecker43();
        }
        else if (ctx.getDBM().isExistTable("s_Registration")) {
            checker = new UsageLimitChecker2();
        }
        else {
            checker = new LicenseChecker11(ctx);
        }
        return checker;
    }

    /**
     * Counts operators other than id -1 whose status is 0 or 1, reading column 1 of the single
     * aggregate row.
     */
    @SneakyThrows
    private static int countOperators(final MBillContext ctx) {
        BKRowSet rs = ctx.getDBM().getResultSet("Select Count(*) as count from gp_operator where id<>-1 And (status = 0 or status = 1)");
        rs.bkFirst();
        int count = rs.bkGetInt(1);
        return count;
    }
    
    /**
     * Counts every row of s_login, one row per current login session.
     */
    @SneakyThrows
    private static int countLogins(final MBillContext ctx) {
        final BKRowSet rs = ctx.getDBM().getResultSet("Select Count(*) as count From s_login ");
        rs.bkFirst();
        final int count = rs.bkGetInt(1);
        return count;
    }
    
    /**
     * Runs the full license check; force makes it run even after an earlier pass, and any failure
     * leaves as an unchecked exception with an emptied stack trace.
     */
    public static void runLicenseCheck(final MBillContext ctx, final boolean force) {
        if (LicenseChecker66.checkState == 725 && !force) {
            return;
        }
        // With no environment, no DSN or no DBM, the method returns without checking and leaves
        // checkState unchanged; an exception while probing is printed and handled the same way.
        try {
            if (ctx.getEnv() == null || StringUtil.isBlankOrNull(ctx.getEnv().getDSNWithNoPrefix()) || ctx.getDBM() == null) {
                return;
            }
        }
        catch (Throwable e) {
            e.printStackTrace();
            return;
        }
        // Out-parameters filled by the branches and checkUserCount: maxCount holds the last limit
        // applied and the two flags record which count exceeded its limit.
        final RefParameter<Integer> maxCount = (RefParameter<Integer>)new RefParameter();
        final RefParameter<Boolean> loginOverLimit = (RefParameter<Boolean>)new RefParameter();
        final RefParameter<Boolean> operatorOverLimit = (RefParameter<Boolean>)new RefParameter();
        loginOverLimit.setValue(false);
        operatorOverLimit.setValue(false);
        boolean licenseValidated = false;
        // -1 means no dog file exists, which selects the local license-file path below; any other
        // value selects the settings-driven path.
        int dogType = readDogType();
        try {
            final long beginTime = System.currentTimeMillis();
            // The property name is decoded at run time; if the property is absent, toLowerCase
            // throws, and the catch block turns that into a RuntimeException.
            final String propertyValue = System.getProperty(TextCodec.decodeAlphabetText("3490134879492992357")).toLowerCase();
            if (dogType == -1) {
                final File licenseFile = new File(String.valueOf(SysFileBank.getConfigBillDirectory("")) + File.separator + "yigo.lic");
                // With a license file present, countBillRows must report true before the
                // file-based validator is consulted; otherwise a configuration-mismatch error is
                // thrown.
                if (licenseFile.exists()) {
                    final LicenseChecker43 newChecker = new LicenseChecker43();
                    if (newChecker.countBillRows(ctx)) {
                        final LicenseChecker11 validator = createChecker(ctx, -2);
                        // A returned limit of -1 means no login limit is applied here; otherwise a
                        // session count above it logs the sessions and raises loginOverLimit.
                        final int count = validator.verify(ctx);
                        maxCount.setValue(count);
                        if (count != -1) {
                            final BKRowSet rs = ctx.getDBM().getResultSet("Select Count(*) From s_login ");
                            rs.bkFirst();
                            final int existCount = rs.bkGetInt(1);
                            if (existCount > count) {
                                logLoginSessions(ctx);
                                loginOverLimit.setValue(true);
                            }
                        }
                    }
                    else {
                        throw MachineCodeUtil.configMismatchError("");
                    }
                }
                else {
                    // No license file: createChecker receives -1, so the validator is
                    // UsageLimitChecker2 or LicenseChecker11 depending on the s_Registration
                    // table.
                    final LicenseChecker11 validator = createChecker(ctx, dogType);
                    // The license-type inspection runs only when the lowercased property contains
                    // the decoded token; in every other case the user count is checked directly.
                    if (propertyValue.contains(TextCodec.decodeAlphabetText("3492375958901454707"))) {
                        boolean userLicense = false;
                        // When the validator carries no license type, one is derived from the
                        // server file: its last line is read as a decimal BigInteger, passed
                        // through RsaModPow.modPow and turned back into text.
                        if (StringUtil.isBlankOrNull(validator.licenseType)) {
                            final int serverPort = ctx.getServerPort();
                            final String dsn = ctx.getEnv().getDSNWithNoPrefix();
                            LicenseChecker11.backupServerFile(dsn, serverPort);
                            // The file name joins the DSN and the server port, so each data source
                            // and port pair has its own file.
                            File serverFile = new File(String.valueOf(SPM.getServerPath()) + File.separator + "yigo_" + dsn + "_" + serverPort + TextCodec.decodeAlphabetText("206937287011"));
                            if (serverFile.exists()) {
                                final String serverData = LicenseChecker11.readLastLine(serverFile);
                                if (!StringUtil.isBlankOrNull(serverData)) {
                                    validator.licenseCode = TextCodec.bigIntegerToText(RsaModPow.modPow(new BigInteger(serverData)));
                                    // The type is the text before the first '-': a decoded code
                                    // "Uabc-123" gives type "Uabc" and so counts as a user
                                    // license; a code with no '-' throws a license error.
                                    final int index = validator.licenseCode.indexOf("-");
                                    if (index < 0) {
                                        throw MachineCodeUtil.licenseError();
                                    }
                                    validator.licenseType = validator.licenseCode.substring(0, index);
                                    userLicense = validator.licenseType.startsWith("U");
                                }
                            }
                        }
                        else {
                            userLicense = validator.licenseType.startsWith("U");
                        }
                        // License types starting with "U" go straight to the count check; the
                        // others must first pass LicenseChecker74, or a tampering error is thrown.
                        if (userLicense) {
                            checkUserCount(ctx, validator, maxCount, operatorOverLimit, loginOverLimit);
                        }
                        else {
                            final LicenseChecker74 rehcker = new LicenseChecker74();
                            if (!rehcker.verify(ctx)) {
                                throw MachineCodeUtil.fileTamperedError();
                            }
                            // Returns without a verdict and without setting checkState when the
                            // DBM has disappeared after verification.
                            if (ctx.getDBM() == null) {
                                return;
                            }
                            checkUserCount(ctx, validator, maxCount, operatorOverLimit, loginOverLimit);
                        }
                    }
                    else {
                        checkUserCount(ctx, validator, maxCount, operatorOverLimit, loginOverLimit);
                    }
                }
            }
            else {
                // Dog file present: limits come from LicenseLimitProvider2 settings, and a
                // non-empty cloud register server property switches to the remote-reporting
                // branch.
                String serverUrl = null;
                boolean useCloudDog = false;
                final ResourceBundle resource = SharedBundle.getBundle();
                if (resource.containsKey("server.cloudregisterserver")) {
                    serverUrl = resource.getString("server.cloudregisterserver");
                }
                if (serverUrl != null && serverUrl.length() > 0) {
                    useCloudDog = true;
                }
                // Labels the if-statement so the non-cloud branch can break out of it and fall
                // through to the checks after it once concurrent logins exceed the limit.
                limitCheck:
                if (useCloudDog) {
                    final ServerSettings settings = LicenseLimitProvider2.getSettings(dogType);
                    // Missing settings mark both limits as exceeded with a limit of 0, which later
                    // yields the trial-expired error unless the fallback validator or
                    // checkProductLicense passes.
                    if (settings == null) {
                        loginOverLimit.setValue(true);
                        operatorOverLimit.setValue(true);
                        maxCount.setValue(0);
                    }
                    else {
                        int loginCount = 0;
                        // minVersion acts as the login limit and maxVersion as the operator limit,
                        // each disabled by -1; because maxCount is overwritten, it ends holding
                        // the operator limit when both are set.
                        if (settings.minVersion != -1) {
                            maxCount.setValue(settings.minVersion);
                            loginCount = countLogins(ctx);
                            if (loginCount > settings.minVersion) {
                                logLoginSessions(ctx);
                                loginOverLimit.setValue(true);
                            }
                            else {
                                // Usage is reported only while within the login limit, and
                                // throwIfBlocked may still raise an error at that point.
                                MapLicenseSocketUtil.getInstance().updateUsage(ctx, dogType, loginCount);
                                MapLicenseSocketUtil.getInstance().throwIfBlocked();
                            }
                        }
                        int operatorCount = 0;
                        if (settings.maxVersion != -1) {
                            maxCount.setValue(settings.maxVersion);
                            operatorCount = countOperators(ctx);
                            if (operatorCount > settings.maxVersion) {
                                operatorOverLimit.setValue(true);
                            }
                        }
                        // Unlike the non-cloud branch, this branch always goes on to the operator
                        // check and the remote call, sending counts that stay 0 for any limit set
                        // to -1.
                        final Request r = new ImplNameRequest2(MidClassName.License_MapDogUtil, MidMethodName.checkOverOperatorNum, LicenseChecker66.devEnv, false, serverUrl);
                        final String dsn2 = ctx.getEnv().getDSNWithNoPrefix();
                        String dbUrl = SharedBundle.getProperties("server.db." + dsn2 + ".url", false);
                        final String dbUser = SharedBundle.getProperties("server.db." + dsn2 + ".user", false);
                        if (dbUrl != null) {
                            // A local host name in the database URL, either the literal or the
                            // decoded text, is replaced by the first machine host code, so the key
                            // sent carries that code instead.
                            if (dbUrl.indexOf("localhost") >= 0 || dbUrl.indexOf(TextCodec.decodeAlphabetText("227581100048964821986865")) >= 0) {
                                final String loIP = (String) MachineCodeUtil.getHostCodes().get(0);
                                dbUrl = StringUtil.replaceAll(StringUtil.replaceAll(dbUrl, "localhost", loIP), TextCodec.decodeAlphabetText("227581100048964821986865"), loIP);
                            }
                        }
                        // A missing URL or user is rendered as the text "null" inside the key.
                        r.addPara(0, String.valueOf(dbUrl) + "_" + dbUser);
                        r.addPara(1, operatorCount);
                        r.addPara(2, loginCount);
                        r.addReturnArray();
                        r.request();
                        // A non-null reply is the serialized form of a Throwable, which is rebuilt
                        // and thrown, so the server decides the rejection.
                        final byte[] retVal = (byte[])r.getReturnValue();
                        if (retVal != null) {
                            throw (Throwable)ByteUtil.toObject(retVal);
                        }
                    }
                }
                else {
                    final ServerSettings settings = LicenseLimitProvider2.getSettings(dogType);
                    if (settings == null) {
                        loginOverLimit.setValue(true);
                        operatorOverLimit.setValue(true);
                        maxCount.setValue(0);
                    }
                    else {
                        if (settings.minVersion != -1) {
                            maxCount.setValue(settings.minVersion);
                            final BKRowSet rs2 = ctx.getDBM().getResultSet("Select Count(*) From s_login ");
                            rs2.bkFirst();
                            final int existCount = rs2.bkGetInt(1);
                            // Exceeding the login limit skips the usage report and the operator
                            // check and jumps to the database-type check.
                            if (existCount > settings.minVersion) {
                                logLoginSessions(ctx);
                                loginOverLimit.setValue(true);
                                // 并发数已超出时不再检查注册用户数
                                break limitCheck;
                            }
                            MapLicenseSocketUtil.getInstance().updateUsage(ctx, dogType, existCount);
                            MapLicenseSocketUtil.getInstance().throwIfBlocked();
                        }
                        if (settings.maxVersion != -1) {
                            maxCount.setValue(settings.maxVersion);
                            final int existCount = countOperators(ctx);
                            if (existCount > settings.maxVersion) {
                                operatorOverLimit.setValue(true);
                            }
                        }
                    }
                }
                // Each database type code reads its own permission flag from the settings; codes
                // other than 0, 1, 2, 3 and 5 keep validate false, so with settings present they
                // always fail, e.g. type 3 with isDebug false fails naming EnumDBType.parse(3).
                final int dbType = ctx.getDBType();
                final ServerSettings settings2 = LicenseLimitProvider2.getSettings(dogType);
                if (settings2 != null) {
                    boolean validate = false;
                    if (dbType == 0) {
                        validate = settings2.isLocked;
                    }
                    else if (dbType == 3) {
                        validate = settings2.isDebug;
                    }
                    else if (dbType == 5) {
                        validate = settings2.isEncrypted;
                    }
                    else if (dbType == 1) {
                        validate = settings2.isOnline;
                    }
                    else if (dbType == 2) {
                        validate = settings2.isTrial;
                    }
                    if (!validate) {
                        final BKError err = MachineCodeUtil.checkFailedError(new StringBuilder().append(EnumDBType.parse(dbType)).toString());
                        err.setErrCode(-999);
                        throw err;
                    }
                }
                final ServerSettings settings3 = LicenseLimitProvider2.getSettings(dogType);
                if (settings3 != null) {
                    // serverPort is used as the maximum number of configured DSNs, and a value of
                    // 0 or less disables the check: "a,b,c" against a limit of 2 fails with "3 >
                    // 2".
                    final int dogLimit = settings3.serverPort;
                    final String allDSN = EnvUtil.getAllDSN();
                    final String[] dsns = StringUtil.split(allDSN.trim(), ",");
                    if (dsns.length > dogLimit && dogLimit > 0) {
                        final BKError err2 = MachineCodeUtil.dsnLimitError(String.valueOf(dsns.length) + " > " + dogLimit);
                        err2.setErrCode(-999);
                        throw err2;
                    }
                }
                // While the socket utility reports itself active, its state error is thrown as the
                // rejection.
                if (MapLicenseSocketUtil.getInstance().isActive()) {
                    final BKError err3 = MapLicenseSocketUtil.getInstance().buildStateError();
                    err3.setErrCode(-999);
                    throw err3;
                }
                final ServerSettings settings4 = LicenseLimitProvider2.getSettings(dogType);
                if (settings4 != null) {
                    // licenseKey is evaluated as an expression in the bill context; any non-blank
                    // result becomes the error message.
                    final String licenseLine = settings4.licenseKey;
                    if (!StringUtil.isBlankOrNull(licenseLine)) {
                        final String errText = new StringBuilder().append(ctx.evaluate(licenseLine, "")).toString();
                        if (!StringUtil.isBlankOrNull(errText)) {
                            final BKError err4 = MachineCodeUtil.newBKError(errText);
                            err4.setErrCode(-999);
                            throw err4;
                        }
                    }
                }
                // True only when the settings carry user or module limit maps and every product
                // check passes; a true result overrides the over-limit flags at the gate below.
                licenseValidated = checkProductLicense(ctx, dogType);
            }
            final long endTime = System.currentTimeMillis();
            final long diff = endTime - beginTime;
            // Elapsed time is written through the error logger on every run that reaches this
            // point.
            DebugUtil.error(new StringBuilder("check cost time : ").append(diff).append("ms").toString());
            // Passing run: no limit exceeded, or product licensing validated; this is the only
            // place checkState becomes 725.
            if ((!loginOverLimit.getValue().booleanValue() && !operatorOverLimit.getValue().booleanValue()) || licenseValidated) {
                LicenseChecker66.checkState = 725;
                return;
            }
            final int cnt = maxCount.getValue();
            // Last-chance validator chosen as in createChecker; if it reports within limit, the
            // method returns without setting checkState, so the next non-forced call checks again.
            final LicenseChecker11 validator = (ctx.getDBM().isExistTable("s_Registration") ? new UsageLimitChecker2() : new LicenseChecker11(ctx));
            final boolean withinLimit = validator.isWithinLimit(ctx);
            if (!withinLimit) {
                // A limit of 0 means no usable limit was found: the token error when no dog file
                // exists, otherwise the trial-expired error.
                if (cnt == 0) {
                    BKError err5;
                    if (dogType == -1) {
                        err5 = MachineCodeUtil.tokenError();
                    }
                    else {
                        err5 = MachineCodeUtil.trialExpiredError();
                    }
                    err5.setErrCode(-999);
                    throw err5;
                }
                // The operator overrun is reported in preference to the login overrun when both
                // flags are set.
                if (operatorOverLimit.getValue().booleanValue()) {
                    final BKError err2 = MachineCodeUtil.serverError();
                    err2.setErrCode(-999);
                    throw err2;
                }
                if (loginOverLimit.getValue().booleanValue()) {
                    final BKError err2 = MachineCodeUtil.registrationError();
                    err2.setErrCode(-999);
                    throw err2;
                }
                final BKError err2 = MachineCodeUtil.dongleError();
                err2.setErrCode(-999);
                throw err2;
            }
        }
        catch (Throwable e) {
            // Stack traces are emptied before rethrowing; RuntimeExceptions pass through
            // unchanged, and any other Throwable is wrapped so callers only see unchecked
            // exceptions.
            e.setStackTrace(new StackTraceElement[0]);
            if (e instanceof RuntimeException) {
                throw (RuntimeException)e;
            }
            final RuntimeException e2 = new RuntimeException(e);
            e2.setStackTrace(new StackTraceElement[0]);
            throw e2;
        }
    }
    
    /**
     * Returns -1 when the file is absent; otherwise the file must contain the exact marker, with
     * CRLF, followed by nothing but an integer.
     */
    private static int readDogType() {
        // A system property can redirect the dog file; when it is blank, the server path's file
        // named dog is used.
        String dogFileName = System.getProperty("yigo.dog.file");
        if (StringUtil.isBlankOrNull(dogFileName)) {
            dogFileName = String.valueOf(SharedBundle.getServerPath()) + File.separator + "dog";
        }
        final File file = new File(dogFileName);
        // Returns -1 only when nothing exists at the path; an existing directory goes on to the
        // read and fails there with the RuntimeException.
        if (!file.exists() && !file.isFile()) {
            return -1;
        }
        String text;
        try {
            text = FileUtils.readFileToString(file, "utf-8");
        }
        catch (IOException e) {
            throw new RuntimeException("文件dog不正确或其它问题,请将dog文件发给软件支持人员.");
        }
        final String sTxt = "[Type]\r\ntype=";
        final int pos = text.indexOf(sTxt);
        if (pos == -1) {
            throw new RuntimeException("文件dog不正确或其它问题,请将dog文件发给软件支持人员.");
        }
        int ret;
        try {
            // Everything after the marker is parsed, so "...type=3" yields 3, but "...type=3"
            // followed by a line break fails parsing and throws.
            ret = Integer.parseInt(text.substring(pos + sTxt.length()));
        }
        catch (Throwable e) {
            throw new RuntimeException("文件dog不正确或其它问题,请将dog文件发给软件支持人员.");
        }
        return ret;
    }
    
    /**
     * The validator's verify result becomes the limit; a non-perpetual validator is compared
     * against active operators and a perpetual one against login sessions, and a flag is only ever
     * raised, never cleared.
     */
    private static void checkUserCount(final MBillContext ctx, final LicenseChecker11 validator, final RefParameter<Integer> maxCount, final RefParameter<Boolean> operatorOverLimit, final RefParameter<Boolean> loginOverLimit) {
        final int count = validator.verify(ctx);
        maxCount.setValue(count);
        if (!validator.perpetual) {
            final int existCount = countOperators(ctx);
            if (existCount > count) {
                operatorOverLimit.setValue(true);
            }
        }
        else {
            final int existCount = countLogins(ctx);
            if (existCount > count) {
                loginOverLimit.setValue(true);
            }
        }
    }
    
    /**
     * Logs every s_login row as column-name[value] pairs, tab-separated with one line per row,
     * under the session count; any failure is ignored so logging cannot block the check.
     */
    private static void logLoginSessions(final MBillContext ctx) {
        try {
            final BKRowSet rs = ctx.getDBM().getResultSet("Select * From s_login ");
            final int existCount = rs.bkSize();
            rs.bkFirst();
            String detail = "";
            final ResultSetMetaData meta = rs.getMetaData();
            while (!rs.bkIsAfterLast()) {
                for (int i = 1; i <= meta.getColumnCount(); ++i) {
                    detail = String.valueOf(detail) + meta.getColumnName(i) + "[" + rs.bkGetString(i) + "]\t";
                }
                detail = String.valueOf(detail) + "\n";
                rs.bkNext();
            }
            DebugUtil.error("当前并发数为" + existCount + ",超出并发用户数：\n" + detail);
        }
        catch (Throwable e) {
            // 仅用于记录日志，出错时忽略
        }
    }
    
    /**
     * Returns false when there are no settings or neither limit map is present; otherwise it
     * throws on the first violation or returns true once all product checks pass.
     */
    @SneakyThrows
    private static boolean checkProductLicense(final MBillContext ctx, final int dogType) {
        final ServerSettings settings = LicenseLimitProvider2.getSettings(dogType);
        if (settings == null) {
            return false;
        }
        final Map<String, Integer> userMap = settings.userLimits;
        final Map<String, Integer> moduleMap = settings.moduleLimits;
        if (userMap != null || moduleMap != null) {
            if (userMap != null) {
                // Per product, sessions recorded in S_ProductLogin are counted through
                // ProductLoginInitDatabase rather than ctx.getDBM(); a count equal to the limit is
                // allowed, and only a higher count fails.
                final String sql = "select count(sessionID) from S_ProductLogin where productCode=?";
                for (final String productCode : userMap.keySet()) {
                    final BKRowSet rs = ProductLoginInitDatabase.INSTANCE.getPrepareResultSet(ctx, sql, new Object[] { productCode });
                    rs.bkFirst();
                    final int count = rs.bkGetInt(1);
                    final int countLimit = userMap.get(productCode).intValue();
                    if (count > countLimit) {
                        final BKError error = MachineCodeUtil.newBKError(new StringBuilder("产品").append(productCode).append("的可用并发用户数为").append(countLimit).append("，现已用完，请等待其它用户退出或和供应商联系购买更多用户。").toString());
                        error.setErrCode(-999);
                        throw error;
                    }
                }
            }
            // When GP_ROLEROLE exists, each role query gains a clause reaching products through
            // sub-roles, which needs the parameter supplied twice.
            final boolean checkRoleRole = ctx.getDBM().isExistTable("GP_ROLEROLE");
            if (moduleMap != null) {
                final Env env = ctx.getEnv();
                // The registered-user check is skipped for operator 1, for sessions without a
                // positive ID and for the user code administrator, in any letter case.
                if (env.getSessionID() > 0 && env.getOperatorID() != 1) {
                    if (!env.getUserCode().equalsIgnoreCase("administrator")) {
                        String sql = "select distinct OptID from GP_OptRole where roleID in (select roleID from SCM_RoleProduct where productCode=?) and OptID in (select ID from GP_Operator where status = 0 or status = 1)";
                        if (checkRoleRole) {
                            sql = String.valueOf(sql) + " or roleID in (select GP_RoleRole.roleID from GP_RoleRole join SCM_RoleProduct on GP_RoleRole.subRoleID = SCM_RoleProduct.roleID where productCode=?)";
                        }
                        for (final String productCode : moduleMap.keySet()) {
                            Object[] paras;
                            if (checkRoleRole) {
                                paras = new Object[] { productCode, productCode };
                            }
                            else {
                                paras = new Object[] { productCode };
                            }
                            final BKRowSet rs2 = ctx.getDBM().getPrepareResultSet(sql, paras);
                            // The number of distinct operators holding a role linked to the
                            // product is compared with the module limit for that product.
                            final int count2 = rs2.bkSize();
                            final int countLimit = moduleMap.get(productCode).intValue();
                            if (count2 > countLimit) {
                                // On overrun the message lists the codes of the counted operators
                                // and names the code of operator 1, or Administrator when that row
                                // is missing, as the account to adjust rights with.
                                final String userSql = "select code from GP_Operator where ID in (" + sql + ")";
                                final BKRowSet userRs = ctx.getDBM().getPrepareResultSet(userSql, paras);
                                final StringBuilder sb = new StringBuilder(1024);
                                sb.append("产品").append(productCode).append("的可注册用户数为").append(countLimit).append("，现已注册");
                                boolean isFirst = true;
                                for (final BKBookmark curBK : userRs.getAllBookmark()) {
                                    if (isFirst) {
                                        isFirst = false;
                                    }
                                    else {
                                        sb.append("，");
                                    }
                                    sb.append(userRs.bkGetObject(curBK, 1));
                                }
                                sb.append("共计").append(count2).append("位注册用户，请使用");
                                final BKRowSet adminRs = ctx.getDBM().getResultSet("select code from GP_Operator where ID=1");
                                if (adminRs.bkFirst()) {
                                    sb.append(adminRs.bkGetString(1));
                                }
                                else {
                                    sb.append("Administrator");
                                }
                                sb.append("用户登录，修改用户权限，或和供应商联系购买更多用户。");
                                final BKError error2 = MachineCodeUtil.newBKError(sb.toString());
                                error2.setErrCode(-999);
                                throw error2;
                            }
                        }
                    }
                }
            }
            // Loads the products recorded for the current session, which both checks below
            // inspect.
            final String sql = "select productCode from S_ProductLogin where sessionID=?";
            final Env env = ctx.getEnv();
            final BKRowSet sessionProduct = ProductLoginInitDatabase.INSTANCE.getPrepareResultSet(ctx, sql, new Object[] { env.getSessionID() });
            if (moduleMap != null) {
                String sqlRole = "select distinct productCode from SCM_RoleProduct where roleID in (select roleID from GP_OptRole where optID=?)";
                if (checkRoleRole) {
                    sqlRole = String.valueOf(sqlRole) + " or roleID in (select subRoleID from GP_RoleRole where roleID in (select roleID from GP_OptRole where optID=?))";
                }
                final int optID = env.getOperatorID();
                Object[] paras2;
                if (checkRoleRole) {
                    paras2 = new Object[] { optID, optID };
                }
                else {
                    paras2 = new Object[] { optID };
                }
                // Products the current operator reaches through roles, directly or via sub-roles
                // when GP_RoleRole exists; each session product must appear among them.
                final BKRowSet roleProceuct = ctx.getDBM().getPrepareResultSet(sqlRole, paras2);
                for (final BKBookmark curBK2 : sessionProduct.getAllBookmark()) {
                    final String productCode = (String)sessionProduct.bkGetObject(curBK2, 1);
                    final IndexFilter[] filters = { new IndexFilter("productCode", productCode) };
                    // A null or empty filter result means no role of the operator grants that
                    // product, which is reported as an S_ProductLogin table error.
                    final BKBookmark[] bks = roleProceuct.fastFilter(filters, null);
                    if (bks == null || bks.length == 0) {
                        final BKError error3 = MachineCodeUtil.newBKError("系统表S_ProductLogin错误，建议重启服务。若重启服务无效，请和示例软件厂商联系。");
                        error3.setErrCode(-999);
                        throw error3;
                    }
                }
            }
            // Every session product must appear as a key in at least one of the two maps, or it is
            // reported as unlicensed.
            for (final BKBookmark curBK3 : sessionProduct.getAllBookmark()) {
                final String productCode = (String)sessionProduct.bkGetObject(curBK3, 1);
                if ((userMap == null || !userMap.containsKey(productCode)) && (moduleMap == null || !moduleMap.containsKey(productCode))) {
                    final BKError error4 = MachineCodeUtil.newBKError("产品" + productCode + "未授权，请和供应商联系。");
                    error4.setErrCode(-999);
                    throw error4;
                }
            }
            return true;
        }
        return false;
    }
}
