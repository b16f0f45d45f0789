/*
 * Enforces licence limits for an ERP context. Five public entry points each run a modulo test on a
 * time, hash or random value, or ask ActionThrottle, and then call runLicenseCheck. That method
 * reads the dog type from a file. With no dog, it validates a licence file or a checker. With a
 * dog, it applies DogRegistry limits: concurrent logins, registered operators, a cloud
 * registration server, database type, data-source count, an optional formula and per-product
 * limits. Three RefParameter holders collect the results and decide either to set checkPassed to
 * 936, which lets later non-throttled calls return at once, or to throw a BKError with code -999.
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

public final class LicenseGuard4 {
	/**
	 * Starts at 934 and is set to 936 only after a run that passes. A non-throttled call returns
	 * early only while it holds 936.
	 */
	private static int checkPassed = 934;
	/**
	 * Environment handed to the cloud registration Request in runLicenseCheck.
	 */
	private static final Env devEnv;

	static {
		// Any throwable from serializing these errors is swallowed, so class initialization
		// carries on and devEnv is still assigned.
		try {
			ByteUtil.toBytes(new BKError(10, "ReadDog", "超出最大注册用户数"));
			ByteUtil.toBytes(new BKError(11, "ReadDog", "超出最大并发用户数"));
		} catch (Throwable ex) {
		}

		new ConcurrentHashMap<>();
		devEnv = new DevEnv();
	}
 
	LicenseGuard4() {
	}

	// ===================== 五个入口：作用完全等同，仅触发来源不同 =====================
	public static void checkOnTimeMillis(MBillContext context) {
		// The remainder is taken of a long millisecond count, so the full check runs only in the
		// milliseconds where the count modulo 936 is 16.
		if (System.currentTimeMillis() % 936 == 16) {
			runLicenseCheck(context, false);
		} else {
			// When the throttle call returns true, the check runs with throttled set, which skips
			// the checkPassed early return in runLicenseCheck.
			if (ActionThrottle.isThrottled10Min("s_Registration")) {
				runLicenseCheck(context, true);
				return;
			}
		}
	}

	public static void checkOnHashCode(MBillContext context) {
		// A negative hash gives a negative remainder, so such a context never matches 30 and can
		// only reach the check through the throttle branch.
		int code = context.hashCode();
		if (code % 936 == 30) {
			runLicenseCheck(context, false);
		} else {
			if (ActionThrottle.isThrottled10Min("s_Registration")) {
				runLicenseCheck(context, true);
				return;
			}
		}
	}

	public static void checkOnSeededRandom(MBillContext context) {
		// 固定种子：随机结果固定，判定可复现
		Random rnd = new Random(10000L);
		// With the fixed seed this value is the same on every call, so the first branch is either
		// always or never taken.
		int num = rnd.nextInt();
		if (num % 936 == 21) {
			runLicenseCheck(context, false);
		} else {
			if (ActionThrottle.isThrottled10Min("s_Registration")) {
				runLicenseCheck(context, true);
				return;
			}
		}
	}

	public static void checkOnNanoTime(MBillContext context) {
		// nanoTime can be negative, and then the remainder is negative and never equals 42.
		if (System.nanoTime() % 936 == 42) {
			runLicenseCheck(context, false);
		} else {
			if (ActionThrottle.isThrottled10Min("s_Registration")) {
				runLicenseCheck(context, true);
				return;
			}
		}
	}

	public static void checkOnRandomDouble(MBillContext context) {
		double d = Math.random() * 9999.0;
		// The value falls in 0 to 9998. Only 13, 949, 1885 and so on up to 9373 give a remainder
		// of 13, which is 11 values out of 9999.
		int value = Double.valueOf(d).intValue();
		if (value % 936 == 13) {
			runLicenseCheck(context, false);
		} else {
			if (ActionThrottle.isThrottled10Min("s_Registration")) {
				runLicenseCheck(context, true);
				return;
			}
		}
	}

	/**
	 * Picks the checker: -2 gives the file-based checker. Otherwise, the presence of the
	 * s_Registration table chooses between EraStartupCheck and the base LicenseChecker78. Any
	 * failure is rethrown unchecked.
	 */
	private static LicenseChecker78 createChecker(MBillContext context, int dogType) {
		try {
			LicenseChecker78 checker;
			if (dogType == -2) {
				checker = new FileLicenseChecker();
			} else if (context.getDBM().isExistTable("s_Registration")) {
				checker = new EraStartupCheck();
			} else {
				checker = new LicenseChecker78(context);
			}
			return checker;
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	private static int countRegisteredOperators(MBillContext context) {
		try {
			// Counts operators other than id -1 whose status is 0 or 1, and reads the count from
			// the first column of the single row.
			BKRowSet resultSet = context.getDBM().getResultSet(
					"Select Count(*) as count from gp_operator where id<>-1 And (status = 0 or status = 1)");
			resultSet.bkFirst();
			return resultSet.bkGetInt(1);
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	private static int countLogins(MBillContext context) {
		try {
			// Every row of s_login counts as one concurrent login.
			BKRowSet resultSet = context.getDBM().getResultSet("Select Count(*) as count From s_login ");
			resultSet.bkFirst();
			return resultSet.bkGetInt(1);
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	// ===================== 统一执行方法 =====================
	private static void runLicenseCheck(MBillContext context, boolean throttled) {
		// A passed check is skipped only for untimed-out calls. A throttled call always re-runs
		// the whole check.
		if (checkPassed == 936 && !throttled) {
			return;
		}
		try {
			// Without an environment, a DSN or a DBM, there is nothing to count against. The
			// method returns without setting checkPassed, so a later call tries again.
			if (context.getEnv() == null || StringUtil.isBlankOrNull(context.getEnv().getDSNWithNoPrefix())
					|| context.getDBM() == null) {
				return;
			}
		} catch (Throwable t) {
			t.printStackTrace();
			return;
		}
		RefParameter<Integer> userLimit = new RefParameter<>();
		RefParameter<Boolean> concurrentExceeded = new RefParameter<>();
		RefParameter<Boolean> registeredExceeded = new RefParameter<>();
		concurrentExceeded.setValue(false);
		registeredExceeded.setValue(false);
		boolean productsChecked = false;
		// Called outside the try, so its RuntimeException keeps its stack trace and is not
		// wrapped.
		int dogType = readDogType();
		try {
			long startTime = System.currentTimeMillis();
			// If this system property is missing, toLowerCase throws NullPointerException. The
			// catch at the end rethrows it with an empty stack trace.
			String property = System.getProperty(StringCodec.decode("3490134879492992357")).toLowerCase();
			// -1：没有 dog 文件
			if (dogType == -1) {
				// With no dog file, a licence file in the config bill directory takes precedence
				// over the checker chosen by table.
				File licenseFile = new File(SysFileBank.getConfigBillDirectory("") + File.separator + "yigo.lic");
				if (licenseFile.exists()) {
					if (!new FileLicenseChecker().checkLicense(context)) {
						throw LicenseErrors.invalidLicenseFile("");
					}
					LicenseChecker78 checker = createChecker(context, -2);
					int limit = checker.verifyLicense(context);
					userLimit.setValue(limit);
					// A limit of -1 means there is no concurrent cap, so logins are not counted.
					if (limit != -1) {
						BKRowSet resultSet = context.getDBM().getResultSet("Select Count(*) From s_login ");
						resultSet.bkFirst();
						if (resultSet.bkGetInt(1) > limit) {
							logLogins(context);
							concurrentExceeded.setValue(true);
						}
					}
				} else {
					LicenseChecker78 checker = createChecker(context, dogType);
					// When the property contains the decoded token, an unlicensed user must first
					// pass LicenseChecker32, or activation fails.
					if (property.contains(StringCodec.decode("3492375958901454707"))) {
						if (checker.isUserLicensed(context)) {
							checkUserLimits(context, checker, userLimit, registeredExceeded, concurrentExceeded);
						} else {
							if (!new LicenseChecker32().checkLicense(context)) {
								throw LicenseErrors.activationFailed();
							}
							// Returning here skips the limit checks and leaves checkPassed
							// unchanged.
							if (context.getDBM() == null) {
								return;
							}
							checkUserLimits(context, checker, userLimit, registeredExceeded, concurrentExceeded);
						}
					} else {
						checkUserLimits(context, checker, userLimit, registeredExceeded, concurrentExceeded);
					}
				}
			} else {
				// Labelled so that the non-cloud path can leave early once concurrency is
				// exceeded. The database, data-source, formula and product checks after this block
				// still run.
				checkDogLimits: {
					ResourceBundle bundle = SharedBundle.getBundle();
					String cloudServer = bundle.containsKey("server.cloudregisterserver")
							? bundle.getString("server.cloudregisterserver")
							: null;
					// A non-empty cloud register server setting switches to the path that also
					// reports counts to that server.
					if (cloudServer != null && cloudServer.length() > 0) {
						DogInfo info = DogRegistry.get(dogType);
						// An unknown dog type sets both flags and a limit of 0. If the checker
						// later reports the licence invalid, the limit of 0 selects the
						// unauthorized-dog error.
						if (info == null) {
							concurrentExceeded.setValue(true);
							registeredExceeded.setValue(true);
							userLimit.setValue(0);
						} else {
							// Stays 0 and is reported as 0 when there is no concurrent cap.
							int loginCount = 0;
							int maxConcurrent = info.maxConcurrentUsers;
							if (maxConcurrent != -1) {
								userLimit.setValue(maxConcurrent);
								if ((loginCount = countLogins(context)) > maxConcurrent) {
									logLogins(context);
									concurrentExceeded.setValue(true);
								} else {
									// Within the cap, usage is recorded first and throwIfBlocked
									// is then given the chance to raise an error.
									MapLicenseSocketUtil.getInstance().updateUsage(context, dogType, loginCount);
									MapLicenseSocketUtil.getInstance();
									MapLicenseSocketUtil.throwIfBlocked();
								}
							}
							int operatorCount = 0;
							int maxRegistered = info.maxRegisteredUsers;
							if (maxRegistered != -1) {
								// When both caps are set, the registered cap overwrites the
								// concurrent one in userLimit.
								userLimit.setValue(maxRegistered);
								if ((operatorCount = countRegisteredOperators(context)) > maxRegistered) {
									registeredExceeded.setValue(true);
								}
							}
							Request request = new ImplNameRequest(MidClassName.License_MapDogUtil,
									MidMethodName.checkOverOperatorNum, devEnv, false, cloudServer);
							String dsnWithNoPrefix = context.getEnv().getDSNWithNoPrefix();
							String url = SharedBundle.getProperties("server.db." + dsnWithNoPrefix + ".url", false);
							String user = SharedBundle.getProperties("server.db." + dsnWithNoPrefix + ".user", false);
							// A local host in the database URL is replaced by the first local
							// address, so the key sent is url_user with a concrete address. For
							// example, a URL with localhost becomes one with that address.
							if (url != null && (url.indexOf("localhost") >= 0
									|| url.indexOf(StringCodec.decode("227581100048964821986865")) >= 0)) {
								String address = (String) LicenseErrors.localAddresses().get(0);
								url = StringUtil.replaceAll(StringUtil.replaceAll(url, "localhost", address),
										StringCodec.decode("227581100048964821986865"), address);
							}
							request.addPara(0, url + "_" + user);
							request.addPara(1, Integer.valueOf(operatorCount));
							request.addPara(2, Integer.valueOf(loginCount));
							request.addReturnArray();
							request.request();
							byte[] returnValue = (byte[]) request.getReturnValue();
							// A non-null reply from the server is a serialized Throwable, which is
							// rebuilt and thrown.
							if (returnValue != null) {
								throw (Throwable) ByteUtil.toObject(returnValue);
							}
						}
					} else {
						DogInfo info = DogRegistry.get(dogType);
						if (info == null) {
							concurrentExceeded.setValue(true);
							registeredExceeded.setValue(true);
							userLimit.setValue(0);
						} else {
							int maxConcurrent = info.maxConcurrentUsers;
							if (maxConcurrent != -1) {
								userLimit.setValue(maxConcurrent);
								BKRowSet resultSet = context.getDBM().getResultSet("Select Count(*) From s_login ");
								resultSet.bkFirst();
								int loginCount = resultSet.bkGetInt(1);
								if (loginCount > maxConcurrent) {
									logLogins(context);
									concurrentExceeded.setValue(true);
									// Leaves the labelled block, so the registered-operator check
									// and the usage update are skipped for this run.
									break checkDogLimits;
								}
								MapLicenseSocketUtil.getInstance().updateUsage(context, dogType, loginCount);
								MapLicenseSocketUtil.getInstance();
								MapLicenseSocketUtil.throwIfBlocked();
							}
							int maxRegistered = info.maxRegisteredUsers;
							if (maxRegistered != -1) {
								userLimit.setValue(maxRegistered);
								if (countRegisteredOperators(context) > maxRegistered) {
									registeredExceeded.setValue(true);
								}
							}
						}
					}
				}
				// 数据库类型是否被授权
				int dbType = context.getDBType();
				DogInfo dbInfo = DogRegistry.get(dogType);
				if (dbInfo != null) {
					boolean supported = false;
					// Only types 0, 1, 2, 3 and 5 can be enabled. Any other type, such as 4, keeps
					// supported false and is rejected.
					switch (dbType) {
					case 0:
						supported = dbInfo.supportsDbType0;
						break;
					case 1:
						supported = dbInfo.supportsDbType1;
						break;
					case 2:
						supported = dbInfo.supportsDbType2;
						break;
					case 3:
						supported = dbInfo.supportsDbType3;
						break;
					case 5:
						supported = dbInfo.supportsDbType5;
						break;
					default:
						break;
					}
					if (!supported) {
						BKError e = LicenseErrors.unsupportedDatabase("" + EnumDBType.parse(Integer.valueOf(dbType)));
						e.setErrCode(-999);
						throw e;
					}
				}
				// 数据源个数是否超出
				DogInfo dsnInfo = DogRegistry.get(dogType);
				if (dsnInfo != null) {
					int maxDataSources = dsnInfo.maxDataSources;
					// The DSN list is comma-separated. For example, "a,b,c" with a maximum of 2
					// throws with the detail "3 > 2". A maximum of 0 or less means no cap.
					String[] dsns = StringUtil.split(EnvUtil.getAllDSN().trim(), ",");
					int length = dsns.length;
					if (length > maxDataSources && maxDataSources > 0) {
						BKError e = LicenseErrors.tooManyDataSources(length + " > " + maxDataSources);
						e.setErrCode(-999);
						throw e;
					}
				}
				MapLicenseSocketUtil.getInstance();
				// Whatever state isActive reports is turned into an error carrying code -999.
				if (MapLicenseSocketUtil.isActive()) {
					MapLicenseSocketUtil.getInstance();
					BKError e = MapLicenseSocketUtil.buildStateError();
					e.setErrCode(-999);
					throw e;
				}
				DogInfo formulaInfo = DogRegistry.get(dogType);
				if (formulaInfo != null) {
					String formula = formulaInfo.checkFormula;
					String result;
					// A non-blank formula result is treated as the error message itself. A blank
					// result lets the check continue.
					if (!StringUtil.isBlankOrNull(formula)
							&& !StringUtil.isBlankOrNull(result = "" + context.evaluate(formula, ""))) {
						BKError e = LicenseErrors.licenseError(result);
						e.setErrCode(-999);
						throw e;
					}
				}
				// True only when per-product limits exist and every product check passed.
				productsChecked = checkProductLimits(context, dogType);
			}
			long endTime = System.currentTimeMillis();
			DebugUtil.error("check cost time : " + (endTime - startTime) + "ms");
			// Evaluated as (neither flag set) or productsChecked, so a passing product check
			// overrides the user-count flags.
			if (!(Boolean) concurrentExceeded.getValue() && !(Boolean) registeredExceeded.getValue()
					|| productsChecked) {
				checkPassed = 936;
				return;
			}
			int limit = (Integer) userLimit.getValue();
			LicenseChecker78 checker;
			// The checker is chosen by table again, as in createChecker for any dog type other
			// than -2.
			if (context.getDBM().isExistTable("s_Registration")) {
				checker = new EraStartupCheck();
			} else {
				checker = new LicenseChecker78(context);
			}
			// If the checker still reports the licence valid, the method returns without an error
			// but also without setting checkPassed.
			if (!checker.isLicenseValid(context)) {
				// Errors are chosen in priority order: no licence at all, then registered users,
				// then concurrent users, then a generic failure.
				if (limit == 0) {
					BKError e;
					if (dogType == -1) {
						e = LicenseErrors.unregisteredError();
					} else {
						e = LicenseErrors.unauthorizedDogError();
					}
					e.setErrCode(-999);
					throw e;
				}
				if ((Boolean) registeredExceeded.getValue()) {
					BKError e = LicenseErrors.registeredUsersExceeded();
					e.setErrCode(-999);
					throw e;
				}
				if ((Boolean) concurrentExceeded.getValue()) {
					BKError e = LicenseErrors.concurrentUsersExceeded();
					e.setErrCode(-999);
					throw e;
				}
				BKError e = LicenseErrors.licenseCheckFailed();
				e.setErrCode(-999);
				throw e;
			}
			return;
		} catch (Throwable t) {
			// Stack traces are cleared on every exception leaving the main try. Checked exceptions
			// and Errors are wrapped in a RuntimeException that also has an empty trace.
			t.setStackTrace(new StackTraceElement[0]);
			if (t instanceof RuntimeException) {
				throw (RuntimeException) t;
			}
			RuntimeException wrapped = new RuntimeException(t);
			wrapped.setStackTrace(new StackTraceElement[0]);
			throw wrapped;
		}
	}

	// 读取 dog 文件中的类型；没有 dog 文件时返回 -1
	private static int readDogType() {
		// An explicit system property overrides the default path, which is a file named dog under
		// the server path.
		String property = System.getProperty("yigo.dog.file");
		if (StringUtil.isBlankOrNull(property)) {
			property = SharedBundle.getServerPath() + File.separator + "dog";
		}
		File file = new File(property);
		// This is true only when the path does not exist. An existing directory goes on to the
		// read, which then fails.
		if (!file.exists() && !file.isFile()) {
			return -1;
		}
		String content;
		try {
			content = FileUtils.readFileToString(file, "utf-8");
		} catch (IOException e) {
			throw new RuntimeException("\u6587\u4ef6dog\u4e0d\u6b63\u786e\u6216\u5176\u5b83\u95ee\u9898,\u8bf7\u5c06dog\u6587\u4ef6\u53d1\u7ed9\u8f6f\u4ef6\u652f\u6301\u4eba\u5458.");
		}
		// The marker needs CRLF line endings. Everything after it is parsed, so "[Type]\r\ntype=3"
		// gives 3, but a trailing "\r\n" makes parseInt throw.
		String marker = "[Type]\r\ntype=";
		int indexOf = content.indexOf(marker);
		if (indexOf == -1) {
			throw new RuntimeException("\u6587\u4ef6dog\u4e0d\u6b63\u786e\u6216\u5176\u5b83\u95ee\u9898,\u8bf7\u5c06dog\u6587\u4ef6\u53d1\u7ed9\u8f6f\u4ef6\u652f\u6301\u4eba\u5458.");
		}
		try {
			return Integer.parseInt(content.substring(indexOf + marker.length()));
		} catch (Throwable e) {
			throw new RuntimeException("\u6587\u4ef6dog\u4e0d\u6b63\u786e\u6216\u5176\u5b83\u95ee\u9898,\u8bf7\u5c06dog\u6587\u4ef6\u53d1\u7ed9\u8f6f\u4ef6\u652f\u6301\u4eba\u5458.");
		}
	}

	private static void checkUserLimits(MBillContext context, LicenseChecker78 checker, RefParameter<Integer> userLimit,
			RefParameter<Boolean> registeredExceeded, RefParameter<Boolean> concurrentExceeded) {
		// verifyLicense fills the checker's licensed field used below, so it must be called before
		// that field is read.
		int limit = checker.verifyLicense(context);
		userLimit.setValue(limit);
		// An unlicensed checker is measured against registered operators and a licensed one
		// against concurrent logins. Only the matching flag can be set.
		if (!checker.licensed) {
			if (countRegisteredOperators(context) > limit) {
				registeredExceeded.setValue(true);
				return;
			}
		} else if (countLogins(context) > limit) {
			concurrentExceeded.setValue(true);
		}
	}

	private static void logLogins(MBillContext context) {
		try {
			BKRowSet resultSet = context.getDBM().getResultSet("Select * From s_login ");
			// The count is taken from the row set size before iteration. Each row is logged as
			// column[value] pairs, tab-separated, one line per row.
			int rowCount = resultSet.bkSize();
			resultSet.bkFirst();
			String text = "";
			ResultSetMetaData metaData = resultSet.getMetaData();
			while (!resultSet.bkIsAfterLast()) {
				for (int i = 1; i <= metaData.getColumnCount(); i++) {
					text = text + metaData.getColumnName(i) + "[" + resultSet.bkGetString(i) + "]\t";
				}
				text = text + "\n";
				resultSet.bkNext();
			}
			DebugUtil.error("\u5f53\u524d\u5e76\u53d1\u6570\u4e3a" + rowCount
					+ ",\u8d85\u51fa\u5e76\u53d1\u7528\u6237\u6570\uff1a\n" + text);
			return;
		} catch (Throwable e) {
			return;
		}
	}

	private static boolean checkProductLimits(MBillContext context, int dogType) {
		try {
			DogInfo info = DogRegistry.get(dogType);
			if (info == null) {
				return false;
			}
			Map productConcurrentLimits = info.productConcurrentLimits;
			Map productRegisteredLimits = info.productRegisteredLimits;
			// With no per-product limits, false is returned and the decision falls back to the
			// user-count flags.
			if (productConcurrentLimits == null && productRegisteredLimits == null) {
				return false;
			}
			if (productConcurrentLimits != null) {
				String sql = "select count(sessionID) from S_ProductLogin where productCode=?";
				// Concurrent sessions per product are counted from S_ProductLogin through
				// ProductLoginInitDatabase rather than the context's DBM.
				for (String product : (Set<String>) productConcurrentLimits.keySet()) {
					BKRowSet resultSet = ProductLoginInitDatabase.INSTANCE.getPrepareResultSet(context, sql,
							new Object[] { product });
					resultSet.bkFirst();
					int count = resultSet.bkGetInt(1);
					int limit = (Integer) productConcurrentLimits.get(product);
					if (count > limit) {
						BKError e = LicenseErrors.licenseError("\u4ea7\u54c1" + product
								+ "\u7684\u53ef\u7528\u5e76\u53d1\u7528\u6237\u6570\u4e3a" + limit
								+ "\uff0c\u73b0\u5df2\u7528\u5b8c\uff0c\u8bf7\u7b49\u5f85\u5176\u5b83\u7528\u6237\u9000\u51fa\u6216\u548c\u4f9b\u5e94\u5546\u8054\u7cfb\u8d2d\u4e70\u66f4\u591a\u7528\u6237\u3002");
						e.setErrCode(-999);
						throw e;
					}
				}
			}
			boolean existTable = context.getDBM().isExistTable("GP_ROLEROLE");
			Env env;
			// Registered-user limits apply only to a logged-in session whose operator is not ID 1
			// and whose user code is not administrator, in any case.
			if (productRegisteredLimits != null && (env = context.getEnv()).getSessionID() > 0
					&& env.getOperatorID() != 1 && !env.getUserCode().equalsIgnoreCase("administrator")) {
				String sql = "select distinct OptID from GP_OptRole where roleID in (select roleID from SCM_RoleProduct where productCode=?) and OptID in (select ID from GP_Operator where status = 0 or status = 1)";
				// When role nesting exists, the extra clause takes a second product parameter, so
				// args then holds the product twice.
				if (existTable) {
					sql = sql + " or roleID in (select GP_RoleRole.roleID from GP_RoleRole join SCM_RoleProduct on GP_RoleRole.subRoleID = SCM_RoleProduct.roleID where productCode=?)";
				}
				for (String product : (Set<String>) productRegisteredLimits.keySet()) {
					Object[] args = existTable ? new Object[] { product, product } : new Object[] { product };
					BKRowSet resultSet = context.getDBM().getPrepareResultSet(sql, args);
					// The count is the number of distinct operator rows returned, not a COUNT
					// query.
					int count = resultSet.bkSize();
					int limit = (Integer) productRegisteredLimits.get(product);
					if (count > limit) {
						String codeSql = "select code from GP_Operator where ID in (" + sql + ")";
						BKRowSet codes = context.getDBM().getPrepareResultSet(codeSql, args);
						StringBuilder builder = new StringBuilder(1024).append("\u4ea7\u54c1").append(product)
								.append("\u7684\u53ef\u6ce8\u518c\u7528\u6237\u6570\u4e3a").append(limit)
								.append("\uff0c\u73b0\u5df2\u6ce8\u518c");
						boolean first = true;
						// Operator codes are joined with a full-width comma, with no separator
						// before the first.
						for (BKBookmark bookmark : codes.getAllBookmark()) {
							if (first) {
								first = false;
							} else {
								builder.append("\uff0c");
							}
							builder.append(codes.bkGetObject(bookmark, 1));
						}
						builder.append("\u5171\u8ba1").append(count)
								.append("\u4f4d\u6ce8\u518c\u7528\u6237\uff0c\u8bf7\u4f7f\u7528");
						BKRowSet adminSet = context.getDBM().getResultSet("select code from GP_Operator where ID=1");
						// The message names the code of operator ID 1, or falls back to
						// Administrator when that row is missing.
						if (adminSet.bkFirst()) {
							builder.append(adminSet.bkGetString(1));
						} else {
							builder.append("Administrator");
						}
						builder.append("\u7528\u6237\u767b\u5f55\uff0c\u4fee\u6539\u7528\u6237\u6743\u9650\uff0c\u6216\u548c\u4f9b\u5e94\u5546\u8054\u7cfb\u8d2d\u4e70\u66f4\u591a\u7528\u6237\u3002");
						BKError e = LicenseErrors.licenseError(builder.toString());
						e.setErrCode(-999);
						throw e;
					}
				}
			}
			String sql = "select productCode from S_ProductLogin where sessionID=?";
			Env sessionEnv = context.getEnv();
			BKRowSet productLogins = ProductLoginInitDatabase.INSTANCE.getPrepareResultSet(context, sql,
					new Object[] { sessionEnv.getSessionID() });
			if (productRegisteredLimits != null) {
				// Products reachable by the session's operator through its roles, and through
				// sub-roles when GP_ROLEROLE exists.
				String productSql = "select distinct productCode from SCM_RoleProduct where roleID in (select roleID from GP_OptRole where optID=?)";
				if (existTable) {
					productSql = productSql + " or roleID in (select subRoleID from GP_RoleRole where roleID in (select roleID from GP_OptRole where optID=?))";
				}
				int operatorID = sessionEnv.getOperatorID();
				Object[] args = existTable
						? new Object[] { Integer.valueOf(operatorID), Integer.valueOf(operatorID) }
						: new Object[] { Integer.valueOf(operatorID) };
				BKRowSet allowedProducts = context.getDBM().getPrepareResultSet(productSql, args);
				for (BKBookmark bookmark : productLogins.getAllBookmark()) {
					String product = (String) productLogins.bkGetObject(bookmark, 1);
					BKBookmark[] found = allowedProducts
							.fastFilter(new IndexFilter[] { new IndexFilter("productCode", product) }, null);
					// Each product the session is logged into must appear among the operator's
					// allowed products, or the product-login table is reported as inconsistent.
					if (found != null && found.length != 0) {
						continue;
					}
					BKError e = LicenseErrors.licenseError("\u7cfb\u7edf\u8868S_ProductLogin\u9519\u8bef\uff0c\u5efa\u8bae\u91cd\u542f\u670d\u52a1\u3002\u82e5\u91cd\u542f\u670d\u52a1\u65e0\u6548\uff0c\u8bf7\u548cExampleSoft\u8054\u7cfb\u3002");
					e.setErrCode(-999);
					throw e;
				}
			}
			for (BKBookmark bookmark : productLogins.getAllBookmark()) {
				String product = (String) productLogins.bkGetObject(bookmark, 1);
				// Each logged-in product must also be a key in at least one of the two limit maps,
				// or it is reported as unauthorized.
				if (productConcurrentLimits != null && productConcurrentLimits.containsKey(product)
						|| productRegisteredLimits != null && productRegisteredLimits.containsKey(product)) {
					continue;
				}
				BKError e = LicenseErrors.licenseError("\u4ea7\u54c1" + product
						+ "\u672a\u6388\u6743\uff0c\u8bf7\u548c\u4f9b\u5e94\u5546\u8054\u7cfb\u3002");
				e.setErrCode(-999);
				throw e;
			}
			return true;
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	// 不声明地重新抛出受检异常
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// T is inferred as an unchecked type at each call site, so a checked exception passes
		// without a throws clause. The RuntimeException return type lets callers write throw
		// sneakyThrow(t) to end a branch.
		throw (T) thrown;
	}

}
