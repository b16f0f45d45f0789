/*
 * Decides whether the current bill context may keep running under its license. When a limit is
 * broken it throws a BKError with code -999, wrapped in a RuntimeException if needed. checkLicense
 * decides when runCheck runs. runCheck reads the dog type from a dog file, then either verifies a
 * local .lic file or checker (dog type -1), or reads per-dog-type limits from
 * LicenseLimitsRegistry2 and checks login sessions, operators, database type, DSN count, a
 * configured expression and per-product limits. The static passedMark is the only state kept
 * between calls: a passing check sets it to 530, and later checks with cloneck false then return
 * at once.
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
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.io.FileUtils;

/**
 * 许可证检查：并发用户数、注册用户数、数据库类型、DSN个数及产品授权。
 */

public final class LicenseChecker28 {
	/**
	 * Pass marker shared by every call. It starts at 528, and runCheck sets it to 530 after a
	 * passing check, so later checks with cloneck false return without querying anything.
	 */
	private static int passedMark = 528;
	
	static {
		try {
			// Serialises two BKError instances (codes 10 and 11) once at class load and discards
			// the bytes. Any Throwable is swallowed, so class loading cannot fail here.
			ByteUtil.toBytes(new BKError(10, "ReadDog", "超出最大注册用户数"));
			ByteUtil.toBytes(new BKError(11, "ReadDog", "超出最大并发用户数"));
		} catch (Throwable e) {
			;
		}
	}
	
	private static ConcurrentHashMap<Object, Object> licenseCache = new ConcurrentHashMap<Object, Object>();
	
	/**
	 * One DevEnv shared by all calls and passed as the environment of the cloud request built in
	 * runCheck.
	 */
	private static final Env devEnv = new DevEnv();
	
	LicenseChecker28() {
	}
	
	public static void checkLicense(MBillContext billCtx) {
		Random r = new Random(10000L);
		int v = r.nextInt();
		// The modulo test starts a check with cloneck false. Otherwise a check with cloneck true
		// runs only when ActionThrottle.isThrottled10Min returns true for s_Registration, and in
		// all other cases nothing is checked.
		if ((v % 530) == 21) {
			runCheck(billCtx, false);
		} else if (ActionThrottle.isThrottled10Min("s_Registration")) {
			runCheck(billCtx, true);
		}
	}
	
	/**
	 * Dog type -2 always yields a LicenseChecker9. For any other type, the presence of table
	 * s_Registration selects ProductLicenseCheck; without it a LicenseChecker47 bound to the
	 * context is used.
	 */
	private static LicenseChecker47 createChecker(MBillContext billctx, int dogType) throws Throwable {
		LicenseChecker47 checker;
		if (dogType == -2) {
			checker = new LicenseChecker9();
			return checker;
		}
		
		if (billctx.getDBM().isExistTable("s_Registration")) {
			checker = new ProductLicenseCheck();
		} else {
			checker = new LicenseChecker47(billctx);
		}
		return checker;
	}
	
	/**
	 * Counts operators other than ID -1 whose status is 0 or 1. The count query is expected to
	 * return one row, which is read from column 1.
	 */
	private static int countOperators(MBillContext billCtx) throws Throwable {
		// 记录操作员数量
		BKRowSet rs = billCtx.getDBM().getResultSet("Select Count(*) as count from gp_operator where id<>-1 And (status = 0 or status = 1)");
		rs.bkFirst();
		return rs.bkGetInt(1);
	}
	
	/**
	 * Counts every row of s_login, i.e. current login sessions; this is the figure compared
	 * against concurrency limits.
	 */
	private static int countLoginSessions(MBillContext billCtx) throws Throwable {
		// 记录session数量
		BKRowSet rs = billCtx.getDBM().getResultSet("Select Count(*) as count From s_login ");
		rs.bkFirst();
		return rs.bkGetInt(1);
	}
	
	/**
	 * cloneck true forces a check even after passedMark reached 530. A missing env, a blank DSN or
	 * a missing DBM ends the check quietly, as does any error thrown while testing them.
	 */
	private static void runCheck(MBillContext billContext, boolean cloneck) {
		if (passedMark == 530 && !cloneck) {
			return;
		}
		try {
			if (billContext.getEnv() == null || StringUtil.isBlankOrNull(billContext.getEnv().getDSNWithNoPrefix()) || billContext.getDBM() == null) {
				return;
			}
		} catch (Throwable e) {
			e.printStackTrace();
			return;
		}
		RefParameter<Integer> limitCount = new RefParameter<Integer>();
		RefParameter<Boolean> exceedLogins = new RefParameter<Boolean>();
		RefParameter<Boolean> exceedOperators = new RefParameter<Boolean>();
		exceedLogins.setValue(false);
		exceedOperators.setValue(false);
		boolean isControlledProduct = false;
		// readDogType can throw a RuntimeException for a bad dog file, and it runs before the try,
		// so that exception escapes without being wrapped.
		int dogType = readDogType();
		try {
			long timeStart = System.currentTimeMillis();
			// System.getProperty returns null for an unset property, so toLowerCase would then
			// throw NullPointerException; the outer catch rethrows it with an empty stack trace.
			String propertyValue = System.getProperty(Base34Codec6.decodeBigIntegerString("3490134879492992357")).toLowerCase();
			// Dog type -1 means no dog file was found. Licensing then comes from a .lic file in
			// the bill config directory, or from the checker that createChecker selects.
			if (dogType == -1) {
				File f = new File(SysFileBank.getConfigBillDirectory("") + File.separator + "yigo.lic");
				if (f.exists()) {
					LicenseChecker9 checker = new LicenseChecker9();
					// The .lic file must pass LicenseChecker9, or an environment-mismatch error is
					// thrown. The limit from verifyLicense is then compared with the s_login
					// count, and a limit of -1 skips that comparison.
					boolean b = checker.checkLicense(billContext);
					if (!b) {
						throw HostKeyUtil.environmentMismatchError("");
					}
					LicenseChecker47 c = createChecker(billContext, -2);
					int n = c.verifyLicense(billContext);
					limitCount.setValue(n);
					if (n != -1) {
						BKRowSet rs = billContext.getDBM().getResultSet("Select Count(*) From s_login ");
						rs.bkFirst();
						int count = rs.bkGetInt(1);
						if (count > n) {
							logOverConcurrency(billContext);
							exceedLogins.setValue(true);
						}
					}
				} else {
					LicenseChecker47 checker = createChecker(billContext, dogType);
					// When the property contains the encoded marker, either the checker's user
					// license or a SocketLicenseChecker must pass, otherwise a file-check error is
					// thrown. Without the marker, usage is checked directly.
					if (propertyValue.contains(Base34Codec6.decodeBigIntegerString("3492375958901454707"))) {
						if (checker.checkUserLicense(billContext)) {
							checkUsage(billContext, checker, limitCount, exceedOperators, exceedLogins);
						} else if ((new SocketLicenseChecker()).checkLicense(billContext)) {
							if (billContext.getDBM() == null) {
								// If the DBM is gone after the socket check, the check stops here
								// without recording a pass.
								return;
							}
							checkUsage(billContext, checker, limitCount, exceedOperators, exceedLogins);
						} else {
							throw HostKeyUtil.fileCheckError();
						}
					} else {
						checkUsage(billContext, checker, limitCount, exceedOperators, exceedLogins);
					}
				}
			} else {
				// 若配置了云端注册服务器，则检查云端
				ResourceBundle resbundle = SharedBundle.getBundle();
				// A non-empty server.cloudregisterserver entry in the shared bundle turns on
				// reporting of usage counts to that server.
				String cloudURL = (resbundle.containsKey("server.cloudregisterserver") ? resbundle.getString("server.cloudregisterserver") : null);
				boolean useCloud = cloudURL != null && cloudURL.length() > 0;
				limits:
				if (useCloud) {
					ConnectionSettings ls = LicenseLimitsRegistry2.getLimits(dogType);
					// With no limits registered for this dog type, both flags are set and the
					// limit is 0. If isWithinLimit also fails later, this leads to the
					// trial-expired or dongle-missing error.
					if (ls == null) {
						exceedLogins.setValue(true);
						exceedOperators.setValue(true);
						limitCount.setValue(0);
					} else {
						int maxConcurrency = 0;
						int sessionCount = 0;
						// poolMinSize is used as the maximum number of concurrent logins, and -1
						// disables the check. At or under the limit, the session count is sent
						// through MapLicenseSocketUtil, which throws if blocked. Example: a limit
						// of 20 with 21 s_login rows logs the sessions and sets exceedLogins.
						if ((maxConcurrency = ls.poolMinSize) != -1) {
							limitCount.setValue(maxConcurrency);
							sessionCount = countLoginSessions(billContext);
							if (sessionCount > maxConcurrency) {
								logOverConcurrency(billContext);
								exceedLogins.setValue(true);
							} else {
								MapLicenseSocketUtil socket = MapLicenseSocketUtil.getInstance();
								socket.updateUsage(billContext, dogType, sessionCount);
								MapLicenseSocketUtil.getInstance().throwIfBlocked();
							}
						}
						int maxOperators = 0;
						int operatorCount = 0;
						// poolMaxSize is used as the operator limit, and -1 disables it. When both
						// limits are set, limitCount ends up holding the operator limit.
						if ((maxOperators = ls.poolMaxSize) != -1) {
							limitCount.setValue(maxOperators);
							operatorCount = countOperators(billContext);
							if (operatorCount > maxOperators) {
								exceedOperators.setValue(true);
							}
						}
						
						// Calls checkOverOperatorNum on the cloud server with the key dbUrl_dbUser
						// plus the operator and session counts. A count whose limit is -1 is never
						// queried, so it is sent as 0.
						Request request = new FactoryRequest5(MidClassName.License_MapDogUtil, MidMethodName.checkOverOperatorNum, devEnv, false, cloudURL);
						String dsnWithNoPrefix = billContext.getEnv().getDSNWithNoPrefix();
						String dbUrl = SharedBundle.getProperties("server.db." + dsnWithNoPrefix + ".url", false);
						String dbUser = SharedBundle.getProperties("server.db." + dsnWithNoPrefix + ".user", false);
						// A URL naming localhost, or the encoded host name, is rewritten with the
						// first entry of HostKeyUtil.getMacKeys(); an empty list would throw
						// IndexOutOfBoundsException.
						if (dbUrl != null && (dbUrl.indexOf("localhost") >= 0 || dbUrl.indexOf(Base34Codec6.decodeBigIntegerString("227581100048964821986865")) >= 0)) {
							List<?> hostKeys = HostKeyUtil.getMacKeys();
							String hostKey = (String) hostKeys.get(0);
							dbUrl = StringUtil.replaceAll(dbUrl, "localhost", hostKey);
							dbUrl = StringUtil.replaceAll(dbUrl, Base34Codec6.decodeBigIntegerString("227581100048964821986865"), hostKey);
						}
						request.addPara(0, dbUrl + "_" + dbUser);
						request.addPara(1, operatorCount);
						request.addPara(2, sessionCount);
						request.addReturnArray();
						
						request.request();
						// A non-null reply is deserialised as a Throwable and thrown; a null reply
						// lets the check continue.
						byte[] bs = (byte[]) request.getReturnValue();
						if (bs != null) {
							throw (Throwable) ByteUtil.toObject(bs);
						}
					}
				} else {
					// Without a cloud server the same limits are checked locally, with no report
					// sent.
					ConnectionSettings ls = LicenseLimitsRegistry2.getLimits(dogType);
					if (ls == null) {
						exceedLogins.setValue(true);
						exceedOperators.setValue(true);
						limitCount.setValue(0);
					} else {
						int maxConcurrency = 0;
						if ((maxConcurrency = ls.poolMinSize) != -1) {
							limitCount.setValue(maxConcurrency);
							BKRowSet rs = billContext.getDBM().getResultSet("Select Count(*) From s_login ");
							rs.bkFirst();
							int count = rs.bkGetInt(1);
							if (count > maxConcurrency) {
								logOverConcurrency(billContext);
								exceedLogins.setValue(true);
								// Leaving the labelled block skips the operator count, so
								// limitCount keeps the login limit and exceedOperators stays
								// false.
								break limits;
							} else {
								MapLicenseSocketUtil socket = MapLicenseSocketUtil.getInstance();
								socket.updateUsage(billContext, dogType, count);
								MapLicenseSocketUtil.getInstance().throwIfBlocked();
							}
						}
						int maxOperators = 0;
						if ((maxOperators = ls.poolMaxSize) != -1) {
							limitCount.setValue(maxOperators);
							int count = countOperators(billContext);
							if (count > maxOperators) {
								exceedOperators.setValue(true);
							}
						}
					}
				}
				// 检查数据库类型
				int dbType = billContext.getDBType();
				{
					// Each dbType code maps to one boolean of the limits. Any other code, such as
					// 4, leaves dbCheckPass false and fails with that type's name. Without limits
					// the check is skipped.
					ConnectionSettings ls = LicenseLimitsRegistry2.getLimits(dogType);
					if (ls != null) {
						boolean dbCheckPass = false;
						switch (dbType) {
							case 0:
								dbCheckPass = ls.logEnabled;
								break;
							case 1:
								dbCheckPass = ls.debugMode;
								break;
							case 2:
								dbCheckPass = ls.encrypted;
								break;
							case 3:
								dbCheckPass = ls.compressed;
								break;
							case 5:
								dbCheckPass = ls.allowAnonymous;
								break;
							default:
						}
						if (!dbCheckPass) {
							BKError error = HostKeyUtil.keyVerifyError("" + EnumDBType.parse(dbType));
							error.setErrCode(-999);
							throw error;
						}
					}
				}
				// 检查DSN个数
				{
					ConnectionSettings ls = LicenseLimitsRegistry2.getLimits(dogType);
					if (ls != null) {
						// retryCount serves as the DSN limit, and 0 or below means no limit.
						// Example: DSNs "a,b,c" with limit 2 throw an error reading "3 > 2".
						int limit =  ls.retryCount;
						String dsns = EnvUtil.getAllDSN().trim();
						String[] arr = StringUtil.split(dsns, ",");
						int dsnCount = arr.length;
						if (dsnCount > limit && limit > 0) {
							BKError error = HostKeyUtil.dsnLimitError(dsnCount + " > " + limit);
							error.setErrCode(-999);
							throw error;
						}
					}
				}
				MapLicenseSocketUtil socket = MapLicenseSocketUtil.getInstance();
				// When the socket reports isActive, the check fails with the error the socket
				// builds.
				if (socket.isActive()) {
					BKError error = MapLicenseSocketUtil.getInstance().buildStateError();
					error.setErrCode(-999);
					throw error;
				}
				// 检查许可证中配置的表达式
				{
					ConnectionSettings ls = LicenseLimitsRegistry2.getLimits(dogType);
					if (ls != null) {
						// The limits' mode string is evaluated as an expression in the context,
						// and any non-blank result, taken as a string, becomes the error message.
						String mode = ls.mode;
						if (!StringUtil.isBlankOrNull(mode)) {
							String lastError = "" + billContext.evaluate(mode, "");
							if (!StringUtil.isBlankOrNull(lastError)) {
								BKError error = HostKeyUtil.createError(lastError);
								error.setErrCode(-999);
								throw error;
							}
						}
					}
				}
				
				// A true result from the product check makes the check pass even when the count
				// flags are set.
				isControlledProduct = checkProductLicense(billContext, dogType);
			}
			long timeEnd = System.currentTimeMillis();
			DebugUtil.error("check cost time : " + (timeEnd - timeStart) + "ms");
			
			// Passes when neither flag is set or the product check succeeded, and records the pass
			// in passedMark.
			if (!exceedLogins.getValue() && !exceedOperators.getValue() || isControlledProduct) {
				passedMark = 530;
				return;
			}
			
			int limit = limitCount.getValue();
			LicenseChecker47 c;
			if (billContext.getDBM().isExistTable("s_Registration")) {
				c = new ProductLicenseCheck();
			} else {
				c = new LicenseChecker47(billContext);
			}
			// Exceeded counts only fail the check if a fresh checker, chosen by the same rule as
			// createChecker, also finds the context outside its limit. The error chosen is checked
			// in order: limit 0 first, then operators, then logins, then a general invalid-license
			// error.
			boolean isValid = c.isWithinLimit(billContext);
			if (!isValid) {
				if (limit == 0) {
					BKError e;
					if (dogType == -1) {
						e = HostKeyUtil.trialExpiredError();
					} else {
						e = HostKeyUtil.dongleMissingError();
					}
					e.setErrCode(-999);
					throw e;
				}
				
				if (exceedOperators.getValue()) {
					BKError e = HostKeyUtil.licenseMismatchError();
					e.setErrCode(-999);
					throw e;
				}
				if (exceedLogins.getValue()) {
					BKError e = HostKeyUtil.licenseExpiredError();
					e.setErrCode(-999);
					throw e;
				}
				BKError e = HostKeyUtil.licenseInvalidError();
				e.setErrCode(-999);
				throw e;
			}
		} catch (Throwable e) {
			// Stack traces are cleared on the caught Throwable and on any wrapping
			// RuntimeException before rethrowing, so callers get only the message and cause.
			e.setStackTrace(new StackTraceElement[0]);
			if (e instanceof RuntimeException) {
				throw (RuntimeException)e;
			} else {
				RuntimeException r = new RuntimeException(e);
				r.setStackTrace(new StackTraceElement[0]);
				throw r;
			}
		}
	}
	
	/**
	 * The dog file path comes from system property yigo.dog.file, or defaults to the server path
	 * plus dog; a missing file gives -1. The text must contain "[Type]", CRLF, "type=", and
	 * everything after that must parse as an integer. Example: "[Type]\r\ntype=3" gives 3, while a
	 * trailing newline fails with the RuntimeException.
	 */
	private static int readDogType() {
		String dogFileName = System.getProperty("yigo.dog.file");
		if (StringUtil.isBlankOrNull(dogFileName)) {
			dogFileName = SharedBundle.getServerPath() + File.separator + "dog";
		}
		File file = new File(dogFileName);
		if (!file.exists() && !file.isFile()) {
			return -1;
		}
		String value;
		try {
			value = FileUtils.readFileToString(file, "utf-8");
		} catch (IOException e) {
			throw new RuntimeException("文件dog不正确或其它问题,请将dog文件发给软件支持人员."); 
		}
		
		String k = "[Type]\r\ntype=";
		int idx = value.indexOf(k);
		if (idx == -1) {
			throw new RuntimeException("文件dog不正确或其它问题,请将dog文件发给软件支持人员.");
		}
		try {
			return Integer.parseInt(value.substring(idx + k.length()));
		} catch (Throwable e) {
			throw new RuntimeException("文件dog不正确或其它问题,请将dog文件发给软件支持人员.");
		}
	}
	
	/**
	 * Stores verifyLicense's result as the limit. It compares that limit with the operator count
	 * when the checker is not restricted, or with login sessions when it is. Example: limit 5 with
	 * 6 sessions on a restricted checker sets exceedLogins.
	 */
	private static void checkUsage(MBillContext billContext, LicenseChecker47 checker, RefParameter<Integer> limitCount, RefParameter<Boolean> exceedOperators,
			RefParameter<Boolean> exceedLogins) throws Throwable {
		int n = checker.verifyLicense(billContext);
		limitCount.setValue(n);
		// 记录操作员数量
		if (!checker.restricted) {
			int count = countOperators(billContext);
			if (count > n) {
				exceedOperators.setValue(true);
			}
		} else {
			int count = countLoginSessions(billContext);
			if (count > n) {
				exceedLogins.setValue(true);
			}
		}
	}
	
	/**
	 * Writes every s_login row as column[value] pairs, with the row count, to the error log. Any
	 * failure is ignored, so logging cannot abort the check.
	 */
	private static void logOverConcurrency(MBillContext billContext) {
		try {
			BKRowSet rs = billContext.getDBM().getResultSet("Select * From s_login ");
			int count = rs.bkSize();
			rs.bkFirst();
			String str = "";
			ResultSetMetaData rsm = rs.getMetaData();
			while (!rs.bkIsAfterLast()) {
				for (int i = 1; i <= rsm.getColumnCount(); i++) {
					str += rsm.getColumnName(i) + "[" + rs.bkGetString(i) + "]\t";
				}
				str += "\n";
				rs.bkNext();
			}
			DebugUtil.error("当前并发数为" + count + ",超出并发用户数：\n" + str);
		} catch (Throwable e1) {
			;
		}
	}
	
	/**
	 * Returns false when the dog type has no limits or neither product map is set. headerMap gives
	 * concurrent session limits per product, counted in S_ProductLogin; footerMap gives registered
	 * operator limits per product, counted through role assignments. Any breach throws with code
	 * -999.
	 */
	private static boolean checkProductLicense(MBillContext billCtx, int dogType) throws Throwable {
		boolean isControlledProduct = false;
		ConnectionSettings ls = LicenseLimitsRegistry2.getLimits(dogType);
		if (ls == null) {
			return isControlledProduct;
		}
		Map<String, Integer> allowedProducts = ls.headerMap;
		Map<String, Integer> restrictedProducts = ls.footerMap;
		if (allowedProducts == null && restrictedProducts == null) {
			return isControlledProduct;
		}
		if (allowedProducts != null) {
			// 检查各产品的并发用户数
			for (String productCode : allowedProducts.keySet()) {
				BKRowSet rs = ProductLoginInitDatabase.INSTANCE.getPrepareResultSet(billCtx, "select count(sessionID) from S_ProductLogin where productCode=?", new Object[] { productCode });
				rs.bkFirst();
				int count = rs.bkGetInt(1);
				int maxSession = allowedProducts.get(productCode);
				if (count > maxSession) {
					BKError error = HostKeyUtil.createError("产品" + productCode + "的可用并发用户数为" + maxSession + "，现已用完，请等待其它用户退出或和供应商联系购买更多用户。");
					error.setErrCode(-999);
					throw error;
				}
			}
		}
		// 检查各产品的注册用户数
		boolean isRolesExists = billCtx.getDBM().isExistTable("GP_ROLEROLE");
		if (restrictedProducts != null) {
			Env env = billCtx.getEnv();
			// Registered users are counted only for a logged-in session of an operator other than
			// ID 1 and other than user code administrator in any letter case. The breach message
			// tells users to log in as operator 1.
			if (env.getSessionID() > 0 && env.getOperatorID() != 1 && !env.getUserCode().equalsIgnoreCase("administrator")) {
				String sql = "select distinct OptID from GP_OptRole where roleID in (select roleID from SCM_RoleProduct where productCode=?) and OptID in (select ID from GP_Operator where status = 0 or status = 1)";
				if (isRolesExists) {
					// When GP_ROLEROLE exists, operators whose roles hold a sub-role linked to the
					// product are also counted, so the query then takes productCode twice.
					sql = sql + " or roleID in (select GP_RoleRole.roleID from GP_RoleRole join SCM_RoleProduct on GP_RoleRole.subRoleID = SCM_RoleProduct.roleID where productCode=?)";
				}
				for (String productCode : restrictedProducts.keySet()) {
					Object[] paramArray = null;
					if (isRolesExists) {
						paramArray = new Object[] { productCode, productCode };
					} else {
						paramArray = new Object[] { productCode };
					}
					BKRowSet rs = billCtx.getDBM().getPrepareResultSet(sql, paramArray);
					int count = rs.bkSize();
					int maxUser = restrictedProducts.get(productCode);
					if (count > maxUser) {
						// The breach message lists the codes of the counted operators separated by
						// commas, then the total, then the code of operator ID 1, falling back to
						// Administrator if that operator is missing.
						String sql2 = "select code from GP_Operator where ID in (" + sql + ")";
						rs = billCtx.getDBM().getPrepareResultSet(sql2, paramArray);
						StringBuilder strb = new StringBuilder(1024);
						strb.append("产品").append(productCode).append("的可注册用户数为").append(maxUser).append("，现已注册");
						boolean flag = true;
						for (BKBookmark bk : rs.getAllBookmark()) {
							if (flag) {
								flag = false;
							} else {
								strb.append("，");
							}
							strb.append(rs.bkGetObject(bk, 1));
						}
						strb.append("共计").append(count).append("位注册用户，");
						strb.append("请使用");
						rs = billCtx.getDBM().getResultSet("select code from GP_Operator where ID=1");
						if (rs.bkFirst()) {
							strb.append(rs.bkGetString(1));
						} else {
							strb.append("Administrator");
						}
						strb.append("用户登录，修改用户权限，或和供应商联系购买更多用户。");

						BKError error = HostKeyUtil.createError(strb.toString());
						error.setErrCode(-999);
						throw error;
					}
				}
			}
		}
		String sql = "select productCode from S_ProductLogin where sessionID=?";
		Env env = billCtx.getEnv();
		// Loads the products this session logged into. When per-user product limits exist, each of
		// these must appear among the products granted to the operator through roles or sub-roles,
		// or S_ProductLogin is reported as inconsistent.
		BKRowSet rs = ProductLoginInitDatabase.INSTANCE.getPrepareResultSet(billCtx, sql, new Object[] { env.getSessionID() });
		if (restrictedProducts != null) {
			sql = "select distinct productCode from SCM_RoleProduct where roleID in (select roleID from GP_OptRole where optID=?)";
			if (isRolesExists) {
				sql = sql + " or roleID in (select subRoleID from GP_RoleRole where roleID in (select roleID from GP_OptRole where optID=?))";
			}
			// 检查产品登录信息
			int optID = env.getOperatorID();
			Object[] arr;
			if (isRolesExists) {
				arr = new Object[] { optID, optID };
			} else {
				arr = new Object[] { optID };
			}
			BKRowSet rs2 = billCtx.getDBM().getPrepareResultSet(sql, arr);
			for (BKBookmark bk : rs.getAllBookmark()) {
				String code = (String) rs.bkGetObject(bk, 1);
				IndexFilter[] filters = new IndexFilter[] { new IndexFilter("productCode", code) };
				BKBookmark[] bks = rs2.fastFilter(filters, null);
				if (bks == null || bks.length == 0) {
					BKError error = HostKeyUtil.createError("系统表S_ProductLogin错误，建议重启服务。若重启服务无效，请和星河软件集团联系。");
					error.setErrCode(-999);
					throw error;
				}
			}
		}
		
		// Every product of this session must appear in one of the two maps, and only after all
		// these checks does the method return true.
		for (BKBookmark bk : rs.getAllBookmark()) {
			String code = (String) rs.bkGetObject(bk, 1);
			if ((allowedProducts == null || !allowedProducts.containsKey(code)) && (restrictedProducts == null || !restrictedProducts.containsKey(code))) {
				BKError error = HostKeyUtil.createError("产品" + code + "未授权，请和供应商联系。");
				error.setErrCode(-999);
				throw error;
			}
		}
		isControlledProduct = true;
		return isControlledProduct;
	}
}
