/*
 * Enforces product licence limits for a bill context and throws a BKError with code -999 when a
 * limit is exceeded. It reads a dog-type number, then takes either a licence-file path or a
 * dog-table path, counting operators and login sessions from the database. The two public entry
 * points run a normal check only on a hash or random hit, and a forced check when ActionThrottle
 * reports the s_Registration key. doCheck stores a passed result in the shared static checkState
 * so that later unforced calls return at once. Per-product session and role limits are checked
 * last, and their success alone also counts as a pass.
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

import lombok.SneakyThrows;

import org.apache.commons.io.FileUtils;

public final class LicenseGuard8 {
	// 923 marks a check that already passed
	private static int checkState = 921;
	/**
	 * Environment handed to the remote register-server request in the private-cloud branch;
	 * created once in the static block.
	 */
	private static final Env devEnv;

	static {
		// Any Throwable from these serialisations is ignored, so class initialisation always
		// reaches the devEnv assignment.
		try {
			ByteUtil.toBytes(new BKError(10, "ReadDog", "超出最大注册用户数"));
			ByteUtil.toBytes(new BKError(11, "ReadDog", "超出最大并发用户数"));
		} catch (Throwable e) {
			;
		}

		new ConcurrentHashMap<>();

		devEnv = new DevEnv();
	}

	LicenseGuard8() {
	}

	/**
	 * A normal check runs when hashCode % 923 is 30. Java's % keeps the sign, so negative hashes
	 * give 0 down to -922 and never match. Otherwise a forced check runs only when the throttle
	 * reports s_Registration.
	 */
	public static void checkLicenseByHash(MBillContext _ctx) {
		int hash = _ctx.hashCode();
		if (hash % 923 == 30) {
			doCheck(_ctx, false);
		} else if (ActionThrottle.isThrottled10Min("s_Registration")) {
			doCheck(_ctx, true);
		}
	}

	public static void checkLicenseRandomly(MBillContext _ctx) {
		// rnd lies in 0..9998, and a remainder of 13 occurs for 13 + 923k with k from 0 to 10 (13
		// up to 9243). That is 11 of 9999 values, about 0.11% of calls.
		int rnd = (Double.valueOf(Math.random() * 9999.0D)).intValue();
		if (rnd % 923 == 13) {
			doCheck(_ctx, false);
		} else if (ActionThrottle.isThrottled10Min("s_Registration")) {
			doCheck(_ctx, true);
		}
	}

	@SneakyThrows
	private static LicenseChecker81 createChecker(MBillContext _ctx, int _dogId) {
		LicenseChecker81 checker;
		// -2 is passed only from the licence-file branch of doCheck, to get a LicenseVerifier3.
		// Otherwise the presence of table s_Registration picks ProductUsageChecker over
		// LicenseChecker81.
		if (_dogId == -2) {
			checker = new LicenseVerifier3();
		} else if (_ctx.getDBM().isExistTable("s_Registration")) {
			checker = new ProductUsageChecker();
		} else {
			checker = new LicenseChecker81(_ctx);
		}
		return checker;
	}

	@SneakyThrows
	private static int countOperators(MBillContext _ctx) {
		// Counts operators with status 0 or 1, leaving out id -1; bkFirst must run before column 1
		// is read.
		String sql = "Select Count(*) as count from gp_operator where id<>-1 And (status = 0 or status = 1)";
		BKRowSet rowSet = _ctx.getDBM().getResultSet(sql);
		rowSet.bkFirst();
		return rowSet.bkGetInt(1);
	}

	@SneakyThrows
	private static int countLoginSessions(MBillContext _ctx) {
		// Every row of s_login counts as one concurrent session.
		String sql = "Select Count(*) as count From s_login ";
		BKRowSet rowSet = _ctx.getDBM().getResultSet(sql);
		rowSet.bkFirst();
		return rowSet.bkGetInt(1);
	}

	/**
	 * With _force false, a checkState of 923 ends the call at once. A forced call evaluates
	 * everything again even after a pass.
	 */
	private static void doCheck(MBillContext _ctx, boolean _force) {
		if (checkState == 923 && !_force) {
			return;
		}
		try {
			// With no environment, a blank DSN or no DBM, no query can run, so the call returns
			// silently and leaves checkState unchanged. An exception while testing this is printed
			// and also treated as a skip.
			if (_ctx.getEnv() == null || StringUtil.isBlankOrNull(_ctx.getEnv().getDSNWithNoPrefix())
					|| _ctx.getDBM() == null) {
				return;
			}
		} catch (Throwable e) {
			e.printStackTrace();
			return;
		}

		// These act as out-values: maxUsers carries the limit later used to choose the error, and
		// the two booleans record operator and session overruns. Both flags start false.
		RefParameter maxUsers = new RefParameter();
		RefParameter overConnection = new RefParameter();
		RefParameter overConcurrency = new RefParameter();
		overConcurrency.setValue(Boolean.valueOf(false));
		overConnection.setValue(Boolean.valueOf(false));
		boolean productLicensePassed = false;
		// -1 means the dog file was not found; any other value selects the dog-table path below.
		int dogId = readDogType();

		try {
			long startTime = System.currentTimeMillis();
			// The property is lower-cased, so the contains test below ignores case.
			String systemProperty = System
					.getProperty(NumberCodec2.decodeDecimalText("3490134879492992357")).toLowerCase();
			// Without a dog file, a licence file in the config bill directory decides the route:
			// if absent, a checker from createChecker is used; if present, LicenseVerifier3 is
			// used.
			if (dogId == -1) {
				File licenseFile = new File(
						SysFileBank.getConfigBillDirectory("") + File.separator + "yigo.lic");
				if (!licenseFile.exists()) {
					LicenseChecker81 checker = createChecker(_ctx, dogId);
					// On a match the checker must first initialise its licence type. If that
					// fails, LicenseChecker23 must pass before the user limit is checked.
					if (systemProperty.contains(NumberCodec2.decodeDecimalText("3492375958901454707"))) {
						if (checker.initLicenseType(_ctx)) {
							checkUserLimit(_ctx, checker, maxUsers, overConnection, overConcurrency);
						} else {
							if (!new LicenseChecker23().checkLicense(_ctx)) {
								throw MachineIdUtil3.licenseFileError();
							}

							// checkUserLimit queries the database, so a missing DBM ends the call
							// here without an error.
							if (_ctx.getDBM() == null) {
								return;
							}

							checkUserLimit(_ctx, checker, maxUsers, overConnection, overConcurrency);
						}
					} else {
						checkUserLimit(_ctx, checker, maxUsers, overConnection, overConcurrency);
					}
				} else {
					// The verifier must pass first. The usage count then comes from a -2 checker,
					// and -1 means unlimited, which skips the session count.
					LicenseVerifier3 verifier = new LicenseVerifier3();
					if (!verifier.checkLicense(_ctx)) {
						throw MachineIdUtil3.environmentMismatchError("");
					}

					int usageCount = createChecker(_ctx, -2).verifyLicense(_ctx);
					maxUsers.setValue(Integer.valueOf(usageCount));
					if (usageCount != -1) {
						String sql = "Select Count(*) From s_login ";
						BKRowSet rowSet = _ctx.getDBM().getResultSet(sql);
						rowSet.bkFirst();
						int loginCount = rowSet.bkGetInt(1);
						// Example: a usage count of 10 with 11 s_login rows logs every row and
						// sets the concurrency flag.
						if (loginCount > usageCount) {
							logOverConcurrency(_ctx);
							overConcurrency.setValue(Boolean.valueOf(true));
						}
					}
				}
			} else {
				// The label lets the non-cloud branch skip its operator check with break once
				// sessions overrun. Control then still reaches the database-type checks below.
				usageCheck: {
					ResourceBundle bundle = SharedBundle.getBundle();
					String registerServer = null;
					if (bundle.containsKey("server.cloudregisterserver")) {
						registerServer = bundle.getString("server.cloudregisterserver");
					}

					// The private-cloud route applies only when the bundle holds a non-empty
					// server.cloudregisterserver.
					int privatecloud = registerServer != null && registerServer.length() > 0 ? 1 : 0;
					if (privatecloud != 0) {
						LicenseInfo2 info = ProductLicenseTable.lookup(dogId);
						// For an unknown dog type both flags are set and maxUsers is 0. Unless the
						// checker at the end reports within limit, this gives trialExpiredError.
						// The later lookups are all skipped because they return null.
						if (info == null) {
							overConcurrency.setValue(Boolean.valueOf(true));
							overConnection.setValue(Boolean.valueOf(true));
							maxUsers.setValue(Integer.valueOf(0));
						} else {
							int loginCount = 0;

							int maxConAllowed = info.maxUsers;
							// -1 means unlimited. Within the limit, usage is reported through
							// updateUsage and throwIfBlocked may abort the check.
							if (maxConAllowed != -1) {
								maxUsers.setValue(Integer.valueOf(maxConAllowed));
								loginCount = countLoginSessions(_ctx);
								if (loginCount > maxConAllowed) {
									logOverConcurrency(_ctx);
									overConcurrency.setValue(Boolean.valueOf(true));
								} else {
									MapLicenseSocketUtil.getInstance().updateUsage(_ctx, dogId, loginCount);
									MapLicenseSocketUtil.getInstance();
									MapLicenseSocketUtil.throwIfBlocked();
								}
							}

							int operatorCount = 0;
							int maxOperators = info.maxConnections;
							if (maxOperators != -1) {
								// The operator limit overwrites maxUsers when both limits are set,
								// so error selection sees whichever was set last.
								maxUsers.setValue(Integer.valueOf(maxOperators));
								operatorCount = countOperators(_ctx);
								if (operatorCount > maxOperators) {
									overConnection.setValue(Boolean.valueOf(true));
								}
							}

							// Reports operator and login counts to the register server. Each count
							// stays 0 when its limit is -1, because its query was skipped.
							Request request = new ImplRequest6(
									MidClassName.License_MapDogUtil,
									MidMethodName.checkOverOperatorNum, devEnv, false,
									registerServer);
							String dsnName = _ctx.getEnv().getDSNWithNoPrefix();
							String dbUrl = SharedBundle
									.getProperties("server.db." + dsnName + ".url", false);
							String userName = SharedBundle
									.getProperties("server.db." + dsnName + ".user", false);
							// A loopback host in the database URL is replaced by the first machine
							// code, so the key sent names this machine.
							if (dbUrl != null && (dbUrl.indexOf("localhost") >= 0
									|| dbUrl.indexOf(NumberCodec2.decodeDecimalText(
											"227581100048964821986865")) >= 0)) {
								String mid = (String) MachineIdUtil3
										.getMachineCodes().get(0);
								dbUrl = StringUtil.replaceAll(dbUrl, "localhost", mid);
								dbUrl = StringUtil.replaceAll(dbUrl,
										NumberCodec2.decodeDecimalText(
												"227581100048964821986865"),
										mid);
							}

							// Parameter 0 is the URL and the user name joined by an underscore.
							request.addPara(0, dbUrl + "_" + userName);
							request.addPara(1, Integer.valueOf(operatorCount));
							request.addPara(2, Integer.valueOf(loginCount));
							request.addReturnArray();
							request.request();
							// A non-null return is deserialised and thrown, and the outer catch
							// turns it into a RuntimeException.
							byte[] errinfo = (byte[]) request.getReturnValue();
							if (errinfo != null) {
								throw (Throwable) ByteUtil.toObject(errinfo);
							}
						}
					} else {
						LicenseInfo2 info = ProductLicenseTable.lookup(dogId);
						if (info == null) {
							overConcurrency.setValue(Boolean.valueOf(true));
							overConnection.setValue(Boolean.valueOf(true));
							maxUsers.setValue(Integer.valueOf(0));
						} else {
							int maxConAllowed = info.maxUsers;
							if (maxConAllowed != -1) {
								maxUsers.setValue(Integer.valueOf(maxConAllowed));
								String sql = "Select Count(*) From s_login ";
								BKRowSet rowSet = _ctx.getDBM().getResultSet(sql);
								rowSet.bkFirst();
								int loginCount = rowSet.bkGetInt(1);
								// Unlike the cloud branch, a session overrun here skips the
								// operator-limit check.
								if (loginCount > maxConAllowed) {
									logOverConcurrency(_ctx);
									overConcurrency.setValue(Boolean.valueOf(true));
									break usageCheck;
								}

								MapLicenseSocketUtil.getInstance().updateUsage(_ctx, dogId, loginCount);
								MapLicenseSocketUtil.getInstance();
								MapLicenseSocketUtil.throwIfBlocked();
							}

							int maxOperators = info.maxConnections;
							if (maxOperators != -1) {
								maxUsers.setValue(Integer.valueOf(maxOperators));
								if (countOperators(_ctx) > maxOperators) {
									overConnection.setValue(Boolean.valueOf(true));
								}
							}
						}
					}
				}

				// Every dog-type path reaches these checks in order: database type, DSN count,
				// socket state, evaluated expression, then product licence.
				int dbType = _ctx.getDBType();
				LicenseInfo2 dbLicense = ProductLicenseTable.lookup(dogId);
				if (dbLicense != null) {
					boolean allowed = false;
					// database type codes as returned by getDBType
					switch (dbType) {
					case 0:
						allowed = dbLicense.allowExport;
						break;
					case 1:
						allowed = dbLicense.debugMode;
						break;
					case 2:
						allowed = dbLicense.allowTrial;
						break;
					case 3:
						allowed = dbLicense.enforceMac;
						break;
					case 5:
						allowed = dbLicense.clustered;
						break;
					// Any type code outside 0, 1, 2, 3 and 5 leaves allowed false, so a known
					// licence rejects it.
					default:
						break;
					}

					if (!allowed) {
						BKError dbTypeError = MachineIdUtil3
								.licenseDetailError("" + EnumDBType.parse(Integer.valueOf(dbType)));
						dbTypeError.setErrCode(-999);
						throw dbTypeError;
					}
				}

				LicenseInfo2 connLimit = ProductLicenseTable.lookup(dogId);
				if (connLimit != null) {
					int maxDsnCount = connLimit.connectionRetries;
					String allDsn = EnvUtil.getAllDSN();
					// Example: "a,b,c" gives 3, and with connectionRetries 2 the error text is "3
					// > 2". A value of 0 or below disables this limit.
					String[] dsnNames = StringUtil.split(allDsn.trim(), ",");
					int dsnCount = dsnNames.length;
					if (dsnCount > maxDsnCount && maxDsnCount > 0) {
						BKError dsnError = MachineIdUtil3.dsnLimitError(dsnCount + " > " + maxDsnCount);
						dsnError.setErrCode(-999);
						throw dsnError;
					}
				}

				MapLicenseSocketUtil.getInstance();
				// An active socket state is treated as a failure in its own right.
				if (MapLicenseSocketUtil.isActive()) {
					MapLicenseSocketUtil.getInstance();
					BKError stateError = MapLicenseSocketUtil.buildStateError();
					stateError.setErrCode(-999);
					throw stateError;
				}

				LicenseInfo2 expressionLicense = ProductLicenseTable.lookup(dogId);
				if (expressionLicense != null) {
					// The field holds an expression evaluated in the context; any non-blank result
					// becomes the error message.
					String expression = expressionLicense.dbName;
					if (!StringUtil.isBlankOrNull(expression)) {
						String message = "" + _ctx.evaluate(expression, "");
						if (!StringUtil.isBlankOrNull(message)) {
							BKError expressionError = MachineIdUtil3.newBKError(message);
							expressionError.setErrCode(-999);
							throw expressionError;
						}
					}
				}

				// Reached only on the dog-type path, so the no-dog path always leaves
				// productLicensePassed false.
				productLicensePassed = checkProductLicense(_ctx, dogId);
			}

			long endTime = System.currentTimeMillis();
			DebugUtil.error("check cost time : " + (endTime - startTime) + "ms");
			// Parsed as (no concurrency overrun and no connection overrun) or
			// productLicensePassed; either side records a pass.
			if (!((Boolean) overConcurrency.getValue()).booleanValue()
					&& !((Boolean) overConnection.getValue()).booleanValue()
					|| productLicensePassed) {
				checkState = 923;
				return;
			}

			int maxUserCount = ((Integer) maxUsers.getValue()).intValue();
			// Even after an overrun, a checker reporting within limit ends the call without an
			// error. checkState stays unchanged, so the next call checks again.
			LicenseChecker81 checker = _ctx.getDBM().isExistTable("s_Registration")
					? new ProductUsageChecker()
					: new LicenseChecker81(_ctx);
			if (checker.isWithinLimit(_ctx)) {
				return;
			}

			BKError error;
			// A non-zero limit reports the connection overrun first, then the concurrency overrun.
			// A zero limit gives licenseStatusError on the no-dog path and trialExpiredError
			// otherwise.
			if (maxUserCount != 0) {
				if (((Boolean) overConnection.getValue()).booleanValue()) {
					error = MachineIdUtil3.licenseCheckError();
				} else if (((Boolean) overConcurrency.getValue()).booleanValue()) {
					error = MachineIdUtil3.licenseStateError();
				} else {
					error = MachineIdUtil3.licenseError();
				}
			} else if (dogId == -1) {
				error = MachineIdUtil3.licenseStatusError();
			} else {
				error = MachineIdUtil3.trialExpiredError();
			}
			error.setErrCode(-999);
			throw error;
		} catch (Throwable e) {
			// The stack trace is cleared and any checked Throwable is wrapped, so callers only
			// ever receive unchecked exceptions.
			e.setStackTrace(new StackTraceElement[0]);
			if (e instanceof RuntimeException) {
				throw (RuntimeException) e;
			} else {
				RuntimeException wrapped = new RuntimeException(e);
				wrapped.setStackTrace(new StackTraceElement[0]);
				throw wrapped;
			}
		}
	}

	private static int readDogType() {
		// The yigo.dog.file system property overrides the default file named dog under the server
		// path.
		String dogFilePath = System.getProperty("yigo.dog.file");
		if (StringUtil.isBlankOrNull(dogFilePath)) {
			dogFilePath = SharedBundle.getServerPath() + File.separator + "dog";
		}

		File file = new File(dogFilePath);
		// -1 is returned when the path does not exist.
		if (!file.exists() && !file.isFile()) {
			return -1;
		}

		String content;
		try {
			content = FileUtils.readFileToString(file, "utf-8");
		} catch (IOException e) {
			throw new RuntimeException("文件dog不正确或其它问题,请将dog文件发给软件支持人员.");
		}
		// The marker needs a CRLF line break, and everything after type= is parsed as one int.
		// "[Type]\r\ntype=5" gives 5, while any trailing text, even a line break, makes parseInt
		// throw.
		String key = "[Type]\r\ntype=";
		int index = content.indexOf(key);
		if (index == -1) {
			throw new RuntimeException("文件dog不正确或其它问题,请将dog文件发给软件支持人员.");
		}
		try {
			return Integer.parseInt(content.substring(index + key.length()));
		} catch (Throwable e) {
			throw new RuntimeException("文件dog不正确或其它问题,请将dog文件发给软件支持人员.");
		}
	}

	/**
	 * Non-premium checkers compare active operators with the usage limit, and premium checkers
	 * compare login sessions. doCheck passes overConnection as the first flag and overConcurrency
	 * as the second.
	 */
	private static void checkUserLimit(MBillContext _ctx, LicenseChecker81 _checker, RefParameter _allowed,
			RefParameter _outExpired1, RefParameter _outExpired2) {
		int usage = _checker.verifyLicense(_ctx);
		_allowed.setValue(Integer.valueOf(usage));
		if (!_checker.premium) {
			if (countOperators(_ctx) > usage) {
				_outExpired1.setValue(Boolean.valueOf(true));
			}
		} else if (countLoginSessions(_ctx) > usage) {
			_outExpired2.setValue(Boolean.valueOf(true));
		}

	}

	/**
	 * Builds one line per s_login row, with every column written as name[value] and separated by
	 * tabs, and logs it with the row count.
	 */
	private static void logOverConcurrency(MBillContext _ctx) {
		try {
			String sql = "Select * From s_login ";
			BKRowSet rowSet = _ctx.getDBM().getResultSet(sql);
			int recordCount = rowSet.bkSize();
			rowSet.bkFirst();

			String sr = "";
			ResultSetMetaData metaData = rowSet.getMetaData();
			while (!rowSet.bkIsAfterLast()) {
				for (int i = 1; i <= metaData.getColumnCount(); ++i) {
					sr = sr + metaData.getColumnName(i) + "[" + rowSet.bkGetString(i) + "]\t";
				}

				sr = sr + "\n";
				rowSet.bkNext();
			}

			DebugUtil.error("当前并发数为" + recordCount + ",超出并发用户数：\n" + sr);
		} catch (Throwable e) {
			// logging is best effort only
		}

	}

	/**
	 * Returns false when the dog type has no entry or neither product map is set. Otherwise it
	 * either throws a -999 error or returns true.
	 */
	@SneakyThrows
	private static boolean checkProductLicense(MBillContext _ctx, int _dogType) {
		LicenseInfo2 licenseInfo = ProductLicenseTable.lookup(_dogType);
		if (licenseInfo == null) {
			return false;
		}
		Map dsnCounts = licenseInfo.dsnCounts;
		Map sessionProducts = licenseInfo.dsnTypes;
		if (dsnCounts == null && sessionProducts == null) {
			return false;
		}

		if (dsnCounts != null) {
			String checkLicenseTypeSql = "select count(sessionID) from S_ProductLogin where productCode=?";
			// For each product, sessions in S_ProductLogin must not exceed its allowance; for
			// example, an allowance of 5 with 6 sessions throws.
			for (String productCode : (Set<String>) dsnCounts.keySet()) {
				BKRowSet pt = ProductLoginInitDatabase.INSTANCE.getPrepareResultSet(_ctx, checkLicenseTypeSql,
						new Object[] { productCode });
				pt.bkFirst();
				int totalSession = pt.bkGetInt(1);
				int allowCount = ((Integer) dsnCounts.get(productCode)).intValue();
				if (totalSession > allowCount) {
					BKError error = MachineIdUtil3
							.newBKError("产品" + productCode + "的可用并发用户数为" + allowCount + "，现已用完，请等待其它用户退出或和供应商联系购买更多用户。");
					error.setErrCode(-999);
					throw error;
				}
			}
		}

		boolean hasRoleRole = _ctx.getDBM().isExistTable("GP_ROLEROLE");
		if (sessionProducts != null) {
			Env env = _ctx.getEnv();
			// The registered-user limit is checked only for a logged-in session whose operator is
			// neither ID 1 nor the code administrator in any case.
			if (env.getSessionID() > 0 && env.getOperatorID() != 1
					&& !env.getUserCode().equalsIgnoreCase("administrator")) {
				String selectSql = "select distinct OptID from GP_OptRole where roleID in (select roleID from SCM_RoleProduct where productCode=?) and OptID in (select ID from GP_Operator where status = 0 or status = 1)";
				// With GP_ROLEROLE present, sub-role grants also count, and the added clause needs
				// productCode a second time; params matches this.
				if (hasRoleRole) {
					selectSql = selectSql
							+ " or roleID in (select GP_RoleRole.roleID from GP_RoleRole join SCM_RoleProduct on GP_RoleRole.subRoleID = SCM_RoleProduct.roleID where productCode=?)";
				}

				for (String productCode : (Set<String>) sessionProducts.keySet()) {
					Object[] params = hasRoleRole ? new Object[] { productCode, productCode }
							: new Object[] { productCode };
					BKRowSet userRs = _ctx.getDBM().getPrepareResultSet(selectSql, params);
					int count = userRs.bkSize();
					int licensedUsers = ((Integer) sessionProducts.get(productCode)).intValue();
					if (count > licensedUsers) {
						// selectSql is reused as a subquery with the same params, to list the
						// codes of the counted operators in the message.
						String operatorCodeSql = "select code from GP_Operator where ID in (" + selectSql + ")";
						BKRowSet operators = _ctx.getDBM().getPrepareResultSet(operatorCodeSql, params);
						StringBuilder errorMessage = new StringBuilder(1024).append("产品").append(productCode)
								.append("的可注册用户数为").append(licensedUsers).append("，现已注册");
						boolean first = true;
						for (BKBookmark bookmark : operators.getAllBookmark()) {
							if (first) {
								first = false;
							} else {
								errorMessage.append("，");
							}

							errorMessage.append(operators.bkGetObject(bookmark, 1));
						}

						errorMessage.append("共计").append(count).append("位注册用户，请使用");
						// The message names the code of operator 1, falling back to the fixed text
						// when no such row exists.
						BKRowSet adminRs = _ctx.getDBM().getResultSet("select code from GP_Operator where ID=1");
						if (adminRs.bkFirst()) {
							errorMessage.append(adminRs.bkGetString(1));
						} else {
							errorMessage.append("Administrator");
						}

						errorMessage.append("用户登录，修改用户权限，或和供应商联系购买更多用户。");
						BKError error = MachineIdUtil3.newBKError(errorMessage.toString());
						error.setErrCode(-999);
						throw error;
					}
				}
			}
		}

		// These are the products recorded for the current session.
		String sessionSql = "select productCode from S_ProductLogin where sessionID=?";
		Env userRuntimeContext = _ctx.getEnv();
		BKRowSet resultSet = ProductLoginInitDatabase.INSTANCE.getPrepareResultSet(_ctx, sessionSql,
				new Object[] { userRuntimeContext.getSessionID() });
		if (sessionProducts != null) {
			String sql = "select distinct productCode from SCM_RoleProduct where roleID in (select roleID from GP_OptRole where optID=?)";
			if (hasRoleRole) {
				sql = sql
						+ " or roleID in (select subRoleID from GP_RoleRole where roleID in (select roleID from GP_OptRole where optID=?))";
			}

			int operatorId = userRuntimeContext.getOperatorID();
			Object[] params = hasRoleRole
					? new Object[] { Integer.valueOf(operatorId), Integer.valueOf(operatorId) }
					: new Object[] { Integer.valueOf(operatorId) };
			BKRowSet productRs = _ctx.getDBM().getPrepareResultSet(sql, params);
			// Each product of the current session must be granted through the operator's roles,
			// directly or through sub-roles; a missing grant is reported as a table inconsistency.
			for (BKBookmark bookmark : resultSet.getAllBookmark()) {
				String productName = (String) resultSet.bkGetObject(bookmark, 1);
				IndexFilter filter = new IndexFilter("productCode", productName);
				BKBookmark[] result = productRs.fastFilter(new IndexFilter[] { filter }, null);
				if (result == null || result.length == 0) {
					BKError error = MachineIdUtil3
							.newBKError("系统表S_ProductLogin错误，建议重启服务。若重启服务无效，请和示例服务商联系。");
					error.setErrCode(-999);
					throw error;
				}
			}
		}

		// Each session product must appear in at least one of the two licence maps.
		for (BKBookmark bookmark : resultSet.getAllBookmark()) {
			String productName = (String) resultSet.bkGetObject(bookmark, 1);
			if ((dsnCounts == null || !dsnCounts.containsKey(productName))
					&& (sessionProducts == null || !sessionProducts.containsKey(productName))) {
				BKError error = MachineIdUtil3.newBKError("产品" + productName + "未授权，请和供应商联系。");
				error.setErrCode(-999);
				throw error;
			}
		}

		return true;
	}
}
