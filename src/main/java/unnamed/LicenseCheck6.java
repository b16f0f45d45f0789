/*
 * Enforces license limits by counting logged-in sessions and active operators in the database and
 * comparing them with limits from a license source. The public check methods use a modulus test on
 * a clock, hash or random value to decide whether to run an unforced check. Otherwise they force
 * one when ActionThrottle reports its ten-minute gate for the check table. Both routes end in
 * runCheck, which reads the dog file type and chooses between a local-license path and a
 * LicenseSpecs4 path with database-type, DSN-count and per-product checks. Results gather in
 * RefParameter holders, and the static checkState remembers a passing run so later unforced calls
 * return at once.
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
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.io.FileUtils;
import lombok.SneakyThrows;

public final class LicenseCheck6 {
	
	/**
	 * Built once in the static block and handed to every remote DelegatingRequest.
	 */
	private static final Env devEnv;
    private static final String CHECK_TABLE = "s_Registration";
    /**
     * Starts at 512 and is set to 514 only after a passing run. From then on, runCheck returns
     * immediately unless forceCheck is true.
     */
    private static int checkState = 512;
    
	static {
		// Both BKError objects are converted to bytes and the results discarded. Any Throwable is
		// swallowed, so class initialization cannot fail at this step.
		try {
			ByteUtil.toBytes(new BKError(10, "ReadDog", "超出最大注册用户数"));
			ByteUtil.toBytes(new BKError(11, "ReadDog", "超出最大并发用户数"));
		} catch (Throwable e) {}
		new ConcurrentHashMap<>();
		devEnv = new DevEnv();
	}
	
	/**
	 * Package-private with no state; every member is static.
	 */
	LicenseCheck6() {}
	
	/**
	 * Takes the path from the yigo.dog.file system property, falling back to the server path plus
	 * "dog". Everything after the "[Type]\r\ntype=" marker must parse as one integer, so "type=3"
	 * yields 3. A trailing newline or extra text makes parseInt fail, which becomes the
	 * RuntimeException.
	 */
	private static int readDogType() {
		String filePath = System.getProperty("yigo.dog.file");
		if (StringUtil.isBlankOrNull(filePath)) {
			filePath = SharedBundle.getServerPath() + File.separator + "dog";
		}
		File file = new File(filePath);
		// A return value of -1 sends runCheck down its local-license branch.
		if (!file.exists() && !file.isFile()) return -1;
		String s;
		try {
			s = FileUtils.readFileToString(file, "utf-8");
		} catch (IOException ex) {
			throw new RuntimeException("文件dog不正确或其它问题,请将dog文件发给软件支持人员.");
		}

		String identity = "[Type]\r\ntype=";
		int index = s.indexOf(identity);
		if (index == -1) throw new RuntimeException("文件dog不正确或其它问题,请将dog文件发给软件支持人员.");
		try {
			return Integer.parseInt(s.substring(index + identity.length()));
		} catch (Throwable e) {
			throw new RuntimeException("文件dog不正确或其它问题,请将dog文件发给软件支持人员.");
		}
	}
	
	/**
	 * A millisecond clock value with remainder 16 modulo 514 runs an unforced check, which is
	 * skipped once checkState is 514. Otherwise the check is forced only when the throttle reports
	 * true.
	 */
	public static void checkOnMillis(MBillContext billContext) {
		if (System.currentTimeMillis() % 514 == 16) {
			runCheck(billContext, false);
		} else if (ActionThrottle.isThrottled10Min(CHECK_TABLE)) {
			runCheck(billContext, true);
		}
	}
	
	public static void checkOnNanoTime(MBillContext billContext) {
		if (System.nanoTime() % 514 == 42) {
			runCheck(billContext, false);
		} else if (ActionThrottle.isThrottled10Min(CHECK_TABLE)) {
			runCheck(billContext, true);
		}
	}
	
	/**
	 * hashCode can be negative, giving remainders from -513 to 513, and only 30 selects the
	 * unforced check.
	 */
	public static void checkOnHashCode(MBillContext billContext) {
		int hashCode = billContext.hashCode();
		if (hashCode % 514 == 30) {
			runCheck(billContext, false);
		} else if (ActionThrottle.isThrottled10Min(CHECK_TABLE)) {
			runCheck(billContext, true);
		}
	}
	
	public static void checkOnRandomDouble(MBillContext billContext) {
		// The product truncates to 0..9998. Remainder 13 occurs for 13, 527, … 9779, which is 20
		// of those values.
		Double d = Math.random() * 9999;
		int i = d.intValue();
		if (i % 514 == 13) {
			runCheck(billContext, false);
		} else if (ActionThrottle.isThrottled10Min("s_Registration")) {
			runCheck(billContext, true);
		}
	}
	
	public static void checkOnRandom(MBillContext billContext) {
		Random hey = new Random(10000);
		int i = hey.nextInt();
		if (i % 514 == 21) {
			runCheck(billContext, false);
		} else if (ActionThrottle.isThrottled10Min("s_Registration")) {
			runCheck(billContext, true);
		}
	}
	
	@SneakyThrows
	private static LicenseChecker62 createChecker(final MBillContext billContext, int dogType) {
		if (dogType == -2) return new LicenseChecker55();
		
		if (billContext.getDBM().isExistTable(CHECK_TABLE))
			return new UsageEnvironmentCheck();
		else
			return new LicenseChecker62(billContext);
	}
	
	@SneakyThrows
	private static int countSessions(MBillContext billContext) {
		// Reads column 1 of the first row, so the result is the number of rows in s_login.
		BKRowSet brs = billContext.getDBM().getResultSet("Select Count(*) as count From s_login ");
		brs.bkFirst();
		final int count = brs.bkGetInt(1);
		return count;
	}
	
	@SneakyThrows
	private static int countOperators(MBillContext billContext) {
		// Counts operators other than id -1 whose status is 0 or 1.
		String sql = "Select Count(*) as count from gp_operator where id<>-1 And (status = 0 or status = 1)";
		BKRowSet brs = billContext.getDBM().getResultSet(sql);
		brs.bkFirst();
		final int count = brs.bkGetInt(1);
		return count;
	}
	
	private static void runCheck(MBillContext billContext, boolean forceCheck) {
		// Skipped only when an earlier run passed and this call is not forced.
		if (checkState == 514 && !forceCheck) return;
		
		// A missing Env, blank DSN or missing DBM ends the check silently without changing
		// checkState. Exceptions here are printed and also end it.
		try {
			Env env = billContext.getEnv();
			if (env == null) return;
			if (StringUtil.isBlankOrNull(env.getDSNWithNoPrefix())) return; 
			if (billContext.getDBM() == null) return;
		} catch (Throwable e) {
			e.printStackTrace();
			return;
		}
		
		// The flags start false, so a branch that sets neither counts as within limits. maxUsage
		// is set wherever a flag can become true, because the error selection below unboxes it.
		RefParameter<Integer> maxUsage = new RefParameter<Integer>();
		RefParameter<Boolean> overSession = new RefParameter<Boolean>();
		RefParameter<Boolean> overOperator = new RefParameter<Boolean>();
		overSession.setValue(false);
		overOperator.setValue(false);
		boolean handled = false;
		// Called outside the try, so its RuntimeException keeps its stack trace.
		final int dogType = readDogType();
		try {
			final long start = System.currentTimeMillis();
			// Lower-cased so the substring test below ignores case. An absent property makes
			// toLowerCase throw, and the catch at the end wraps that.
			final String systemProperty = System.getProperty(StringDecoder.decode("3490134879492992357")).toLowerCase();
			if (dogType == -1) {
				// Finding yigo.lic in the config bill directory selects the LicenseChecker55 path.
				// A failed checkLicense there throws configMismatchError.
				final File licFile = new File(SysFileBank.getConfigBillDirectory("") + File.separator + "yigo.lic");
				if (licFile.exists()) {
					LicenseChecker55 softChecker = new LicenseChecker55();
					if (!softChecker.checkLicense(billContext)) throw HardwareIdUtil.configMismatchError("");

					LicenseChecker62 checker = createChecker(billContext, -2);
					// A returned limit of -1 means no session comparison. For example, with a
					// limit of 5 and 7 rows in s_login, the sessions are logged and overSession is
					// set.
					final int usageLimit = checker.verifyLicense(billContext);
					maxUsage.setValue(usageLimit);
					if (usageLimit != -1) {
						BKRowSet brs = billContext.getDBM().getResultSet("Select Count(*) From s_login ");
						brs.bkFirst();
						if (brs.bkGetInt(1) > usageLimit) {
							logSessions(billContext);
							overSession.setValue(true);
						}
					}
				} else {
					LicenseChecker62 checker = createChecker(billContext, dogType);
					// When the property contains the decoded substring and the checker is not
					// unlimited, LicenseChecker41 must verify before the user limit is checked.
					if (systemProperty.contains(StringDecoder.decode("3492375958901454707"))) {
						if (checker.isUnlimited(billContext)) {
							checkUserLimit(billContext, checker, maxUsage, overOperator, overSession);
						} else {
							LicenseChecker41 softDogChecker = new LicenseChecker41();
							if (!softDogChecker.verifyLicense(billContext)) throw HardwareIdUtil.fileCheckError();
							if (billContext.getDBM() == null) {
								// Returns without setting checkState, so the next unforced call
								// runs again.
								return;
							}
							checkUserLimit(billContext, checker, maxUsage, overOperator, overSession);
						}
					} else {
						checkUserLimit(billContext, checker, maxUsage, overOperator, overSession);
					}
				}
			} else {
				ResourceBundle bundle = SharedBundle.getBundle();
				String cloudRegisterServer = null;
				// A non-empty server.cloudregisterserver entry selects the variant that also
				// reports usage to a remote server.
				if (bundle.containsKey("server.cloudregisterserver")) {
					cloudRegisterServer = bundle.getString("server.cloudregisterserver");
				}
				if (cloudRegisterServer != null && cloudRegisterServer.length() > 0) {
					final int dogType0 = dogType;
					final MBillContext billContext0 = billContext;
					
					final ServerConfig dlp = LicenseSpecs4.a(dogType0);
					// With no ServerConfig, both flags are set and maxUsage is 0. That leads to
					// the limit-zero error below unless checkUsage passes.
					if (dlp == null) {
						overSession.setValue(true);
						overOperator.setValue(true);
						maxUsage.setValue(0);
					} else {
						int sessionCount = 0, operatorCount = 0, usageCount;
						// Here connectTimeout is the session limit and readTimeout the operator
						// limit, with -1 skipping each. For example, a limit of 20 with 25
						// sessions logs and flags overflow. With 18 sessions, usage is reported
						// and throwIfBlocked may throw.
						if ((usageCount = dlp.connectTimeout) != -1) {
							maxUsage.setValue(usageCount);
							if ((sessionCount = countSessions(billContext0)) > usageCount) {
								logSessions(billContext0);
								overSession.setValue(true);
							} else {
								MapLicenseSocketUtil.getInstance().updateUsage(billContext0, dogType0, sessionCount);
								MapLicenseSocketUtil.getInstance().throwIfBlocked();
							}
						}
						if ((usageCount = dlp.readTimeout) != -1) {
							// When both limits are present, maxUsage ends up holding the operator
							// limit.
							maxUsage.setValue(usageCount);
							if ((operatorCount = countOperators(billContext0)) > usageCount) {
								overOperator.setValue(true);
							}
						}
						Request request = new DelegatingRequest(MidClassName.License_MapDogUtil, MidMethodName.checkOverOperatorNum, devEnv, false, cloudRegisterServer);
						String dsn = billContext0.getEnv().getDSNWithNoPrefix();
						String dbURL = SharedBundle.getProperties(("server.db." + dsn) + ".url", false);
						String dbUser = SharedBundle.getProperties(("server.db." + dsn) + ".user", false);
						if (dbURL != null) {
							// Host names in the URL are replaced by the first entry of
							// HardwareIdUtil.getMacAddresses(). A null URL survives as the text
							// "null" in the sid, as in "null_sa".
							if (dbURL.indexOf("localhost") >= 0 || dbURL.indexOf(StringDecoder.decode("227581100048964821986865")) >= 0) {
								String localIP = (String) HardwareIdUtil.getMacAddresses().get(0);
								dbURL = StringUtil.replaceAll(dbURL, "localhost", localIP);
								dbURL = StringUtil.replaceAll(dbURL, StringDecoder.decode("227581100048964821986865"), localIP);
							}
						}
						String sid = dbURL + "_" + dbUser;
						request.addPara(0, sid);
						// Counts whose limit was -1 stay 0 and are sent as 0.
						request.addPara(1, operatorCount);
						request.addPara(2, sessionCount);
						request.addReturnArray();
						request.request();
						// A non-null reply is deserialized and thrown. The outer catch then
						// rethrows it as a RuntimeException.
						final byte[] errorBytes = (byte[]) request.getReturnValue();
						if (errorBytes != null) {
							throw (Throwable) ByteUtil.toObject(errorBytes);
						}
					}
				} else {
					final int dogType0 = dogType;
					final MBillContext billContext0 = billContext;
					
					ServerConfig dlp = LicenseSpecs4.a(dogType0);
					if (dlp == null) {
						overSession.setValue(true);
						overOperator.setValue(true);
						maxUsage.setValue(0);
					} else {
						// once the session limit is exceeded the operator limit is not checked
						boolean sessionsExceeded = false;
						int usageCount = dlp.connectTimeout;
						if (usageCount != -1) {
							maxUsage.setValue(usageCount);
							BKRowSet brs = billContext0.getDBM().getResultSet("Select Count(*) From s_login ");
							brs.bkFirst();
							int sessionCount = brs.bkGetInt(1);
							if (sessionCount > usageCount) {
								logSessions(billContext0);
								overSession.setValue(true);
								sessionsExceeded = true;
							} else {
								MapLicenseSocketUtil.getInstance().updateUsage(billContext0, dogType0, sessionCount);
								MapLicenseSocketUtil.getInstance().throwIfBlocked();
							}
						}
						if (!sessionsExceeded) {
							usageCount = dlp.readTimeout;
							if (usageCount != -1) {
								maxUsage.setValue(usageCount);
								// Despite its name, sessionCount holds the operator count here.
								int sessionCount = countOperators(billContext0);
								if (sessionCount > usageCount) {
									overOperator.setValue(true);
								}
							}
						}
					}
				}
				
				// Only database types 0, 1, 2, 3 and 5 map to a ServerConfig flag. Any other type
				// leaves dbEnable false and throws with that type's EnumDBType name.
				int dbType = billContext.getDBType();
				
				final int dogType0 = dogType;
				ServerConfig dbLimit = LicenseSpecs4.a(dogType0);
				if (dbLimit != null) {
					boolean dbEnable = false;
					switch (dbType) {
					case 0:
						dbEnable = dbLimit.keepAlive;
						break;
					case 1:
						dbEnable = dbLimit.debug;
						break;
					case 2:
						dbEnable = dbLimit.encrypt;
						break;
					case 3:
						dbEnable = dbLimit.compress;
						break;
					case 5:
						dbEnable = dbLimit.enabled;
						break;
					default: break;
					}
					if (!dbEnable) {
						BKError be = HardwareIdUtil.errorWithDetail(EnumDBType.parse(dbType) + "");
						// Every license failure raised in this class carries error code -999.
						be.setErrCode(-999);
						throw be;
					}
				}

				
				int dsnCount, maxDSN;
				dbLimit = LicenseSpecs4.a(dogType);
				if (dbLimit != null) {
					maxDSN = dbLimit.retryCount;
					// The DSN list is split on commas, and a maxDSN of 0 or less disables the
					// check. For example, "a,b,c" against 2 throws "3 > 2".
					dsnCount = StringUtil.split(EnvUtil.getAllDSN().trim(), ",").length;
					if (dsnCount > maxDSN && maxDSN > 0) {
						BKError be = HardwareIdUtil.dsnLimitError(dsnCount + " > " + maxDSN);
						be.setErrCode(-999);
						throw be;
					}
				}
				MapLicenseSocketUtil sockUtil = MapLicenseSocketUtil.getInstance();
				// An active socket utility always ends the check with its state error.
				if (sockUtil.isActive()) {
					sockUtil = MapLicenseSocketUtil.getInstance();
					BKError be = MapLicenseSocketUtil.buildStateError();
					be.setErrCode(-999);
					throw be;
				} else {
					final MBillContext billContext0 = billContext;
					ServerConfig trialState = LicenseSpecs4.a(dogType);
					if (trialState != null) {
						// rootPath is evaluated as an expression on the context. Any non-blank
						// result becomes the error message, and a null result concatenates to
						// "null", which also throws.
						String returnPath = trialState.rootPath;
						String message;
						if (!StringUtil.isBlankOrNull(returnPath) && !StringUtil.isBlankOrNull(message = "" + billContext0.evaluate(returnPath, ""))) {
							BKError be = HardwareIdUtil.createErrorNoStack(message);
							be.setErrCode(-999);
							throw be;
						}
					}
				}
				// A true result passes the check even when a session or operator flag is set.
				handled = checkProductLogin(billContext, dogType);
			}
			final long end = System.currentTimeMillis();
			DebugUtil.error("check cost time : " + (end - start) + "ms");
			// Only a passing run sets checkState. An over-limit run falls through to checkUsage.
			if ((!overSession.getValue() && !overOperator.getValue()) || handled) {
				checkState = 514;
				return;
			}

        	final int limit = maxUsage.getValue();
			final MBillContext billContext0 = billContext;
        	LicenseChecker62 checker;
			// Same selection as createChecker for any dogType other than -2.
			if (billContext.getDBM().isExistTable(CHECK_TABLE))
				checker = new UsageEnvironmentCheck();
			else
				checker = new LicenseChecker62(billContext0);
			// If checkUsage returns true, no error is raised and checkState stays unchanged. On
			// failure, a zero limit takes precedence over the operator flag, which takes
			// precedence over the session flag.
			if (!checker.checkUsage(billContext0)) {
				if (limit == 0) {
					BKError be;
					if (dogType == -1)
						be = HardwareIdUtil.dongleNotFoundError();
					else
						be = HardwareIdUtil.trialExpiredError();
					be.setErrCode(-999);
					throw be;
				} else if (overOperator.getValue()) {
					BKError be = HardwareIdUtil.invalidDongleError();
					be.setErrCode(-999);
					throw be;
				} else if (overSession.getValue()) {
					BKError be = HardwareIdUtil.invalidKeyError();
					be.setErrCode(-999);
					throw be;
				} else {
					BKError be = HardwareIdUtil.invalidLicenseError();
					be.setErrCode(-999);
					throw be;
				}
			}
		} catch (Throwable e) {
			// Every failure leaves with an empty stack trace. Checked throwables are wrapped in a
			// RuntimeException that is emptied as well.
			e.setStackTrace(new StackTraceElement[0]);
			if (e instanceof RuntimeException)
				throw (RuntimeException)e;
			else {
				RuntimeException re = new RuntimeException(e);
				re.setStackTrace(new StackTraceElement[0]);
				throw re;
			}
		}
	}
	
	@SneakyThrows
	private static boolean checkProductLogin(MBillContext billContext, int dogType) {
		ServerConfig dbLimit = LicenseSpecs4.a(dogType);
		if (dbLimit == null) return false;
		Map aliases = dbLimit.aliases;
		Map mappings = dbLimit.mappings;
		if (aliases == null && mappings == null) return false;
		
		if (aliases != null) {
			final String sql = "select count(sessionID) from S_ProductLogin where productCode=?";
			for (String productCode : (Set<String>)aliases.keySet()) {
				BKRowSet brs = ProductLoginInitDatabase.INSTANCE.getPrepareResultSet(billContext, sql, new Object[] {productCode});
				brs.bkFirst();
				final int count = brs.bkGetInt(1);
				// The map value is unboxed as an Integer, so a product with 3 logins against a
				// limit of 2 throws.
				final int limit = (Integer)aliases.get(productCode);
				if (count > limit) {
					BKError e = HardwareIdUtil.createErrorNoStack(("产品" + productCode + "的可用并发用户数为") + limit + "，现已用完，请等待其它用户退出或和供应商联系购买更多用户。");
					e.setErrCode(-999);
					throw e;
				}
			}
		}
		
		boolean existRoleRole = billContext.getDBM().isExistTable("GP_ROLEROLE");
		if (mappings != null) {
			final Env env = billContext.getEnv();
			// The registration check is skipped for a session ID of 0 or less, operator 1, or user
			// code administrator in any case.
			if (env.getSessionID() > 0 && env.getOperatorID() != 1 && !env.getUserCode().equalsIgnoreCase("administrator")) {
				String sql = "select distinct OptID from GP_OptRole where roleID in (select roleID from SCM_RoleProduct where productCode=?) and OptID in (select ID from GP_Operator where status = 0 or status = 1)";
				if (existRoleRole) {
					// The appended clause adds a second placeholder, so the product code is bound
					// twice below.
					sql += " or roleID in (select GP_RoleRole.roleID from GP_RoleRole join SCM_RoleProduct on GP_RoleRole.subRoleID = SCM_RoleProduct.roleID where productCode=?)";
				}
				for (String productCode: (Set<String>)mappings.keySet()) {
					Object[] paras;
					if (existRoleRole) {
						paras = new Object[] {productCode, productCode};
					} else {
						paras = new Object[] {productCode};
					}
					BKRowSet brs = billContext.getDBM().getPrepareResultSet(sql, paras);
					// The query selects distinct OptID, so the row count is the number of
					// operators holding a role for the product.
					final int count = brs.bkSize();
					final int limit = (Integer)mappings.get(productCode);
					if (count > limit) {
						// Reuses the counting query as a subquery with the same parameters to list
						// the offending operator codes in the message.
						final String nameSql = "select code from GP_Operator where ID in (" + sql + ")";
						BKRowSet operators = billContext.getDBM().getPrepareResultSet(nameSql, paras);
						StringBuilder sb = new StringBuilder(1024);
						boolean isFirst = true;
						sb.append("产品").append(productCode).append("的可注册用户数为").append(limit).append("，现已注册");
						for (BKBookmark bm : operators.getAllBookmark()) {
							if (isFirst) {
								isFirst = false;
							} else {
								sb.append("，");
							}
							
							sb.append(operators.bkGetObject(bm, 1));
						}
						sb.append("共计").append(count).append("位注册用户，请使用");
						// Names the operator with ID 1, or the literal "Administrator" when that
						// row is missing.
						BKRowSet admin = billContext.getDBM().getResultSet("select code from GP_Operator where ID=1");
						if (admin.bkFirst())
							sb.append(admin.bkGetString(1));
						else
							sb.append("Administrator");
						sb.append("用户登录，修改用户权限，或和供应商联系购买更多用户。");
						
						BKError e = HardwareIdUtil.createErrorNoStack(sb.toString());
						e.setErrCode(-999);
						throw e;
					}
				}
			}
		}
		
		String sql = "select productCode from S_ProductLogin where sessionID=?";
		final Env env = billContext.getEnv();
		// Products this session has logged in under; both loops below walk these rows.
		BKRowSet logins = ProductLoginInitDatabase.INSTANCE.getPrepareResultSet(billContext, sql, new Object[] {env.getSessionID()});
		if (mappings != null) {
			sql = "select distinct productCode from SCM_RoleProduct where roleID in (select roleID from GP_OptRole where optID=?)";
			if (existRoleRole) {
				sql += " or roleID in (select subRoleID from GP_RoleRole where roleID in (select roleID from GP_OptRole where optID=?))";
			}
			int operatorID = env.getOperatorID();
			Object[] paras;
			if (existRoleRole) {
				paras = new Object[] {operatorID, operatorID};
			} else {
				paras = new Object[] {operatorID};
			}
			BKRowSet operatorMappings = billContext.getDBM().getPrepareResultSet(sql, paras); 
			for (BKBookmark bm : logins.getAllBookmark()) {
				String productCode = (String)logins.bkGetObject(bm, 1);
				// A session product absent from the operator's role products means S_ProductLogin
				// disagrees with the roles, which is reported as a table error.
				BKBookmark[] operatorPoints = operatorMappings.fastFilter(new IndexFilter[] {new IndexFilter("productCode", productCode)}, null);
				if (operatorPoints == null || operatorPoints.length == 0) {
					BKError e = HardwareIdUtil.createErrorNoStack("系统表S_ProductLogin错误，建议重启服务。若重启服务无效，请和示例软件集团联系。");
					e.setErrCode(-999);
					throw e;
				}
			}
		}
		for (BKBookmark bm : logins.getAllBookmark()) {
			String productCode = (String)logins.bkGetObject(bm, 1);
			// A null map counts as not containing the product, so a product must appear in at
			// least one non-null map.
			if ((aliases == null ||!aliases.containsKey(productCode)) && (mappings == null || !mappings.containsKey(productCode))) {
				BKError e = HardwareIdUtil.createErrorNoStack("产品" + productCode + "未授权，请和供应商联系。");
				e.setErrCode(-999);
				throw e;
			}
		}
		
		return true;
	}
	
	private static final void checkUserLimit(final MBillContext billContext, final LicenseChecker62 checker, final RefParameter<Integer> limit, final RefParameter<Boolean> overOperator, final RefParameter<Boolean> overSession) {
		// The checker's licensed flag decides the comparison. False compares active operators and
		// true compares s_login rows, so a limit of 10 with 12 sessions sets overSession.
		final int usageLimit = checker.verifyLicense(billContext);
		limit.setValue(usageLimit);
		if (!checker.licensed) {
        	final int operators = countOperators(billContext);
			if (operators > usageLimit) {
				overOperator.setValue(true);
			}
		} else {
        	final int count = countSessions(billContext);
			if (count > usageLimit) {
				overSession.setValue(true);
			}
		}
	}
	
	private static void logSessions(MBillContext billContext0) {
		try {
			// Writes every s_login row as tab-separated column[value] pairs, with the row count,
			// to the error log. Any failure is swallowed so logging never changes the check's
			// outcome.
			BKRowSet brs = billContext0.getDBM().getResultSet("Select * From s_login ");
			final int rc = brs.bkSize();
			brs.bkFirst();
			String str = "";
			ResultSetMetaData rsmd = brs.getMetaData();
			while(!brs.bkIsAfterLast()) {
				for (int i = 1; i <= rsmd.getColumnCount(); i++) {
					str += rsmd.getColumnName(i) + "[" + brs.bkGetString(i) + "]\t";
				}
				str += "\n";
				brs.bkNext();
			}
			DebugUtil.error("当前并发数为" + rc + ",超出并发用户数：\n" + str);
		} catch (Throwable e) {
			;
		}
	}
}
