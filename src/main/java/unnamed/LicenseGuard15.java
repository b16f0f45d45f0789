/*
 * Enforces licence limits for one business context per call. The three public entry points use a
 * clock or seeded random value modulo 0x2b2 to choose between a forced check and a non-forced one;
 * a forced check runs only when ActionThrottle.isThrottled10Min("s_Registration") returns true.
 * runLicenseCheck reads the dog type, then either validates a licence or key file (type -1) or
 * compares login, operator, database-type, data-source, formula and per-product figures with the
 * DogRegistry entry for that type. Three RefParameter holders carry the limit and two over-limit
 * flags into a final decision. That decision either sets the shared static checkStamp to 0x2b2 or
 * throws a BKError with code -999; once 0x2b2 is set, non-forced checks return at once.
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
import java.util.concurrent.ConcurrentHashMap;

import lombok.SneakyThrows;

import org.apache.commons.io.FileUtils;

@SuppressWarnings("hiding")
public final class LicenseGuard15 {

    // 检查通过后置为0x2b2，此后非强制的检查被跳过
    private static int checkStamp = 0x2b0;

    /**
     * Environment passed to the LocalRequest sent to the cloud register server in the cloud branch
     * of runLicenseCheck.
     */
    private static final Env devEnv;

    static {
        // Any Throwable from building or serialising these two errors is ignored, so this block
        // cannot make class initialisation fail.
        try {
            BKError tmp = new BKError(10, "ReadDog", "超出最大注册用户数");
            ByteUtil.toBytes(tmp);
            tmp = new BKError(11, "ReadDog", "超出最大并发用户数");
            ByteUtil.toBytes(tmp);
        } catch (Throwable e) {
        }
        new ConcurrentHashMap<>();
        devEnv = new DevEnv();
    }

    /**
     * Package-private and empty: every member is static, so callers need no instance.
     */
    LicenseGuard15() {
    }

    /**
     * 0x2b2 is 690, so a millisecond reading of 690k+16 (for example 706) takes the non-forced
     * path. That happens on about one call in 690; every other call runs a forced check only when
     * the throttle returns true, and otherwise returns with no check.
     */
    public static void checkLicense(MBillContext c) {
        if ((System.currentTimeMillis() % 0x2b2) != 0x10) {
            if (!ActionThrottle.isThrottled10Min("s_Registration")) {
                return;
            }
            runLicenseCheck(c, true);
            return;
        }
        runLicenseCheck(c, false);
        return;
    }

    /**
     * A fresh Random with the fixed seed 10000 gives the same first nextInt on every call, so this
     * method takes the same branch each time. Java's % keeps the sign of a negative nextInt, so
     * the remainder lies between -689 and 689.
     */
    public static void checkLicenseSeeded(MBillContext c) {
        Random random = new Random(10000L);
        if ((random.nextInt() % 0x2b2) != 0x15) {
            if (!ActionThrottle.isThrottled10Min("s_Registration")) {
                return;
            }
            runLicenseCheck(c, true);
            return;
        }
        runLicenseCheck(c, false);
        return;
    }

    /**
     * Same selection as checkLicense, using System.nanoTime with target remainder 0x2a (42).
     */
    public static void checkLicenseNano(MBillContext c) {
        if ((System.nanoTime() % 0x2b2) != 0x2a) {
            if (!ActionThrottle.isThrottled10Min("s_Registration")) {
                return;
            }
            runLicenseCheck(c, true);
            return;
        }
        runLicenseCheck(c, false);
        return;
    }

    @SneakyThrows
    private static LicenseChecker7 createChecker(MBillContext c, int keyLevel) {
        LicenseChecker7 checker;
        if (keyLevel == -2) {
            checker = new LicenseChecker20();
        } else if (c.getDBM().isExistTable("s_Registration")) {
            checker = new ProductCodeCheck();
        } else {
            checker = new LicenseChecker7(c);
        }
        return checker;
    }

    /**
     * Counts registered operators: status 0 or 1, with id -1 excluded. Reads column 1 of the
     * single Count row.
     */
    @SneakyThrows
    private static int countActiveOperators(MBillContext c) {
        BKRowSet rs = c.getDBM().getResultSet("Select Count(*) as count from gp_operator where id<>-1 And (status = 0 or status = 1)");
        rs.bkFirst();
        return rs.bkGetInt(1);
    }

    /**
     * Counts every row in s_login and uses that as the number of concurrent sessions.
     */
    @SneakyThrows
    private static int countLoginSessions(MBillContext c) {
        BKRowSet rs = c.getDBM().getResultSet("Select Count(*) as count From s_login ");
        rs.bkFirst();
        return rs.bkGetInt(1);
    }

    /**
     * Runs the whole check for context c. With force false it does nothing once checkStamp is
     * 0x2b2; with force true it always runs. It ends by setting checkStamp, returning quietly, or
     * throwing.
     */
    private static void runLicenseCheck(MBillContext c, boolean force) {
        int keyLevel;
        if (checkStamp != 0x2b2 || force) {
            try {
                // The context needs an Env with a non-blank DSN and a DBM. If either is missing,
                // or the probe throws, the method returns without checking and leaves checkStamp
                // unchanged.
                if (c.getEnv() != null && !StringUtil.isBlankOrNull(c.getEnv().getDSNWithNoPrefix()) && c.getDBM() != null) {
                } else {
                    return;
                }
            } catch (Throwable t) {
                t.printStackTrace();
                return;
            }
            RefParameter limit = new RefParameter();
            LicenseChecker7 checker;
            RefParameter refLessGrant = new RefParameter();
            RefParameter refOverflowDesc = new RefParameter();
            // i is reused as the limit read from each source; -1 means that limit is not capped.
            int i = 0;
            refOverflowDesc.setValue(false);
            refLessGrant.setValue(false);
            boolean isLimit = false;
            // -1 means no dog file exists, which selects the licence or key-file branch below.
            keyLevel = readDogType();
            // This try also catches the BKErrors thrown on purpose below; the catch at the end
            // rethrows them with empty stack traces. If the decoded system property is absent,
            // toLowerCase raises a NullPointerException, which is rethrown the same way.
            try {
                long startTime = System.currentTimeMillis();
                String propertyValue = System.getProperty(Base34IntGate15.decode("3490134879492992357")).toLowerCase();
            if (keyLevel == -1) {
                // A licence file in the bill config directory takes priority over key files.
                // LicenseChecker20.countBillRows must return true before that file's limit is
                // read.
                File licFile = new File(SysFileBank.getConfigBillDirectory("") + File.separator + "yigo.lic");
                if (licFile.exists()) {
                    if (!new LicenseChecker20().countBillRows(c)) {
                        throw HardwareKeyUtil.createDecodeError("");
                    }
                    checker = createChecker(c, i = -2);
                    i = checker.checkLicense(c);
                    limit.setValue(i);
                    // When the returned limit is not -1, the s_login row count is compared with
                    // it, and a higher count sets the concurrent-overflow flag.
                    if (i != -1) {
                        BKRowSet rs = c.getDBM().getResultSet("Select Count(*) From s_login ");
                        rs.bkFirst();
                        if (rs.bkGetInt(1) > i) {
                            logOverLimitUsers(c);
                            refOverflowDesc.setValue(true);
                        }
                    }
                } else {
                    // With no licence file, the checker depends on the s_Registration table. The
                    // key type is resolved only when the decoded property value contains the
                    // decoded marker.
                    checker = createChecker(c, keyLevel);
                    if (propertyValue.contains(Base34IntGate15.decode("3492375958901454707"))) {
                        boolean loadEnabled;
                        // With no key type from the checker, the key file for this DSN and port is
                        // backed up, then its last line is read. That line is an integer that is
                        // decrypted with RsaUtil3.modPow and decoded into the licence key.
                        if (StringUtil.isBlankOrNull(checker.keyType)) {
                            int serverPort = c.getServerPort();
                            String dsn = c.getEnv().getDSNWithNoPrefix();
                            LicenseChecker7.backupKeyFile(dsn, serverPort);
                            File keyFile = new File(SPM.getServerPath() + File.separator + "yigo_" + dsn + "_" + serverPort + Base34IntGate15.decode("206937287011"));
                            String keyText;
                            if (keyFile.exists() && !StringUtil.isBlankOrNull(keyText = LicenseChecker7.readLastLine(keyFile))) {
                                // 需要解码
                                checker.licenseKey = Base34IntGate15.decodeKey(RsaUtil3.modPow(new BigInteger(keyText)));
                                // The key type is the text before the first '-'. For example,
                                // "ABC-123" gives "ABC", which does not start with "U". A key with
                                // no '-' throws a licence error.
                                int b = checker.licenseKey.indexOf("-");
                                if (b < 0) {
                                    throw HardwareKeyUtil.createLicenseError();
                                }
                                checker.keyType = checker.licenseKey.substring(0, b);
                                loadEnabled = checker.keyType.startsWith("U");
                            } else {
                                loadEnabled = false;
                            }
                        } else {
                            loadEnabled = checker.keyType.startsWith("U");
                        }
                        // Key types starting with "U" apply only the count limit. Any other type,
                        // or a missing or empty key file, must first pass ProductAuthorizer.
                        if (loadEnabled) {
                            applyCountLimit(c, checker, limit, refLessGrant, refOverflowDesc);
                        } else {
                            ProductAuthorizer authorizer = new ProductAuthorizer();
                            if (!authorizer.authorize(c)) {
                                throw HardwareKeyUtil.createFileCheckError();
                            }
                            // The DBM is checked again after authorisation; if it is null the
                            // method returns without setting checkStamp.
                            if (c.getDBM() == null) {
                                return;
                            }
                            applyCountLimit(c, checker, limit, refLessGrant, refOverflowDesc);
                        }
                    } else {
                        applyCountLimit(c, checker, limit, refLessGrant, refOverflowDesc);
                    }
                }
            } else {
                // A dog file exists here. A non-empty server.cloudregisterserver entry in the
                // shared bundle selects cloud mode; otherwise limits are checked locally.
                ResourceBundle bundle = SharedBundle.getBundle();
                String cloudServer = bundle.containsKey("server.cloudregisterserver") ? bundle.getString("server.cloudregisterserver") : null;
                // The labelled block lets a concurrent-user overflow skip the registered-user
                // check through break checkLimits.
                checkLimits:
                if (!(cloudServer != null && cloudServer.length() > 0)) {
                    DogInfo config = DogRegistry.get(keyLevel);
                    // A dog type missing from the registry sets both flags and a zero limit. If
                    // the later isWithinLimit call fails, that becomes the trial-expired error,
                    // because keyLevel is not -1 here.
                    if (config == null) {
                        refOverflowDesc.setValue(true);
                        refLessGrant.setValue(true);
                        limit.setValue(0);
                    } else {
                        i = config.maxConcurrentUsers;
                        if (i != -1) {
                            limit.setValue(i);
                            BKRowSet rs = c.getDBM().getResultSet("Select Count(*) From s_login ");
                            rs.bkFirst();
                            int activeLogins = rs.bkGetInt(1);
                            if (activeLogins > i) {
                                logOverLimitUsers(c);
                                refOverflowDesc.setValue(true);
                                break checkLimits;
                            } else {
                                // Under the cap, current usage is reported first; throwIfBlocked
                                // may then throw and end the check.
                                MapLicenseSocketUtil.getInstance().updateUsage(c, keyLevel, activeLogins);
                                MapLicenseSocketUtil.getInstance();
                                MapLicenseSocketUtil.throwIfBlocked();
                            }
                        }
                        i = config.maxRegisteredUsers;
                        if (i != -1) {
                            limit.setValue(i);
                            if (countActiveOperators(c) > i) {
                                refLessGrant.setValue(true);
                            }
                        }
                    }
                } else {
                    DogInfo config = DogRegistry.get(keyLevel);
                    if (config == null) {
                        refOverflowDesc.setValue(true);
                        refLessGrant.setValue(true);
                        limit.setValue(0);
                    } else {
                        // Cloud mode has no early break: both counts are gathered because they are
                        // sent to the server. Each count stays 0 when its cap is -1.
                        int loginCount = 0;
                        i = config.maxConcurrentUsers;
                        if (i != -1) {
                            limit.setValue(i);
                            loginCount = countLoginSessions(c);
                            if (loginCount > i) {
                                logOverLimitUsers(c);
                                refOverflowDesc.setValue(true);
                            } else {
                                MapLicenseSocketUtil.getInstance().updateUsage(c, keyLevel, loginCount);
                                MapLicenseSocketUtil.getInstance();
                                MapLicenseSocketUtil.throwIfBlocked();
                            }
                        }
                        int operatorCount = 0;
                        i = config.maxRegisteredUsers;
                        if (i != -1) {
                            limit.setValue(i);
                            operatorCount = countActiveOperators(c);
                            if (operatorCount > i) {
                                refLessGrant.setValue(true);
                            }
                        }
                        // The request sends three values: the DB url joined with the user, the
                        // operator count, and the login count.
                        Request request = new LocalRequest(MidClassName.License_MapDogUtil, MidMethodName.checkOverOperatorNum, devEnv, false, cloudServer);
                        String dsn = c.getEnv().getDSNWithNoPrefix();
                        String url = SharedBundle.getProperties(new StringBuilder("server.db.").append(dsn)
                                .append(".url").toString(), false);
                        String user = SharedBundle.getProperties(new StringBuilder("server.db.").append(dsn)
                                .append(".user").toString(), false);
                        // "localhost", and a second decoded host string, are replaced with the
                        // first host id from HardwareKeyUtil before the url is sent.
                        if ((url != null)
                                && ((url.indexOf("localhost") >= 0) || (url.indexOf(Base34IntGate15.decode("227581100048964821986865")) >= 0))) {
                            String host = (String) HardwareKeyUtil.getHostIdList().get(0);
                            url = StringUtil.replaceAll(url, "localhost", host);
                            url = StringUtil.replaceAll(url, Base34IntGate15.decode("227581100048964821986865"), host);
                        }
                        request.addPara(0, url + "_" + user);
                        request.addPara(1, Integer.valueOf(operatorCount));
                        request.addPara(2, Integer.valueOf(loginCount));
                        request.addReturnArray();
                        request.request();
                        byte[] returnValue;
                        // A non-null reply is a serialised Throwable, which is restored and
                        // thrown, so the server can reject this installation.
                        if ((returnValue = (byte[]) request.getReturnValue()) != null) {
                            throw (Throwable) ByteUtil.toObject(returnValue);
                        }
                    }
                }
                // Only database types 0, 1, 2, 3 and 5 can be allowed, each by its own registry
                // flag. Any other type keeps dbAllowed false and throws. A missing registry entry
                // skips this check.
                int dbType = c.getDBType();
                DogInfo dbConfig = DogRegistry.get(keyLevel);
                if (dbConfig != null) {
                    boolean dbAllowed = false;
                    switch (dbType) {
                        case 0:
                            dbAllowed = dbConfig.supportsDbType0;
                            break;
                        case 1:
                            dbAllowed = dbConfig.supportsDbType1;
                            break;
                        case 2:
                            dbAllowed = dbConfig.supportsDbType2;
                            break;
                        case 3:
                            dbAllowed = dbConfig.supportsDbType3;
                            break;
                        case 5:
                            dbAllowed = dbConfig.supportsDbType5;
                            break;
                        default:
                            break;
                    }
                    if (!dbAllowed) {
                        BKError error = HardwareKeyUtil.createValidationError("" + EnumDBType.parse(Integer.valueOf(dbType)));
                        error.setErrCode(-999);
                        throw error;
                    }
                }
                DogInfo dsnConfig = DogRegistry.get(keyLevel);
                if (dsnConfig != null) {
                    int maxDsnCount = dsnConfig.maxDataSources;
                    // Data sources are counted by splitting the trimmed DSN list on commas. For
                    // example, "a,b,c" with maxDataSources 2 throws "3 > 2". A maximum of 0 or
                    // less disables the cap.
                    int dsnCount = StringUtil.split(EnvUtil.getAllDSN().trim(), ",").length;
                    if (dsnCount > maxDsnCount && maxDsnCount > 0) {
                        BKError error = HardwareKeyUtil.createDsnLimitError(dsnCount + " > " + maxDsnCount);
                        error.setErrCode(-999);
                        throw error;
                    }
                }
                MapLicenseSocketUtil.getInstance();
                // While the license socket utility reports itself active, every check here fails
                // with the error that utility builds.
                if (MapLicenseSocketUtil.isActive()) {
                    MapLicenseSocketUtil.getInstance();
                    BKError error = MapLicenseSocketUtil.buildStateError();
                    error.setErrCode(-999);
                    throw error;
                }
                DogInfo exprConfig = DogRegistry.get(keyLevel);
                if (exprConfig != null) {
                    // The registry's check formula is evaluated in the context. Any non-blank
                    // result is used as the error message and thrown.
                    String expression = exprConfig.checkFormula;
                    String result;
                    if (!StringUtil.isBlankOrNull(expression)
                            && !StringUtil.isBlankOrNull(result = "" + c.evaluate(expression, ""))) {
                        BKError error = HardwareKeyUtil.createBKError(result);
                        error.setErrCode(-999);
                        throw error;
                    }
                }
                // Product-level limits run last. A true result lets the check pass even when a
                // count flag is set.
                isLimit = checkProductLicense(c, keyLevel);
            }
            // Elapsed time is logged at error level on every run that gets this far, in either
            // branch.
            DebugUtil.error(new StringBuilder("check cost time : ").append(System.currentTimeMillis() - startTime).append("ms").toString());
            // The check passes when neither flag is set, or when flags are set but
            // checkProductLicense returned true. Only a pass sets checkStamp.
            if ((Boolean) refOverflowDesc.getValue() || (Boolean) refLessGrant.getValue()) {
                if (isLimit) {
                    checkStamp = 0x2b2;
                    return;
                }
            } else {
                checkStamp = 0x2b2;
                return;
            }
            int limitValue = (Integer) limit.getValue();
            // A fresh checker gets one last chance through isWithinLimit. Returning here does not
            // set checkStamp, so the next non-forced call checks again.
            if (c.getDBM().isExistTable("s_Registration")) {
                checker = new ProductCodeCheck();
            } else {
                checker = new LicenseChecker7(c);
            }
            if (checker.isWithinLimit(c)) {
                return;
            }
            // Error precedence: a zero limit first (dongle-missing when keyLevel is -1, otherwise
            // trial-expired), then registered users, then concurrent users, then the compatibility
            // error.
            if (limitValue == 0) {
                BKError error;
                if (keyLevel == -1) {
                    error = HardwareKeyUtil.createDongleMissingError();
                } else {
                    error = HardwareKeyUtil.createTrialExpiredError();
                }
                error.setErrCode(-999);
                throw error;
            } else if ((Boolean) refLessGrant.getValue()) {
                BKError error = HardwareKeyUtil.createRegistrationError();
                error.setErrCode(-999);
                throw error;
            } else if ((Boolean) refOverflowDesc.getValue()) {
                BKError error = HardwareKeyUtil.createVersionError();
                error.setErrCode(-999);
                throw error;
            } else {
                BKError error = HardwareKeyUtil.createCompatibilityError();
                error.setErrCode(-999);
                throw error;
            }
            } catch (Throwable e) {
                // Stack traces are cleared before rethrowing. Runtime exceptions propagate as they
                // are; other throwables are wrapped, and the wrapper's trace is cleared too.
                e.setStackTrace(new StackTraceElement[]{});
                if ((e instanceof RuntimeException)) {
                    throw ((RuntimeException) e);
                } else {
                    RuntimeException wrapped = new RuntimeException(e);
                    wrapped.setStackTrace(new StackTraceElement[]{});
                    throw wrapped;
                }
            }
        } else {
            return;
        }
    }

    /**
     * 读取dog文件中的授权类型
     *
     * @return dog文件不存在时返回-1
     */
    private static int readDogType() {
        // The yigo.dog.file system property overrides the default path, a file named dog in the
        // server path.
        String fnameDog = System.getProperty("yigo.dog.file");
        if (StringUtil.isBlankOrNull(fnameDog)) {
            fnameDog = SharedBundle.getServerPath() + File.separator + "dog";
        }
        File dog = new File(fnameDog);
        // isFile implies exists, so this returns -1 only when nothing exists at the path. A
        // directory there fails later, at the read.
        if (!(dog.exists() || dog.isFile())) {
            // dog文件不存在
            return -1;
        }
        String data;
        try {
            data = FileUtils.readFileToString(dog, "utf-8");
        } catch (IOException e) {
            throw new RuntimeException("文件dog不正确或其它问题,请将dog文件发给软件支持人员.");
        }
        // The marker expects CRLF line endings. A file written with bare LF does not contain it
        // and throws.
        String TYPE_FLAG = "[Type]\r\ntype=";
        int index = data.indexOf(TYPE_FLAG);
        if (index == -1) {
            throw new RuntimeException("文件dog不正确或其它问题,请将dog文件发给软件支持人员.");
        }
        try {
            // Everything after the marker must be the integer, up to the end of the file.
            // "[Type]\r\ntype=3" gives 3, while a trailing newline or further sections make the
            // parse throw.
            return Integer.parseInt(data.substring(index + TYPE_FLAG.length()));
        } catch (Throwable e) {
            throw new RuntimeException("文件dog不正确或其它问题,请将dog文件发给软件支持人员.");
        }
    }

    /**
     * The checker's limit is stored in limit. When checker.limited is false, registered operators
     * are compared; otherwise login sessions are. Callers pass their less-grant and overflow flags
     * as the two output holders.
     */
    private static void applyCountLimit(MBillContext c, LicenseChecker7 checker, RefParameter limit, RefParameter isExtraOperator,
            RefParameter isExtraLogin) {
        int i = checker.checkLicense(c);
        limit.setValue(i);
        if (!checker.limited) {
            if (countActiveOperators(c) > i) {
                isExtraOperator.setValue(true);
            }
        } else if (countLoginSessions(c) > i) {
            isExtraLogin.setValue(true);
        }
    }

    /**
     * Writes every s_login row to the error log, each column as name[value] separated by tabs, one
     * line per row, after the session count. Any failure is swallowed so that logging never
     * changes the check's outcome.
     */
    private static void logOverLimitUsers(MBillContext c) {
        try {
            final String SQL = "Select * From s_login ";
            BKRowSet rs = c.getDBM().getResultSet(SQL);
            int sessionCount = rs.bkSize();
            rs.bkFirst();
            String info = "";
            ResultSetMetaData m = rs.getMetaData();
            String colName;
            Object colData;
            while (!rs.bkIsAfterLast()) {
                for (int i = 1; i <= m.getColumnCount(); i++) {
                    colName = m.getColumnName(i);
                    colData = rs.bkGetString(i);
                    info += colName + "[" + colData + "]\t";
                }
                info += "\n";
                rs.bkNext();
            }
            DebugUtil.error("当前并发数为"
                    + sessionCount + ",超出并发用户数：\n" + info);
        } catch (Throwable e) {
        }
    }

    /**
     * Returns false when the registry has no entry for the type or when neither product map
     * exists. Otherwise it enforces per-product concurrent and registered limits, then checks the
     * current session's products; it returns true when nothing throws.
     */
    @SneakyThrows
    private static boolean checkProductLicense(MBillContext c, int dogType) {
        DogInfo config = DogRegistry.get(dogType);
        if (config == null) {
            return false;
        }

        Map<String, Integer> mapOfProductLoginLimits = config.productConcurrentLimits;
        Map<String, Integer> mapOfOperatorLoginLimits = config.productRegisteredLimits;
        if ((mapOfProductLoginLimits == null) && (mapOfOperatorLoginLimits == null)) {
            return false;
        }

        if (mapOfProductLoginLimits != null) {
            // Concurrent use per product is counted from S_ProductLogin through
            // ProductLoginInitDatabase, not through the context's DBM.
            String countSql = "select count(sessionID) from S_ProductLogin where productCode=?";
            for (String productCode : mapOfProductLoginLimits.keySet()) {
                BKRowSet rs4 = ProductLoginInitDatabase.INSTANCE.getPrepareResultSet(c, countSql, new Object[]{productCode});
                rs4.bkFirst();
                int count = rs4.bkGetInt(1);
                int i = (Integer) mapOfProductLoginLimits.get(productCode);
                if (count <= i) {
                    continue;
                }
                BKError error12 = HardwareKeyUtil.createBKError("产品" + productCode
                        + "的可用并发用户数为" + i
                        + "，现已用完，请等待其它用户退出或和供应商联系购买更多用户。");
                error12.setErrCode(-999);
                throw error12;
            }
        }
        // When GP_ROLEROLE exists, roles granted through sub-roles also count. Each query then
        // needs the product code or operator id bound twice.
        boolean isExistTable = c.getDBM().isExistTable("GP_ROLEROLE");
        Env env;
        // The registered-user limit is skipped for sessions with id 0 or less, for operator 1, and
        // for the user code administrator in any letter case.
        if ((mapOfOperatorLoginLimits != null)
                && ((env = c.getEnv()).getSessionID() > 0)
                && (env.getOperatorID() != 1)
                && (!env.getUserCode().equalsIgnoreCase("administrator"))) {
            String sql = "select distinct OptID from GP_OptRole where roleID in (select roleID from SCM_RoleProduct where productCode=?) and OptID in (select ID from GP_Operator where status = 0 or status = 1)";
            if (isExistTable) {
                sql = sql + " or roleID in (select GP_RoleRole.roleID from GP_RoleRole join SCM_RoleProduct on GP_RoleRole.subRoleID = SCM_RoleProduct.roleID where productCode=?)";
            }

            for (String productCode : mapOfOperatorLoginLimits.keySet()) {
                Object[] params;
                if (isExistTable) {
                    params = new Object[]{productCode, productCode};
                } else {
                    params = new Object[]{productCode};
                }
                BKRowSet rs4 = c.getDBM().getPrepareResultSet(sql, params);
                // The count is the number of distinct operator ids returned; a product is rejected
                // only when that count exceeds its limit.
                int count = rs4.bkSize();
                int i = (Integer) mapOfOperatorLoginLimits.get(productCode);
                if (count <= i) {
                    continue;
                }
                // The same query is reused as a subquery with the same parameters, so the error
                // can list the codes of the operators counted.
                String codeSql = "select code from GP_Operator where ID in (" + sql + ")";
                BKRowSet info = c.getDBM().getPrepareResultSet(codeSql, params);
                StringBuilder error = new StringBuilder(1024);
                error.append("产品").append(productCode).append("的可注册用户数为")
                        .append(i).append("，现已注册");
                boolean isFirst = true;
                for (BKBookmark bookmark : info.getAllBookmark()) {
                    if (isFirst) {
                        isFirst = false;
                    } else {
                        error.append("，");
                    }
                    error.append(info.bkGetObject(bookmark, 1));
                }
                error.append("共计").append(count).append("位注册用户，请使用");
                // The user code of operator 1 is named in the message, with "Administrator" used
                // when that row is absent.
                BKRowSet adminRs = c.getDBM().getResultSet("select code from GP_Operator where ID=1");
                if (adminRs.bkFirst()) {
                    error.append(adminRs.bkGetString(1));
                } else {
                    error.append("Administrator");
                }
                error.append("用户登录，修改用户权限，或和供应商联系购买更多用户。");
                BKError error12 = HardwareKeyUtil.createBKError(error.toString());
                error12.setErrCode(-999);
                throw error12;
            }
        }
        // Products recorded for the current session, read from the product-login store.
        String productSql =
                "select productCode from S_ProductLogin where sessionID=?";
        Env sessionEnv = c.getEnv();
        BKRowSet rs4 = ProductLoginInitDatabase.INSTANCE.getPrepareResultSet(c, productSql, new Object[]{Integer.valueOf(sessionEnv.getSessionID())});
        if (mapOfOperatorLoginLimits != null) {
            // Products reachable from the current operator's roles. Each product logged in by this
            // session must appear here, or the S_ProductLogin table is reported as inconsistent.
            String sql = "select distinct productCode from SCM_RoleProduct where roleID in (select roleID from GP_OptRole where optID=?)";
            if (isExistTable) {
                sql = sql + " or roleID in (select subRoleID from GP_RoleRole where roleID in (select roleID from GP_OptRole where optID=?))";
            }
            int optID = sessionEnv.getOperatorID();
            Object[] params;
            if (isExistTable) {
                params = new Object[]{Integer.valueOf(optID), Integer.valueOf(optID)};
            } else {
                params = new Object[]{Integer.valueOf(optID)};
            }
            BKRowSet rs3 = c.getDBM().getPrepareResultSet(sql, params);
            for (BKBookmark bookmark : rs4.getAllBookmark()) {
                String loginProduct = (String) rs4.bkGetObject(bookmark, 1);
                BKBookmark[] r = rs3.fastFilter(new IndexFilter[]{new IndexFilter("productCode", loginProduct)}, null);
                if ((r == null) || (r.length == 0)) {
                    BKError error12 = HardwareKeyUtil.createBKError("系统表S_ProductLogin错误，建议重启服务。若重启服务无效，请和范例软件集团联系。");

                    error12.setErrCode(-999);
                    throw error12;
                }
            }

        }

        // Each product logged in by the session must also be a key in at least one of the two
        // limit maps, or it is treated as unlicensed.
        for (BKBookmark bookmark : rs4.getAllBookmark()) {
            String loginProduct = (String) rs4.bkGetObject(bookmark, 1);
            if (((mapOfProductLoginLimits == null)
                    || (!mapOfProductLoginLimits.containsKey(loginProduct)))
                    && ((mapOfOperatorLoginLimits == null)
                    || (!mapOfOperatorLoginLimits.containsKey(loginProduct)))) {
                BKError error12 = HardwareKeyUtil.createBKError("产品"
                        + loginProduct + "未授权，请和供应商联系。");
                error12.setErrCode(-999);
                throw error12;
            }
        }
        return true;
    }

}
