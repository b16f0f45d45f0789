/*
 * Enforces license limits for a bill context by counting users and sessions in the database
 * against limits from a license source, throwing a BKError or RuntimeException when a limit is
 * broken. The two public entry points sample or throttle calls and pass control to
 * runLicenseCheck. That method reads the dog file to choose a path: a license file or registration
 * check when no dog file exists, otherwise a product configuration checked locally or through a
 * remote register server. Limits and over-limit flags come back through shared RefParameter
 * holders. A passing check sets the static checkState to 856, after which unforced calls return at
 * once.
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

public final class LicenseChecker49 {
	/**
	 * 检查状态 856=正常
	 */
	private static int checkState = 854;

	/**
	 * Shared environment handed to every remote request built in checkLicenseSocket.
	 */
	private static final Env devEnv; //开发环境

	static {
		// Any failure while serializing these two errors is ignored, so class loading still
		// completes.
		try {
			ByteUtil
					.toBytes(new BKError(10, "ReadDog", "超出最大注册用户数"));
			ByteUtil
					.toBytes(new BKError(11, "ReadDog", "超出最大并发用户数"));
		} catch (Throwable e) {
		}
		new ConcurrentHashMap<>();
		devEnv = new DevEnv();
	}

	/**
	 * Package-private and empty; every member is static, so no instance is needed.
	 */
	LicenseChecker49() {
	}

	/**
	 * 验证License
	 */
	public static void checkLicense(MBillContext context) {
		// An unforced check runs only when the hash code leaves remainder 30, for example 886 %
		// 856 = 30. Otherwise a forced check runs, ignoring checkState, when
		// ActionThrottle.isThrottled10Min returns true for the registration key.
		int sample = context.hashCode() % 856;

		if (sample == 30) {
			runLicenseCheck(context, false);
		} else if (ActionThrottle.isThrottled10Min("s_Registration")) {
			runLicenseCheck(context, true);
		}
	}

	public static void checkLicenseSampled(MBillContext context) {
		// The seed is a truncated random number from 0 to 9998, and only 12 values (13, 869, 1725,
		// and so on up to 9429) give remainder 13. Each call therefore has about a 0.12% chance of
		// an unforced check; otherwise the same throttled forced check as in checkLicense applies.
		int seed = Double.valueOf(Math.random() * 9999).intValue();

		if (seed % 856 == 13) {
			runLicenseCheck(context, false);
		} else if (ActionThrottle.isThrottled10Min("s_Registration")) {
			runLicenseCheck(context, true);
		}
	}

	/**
	 * Type -2 always gives LicenseCheck7. Any other type gives LicenseValidator when the
	 * s_Registration table exists, otherwise a LicenseManager2 built from the context.
	 */
	private static LicenseManager2 selectChecker(MBillContext context, int dogType)
			throws Throwable {
		LicenseManager2 impl;

		if (dogType == -2) {
			impl = new LicenseCheck7();
		} else if (context.getDBM().isExistTable("s_Registration")) {
			impl = new LicenseValidator();
		} else {
			impl = new LicenseManager2(context);
		}

		return impl;
	}

	/**
	 * Counts operators whose id is not -1 and whose status is 0 or 1. The query returns a single
	 * count row, read from column 1.
	 */
	private static int countOperators(MBillContext context)
			throws Throwable {
		BKRowSet rs = context.getDBM().getResultSet(
				"Select Count(*) as count from gp_operator where id<>-1 And (status = 0 or status = 1)");
		rs.bkFirst();
		return rs.bkGetInt(1);
	}

	/**
	 * Counts every row in s_login, one per login session.
	 */
	private static int countLoginSessions(MBillContext context)
			throws Throwable {
		BKRowSet rs = context.getDBM().getResultSet(
				"Select Count(*) as count From s_login ");
		rs.bkFirst();
		return rs.bkGetInt(1);
	}

	private static void runLicenseCheck(final MBillContext context, boolean forceMode) {
		// Once a check has passed, unforced calls skip all database work; forced calls always run
		// again.
		if (checkState == 856 && !forceMode) {
			return;
		}
		try {
			// Without an environment, a DSN or a database manager, the check returns silently, and
			// errors while testing these are only printed, so the caller is never blocked here.
			if (context.getEnv() == null || StringUtil.isBlankOrNull(context.getEnv().getDSNWithNoPrefix()) || context.getDBM() == null) {
				return;
			}
		} catch (Throwable e) {
			e.printStackTrace();
			return;
		}

		final RefParameter<Integer> maxUsersDs = new RefParameter<Integer>();
		final RefParameter<Boolean> overConcurrencyLimit = new RefParameter<Boolean>();
		final RefParameter<Boolean> overFunctionLimit = new RefParameter<Boolean>();

		// Both flags start false, and branches below only ever set them to true. The limit holder
		// is filled by whichever branch runs.
		overConcurrencyLimit.setValue(false);
		overFunctionLimit.setValue(false);

		boolean needProductCheck = false;
		// -1 means no dog file was found, which selects the license-file or registration path
		// below.
		int dogType = readDogType();

		try {
			long t = System.currentTimeMillis();
			// The property name comes from Base34Codec8.decodeText. The lowercased value is
			// searched below to decide whether the extra LicenseVerifier2 step runs.
			String serverProperty = System.getProperty(Base34Codec8.decodeText("3490134879492992357"));
			serverProperty = serverProperty.toLowerCase();

			if (dogType == -1) {
				// A license file in the bill config directory takes priority: LicenseCheck7 must
				// accept it. The -2 checker then supplies the session cap, where -1 means sessions
				// are not counted.
				File lic = new File(SysFileBank.getConfigBillDirectory("") + File.separator + "yigo.lic");
				if (lic.exists()) {
					LicenseCheck7 licSrv = new LicenseCheck7();
					if (!licSrv.checkLicense(context)) {
						throw LicenseInvaildException.invalidLicenseFile("");
					}

					LicenseManager2 license = selectChecker(context, -2);
					int maxLoginSessionNum = license.verifyLicense(context);
					maxUsersDs.setValue(maxLoginSessionNum);
					if (maxLoginSessionNum != -1) {
						BKRowSet rs = context.getDBM().getResultSet("Select Count(*) From s_login ");
						rs.bkFirst();
						int nLoginSession = rs.bkGetInt(1);
						if (nLoginSession > maxLoginSessionNum) {
							logConcurrentUsers(context);
							overConcurrencyLimit.setValue(true);
						}
					}
				} else {
					// Without a license file, the registration or manager checker is used. When
					// the server property contains the second decoded token and the license is not
					// an upgrade license, LicenseVerifier2 must pass before users are counted.
					LicenseManager2 lmc = selectChecker(context, dogType);
					if (serverProperty.contains(Base34Codec8.decodeText("3492375958901454707"))) {
						if (lmc.isUpgradeLicense(context) == false) {
							LicenseVerifier2 checker = new LicenseVerifier2();
							if (!checker.verifyLicense(context)) {
								throw LicenseInvaildException.verifyFailed();
							}

							// Returning here leaves checkState unchanged, so the next call checks
							// again.
							if (context.getDBM() == null) {
								return;
							}
						}
						checkUserCount(context, lmc, maxUsersDs, overFunctionLimit, overConcurrencyLimit);

					} else {
						checkUserCount(context, lmc, maxUsersDs, overFunctionLimit, overConcurrencyLimit);
					}
				}
			} else {
				// With a dog file, a non-empty server.cloudregisterserver entry selects the remote
				// socket check; otherwise limits are checked only against the local database.
				ResourceBundle bundle = SharedBundle.getBundle();
				String serverName = bundle
						.containsKey("server.cloudregisterserver")
						? bundle.getString("server.cloudregisterserver")
						: null;
				boolean isCloudSocketMode = serverName != null
						&& serverName.length() > 0;
				if (isCloudSocketMode) {
					checkLicenseSocket(context, serverName, dogType,
							overConcurrencyLimit, overFunctionLimit,
							maxUsersDs);
				} else {
					checkLicenseDbMode(context, dogType,
							overConcurrencyLimit, overFunctionLimit,
							maxUsersDs);
				}
				// A true result means per-product limits were applied, which suppresses the
				// general over-limit errors below.
				needProductCheck = checkCommonFunctionLimits(context, dogType);
			}
			long time = System.currentTimeMillis() - t;
			DebugUtil.error("check cost time : " + time + "ms");

			// Errors are raised only if the flags are set, no product check applied, and
			// isWithinLimit also fails. The order is: limit 0 means no license (a file or dog
			// variant by dogType), then too many registered users, then too many concurrent users,
			// then a generic over-limit. Each error carries code -999.
			if ((overConcurrencyLimit.getValue() || overFunctionLimit.getValue()) && !needProductCheck) {
				int maxOK = maxUsersDs.getValue();

				LicenseManager2 manager = null;
				if (context.getDBM().isExistTable("s_Registration")) {
					manager = new LicenseValidator();
				} else {
					manager = new LicenseManager2(context);
				}

				if (manager.isWithinLimit(context) == false) {
					if (maxOK == 0) {
						BKError ex;
						if (dogType == -1) {
							ex = LicenseInvaildException.noLicense();
						} else {
							ex = LicenseInvaildException.noDogLicense();
						}
						ex.setErrCode(-999);
						throw ex;
					}

					if (overFunctionLimit.getValue()) {
						BKError ex = LicenseInvaildException.overRegisteredUsers();
						ex.setErrCode(-999);
						throw ex;
					}

					if (overConcurrencyLimit.getValue()) {
						BKError ex = LicenseInvaildException.overConcurrentUsers();
						ex.setErrCode(-999);
						throw ex;
					}

					BKError ex = LicenseInvaildException.overLimit();
					ex.setErrCode(-999);
					throw ex;
				}
			} else {
				// Reached when no flag was set or a product check applied; later unforced calls
				// then return early.
				checkState = 856;
			}

		} catch (Throwable e) {
			// Stack traces are cleared on the error and on any wrapper. RuntimeExceptions pass
			// through unchanged, while checked throwables are wrapped so callers see only
			// unchecked exceptions.
			e.setStackTrace(new StackTraceElement[0]);
			if (e instanceof RuntimeException) {
				throw (RuntimeException) e;
			}
			RuntimeException wrapped = new RuntimeException(e);
			wrapped.setStackTrace(new StackTraceElement[0]);
			throw wrapped;
		}
	}

	/**
	 * The dog path comes from the yigo.dog.file property, falling back to a file named dog in the
	 * server path. Everything after the "[Type]\r\ntype=" marker up to the end of the file must
	 * parse as an int: "…type=5" gives 5, but trailing text such as a line break fails parsing and
	 * raises the same error as a missing marker. No file gives -1.
	 */
	private static int readDogType() {
		String fileName = System.getProperty("yigo.dog.file");
		if (StringUtil.isBlankOrNull(fileName)) {
			fileName = SharedBundle.getServerPath() + File.separator + "dog";
		}
		File dog = new File(fileName);
		if (dog.exists() || dog.isFile()) {
			String content;
			try {
				content = FileUtils.readFileToString(dog, "utf-8");
			} catch (IOException ex) {
				throw new RuntimeException("文件dog不正确或其它问题,请将dog文件发给软件支持人员.");
			}
			String TypeKey = "[Type]\r\ntype=";
			int k = content.indexOf(TypeKey);
			if (k != -1) {
				try {
					return Integer.parseInt(content.substring(k + TypeKey.length()));
				} catch (Throwable ex) {
				}
			}
			throw new RuntimeException("文件dog不正确或其它问题,请将dog文件发给软件支持人员.");
		}
		return -1;
	}

	/**
	 * Without a product config for the dog type, both flags are set and the limit becomes 0, which
	 * later yields the no-license error. majorVersion caps login sessions and minorVersion caps
	 * active operators; -1 skips that cap.
	 */
	private static void checkLicenseDbMode(
			MBillContext context, int dogType,
			RefParameter<Boolean> overConcurrencyLimit,
			RefParameter<Boolean> overFunctionLimit,
			RefParameter<Integer> maxUsersDs) throws Throwable {
		SerializedConfig2 productConfig = ProductLicenseRegistry
				.findConfig(dogType);
		if (productConfig == null) {
			overConcurrencyLimit.setValue(true);
			overFunctionLimit.setValue(true);
			maxUsersDs.setValue(0);
		} else {
			int ck = productConfig.majorVersion;
			if (ck != -1) {
				maxUsersDs.setValue(ck);
				String sql = "Select Count(*) From s_login ";
				BKRowSet rs = context.getDBM().getResultSet(sql);
				rs.bkFirst();
				int nLoginSession = rs.bkGetInt(1);
				if (nLoginSession > ck) {
					logConcurrentUsers(context);
					overConcurrencyLimit.setValue(true);
					// 超出并发数时不再检查注册用户数
					return;
				} else {
					// Within the session cap, the session count is reported to
					// MapLicenseSocketUtil, and throwIfBlocked may end the check with its own
					// error.
					MapLicenseSocketUtil.getInstance().updateUsage(context,
							dogType, nLoginSession);
					MapLicenseSocketUtil.getInstance().throwIfBlocked();
				}
			}
			// When both caps are present, the limit holder ends with the operator cap, overwriting
			// the session cap.
			ck = productConfig.minorVersion;
			if (ck != -1) {
				maxUsersDs.setValue(ck);
				int configLimit = countOperators(context);
				if (configLimit > ck) {
					overFunctionLimit.setValue(true);
				}
			}
		}
	}

	/**
	 * Applies the same session and operator caps as the database mode, but continues past a
	 * session overrun. It then always sends the DSN's URL and user, the operator count and the
	 * session count to the register server. Counts stay 0 when their cap is -1.
	 */
	private static void checkLicenseSocket(MBillContext context,
			final String serverName, int dogType,
			final RefParameter<Boolean> overConcurrencyLimit,
			final RefParameter<Boolean> overFunctionLimit,
			final RefParameter<Integer> maxUsersDs) throws Throwable {
		SerializedConfig2 productConfig = ProductLicenseRegistry
				.findConfig(dogType);

		if (productConfig == null) {
			overConcurrencyLimit.setValue(true);
			overFunctionLimit.setValue(true);
			maxUsersDs.setValue(0);
		} else {
			Request remoteRequest = null;
			int ck = 0;
			int minor = 0;
			int nLoginSession = 0;

			ck = productConfig.majorVersion;
			if (ck != -1) {
				maxUsersDs.setValue(ck);
				nLoginSession = countLoginSessions(context);
				if (nLoginSession > ck) {
					logConcurrentUsers(context);
					overConcurrencyLimit.setValue(true);
				} else {
					MapLicenseSocketUtil.getInstance().updateUsage(context,
							dogType, nLoginSession);
					MapLicenseSocketUtil.getInstance().throwIfBlocked();
				}
			}

			ck = productConfig.minorVersion;
			if (ck != -1) {
				maxUsersDs.setValue(ck);
				minor = countOperators(context);
				if (minor > ck) {
					overFunctionLimit.setValue(true);
				}
			}
			
			remoteRequest = new ImplRequest10(
					MidClassName.License_MapDogUtil,
					MidMethodName.checkOverOperatorNum, devEnv, false,
					serverName);
			String dsnName = context.getEnv().getDSNWithNoPrefix();

			String url = SharedBundle.getProperties("server.db." + dsnName
					+ ".url", false);
			String userName = SharedBundle.getProperties("server.db." + dsnName
					+ ".user", false);
			// Local host names in the URL are replaced by the first entry of listHardwareIds, so
			// different machines using a local database send different keys.
			if (url != null
					&& (url.indexOf("localhost") >= 0 || url
							.indexOf(Base34Codec8.decodeText("227581100048964821986865")) >= 0)) {
				String hostAddress = (String) LicenseInvaildException.listHardwareIds().get(0);
				url = StringUtil.replaceAll(url, "localhost", hostAddress);
				url = StringUtil.replaceAll(url, Base34Codec8.decodeText("227581100048964821986865"), hostAddress);
			}

			remoteRequest.addPara(0, url + "_" + userName);
			remoteRequest.addPara(1, minor);
			remoteRequest.addPara(2, nLoginSession);
			remoteRequest.addReturnArray();
			// A non-null reply is a serialized throwable, which is rebuilt and thrown; a null
			// reply means the server accepted the counts.
			remoteRequest.request();
			byte[] buff = (byte[]) remoteRequest.getReturnValue();
			if (buff != null) {
				throw (Throwable) ByteUtil.toObject(buff);
			}
		}
	}
	
	/**
	 * 校验数据库类型、数据源个数、登录限制和产品授权
	 */
	private static boolean checkCommonFunctionLimits(MBillContext context,
			int dogType) throws Throwable {
		// Database type codes 0, 1, 2, 3 and 5 each map to one boolean in the config. Any other
		// code leaves the result false and is rejected as an unsupported database. With no config,
		// this step is skipped.
		int dbType = context.getDBType();
		SerializedConfig2 productConfig = ProductLicenseRegistry
				.findConfig(dogType);
		if (productConfig != null) {
			boolean result = false;
			switch (dbType) {
				case 0:
					result = productConfig.enableCache;
					break;
				case 1:
					result = productConfig.debugMode;
					break;
				case 2:
					result = productConfig.useProxy;
					break;
				case 3:
					result = productConfig.useSsl;
					break;
				case 5:
					result = productConfig.autoLogin;
					break;
			}
	
			if (result == false) {
				BKError ex = LicenseInvaildException.unsupportedDatabase(EnumDBType.parse(dbType)
						+ "");
				ex.setErrCode(-999);
				throw ex;
			}
		}

		// 允许的数据库个数
		productConfig = ProductLicenseRegistry.findConfig(dogType);
		if (productConfig != null) {
			// The timeout field serves as the maximum number of data sources, and 0 or less means
			// unlimited. For example, DSNs "a,b,c" with a limit of 2 fail with the text "3 > 2".
			int maxUsersDs = productConfig.timeout;
			String dsns = EnvUtil.getAllDSN();
			String[] arr = StringUtil.split(dsns.trim(), ",");
			int len = arr.length;
			if (len > maxUsersDs && maxUsersDs > 0) {
				BKError ex = LicenseInvaildException.tooManyDataSources(len + " > " + maxUsersDs);
				ex.setErrCode(-999);
				throw ex;
			}
		}

		// An active MapLicenseSocketUtil state always ends the check with its state error.
		if(MapLicenseSocketUtil.getInstance().isActive()) {
			BKError err = MapLicenseSocketUtil.getInstance().buildStateError();
			err.setErrCode(-999);
			throw err;
		}
		
		boolean needProductCheck = false;

		// 按产品控制
		productConfig = ProductLicenseRegistry.findConfig(dogType);
		if (productConfig != null) {
			// 是否限制用户名
			String sname = productConfig.loginName;
			// loginName holds an expression evaluated in the context; any non-blank result becomes
			// the rejection message.
			if (!StringUtil.isBlankOrNull(sname)) {
				Object result = context.evaluate(sname, "");
				String msg = result + "";
				if (!StringUtil.isBlankOrNull(msg)) {
					BKError ex = LicenseInvaildException.rejected(msg);
					ex.setErrCode(-999);
					throw ex;
				}
			}

			needProductCheck = checkProductLicense(context,
					dogType);

		}
		
		return needProductCheck;
	}

	private static void checkUserCount(MBillContext context,
			LicenseManager2 lmc,
			RefParameter<Integer> maxUsersDs,
			RefParameter<Boolean> overFunctionLimit,
			RefParameter<Boolean> overConcurrencyLimit) throws Throwable {

		// The verified limit is compared with operator count when upgradeLicense is false, setting
		// the registered-user flag, and with session count when it is true, setting the
		// concurrency flag.
		int maxLoginSessionNum = lmc.verifyLicense(context);
		maxUsersDs.setValue(maxLoginSessionNum);
		if (!lmc.upgradeLicense) {
			int nOperator = countOperators(context);
			if (nOperator > maxLoginSessionNum) {
				overFunctionLimit.setValue(true);
			}
		} else {
			int nLoginSession = countLoginSessions(context);
			if (nLoginSession > maxLoginSessionNum) {
				overConcurrencyLimit.setValue(true);
			}
		}
	}

	/**
	 * Logs every s_login row as column[value] pairs at error level. Any failure is swallowed, so
	 * logging can never change the check's outcome.
	 */
	private static void logConcurrentUsers(MBillContext context) {
		try {
			String sql = "Select * From s_login ";
			BKRowSet rs = context.getDBM().getResultSet(sql);
			int count = rs.bkSize();
			rs.bkFirst();
			StringBuilder result = new StringBuilder();
			ResultSetMetaData metaData = rs.getMetaData();
			while (!rs.bkIsAfterLast()) {
				for (int i = 1; i <= metaData.getColumnCount(); i++) {
					result.append(metaData.getColumnName(i)).append("[")
							.append(rs.bkGetString(i)).append("]\t");
				}
				result.append("\n");
				rs.bkNext();
			}
			DebugUtil.error("当前并发数为" + count + ",超出并发用户数：\n" + result.toString());
		} catch (Throwable e) {
		}
	}

	/**
	 * 验证产品的license
	 */
	private static boolean checkProductLicense(MBillContext context, int dogType) throws Throwable {
		// Returns false, meaning no product check applied, when there is no config or neither
		// product map is set. sourceParams maps a product code to its concurrent-session cap;
		// targetParams maps it to its registered-operator cap.
		SerializedConfig2 productConfig = ProductLicenseRegistry.findConfig(dogType);
		if (productConfig == null) {
			return false;
		}

		Map<String, Integer> sourceParams = productConfig.sourceParams;
		Map<String, Integer> targetParams = productConfig.targetParams;
		if (sourceParams == null && targetParams == null) {
			return false; // 没有产品注册license
		}

		// 产品可用并发用户数
		if (sourceParams != null) {
			String sql = "select count(sessionID) from S_ProductLogin where productCode=?";
			Set<String> productCodes = sourceParams.keySet();
			for (String productCode : productCodes) {
				// Sessions are counted per product from S_ProductLogin; exceeding the cap rejects
				// with a message naming the product and cap.
				BKRowSet rs = ProductLoginInitDatabase.INSTANCE
						.getPrepareResultSet(context, sql, new Object[] { productCode });
				rs.bkFirst();
				int nLoginSession = rs.bkGetInt(1);
				int maxLoginSessionNum = sourceParams.get(productCode);
				if (nLoginSession > maxLoginSessionNum) {
					//您已经用完了。
					BKError ex = LicenseInvaildException.rejected("产品" + productCode + "的可用并发用户数为" + maxLoginSessionNum + "，现已用完，请等待其它用户退出或和供应商联系购买更多用户。");
					ex.setErrCode(-999);
					throw ex;
				}
			}
		}

		// When GP_ROLEROLE exists, each query also follows nested roles, which adds a second
		// placeholder, so parameter arrays repeat the code or id.
		boolean hasUserTable = context.getDBM().isExistTable("GP_ROLEROLE");

		/**
		 * 产品可注册用户数
		 */
		if (targetParams != null) {
			// Registered-user caps are checked only for a logged-in session whose operator is not
			// id 1 and whose code is not administrator.
			Env env = context.getEnv();
			/**
			 * 除了Administrator不用注册。
			 */
			if (env.getSessionID() > 0 && env.getOperatorID() != 1
					&& !env.getUserCode().equalsIgnoreCase("administrator")) {

				String sql = "select distinct OptID from GP_OptRole where roleID in (select roleID from SCM_RoleProduct where productCode=?) and OptID in (select ID from GP_Operator where status = 0 or status = 1)";
				if (hasUserTable) {
					sql += " or roleID in " + "(select GP_RoleRole.roleID "
							+ "from GP_RoleRole join SCM_RoleProduct "
							+ "on GP_RoleRole.subRoleID = SCM_RoleProduct.roleID "
							+ "where productCode=?)";
				}
				Set<String> productCodes = targetParams.keySet();
				for (String productCode : productCodes) {
					Object[] paramsArr = null;
					if (hasUserTable)
						paramsArr = new Object[] { productCode, productCode };
					else
						paramsArr = new Object[] { productCode };
					BKRowSet rs = context.getDBM().getPrepareResultSet(sql, paramsArr);
					// The row count of distinct operator ids reached through the product's roles
					// is the registered-user count for that product.
					int nOperator = rs.bkSize();
					int maxUsersDs = targetParams.get(productCode);
					if (nOperator > maxUsersDs) {
						// Over the cap, the message lists the offending operator codes and names
						// operator 1's code, or Administrator when absent, as the account for
						// fixing permissions.
						sql = "select code from GP_Operator where ID in (" + sql + ")";
						rs = context.getDBM().getPrepareResultSet(sql,
								paramsArr);
						StringBuilder operators = new StringBuilder(1024);
						operators.append("产品").append(productCode).append("的可注册用户数为")
								.append(maxUsersDs).append("，现已注册");
						boolean first = true;
						for (BKBookmark bk : rs.getAllBookmark()) {
							if (first) {
								first = false;
							} else {
								operators.append("，");
							}
							operators.append(rs.bkGetObject(bk, 1));
						}
						operators.append("共计").append(nOperator).append("位注册用户，请使用");
						rs = context.getDBM().getResultSet("select code from GP_Operator where ID=1");
						if (rs.bkFirst()) {
							operators.append(rs.bkGetString(1));
						} else {
							operators.append("Administrator");
						}
						operators.append("用户登录，修改用户权限，或和供应商联系购买更多用户。");

						BKError ex = LicenseInvaildException.rejected(operators.toString());
						ex.setErrCode(-999);
						throw ex;
					}
				}
			}
		}

		// 如果数据库中,当前用户有未授权,则fail
		String sql = "select productCode from S_ProductLogin where sessionID=?";
		// Products recorded for the current session in S_ProductLogin.
		Env env = context.getEnv();
		BKRowSet rs = ProductLoginInitDatabase.INSTANCE.getPrepareResultSet(
				context, sql, new Object[] { env.getSessionID() });
		// With registration caps, each product in this session must be reachable through the
		// current operator's roles, directly or nested; otherwise the system table is reported as
		// inconsistent.
		if (null != targetParams) { // 判断是否超过权限
			int operatorID = env.getOperatorID();
			sql = "select distinct productCode from SCM_RoleProduct where roleID in (select roleID from GP_OptRole where optID=?)";
			if (hasUserTable) {
				sql += " or roleID in (select subRoleID from GP_RoleRole where roleID in"
						+ " (select roleID from GP_OptRole where optID=?))";
			}
			Object[] paramsArr = null;
			if (hasUserTable)
				paramsArr = new Object[] { operatorID, operatorID };
			else
				paramsArr = new Object[] { operatorID };
			BKRowSet ups = context.getDBM().getPrepareResultSet(sql, paramsArr);
			for (BKBookmark ap : rs.getAllBookmark()) {
				String aproduct = (String) rs.bkGetObject(ap, 1);
				BKBookmark[] bks = ups.fastFilter(new IndexFilter[] { new IndexFilter("productCode", aproduct) }, null);
				if (null == bks || bks.length == 0) {
					// userproducts中未找到,则退出
					BKError ex = LicenseInvaildException.rejected("系统表S_ProductLogin错误，建议重启服务。若重启服务无效，请和示例厂商联系。");
					ex.setErrCode(-999);
					throw ex;
				}
			}
		}
		// Each session product must be a key in at least one of the two maps, or it is rejected as
		// unlicensed.
		for (BKBookmark ap : rs.getAllBookmark()) {
			String aproduct = (String) rs.bkGetObject(ap, 1);
			if ((null == sourceParams || !sourceParams.containsKey(aproduct))
					&& (null == targetParams || !targetParams.containsKey(aproduct))) {
				BKError ex = LicenseInvaildException.rejected("产品" + aproduct + "未授权，请和供应商联系。");
				ex.setErrCode(-999);
				throw ex;
			}
		}
		// True tells the caller that product licensing applied, which skips the general over-limit
		// errors.
		return true;
	}
}
