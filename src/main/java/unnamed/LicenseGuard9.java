/*
 * Enforces license limits for a request context. The three public entry points use a clock or hash
 * sample, or ActionThrottle, to decide whether to call runCheck, and a forced call ignores the
 * shared checkState flag. runCheck reads the dog type from a file and then takes one of three
 * paths: a license file or checker object when the type is -1, a cloud registration server when
 * one is configured, or a local rule from RuleRegistry. Each path fills in the login and operator
 * over-limit flags and the limit. Dog types other than -1 then go through database-type,
 * datasource-count, socket-state, expression and per-product checks. If neither flag is set, or
 * the product check returned true, checkState becomes 745; otherwise a checker decides whether to
 * throw one of several -999 errors.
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

import org.apache.commons.io.FileUtils;

/**
 * All state is static, so checkState is shared by every context in the JVM and one passing check
 * affects later calls from any context.
 */
public final class LicenseGuard9 {
  /**
   * Environment handed to the remote request built on the cloud path; it is created once in the
   * static initializer.
   */
  private static final Env devEnv;
  
  // set to 745 once a check has passed
  private static int checkState = 743;
  
  LicenseGuard9() {}
  
  public static void checkByTime(MBillContext ctx) {
    // The remainder is in 0..744, so an unforced check runs on about one call in 745. On every
    // other call a check runs only when ActionThrottle.isThrottled10Min returns true for
    // "s_Registration", and that run is forced, so it happens even after checkState has reached
    // 745.
    int op = (int)(System.currentTimeMillis() % 745L);
    if (op == 16) {
      runCheck(ctx, false);
    } else if (ActionThrottle.isThrottled10Min("s_Registration")) {
      runCheck(ctx, true);
    } 
  }
  
  public static void checkByHash(MBillContext ctx) {
    // Java's remainder keeps the sign, so a negative hash code never yields 30, and for such a
    // context only the throttle branch can start a check.
    int hash = ctx.hashCode();
    if (hash % 745 == 30) {
      runCheck(ctx, false);
    } else if (ActionThrottle.isThrottled10Min("s_Registration")) {
      runCheck(ctx, true);
    } 
  }
  
  public static void checkByNanoTime(MBillContext ctx) {
    // Same sampling as checkByTime but on nanoTime; the unforced run starts when the remainder is
    // 42.
    if (System.nanoTime() % 745L == 42L) {
      runCheck(ctx, false);
    } else if (ActionThrottle.isThrottled10Min("s_Registration")) {
      runCheck(ctx, true);
    } 
  }
  
  /**
   * dogType -2 always gives the config-file checker. For other values, the presence of the
   * s_Registration table decides between BillUsageCheck and a LicenseChecker27 built on the
   * context. Checked exceptions from construction pass out unchanged through sneakyThrow.
   */
  private static LicenseChecker27 createChecker(MBillContext ctx, int dogType) {
    try {
      if (dogType == -2) {
        return (LicenseChecker27)new ConfigLicenseCheck4();
      }
      LicenseChecker27 checker = null;
      if (ctx.getDBM().isExistTable("s_Registration")) {
        checker = (LicenseChecker27)new BillUsageCheck();
      } else {
        checker = new LicenseChecker27(ctx);
      } 
      return checker;
    } catch (Throwable t) {
      throw LicenseGuard9.<RuntimeException>sneakyThrow(t);
    } 
  }
  
  /**
   * Counts operators other than id -1 whose status is 0 or 1; checkLimit and both rule paths of
   * runCheck compare this count with operator caps.
   */
  private static int countOperators(MBillContext ctx) {
    try {
      String sql = "Select Count(*) as count from gp_operator where id<>-1 And (status = 0 or status = 1)";
      BKRowSet rs = ctx.getDBM().getResultSet(sql);
      rs.bkFirst();
      return rs.bkGetInt(1);
    } catch (Throwable t) {
      throw LicenseGuard9.<RuntimeException>sneakyThrow(t);
    } 
  }
  
  /**
   * Counts every s_login row; this is the figure compared with login caps.
   */
  private static int countLogins(MBillContext ctx) {
    try {
      String sql = "Select Count(*) as count From s_login ";
      BKRowSet theRS = ctx.getDBM().getResultSet(sql);
      theRS.bkFirst();
      return theRS.bkGetInt(1);
    } catch (Throwable t) {
      throw LicenseGuard9.<RuntimeException>sneakyThrow(t);
    } 
  }
  
  /**
   * Builds a dump of every s_login row as name[value] pairs separated by tabs, one row per line,
   * and logs it with the row count. Any failure is swallowed, so logging never changes the outcome
   * of a check.
   */
  private static void logOverLimitUsers(MBillContext ctx) {
    try {
      BKRowSet theRS = ctx.getDBM().getResultSet("Select * From s_login ");
      int theCount = theRS.bkSize();
      theRS.bkFirst();
      String cinfo = "";
      ResultSetMetaData rsmd = theRS.getMetaData();
      while (!theRS.bkIsAfterLast()) {
        for (int i = 1; i <= rsmd.getColumnCount(); i++) {
          cinfo = cinfo + rsmd.getColumnName(i) + "[" + theRS.bkGetString(i) + "]\t";
        } 
        cinfo = cinfo + "\n";
        theRS.bkNext();
      } 
      DebugUtil.error("当前并发数为" + theCount + ",超出并发用户数：\n" + cinfo);
    } catch (Throwable t) {
    } 
  }
  
  private static void checkLimit(MBillContext ctx, LicenseChecker27 checker, RefParameter<Integer> theLimit, RefParameter<Boolean> theOverTableLicenseLCount, RefParameter<Boolean> theOverTableLicenseOCount) {
    // The limit from verifyLicense is stored first, so runCheck can report it even when no flag is
    // raised. When checker.unlimited is true the limit is compared with the s_login count,
    // otherwise with the operator count; for example, a limit of 5 with 6 login rows sets only the
    // login flag. Flags are only ever set to true here, never reset.
    int limit = checker.verifyLicense(ctx);
    theLimit.setValue(Integer.valueOf(limit));
    if (checker.unlimited) {
      int logins = countLogins(ctx);
      if (logins > limit)
        theOverTableLicenseLCount.setValue(Boolean.valueOf(true)); 
    } else {
      int theCount = countOperators(ctx);
      if (theCount > limit)
        theOverTableLicenseOCount.setValue(Boolean.valueOf(true)); 
    } 
  }
  
  /**
   * Returns false without checking anything when RuleRegistry has no rule for the type or the rule
   * has neither map. It throws a -999 error on the first breach found and returns true once every
   * check has passed; all exceptions leave through sneakyThrow.
   */
  private static boolean checkProductLimits(MBillContext ctx, int dogType) {
    try {
      BillFormConfig LicenseRule = RuleRegistry.getRule(dogType);
      if (LicenseRule == null)
        return false; 
      Map<String, Integer> theLimitPageMap = LicenseRule.pageMap;
      Map<String, Integer> theLimitFiledMap = LicenseRule.fieldMap;
      if (theLimitPageMap == null && theLimitFiledMap == null)
        return false; 
      if (theLimitPageMap != null) {
        String sql = "select count(sessionID) from S_ProductLogin where productCode=?";
        // pageMap caps concurrent sessions per product: for each product code, the number of
        // S_ProductLogin rows must not exceed the map's value.
        for (String productCode : theLimitPageMap.keySet()) {
          BKRowSet rst = ProductLoginInitDatabase.INSTANCE.getPrepareResultSet(ctx, sql, new Object[] { productCode });
          rst.bkFirst();
          int countOfProduct = rst.bkGetInt(1);
          Integer limitOfProduct = ((Integer)theLimitPageMap.get(productCode)).intValue();
          if (countOfProduct > limitOfProduct.intValue()) {
            BKError error = MachineFingerprint.createErrorWithoutTrace("产品" + productCode + "的可用并发用户数为" + limitOfProduct + "，现已用完，请等待其它用户退出或和供应商联系购买更多用户。");
            error.setErrCode(-999);
            throw error;
          } 
        } 
      } 
      // Whether GP_RoleRole exists decides if sub-roles count too; the same flag shapes the second
      // query further down, so each parameter array must match its query.
      boolean hasRoleRole = ctx.getDBM().isExistTable("GP_ROLEROLE");
      if (theLimitFiledMap != null) {
        Env env = ctx.getEnv();
        // Registered-user caps are skipped for requests without a positive session ID, for
        // operator 1 and for the administrator code.
        if (env.getSessionID() > 0L && env
          .getOperatorID() != 1 && !env.getUserCode().equalsIgnoreCase("administrator")) {
          // Selects distinct active operators holding a role tied to the product. With sub-roles,
          // the appended OR clause adds a second productCode placeholder, which is why params then
          // carries the code twice.
          String sql = "select distinct OptID from GP_OptRole where roleID in (select roleID from SCM_RoleProduct where productCode=?) and OptID in (select ID from GP_Operator where status = 0 or status = 1)";
          if (hasRoleRole)
            sql = sql + " or roleID in (select GP_RoleRole.roleID from GP_RoleRole join SCM_RoleProduct on GP_RoleRole.subRoleID = SCM_RoleProduct.roleID where productCode=?)"; 
          for (String productCode : theLimitFiledMap.keySet()) {
            Object[] params = null;
            if (hasRoleRole) {
              params = new Object[] { productCode, productCode };
            } else {
              params = new Object[] { productCode };
            } 
            BKRowSet rst = ctx.getDBM().getPrepareResultSet(sql, params);
            // The row count is the number of distinct registered operators, compared with the
            // product's fieldMap value.
            int countOfProduct = rst.bkSize();
            Integer limitOfProduct = ((Integer)theLimitFiledMap.get(productCode)).intValue();
            if (countOfProduct > limitOfProduct.intValue()) {
              // The counting query is reused as a subquery with the same parameters to list the
              // codes of the registered operators in the message. sql is overwritten here without
              // harm, because the error thrown below always ends the loop.
              sql = "select code from GP_Operator where ID in (" + sql + ")";
              rst = ctx.getDBM().getPrepareResultSet(sql, params);
              StringBuilder sb = new StringBuilder(1024);
              sb.append("产品").append(productCode)
                .append("的可注册用户数为").append(limitOfProduct)
                .append("，现已注册");
              boolean isFirst = true;
              for (BKBookmark bookmark : rst.getAllBookmark()) {
                if (isFirst) {
                  isFirst = false;
                } else {
                  sb.append("，");
                } 
                sb.append(rst.bkGetObject(bookmark, 1));
              } 
              sb.append("共计").append(countOfProduct).append("位注册用户，请使用");
              // The message names the code of operator 1 as the account to use, and falls back to
              // the literal Administrator when that row is missing.
              rst = ctx.getDBM().getResultSet("select code from GP_Operator where ID=1");
              if (rst.bkFirst()) {
                sb.append(rst.bkGetString(1));
              } else {
                sb.append("Administrator");
              } 
              sb.append("用户登录，修改用户权限，或和供应商联系购买更多用户。");
              BKError error = MachineFingerprint.createErrorWithoutTrace(sb.toString());
              error.setErrCode(-999);
              throw error;
            } 
          } 
        } 
      } 
      // Product codes already recorded for the current session in S_ProductLogin; the next two
      // checks run against this set.
      String sql2 = "select productCode from S_ProductLogin where sessionID=?";
      Env env2 = ctx.getEnv();
      BKRowSet rsProduct2 = ProductLoginInitDatabase.INSTANCE.getPrepareResultSet(ctx, sql2, new Object[] { env2.getSessionID() });
      if (theLimitFiledMap != null) {
        // Only when a fieldMap exists: each product of the session must also be among the products
        // reachable through the operator's roles, and through sub-roles when GP_RoleRole exists. A
        // product with no match raises the session-table error.
        String sql = "select distinct productCode from SCM_RoleProduct where roleID in (select roleID from GP_OptRole where optID=?)";
        if (hasRoleRole)
          sql = sql + " or roleID in (select subRoleID from GP_RoleRole where roleID in (select roleID from GP_OptRole where optID=?))"; 
        Integer operatorID = Integer.valueOf(env2.getOperatorID());
        Object[] params = null;
        if (hasRoleRole) {
          params = new Object[] { operatorID, operatorID };
        } else {
          params = new Object[] { operatorID };
        } 
        BKRowSet rsProduct3 = ctx.getDBM().getPrepareResultSet(sql, params);
        for (BKBookmark bookmark2 : rsProduct2.getAllBookmark()) {
          String productCode = (String)rsProduct2.bkGetObject(bookmark2, 1);
          BKBookmark[] matches = rsProduct3.fastFilter(new IndexFilter[] { new IndexFilter("productCode", productCode) }, null);
          if (matches == null || matches.length == 0) {
            BKError error = MachineFingerprint.createErrorWithoutTrace("系统表S_ProductLogin错误，建议重启服务。若重启服务无效，请和星河软件联系。");
            error.setErrCode(-999);
            throw error;
          } 
        } 
      } 
      // Every product of the session must be a key of pageMap or fieldMap; the first product found
      // in neither map raises an unauthorised-product error.
      for (BKBookmark bookmark1 : rsProduct2.getAllBookmark()) {
        String productCode = (String)rsProduct2.bkGetObject(bookmark1, 1);
        if ((theLimitPageMap != null && theLimitPageMap.containsKey(productCode)) || (theLimitFiledMap != null && theLimitFiledMap
          .containsKey(productCode)))
          continue; 
        BKError error = MachineFingerprint.createErrorWithoutTrace("产品" + productCode + "未授权，请和供应商联系。");
        error.setErrCode(-999);
        throw error;
      } 
      return true;
    } catch (Throwable e) {
      throw LicenseGuard9.<RuntimeException>sneakyThrow(e);
    } 
  }
  
  /**
   * Locates the dog file from the yigo.dog.file system property, or from the server path plus
   * "dog" when that property is blank. Returns -1 when the file is absent, which sends runCheck
   * down the license-file path.
   */
  private static int readDogType() {
    File dogFile = null;
    String filename = System.getProperty("yigo.dog.file");
    if (StringUtil.isBlankOrNull(filename)) {
      dogFile = new File(SharedBundle.getServerPath() + File.separator + "dog");
    } else {
      dogFile = new File(filename);
    } 
    if (!dogFile.exists() && !dogFile.isFile())
      return -1; 
    String content = "";
    try {
      content = FileUtils.readFileToString(dogFile, "utf-8");
    } catch (IOException e) {
      throw new RuntimeException("文件dog不正确或其它问题,请将dog文件发给软件支持人员.");
    } 
    // Everything after the "[Type]" header and "type=" up to the end of the file is parsed, so the
    // number must be the last text in the file. For example, content ending in "type=3" gives 3,
    // while a trailing line break makes parseInt fail. A read failure, a missing header and a bad
    // number all throw the same RuntimeException.
    String typeSTR = "[Type]\r\ntype=";
    int startIndex = content.indexOf(typeSTR);
    if (startIndex == -1)
      throw new RuntimeException("文件dog不正确或其它问题,请将dog文件发给软件支持人员."); 
    try {
      return Integer.parseInt(content.substring(startIndex + typeSTR.length()));
    } catch (Throwable e) {
      throw new RuntimeException("文件dog不正确或其它问题,请将dog文件发给软件支持人员.");
    } 
  }
  
  static {
    try {
      ByteUtil.toBytes(new BKError(10, "ReadDog", "超出最大注册用户数"));
      ByteUtil.toBytes(new BKError(11, "ReadDog", "超出最大并发用户数"));
    } catch (Throwable throwable) {}
    new ConcurrentHashMap();
    devEnv = (Env)new DevEnv();
  }
  
  /**
   * Exceptions thrown by readDogType leave this method directly. Everything raised inside the main
   * try leaves as a RuntimeException without a stack trace.
   */
  private static void runCheck(MBillContext ctx, boolean isForce) {
    // After a passing check, unforced calls return at once; forced calls from the throttle branch
    // always run again.
    if (checkState == 745 && !isForce)
      return; 
    try {
      // Without an environment, a data source name or a database manager there is nothing to
      // count, so the check returns quietly and checkState is unchanged.
      if (ctx.getEnv() == null || StringUtil.isBlankOrNull(ctx.getEnv().getDSNWithNoPrefix()) || ctx.getDBM() == null)
        return; 
    } catch (Throwable e) {
      e.printStackTrace();
      return;
    } 
    // Whichever path runs fills these holders: the limit that was set last, and one flag each for
    // logins and operators above their caps.
    RefParameter<Integer> theLimit = new RefParameter();
    RefParameter<Boolean> theOverTableLicenseLCount = new RefParameter();
    RefParameter<Boolean> theOverTableLicenseOCount = new RefParameter();
    theOverTableLicenseLCount.setValue(Boolean.valueOf(false));
    theOverTableLicenseOCount.setValue(Boolean.valueOf(false));
    boolean theOverProductLicenseLCount = false;
    int dogType = readDogType();
    try {
      long start = System.currentTimeMillis();
      String systemProperty = System.getProperty(ReportCodec.fromEncodedNumber("3490134879492992357")).toLowerCase();
      // With no dog file, a yigo.lic file in the config bill directory selects the config checker,
      // which must first pass verifyDbLicense. A limit of -1 from that checker turns off the login
      // comparison.
      if (dogType == -1) {
        File licenseFile = new File(SysFileBank.getConfigBillDirectory("") + File.separator + "yigo.lic");
        if (licenseFile.exists()) {
          ConfigLicenseCheck4 checker = new ConfigLicenseCheck4();
          if (!checker.verifyDbLicense(ctx))
            throw MachineFingerprint.createEnvironmentMismatchError(""); 
          LicenseChecker27 licenseChecker = null;
          licenseChecker = createChecker(ctx, -2);
          theLimit.setValue(Integer.valueOf(licenseChecker.verifyLicense(ctx)));
          if (theLimit.getValue() != -1) {
            String sql = "Select Count(*) From s_login ";
            BKRowSet theRS = ctx.getDBM().getResultSet(sql);
            theRS.bkFirst();
            if (theRS.bkGetInt(1) > theLimit.getValue().intValue()) {
              logOverLimitUsers(ctx);
              theOverTableLicenseLCount.setValue(Boolean.valueOf(true));
            } 
          } 
        } else {
          LicenseChecker27 licenseChecker = createChecker(ctx, dogType);
          // Which branch runs depends on whether a system property, named by an encoded number,
          // contains another encoded value; if it does not, checkLimit runs directly.
          if (systemProperty.contains(ReportCodec.fromEncodedNumber("3492375958901454707"))) {
            boolean isLicenseCode = false;
            // When the checker has no type, the license file is backed up and its last line is
            // read as a decimal BigInteger, passed through RsaKeyHolder.applyKey and turned into
            // text. That text must contain "-", and the part before the first "-" becomes the
            // type; for example, "U10-abc" gives type "U10", which starts with U and skips the
            // server check.
            if (StringUtil.isBlankOrNull(licenseChecker.type)) {
              int serverPort = ctx.getServerPort();
              String fileDsn = ctx.getEnv().getDSNWithNoPrefix();
              LicenseChecker27.backupLicenseFile(fileDsn, serverPort);
              File serverLicenseFile = new File(SPM.getServerPath() + File.separator + "yigo_" + fileDsn + "_" + serverPort + ReportCodec.fromEncodedNumber("206937287011"));
              if (serverLicenseFile.exists()) {
                String fileContent = LicenseChecker27.readLastLine(serverLicenseFile);
                if (!StringUtil.isBlankOrNull(fileContent)) {
                  BigInteger aim = new BigInteger(fileContent);
                  licenseChecker.code = ReportCodec.toText(RsaKeyHolder.applyKey(aim));
                  int idx = licenseChecker.code.indexOf("-");
                  if (idx < 0)
                    throw MachineFingerprint.createLicenseFailureError(); 
                  licenseChecker.type = licenseChecker.code.substring(0, idx);
                  isLicenseCode = licenseChecker.type.startsWith("U");
                } 
              } 
            } else {
              isLicenseCode = licenseChecker.type.startsWith("U");
            } 
            if (isLicenseCode) {
              checkLimit(ctx, licenseChecker, theLimit, theOverTableLicenseLCount, theOverTableLicenseOCount);
            } else {
              // For types not starting with U, the server connection must verify first. The
              // database manager is then tested again, and the check ends quietly if it is null.
              ServerConnectionChecker scc = new ServerConnectionChecker();
              if (!scc.verifyServer(ctx))
                throw MachineFingerprint.createFileCheckError(); 
              if (ctx.getDBM() == null)
                return; 
              checkLimit(ctx, licenseChecker, theLimit, theOverTableLicenseLCount, theOverTableLicenseOCount);
            } 
          } else {
            checkLimit(ctx, licenseChecker, theLimit, theOverTableLicenseLCount, theOverTableLicenseOCount);
          } 
        } 
      } else {
        // A non-empty server.cloudregisterserver entry in the shared bundle selects the cloud
        // path; otherwise the same rule is applied locally.
        String cloudRegisterServerUrl = null;
        ResourceBundle bundle = SharedBundle.getBundle();
        if (bundle.containsKey("server.cloudregisterserver"))
          cloudRegisterServerUrl = bundle.getString("server.cloudregisterserver"); 
        boolean isCloud = (cloudRegisterServerUrl != null && cloudRegisterServerUrl.length() > 0);
        if (isCloud) {
          BillFormConfig LicenseRule = RuleRegistry.getRule(dogType);
          // A type without a rule raises both flags and sets the limit to 0, which later selects
          // the no-limit error if the checker does not allow use.
          if (LicenseRule == null) {
            theOverTableLicenseLCount.setValue(Boolean.valueOf(true));
            theOverTableLicenseOCount.setValue(Boolean.valueOf(true));
            theLimit.setValue(Integer.valueOf(0));
          } else {
            int logins = 0;
            // width is the login cap and height is the operator cap, and each is ignored when it
            // is -1. When both apply, theLimit ends up holding height; a count that is not checked
            // stays 0 and is sent as 0.
            int theLimitLCount = LicenseRule.width;
            if (theLimitLCount != -1) {
              theLimit.setValue(Integer.valueOf(theLimitLCount));
              logins = countLogins(ctx);
              if (logins > theLimitLCount) {
                logOverLimitUsers(ctx);
                theOverTableLicenseLCount.setValue(Boolean.valueOf(true));
              } else {
                // While logins are within the cap, the current count is reported through
                // MapLicenseSocketUtil, and throwIfBlocked may end the check with an exception.
                MapLicenseSocketUtil.getInstance().updateUsage(ctx, dogType, logins);
                MapLicenseSocketUtil.getInstance();
                MapLicenseSocketUtil.throwIfBlocked();
              } 
            } 
            int currentCount = 0;
            int theLimitOCount = LicenseRule.height;
            if (theLimitOCount != -1) {
              theLimit.setValue(Integer.valueOf(theLimitOCount));
              currentCount = countOperators(ctx);
              if (currentCount > theLimitOCount)
                theOverTableLicenseOCount.setValue(Boolean.valueOf(true)); 
            } 
            // The remote call passes the database URL joined to the user name, the operator count
            // and the login count. A non-null byte reply is deserialised and thrown as the check's
            // failure.
            Request future = new ImplRequestFactory(MidClassName.License_MapDogUtil, MidMethodName.checkOverOperatorNum, devEnv, false, cloudRegisterServerUrl);
            String fileDsn = ctx.getEnv().getDSNWithNoPrefix();
            String dbUrl = SharedBundle.getProperties("server.db." + fileDsn + ".url", false);
            String user = SharedBundle.getProperties("server.db." + fileDsn + ".user", false);
            // When the URL names localhost or a second encoded host, that host is replaced with
            // the first entry of MachineFingerprint.getMacAddresses before the URL is sent.
            if (dbUrl != null && (dbUrl.indexOf("localhost") >= 0 || dbUrl
              .indexOf(ReportCodec.fromEncodedNumber("227581100048964821986865")) >= 0)) {
              String address = (String)MachineFingerprint.getMacAddresses().get(0);
              dbUrl = StringUtil.replaceAll(dbUrl, "localhost", address);
              dbUrl = StringUtil.replaceAll(dbUrl, ReportCodec.fromEncodedNumber("227581100048964821986865"), address);
            } 
            future.addPara(0, dbUrl + "_" + user);
            future.addPara(1, Integer.valueOf(currentCount));
            future.addPara(2, Integer.valueOf(logins));
            future.addReturnArray();
            future.request();
            byte[] bs = (byte[])future.getReturnValue();
            if (bs != null)
              throw (Throwable)ByteUtil.toObject(bs); 
          } 
        } else {
          BillFormConfig LicenseRule = RuleRegistry.getRule(dogType);
          if (LicenseRule == null) {
            theOverTableLicenseLCount.setValue(Boolean.valueOf(true));
            theOverTableLicenseOCount.setValue(Boolean.valueOf(true));
            theLimit.setValue(Integer.valueOf(0));
          } else {
            countCheck: {
              // Same caps as the cloud path, read from the local rule; the login count comes from
              // its own query.
              int theLimitLCount = LicenseRule.width;
              if (theLimitLCount != -1) {
                theLimit.setValue(Integer.valueOf(theLimitLCount));
                String sql = "Select Count(*) From s_login ";
                BKRowSet theRS = ctx.getDBM().getResultSet(sql);
                theRS.bkFirst();
                int current = theRS.bkGetInt(1);
                if (current > theLimitLCount) {
                  logOverLimitUsers(ctx);
                  theOverTableLicenseLCount.setValue(Boolean.valueOf(true));
                  // the operator limit is not checked once the login limit is exceeded
                  break countCheck;
                } else {
                  MapLicenseSocketUtil.getInstance().updateUsage(ctx, dogType, current);
                  MapLicenseSocketUtil.getInstance();
                  MapLicenseSocketUtil.throwIfBlocked();
                } 
              } 
              int theLimitOCount = LicenseRule.height;
              if (theLimitOCount != -1) {
                theLimit.setValue(Integer.valueOf(theLimitOCount));
                int theCount = countOperators(ctx);
                if (theCount > theLimitOCount)
                  theOverTableLicenseOCount.setValue(Boolean.valueOf(true)); 
              } 
            } 
          } 
        } 
        // Database types 0, 1, 2, 3 and 5 each map to one rule flag. Any other type leaves
        // needChecked false, so the rule must enable the current type or a -999 error naming it is
        // thrown.
        int dbType = ctx.getDBType();
        BillFormConfig LicenseRule = RuleRegistry.getRule(dogType);
        if (LicenseRule != null) {
          boolean needChecked = false;
          switch (dbType) {
            case 0:
              needChecked = LicenseRule.requiredFlag;
              break;
            case 1:
              needChecked = LicenseRule.readOnlyFlag;
              break;
            case 2:
              needChecked = LicenseRule.editableFlag;
              break;
            case 3:
              needChecked = LicenseRule.visibleFlag;
              break;
            case 5:
              needChecked = LicenseRule.dirtyFlag;
              break;
          } 
          if (!needChecked) {
            BKError error = MachineFingerprint.createLicenseDetailError("" + EnumDBType.parse(Integer.valueOf(dbType)));
            error.setErrCode(-999);
            throw error;
          } 
        } 
        // The rule's timeout value caps the number of comma-separated data source names: with
        // "a,b,c" and a value of 2, the error reads "3 > 2". A value of 0 or less turns the cap
        // off.
        LicenseRule = RuleRegistry.getRule(dogType);
        if (LicenseRule != null) {
          Integer timeout = Integer.valueOf(LicenseRule.timeout);
          String allDsn = EnvUtil.getAllDSN().trim();
          String[] datasources = StringUtil.split(allDsn, ",");
          int count = datasources.length;
          if (count > timeout.intValue() && timeout.intValue() > 0) {
            BKError error = MachineFingerprint.createDsnLimitError(count + " > " + timeout);
            error.setErrCode(-999);
            throw error;
          } 
        } 
        // While MapLicenseSocketUtil reports itself active, every check fails with the state error
        // it builds.
        MapLicenseSocketUtil.getInstance();
        if (MapLicenseSocketUtil.isActive()) {
          MapLicenseSocketUtil.getInstance();
          BKError error = MapLicenseSocketUtil.buildStateError();
          error.setErrCode(-999);
          throw error;
        } 
        LicenseRule = RuleRegistry.getRule(dogType);
        if (LicenseRule != null) {
          // A non-blank host expression on the rule is evaluated in the context, and any non-blank
          // result is thrown as the error message.
          String expression = LicenseRule.host;
          if (!StringUtil.isBlankOrNull(expression)) {
            Object val = ctx.evaluate(expression, "");
            String runTimeExpression = "" + val;
            if (!StringUtil.isBlankOrNull(runTimeExpression)) {
              BKError error = MachineFingerprint.createErrorWithoutTrace(runTimeExpression);
              error.setErrCode(-999);
              throw error;
            } 
          } 
        } 
        // Per-product caps run last, and only for dog types other than -1.
        theOverProductLicenseLCount = checkProductLimits(ctx, dogType);
      } 
      long end = System.currentTimeMillis();
      DebugUtil.error("check cost time : " + (end - start) + "ms");
      // checkState becomes 745 when neither over-limit flag is set, or when checkProductLimits
      // returned true; in both cases the method returns without consulting a checker.
      if (!(((Boolean)theOverTableLicenseLCount.getValue()).booleanValue() || ((Boolean)theOverTableLicenseOCount.getValue()).booleanValue()) || theOverProductLicenseLCount) {
        checkState = 745;
        return;
      } 
      int theTrueLimit = ((Integer)theLimit.getValue()).intValue();
      // The same table test as in createChecker picks the checker. When checkAllowed returns true,
      // nothing is thrown and checkState stays as it was, so the next unforced call checks again.
      LicenseChecker27 checker = null;
      if (ctx.getDBM().isExistTable("s_Registration")) {
        checker = (LicenseChecker27)new BillUsageCheck();
      } else {
        checker = new LicenseChecker27(ctx);
      } 
      if (!checker.checkAllowed(ctx)) {
        // Errors are chosen in a fixed order: a limit of 0 first, then operator excess, then login
        // excess, then a generic license error. An operator breach is therefore reported even when
        // logins also exceed their cap.
        if (theTrueLimit == 0) {
          BKError error;
          if (dogType == -1) {
            error = MachineFingerprint.createLicenseStateError();
          } else {
            error = MachineFingerprint.createDongleRequiredError();
          } 
          error.setErrCode(-999);
          throw error;
        } 
        if (((Boolean)theOverTableLicenseOCount.getValue()).booleanValue()) {
          BKError error = MachineFingerprint.createLicenseValidationError();
          error.setErrCode(-999);
          throw error;
        } 
        if (((Boolean)theOverTableLicenseLCount.getValue()).booleanValue()) {
          BKError error = MachineFingerprint.createLicenseVerificationError();
          error.setErrCode(-999);
          throw error;
        } 
        BKError error = MachineFingerprint.createLicenseCheckError();
        error.setErrCode(-999);
        throw error;
      } 
    } catch (Throwable t) {
      // Stack traces are emptied on the throwable and on any wrapper, so the caller sees only the
      // message.
      t.setStackTrace(new StackTraceElement[0]);
      if (t instanceof RuntimeException)
        throw (RuntimeException)t; 
      RuntimeException ex = new RuntimeException(t);
      ex.setStackTrace(new StackTraceElement[0]);
      throw ex;
    } 
  }
  
  // rethrows any throwable without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // T is inferred as RuntimeException at each call site and the cast is unchecked after erasure,
    // so checked exceptions pass through without being wrapped. The declared return type lets
    // callers write throw in front of the call so the compiler sees the branch end.
    throw (T)thrown;
  }
}
