/*
 * Enforces license limits on the server. Five public entry points each decide whether to call
 * runCheck, which reads the dog type from a file and then validates either a license file or
 * per-type settings from LicenseConfigs. Limits are compared against SQL counts of active
 * operators in gp_operator and sessions in s_login, with optional per-product limits on
 * S_ProductLogin and role tables. Failures surface as BKError, mostly with error code -999, and
 * throwables from the main check are rethrown unchecked with their stack traces emptied. The
 * static checkPassed is the only shared state: once a run ends with no flag raised, or with a
 * passing product check, it becomes 775, after which calls with bool false return at once while
 * throttled calls still recheck.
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

import org.apache.commons.io.FileUtils;

public final class LicenseGuard2 {
	/**
	 * Passed as the environment of the remote usage request built in the cloud-server branch of
	 * runCheck.
	 */
	private static final Env devEnv = new DevEnv();

	// set to 775 once a full check has passed
	private static int checkPassed = 773;

	static {
		try {
			ByteUtil.toBytes(new BKError(10, "ReadDog", "超出最大注册用户数"));
			ByteUtil.toBytes(new BKError(11, "ReadDog", "超出最大并发用户数"));
		} catch (Throwable e) {
			;
		}
		new ConcurrentHashMap<String, byte[]>();
	}

	/**
	 * Package-private; all behaviour of the class is static.
	 */
	LicenseGuard2() {
	}

	// Each entry point forces a check on a rare trigger value, otherwise checks only when the throttle allows it.
	public static void checkByTime(MBillContext bc) {
		long time = System.currentTimeMillis();
		// The trigger path calls runCheck with false, so it only does work while checkPassed is
		// not 775; for example 1550016 % 775 is 16 and fires it. The throttle path passes true and
		// rechecks even after a pass.
		if (time % 775L == 16L) {
			runCheck(bc, false);
		} else {
			if (ActionThrottle.isThrottled10Min("s_Registration")) {
				runCheck(bc, true);
			}
		}

	}

	public static void checkByHash(MBillContext bc) {
		int hash = bc.hashCode();
		// hashCode can be negative, and Java's % then yields zero or below, so only non-negative
		// hashes can reach 30.
		if (hash % 775 == 30) {
			runCheck(bc, false);
		} else {
			if (ActionThrottle.isThrottled10Min("s_Registration")) {
				runCheck(bc, true);
			}
		}

	}

	public static void checkByRandom(MBillContext bc) {
		Random random = new Random(10000L);
		int r = random.nextInt();
		if (r % 775 == 21) {
			runCheck(bc, false);
		} else {
			if (ActionThrottle.isThrottled10Min("s_Registration")) {
				runCheck(bc, true);
			}
		}

	}

	public static void checkByNanoTime(MBillContext bc) {
		long nt = System.nanoTime();
		// nanoTime has an arbitrary origin and may be negative, in which case the remainder can
		// never equal 42.
		if (nt % 775L == 42L) {
			runCheck(bc, false);
		} else {
			if (ActionThrottle.isThrottled10Min("s_Registration")) {
				runCheck(bc, true);
			}
		}

	}

	public static void checkByRandomDouble(MBillContext bc) {
		double d = Math.random();
		d *= 9999.0D;
		int r = (int) d;
		// r falls in 0 to 9998; remainders of 13 come from 13, 788, 1563 and so on, e.g. 788 - 775
		// = 13.
		if (r % 775 == 13) {
			runCheck(bc, false);
		} else {
			if (ActionThrottle.isThrottled10Min("s_Registration")) {
				runCheck(bc, true);
			}
		}

	}

	/**
	 * Picks the checker variant: -2 selects LicenseChecker69, while any other type depends on
	 * whether the s_Registration table exists in the current database. Failures, including
	 * database errors from isExistTable, leave unchecked through sneakyThrow.
	 */
	private static LicenseChecker21 createChecker(MBillContext bc, int dogType) {
		try {
			LicenseChecker21 checker;
			if (dogType == -2) {
				checker = new LicenseChecker69();
			} else {
				if (bc.getDBM().isExistTable("s_Registration"))
					checker = new ProductUsageValidator();
				else
					checker = new LicenseChecker21(bc);
			}

			return checker;
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	/**
	 * Counts operators other than the one with id -1 whose status is 0 or 1; the single count is
	 * read from column 1 of the first row.
	 */
	private static int countOperators(MBillContext bc) {
		try {
			String sql = "Select Count(*) as count from gp_operator where id<>-1 And (status = 0 or status = 1)";
			BKRowSet rs = bc.getDBM().getResultSet(sql);
			rs.bkFirst();
			int num = rs.bkGetInt(1);
			return num;
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	/**
	 * Counts every row of s_login, which the rest of the class treats as the number of concurrent
	 * sessions.
	 */
	private static int countLoginSessions(MBillContext bc) {
		try {
			String sql = "Select Count(*) as count From s_login ";
			BKRowSet rs = bc.getDBM().getResultSet(sql);
			rs.bkFirst();
			int num = rs.bkGetInt(1);
			return num;
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	/**
	 * Runs the full check when nothing has passed yet or when bool is true. Returns quietly if the
	 * context has no environment, a blank DSN or no database manager; a failure while probing
	 * those is printed and also ends the call. Those exits leave checkPassed untouched.
	 */
	private static void runCheck(MBillContext bc, boolean bool) {
		if (checkPassed != 775 || bool) {
			try {

				if (bc.getEnv() != null && !StringUtil.isBlankOrNull(bc.getEnv().getDSNWithNoPrefix())) {
					if (bc.getDBM() == null) {
						return;
					}
				} else {
					return;
				}
			} catch (Throwable e) {
				e.printStackTrace();
				return;
			}

			// Out-parameters filled by the branches below: the last limit recorded, and whether
			// operators or sessions exceed it. Both flags start false so the unboxing near the end
			// never sees null.
			RefParameter<Integer> limitNum = new RefParameter<Integer>();
			RefParameter<Boolean> operatorOverLimit = new RefParameter<Boolean>();
			RefParameter<Boolean> loginOverLimit = new RefParameter<Boolean>();
			loginOverLimit.setValue(false);
			operatorOverLimit.setValue(false);
			boolean productCheckResult = false;
			// -1 means no dog file was found; any other value comes from the file's type entry and
			// selects the config-driven branch. This call sits outside the try, so its errors keep
			// their stack traces.
			int dogType = readDogType();
			try {
				long prn = System.currentTimeMillis();
				// System.getProperty returns null when the property is unset, so toLowerCase then
				// throws and the outer catch rethrows it as a RuntimeException.
				String srcFileName = System.getProperty(Base34Codec12.decodeText("3490134879492992357")).toLowerCase();
				if (dogType == -1) {
					// Without a dog file, a .lic file in the bill config directory takes
					// precedence over the registration-based checkers.
					File ymngPath = new File(SysFileBank.getConfigBillDirectory("") + File.separator + "yigo.lic");
					if (ymngPath.exists()) {
						LicenseChecker69 licFileChecker = new LicenseChecker69();
						if (licFileChecker.checkLicensed(bc)) {
							RefParameter<Boolean> loginFlag = loginOverLimit;
							RefParameter<Integer> refLimitNum = limitNum;
							MBillContext context = bc;
							int userLimitNum = createChecker(bc, -2).checkLicense(context);
							refLimitNum.setValue(userLimitNum);
							// A user limit of -1 means unlimited, so sessions are counted only
							// otherwise; exceeding the limit logs the sessions and raises the
							// login flag rather than throwing here.
							if (userLimitNum != -1) {
								BKRowSet rs3 = context.getDBM().getResultSet("Select Count(*) From s_login ");
								rs3.bkFirst();
								int num = rs3.bkGetInt(1);
								if (num > userLimitNum) {
									logOverLimitSessions(context);
									loginFlag.setValue(true);
								}
							}

						} else {
							throw LicenseKeyUtil4.configMismatchError("");
						}
					} else {
						LicenseChecker21 checker = createChecker(bc, dogType);
						// Only when the property value contains the decoded marker does the
						// license type decide whether a file verification step runs before the
						// user limit check.
						if (srcFileName.contains(Base34Codec12.decodeText("3492375958901454707"))) {
							MBillContext context = bc;
							LicenseChecker21 current = checker;
							boolean userLicense;
							// With no license type on the checker, it is recovered from the last
							// line of a per-DSN, per-port backup file: the line is parsed as a
							// BigInteger, passed through RsaTransform.applyPublicKey and turned
							// into text, and the part before the first dash is the type. A line
							// with no dash throws; a missing file or blank line counts as a
							// non-user license.
							if (StringUtil.isBlankOrNull(checker.licenseType)) {
								int serverPort = context.getServerPort();
								String dsnName = context.getEnv().getDSNWithNoPrefix();
								LicenseChecker21.backupLicenseFile(dsnName, serverPort);
								File backupFile = new File(SPM.getServerPath() + File.separator + "yigo_" + dsnName + "_" + serverPort + Base34Codec12.decodeText("206937287011"));

								if (backupFile.exists()) {
									String encodedLine = LicenseChecker21.readLastLine(backupFile);
									if (!StringUtil.isBlankOrNull(encodedLine)) {
										current.licenseCode = Base34Codec12.bytesToText(RsaTransform.applyPublicKey(new BigInteger(encodedLine)));
										int dashIndex = current.licenseCode.indexOf("-");
										if (dashIndex < 0) {
											throw LicenseKeyUtil4.softwareExpiredError();
										}
										current.licenseType = current.licenseCode.substring(0, dashIndex);
										// current is the same object as checker, so the code and
										// type set here are also seen by checkUserLimit.
										userLicense = current.licenseType.startsWith("U");
									} else {
										userLicense = false;
									}
								} else {
									userLicense = false;
								}
							} else {
								userLicense = checker.licenseType.startsWith("U");
							}

							if (userLicense) {
								checkUserLimit(bc, checker, limitNum, operatorOverLimit, loginOverLimit);
							} else {
								// Non-user licenses must pass LicenseChecker42 first; the database
								// manager is checked again before counting because the counts need
								// it.
								LicenseChecker42 fileChecker = new LicenseChecker42();
								if (!fileChecker.checkLicense(bc)) {
									throw LicenseKeyUtil4.fileVerifyError();
								}

								if (bc.getDBM() == null) {
									return;
								}

								checkUserLimit(bc, checker, limitNum, operatorOverLimit, loginOverLimit);
							}
						} else {
							checkUserLimit(bc, checker, limitNum, operatorOverLimit, loginOverLimit);
						}
					}
				} else {
					// Labelled so the local branch can skip its operator check with break once
					// sessions already exceed the limit; the database type, DSN, state, expression
					// and product checks after the block still run.
					limitCheck:
					{
						String cloudServer = null;
						ResourceBundle bundle = SharedBundle.getBundle();
						// A non-empty server.cloudregisterserver setting routes usage reporting to
						// that remote server; otherwise all limits are checked locally.
						boolean hasCloudServer = bundle.containsKey("server.cloudregisterserver");
						if (hasCloudServer) {
							cloudServer = bundle.getString("server.cloudregisterserver");
						}

						if (cloudServer != null && cloudServer.length() > 0) {
							RefParameter<Boolean> operatorFlag = operatorOverLimit;
							RefParameter<Boolean> loginFlag = loginOverLimit;
							RefParameter<Integer> limitRef = limitNum;
							int type = dogType;
							MBillContext context = bc;
							String server = cloudServer;
							SerializedConfig config = LicenseConfigs.forDogType(type);
							// No config for this dog type raises both flags with limit 0, which
							// later selects the trial or encryptor error if the limit checker does
							// not accept the usage.
							if (config == null) {
								loginFlag.setValue(true);
								operatorFlag.setValue(true);
								limitRef.setValue(0);
							} else {
								int userSession = 0;

								// timeout holds the session limit and maxCount the operator limit,
								// each -1 for unlimited. When both apply, limitRef ends with the
								// operator limit.
								int userLimit = config.timeout;
								if (userLimit != -1) {
									limitRef.setValue(userLimit);
									userSession = countLoginSessions(context);

									// Unlike the local branch, exceeding the session limit here
									// does not stop the operator count or the remote report.
									if (userSession > userLimit) {
										logOverLimitSessions(context);
										loginFlag.setValue(true);
									} else {
										MapLicenseSocketUtil mapUtil = MapLicenseSocketUtil.getInstance();
										mapUtil.updateUsage(context, type, userSession);
										MapLicenseSocketUtil.getInstance();
										MapLicenseSocketUtil.throwIfBlocked();
									}
								}

								int operatorCount = 0;

								int operatorLimit = config.maxCount;
								if (operatorLimit != -1) {
									limitRef.setValue(operatorLimit);
									operatorCount = countOperators(context);
									if (operatorCount > operatorLimit) {
										operatorFlag.setValue(true);
									}
								}

								Request request = new ImplRequest(MidClassName.License_MapDogUtil, MidMethodName.checkOverOperatorNum, devEnv, false, server);
								String dsnName = context.getEnv().getDSNWithNoPrefix();
								String dbUrl = SharedBundle.getProperties("server.db." + dsnName + ".url", false);
								String dbUser = SharedBundle.getProperties("server.db." + dsnName + ".user", false);
								// A URL naming localhost, or the decoded host alias, has it
								// replaced by the first key from getMacKeys, so the remote server
								// sees a machine-specific database identity.
								if (dbUrl != null && (dbUrl.indexOf("localhost") >= 0 || dbUrl.indexOf(Base34Codec12.decodeText("227581100048964821986865")) >= 0)) {
									String mac = (String) LicenseKeyUtil4.getMacKeys().get(0);
									dbUrl = StringUtil.replaceAll(dbUrl, "localhost", mac);
									dbUrl = StringUtil.replaceAll(dbUrl, Base34Codec12.decodeText("227581100048964821986865"), mac);
								}

								// The remote call receives url_user, the operator count and the
								// session count; a non-null return is a serialized throwable that
								// is rebuilt and thrown.
								request.addPara(0, dbUrl + "_" + dbUser);
								request.addPara(1, Integer.valueOf(operatorCount));
								request.addPara(2, Integer.valueOf(userSession));
								request.addReturnArray();
								request.request();
								byte[] serErr = (byte[]) request.getReturnValue();
								if (serErr != null) {
									throw (Throwable) ByteUtil.toObject(serErr);
								}
							}
						} else {
							RefParameter<Boolean> operatorFlag = operatorOverLimit;
							RefParameter<Boolean> loginFlag = loginOverLimit;
							RefParameter<Integer> limitRef = limitNum;
							int type = dogType;
							MBillContext context = bc;
							SerializedConfig config = LicenseConfigs.forDogType(type);
							if (config == null) {
								loginFlag.setValue(true);
								operatorFlag.setValue(true);
								limitRef.setValue(0);
							} else {

								int userLimit = config.timeout;
								if (userLimit != -1) {
									limitRef.setValue(userLimit);
									BKRowSet loginRs = context.getDBM().getResultSet("Select Count(*) From s_login ");
									loginRs.bkFirst();
									int userSession = loginRs.bkGetInt(1);
									if (userSession > userLimit) {
										logOverLimitSessions(context);
										loginFlag.setValue(true);
										break limitCheck;
									}

									MapLicenseSocketUtil mapUtil = MapLicenseSocketUtil.getInstance();
									mapUtil.updateUsage(context, type, userSession);
									MapLicenseSocketUtil.getInstance();
									MapLicenseSocketUtil.throwIfBlocked();
								}

								int operatorLimit = config.maxCount;
								if (operatorLimit != -1) {
									limitRef.setValue(operatorLimit);
									if (countOperators(context) > operatorLimit) {
										operatorFlag.setValue(true);
									}
								}
							}
						}
					}

					int dbType = bc.getDBType();
					SerializedConfig dbConfig = LicenseConfigs.forDogType(dogType);
					if (dbConfig != null) {
						boolean dbAllowed = false;

						// Each database type code maps to one boolean of the config. Code 4 and
						// any code outside 0 to 5 leave dbAllowed false, so they are rejected
						// whenever a config exists.
						switch (dbType) {
							case 0:
								dbAllowed = dbConfig.readOnly;
								break;
							case 1:
								dbAllowed = dbConfig.dirty;
								break;
							case 2:
								dbAllowed = dbConfig.visible;
								break;
							case 3:
								dbAllowed = dbConfig.enabled;
								break;
							case 4:
							default:
								break;
							case 5:
								dbAllowed = dbConfig.checked;
						}

						if (!dbAllowed) {
							BKError bkError = LicenseKeyUtil4.keyErrorWithDetail("" + EnumDBType.parse(dbType));
							bkError.setErrCode(-999);
							throw bkError;
						}
					}

					SerializedConfig dsnConfig = LicenseConfigs.forDogType(dogType);
					if (dsnConfig != null) {
						// retryCount serves as the maximum number of DSNs, and zero or below
						// disables the check. For example three names in "a,b,c" against a maximum
						// of 2 throw with the detail "3 > 2".
						int maxDsnCount = dsnConfig.retryCount;
						String allDsn = EnvUtil.getAllDSN();
						String[] dsnNames = StringUtil.split(allDsn.trim(), ",");
						if (dsnNames.length > maxDsnCount && maxDsnCount > 0) {
							BKError dsnError = LicenseKeyUtil4.dsnCountExceededError(dsnNames.length + " > " + maxDsnCount);
							dsnError.setErrCode(-999);
							throw dsnError;
						}
					}

					MapLicenseSocketUtil.getInstance();
					// An active state in MapLicenseSocketUtil always aborts the check with its
					// state error.
					if (MapLicenseSocketUtil.isActive()) {
						MapLicenseSocketUtil.getInstance();
						BKError stateError = MapLicenseSocketUtil.buildStateError();
						stateError.setErrCode(-999);
						throw stateError;
					}

					SerializedConfig exprConfig = LicenseConfigs.forDogType(dogType);
					if (exprConfig != null) {
						String expression;
						// charset holds an expression evaluated in the bill context; any non-blank
						// result becomes the error message.
						if (!StringUtil.isBlankOrNull(expression = exprConfig.charset)) {
							String message;
							if (!StringUtil.isBlankOrNull(message = "" + bc.evaluate(expression, ""))) {
								BKError exprError = LicenseKeyUtil4.newBkError(message);
								exprError.setErrCode(-999);
								throw exprError;
							}
						}
					}

					// True only when product limits are configured and all pass; it then overrides
					// the operator and session flags below.
					productCheckResult = checkProductLicense(bc, dogType);
				}

				long endTime = System.currentTimeMillis();
				DebugUtil.error("check cost time : " + (endTime - prn) + "ms");
				// Exceeded limits throw only if the product check did not pass and the
				// registration-based checker's isWithinLimit also rejects the usage.
				if ((loginOverLimit.getValue() || operatorOverLimit.getValue()) && !productCheckResult) {
					int limit = limitNum.getValue();
					MBillContext context = bc;
					LicenseChecker21 limitChecker;
					if (context.getDBM().isExistTable("s_Registration")) {
						limitChecker = new ProductUsageValidator();
					} else {
						limitChecker = new LicenseChecker21(context);
					}
					if (!limitChecker.isWithinLimit(context)) {
						BKError limitError;
						// Limit 0 comes from a missing config or a checker result of 0; it is
						// reported as a trial error without a dog file, or an encryptor error with
						// one.
						if (limit == 0) {
							if (dogType == -1) {
								limitError = LicenseKeyUtil4.trialExpiredError();
							} else {
								limitError = LicenseKeyUtil4.encryptorMissingError();
							}

							limitError.setErrCode(-999);
							throw limitError;
						}

						if (operatorOverLimit.getValue()) {
							limitError = LicenseKeyUtil4.licenseExpiredError();
							limitError.setErrCode(-999);
							throw limitError;
						}

						if (loginOverLimit.getValue()) {
							limitError = LicenseKeyUtil4.licenseMismatchError();
							limitError.setErrCode(-999);
							throw limitError;
						}

						limitError = LicenseKeyUtil4.licenseInvalidError();
						limitError.setErrCode(-999);
						throw limitError;
					}

					// Usage accepted by isWithinLimit returns without recording a pass, so calls
					// with bool false keep running full checks.
					return;
				}

				// Reached only when neither flag is set or the product check passed.
				checkPassed = 775;
				return;
			} catch (Throwable e) {
				// The stack trace is cleared before rethrowing; checked throwables are wrapped so
				// callers only ever see a RuntimeException.
				e.setStackTrace(new StackTraceElement[0]);
				if (e instanceof RuntimeException) {
					throw (RuntimeException) e;
				} else {
					RuntimeException re = new RuntimeException(e);
					re.setStackTrace(new StackTraceElement[0]);
					throw re;
				}
			}
		}
	}

	/**
	 * Finds the dog file from a system property, else a file named dog under the shared server
	 * path, and returns -1 when it does not exist. The type must be the last text in the file,
	 * after the marker with its CRLF: "[Type]\r\ntype=3" gives 3, while a trailing newline or
	 * another section makes parsing fail. Unreadable content, a missing marker or a parse failure
	 * throw a RuntimeException with a fixed message.
	 */
	private static int readDogType() {
		String prop = System.getProperty("yigo.dog.file");
		if (StringUtil.isBlankOrNull(prop)) {
			prop = SharedBundle.getServerPath() + File.separator + "dog";
		}

		File dogFile = new File(prop);
		if (!dogFile.exists() && !dogFile.isFile()) {
			return -1;
		} else {
			String content = null;

			try {
				content = FileUtils.readFileToString(dogFile, "utf-8");
			} catch (IOException e) {
				throw new RuntimeException("文件dog不正确或其它问题,请将dog文件发给软件支持人员.");
			}

			String typeMarker = "[Type]\r\ntype=";
			int index = content.indexOf(typeMarker);
			if (index == -1) {
				throw new RuntimeException("文件dog不正确或其它问题,请将dog文件发给软件支持人员.");
			} else {
				try {
					String substring = content.substring(index + typeMarker.length());
					return Integer.parseInt(substring);
				} catch (Throwable e) {
					throw new RuntimeException("文件dog不正确或其它问题,请将dog文件发给软件支持人员.");
				}
			}
		}
	}

	/**
	 * Stores the checker's limit and compares it with operators when checker.checked is false,
	 * otherwise with login sessions, raising only the matching flag. For example a limit of 10
	 * with 12 sessions and checked true sets loginOverLimit.
	 */
	private static void checkUserLimit(MBillContext bc, LicenseChecker21 checker, RefParameter<Integer> limitNum, RefParameter<Boolean> operatorOverLimit,
									   RefParameter<Boolean> loginOverLimit) {
		int userLimit = checker.checkLicense(bc);
		limitNum.setValue(userLimit);
		if (!checker.checked) {
			int operatorCount = countOperators(bc);
			if (operatorCount > userLimit) {
				operatorOverLimit.setValue(true);
				return;
			}
		} else {
			int sessionCount = countLoginSessions(bc);
			if (sessionCount > userLimit) {
				loginOverLimit.setValue(true);
				return;
			}
		}

	}

	/**
	 * Logs every s_login row as column[value] pairs separated by tabs, one row per line, with the
	 * row count; any failure is swallowed so logging never affects the check.
	 */
	private static void logOverLimitSessions(MBillContext bc) {
		try {
			String sql = "Select * From s_login ";
			BKRowSet rs = bc.getDBM().getResultSet(sql);
			int sessionCount = rs.bkSize();
			rs.bkFirst();
			String info = "";
			ResultSetMetaData meta = rs.getMetaData();

			for (BKRowSet rs1 = rs; !rs1.bkIsAfterLast(); rs1.bkNext()) {
				for (int i = 1; i <= meta.getColumnCount(); ++i) {
					info = info + meta.getColumnName(i) + "[" + rs1.bkGetString(i) + "]\t";
				}

				info = info + "\n";
			}
			DebugUtil.error("当前并发数为" + sessionCount + ",超出并发用户数：\n" + info);
		} catch (Throwable e) {
			return;
		}
	}

	/**
	 * Returns false when the dog type has no config or neither product map; otherwise each enabled
	 * check either passes or throws, and true is returned at the end.
	 */
	private static boolean checkProductLicense(MBillContext bc, int licenseType) {
		try {
			SerializedConfig config = LicenseConfigs.forDogType(licenseType);
			if (config == null) {
				return false;
			}
			Map<String, Integer> sessionLimits = config.primaryLookup;
			Map<String, Integer> userLimits = config.secondaryLookup;
			if (sessionLimits == null && userLimits == null) {
				return false;
			}

			// primaryLookup maps product codes to concurrent-session limits counted on
			// S_ProductLogin; for example 6 sessions against a limit of 5 throws.
			if (sessionLimits != null) {
				String countSql = "select count(sessionID) from S_ProductLogin where productCode=?";
				for (String productCode : sessionLimits.keySet()) {
					BKRowSet rs = ProductLoginInitDatabase.INSTANCE.getPrepareResultSet(bc, countSql, new Object[]{productCode});
					rs.bkFirst();
					int sessionCount = rs.bkGetInt(1);
					int limitNum = (Integer) sessionLimits.get(productCode);
					if (sessionCount > limitNum) {
						BKError bkError = LicenseKeyUtil4.newBkError("产品" + productCode + "的可用并发用户数为" + limitNum + "，现已用完，请等待其它用户退出或和供应商联系购买更多用户。");
						bkError.setErrCode(-999);
						throw bkError;
					}
				}
			}

			boolean hasRoleRole = bc.getDBM().isExistTable("GP_ROLEROLE");
			if (userLimits != null) {
				Env env = bc.getEnv();
				// Registered-user limits are checked only for a real session by an operator other
				// than ID 1 or the administrator code.
				if (env.getSessionID() > 0 && env.getOperatorID() != 1 && !env.getUserCode()
						.equalsIgnoreCase("administrator")) {
					String optSql = "select distinct OptID from GP_OptRole where roleID in (select roleID from SCM_RoleProduct where productCode=?) and OptID in (select ID from GP_Operator where status = 0 or status = 1)";
					// When GP_RoleRole exists, roles granted through sub-roles also count, which
					// adds a second placeholder, so the parameter array repeats the product code.
					if (hasRoleRole) {
						optSql = optSql + " or roleID in (select GP_RoleRole.roleID from GP_RoleRole join SCM_RoleProduct on GP_RoleRole.subRoleID = SCM_RoleProduct.roleID where productCode=?)";
					}

					for (String productCode : userLimits.keySet()) {
						Object[] parameters;
						if (hasRoleRole) {
							parameters = new Object[]{productCode, productCode};
						} else {
							parameters = new Object[]{productCode};
						}

						BKRowSet rs3 = bc.getDBM().getPrepareResultSet(optSql, parameters);
						int userCount = rs3.bkSize();
						int limitNum = (Integer) userLimits.get(productCode);
						if (userCount > limitNum) {
							// The error lists the codes of the counted operators and names the
							// operator with ID 1, falling back to Administrator.
							String sql1 = "select code from GP_Operator where ID in (" + optSql + ")";
							BKRowSet rs4 = bc.getDBM().getPrepareResultSet(sql1, parameters);
							StringBuilder sb = new StringBuilder(1024);
							sb.append("产品").append(productCode).append("的可注册用户数为").append(limitNum).append("，现已注册");
							boolean first = true;
							for (BKBookmark bookmark : rs4.getAllBookmark()) {
								if (first) {
									first = false;
								} else {
									sb.append("，");
								}

								sb.append(rs4.bkGetObject(bookmark, 1));
							}

							sb.append("共计").append(userCount).append("位注册用户，请使用");
							BKRowSet rs6 = bc.getDBM().getResultSet("select code from GP_Operator where ID=1");
							if (rs6.bkFirst()) {
								sb.append(rs6.bkGetString(1));
							} else {
								sb.append("Administrator");
							}

							sb.append("用户登录，修改用户权限，或和供应商联系购买更多用户。");
							BKError userError = LicenseKeyUtil4.newBkError(sb.toString());
							userError.setErrCode(-999);
							throw userError;
						}
					}
				}
			}

			String loginSql = "select productCode from S_ProductLogin where sessionID=?";
			Env env1 = bc.getEnv();
			BKRowSet loginRs = ProductLoginInitDatabase.INSTANCE.getPrepareResultSet(bc, loginSql, new Object[]{env1.getSessionID()});
			// Every product the current session is logged into must appear among the operator's
			// role products; otherwise the S_ProductLogin table is reported as inconsistent.
			if (userLimits != null) {
				String productSql = "select distinct productCode from SCM_RoleProduct where roleID in (select roleID from GP_OptRole where optID=?)";
				if (hasRoleRole) {
					productSql = productSql + " or roleID in (select subRoleID from GP_RoleRole where roleID in (select roleID from GP_OptRole where optID=?))";
				}

				int operatorId = env1.getOperatorID();
				Object[] parameters;
				if (hasRoleRole) {
					parameters = new Object[]{operatorId, operatorId};
				} else {
					parameters = new Object[]{operatorId};
				}

				BKRowSet roleProducts = bc.getDBM().getPrepareResultSet(productSql, parameters);
				for (BKBookmark bookmark : loginRs.getAllBookmark()) {
					String productCode = (String) loginRs.bkGetObject(bookmark, 1);
					BKBookmark[] rowBookmarks = roleProducts.fastFilter(new IndexFilter[]{new IndexFilter("productCode", productCode)}, null);
					if (rowBookmarks != null && rowBookmarks.length != 0) {
						continue;
					}

					BKError tableError = LicenseKeyUtil4.newBkError("系统表S_ProductLogin错误，建议重启服务。若重启服务无效，请和示例软件服务商联系。");
					tableError.setErrCode(-999);
					throw tableError;
				}
			}

			// Each product in the session must also have a limit in at least one of the two maps.
			for (BKBookmark bookmark : loginRs.getAllBookmark()) {
				String productCode = (String) loginRs.bkGetObject(bookmark, 1);
				if (sessionLimits != null && sessionLimits.containsKey(productCode) || userLimits != null && userLimits.containsKey(productCode)) {
					continue;
				}

				BKError productError = LicenseKeyUtil4.newBkError("产品" + productCode + "未授权，请和供应商联系。");
				productError.setErrCode(-999);
				throw productError;
			}

			return true;
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	// Rethrows any throwable without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The RuntimeException return type only lets callers write throw sneakyThrow(e) so the
		// compiler sees the path end; erasure makes the cast unchecked, so the method always
		// throws and never returns.
		throw (T) thrown;
	}
}
