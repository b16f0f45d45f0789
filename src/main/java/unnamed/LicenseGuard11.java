/*
 * Enforces license limits on the server. Two sampling entry points use the clock or a ten-minute
 * throttle to decide whether to run the full check. The full check reads a dog type from a
 * configuration file. With no dog file it validates a local license file and compares session or
 * operator counts with the licensed count. Otherwise it applies a cached per-dog configuration to
 * sessions, operators, database type, DSN count and products, and may report usage to a cloud
 * register server. Outcomes are gathered in reference parameters and become BKError exceptions; a
 * clean pass sets a shared static flag that lets later plain sampled checks return early.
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
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import lombok.SneakyThrows;

import org.apache.commons.io.FileUtils;

/**
 * 许可检查，抛出的错误统一使用错误码-999
 */
public final class LicenseGuard11 {
	
	/**
	 * Shared by all calls: it holds 872 until a check passes and is then set to 874. While it is
	 * 874, checkLicense returns at once unless ignoreChecked is true, so after a pass only the
	 * throttle path checks again.
	 */
	private static int checkPassed;
	
	static {
		// Evaluates to 872, which differs from the 874 that marks a pass, so the first sampled
		// check always runs in full.
		checkPassed = 1 + 870 + 1;
		
		// Any Throwable raised while serializing these errors is swallowed, so class
		// initialization does not fail here.
		try {
			ByteUtil.toBytes(new BKError(10, "ReadDog", "超出最大注册用户数"));
			ByteUtil.toBytes(new BKError(11, "ReadDog", "超出最大并发用户数"));
		} catch (Throwable e) {
		}
		new ConcurrentHashMap<String, Integer>();
	}
	
	/**
	 * Used only as the Env argument of the cloud register request; the method further down
	 * declares its own local env.
	 */
	private static final Env env = new DevEnv();
	
	LicenseGuard11() {
	}
	
	/**
	 * Runs a full check, which still honours the passed flag, when System.nanoTime() modulo 874
	 * equals 42. Otherwise, when ActionThrottle.isThrottled10Min returns true for s_Registration,
	 * it runs a check with ignoreChecked true, which bypasses the flag.
	 */
	public static void checkOnNanoTime(MBillContext context) {
		boolean checkLicense = ((System.nanoTime() % (1 + 872 + 1)) == (10 * 4 + 2));
		if (checkLicense) {
			checkLicense(context, false);
		} else {
			boolean existTable = ActionThrottle.isThrottled10Min("s_Registration");
			if (existTable) {
				checkLicense(context, true);
			}
		}
	}
	
	/**
	 * Same scheme as checkOnNanoTime, but triggers on the wall clock. For example, t = 874 * k +
	 * 16 milliseconds gives remainder 16 and so runs the check.
	 */
	public static void checkOnMillis(MBillContext context) {
		boolean checkLicense = ((System.currentTimeMillis() % (1 + 872 + 1)) == (10 * 1 + 6));
		if (checkLicense) {
			checkLicense(context, false);
		} else {
			boolean existTable = ActionThrottle.isThrottled10Min("s_Registration");
			if (existTable) {
				checkLicense(context, true);
			}
		}
	}
	
	@SneakyThrows
	private static LicenseChecker54 createLicenseChecker(MBillContext context, int dogType) {
		LicenseChecker54 licenseChecker;
		if (dogType == -2) {
			licenseChecker = new LicenseChecker6();
		} else if (context.getDBM().isExistTable("s_Registration")) {
			licenseChecker = new DbLicenseChecker();
		} else {
			licenseChecker = new LicenseChecker54(context);
		}
		return licenseChecker;
	}
	
	@SneakyThrows
	private static int countActiveOperators(MBillContext context) {
		BKRowSet rowSet = context.getDBM().getResultSet("Select Count(*) as count from gp_operator where id<>-1 And (status = 0 or status = 1)");
		rowSet.bkFirst();
		int operatorCount = rowSet.bkGetInt(1);
		return operatorCount;
	}
	
	@SneakyThrows
	private static int countLoginSessions(MBillContext context) {
		BKRowSet rowSet = context.getDBM().getResultSet("Select Count(*) as count From s_login ");
		rowSet.bkFirst();
		int sessionCount = rowSet.bkGetInt(1);
		return sessionCount;
	}
	
	/**
	 * Returns silently when already passed (unless ignoreChecked), or when no env, DSN or DBM is
	 * available. Any Throwable from the body has its stack trace cleared and is rethrown as a
	 * RuntimeException.
	 */
	private static void checkLicense(MBillContext context, boolean ignoreChecked) {
		if (checkPassed == (1 + 872 + 1) && (ignoreChecked == false)) {
			return;
		}
		try {
			// Guards against calling into the DBM with no data source; any failure here is only
			// printed and the check is skipped.
			if (context.getEnv() == null || StringUtil.isBlankOrNull(context.getEnv().getDSNWithNoPrefix())) {
				return;
			}
			if (context.getDBM() == null) {
				return;
			}
		} catch (Throwable e) {
			e.printStackTrace();
			return;
		}
		// Output slots filled by the branches below and evaluated together after timing. Both
		// flags start false, and the count stays null if no branch sets it.
		RefParameter<Integer> authorizedUserCount = new RefParameter<Integer>();
		RefParameter<Boolean> registrationExceeded = new RefParameter<Boolean>();
		RefParameter<Boolean> sessionExceeded = new RefParameter<Boolean>();
		registrationExceeded.setValue(false);
		sessionExceeded.setValue(false);
		boolean override = false;
		// The result is -1 when no dog file exists, which selects the local license-file path
		// below.
		int dogType = readDogType();
		try {
			long startTime = System.currentTimeMillis();
			{
				// The property name comes from Base34Codec9. The value is lower-cased for the
				// contains test in the no-license-file branch.
				String systemProperty = System.getProperty(Base34Codec9.decodeText("3490134879492992357")).toLowerCase();
				if (dogType == -1) {
					String fileDir = SysFileBank.getConfigBillDirectory("") + File.separator;
					File file = new File(fileDir + "yigo.lic");
					// With a license file present, LicenseChecker6 must accept it, and its verify
					// result becomes the licensed user count.
					if (file.exists()) {
						LicenseChecker6 licenseChecker6 = new LicenseChecker6();
						if (licenseChecker6.checkLicense(context) == false) {
							BKError error = LicenseUtil3.configMismatchError("");
							throw error;
						}
						// -2 is passed only to make createLicenseChecker return a LicenseChecker6;
						// the variable is then overwritten by verify.
						int licensedUserCount = -2;
						LicenseChecker54 licenseChecker54 = createLicenseChecker(context, licensedUserCount);
						licensedUserCount = licenseChecker54.verify(context);
						authorizedUserCount.setValue(licensedUserCount);
						// A count of -1 skips the session comparison. For example, 10 licensed
						// with 12 s_login rows logs the sessions and sets registrationExceeded.
						if (licensedUserCount != -1) {
							String sql = "Select Count(*) From s_login ";
							BKRowSet rowSet = context.getDBM().getResultSet(sql);
							rowSet.bkFirst();
							int sessionCount = rowSet.bkGetInt(1);
							if (sessionCount > licensedUserCount) {
								logOverLimitSessions(context);
								registrationExceeded.setValue(true);
							}
						}
					} else {
						LicenseChecker54 licenseChecker54 = createLicenseChecker(context, dogType);
						// The license type is examined only when the property contains the decoded
						// marker; otherwise checkUserCount runs directly.
						if (systemProperty.contains(Base34Codec9.decodeText("3492375958901454707"))) {
							String licenseType = licenseChecker54.licenseType;
							boolean isUserCount = false;
							// When the checker has no type yet, the license file is backed up and
							// the last line of the per-DSN, per-port file is decoded through
							// modPow into a code. The type is the text before the first hyphen:
							// "Uabc-def" gives "Uabc" and user-count mode.
							if (StringUtil.isBlankOrNull(licenseType)) {
								String dsnNoPrefix = context.getEnv().getDSNWithNoPrefix();
								int port = context.getServerPort();
								LicenseChecker54.backupLicenseFile(dsnNoPrefix, port);
								File bankFile = new File(SPM.getServerPath() + File.separator + "yigo_" + dsnNoPrefix + "_" + port + Base34Codec9.decodeText("206937287011"));
								if (bankFile.exists()) {
									String line = LicenseChecker54.readLastLine(bankFile);
									if (StringUtil.isBlankOrNull(line) == false) {
										licenseChecker54.licenseCode = Base34Codec9.bigIntegerToText(ModPowUtil3.modPow(new BigInteger(line)));
										int index = licenseChecker54.licenseCode.indexOf("-");
										// A decoded code without a hyphen is rejected.
										if (index < 0) {
											throw LicenseUtil3.licenseCheckError();
										}
										licenseChecker54.licenseType = licenseChecker54.licenseCode.substring(0, index);
										isUserCount = licenseChecker54.licenseType.startsWith("U");
									}
								}
							} else {
								isUserCount = licenseType.startsWith("U");
							}
							// User-count types go straight to counting. Other types must first
							// pass LicenseChecker70, then counting follows the same way.
							if (isUserCount) {
								checkUserCount(context, licenseChecker54, authorizedUserCount, sessionExceeded, registrationExceeded);
							} else {
								LicenseChecker70 licenseChecker70 = new LicenseChecker70();
								if (licenseChecker70.verifyLicense(context) == false) {
									BKError error = LicenseUtil3.licenseFileMissing();
									throw error;
								}
								if (context.getDBM() == null) {
									return;
								}
								checkUserCount(context, licenseChecker54, authorizedUserCount, sessionExceeded, registrationExceeded);
							}
						} else {
							checkUserCount(context, licenseChecker54, authorizedUserCount, sessionExceeded, registrationExceeded);
						}
					}
				} else {
					// Labelled block so that the non-cloud branch can break out once sessions are
					// over the limit, which skips its operator count.
					cloudCheck: {
						ResourceBundle bundle = SharedBundle.getBundle();
						String cloudRegisterServer = (bundle.containsKey("server.cloudregisterserver"))
								? bundle.getString("server.cloudregisterserver")
								: null;
						// Cloud mode applies only when the shared bundle has a non-empty
						// server.cloudregisterserver value.
						boolean isCloud = cloudRegisterServer != null && cloudRegisterServer.length() > 0;
						if (isCloud) {
							{
								{
									{
										// No cached configuration for this dog type sets both
										// flags and an authorized count of 0. That 0 later selects
										// the device or dongle error.
										CacheMeta cache = LicenseConfigRegistry2.lookup(dogType);
										if (cache == null) {
											registrationExceeded.setValue(true);
											sessionExceeded.setValue(true);
											authorizedUserCount.setValue(0);
										} else {
											{
												// columnCount is the session limit, and -1 means
												// unlimited. In that case realCount stays 0 and 0 is
												// what the request reports.
												int regCount = cache.columnCount;
												int realCount = 0;
												if (regCount != -1) {
													authorizedUserCount.setValue(regCount);
													realCount = countLoginSessions(context);
													if (realCount > regCount) {
														logOverLimitSessions(context);
														registrationExceeded.setValue(true);
													} else {
														{
															// Within the limit, usage is reported to
															// MapLicenseSocketUtil, whose throwIfBlocked may
															// abort the check.
															MapLicenseSocketUtil.getInstance().updateUsage(context, dogType, realCount);
															MapLicenseSocketUtil.getInstance().throwIfBlocked();
														}
													}
												}
												// rowCount is the operator limit. When set, it
												// replaces the session limit in authorizedUserCount.
												int operatorLimit = cache.rowCount;
												int operatorCount = 0;
												if (operatorLimit != -1) {
													authorizedUserCount.setValue(operatorLimit);
													operatorCount = countActiveOperators(context);
													if (operatorCount > operatorLimit) {
														sessionExceeded.setValue(true);
													}
												}
												// Sends the database identity, operator count and
												// session count to the cloud register server.
												Request request = new ImplNameRequest(MidClassName.License_MapDogUtil, MidMethodName.checkOverOperatorNum, env, false, cloudRegisterServer);
												String dsn = context.getEnv().getDSNWithNoPrefix();
												String dbUrl = SharedBundle.getProperties("server.db." + dsn + ".url", false);
												String dbUser = SharedBundle.getProperties("server.db." + dsn + ".user", false);
												if (dbUrl != null) {
													// Local host names in the URL are replaced by the
													// first machine code from LicenseUtil3 before the
													// identity is sent.
													if (dbUrl.indexOf("localhost") >= 0 || dbUrl.indexOf(Base34Codec9.decodeText("227581100048964821986865")) >= 0) {
														String licence = (String) LicenseUtil3.getMachineCodes().get(0);
														dbUrl = StringUtil.replaceAll(dbUrl, "localhost", licence);
														dbUrl = StringUtil.replaceAll(dbUrl, Base34Codec9.decodeText("227581100048964821986865"), licence);
													}
												}
												request.addPara(0, dbUrl + "_" + dbUser);
												request.addPara(1, operatorCount);
												request.addPara(2, realCount);
												request.addReturnArray();
												request.request();
												// A non-null reply is deserialized and thrown as the
												// failure; null means the server accepted the
												// counts.
												byte[] result = (byte[]) request.getReturnValue();
												if (result != null) {
													throw (Throwable) ByteUtil.toObject(result);
												}
											}
										}
									}
								}
							}
						}
						else {
							{
								{
									{
										// Same limits as the cloud branch, but with no remote
										// request. An over-limit session count breaks out of
										// cloudCheck, so the operator limit is then not examined.
										CacheMeta cache = LicenseConfigRegistry2.lookup(dogType);
										if (cache == null) {
											registrationExceeded.setValue(true);
											sessionExceeded.setValue(true);
											authorizedUserCount.setValue(0);
										} else {
											{
												int regCount = cache.columnCount;
												if (regCount != -1) {
													authorizedUserCount.setValue(regCount);
													String sql = "Select Count(*) From s_login ";
													BKRowSet rowSet = context.getDBM().getResultSet(sql);
													rowSet.bkFirst();
													int sessionCount = rowSet.bkGetInt(1);
													if (sessionCount > regCount) {
														logOverLimitSessions(context);
														registrationExceeded.setValue(true);
														break cloudCheck;
													} else {
														{
															MapLicenseSocketUtil.getInstance().updateUsage(context, dogType, sessionCount);
															MapLicenseSocketUtil.getInstance().throwIfBlocked();
														}
													}
												}
												int operatorLimit = cache.rowCount;
												if (operatorLimit != -1) {
													authorizedUserCount.setValue(operatorLimit);
													int operatorCount = countActiveOperators(context);
													if (operatorCount > operatorLimit) {
														sessionExceeded.setValue(true);
													}
												}
											}
										}
									}
								}
							}
						}
					}
					{
						{
							{
								// Each supported database type maps to one allowed flag in the
								// cache. Any type other than 0, 1, 2, 3 or 5 leaves allowed false
								// and is rejected.
								int dbType = context.getDBType(); //数据库类型
								CacheMeta cache = LicenseConfigRegistry2.lookup(dogType);
								if (cache != null) {
									boolean allowed = false;
									switch (dbType) {
										case 0:
											allowed = cache.readOnly;
											break;
										case 1:
											allowed = cache.locked;
											break;
										case 2:
											allowed = cache.visible;
											break;
										case 3:
											allowed = cache.enabled;
											break;
										case 5:
											allowed = cache.compact;
											break;
									}
									if (allowed == false) {
										String name = "" + EnumDBType.parse(Integer.valueOf(dbType));
										BKError error = LicenseUtil3.licenseHostError(name);
										error.setErrCode(-999);
										throw error;
									}
								}
							}
						}
					}
					{
						{
							{
								{
									{
										CacheMeta cache = LicenseConfigRegistry2.lookup(dogType);
										if (cache != null) {
											// timeout holds the maximum DSN count, and values of 0
											// or below mean no limit. For example, DSNs "a,b,c"
											// with a limit of 2 yield the message text "3 > 2".
											int dsnCount = cache.timeout;
											String dsn = EnvUtil.getAllDSN();
											dsn = dsn.trim();
											String[] items = StringUtil.split(dsn, ",");
											if (items.length > dsnCount && dsnCount > 0) {
												String numsExpression = items.length + " > " + dsnCount;
												BKError error = LicenseUtil3.dsnLimitError(numsExpression);
												error.setErrCode(-999);
												throw error;
											}
										}
									}
								}
							}
						}
					}
					{
						{
							{
								// An active state in MapLicenseSocketUtil is turned into an error.
								if (MapLicenseSocketUtil.getInstance().isActive() == true) {
									BKError error = MapLicenseSocketUtil.getInstance().buildStateError();
									error.setErrCode(-999);
									throw error;
								}
							}
						}
					}
					{
						{
							{
								{
									{
										CacheMeta meta = LicenseConfigRegistry2.lookup(dogType);
										if (meta != null) {
											// serverAddress holds an expression evaluated in the
											// bill context; any non-blank result becomes the error
											// message.
											String serverAddress = meta.serverAddress;
											if (StringUtil.isBlankOrNull(serverAddress) == false) {
												Object obj = context.evaluate(serverAddress, "");
												String errMsg = obj + "";
												if (StringUtil.isBlankOrNull(errMsg) == false) {
													BKError error = LicenseUtil3.createBKError(errMsg);
													error.setErrCode(-999);
													throw error;
												}
											}
										}
									}
								}
							}
						}
					}
					// Per-product checks. A true result suppresses the count-based errors below,
					// even when a limit flag was set.
					override = checkProductAuthorization(context, dogType);
				}
			}
			long endTime = System.currentTimeMillis();
			// The timing is logged at error level, so it appears whenever error logging is
			// enabled.
			DebugUtil.error("check cost time : " + (endTime - startTime) + "ms");
			if ((registrationExceeded.getValue() || sessionExceeded.getValue()) && override == false) {
				int maxRegs = authorizedUserCount.getValue();
				LicenseChecker54 licenseChecker54;
				// The checker is chosen as createLicenseChecker does for dog types other than -2.
				if (context.getDBM().isExistTable("s_Registration")) {
					licenseChecker54 = new DbLicenseChecker();
				} else {
					licenseChecker54 = new LicenseChecker54(context);
				}
				// When isAllowed returns true the over-limit is tolerated, but checkPassed stays
				// unchanged, so the next sampled call checks again.
				if (licenseChecker54.isAllowed(context) == false) {
					// Errors are chosen in priority order: zero authorized users first, then the
					// operator overrun, then the session overrun, else a generic license error.
					if (maxRegs == 0) {
						BKError error;
						if (dogType == -1) {
							error = LicenseUtil3.licenseDeviceError();
						} else {
							error = LicenseUtil3.dongleRequiredError();
						}
						error.setErrCode(-999);
						throw error;
					} else if (sessionExceeded.getValue()) {
						BKError error = LicenseUtil3.licenseStateError();
						error.setErrCode(-999);
						throw error;
					} else if (registrationExceeded.getValue()) {
						BKError error = LicenseUtil3.licenseUsageError();
						error.setErrCode(-999);
						throw error;
					} else {
						BKError error = LicenseUtil3.licenseError();
						error.setErrCode(-999);
						throw error;
					}
				}
			} else {
				// Reached only when no limit was exceeded or products overrode the limits; plain
				// sampled checks then return early.
				checkPassed = 1 + 872 + 1;
			}
		} catch (Throwable ex) {
			// The stack trace is emptied before rethrowing, and checked throwables are wrapped in
			// a RuntimeException that also has no trace.
			ex.setStackTrace(new StackTraceElement[0]);
			if (ex instanceof RuntimeException) {
				throw (RuntimeException) ex;
			} else {
				RuntimeException e = new RuntimeException(ex);
				e.setStackTrace(new StackTraceElement[0]);
				throw e;
			}
		}
	}
	
	/**
	 * The dog file path comes from the yigo.dog.file system property, falling back to "dog" under
	 * the server path. When the file is absent the result is -1.
	 */
	private static int readDogType() {
		int dogType;
		String path = System.getProperty("yigo.dog.file");
		if (StringUtil.isBlankOrNull(path)) {
			path = SharedBundle.getServerPath() + File.separator + "dog"; // 安全狗配置文件
		}
		File file = new File(path);
		if (file.exists() == false && file.isFile() == false) {
			dogType = -1;
			return dogType;
		}
		String fileContent = null;
		try {
			fileContent = FileUtils.readFileToString(file, "utf-8");
		} catch (IOException e) {
			throw new RuntimeException("文件dog不正确或其它问题,请将dog文件发给软件支持人员."); // 读取配置文件异常
		}
		// The marker needs a CRLF line break. Everything after it must parse as one integer:
		// "[Type]\r\ntype=3" gives 3, while a trailing "\r\n" makes parsing fail with the support
		// message.
		String deviceType = "[Type]\r\ntype="; //设备类型
		int deviceTypePos = fileContent.indexOf(deviceType);
		if (deviceTypePos == -1) {
			throw new RuntimeException("文件dog不正确或其它问题,请将dog文件发给软件支持人员.");
		}
		try {
			int tmp = Integer.parseInt(fileContent.substring(deviceTypePos + deviceType.length()));
			dogType = tmp;
		} catch (Throwable e) {
			throw new RuntimeException("文件dog不正确或其它问题,请将dog文件发给软件支持人员.");
		}
		return dogType;
	}
	
	/**
	 * Sets the authorized count from verify. A valid checker compares s_login sessions and sets
	 * registrationExceeded on overrun; otherwise it compares active operators and sets
	 * sessionExceeded.
	 */
	private static void checkUserCount(MBillContext context, LicenseChecker54 licenseChecker54, RefParameter<Integer> authorizedUserCount, RefParameter<Boolean> sessionExceeded, RefParameter<Boolean> registrationExceeded) {
		int licensedUserCount = licenseChecker54.verify(context);
		authorizedUserCount.setValue(licensedUserCount);
		if (licenseChecker54.valid) {
			int sessionCount = countLoginSessions(context);
			if (sessionCount > licensedUserCount) {
				registrationExceeded.setValue(true);
			}
		} else {
			int operatorCount = countActiveOperators(context);
			if (operatorCount > licensedUserCount) {
				sessionExceeded.setValue(true);
			}
		}
	}
	
	/**
	 * Writes the row count and every s_login row, as name[value] pairs separated by tabs, to the
	 * error log. Failures are swallowed so that logging cannot abort the check.
	 */
	private static void logOverLimitSessions(MBillContext context) {
		try {
			String sql = "Select * From s_login ";
			BKRowSet rowSet = context.getDBM().getResultSet(sql);
			final int bkSize = rowSet.bkSize();
			rowSet.bkFirst();
			String sessions = "";
			ResultSetMetaData metaData = rowSet.getMetaData();
			while (rowSet.bkIsAfterLast() == false) {
				for (int i = 1; i <= metaData.getColumnCount(); i++) {
					sessions += metaData.getColumnName(i) + "[" + rowSet.bkGetString(i) + "]\t";
				}
				sessions += "\n";
				rowSet.bkNext();
			}
			DebugUtil.error("当前并发数为" + bkSize + ",超出并发用户数：\n" + sessions);
		} catch (Throwable e) {
		}
	}
	
	@SneakyThrows
	private static boolean checkProductAuthorization(MBillContext context, int dogType) {
		{
			{
				CacheMeta cache = LicenseConfigRegistry2.lookup(dogType);
				if (cache == null) {
					return false;
				}
				Map mapping = cache.mapping;
				Map extraMapping = cache.extraMapping;
				if (mapping == null && extraMapping == null) {
					return false;
				}
				if (mapping != null) {
					// For example, mapping {"P1": 5} with six S_ProductLogin rows for P1 throws
					// the concurrency error.
					String sqlCount = "select count(sessionID) from S_ProductLogin where productCode=?";
					for (String productCode : (Set<String>) mapping.keySet()) {
						BKRowSet rs0 = ProductLoginInitDatabase.INSTANCE.getPrepareResultSet(context, sqlCount, new Object[] { productCode });
						rs0.bkFirst();
						int count0 = rs0.bkGetInt(1); // 当前登录某个产品的用户数
						int count1 = (Integer) mapping.get(productCode);
						if (count0 > count1) { // 产品限制的并发用户数
							BKError error = LicenseUtil3.createBKError("产品" + productCode + "的可用并发用户数为" + count1 + "，现已用完，请等待其它用户退出或和供应商联系购买更多用户。");
							error.setErrCode(-999);
							throw error;
						}
					}
				}
				boolean hasRoleRole = context.getDBM().isExistTable("GP_ROLEROLE");
				if (extraMapping != null) {
					Env env = context.getEnv();
					// Registered-user limits are skipped for sessions without an id, for operator
					// 1 and for the administrator code.
					if (env.getSessionID() > 0 && env.getOperatorID() != 1 && env.getUserCode().equalsIgnoreCase("administrator") == false) {
						String sqlCount = "select distinct OptID from GP_OptRole where roleID in (select roleID from " + "SCM_RoleProduct where productCode=?)"
								+ " and OptID in (select ID from GP_Operator where status = 0 or status = 1)";
						if (hasRoleRole) {
							sqlCount += " or roleID in (select GP_RoleRole.roleID from GP_RoleRole join SCM_RoleProduct on GP_RoleRole.subRoleID = SCM_RoleProduct.roleID where productCode=?)";
						}
						for (String productCode : (Set<String>) extraMapping.keySet()) {
							Object[] paramMap;
							// The parameter count matches the placeholders: the sub-role clause
							// adds a second productCode.
							if (hasRoleRole) {
								paramMap = new Object[] { productCode, productCode };
							} else {
								paramMap = new Object[] { productCode };
							}
							BKRowSet rs0 = context.getDBM().getPrepareResultSet(sqlCount, paramMap);
							// The count is the number of distinct operator ids the role query
							// returns.
							int count0 = rs0.bkSize(); // 当前注册某个产品的用户数
							int count1 = (Integer) extraMapping.get(productCode);
							if (count0 > count1) {
								// 获取现有注册用户具体名称
								String sqlQueryOpt = "select code from GP_Operator where ID in (" + sqlCount + ")";
								BKRowSet rs1 = context.getDBM().getPrepareResultSet(sqlQueryOpt, paramMap);
								StringBuilder msg = new StringBuilder(1024).append("产品").append(productCode).append("的可注册用户数为").append(count1).append("，现已注册");
								boolean first = true;
								for (BKBookmark bk : rs1.getAllBookmark()) {
									if (first) {
										first = false;
									} else {
										msg.append("，");
									}
									Object optCode = rs1.bkGetObject(bk, 1);
									msg.append(optCode);
								}
								msg.append("共计").append(count0).append("位注册用户，请使用");
								// The message names the code of operator 1, falling back to
								// "Administrator" when that row is missing.
								BKRowSet rsRootName = context.getDBM().getResultSet("select code from GP_Operator where ID=1");
								if (rsRootName.bkFirst()) {
									msg.append(rsRootName.bkGetString(1));
								} else {
									msg.append("Administrator");
								}
								msg.append("用户登录，修改用户权限，或和供应商联系购买更多用户。");
								BKError error = LicenseUtil3.createBKError(msg.toString());
								error.setErrCode(-999);
								throw error;
							}
						}
					}
				}
				// These are the products logged in by the current session; both loops below read
				// from this set.
				String sqlCount = "select productCode from S_ProductLogin where sessionID=?";
				Env env = context.getEnv();
				BKRowSet rs0 = ProductLoginInitDatabase.INSTANCE.getPrepareResultSet(context, sqlCount, new Object[] { env.getSessionID() });
				BKRowSet authInfo1 = null;
				if (extraMapping != null) {
					sqlCount = "select distinct productCode from SCM_RoleProduct where roleID in (select roleID from GP_OptRole where optID=?)";
					if (hasRoleRole) {
						sqlCount += " or roleID in (select subRoleID from GP_RoleRole where roleID in (select roleID from GP_OptRole where optID=?))";
					}
					int optID = env.getOperatorID();
					Object[] paramMap;
					if (hasRoleRole) {
						paramMap = new Object[] { optID, optID };
					} else {
						paramMap = new Object[] { optID };
					}
					authInfo1 = context.getDBM().getPrepareResultSet(sqlCount, paramMap);
					// With extraMapping present, each logged-in product must also appear among the
					// operator's role products; a missing one is reported as a table
					// inconsistency.
					for (BKBookmark bk0 : rs0.getAllBookmark()) {
						String productCode = (String) rs0.bkGetObject(bk0, 1);
						BKBookmark[] bks1 = authInfo1.fastFilter(new IndexFilter[] { new IndexFilter("productCode", productCode) }, null);
						if (bks1 == null || bks1.length == 0) {
							BKError error = LicenseUtil3.createBKError("系统表S_ProductLogin错误，建议重启服务。若重启服务无效，请和示例集团联系。");
							error.setErrCode(-999);
							throw error;
						}
					}
				}
				// A logged-in product found in neither map is rejected as unauthorized.
				for (BKBookmark bk0 : rs0.getAllBookmark()) {
					String productCode = (String) rs0.bkGetObject(bk0, 1);
					if (mapping != null && mapping.containsKey(productCode)) {
						continue; // 在产品控制列表中
					}
					if (extraMapping != null && extraMapping.containsKey(productCode)) {
						continue; // 在产品控制列表中
					}
					BKError error = LicenseUtil3.createBKError("产品" + productCode + "未授权，请和供应商联系。");
					error.setErrCode(-999);
					throw error;
				}
				return true;
			}
		}
	}
}
