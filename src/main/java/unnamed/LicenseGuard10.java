/*
 * Enforces license limits for the ERP runtime: several public entry points decide cheaply whether
 * to run a full check, and runLicenseCheck then does the work. The full check reads the dongle
 * type from a "dog" file, or falls back to a license file or a licensing checker class. It
 * compares licensed limits with live counts from s_login, gp_operator and S_ProductLogin, and can
 * ask a remote registration server. Any violation is thrown as a RuntimeException with an emptied
 * stack trace. The static verifiedStamp is shared by all entry points: once a check passes it is
 * set to CHECK_INTERVAL, and later non-throttled triggers then return early.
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

import lombok.SneakyThrows;

import org.apache.commons.io.FileUtils;

/**
 * 加密狗授权检查
 */
public final class LicenseGuard10 {
	
	/**
	 * Used both as the modulus in every trigger test and as the sentinel value of verifiedStamp
	 * meaning the last full check passed.
	 */
	private static final int CHECK_INTERVAL = 842;
	/**
	 * Reduced modulo CHECK_INTERVAL in checkByNanoTime; since 42 < 842 the target remainder is 42.
	 */
	private static final int CHECK_OFFSET = 42;
	/**
	 * Fixed seed for checkByRandomSeed. Every new Random built with it yields the same first
	 * nextInt, so that trigger's outcome is the same on every call.
	 */
	private static final long RANDOM_SEED = 10000L;
	
	/**
	 * Starts at 840, not CHECK_INTERVAL, so the first triggered check always runs. Only
	 * runLicenseCheck writes it, setting it to 842 after a pass.
	 */
	private static int verifiedStamp = 840;
	
	/**
	 * Key handed to ActionThrottle.isThrottled10Min by every entry point, so all five share one
	 * throttle slot.
	 */
	private static final String THROTTLE_ID = "s_Registration";
	/**
	 * Table whose presence makes selectChecker and the overflow handling choose LicenseChecker33
	 * over LicenseChecker5.
	 */
	private static final String REGISTRATION_TABLE = "s_Registration";
	
	/**
	 * One DevEnv created at class load and passed to every NamedRequest6 sent to the cloud
	 * registration server.
	 */
	private static final Env devEnv;
	
	LicenseGuard10() {
		
	}
	
	static {
		// Serializes two BKError objects for the registered-user and concurrent-user limits. Any
		// failure is swallowed so class loading never fails here.
		try {
			ByteUtil.toBytes(new BKError(10, "ReadDog", "超出最大注册用户数"));
			ByteUtil.toBytes(new BKError(11, "ReadDog", "超出最大并发用户数"));
		
			}catch (Throwable e) {
			//
		}
		new ConcurrentHashMap<>();
		devEnv = new DevEnv();
	}

	/**
	 * Runs a full, non-throttled check when the wall clock in milliseconds leaves remainder 16
	 * modulo 842, for example 858 = 842 + 16. Otherwise it runs a throttled check when the
	 * throttle reports true.
	 */
	public static void checkByClock(MBillContext mctx) {
		long time = System.currentTimeMillis();
		if ((time % CHECK_INTERVAL) == 16) {
			runLicenseCheck(mctx, false);
		} else 		if (ActionThrottle.isThrottled10Min(THROTTLE_ID)) {
			runLicenseCheck(mctx, true);
		}
	}

	/**
	 * Same scheme keyed on the context's hashCode with remainder 30. A negative hash gives a
	 * negative Java remainder, so it can never match 30 and only the throttle path applies.
	 */
	public static void checkByHash(MBillContext mctx) {
		int mctxCode = mctx.hashCode();
		if ((mctxCode % CHECK_INTERVAL) == 30) {
			runLicenseCheck(mctx, false);
		} else 		if (ActionThrottle.isThrottled10Min(THROTTLE_ID)) {
			runLicenseCheck(mctx, true);
		}
	}

	/**
	 * Same scheme on the first value of a fixed-seed Random with remainder 21. Because the seed
	 * never changes, either the first branch is taken on every call or it never is.
	 */
	public static void checkByRandomSeed(MBillContext mctx) {
		Random random = new Random(RANDOM_SEED);
		int randomResult = random.nextInt();
		if (randomResult % CHECK_INTERVAL == 21) {
			runLicenseCheck(mctx, false);
		} else 		if (ActionThrottle.isThrottled10Min(THROTTLE_ID)) {
			runLicenseCheck(mctx, true);
		}
	}

	/**
	 * Same scheme on System.nanoTime() with remainder 42. Nanosecond jitter makes a match
	 * effectively random per call.
	 */
	public static void checkByNanoTime(MBillContext mctx) {
		long nanoTimeStamp = System.nanoTime();
		if ((nanoTimeStamp % CHECK_INTERVAL) == (CHECK_OFFSET % CHECK_INTERVAL)) {
			runLicenseCheck(mctx, false);
		} else 		if (ActionThrottle.isThrottled10Min(THROTTLE_ID)) {
			runLicenseCheck(mctx, true);
		}
	}

	/**
	 * Scales Math.random() into 0..9998 and truncates it, so the remainders that match 13 are 13,
	 * 855, 1697 and so on.
	 */
	public static void checkByMathRandom(MBillContext mctx) {
		double mathRandom = Math.random() * 9999.0;
		int mathResult = Double.valueOf(mathRandom).intValue();
		if ((mathResult % CHECK_INTERVAL) == 13) {
			runLicenseCheck(mctx, false);
		} else 		if (ActionThrottle.isThrottled10Min(THROTTLE_ID)) {
			runLicenseCheck(mctx, true);
		}
	}

	/**
	 * Picks the checker: type -2 uses LicenseCheckerAlt, otherwise LicenseChecker33 if
	 * s_Registration exists, else LicenseChecker5. SneakyThrows lets isExistTable's checked
	 * exceptions pass undeclared.
	 */
	@SneakyThrows
	private static LicenseChecker5 selectChecker(MBillContext mctx, int dongleType) {
		LicenseChecker5 checker;
		if (dongleType == -2) {
			checker = new LicenseCheckerAlt();
		} else if (mctx.getDBM().isExistTable(REGISTRATION_TABLE)) {
			checker = new LicenseChecker33();
		} else {
			checker = new LicenseChecker5(mctx);
		}
		return checker;
	}

	/**
	 * Counts operators with status 0 or 1, excluding id -1, by reading column 1 of the first row
	 * of a COUNT(*) result.
	 */
	@SneakyThrows
	private static int countActiveOperators(MBillContext mctx) {
		BKRowSet brs1 = mctx.getDBM().getResultSet("Select Count(*) as count from gp_operator where id<>-1 And (status = 0 or status = 1)");
		int intCount = 0;
		brs1.bkFirst();
		intCount = brs1.bkGetInt(1);
		return intCount;
	}

	/**
	 * Counts every row of s_login, which the session limits treat as the number of concurrent
	 * sessions.
	 */
	@SneakyThrows
	private static int countLoginSessions(MBillContext mctx) {
		BKRowSet brs = mctx.getDBM().getResultSet("Select Count(*) as count From s_login ");
		int intCount = 0;
		brs.bkFirst();
		intCount = brs.bkGetInt(1);
		return intCount;
	}

	/**
	 * Skips the work only when the last check passed and the call did not come from the throttle,
	 * so throttled calls always re-verify.
	 */
	private static void runLicenseCheck(MBillContext mctx, boolean fromThrottle) {
		// 隔一会儿运行一次查询加密狗
		if (verifiedStamp == CHECK_INTERVAL && !fromThrottle) {
			return;
		}

		// A context without an environment, DSN or DBM cannot be checked. The method returns
		// silently, and a failure while probing is printed and also ends the check.
		try {
			if (mctx.getEnv() == null || StringUtil.isBlankOrNull(mctx.getEnv().getDSNWithNoPrefix())
					|| mctx.getDBM() == null) {
				return;
			}
		} catch (Throwable e1) {
			e1.printStackTrace();
			return;
		}
		
		// These holders carry the limit and two overflow flags out of the branches and
		// compareUsage into the shared overflow handling at the end.
		RefParameter<Integer> maxAllowed = new RefParameter<>();
		RefParameter<Boolean> sessionOverflow = new RefParameter<>();
		RefParameter<Boolean> operatorOverflow = new RefParameter<>();
		sessionOverflow.setValue(false);
		operatorOverflow.setValue(false);
		boolean productLicenseCheck = false;
		// Reading the dog file happens outside the try, so its RuntimeException reaches the caller
		// with its stack trace intact.
		int dongleType = readDogType();
		
		try {

			LicenseChecker5 checker;

		long start = System.currentTimeMillis();

		String propertyValue = System.getProperty(EncodingUtil2.decodeBigString("3490134879492992357")).toLowerCase();
		// Type -1 means no dog file was found, so licensing falls back to a license file or a
		// checker class.
		if (dongleType == -1) {
			// With yigo.lic present in the config bill directory, LicenseCheckerAlt must accept
			// the license before its session limit is used.
			File licenseFile = new File(SysFileBank.getConfigBillDirectory("") + File.separator + "yigo.lic");
			if (licenseFile.exists()) {
				LicenseCheckerAlt licenseChecker = new LicenseCheckerAlt();
				if (!licenseChecker.checkLicense(mctx)) {
					throw MachineCode2.configMismatchError("");
				}
				// Forces the -2 branch of selectChecker, so verifyLicense runs on a new
				// LicenseCheckerAlt.
				int dongleTypeInt = -2;
				int sessionCount = 0;
				checker = selectChecker(mctx, dongleTypeInt);
				int iSessionNumExec = checker.verifyLicense(mctx);
				maxAllowed.setValue(iSessionNumExec);
				// A limit of -1 skips the session count; otherwise sessions beyond it are logged
				// and flagged.
				if (iSessionNumExec != -1) {
					BKRowSet brsSessionCount = mctx.getDBM().getResultSet("Select Count(*) From s_login ");
					brsSessionCount.bkFirst();
					sessionCount = brsSessionCount.bkGetInt(1);

					if (sessionCount > iSessionNumExec) {
						logConcurrentSessions(mctx);
						sessionOverflow.setValue(true);
					}
				}

			} else {
				
				// With no license file, the checker is chosen from the s_Registration table's
				// presence, because the type -1 never equals -2.
				checker = selectChecker(mctx, dongleType);
				
			
				// When the property matches, a unit license goes straight to compareUsage; any
				// other license must first pass LicenseChecker8.verify.
				if (propertyValue.contains(EncodingUtil2.decodeBigString("3492375958901454707"))) {
						if (checker.isUnitLicense(mctx)) {
							compareUsage(mctx, checker, maxAllowed, operatorOverflow, sessionOverflow);
						} else {
							LicenseChecker8 licenseCheckerExc = new LicenseChecker8();
							
							if (!licenseCheckerExc.verify(mctx))
								throw MachineCode2.fileVerificationError();
							
							if (mctx.getDBM() == null) {
								return;
							}
							compareUsage(mctx, checker, maxAllowed, operatorOverflow, sessionOverflow);														
						}
					 
				} else {
					compareUsage(mctx, checker, maxAllowed, operatorOverflow, sessionOverflow);
				}
			}
		} else {

					// Dongle branch: limits come from the ConnectionConfig2 profile for this
					// dongle type.
					int activeSessions;

					ResourceBundle resource;

					  resource = SharedBundle.getBundle();
					
					String server = null;
					
					// A non-empty server.cloudregisterserver entry switches to the cloud path,
					// which also reports usage to that server.
					if (resource.containsKey("server.cloudregisterserver")) {
						server = resource.getString("server.cloudregisterserver");
					}
					
					// 如果是云上，调用云上检测 
					limitCheck:
					if (server != null && server.length() > 0) {
						ConnectionConfig2 lc = LicenseProfiles.forDongleType(dongleType);
						
						// No profile for the dongle type flags both overflows with limit 0. The
						// final handling then chooses trialExpiredError or dongleMissingError.
						if (lc == null) {
							sessionOverflow.setValue(true);
							operatorOverflow.setValue(true);
							maxAllowed.setValue(0);
						}
						else {
							// 验证session个数为第一验证条件
							activeSessions = 0;
							int activeOperators = 0;
							
							// maxRows holds the session limit and timeout holds the operator
							// limit; -1 disables either check. In this branch a session overflow
							// does not stop the operator count.
							int sessionCount = lc.maxRows;
							if (sessionCount != -1) {
								maxAllowed.setValue(sessionCount);
								activeSessions = countLoginSessions(mctx);
								
								if (activeSessions > sessionCount) {
									logConcurrentSessions(mctx);
									sessionOverflow.setValue(true);
								}
								else {
									// Within the limit, the session count is reported to
									// MapLicenseSocketUtil, and throwIfBlocked may then abort the
									// check.
									MapLicenseSocketUtil.getInstance().updateUsage(mctx, dongleType, activeSessions);
									
									MapLicenseSocketUtil.getInstance().throwIfBlocked();
								}
							}
							
							int operatorCount = lc.timeout;
							if (operatorCount != -1) {
								maxAllowed.setValue(operatorCount);
								activeOperators = countActiveOperators(mctx);
								if (activeOperators > operatorCount) {
									operatorOverflow.setValue(true);
								}
							}
							
							// 向注册服务器检查在线用户数量
							// 获取检测类
							MidClassName strClassName = MidClassName.License_MapDogUtil;
							
							// 获取检测方法
							MidMethodName strMethodName = MidMethodName.checkOverOperatorNum;
							
							// Create request with parameter.
							Request request = new NamedRequest6(strClassName, strMethodName, devEnv, false, server);
							
							// The server identifies this installation by the DSN's configured JDBC
							// URL plus user, read from server.db.<dsn>.url and .user.
							String strDataSourceName = mctx.getEnv().getDSNWithNoPrefix();
							
							// 拼接 URL 访问地址
							String strURLPath = "server.db." + strDataSourceName + ".url";
							String strURLName = SharedBundle.getProperties(strURLPath, false);

							// 获取用户名
							String strUserNamePath = "server.db." + strDataSourceName + ".user";
							String strURLTor = SharedBundle.getProperties(strUserNamePath, false);
							
							// localhost判断 替换成服务器地址
							if (strURLName != null && (strURLName.indexOf("localhost") >= 0 || strURLName.indexOf(EncodingUtil2.decodeBigString("227581100048964821986865")) >= 0)) {
								// 获取第一个IP地址
								String localIPAddress = (String) MachineCode2.getMacAddresses().get(0);
								// 判断是从本地localhost访问
								strURLName = StringUtil.replaceAll(strURLName, "localhost", localIPAddress);
								// Local host names are replaced by the first entry of
								// MachineCode2.getMacAddresses(), so the server receives a
								// host-specific URL.
								strURLName = StringUtil.replaceAll(strURLName, EncodingUtil2.decodeBigString("227581100048964821986865"), localIPAddress);
							}
							
							// 连接地址 + 用户名 作为云上环境参数传递给服务器
							request.addPara(0,strURLName + "_" + strURLTor);
							// The remote method receives the URL_user key, the operator count and
							// the session count. Each count stays 0 when its limit is -1.
							request.addPara(1, activeOperators);
							request.addPara(2, activeSessions);
							
							request.addReturnArray();
							request.request();
							// A non-null return holds a serialized Throwable from the server,
							// which is rebuilt and thrown to reject the check.
							byte[] bytes = (byte[])request.getReturnValue();
							if (bytes != null) {
								throw (Throwable) ByteUtil.toObject(bytes);
							}
						}
					}
					else {
						// Local dongle path: same limits, but no remote call.
						ConnectionConfig2 lc = LicenseProfiles.forDongleType(dongleType);
						if (lc == null) {
							sessionOverflow.setValue(true);		
							operatorOverflow.setValue(true);
							maxAllowed.setValue(0);
						}
						else {
							// 验证session个数为第一验证条件
							int sessionCount = lc.maxRows;
							// Unlike the cloud path, a session overflow breaks out of the
							// limitCheck block, so operators are not counted afterwards.
							if (sessionCount != -1) {
								maxAllowed.setValue(sessionCount);
								BKRowSet brsSessionCount = mctx.getDBM().getResultSet("Select Count(*) From s_login ");
								brsSessionCount.bkFirst();
								activeSessions = brsSessionCount.bkGetInt(1);
								if (activeSessions > sessionCount) {
									logConcurrentSessions(mctx);
									sessionOverflow.setValue(true);
									// 并发数已超出时不再检查operator个数
									break limitCheck;
								}
								else {
									MapLicenseSocketUtil.getInstance().updateUsage(mctx, dongleType, activeSessions);
									
									MapLicenseSocketUtil.getInstance().throwIfBlocked();
								}
							}
							
							// 验证operator个数
							int operatorCount = lc.timeout;
							if (operatorCount != -1) {
								maxAllowed.setValue(operatorCount);									
								// activeSessions is reused here to hold the operator count.
								activeSessions = countActiveOperators(mctx);
								if (activeSessions > operatorCount) {		
									operatorOverflow.setValue(true);		
								}
							}
						}
					}
					
					// Checks the database type against the profile flags: types 0, 1, 2, 3 and 5
					// each map to one boolean. Any other type leaves isDbSupport false and is
					// always rejected.
					int dbType = mctx.getDBType();
					
					// 判断授权是否支持当前数据库类型
					ConnectionConfig2 lc2 = LicenseProfiles.forDongleType(dongleType);
					if (null != lc2) {
						boolean isDbSupport = false;
							switch (dbType) {
							case 0:
								isDbSupport = lc2.useCache;
								break;

							case 1:
								isDbSupport = lc2.debugMode;
								break;

							case 2:
								isDbSupport = lc2.useEncryption;
								break;

							case 3:
								isDbSupport = lc2.useCompression;
								break;
													
							case 5:
								isDbSupport = lc2.strictMode;
								break;

							default:
								break;
							}
							if (!isDbSupport) {
								BKError error = MachineCode2.licenseFormatError("" + EnumDBType.parse(dbType));
								error.setErrCode(-999);
								throw error;
							}	
					}

					// 判断数据源个数
					ConnectionConfig2 lc3 = LicenseProfiles.forDongleType(dongleType);
					// retryCount is the data source limit, and a value of 0 or less disables it.
					// For example, "a,b,c" with limit 2 fails with "3 > 2".
					if (lc3 != null) {
						int dsnMaxCount = lc3.retryCount;
						String defaultDSN = EnvUtil.getAllDSN();
						defaultDSN = defaultDSN.trim();
						
						String[] defaultSource = StringUtil.split(defaultDSN, ",");										
						int dsnCount = defaultSource.length;
						
						if (dsnCount > dsnMaxCount && dsnMaxCount > 0) {
							BKError e = MachineCode2.dsnCountExceededError(dsnCount + " > " + dsnMaxCount);
							e.setErrCode(-999);
							throw e;
						}
					}
					
				
					// An active MapLicenseSocketUtil state aborts with its own error before the
					// product checks run.
					if (MapLicenseSocketUtil.getInstance().isActive()) {
						BKError e = MapLicenseSocketUtil.getInstance().buildStateError();
						e.setErrCode(-999);
						throw e;
					}
					else {
						ConnectionConfig2 lc4 = LicenseProfiles.forDongleType(dongleType);

							if (lc4 != null) {
								// serverHost is evaluated as an expression in the bill context. A
								// non-blank result becomes the error message, and an empty result
								// lets the check continue.
								String ipList = lc4.serverHost;
								
								if (!StringUtil.isBlankOrNull(ipList)) {
									String isAppCode = "" + mctx.evaluate(ipList, "");
									
									if (!StringUtil.isBlankOrNull(isAppCode)) {
										BKError e = MachineCode2.newErrorWithoutStack(isAppCode);
										e.setErrCode(-999);
										throw e;
									}
								}
							}
							
							// 按产品检查并发与注册用户数
							productLicenseCheck = checkProductLicense(mctx, dongleType);
					}
			}

		// The elapsed time is logged at error level on every full check that reaches this point.
		long end = System.currentTimeMillis();
		DebugUtil.error("check cost time : " + (end - start) + "ms");

		// With no overflow the check passes and verifiedStamp is set. With an overflow, a passed
		// per-product check accepts the overflow; productLicenseCheck stays false outside the
		// dongle branch.
		if (sessionOverflow.getValue() || operatorOverflow.getValue()) {
			if (productLicenseCheck) {
				verifiedStamp = CHECK_INTERVAL;
				return;
			}
			// Every path that sets an overflow flag also sets maxAllowed before this unboxing.
			int iSessionNumExec2 = (Integer) maxAllowed.getValue();

			// Builds a table-based checker again, never LicenseCheckerAlt, and asks whether usage
			// is still within its limit. If it is, nothing is thrown but verifiedStamp stays
			// unset.
			if (mctx.getDBM().isExistTable(REGISTRATION_TABLE)) {
				checker = new LicenseChecker33();
			} else {
				checker = new LicenseChecker5(mctx);
			}
			
			if (!checker.isWithinTableLimit(mctx)) {
				// A limit of 0 takes priority over the flags, and its error depends only on
				// whether a dog file was found.
				if (iSessionNumExec2 == 0) {
					BKError error = null;
					if (dongleType == -1) {
						error = MachineCode2.trialExpiredError();
					}
					else {
						error = MachineCode2.dongleMissingError();						
					}
					
					error.setErrCode(-999);
					throw error;
				}
				else if (operatorOverflow.getValue()) {
					BKError error = MachineCode2.unsupportedLicenseError();
					error.setErrCode(-999);
					throw error;
				}
				else if (sessionOverflow.getValue()) {
					BKError error = MachineCode2.invalidLicenseError();
					error.setErrCode(-999);
					throw error;
				}
				else {
					BKError error = MachineCode2.expiredLicenseError();
					error.setErrCode(-999);
					throw error;
				}
			}
		} else {
			verifiedStamp = CHECK_INTERVAL;
		}
		} catch (Throwable e) {
			// Every failure leaves with an empty stack trace; checked throwables are wrapped, and
			// the wrapper's trace is cleared too.
			e.setStackTrace(new StackTraceElement[] {});
			if (e instanceof RuntimeException) {
				throw (RuntimeException)e;
			}
			else {
				RuntimeException wrapped = new RuntimeException(e);
				wrapped.setStackTrace(new StackTraceElement[] {});
				throw wrapped;
			}
		}
	}
	
	/**
	 * The file path comes from the yigo.dog.file property, falling back to the server path plus
	 * "dog".
	 */
	private static int readDogType() {
		String fileName = System.getProperty("yigo.dog.file");
		if (StringUtil.isBlankOrNull(fileName)) {
			fileName = SharedBundle.getServerPath() + File.separator + "dog";
		}
		
		File dogFile = new File(fileName);
		// A missing file fails both tests and returns -1. An existing non-regular file falls
		// through to the read, where the IOException becomes the generic error.
		if (!dogFile.exists() && !dogFile.isFile()) {
			return -1;
		}
		else {
			String content;
			try {
				content = FileUtils.readFileToString(dogFile, "utf-8");
				// The type is everything after the CRLF-separated "[Type]" header and "type=".
				// "[Type]\r\ntype=3" gives 3, but any trailing text, even a newline, makes
				// parseInt fail.
				String beginKey = "[Type]\r\ntype=";
				int beginIndex = content.indexOf(beginKey);
				if (beginIndex == -1) {
					throw new RuntimeException("文件dog不正确或其它问题,请将dog文件发给软件支持人员.");
				}
				else {
					String ktypeStr = content.substring(beginIndex + beginKey.length());
					try {
						return Integer.parseInt(ktypeStr);
					} catch (Throwable e) {
						throw new RuntimeException("文件dog不正确或其它问题,请将dog文件发给软件支持人员.");
					}
				}
			} catch (IOException e) {
				throw new RuntimeException("文件dog不正确或其它问题,请将dog文件发给软件支持人员.");
			}
			
		}
	}
	
	/**
	 * verifyLicense supplies the limit. hasPremiumPlan decides whether operators or sessions are
	 * measured against it; for example, limit 10 and 12 operators sets operatorOverflow.
	 */
	private static void compareUsage(
			MBillContext mctx, LicenseChecker5 checker, RefParameter<Integer> maxAllowed, RefParameter<Boolean> operatorOverflow, RefParameter<Boolean> sessionOverflow
	) {
		int maxAllowedValue = checker.verifyLicense(mctx);
		maxAllowed.setValue(maxAllowedValue);
		
		if (!checker.hasPremiumPlan) {
			int operatorCount = countActiveOperators(mctx);
			
			if (operatorCount > maxAllowedValue) {
				operatorOverflow.setValue(true);
			}
		}
		else {
			int sessionCount = countLoginSessions(mctx);

			if (sessionCount > maxAllowedValue) {
				sessionOverflow.setValue(true);
			}
		}
	}

	/**
	 * Dumps each s_login row as column[value] pairs to the error log. Failures are ignored because
	 * this is only a diagnostic before flagging an overflow.
	 */
	private static void logConcurrentSessions(MBillContext mctx) {
		try {
			BKRowSet brs = mctx.getDBM().getResultSet("Select * From s_login ");
			int nSize = brs.bkSize();
			brs.bkFirst();
			String exceedDetails = "";
			ResultSetMetaData metaData = brs.getMetaData();
			while (!brs.bkIsAfterLast()) {
				int count = metaData.getColumnCount();
				for (int i = 1; i <= count; i++) {
					String columnName = metaData.getColumnName(i);
					exceedDetails += columnName + "[" + brs.bkGetString(i) + "]\t";
				}
				exceedDetails += "\n";
				brs.bkNext();
			}
			DebugUtil.error("当前并发数为" + nSize + ",超出并发用户数：\n" + exceedDetails);
		} catch (Throwable e) {
			//
		}
	}

	/**
	 * Per-product limits: paramMap gives concurrent sessions per product and sizeMap gives
	 * registered users. It returns false when neither applies, leaving runLicenseCheck to its
	 * generic overflow handling.
	 */
	@SneakyThrows
	private static boolean checkProductLicense(MBillContext mctx, int dongleType) {
		ConnectionConfig2 lc = LicenseProfiles.forDongleType(dongleType);
		if (lc == null) {
			return false;
		}
		// 授权并发用户数
		Map productRows = lc.paramMap;
		// 授权注册用户数
		Map productSize = lc.sizeMap;
		if (productRows == null && productSize == null)
			return false;

		String sql;
		// Each product's concurrent count comes from S_ProductLogin via ProductLoginInitDatabase.
		// Exceeding the limit throws a message naming the product and limit.
		if (productRows != null) {
			sql = "select count(sessionID) from S_ProductLogin where productCode=?";
			for (String productCode : (Set<String>) productRows.keySet()) {
				BKRowSet brs = ProductLoginInitDatabase.INSTANCE.getPrepareResultSet(mctx, sql, new Object[] {productCode});
				brs.bkFirst();
				int productCount = brs.bkGetInt(1);
				int productLimit = ((Integer) productRows.get(productCode)).intValue();
				if (productCount > productLimit) {
					BKError error = MachineCode2.newErrorWithoutStack("产品" + productCode + "的可用并发用户数为" + productLimit + "，现已用完，请等待其它用户退出或和供应商联系购买更多用户。");
					error.setErrCode(-999);
					throw error;
				}
			}
		}
		
		boolean existRoleTable = mctx.getDBM().isExistTable("GP_ROLEROLE");
		
		// The registered-user check is skipped for calls without a positive session, for operator
		// 1 and for the administrator code.
		Env env;
		if (productSize != null 
				&& (env = mctx.getEnv()).getSessionID() > 0 
				&& env.getOperatorID() != 1 && !env.getUserCode().equalsIgnoreCase("administrator")) {
			sql = "select distinct OptID from GP_OptRole where roleID in (select roleID from SCM_RoleProduct where productCode=?) "
					+ "and OptID in (select ID from GP_Operator where status = 0 or status = 1)";
			// With GP_RoleRole present, roles reached through sub-roles also count, and
			// productCode is bound a second time.
			if (existRoleTable) {
				sql += " or roleID in (select GP_RoleRole.roleID from GP_RoleRole join SCM_RoleProduct on GP_RoleRole.subRoleID = SCM_RoleProduct.roleID where productCode=?)";
			}
			
			for (String productCode : (Set<String>) productSize.keySet()) {
				Object[] paras = existRoleTable ? new Object[] {productCode, productCode} : new Object[] {productCode};
				BKRowSet brsProduct = mctx.getDBM().getPrepareResultSet(sql, paras);
				// The number of distinct operator rows is the registered-user count. When over the
				// limit, the same query lists their codes in the message.
				int productCount = brsProduct.bkSize();
				int productLimit = ((Integer) productSize.get(productCode)).intValue();
				if (productCount > productLimit) {
					String sql2 = "select code from GP_Operator where ID in (" + sql + ")";
					
					BKRowSet brsUser = mctx.getDBM().getPrepareResultSet(sql2, paras);
					StringBuilder sb = new StringBuilder(1024);
					sb.append("产品").append(productCode).append("的可注册用户数为").append(productLimit).append("，现已注册");
					boolean flag = true;
					for (BKBookmark bk : brsUser.getAllBookmark()) {
						if (flag) {
							flag = false;
						}
						else {
							sb.append("，");
						}
						sb.append(brsUser.bkGetObject(bk, 1));
					}
					sb.append("共计").append(productCount).append("位注册用户，请使用");
					// The message tells the user to log in as the operator with ID 1, or
					// "Administrator" if that row is missing.
					BKRowSet brsAdmin = mctx.getDBM().getResultSet("select code from GP_Operator where ID=1");
					if (brsAdmin.bkFirst()) {
						sb.append(brsAdmin.bkGetString(1));
					}
					else {
						sb.append("Administrator");
					}
					sb.append("用户登录，修改用户权限，或和供应商联系购买更多用户。");
					BKError error = MachineCode2.newErrorWithoutStack(sb.toString());
					error.setErrCode(-999);
					throw error;
				}
			}
		}
					
		// Loads the products held by the current session to validate them against the operator's
		// roles and the license maps.
		sql = "select productCode from S_ProductLogin where sessionID=?";
		Env env2 = mctx.getEnv();
		BKRowSet brs = ProductLoginInitDatabase.INSTANCE.getPrepareResultSet(mctx, sql, new Object[] {env2.getSessionID()});
		
		if (productSize != null) {
			String sql2 = "select distinct productCode from SCM_RoleProduct where roleID in (select roleID from GP_OptRole where optID=?)";
			if (existRoleTable) {
					sql2 += " or roleID in (select subRoleID from GP_RoleRole where roleID in (select roleID from GP_OptRole where optID=?))";
			}
			
			int optID = env2.getOperatorID();
			Object[] paras = existRoleTable ? new Object[] {optID, optID} : new Object[] {optID};
			BKRowSet brsRoleProduct = mctx.getDBM().getPrepareResultSet(sql2, paras);
			for (BKBookmark bk : brs.getAllBookmark()) {
				String productCode = (String) brs.bkGetObject(bk, 1);
				// Each session product must appear among the products reachable from the
				// operator's roles. If none is found, S_ProductLogin is reported as inconsistent.
				BKBookmark[] bkArr = brsRoleProduct.fastFilter(new IndexFilter[] {new IndexFilter("productCode", productCode)}, null);
				
				if (bkArr == null || bkArr.length == 0) {
					BKError error = MachineCode2.newErrorWithoutStack("系统表S_ProductLogin错误，建议重启服务。若重启服务无效，请和示例软件厂商联系。");
					error.setErrCode(-999);
					throw error;
				}
			}
		}

		// Every product held by the session must be licensed in at least one of the two maps.
		for (BKBookmark bk : brs.getAllBookmark()) {
			String productCode = (String) brs.bkGetObject(bk, 1);
			if ((productRows != null && productRows.containsKey(productCode))
					|| (productSize != null && productSize.containsKey(productCode))) {
				continue;
			}
			
			BKError error = MachineCode2.newErrorWithoutStack("产品" + productCode + "未授权，请和供应商联系。");
			error.setErrCode(-999);
			throw error;
		}	

		// True tells runLicenseCheck that the per-product limits passed, which overrides any
		// overflow found by the overall counts.
		return true;
	}

}
