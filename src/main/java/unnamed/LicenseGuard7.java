/*
 * Enforces license limits for an ERP context. Two entry points decide when verifyLicense runs: an
 * unforced check on a time or hash sample, or a forced one when ActionThrottle reports the
 * s_Registration key. verifyLicense reads a dog file type. Without a dog file it relies on a
 * license file and a LicenseChecker63 subtype; with one it uses a LicenseSpecs3 config, may report
 * counts to a cloud register server, and then checks the database type, DSN count, socket state, a
 * module expression and per-product limits. Login-session and registered-operator counts are
 * compared with limits through RefParameter out-values, and a failure raises a BKError with code
 * -999. The only mutable shared state is verifiedMarker.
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

public final class LicenseGuard7 {

	// Set to 722 once a check has passed; later unforced checks are then skipped.
	private static int verifiedMarker = 720;
	/**
	 * Environment passed to the cloud register request in verifyLicense.
	 */
	private static final Env devEnv;

	static {
		// Serializes two BKErrors for the registered-user and concurrent-user limits and discards
		// the bytes. Any failure is swallowed so class initialization still completes and devEnv
		// is still assigned.
		try {
			ByteUtil.toBytes(new BKError(10, "ReadDog", "超出最大注册用户数"));
			ByteUtil.toBytes(new BKError(11, "ReadDog", "超出最大并发用户数"));
		} catch (Throwable e) {
		}
		new ConcurrentHashMap();
		devEnv = new DevEnv();
	}

	LicenseGuard7() {
	}

	/**
	 * Runs an unforced check when the clock in milliseconds modulo 722 equals 16 (for example
	 * 1444016 = 722 × 2000 + 16). Otherwise it runs a forced check only when
	 * ActionThrottle.isThrottled10Min returns true for "s_Registration". An unforced check returns
	 * at once once verifiedMarker is 722.
	 */
	public static void checkLicenseSampled(MBillContext context) {
		if (System.currentTimeMillis() % 722L == 16L) {
			verifyLicense(context, false);
			return;
		}
		if (ActionThrottle.isThrottled10Min("s_Registration")) {
			verifyLicense(context, true);
		}
	}

	/**
	 * Same gating as checkLicenseSampled, but keyed on the context's hash code: 752 gives 752 %
	 * 722 = 30 and triggers an unforced check. A negative hash gives a negative remainder in Java,
	 * so it never reaches 30 and only the throttle path can run.
	 */
	public static void checkLicenseByHash(MBillContext context) {
		int hashCode;
		if ((hashCode = context.hashCode()) % 722 == 30) {
			verifyLicense(context, false);
			return;
		}
		if (ActionThrottle.isThrottled10Min("s_Registration")) {
			verifyLicense(context, true);
		}
	}

	/**
	 * -2 selects LicenseChecker58, the license-file checker. Other values select
	 * TaxUsageLicenseChecker when the s_Registration table exists, and LicenseChecker63 otherwise.
	 * Checked exceptions pass through unchecked via rethrowUnchecked.
	 */
	private static LicenseChecker63 selectLicenseChecker(MBillContext context, int i) {
		try {
			LicenseChecker63 checker;
			if (i == -2) {
				checker = new LicenseChecker58();
			} else if (context.getDBM().isExistTable("s_Registration")) {
				checker = new TaxUsageLicenseChecker();
			} else {
				checker = new LicenseChecker63(context);
			}
			return checker;
		} catch (Throwable ex) {
			throw rethrowUnchecked(ex);
		}
	}

	/**
	 * Counts operators other than id -1 whose status is 0 or 1. The count is read from column 1 of
	 * the first row.
	 */
	private static int countRegisteredOperators(MBillContext context) {
		try {
			BKRowSet resultSet;
			(resultSet = context.getDBM().getResultSet(
					"Select Count(*) as count from gp_operator where id<>-1 And (status = 0 or status = 1)")).bkFirst();
			int bkGetInt;
			return bkGetInt = resultSet.bkGetInt(1);
		} catch (Throwable ex) {
			throw rethrowUnchecked(ex);
		}
	}

	/**
	 * Counts all rows in s_login, read from column 1 of the first row.
	 */
	private static int countLoginSessions(MBillContext context) {
		try {
			BKRowSet resultSet;
			(resultSet = context.getDBM().getResultSet("Select Count(*) as count From s_login ")).bkFirst();
			int bkGetInt;
			return bkGetInt = resultSet.bkGetInt(1);
		} catch (Throwable ex) {
			throw rethrowUnchecked(ex);
		}
	}

	/**
	 * When force is false, it returns immediately once a previous check has set verifiedMarker to
	 * 722. Every failure leaves as a RuntimeException with an empty stack trace.
	 */
	private static void verifyLicense(MBillContext context, boolean force) {
		if (verifiedMarker == 722 && !force) {
			return;
		}
		try {
			// Without an env, a DSN or a DBM, no check runs. An exception here is printed and
			// swallowed, so it also ends the check silently.
			if (context.getEnv() == null || StringUtil.isBlankOrNull(context.getEnv().getDSNWithNoPrefix())
					|| context.getDBM() == null) {
				return;
			}
		} catch (Throwable e) {
			Throwable e1 = e;
			e.printStackTrace();
			return;
		}
		// Out-values filled by the branches below. maxAllowed stays unset until some branch
		// records a limit, and each flag starts false.
		RefParameter maxAllowed = new RefParameter();
		RefParameter sessionOver = new RefParameter();
		RefParameter operatorOver = new RefParameter();
		sessionOver.setValue(Boolean.valueOf(false));
		operatorOver.setValue(Boolean.valueOf(false));
		boolean productOk = false;
		// -1 means no dog file was found.
		int dogType = readDogType();
		try {
			long currentTimeMillis = System.currentTimeMillis();
			// This lowercased property is consulted only in the branch with no dog file and no
			// yigo.lic.
			String lowerProp = System.getProperty(StringDecoder4.decode("3490134879492992357")).toLowerCase();
			if (dogType == -1) {
				File file;
				// A yigo.lic file in the bill config directory takes precedence over the
				// table-based checkers.
				if ((file = new File(SysFileBank.getConfigBillDirectory("") + File.separator + "yigo.lic")).exists()) {
					LicenseChecker58 checker58;
					if (!(checker58 = new LicenseChecker58()).checkLicense(context)) {
						throw HostIdentifier.configMismatchError("");
					}
					int checkerType = -2;
					RefParameter operatorFlag = sessionOver;
					RefParameter limitRef = maxAllowed;
					MBillContext ctx = context;
					LicenseChecker63 checker;
					// -2 makes this a LicenseChecker58. A returned limit of -1 means uncapped, so
					// the session count is skipped.
					int limitCount = (checker = selectLicenseChecker(context, -2)).verifyLicense(ctx);
					limitRef.setValue(Integer.valueOf(limitCount));
					if (limitCount != -1) {
						BKRowSet resultSet;
						(resultSet = ctx.getDBM().getResultSet("Select Count(*) From s_login ")).bkFirst();
						int bkGetInt;
						// operatorFlag here aliases sessionOver, so exceeding the limit sets the
						// session flag.
						if ((bkGetInt = resultSet.bkGetInt(1)) > limitCount) {
							logExcessSessions(ctx);
							operatorFlag.setValue(Boolean.valueOf(true));
						}
					}
				} else {
					// Because dogType is -1 here, the checker depends only on whether
					// s_Registration exists.
					LicenseChecker63 checker = selectLicenseChecker(context, dogType);
					if (lowerProp.contains(StringDecoder4.decode("3492375958901454707"))) {
						// If the license file fails, LicenseChecker32 must pass instead, or a
						// file-tampered error is thrown.
						if (checker.verifyLicenseFile(context)) {
							checkUserQuota(context, checker, maxAllowed, operatorOver, sessionOver);
						} else {
							if (!new LicenseChecker32().checkLicense(context)) {
								throw HostIdentifier.fileTamperedError();
							}
							if (context.getDBM() == null) {
								return;
							}
							checkUserQuota(context, checker, maxAllowed, operatorOver, sessionOver);
						}
					} else {
						checkUserQuota(context, checker, maxAllowed, operatorOver, sessionOver);
					}
				}
			} else {
				// The label lets the non-cloud path leave early after a session overflow, which
				// skips its operator check.
				l1: {
					ResourceBundle bundle;
					String cloudServer;
					int hasCloud;
					// A cloud register server is used only when server.cloudregisterserver is
					// present and non-empty.
					if ((hasCloud = (cloudServer = (bundle = SharedBundle.getBundle())
							.containsKey("server.cloudregisterserver")
									? bundle.getString("server.cloudregisterserver")
									: null) != null && cloudServer.length() > 0 ? 1 : 0) != 0) {
						RefParameter operatorFlag = operatorOver;
						RefParameter sessionFlag = sessionOver;
						RefParameter limitRef = maxAllowed;
						int type = dogType;
						MBillContext ctx = context;
						String cloudServer2 = cloudServer;
						SerializedLicenseConfig config;
						// An unknown dog type sets both flags and a limit of 0. If isWithinLimit
						// later fails, that 0 selects the missing-license or trial-expired error.
						if ((config = LicenseSpecs3.forType(type)) == null) {
							sessionFlag.setValue(Boolean.valueOf(true));
							operatorFlag.setValue(Boolean.valueOf(true));
							limitRef.setValue(Integer.valueOf(0));
						} else {
							int sessionCount = 0;
							SerializedLicenseConfig config2 = config;
							int maxUsers;
							// A limit of -1 disables this check, and sessionCount then stays 0.
							if ((maxUsers = config.maxUsers) != -1) {
								limitRef.setValue(Integer.valueOf(maxUsers));
								if ((sessionCount = countLoginSessions(ctx)) > maxUsers) {
									logExcessSessions(ctx);
									sessionFlag.setValue(Boolean.valueOf(true));
								} else {
									// Within the limit, usage is reported and throwIfBlocked may
									// throw, which the outer catch handles.
									MapLicenseSocketUtil.getInstance().updateUsage(ctx, type, sessionCount);
									MapLicenseSocketUtil.getInstance();
									MapLicenseSocketUtil.throwIfBlocked();
								}
							}
							int operatorCount = 0;
							SerializedLicenseConfig config3 = config;
							int maxSessions;
							if ((maxSessions = config.maxSessions) != -1) {
								// This overwrites the limit set above. With maxUsers 20 and
								// maxSessions 50, maxAllowed ends as 50.
								limitRef.setValue(Integer.valueOf(maxSessions));
								if ((operatorCount = countRegisteredOperators(ctx)) > maxSessions) {
									operatorFlag.setValue(Boolean.valueOf(true));
								}
							}
							// The request runs even when a flag was just set; the server's answer
							// can itself raise an error.
							Request request = new NamedRequest2(MidClassName.License_MapDogUtil,
									MidMethodName.checkOverOperatorNum, devEnv, false, cloudServer2);
							String dsnWithNoPrefix = ctx.getEnv().getDSNWithNoPrefix();
							String properties = SharedBundle
									.getProperties("server.db." + dsnWithNoPrefix + ".url", false);
							String properties1 = SharedBundle
									.getProperties("server.db." + dsnWithNoPrefix + ".user", false);
							// In the configured DB url, localhost and a second encoded host name
							// are replaced with the first MAC address before the url is sent.
							if (properties != null
									&& (properties.indexOf("localhost") >= 0
											|| properties.indexOf(StringDecoder4.decode("227581100048964821986865")) >= 0)) {
								String macAddress = (String) HostIdentifier.getMacAddresses().get(0);
								String s4;
								properties = StringUtil.replaceAll(
										s4 = StringUtil.replaceAll(properties, "localhost", macAddress),
										StringDecoder4.decode("227581100048964821986865"), macAddress);
							}
							// Parameter 0 is "<url>_<user>". Parameters 1 and 2 carry the counts,
							// each 0 when its limit was -1.
							request.addPara(0, properties + "_" + properties1);
							request.addPara(1, Integer.valueOf(operatorCount));
							request.addPara(2, Integer.valueOf(sessionCount));
							request.addReturnArray();
							request.request();
							byte[] returnValue;
							// A non-null reply is a serialized Throwable, which is thrown and then
							// rewrapped by the outer catch.
							if ((returnValue = (byte[]) request.getReturnValue()) != null) {
								throw (Throwable) ByteUtil.toObject(returnValue);
							}
						}
					} else {
						RefParameter operatorFlag = operatorOver;
						RefParameter sessionFlag = sessionOver;
						RefParameter limitRef = maxAllowed;
						int type = dogType;
						MBillContext ctx = context;
						SerializedLicenseConfig config;
						if ((config = LicenseSpecs3.forType(type)) == null) {
							sessionFlag.setValue(Boolean.valueOf(true));
							operatorFlag.setValue(Boolean.valueOf(true));
							limitRef.setValue(Integer.valueOf(0));
						} else {
							SerializedLicenseConfig config2 = config;
							int maxUsers;
							if ((maxUsers = config.maxUsers) != -1) {
								limitRef.setValue(Integer.valueOf(maxUsers));
								BKRowSet resultSet;
								(resultSet = ctx.getDBM().getResultSet("Select Count(*) From s_login ")).bkFirst();
								int bkGetInt;
								if ((bkGetInt = resultSet.bkGetInt(1)) > maxUsers) {
									logExcessSessions(ctx);
									sessionFlag.setValue(Boolean.valueOf(true));
									// Unlike the cloud path, a session overflow here skips the
									// operator count.
									break l1;
								}
								MapLicenseSocketUtil.getInstance().updateUsage(ctx, type, bkGetInt);
								MapLicenseSocketUtil.getInstance();
								MapLicenseSocketUtil.throwIfBlocked();
							}
							SerializedLicenseConfig config3 = config;
							int maxSessions;
							if ((maxSessions = config.maxSessions) != -1) {
								limitRef.setValue(Integer.valueOf(maxSessions));
								if (countRegisteredOperators(ctx) > maxSessions) {
									operatorFlag.setValue(Boolean.valueOf(true));
								}
							}
						}
					}
				}
				// The DB type must be enabled in the config. Types 0, 1, 2, 3 and 5 each read one
				// config flag; any other type, such as 4, leaves allowed false and throws.
				int intValue = context.getDBType();
				int i = dogType;
				SerializedLicenseConfig config;
				if ((config = LicenseSpecs3.forType(dogType)) != null) {
					boolean allowed = false;
					switch (intValue) {
						case 0: {
							SerializedLicenseConfig config2 = config;
							allowed = config.allowPrint;
							break;
						}
						case 1: {
							SerializedLicenseConfig config2 = config;
							allowed = config.readOnly;
							break;
						}
						case 2: {
							SerializedLicenseConfig config2 = config;
							allowed = config.allowImport;
							break;
						}
						case 3: {
							SerializedLicenseConfig config2 = config;
							allowed = config.allowExport;
							break;
						}
						case 5: {
							SerializedLicenseConfig config2 = config;
							allowed = config.trial;
							break;
						}
						default:
							break;
					}
					if (!allowed) {
						BKError e;
						(e = HostIdentifier.errorWithDetail("" + EnumDBType.parse(Integer.valueOf(intValue))))
								.setErrCode(-999);
						throw e;
					}
				}
				int i1 = dogType;
				SerializedLicenseConfig config4;
				if ((config4 = LicenseSpecs3.forType(dogType)) != null) {
					SerializedLicenseConfig config5 = config4;
					int serverTimeout = config4.serverTimeout;
					String allDSN;
					String[] ss;
					int length;
					// Example: getAllDSN "a,b,c" with serverTimeout 2 gives 3 > 2 and throws. A
					// serverTimeout of 0 or less disables this check.
					if ((length = (ss = StringUtil.split((allDSN = EnvUtil.getAllDSN()).trim(), ",")).length) > serverTimeout
							&& serverTimeout > 0) {
						BKError e;
						(e = HostIdentifier.dsnLimitError(length + " > " + serverTimeout)).setErrCode(-999);
						throw e;
					}
				}
				MapLicenseSocketUtil.getInstance();
				// An active socket state is itself treated as a failure.
				if (MapLicenseSocketUtil.isActive()) {
					MapLicenseSocketUtil.getInstance();
					BKError e;
					(e = MapLicenseSocketUtil.buildStateError()).setErrCode(-999);
					throw e;
				}
				int i2 = dogType;
				MBillContext ctx = context;
				SerializedLicenseConfig config6;
				if ((config6 = LicenseSpecs3.forType(i2)) != null) {
					SerializedLicenseConfig config7 = config6;
					String moduleList;
					String s1;
					// moduleList is evaluated as an expression on the context. Any non-blank
					// result becomes the error message.
					if (!StringUtil.isBlankOrNull(moduleList = config6.moduleList)
							&& !StringUtil.isBlankOrNull(s1 = "" + ctx.evaluate(moduleList, ""))) {
						BKError e;
						(e = HostIdentifier.createErrorNoTrace(s1)).setErrCode(-999);
						throw e;
					}
				}
				// Product checks run only when a dog file exists, so with dogType -1 productOk
				// stays false.
				productOk = checkProductLicenses(context, dogType);
			}
			long currentTimeMillis1 = System.currentTimeMillis();
			DebugUtil.error("check cost time : " + (currentTimeMillis1 - currentTimeMillis) + "ms");
			// Passes when neither flag is set, or when the product checks succeeded. Errors thrown
			// above have already ended the check regardless of either.
			if (!(Boolean) sessionOver.getValue() && !(Boolean) operatorOver.getValue() || productOk) {
				verifiedMarker = 722;
				return;
			}
			// Holds the last limit recorded by the branches above.
			int intValue = (Integer) maxAllowed.getValue();
			MBillContext ctx = context;
			LicenseChecker63 checker;
			if (context.getDBM().isExistTable("s_Registration")) {
				checker = new TaxUsageLicenseChecker();
			} else {
				checker = new LicenseChecker63(ctx);
			}
			// If isWithinLimit returns true, the method returns without setting verifiedMarker, so
			// the next unforced call checks again.
			if (!checker.isWithinLimit(ctx)) {
				// The error is chosen in this order: a limit of 0 first, then the operator flag,
				// then the session flag, and a generic invalid-license error last.
				if (intValue == 0) {
					BKError e;
					if (dogType == -1) {
						e = HostIdentifier.licenseMissingError();
					} else {
						e = HostIdentifier.trialExpiredError();
					}
					e.setErrCode(-999);
					throw e;
				}
				if ((Boolean) operatorOver.getValue()) {
					BKError e;
					(e = HostIdentifier.licenseExpiredError()).setErrCode(-999);
					throw e;
				}
				if ((Boolean) sessionOver.getValue()) {
					BKError e;
					(e = HostIdentifier.licenseMismatchError()).setErrCode(-999);
					throw e;
				}
				BKError e;
				(e = HostIdentifier.licenseInvalidError()).setErrCode(-999);
				throw e;
			}
			return;
		} catch (Throwable e) {
			Throwable e1 = e;
			// The stack trace is cleared before rethrowing. A RuntimeException passes as is;
			// anything else, including an Error, is wrapped in a RuntimeException with an empty
			// trace.
			e.setStackTrace(new StackTraceElement[0]);
			if (e1 instanceof RuntimeException) {
				throw (RuntimeException) e1;
			}
			RuntimeException e2;
			(e2 = new RuntimeException(e1)).setStackTrace(new StackTraceElement[0]);
			throw e2;
		}
	}

	/**
	 * The path comes from yigo.dog.file, or "dog" under the server path when that property is
	 * blank.
	 */
	private static int readDogType() {
		String property;
		if (StringUtil.isBlankOrNull(property = System.getProperty("yigo.dog.file"))) {
			property = SharedBundle.getServerPath() + File.separator + "dog";
		}
		File file;
		// A path that does not exist fails both tests, so this returns -1 exactly when nothing is
		// there.
		if (!(file = new File(property)).exists() && !file.isFile()) {
			return -1;
		}
		String s;
		try {
			s = FileUtils.readFileToString(file, "utf-8");
		} catch (IOException e) {
			throw new RuntimeException("文件dog不正确或其它问题,请将dog文件发给软件支持人员.");
		}
		String s1 = "[Type]\r\ntype=";
		int indexOf;
		if ((indexOf = s.indexOf(s1)) == -1) {
			throw new RuntimeException("文件dog不正确或其它问题,请将dog文件发给软件支持人员.");
		}
		try {
			// Everything after the marker must parse as one integer. "[Type]\r\ntype=3" gives 3,
			// but any trailing text, even a newline, throws.
			return Integer.parseInt(s.substring(indexOf + s1.length()));
		} catch (Throwable e) {
			throw new RuntimeException("文件dog不正确或其它问题,请将dog文件发给软件支持人员.");
		}
	}

	/**
	 * The limit comes from checker.verifyLicense and is always written to limit.
	 */
	private static void checkUserQuota(MBillContext context, LicenseChecker63 checker, RefParameter limit,
			RefParameter operatorOver, RefParameter sessionOver) {
		RefParameter sessionFlag = sessionOver;
		RefParameter operatorFlag = operatorOver;
		RefParameter limitRef = limit;
		LicenseChecker63 checker2 = checker;
		MBillContext ctx = context;
		int limitCount = checker2.verifyLicense(ctx);
		limitRef.setValue(Integer.valueOf(limitCount));
		LicenseChecker63 checker3 = checker2;
		// An unlicensed checker is compared against registered operators and sets operatorOver. A
		// licensed one is compared against login sessions and sets sessionOver.
		if (!checker2.licensed) {
			if (countRegisteredOperators(ctx) > limitCount) {
				operatorFlag.setValue(Boolean.valueOf(true));
				return;
			}
		} else if (countLoginSessions(ctx) > limitCount) {
			sessionFlag.setValue(Boolean.valueOf(true));
		}
	}

	/**
	 * Logs every s_login row as column[value] pairs separated by tabs, one line per row, after the
	 * row count. Any failure is ignored, since this is diagnostic only.
	 */
	private static void logExcessSessions(MBillContext context) {
		try {
			BKRowSet resultSet;
			int bkSize = (resultSet = context.getDBM().getResultSet("Select * From s_login ")).bkSize();
			resultSet.bkFirst();
			String s = "";
			ResultSetMetaData metaData = resultSet.getMetaData();
			while (!resultSet.bkIsAfterLast()) {
				for (int i = 1; i <= metaData.getColumnCount(); i++) {
					s = s + metaData.getColumnName(i) + "[" + resultSet.bkGetString(i) + "]\t";
				}
				s = s + "\n";
				resultSet.bkNext();
			}
			DebugUtil.error("当前并发数为" + bkSize + ",超出并发用户数：\n" + s);
			return;
		} catch (Throwable e) {
			return;
		}
	}

	/**
	 * Returns false when there is no config, or when neither product map is present. Returns true
	 * only after every owner limit, role limit and session product check passes; any violation
	 * throws a BKError with code -999.
	 */
	private static boolean checkProductLicenses(MBillContext context, int i) {
		try {
			SerializedLicenseConfig config;
			if ((config = LicenseSpecs3.forType(i)) == null) {
				return false;
			}
			SerializedLicenseConfig config2 = config;
			Map ownerMap = config.ownerMap;
			SerializedLicenseConfig config3 = config;
			Map roleMap = config.roleMap;
			if (ownerMap == null && roleMap == null) {
				return false;
			}
			if (ownerMap != null) {
				String s = "select count(sessionID) from S_ProductLogin where productCode=?";
				// ownerMap maps a product code to its concurrent limit, counted as sessions in
				// S_ProductLogin.
				for (String s1 : (Set<String>) ownerMap.keySet()) {
					BKRowSet prepareResultSet;
					(prepareResultSet = ProductLoginInitDatabase.INSTANCE.getPrepareResultSet(context, s,
							new Object[] { s1 })).bkFirst();
					int bkGetInt = prepareResultSet.bkGetInt(1);
					int intValue = (Integer) ownerMap.get(s1);
					if (bkGetInt > intValue) {
						BKError e;
						(e = HostIdentifier.createErrorNoTrace(
								"产品" + s1 + "的可用并发用户数为" + intValue + "，现已用完，请等待其它用户退出或和供应商联系购买更多用户。"))
								.setErrCode(-999);
						throw e;
					}
				}
			}
			boolean existTable = context.getDBM().isExistTable("GP_ROLEROLE");
			Env env;
			// Registration limits are skipped for a session ID of 0 or less, for operator ID 1,
			// and for user code administrator in any letter case.
			if (roleMap != null && (env = context.getEnv()).getSessionID() > 0 && env.getOperatorID() != 1
					&& !env.getUserCode().equalsIgnoreCase("administrator")) {
				String s = "select distinct OptID from GP_OptRole where roleID in (select roleID from SCM_RoleProduct where productCode=?) and OptID in (select ID from GP_Operator where status = 0 or status = 1)";
				// The sub-role clause adds a second placeholder, which is why the product code is
				// bound twice when GP_RoleRole exists.
				if (existTable) {
					s = s
							+ " or roleID in (select GP_RoleRole.roleID from GP_RoleRole join SCM_RoleProduct on GP_RoleRole.subRoleID = SCM_RoleProduct.roleID where productCode=?)";
				}
				for (String s1 : (Set<String>) roleMap.keySet()) {
					Object[] os = existTable ? new Object[] { s1, s1 } : new Object[] { s1 };
					BKRowSet prepareResultSet;
					int bkSize = (prepareResultSet = context.getDBM().getPrepareResultSet(s, os)).bkSize();
					int intValue = (Integer) roleMap.get(s1);
					if (bkSize > intValue) {
						String s2 = "select code from GP_Operator where ID in (" + s + ")";
						BKRowSet prepareResultSet1 = context.getDBM().getPrepareResultSet(s2, os);
						StringBuilder builder = new StringBuilder(1024).append("产品").append(s1)
								.append("的可注册用户数为").append(intValue).append("，现已注册");
						// i1 marks the first code so the separator is added only between codes.
						int i1 = 1;
						for (BKBookmark bookmark : prepareResultSet1.getAllBookmark()) {
							if (i1 != 0) {
								i1 = 0;
							} else {
								builder.append("，");
							}
							builder.append(prepareResultSet1.bkGetObject(bookmark, 1));
						}
						builder.append("共计").append(bkSize).append("位注册用户，请使用");
						BKRowSet resultSet;
						// The message names operator ID 1's code, or "Administrator" when that row
						// is missing.
						if ((resultSet = context.getDBM()
								.getResultSet("select code from GP_Operator where ID=1")).bkFirst()) {
							builder.append(resultSet.bkGetString(1));
						} else {
							builder.append("Administrator");
						}
						builder.append("用户登录，修改用户权限，或和供应商联系购买更多用户。");
						BKError e;
						(e = HostIdentifier.createErrorNoTrace(builder.toString())).setErrCode(-999);
						throw e;
					}
				}
			}
			// Product codes the current session has logged into.
			String s = "select productCode from S_ProductLogin where sessionID=?";
			Env env1 = context.getEnv();
			BKRowSet prepareResultSet = ProductLoginInitDatabase.INSTANCE.getPrepareResultSet(context, s,
					new Object[] { env1.getSessionID() });
			if (roleMap != null) {
				String s1 = "select distinct productCode from SCM_RoleProduct where roleID in (select roleID from GP_OptRole where optID=?)";
				if (existTable) {
					s1 = s1
							+ " or roleID in (select subRoleID from GP_RoleRole where roleID in (select roleID from GP_OptRole where optID=?))";
				}
				int operatorID = env1.getOperatorID();
				Object[] os = existTable
						? new Object[] { Integer.valueOf(operatorID), Integer.valueOf(operatorID) }
						: new Object[] { Integer.valueOf(operatorID)};
				BKRowSet prepareResultSet1 = context.getDBM().getPrepareResultSet(s1, os);
				// Each session product must be reachable through the operator's roles or
				// sub-roles; otherwise S_ProductLogin is reported as inconsistent.
				for (BKBookmark bookmark : prepareResultSet.getAllBookmark()) {
					String s2 = (String) prepareResultSet.bkGetObject(bookmark, 1);
					BKBookmark[] bookmarks;
					if ((bookmarks = prepareResultSet1.fastFilter(
							new IndexFilter[] { new IndexFilter("productCode", s2) }, null)) != null
							&& bookmarks.length != 0) {
						continue;
					}
					BKError e;
					(e = HostIdentifier.createErrorNoTrace(
							"系统表S_ProductLogin错误，建议重启服务。若重启服务无效，请和示例软件集团联系。"))
							.setErrCode(-999);
					throw e;
				}
			}
			// Each session product must also be a key in ownerMap or roleMap.
			for (BKBookmark bookmark : prepareResultSet.getAllBookmark()) {
				String s1 = (String) prepareResultSet.bkGetObject(bookmark, 1);
				if (ownerMap != null && ownerMap.containsKey(s1) || roleMap != null && roleMap.containsKey(s1)) {
					continue;
				}
				BKError e;
				(e = HostIdentifier.createErrorNoTrace("产品" + s1 + "未授权，请和供应商联系。")).setErrCode(-999);
				throw e;
			}
			return true;
		} catch (Throwable ex) {
			throw rethrowUnchecked(ex);
		}
	}

	/**
	 * T is inferred as RuntimeException at call sites, so checked exceptions propagate without
	 * being declared. The method never returns; the caller's throw only satisfies the compiler.
	 */
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
