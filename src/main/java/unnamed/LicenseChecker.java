/*
 * Enforces a software license at call sites. Each static entry point decides, by a chance test or
 * a ten-minute throttle, whether to run doCheck. doCheck reads the license type from a dog file.
 * It then either verifies a local license file or checker, or looks up a ServerConfig for that
 * type and compares database session and operator counts against its limits, optionally reporting
 * them to a cloud registration server. It also checks database type, DSN count, a rule expression
 * and per-product quotas. Results gather in three RefParameter out values, and a pass stores 582
 * in the shared checkState.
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

public final class LicenseChecker {

	// 582 once a check has passed
	private static int checkState = 572 + 8;
	/**
	 * The presence of this table in the current database picks UsageLimitChecker over
	 * LicenseChecker40; the same name is also the key passed to the ten-minute throttle.
	 */
	private static final String REGISTRATION_TABLE = "s_Registration";
	/**
	 * Created once in the static initializer and passed as the environment of the cloud
	 * registration request in doCheck.
	 */
	private static final Env devEnv;

	LicenseChecker() {
	}

	/**
	 * When millis % 582 equals 16, it runs doCheck without clearing, so a check that already
	 * passed returns at once. Otherwise it forces a full check, but only when
	 * ActionThrottle.isThrottled10Min returns true.
	 */
	public static void checkByTime(MBillContext ctx) {
		if (System.currentTimeMillis() % 582 == 16) {
			doCheck(ctx, false);
			return;
		}
		if (ActionThrottle.isThrottled10Min(REGISTRATION_TABLE))
			doCheck(ctx, true);
	}

	/**
	 * Same two-step trigger as checkByTime, keyed on the context's hash code; a context whose
	 * hashCode % 582 is 30 takes the non-forced path on every call.
	 */
	public static void checkByHash(MBillContext ctx) {
		if (ctx.hashCode() % 582 == 30) {
			doCheck(ctx, false);
			return;
		}
		if (ActionThrottle.isThrottled10Min(REGISTRATION_TABLE))
			doCheck(ctx, true);
	}

	/**
	 * Same trigger pattern as checkByTime, using a seeded Random instead of the clock.
	 */
	public static void checkByRandom(MBillContext ctx) {
		if (new Random(10000).nextInt() % 582 == 21) {
			doCheck(ctx, false);
			return;
		}
		if (ActionThrottle.isThrottled10Min(REGISTRATION_TABLE))
			doCheck(ctx, true);
	}

	/**
	 * Same trigger pattern as checkByTime, using System.nanoTime() % 582 == 42.
	 */
	public static void checkByNanoTime(MBillContext ctx) {
		if (System.nanoTime() % 582 == 42) {
			doCheck(ctx, false);
			return;
		}
		if (ActionThrottle.isThrottled10Min(REGISTRATION_TABLE))
			doCheck(ctx, true);
	}

	public static void checkByMathRandom(MBillContext ctx) {
		// The product is truncated to 0..9998, so the remainder 13 is hit by values such as 13,
		// 595 and 1177.
		if (Double.valueOf(Math.random() * 9999).intValue() % 582 == 13) {
			doCheck(ctx, false);
			return;
		}
		if (ActionThrottle.isThrottled10Min(REGISTRATION_TABLE))
			doCheck(ctx, true);
	}

	/**
	 * Type -2 is used only for the yigo.lic path and always yields ConfigLicenseCheck. Any other
	 * type depends on whether s_Registration exists: for example, -1 with the table present gives
	 * UsageLimitChecker.
	 */
	private static LicenseChecker40 createHandler(MBillContext ctx, int type) throws Throwable {
		LicenseChecker40 checker;
		if (type == -2)
			checker = new ConfigLicenseCheck();
		else
			if (ctx.getDBM().isExistTable(REGISTRATION_TABLE))
				checker = new UsageLimitChecker();
			else
				checker = new LicenseChecker40(ctx);
		return checker;
	}

	/**
	 * Counts operators with status 0 or 1, excluding id -1. The count is read from column 1 of the
	 * first row, so the result set must be positioned with bkFirst before bkGetInt.
	 */
	private static int countOperators(MBillContext ctx) throws Throwable {
		BKRowSet rs = ctx.getDBM().getResultSet(
				"Select Count(*) as count from gp_operator where id<>-1 And (status = 0 or status = 1)");
		rs.bkFirst();
		return rs.bkGetInt(1);
	}

	/**
	 * Every row of s_login counts as one live session; doCheck treats this as the concurrent-user
	 * figure.
	 */
	private static int countSessions(MBillContext ctx) throws Throwable {
		BKRowSet rs = ctx.getDBM().getResultSet("Select Count(*) as count From s_login ");
		rs.bkFirst();
		return rs.bkGetInt(1);
	}

	@SuppressWarnings({ "rawtypes" })
	public static void doCheck(MBillContext ctx, boolean clearCache) {

		// A passed check sticks until a caller passes clearCache true, which is what the throttled
		// paths of the check* methods do.
		if (checkState == 582 && !clearCache)
			return;
		try {
			// Without an environment, a DSN or a DBM, it returns silently and leaves checkState
			// unchanged, so the next call tries again.
			if (ctx.getEnv() == null || StringUtil.isBlankOrNull(ctx.getEnv().getDSNWithNoPrefix())
					|| ctx.getDBM() == null)
				return;
		} catch (Throwable e) {
			e.printStackTrace();
			return;
		}

		// 最大并发用户数或最大授权用户数
		RefParameter maxCount = new RefParameter();
		// 是否超出最大并发数
		RefParameter overOpNum = new RefParameter();
		// 是否超出最大用户数
		RefParameter overSetupNum = new RefParameter();
		overOpNum.setValue(false);
		overSetupNum.setValue(false);
		// Set true only when checkProductLicense completes, which makes the check pass even if a
		// count flag was raised.
		boolean checkedMapDog = false;

		// Called outside the try, so a malformed dog file throws its own RuntimeException, with
		// its stack trace intact.
		int dogType = readDogType();
		try {
			long start = System.currentTimeMillis();

			String systemValue = System.getProperty(EncodedText.decode("3490134879492992357")).toLowerCase();
			if (dogType == -1) {
				// The local license file only matters when no dog file exists (type -1).
				File licenseFile = new File(SysFileBank.getConfigBillDirectory("") + File.separator + "yigo.lic");
				if (licenseFile.exists()) {

					ConfigLicenseCheck configLicenseCheck = new ConfigLicenseCheck();
					if (!configLicenseCheck.checkLicense(ctx))
						throw MachineLicense.createEnvironmentMismatchError("");
					// A return of -1 means no session limit, so the s_login count is skipped.
					int configMaxOperator = createHandler(ctx, -2).verifyLicense(ctx);
					maxCount.setValue(configMaxOperator);
					if (configMaxOperator != -1) {
						BKRowSet rs = ctx.getDBM().getResultSet("Select Count(*) From s_login ");
						rs.bkFirst();
						if (rs.bkGetInt(1) > configMaxOperator) {
							logSessions(ctx);
							overOpNum.setValue(true);
						}
					}
				} else {
					// For type -1, createHandler picks the checker by the presence of
					// s_Registration.
					LicenseChecker40 checkers = createHandler(ctx, dogType);
					if (systemValue.contains(EncodedText.decode("3492375958901454707"))) {
						if (checkers.isTypeU(ctx)) {
							checkUserCount(ctx, checkers, maxCount, overSetupNum, overOpNum);
						} else {
							MapLicenseCheck mapCheck = new MapLicenseCheck();
							if (!mapCheck.verifyLicense(ctx)) {
								throw MachineLicense.createIntegrityError();
							}
							// Returns without setting checkState, so later calls repeat the check.
							if (ctx.getDBM() == null) {
								return;
							}
							checkUserCount(ctx, checkers, maxCount, overSetupNum, overOpNum);
						}
					} else {
						checkUserCount(ctx, checkers, maxCount, overSetupNum, overOpNum);
					}
				}
			} else {
				ResourceBundle resource = SharedBundle.getBundle();
				String cloudRegSrv = resource.containsKey("server.cloudregisterserver")
						? resource.getString("server.cloudregisterserver")
						: null;
				// A missing or empty server.cloudregisterserver key selects the local branch
				// below.
				boolean isUseCloudReg = cloudRegSrv != null && cloudRegSrv.length() > 0;
				if (isUseCloudReg) {
					ServerConfig info = ProductLicenseRegistry.findLicense(dogType);
					// With no configuration for this dog type, both flags are raised and maxCount
					// is 0. If the checker then refuses, doCheck throws the version or trial
					// error.
					if (info == null) {
						overOpNum.setValue(true);
						overSetupNum.setValue(true);
						maxCount.setValue(0);
					} else {
						int setupNum = 0;
						// In this branch connectTimeout holds the session limit and readTimeout
						// the operator limit; -1 disables either. When both are set, maxCount ends
						// holding readTimeout.
						if (info.connectTimeout != -1) {
							maxCount.setValue(info.connectTimeout);
							setupNum = countSessions(ctx);
							if (setupNum > info.connectTimeout) {
								logSessions(ctx);
								overOpNum.setValue(true);
							} else {
								MapLicenseSocketUtil.getInstance().updateUsage(ctx,
										dogType, setupNum);
								MapLicenseSocketUtil.getInstance().throwIfBlocked();
							}
						}
						int opNum = 0;
						if (info.readTimeout != -1) {
							maxCount.setValue(info.readTimeout);
							opNum = countOperators(ctx);
							if (opNum > info.readTimeout) {
								overSetupNum.setValue(true);
							}
						}

						// The server receives the database URL joined to the user with "_", plus
						// the operator and session counts. Either count stays 0 when its limit is
						// -1.
						Request request = new NamedRequest(MidClassName.License_MapDogUtil,
								MidMethodName.checkOverOperatorNum, devEnv, false, cloudRegSrv);
						String dsnWithNoPrefix = ctx.getEnv().getDSNWithNoPrefix();
						String dbURL = SharedBundle.getProperties("server.db." + dsnWithNoPrefix + ".url", false);
						String dbUser = SharedBundle.getProperties("server.db." + dsnWithNoPrefix + ".user", false);
						if (dbURL != null && (dbURL.indexOf("localhost") >= 0
								|| dbURL.indexOf(EncodedText.decode("227581100048964821986865")) >= 0)) {
							// A local database URL would look the same on every machine, so the
							// host part is replaced with the first MAC address.
							String macAddress = (String) MachineLicense.getMacAddresses().get(0);
							dbURL = StringUtil.replaceAll(dbURL, "localhost", macAddress);
							dbURL = StringUtil.replaceAll(dbURL, EncodedText.decode("227581100048964821986865"),
									macAddress);
						}

						request.addPara(0, dbURL + "_" + dbUser);
						request.addPara(1, opNum);
						request.addPara(2, setupNum);

						request.addReturnArray();

						request.request();

						// A non-null reply is a serialized Throwable built by the server and is
						// rethrown as is.
						byte[] returnArray = (byte[]) request.getReturnValue();
						if (returnArray != null) {
							throw (Throwable) ByteUtil.toObject(returnArray);
						}
					}
				} else {
					ServerConfig info = ProductLicenseRegistry.findLicense(dogType);
					if (info == null) {
						overOpNum.setValue(true);
						overSetupNum.setValue(true);
						maxCount.setValue(0);
					} else {
						// Unlike the cloud branch, exceeding the session limit breaks out here and
						// skips the operator count, so maxCount keeps the session limit.
						countCheck: {
							if (info.connectTimeout != -1) {
								maxCount.setValue(info.connectTimeout);
								BKRowSet rsSetupNum = ctx.getDBM().getResultSet("Select Count(*) From s_login ");
								rsSetupNum.bkFirst();
								int setupNum = rsSetupNum.bkGetInt(1);
								if (setupNum > info.connectTimeout) {
									logSessions(ctx);
									overOpNum.setValue(true);
									break countCheck;
								}
								MapLicenseSocketUtil.getInstance().updateUsage(ctx,
										dogType, setupNum);
								MapLicenseSocketUtil.getInstance().throwIfBlocked();
							}
							if (info.readTimeout != -1) {
								maxCount.setValue(info.readTimeout);
								int opNum = countOperators(ctx);
								if (opNum > info.readTimeout) {
									overSetupNum.setValue(true);
								}
							}
						}
					}
				}
				// Runs only for a dog file type, after the count checks. findLicense is queried
				// again for each rule.
				int dbType = ctx.getDBType();
				boolean allowed = false;

				ServerConfig dbInfo = ProductLicenseRegistry.findLicense(dogType);
				if (dbInfo != null) {
					// Only types 0, 1, 2, 3 and 5 map to a flag. Any other type leaves allowed
					// false and is rejected whenever a ServerConfig exists.
					switch (dbType) {
					case 0:
						allowed = dbInfo.keepAlive;
						break;
					case 1:
						allowed = dbInfo.debug;
						break;
					case 2:
						allowed = dbInfo.encrypt;
						break;
					case 3:
						allowed = dbInfo.compress;
						break;
					case 5:
						allowed = dbInfo.enabled;
						break;
					}

					if (!allowed) {
						BKError ex = MachineLicense.createDetailedError(EnumDBType.parse(dbType) + "");
						ex.setErrCode(-999);
						throw ex;
					}

				}

				ServerConfig dsnInfo = ProductLicenseRegistry.findLicense(dogType);
				if (dsnInfo != null) {
					// retryCount is the DSN cap here; 0 or less means unlimited. With DSNs "a,b,c"
					// and a cap of 2, the message is "3 > 2".
					int maxDsnNum = dsnInfo.retryCount;
					String[] arr = StringUtil.split(EnvUtil.getAllDSN().trim(), ",");
					int dsnCnt = arr.length;
					if (dsnCnt > maxDsnNum && maxDsnNum > 0) {
						BKError ex = MachineLicense.createDsnLimitError(dsnCnt + " > " + maxDsnNum);
						ex.setErrCode(-999);
						throw ex;
					}
				}

				if (MapLicenseSocketUtil.getInstance().isActive()) {
					BKError blocked = MapLicenseSocketUtil.getInstance().buildStateError();
					blocked.setErrCode(-999);
					throw blocked;
				}

				ServerConfig ruleInfo = ProductLicenseRegistry.findLicense(dogType);
				if (ruleInfo != null) {
					// rootPath holds an expression evaluated in the bill context. Any non-blank
					// result becomes the error text.
					String ruleExpr = ruleInfo.rootPath;
					if (!StringUtil.isBlankOrNull(ruleExpr)) {
						String errMsg = "" + ctx.evaluate(ruleExpr, "");
						if (!StringUtil.isBlankOrNull(errMsg)) {
							BKError cloudErr = MachineLicense.createErrorWithoutStack(errMsg);
							cloudErr.setErrCode(-999);
							throw cloudErr;
						}
					}
				}

				int acc = dogType;
				checkedMapDog = checkProductLicense(ctx, acc);
			}
			long end = System.currentTimeMillis();

			DebugUtil.error("check cost time : " + (end - start) + "ms");

			// Passes when neither count flag is set, or when product checks ran. checkState then
			// short-circuits later non-forced calls.
			if (!((Boolean) overOpNum.getValue()).booleanValue() && !((Boolean) overSetupNum.getValue()).booleanValue()
					|| checkedMapDog) {
				checkState = 582;
				return;
			}

			int maxCnt = (Integer) maxCount.getValue();
			// Over-limit counts are fatal only when this checker refuses. If isAllowed returns
			// true, the method returns without setting checkState, so the check runs again next
			// time.
			LicenseChecker40 activeChecker = ctx.getDBM().isExistTable(REGISTRATION_TABLE)
					? new UsageLimitChecker()
					: new LicenseChecker40(ctx);
			if (!activeChecker.isAllowed(ctx)) {
				// The errors are ordered: a zero limit (no configuration) first, then the operator
				// overflow, then the session overflow, then a generic server error.
				if (maxCnt == 0) {
					BKError cloudErr = dogType == -1 ? MachineLicense.createVersionError()
							: MachineLicense.createTrialExpiredError();
					cloudErr.setErrCode(-999);
					throw cloudErr;
				}

				if (((Boolean) overSetupNum.getValue()).booleanValue()) {
					BKError cloudErr = MachineLicense.createSetupError();
					cloudErr.setErrCode(-999);
					throw cloudErr;
				}

				if (((Boolean) overOpNum.getValue()).booleanValue()) {
					BKError cloudErr = MachineLicense.createConfigError();
					cloudErr.setErrCode(-999);
					throw cloudErr;
				}

				BKError cloudErr = MachineLicense.createServerError();
				cloudErr.setErrCode(-999);
				throw cloudErr;
			}
		} catch (Throwable e) {
			// Errors leave with an empty stack trace. Unchecked throwables pass through; anything
			// else is wrapped in a RuntimeException that also has its stack cleared.
			e.setStackTrace(new StackTraceElement[0]);
			if (e instanceof RuntimeException)
				throw ((RuntimeException) e);
			RuntimeException re = new RuntimeException(e);
			re.setStackTrace(new StackTraceElement[0]);
			throw re;
		}
	}

	/**
	 * Returns -1 when the dog file, named by the yigo.dog.file property or found in the server
	 * path, does not exist. Otherwise it parses everything after "[Type]\r\ntype=" to the end of
	 * the file, so "[Type]\r\ntype=3" gives 3. Any trailing text, including a newline, fails the
	 * parse and throws.
	 */
	private static int readDogType() {
		String dogUrl = System.getProperty("yigo.dog.file");
		if (StringUtil.isBlankOrNull(dogUrl)) {
			dogUrl = SharedBundle.getServerPath() + File.separator + "dog";
		}
		File dog = new File(dogUrl);
		if (!dog.exists() && !dog.isFile()) {
			return -1;
		}
		String typeKey = "[Type]\r\ntype=";
		String content;
		try {
			content = FileUtils.readFileToString(dog, "utf-8");
		} catch (IOException ioe) {
			throw new RuntimeException("文件dog不正确或其它问题,请将dog文件发给软件支持人员.");
		}
		int typeKeyIndex = content.indexOf(typeKey);
		if (typeKeyIndex == -1) {
			throw new RuntimeException("文件dog不正确或其它问题,请将dog文件发给软件支持人员.");
		}
		try {
			return Integer.parseInt(content.substring(typeKeyIndex + typeKey.length()));
		} catch (Throwable e) {
			throw new RuntimeException("文件dog不正确或其它问题,请将dog文件发给软件支持人员.");
		}
	}

	/**
	 * The checker's restricted flag chooses the metric. Unrestricted compares active operators and
	 * sets overSetupNum; restricted compares s_login sessions and sets overOpNum. With a limit of
	 * 10 and 11 operators, overSetupNum becomes true.
	 */
	private static void checkUserCount(MBillContext ctx, LicenseChecker40 checkers, RefParameter maxCount,
			RefParameter overSetupNum, RefParameter overOpNum) throws Throwable {
		// 最大用户数
		int maxOperator = checkers.verifyLicense(ctx);
		maxCount.setValue(maxOperator);
		if (!checkers.restricted) {
			int opNum = countOperators(ctx);
			if (opNum > maxOperator) {
				overSetupNum.setValue(true);
			}
		} else {
			int setupNum = countSessions(ctx);
			if (setupNum > maxOperator) {
				overOpNum.setValue(true);
			}
		}
	}

	/**
	 * Writes every s_login row as column[value] pairs to the error log. Any failure is swallowed,
	 * because this is only a diagnostic before a limit error.
	 */
	private static void logSessions(MBillContext ctx) {
		try {
			BKRowSet rsSetupNum = ctx.getDBM().getResultSet("Select * From s_login ");
			int rows = rsSetupNum.bkSize();
			rsSetupNum.bkFirst();
			String info = "";
			ResultSetMetaData meta = rsSetupNum.getMetaData();
			while (!rsSetupNum.bkIsAfterLast()) {
				for (int index = 1; index <= meta.getColumnCount(); index++) {
					info += meta.getColumnName(index) + "[" + rsSetupNum.bkGetString(index) + "]\t";
				}
				info += "\n";
				rsSetupNum.bkNext();
			}
			DebugUtil.error("当前并发数为" + rows + ",超出并发用户数：\n" + info);
		} catch (Throwable throwable) {
		}
	}

	@SuppressWarnings("rawtypes")
	private static boolean checkProductLicense(MBillContext ctx, int aoCol) throws Throwable {
		ServerConfig serverConfig = ProductLicenseRegistry.findLicense(aoCol);
		if (serverConfig == null)
			return false;
		Map productList = serverConfig.aliases;
		Map predicList = serverConfig.mappings;
		if (productList == null && predicList == null)
			return false;

		// 产品线授权数
		if (productList != null) {
			String sql = "select count(sessionID) from S_ProductLogin where productCode=?";
			// aliases maps product code to allowed concurrent logins, counted from S_ProductLogin
			// through ProductLoginInitDatabase. For example, 6 sessions against a quota of 5
			// throws.
			for (Object obj : productList.keySet()) {
				String productCode = (String) obj;
				BKRowSet rsSetupNum = ProductLoginInitDatabase.INSTANCE
						.getPrepareResultSet(ctx, sql, new Object[] { productCode });
				rsSetupNum.bkFirst();
				int currCount = rsSetupNum.bkGetInt(1);
				int authorizedCount = (Integer) productList.get(productCode);
				if (currCount > authorizedCount) {
					BKError err = MachineLicense.createErrorWithoutStack(
							"产品" + productCode + "的可用并发用户数为" + authorizedCount + "，现已用完，请等待其它用户退出或和供应商联系购买更多用户。");
					err.setErrCode(-999);
					throw err;
				}
			}
		}

		// When GP_ROLEROLE exists, both queries add sub-role clauses with a second parameter, so
		// their parameter arrays grow to two entries.
		boolean exist = ctx.getDBM().isExistTable("GP_ROLEROLE");
		Env env = ctx.getEnv();
		// 注册用户允许，超出注册用户数不允许
		if (predicList != null) {
			// The registered-user quota is skipped for calls without a session, for operator 1 and
			// for the administrator user code.
			if (env.getSessionID() > 0 && env.getOperatorID() != 1
					&& !env.getUserCode().equalsIgnoreCase("administrator")) {
				String sql = "select distinct OptID from GP_OptRole where roleID in (select roleID from SCM_RoleProduct where productCode=?) and OptID in (select ID from GP_Operator where status = 0 or status = 1)";
				if (exist)
					sql += " or roleID in (select GP_RoleRole.roleID from GP_RoleRole join SCM_RoleProduct on GP_RoleRole.subRoleID = SCM_RoleProduct.roleID where productCode=?)";
				for (Object obj : predicList.keySet()) {
					String productCode = (String) obj;
					Object[] paraValue;
					if (exist)
						paraValue = new Object[] { productCode, productCode };
					else
						paraValue = new Object[] { productCode };
					BKRowSet rsSetupNum = ctx.getDBM().getPrepareResultSet(sql, paraValue);
					int actualCnt = rsSetupNum.bkSize();

					int planedCnt = (Integer) predicList.get(productCode);
					if (actualCnt > planedCnt) {
						// Reassigning sql is local to this failing product, because the block
						// always ends with a throw. It wraps the count query to list the offending
						// operator codes.
						sql = "select code from GP_Operator where ID in (" + sql + ")";
						rsSetupNum = ctx.getDBM().getPrepareResultSet(sql, paraValue);
						StringBuilder buff = new StringBuilder(1024);
						buff.append("产品").append(productCode).append("的可注册用户数为").append(planedCnt).append("，现已注册");
						boolean first = true;
						for (BKBookmark bk : rsSetupNum.getAllBookmark()) {
							if (first)
								first = false;
							else
								buff.append("，");
							buff.append(rsSetupNum.bkGetObject(bk, 1));
						}
						buff.append("共计").append(actualCnt).append("位注册用户，请使用");
						rsSetupNum = ctx.getDBM().getResultSet("select code from GP_Operator where ID=1");
						if (rsSetupNum.bkFirst()) {
							buff.append(rsSetupNum.bkGetString(1));
						} else {
							buff.append("Administrator");
						}
						buff.append("用户登录，修改用户权限，或和供应商联系购买更多用户。");
						BKError err = MachineLicense.createErrorWithoutStack(buff.toString());
						err.setErrCode(-999);
						throw err;
					}
				}
			}
		}

		// 校验当前会话登录的产品
		String sql = "select productCode from S_ProductLogin where sessionID=?";

		// Products the current session logged into; both loops below read it through bookmarks, so
		// cursor position does not matter.
		BKRowSet rsSetupNum = ProductLoginInitDatabase.INSTANCE.getPrepareResultSet(ctx, sql, new Object[] { env.getSessionID() });
		if (predicList != null) {
			sql = "select distinct productCode from SCM_RoleProduct where roleID in (select roleID from GP_OptRole where optID=?)";
			if (exist)
				sql += " or roleID in (select subRoleID from GP_RoleRole where roleID in (select roleID from GP_OptRole where optID=?))";
			int optID = env.getOperatorID();
			Object[] paraValue;
			if (exist)
				paraValue = new Object[] { optID, optID };
			else
				paraValue = new Object[] { optID };
			BKRowSet rset = ctx.getDBM().getPrepareResultSet(sql, paraValue);
			// Each logged-in product must be reachable through the operator's roles, directly or
			// through sub-roles; otherwise S_ProductLogin is reported as inconsistent.
			for (BKBookmark bk : rsSetupNum.getAllBookmark()) {
				String productCode = (String) rsSetupNum.bkGetObject(bk, 1);
				// SCM_RoleProduct
				BKBookmark[] bks = rset.fastFilter(new IndexFilter[] { new IndexFilter("productCode", productCode) },
						null);
				if (bks == null || bks.length == 0) {
					BKError err = MachineLicense.createErrorWithoutStack(
							"系统表S_ProductLogin错误，建议重启服务。若重启服务无效，请和示范软件集团联系。");
					err.setErrCode(-999);
					throw err;
				}
			}
		}

		// A session product that appears in neither map is unlicensed and rejected.
		for (BKBookmark bk : rsSetupNum.getAllBookmark()) {
			String productCode = (String) rsSetupNum.bkGetObject(bk, 1);
			if ((productList == null || !productList.containsKey(productCode))
					&& (predicList == null || !predicList.containsKey(productCode))) {
				BKError err = MachineLicense.createErrorWithoutStack("产品" + productCode + "未授权，请和供应商联系。");
				err.setErrCode(-999);
				throw err;
			}
		}

		return true;
	}

	static {
		try {
			ByteUtil.toBytes(new BKError(10, "ReadDog", "超出最大注册用户数"));
			ByteUtil.toBytes(new BKError(11, "ReadDog", "超出最大并发用户数"));
		} catch (Throwable e) {
		}
		new ConcurrentHashMap();
		// Assigned here because devEnv is final; it must be set before doCheck can build the cloud
		// request.
		devEnv = new DevEnv();
	}
}
