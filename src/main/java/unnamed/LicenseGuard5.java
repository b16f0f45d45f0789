/*
 * Enforces license limits on a server context: it decides when a check runs, reads a numeric type
 * from a dog file, then validates either a local license file or the descriptor that
 * LicenseRegistry2 holds for that type. The checks compare open operator accounts (gp_operator)
 * and login rows (s_login) with licensed limits, and also test the database type, the data source
 * count, a remote registration server and per-product logins. verifyLicense gathers over-limit
 * results in three RefParameter holders, which checkUserLimit also fills. It then passes and sets
 * licenseState to 636, returns without marking, or throws a BKError with code -999 wrapped as a
 * RuntimeException with an empty stack trace.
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

import org.apache.commons.io.FileUtils;

public final class LicenseGuard5
{

    /**
     * Starts at 634 and is set to 636 only after a pass in verifyLicense; while it is 636, a call
     * with s_checkcount false returns at once. Nothing in this class sets it back.
     */
    private static int licenseState = 634;

    static
    {
        // Any Throwable raised while serializing these two BKError objects is swallowed, so class
        // initialization does not fail here.
        try
        {
            ByteUtil.toBytes(new BKError(10, "ReadDog", "超出最大注册用户数"));
            ByteUtil.toBytes(new BKError(11, "ReadDog", "超出最大并发用户数"));
        }
        catch (Throwable ex)
        {
        }
        new ConcurrentHashMap<>();
    }

    /**
     * Environment handed to the MidRequest that asks the cloud registration server to confirm the
     * counts.
     */
    private static final Env devEnv = new DevEnv();


    /**
     * Package-private and empty; every member is static, so callers use the class directly.
     */
    LicenseGuard5()
    {

    }

    /**
     * The remainder of ctx.hashCode() by 636 picks the cheap path: for hash 666, 666 % 636 = 30,
     * so verifyLicense runs with s_checkcount false and is skipped once licenseState is 636. A
     * negative hash such as -606 gives -606, never 30. Any other hash runs the full counting check
     * only when ActionThrottle.isThrottled10Min returns true for the "s_Registration" key, and
     * does nothing otherwise.
     */
    public static void checkLicense(MBillContext ctx)
    {
        int s_reg = ctx.hashCode();

        if (s_reg % 636 == 30)
        {
            verifyLicense(ctx, false);
            return;
        }

        boolean s_regframe = ActionThrottle.isThrottled10Min("s_Registration");
        if (!s_regframe)
        {
            return;
        }
        else
        {
            verifyLicense(ctx, true);
            return;
        }

    }

    /**
     * Same two paths as checkLicense, but chosen by a random number: the truncated value lies in
     * 0..9998, and 16 of those values (13, 649, ..., 9553) leave remainder 13, so the cheap path
     * is taken with a chance of roughly 16 in 9999.
     */
    public static void checkLicenseRandom(MBillContext ctx)
    {
        double s_Lang = Math.random();

        // Boxing to Object and casting back to Double changes nothing; intValue truncates toward
        // zero, so 9998.7 becomes 9998.
        Object obj = s_Lang * 9999.0D;

        int s_timeFlag = ((Double) obj).intValue();
        if (s_timeFlag % 636 == 13)
        {
            verifyLicense(ctx, false);
            return;
        }

        boolean s_regframe = ActionThrottle.isThrottled10Min("s_Registration");
        if (s_regframe == false)
        {
            return;
        }
        else
        {
            verifyLicense(ctx, true);
            return;
        }

    }

    /**
     * Type -2 always gives a LicenseChecker2. For any other type, LicenseChecker86 is chosen when
     * the s_Registration table exists, and otherwise a LicenseGuard16 bound to ctx.
     */
    private static LicenseGuard16 createChecker(MBillContext ctx, int s_DogType) throws Throwable
    {
        LicenseGuard16 checker;
        String s_sql = "s_Registration";

        Boolean b_Exists;
        if (s_DogType == -2)
        {
            checker = new LicenseChecker2();
        }
        else
        {
            b_Exists = ctx.getDBM().isExistTable(s_sql);
            if (b_Exists)
            {
                checker = new LicenseChecker86();
            }
            else
            {
                checker = new LicenseGuard16(ctx);
            }
        }
        return checker;
    }

    /**
     * Count(*) always returns one row, so bkFirst is always positioned on it; the count leaves out
     * id -1 and keeps only status 0 or 1.
     */
    private static int countOperators(MBillContext ctx) throws Throwable
    {
        //统计开户数量：剔除administrator 剔除状态）
        String s_sql = "Select Count(*) as count from gp_operator where id<>-1 And (status = 0 or status = 1)";
        BKRowSet rowset = ctx.getDBM().getResultSet(s_sql);
        rowset.bkFirst();
        int opencount = rowset.bkGetInt(1);
        return opencount;
    }

    /**
     * Counts every row of s_login, which verifyLicense treats as the number of current concurrent
     * logins.
     */
    private static int countLoginSessions(MBillContext ctx) throws Throwable
    {
        //统计当前注册并发用户数
        String s_sql = "Select Count(*) as count From s_login ";
        BKRowSet rowset = ctx.getDBM().getResultSet(s_sql);
        rowset.bkFirst();
        int logcount = rowset.bkGetInt(1);
        return logcount;
    }

    /**
     * With s_checkcount false and a prior pass, the check is skipped. Otherwise it takes one of
     * two branches: with no dog file it goes through the license file or checker objects, and with
     * a dog file through the registry descriptor and server checks. After that the gathered flags
     * decide between marking a pass, returning, and throwing one of several limit errors.
     */
    private static void verifyLicense(MBillContext ctx, boolean s_checkcount)
    {
        //标记如果检测成功跳过检测的过程
        if (licenseState == 636)
        {
            if (!s_checkcount)
                return;
        }
        try
        {
            // Without an environment, a DSN or a database manager there is nothing to count, so
            // the method returns silently without marking a pass; an exception from these getters
            // is printed and swallowed.
            if (ctx.getEnv() == null || StringUtil.isBlankOrNull(ctx.getEnv().getDSNWithNoPrefix())
                    || ctx.getDBM() == null)
                return;
        }
        catch (Throwable ex)
        {
            ex.printStackTrace();
            return;
        }
        // s_RolesForInt holds the last limit read, s_RoleValueFor marks concurrent logins above
        // the limit, and bool marks open operator accounts above the limit. Both flags must start
        // false because they are unboxed at the end.
        RefParameter<Integer> s_RolesForInt = new RefParameter<>();
        RefParameter<Boolean> s_RoleValueFor = new RefParameter<>();
        RefParameter<Boolean> bool = new RefParameter<>();
        s_RoleValueFor.setValue(Boolean.valueOf(false));
        bool.setValue(Boolean.valueOf(false));

        boolean b_checkProduct = false;
        // Runs before the try, so the RuntimeException that readDogType throws for a malformed dog
        // file leaves with its stack trace intact.
        int s_DogType = readDogType();
        try
        {
            String s_check;
            String s_Res;
            BKError s_Err;
            long millis = System.currentTimeMillis();
            // The lowercased value of this system property is tested later only on the branch with
            // no dog file and no license file.
            String s_propValue = System.getProperty(RadixCodec59.decodeText("3490134879492992357"));
            s_propValue = s_propValue.toLowerCase();

            //未找到dog文件
            if (s_DogType == -1)
            {
                //如果是软件加密验证
                String s_licpath = SysFileBank.getConfigBillDirectory("") + File.separator + "yigo.lic";
                // With no dog file, a license file in the bill config directory selects file-based
                // validation through LicenseChecker2; without it the checker from createChecker is
                // used.
                File f_licfile = new File(s_licpath);
                if (f_licfile.exists())
                {
                    LicenseChecker2 s_checker = new LicenseChecker2();
                    boolean verifyLicense = s_checker.checkLicense(ctx);
                    if (!verifyLicense)
                    {
                        // A failed file check throws the configuration mismatch error with an
                        // empty detail, which the catch below rethrows unchanged as a
                        // RuntimeException.
                        throw HardwareIdUtil2.createConfigMismatchError("");
                    }
                    else
                    {
                        //获取LicenceGuard的实例
                        RefParameter<Integer> s_RolesForInt_0 = s_RolesForInt;
                        RefParameter<Boolean> s_RoleValueFor_uppercaseboolean = s_RoleValueFor;
                        MBillContext mBillContext = ctx;
                        LicenseGuard16 s_ChekBase = createChecker(ctx, -2);

                        // The returned count is the allowed number of concurrent logins; -1
                        // disables the session comparison below.
                        int s_tyycount = s_ChekBase.verifyLicense(mBillContext);
                        s_RolesForInt_0.setValue(Integer.valueOf(s_tyycount));
                        if (s_tyycount != -1)
                        {
                            //查询数量是否可以使用
                            String s_sql = "Select Count(*) From s_login ";
                            BKRowSet rowset = ctx.getDBM().getResultSet(s_sql);
                            rowset.bkFirst();
                            int s_CurrentNum = rowset.bkGetInt(1);

                            // For example, a limit of 20 with 21 rows in s_login logs every login
                            // row and raises the session flag; 20 rows pass.
                            if (s_CurrentNum > s_tyycount)
                            {
                                logSessionOverflow(mBillContext);
                                s_RoleValueFor_uppercaseboolean.setValue(Boolean.valueOf(true));
                            }
                        }
                    }
                }
                else
                {

                    LicenseGuard16 s_ChekBase = createChecker(ctx, s_DogType);
                    // The extra LicenseChecker64 file check applies only when the property
                    // contains this decoded text and the checker does not report itself as
                    // unlimited.
                    if (s_propValue.contains(RadixCodec59.decodeText("3492375958901454707")))
                    {
                        boolean b_IsU = s_ChekBase.isUnlimited(ctx);
                        if (b_IsU)
                        {
                            checkUserLimit(ctx, s_ChekBase, s_RolesForInt, bool, s_RoleValueFor);
                        }
                        else
                        {
                            LicenseChecker64 s_Check64 = new LicenseChecker64();
                            boolean b_Check64 = s_Check64.verifyLicense(ctx);
                            if (!b_Check64)//返回值是false 代表校验失败
                            {
                                throw HardwareIdUtil2.createFileCheckError();
                            }
                            else
                            {
                                // This second database-manager check returns without marking a
                                // pass, so the next call checks again.
                                if (ctx.getDBM() == null)
                                    return;
                                checkUserLimit(ctx, s_ChekBase, s_RolesForInt, bool, s_RoleValueFor);
                            }
                        }
                    }
                    else
                    {
                        checkUserLimit(ctx, s_ChekBase, s_RolesForInt, bool, s_RoleValueFor);
                    }
                }
            }
            else
            {
                //拿出url
                ResourceBundle s_RBundle = SharedBundle.getBundle();
                String check;
                // A non-empty cloud registration server URL selects the branch that also reports
                // counts to that server; a missing key or an empty value runs the local-only
                // branch.
                if (s_RBundle.containsKey("server.cloudregisterserver"))
                {
                    check = s_RBundle.getString("server.cloudregisterserver");
                }
                else
                {
                    check = null;
                }
                boolean  b_checkUrl = check != null && check.length() > 0;
                // The label lets the local branch below leave the whole if-else as soon as the
                // login limit is exceeded, skipping the operator count.
                countCheck:
                if (b_checkUrl)
                {
                    RefParameter<Integer> s_TYYCount = s_RolesForInt;
                    MBillContext mctx = ctx;
                    LicenseDescriptor s_Return = LicenseRegistry2.getDescriptor(s_DogType);
                    // A type with no descriptor raises both flags with a limit of 0, which leads
                    // to the dongle or trial error at the end unless the product check or
                    // isWithinLimit lets it through.
                    if (s_Return == null)
                    {
                        s_RoleValueFor.setValue(Boolean.valueOf(true));
                        bool.setValue(Boolean.valueOf(true));
                        s_TYYCount.setValue(Integer.valueOf(0));
                    }
                    else
                    {
                        int s_DBCount = 0;

                        int maxUsers = s_Return.maxUsers;
                        if (maxUsers != -1)
                        { //不是-1执行验证
                            s_TYYCount.setValue(Integer.valueOf(maxUsers));
                            //读取s_login 中的数据 统计行数 如果大于允许登录的账号个数 记录并标记
                            s_DBCount = countLoginSessions(mctx);

                            // Only a count within the limit is reported to MapLicenseSocketUtil;
                            // throwIfBlocked may then throw, and that throw leaves through the
                            // catch below.
                            if (s_DBCount > maxUsers)
                            {
                                logSessionOverflow(mctx);
                                s_RoleValueFor.setValue(Boolean.valueOf(true));
                            }
                            else
                            {
                                MapLicenseSocketUtil.getInstance().updateUsage(mctx, s_DogType, s_DBCount);
                                MapLicenseSocketUtil.getInstance().throwIfBlocked();
                            }
                        }
                        //使用数量
                        int b_Num = 0;
                        // maxSessions is compared with the open operator count, and its flag goes
                        // in bool; when both limits are set, s_TYYCount keeps this later value.
                        int i = s_Return.maxSessions;
                        if (i != -1)
                        {
                            s_TYYCount.setValue(Integer.valueOf(i));

                            b_Num = countOperators(mctx);

                            if (b_Num > i)
                            {
                                bool.setValue(Boolean.valueOf(true));
                            }
                        }
                        // The server receives the database URL and user joined by "_", plus both
                        // counts; a count stays 0 when its limit is -1, so the server sees 0 for
                        // an unchecked limit.
                        Request s_Remote = new MidRequest(MidClassName.License_MapDogUtil, MidMethodName.checkOverOperatorNum, devEnv, false, check);
                        String s_url = mctx.getEnv().getDSNWithNoPrefix();
                        String s_uedr = SharedBundle.getProperties("server.db." + s_url + ".url" , false);
                        String s_sowner = SharedBundle.getProperties("server.db." + s_url + ".user", false);
                        // A URL that names the local host is rewritten with the first machine
                        // code, so the value sent identifies this machine rather than a loopback
                        // name.
                        if (s_uedr != null && (s_uedr.indexOf("localhost") >= 0 || s_uedr.indexOf(RadixCodec59.decodeText("227581100048964821986865")) >= 0))
                        {

                            s_check = (String) HardwareIdUtil2.getMachineCodes().get(0);
                            s_Res = StringUtil.replaceAll(s_uedr, "localhost", s_check);
                            s_uedr = StringUtil.replaceAll(s_Res, RadixCodec59.decodeText("227581100048964821986865"), s_check);
                        }

                        //保存url owner
                        s_Remote.addPara(0, s_uedr + "_" + s_sowner);
                        s_Remote.addPara(1, Integer.valueOf(b_Num));
                        s_Remote.addPara(2, Integer.valueOf(s_DBCount));

                        s_Remote.addReturnArray();
                        //上传给注册的服务端验证
                        s_Remote.request();
                        byte[] s_reslult = (byte[]) s_Remote.getReturnValue();
                        if (s_reslult != null)
                        {
                            // A non-null reply is a serialized Throwable that is thrown as is; the
                            // catch below passes a RuntimeException through and wraps anything
                            // else.
                            throw (Throwable) ByteUtil.toObject(s_reslult);
                        }
                    }

                }
                else
                {
                    RefParameter<Integer> s_TYYCount = s_RolesForInt;
                    MBillContext mctx = ctx;
                    LicenseDescriptor s_Return = LicenseRegistry2.getDescriptor(s_DogType);
                    if (s_Return == null)
                    {
                        s_RoleValueFor.setValue(Boolean.valueOf(true));
                        bool.setValue(Boolean.valueOf(true));
                        s_TYYCount.setValue(Integer.valueOf(0));
                    }
                    else
                    {

                        int maxUsers = s_Return.maxUsers;
                        if (maxUsers != -1)
                        { //不是-1执行验证
                            s_TYYCount.setValue(Integer.valueOf(maxUsers));
                            //读取s_login 中的数据 统计行数 如果大于允许登录的账号个数 记录并标记
                            String s_sql = "Select Count(*) From s_login ";
                            BKRowSet rowset = mctx.getDBM().getResultSet(s_sql);
                            rowset.bkFirst();
                            int b_Count = rowset.bkGetInt(1);
                            if (b_Count > maxUsers)
                            {
                                logSessionOverflow(mctx);
                                s_RoleValueFor.setValue(Boolean.valueOf(true));
                                // Leaves the labelled if-else, so the operator count against
                                // maxSessions is skipped once the login limit is exceeded.
                                break countCheck;
                            }
                            else
                            {
                                MapLicenseSocketUtil.getInstance().updateUsage(mctx, s_DogType, b_Count);
                                MapLicenseSocketUtil.getInstance().throwIfBlocked();
                            }
                        }
                        //使用数量
                        int i = s_Return.maxSessions;
                        if (i != -1)
                        {

                            s_TYYCount.setValue(Integer.valueOf(i));

                            int b_Num = 0;
                            //统计开户数量：剔除administrator 剔除状态）
                            String s_sql = "Select Count(*) as count from gp_operator where id<>-1 And (status = 0 or status = 1)";
                            BKRowSet rowset = ctx.getDBM().getResultSet(s_sql);
                            rowset.bkFirst();
                            b_Num = rowset.bkGetInt(1);

                            if (b_Num > i)
                            {
                                bool.setValue(Boolean.valueOf(true));
                            }
                        }
                    }

                }

                //获取数据库类型
                int s_propertity = ctx.getDBType();

                //判断是否属于允许使用的数据库 其他为false
                int s_dogType = s_DogType;
                // Only database type codes 0, 1, 2, 3 and 5 map to descriptor flags; any other
                // code, for example 4, leaves b_Tag false and throws the unsupported database
                // error.
                LicenseDescriptor descriptor = LicenseRegistry2.getDescriptor(s_dogType);
                if (descriptor != null)
                {
                    boolean b_Tag = false;
                    switch (s_propertity)
                    {
                        case 0:
                            b_Tag = descriptor.flagF;
                            break;
                        case 1:
                            b_Tag = descriptor.flagG;
                            break;
                        case 2:
                            b_Tag = descriptor.flagE;
                            break;
                        case 3:
                            b_Tag = descriptor.flagD;
                            break;
                        case 5:
                            b_Tag = descriptor.flagH;
                            break;
                    }

                    if (!b_Tag)
                    {
                        // The message names the type through EnumDBType.parse; the string
                        // concatenation turns a null result into the text "null".
                        s_check = "" + EnumDBType.parse(Integer.valueOf(s_propertity));
                        s_Err = HardwareIdUtil2.createDetailError(s_check);
                        s_Err.setErrCode(-999);
                        throw s_Err;
                    }
                }

                //判断授权的数据源数量
                int s_verify = s_DogType;
                descriptor = LicenseRegistry2.getDescriptor(s_verify);
                if (descriptor != null)
                {
                    int s_Port = descriptor.port;

                    s_check = EnvUtil.getAllDSN();
                    s_check = s_check.trim();
                    String[] s_Split = StringUtil.split(s_check, ",");

                    // The port field caps the number of comma-separated DSNs: "a,b,c" with port 2
                    // throws with "3 > 2", while a port of 0 or less means no cap.
                    if (s_Split.length > s_Port && s_Port > 0)
                    {
                        s_Err = HardwareIdUtil2.createDsnLimitError(s_Split.length + " > " + s_Port);
                        s_Err.setErrCode(-999);

                        throw s_Err;
                    }
                }

                // Whenever the socket utility reports itself active, the state error it builds is
                // thrown.
                if (MapLicenseSocketUtil.getInstance().isActive())
                {
                    s_Err = MapLicenseSocketUtil.getInstance().buildStateError();
                    s_Err.setErrCode(-999);
                    throw s_Err;
                }

                //表达式返回非空信息时抛出异常
                int s_Type = s_DogType;
                MBillContext mbillctx = ctx;
                LicenseDescriptor descriptor_0 = LicenseRegistry2.getDescriptor(s_Type);
                if (descriptor_0 != null)
                {
                    // keyFile holds an expression that is evaluated in ctx; any non-blank result
                    // becomes the error message. Because a null result turns into the text "null",
                    // it also throws.
                    String s_key = descriptor_0.keyFile;

                    if (!StringUtil.isBlankOrNull(s_key))
                    {
                        Object obj_1 = mbillctx.evaluate(s_key, "");
                        s_check = "" + obj_1;
                        if (!StringUtil.isBlankOrNull(s_check))
                        {
                            s_Err = HardwareIdUtil2.createError(s_check);
                            s_Err.setErrCode(-999);
                            throw s_Err;
                        }
                    }
                }
                // Either throws, returns false when the descriptor has no product maps, or returns
                // true, and true lets a run whose limits are exceeded still pass below.
                b_checkProduct = checkProductAuthorization(ctx, s_DogType);
            }
            //获取现在时间
            long l_nowTime = System.currentTimeMillis();
            // Elapsed time for the whole check, logged at error level so it shows with default
            // logging.
            DebugUtil.error("check cost time : " + (l_nowTime - millis) + "ms");

            boolean b_value = s_RoleValueFor.getValue().booleanValue();
            boolean b_value_1 = bool.getValue().booleanValue();

            // An exceeded limit is forgiven when product authorization passed. Otherwise the
            // outcome depends on isWithinLimit of a checker chosen the same way as in
            // createChecker.
            if (b_value || b_value_1)
            {
                if (b_checkProduct)
                {
                    licenseState = 636;
                    return;
                }
                int i_count = s_RolesForInt.getValue().intValue();
                boolean b_Check = true;
                MBillContext mbillctx = ctx;
                boolean b_check = mbillctx.getDBM().isExistTable("s_Registration");
                LicenseGuard16 s_ChekBase;
                if (b_check)
                {
                    s_ChekBase = new LicenseChecker86();
                }
                else
                {
                    s_ChekBase = new LicenseGuard16(mbillctx);
                }
                // When isWithinLimit returns true the method returns without setting licenseState,
                // so later calls keep checking.
                b_Check = s_ChekBase.isWithinLimit(mbillctx);
                if (!b_Check)
                {
                    // A limit of 0 comes only from a missing descriptor; a dog type of -1 then
                    // gets the dongle error, and any other type gets the trial-expired error.
                    if (i_count == 0)
                    { //-1代表未找到dog文件
                        if (s_DogType == -1)
                        {
                            s_Err = HardwareIdUtil2.createDongleError();
                        }
                        else
                        {
                            s_Err = HardwareIdUtil2.createTrialExpiredError();
                        }
                        s_Err.setErrCode(-999);

                        throw s_Err;
                    }
                    // When both flags are set, the operator-count error wins over the
                    // concurrent-login error.
                    if (bool.getValue())
                    {
                        s_Err = HardwareIdUtil2.createRegistrationError();
                        s_Err.setErrCode(-999);
                        throw s_Err;
                    }
                    if (s_RoleValueFor.getValue())
                    {
                        s_Err = HardwareIdUtil2.createValidationError();
                        s_Err.setErrCode(-999);
                        throw s_Err;
                    }
                    s_Err = HardwareIdUtil2.createLicenseError();
                    s_Err.setErrCode(-999);
                    throw s_Err;
                }
                else
                {
                    return;
                }
            }

            //标记验证结果为通过验证
            licenseState = 636;

            return;
        }
        catch (Throwable ex)
        {
            // Stack traces are cleared on both the original and the wrapper, so callers see only
            // the message and the cause chain.
            ex.setStackTrace(new StackTraceElement[0]);
            if (ex instanceof RuntimeException)
            {
                throw (RuntimeException) ex;
            }
            RuntimeException runtimeException = new RuntimeException(ex);
            runtimeException.setStackTrace(new StackTraceElement[0]);
            throw runtimeException;
        }
    }

    /**
     * Reads the path from the yigo.dog.file property, or uses a "dog" file in the server path when
     * it is blank. A missing file returns -1. Everything after "[Type]\r\ntype=" must parse as an
     * int: "[Type]\r\ntype=3" gives 3, but a trailing newline makes parseInt fail, and any read,
     * search or parse failure throws the same RuntimeException.
     */
    private static int readDogType()
    {
        String s_check = System.getProperty("yigo.dog.file");//dog文件存放路径
        if (StringUtil.isBlankOrNull(s_check)) //为空的判断
        {
            s_check = SharedBundle.getServerPath() + File.separator + "dog";
        }
        File s_Dog = new File(s_check);
        if (s_Dog.exists() || s_Dog.isFile())
        {
            String s_paer;
            try
            {
                s_paer = FileUtils.readFileToString(s_Dog, "utf-8"); //读取文件内容
            }
            catch (IOException ex)
            {
                throw new RuntimeException("文件dog不正确或其它问题,请将dog文件发给软件支持人员.");
            }
            String s_Way = "[Type]\r\ntype=";
            int s_Index = s_paer.indexOf(s_Way);
            if (s_Index == -1)
            {
                throw new RuntimeException("文件dog不正确或其它问题,请将dog文件发给软件支持人员.");
            }
            try
            {
                String b_Return = s_paer.substring(s_Index + s_Way.length());
                s_Index = Integer.parseInt(b_Return);

                return s_Index;
            }
            catch (Throwable tt)
            {
                throw new RuntimeException("文件dog不正确或其它问题,请将dog文件发给软件支持人员.");
            }
        }
        //没有dog文件时返回-1
        return -1;
    }

    //按注册用户数或并发用户数检测
    private static void checkUserLimit(MBillContext ctx, LicenseGuard16 checker, RefParameter<Integer> s_RolesForInt_0,
                                       RefParameter<Boolean> s_RoleValueFor_uppercaseboolean, RefParameter<Boolean> bool) throws Throwable
    {
        //使用可以使用多少个用户
        RefParameter<Boolean> refParameter_uppercaseboolean = bool;
        // The caller passes its flags swapped relative to these names: p_role receives the
        // caller's operator flag (bool), and refParameter_uppercaseboolean receives its login flag
        // (s_RoleValueFor).
        RefParameter<Boolean> p_role = s_RoleValueFor_uppercaseboolean;
        RefParameter<Integer> s_RolesForInt = s_RolesForInt_0;
        // The checker's limit is stored before any counting so the caller can tell a zero limit
        // apart at the end.
        int b_MaxCount = checker.verifyLicense(ctx);
        s_RolesForInt.setValue(Integer.valueOf(b_MaxCount));

        // A non-premium checker limits open operator accounts, while a premium checker limits
        // concurrent rows in s_login; only one of the two counts is ever taken.
        if (!checker.premium)
        {
            //统计开户数量：剔除administrator 剔除状态）
            String s_sql = "Select Count(*) as count from gp_operator where id<>-1 And (status = 0 or status = 1)";
            BKRowSet rowset = ctx.getDBM().getResultSet(s_sql);
            rowset.bkFirst();
            int i_cOpenCount = rowset.bkGetInt(1);

            // The comparison is strict, so a count equal to the limit is still allowed.
            if (i_cOpenCount > b_MaxCount)
            {
                //如果> 设置true
                p_role.setValue(Boolean.valueOf(true));
            }
        }
        else
        {
            //统计s_login 表中的行数
            String s_sql = "Select Count(*) as count From s_login ";
            BKRowSet rowset = ctx.getDBM().getResultSet(s_sql);
            rowset.bkFirst();
            int s_num = rowset.bkGetInt(1);

            if (s_num > b_MaxCount)
            {
                // 如果> 设置true
                refParameter_uppercaseboolean.setValue(Boolean.valueOf(true));
            }
        }
    }

    /**
     * Writes each s_login row as columnName[value] separated by tabs, one line per row, and logs
     * it with the row count. Any failure is swallowed, so logging never blocks the check.
     */
    private static void logSessionOverflow(MBillContext ctx)
    {
        String query = "Select * From s_login ";
        try
        {
            BKRowSet rowset = ctx.getDBM().getResultSet(query);
            int size = rowset.bkSize();
            rowset.bkFirst();
            String s_Default = "";
            ResultSetMetaData metaData = rowset.getMetaData();
            while (!rowset.bkIsAfterLast())
            {
                for (int i = 1; i <= metaData.getColumnCount(); i++)
                {
                    s_Default += metaData.getColumnName(i) + "[" + rowset.bkGetString(i) + "]\t";
                }
                s_Default += "\n";
                rowset.bkNext();
            }
            DebugUtil.error("当前并发数为" + size + ",超出并发用户数：\n" + s_Default);
        }
        catch (Throwable t)
        {
        }
    }

    /**
     * Returns false without checking anything when the type has no descriptor or neither product
     * map is set. roleMap caps concurrent logins per product, and deptMap caps the operators
     * registered through roles that carry the product. The products of the current session must be
     * reachable through the operator's roles when deptMap is set, and each must appear in one of
     * the two maps.
     */
    private static boolean checkProductAuthorization(MBillContext ctx, int s_DogType) throws Throwable
    {
        LicenseDescriptor descriptor = LicenseRegistry2.getDescriptor(s_DogType);
        if (descriptor == null)
            return false;
        Map<String, Integer> s_Role = descriptor.roleMap;
        Map<String, Integer> b_round = descriptor.deptMap;
        if (s_Role == null && b_round == null)
            return false;
        if (s_Role != null)
        {
            //如果使用请求角色验证
            String sql = "select count(sessionID) from S_ProductLogin where productCode=?";
            for (String productCode : s_Role.keySet())
            {
                // Counts the S_ProductLogin sessions for this product code; for example, 6
                // sessions against a limit of 5 throws.
                BKRowSet rowset = ProductLoginInitDatabase.INSTANCE.getPrepareResultSet(ctx, sql, new Object[]{productCode});
                rowset.bkFirst();
                int c_RolesNumber = rowset.bkGetInt(1);
                int s_Count = ((Integer) s_Role.get(productCode)).intValue();
                if (c_RolesNumber > s_Count)
                {
                    BKError err = HardwareIdUtil2.createError("产品" + productCode + "的可用并发用户数为" + s_Count + "，现已用完，请等待其它用户退出或和供应商联系购买更多用户。");
                    err.setErrCode(-999);
                    throw err;
                }
            }
        }
        // The GP_ROLEROLE table decides whether sub-roles count toward product membership, which
        // adds a second parameter to the queries.
        boolean b_IsRole = ctx.getDBM().isExistTable("GP_ROLEROLE");
        if (b_round != null)
        {
            Env env = ctx.getEnv();
            // The registered-user cap is checked only for a logged-in session whose operator is
            // not ID 1 and whose user code is not administrator.
            if (env.getSessionID() > 0 && env.getOperatorID() != 1 && !env.getUserCode().equalsIgnoreCase("administrator"))
            {
                String sql = "select distinct OptID from GP_OptRole where roleID in (select roleID from SCM_RoleProduct where productCode=?) and OptID in (select ID from GP_Operator where status = 0 or status = 1)";
                if (b_IsRole)
                    sql = sql + " or roleID in (select GP_RoleRole.roleID from GP_RoleRole join SCM_RoleProduct on GP_RoleRole.subRoleID = SCM_RoleProduct.roleID where productCode=?)";
                for (String productCode : b_round.keySet()) {
                    Object[] args;
                    if (b_IsRole) {
                        args = new Object[2];
                        args[0] = productCode;
                        args[1] = productCode;
                    } else {
                        args = new Object[1];
                        args[0] = productCode;
                    }
                    BKRowSet rowset = ctx.getDBM().getPrepareResultSet(sql, args);
                    // Each distinct OptID row is one registered operator holding the product, so
                    // the row count is compared with the product's cap.
                    int c_RolesNumber = rowset.bkSize();
                    int p_deptid = ((Integer) b_round.get(productCode)).intValue();
                    if (c_RolesNumber > p_deptid) {
                        // Wraps the member query to fetch operator codes for the message, reusing
                        // the same arguments; the method throws right after, so the changed sql is
                        // never used for another product.
                        sql = "select code from GP_Operator where ID in (" + sql + ")";
                        rowset = ctx.getDBM().getPrepareResultSet(sql, args);
                        StringBuilder sb = new StringBuilder(1024);
                        sb.append("产品").append(productCode).append("的可注册用户数为").append(p_deptid).append("，现已注册");
                        boolean first_flag = true;
                        for (BKBookmark bookmark : rowset.getAllBookmark()) {
                            if (first_flag) {
                                first_flag = false;
                            } else {
                                sb.append("，");
                            }
                            sb.append(rowset.bkGetObject(bookmark, 1));
                        }
                        sb.append("共计").append(c_RolesNumber).append("位注册用户，请使用");
                        // The message names the operator with ID 1 as the account to log in with,
                        // and falls back to "Administrator" when that row is missing.
                        rowset = ctx.getDBM().getResultSet("select code from GP_Operator where ID=1");
                        if (rowset.bkFirst()) {
                            sb.append(rowset.bkGetString(1));
                        } else {
                            sb.append("Administrator");
                        }
                        sb.append("用户登录，修改用户权限，或和供应商联系购买更多用户。");
                        BKError err = HardwareIdUtil2.createError(sb.toString());
                        err.setErrCode(-999);
                        throw err;
                    }
                }
            }
        }


        String sql = "select productCode from S_ProductLogin where sessionID=?";
        Env env = ctx.getEnv();
        // Lists the products that the current session has logged into, so each can be checked
        // below.
        BKRowSet rowset = ProductLoginInitDatabase.INSTANCE.getPrepareResultSet(ctx, sql, new Object[]{env.getSessionID()});
        if (b_round != null) {
            sql = "select distinct productCode from SCM_RoleProduct where roleID in (select roleID from GP_OptRole where optID=?)";
            if (b_IsRole)
                sql = sql + " or roleID in (select subRoleID from GP_RoleRole where roleID in (select roleID from GP_OptRole where optID=?))";
            int p_UserID = env.getOperatorID();

            Object[] args;
            if (b_IsRole) {
                args = new Object[2];
                args[0] = Integer.valueOf(p_UserID);
                args[1] = Integer.valueOf(p_UserID);
            } else {
                args = new Object[1];
                args[0] = Integer.valueOf(p_UserID);
            }
            BKRowSet allrowset = ctx.getDBM().getPrepareResultSet(sql, args);
            // Each product of this session must appear among the products reachable through the
            // operator's roles; a missing match throws the S_ProductLogin table error.
            for (BKBookmark bookmark : rowset.getAllBookmark()) {
                String productCode = (String)rowset.bkGetObject(bookmark, 1);
                IndexFilter[] filter = { new IndexFilter("productCode", productCode) };
                BKBookmark[] sboorkmarks = allrowset.fastFilter(filter, null);
                if (sboorkmarks == null || sboorkmarks.length == 0) {
                    BKError err = HardwareIdUtil2.createError("系统表S_ProductLogin错误，建议重启服务。若重启服务无效，请和示例软件公司联系。");
                    err.setErrCode(-999);
                    throw err;
                }
            }
        }
        for (BKBookmark bookmark : rowset.getAllBookmark()) {
            String productCode = (String)rowset.bkGetObject(bookmark, 1);
            // A product listed in either map is authorized; any other product of the session
            // throws, so reaching the end means every session product was allowed.
            if ((s_Role != null && s_Role.containsKey(productCode)) || (b_round != null && b_round.containsKey(productCode)))
                continue;
            BKError err = HardwareIdUtil2.createError("产品" + productCode + "未授权，请和供应商联系。");
            err.setErrCode(-999);
            throw err;
        }
        return true;
    }

}
