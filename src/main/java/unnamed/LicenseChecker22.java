/*
 * Enforces licensing limits for a bill context, using a license file or a registration checker
 * when no dog file exists, and otherwise the DogRegistry entry for the type read from the dog
 * file. checkLicense decides when runLicenseCheck runs. runLicenseCheck collects limits into
 * RefParameter holders and compares them with counts of s_login sessions and active gp_operator
 * rows, then checks database type, data source count, socket state, a formula and per-product
 * limits. Errors carry code -999 and leave runLicenseCheck as RuntimeExceptions with empty stack
 * traces, while the static checkState records a passed check.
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
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.io.FileUtils;

public final class LicenseChecker22 {
	// Becomes 661 once a check has passed; unforced checks are then skipped
	private static int checkState = 659;
	/**
	 * Environment passed to the remote request in the cloud-server branch, created once in the
	 * static initializer.
	 */
	private static final Env devEnv;

	LicenseChecker22() {
	}

	/**
	 * The forced check runs only when ActionThrottle.isThrottled10Min returns true for the
	 * s_Registration key, and the random branch excludes it, so one call runs at most one check.
	 */
	public static void checkLicense(MBillContext ctx) {
		// Rare random unforced check besides the throttled forced one
		if (System.nanoTime() % 661L == 42L) {
			runLicenseCheck(ctx, false);
		} else {
			boolean shouldCheck = ActionThrottle.isThrottled10Min("s_Registration");
			if (shouldCheck) {
				runLicenseCheck(ctx, true);
			}
		}
	}

	/**
	 * Type -2 gives LicenseChecker35; otherwise ProductCodeChecker is used when the s_Registration
	 * table exists, else a LicenseChecker14 built on the context. The result is cast to
	 * LicenseChecker14.
	 */
	private static LicenseChecker14 createChecker(MBillContext ctx, int type) {
		try {
			Object checker;
			if (type == -2) {
				checker = new LicenseChecker35();
			} else if (ctx.getDBM().isExistTable("s_Registration")) {
				checker = new ProductCodeChecker();
			} else {
				checker = new LicenseChecker14(ctx);
			}

			return (LicenseChecker14) checker;
		} catch (Throwable e) {
			// rethrow always throws, so this throw never executes; it only tells the compiler the
			// method ends here while checked exceptions pass through undeclared.
			throw rethrow(e);
		}
	}

	/**
	 * Counts operators other than id -1 whose status is 0 or 1, taken from the first column of the
	 * first row.
	 */
	private static int countActiveOperators(MBillContext ctx) {
		try {
			String sql = "Select Count(*) as count from gp_operator where id<>-1 And (status = 0 or status = 1)";
			BKRowSet rs = ctx.getDBM().getResultSet(sql);
			rs.bkFirst();
			int count = rs.bkGetInt(1);
			return count;
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	/**
	 * Every row in s_login counts as one logged-in session.
	 */
	private static int countLoggedInSessions(MBillContext ctx) {
		try {
			String sql = "Select Count(*) as count From s_login ";
			BKRowSet rs = ctx.getDBM().getResultSet(sql);
			rs.bkFirst();
			int count = rs.bkGetInt(1);
			return count;
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	private static void runLicenseCheck(MBillContext ctx, boolean onLoginPage) {
		if (checkState == 661 && !onLoginPage) {
			return;
		}

		try {
			Env env = ctx.getEnv();
			// Without an environment, a DSN or a database manager there is nothing to count, so
			// the check returns quietly; errors raised here are only printed.
			if (env == null || StringUtil.isBlankOrNull(env.getDSNWithNoPrefix()) || ctx.getDBM() == null) {
				return;
			}
		} catch (Throwable e) {
			e.printStackTrace();
			return;
		}

		// Holders written by the branches below and read at the end: the last limit stored, and
		// flags for exceeded sessions and operators, both starting false.
		RefParameter<Integer> maxConcurrentHolder = new RefParameter();
		RefParameter sessionLimitExceeded = new RefParameter();
		RefParameter operatorLimitExceeded = new RefParameter();
		sessionLimitExceeded.setValue(false);
		operatorLimitExceeded.setValue(false);
		boolean skipLicenseCheck = false;
		// -1 means no dog file exists, which selects the license-file and checker path below.
		int licenseType = readDogType();

		try {
			long startTime = System.currentTimeMillis();
			String systemProperty = System.getProperty(StringDecryptor.decodeText("3490134879492992357")).toLowerCase();
			LicenseChecker14 checker;
			if (licenseType == -1) {
				File licenseFile = new File(SysFileBank.getConfigBillDirectory("") + File.separator + "yigo.lic");
				// With a license file present, the file must pass LicenseChecker35 before its
				// verifyLicense result is used as the session limit; -1 from it means sessions are
				// not limited.
				if (licenseFile.exists()) {
					LicenseChecker35 newChecker = new LicenseChecker35();
					if (!newChecker.checkLicense(ctx)) {
						throw LicenseUtil11.createEnvMismatchError("");
					}

					checker = createChecker(ctx, -2);
					int allowedSessions = checker.verifyLicense(ctx);
					maxConcurrentHolder.setValue(allowedSessions);
					if (allowedSessions != -1) {
						BKRowSet rowSet = ctx.getDBM().getResultSet("Select Count(*) From s_login ");
						rowSet.bkFirst();
						int currentSessionCount = rowSet.bkGetInt(1);
						// Example: an allowed value of 5 with 6 rows in s_login logs the sessions
						// and sets the session flag; the error itself is only raised at the end.
						if (currentSessionCount > allowedSessions) {
							logConcurrentUsers(ctx);
							sessionLimitExceeded.setValue(true);
						}
					}
				} else {
					checker = createChecker(ctx, licenseType);
					// Only when the property contains the decoded text does a checker that is not
					// unlimited need remote verification before its limits are compared.
					if (systemProperty.contains(StringDecryptor.decodeText("3492375958901454707"))) {
						if (checker.isUnlimitedLicense(ctx)) {
							checkLimits(ctx, checker, maxConcurrentHolder, operatorLimitExceeded, sessionLimitExceeded);
						} else {
							JavadocLicenseClient remoteClient = new JavadocLicenseClient();
							if (!remoteClient.verifyRemoteLicense(ctx)) {
								throw LicenseUtil11.createTamperedFileError();
							}

							// Rechecked after the remote call; with no database manager the method
							// returns before counting anything.
							if (ctx.getDBM() == null) {
								return;
							}

							checkLimits(ctx, checker, maxConcurrentHolder, operatorLimitExceeded, sessionLimitExceeded);
						}
					} else {
						checkLimits(ctx, checker, maxConcurrentHolder, operatorLimitExceeded, sessionLimitExceeded);
					}
				}
			} else {
				DogInfo settings;
				// Labelled block, so the non-cloud branch can jump past the operator check once
				// the session limit is exceeded.
				limitChecks:
				{
					ResourceBundle bundle = SharedBundle.getBundle();
					String cloudServer = null;
					if (bundle.containsKey("server.cloudregisterserver")) {
						cloudServer = bundle.getString("server.cloudregisterserver");
					}

					// A non-empty server.cloudregisterserver entry in the shared bundle selects
					// the cloud branch, which also reports counts to that server.
					boolean useCloud = cloudServer != null && cloudServer.length() > 0;
					if (useCloud) {
						settings = DogRegistry.get(licenseType);
						// An unknown dog type counts as exceeding both limits with a stored limit
						// of 0. Unless product authorization later succeeds, this produces the
						// trial-expired error at the end.
						if (settings == null) {
							sessionLimitExceeded.setValue(true);
							operatorLimitExceeded.setValue(true);
							maxConcurrentHolder.setValue(0);
						} else {
							int maxSessions = 0;
							int sessionLimit = settings.maxConcurrentUsers;
							// A limit of -1 disables the session check. Otherwise the count is
							// kept for the remote report, and usage is reported and the block
							// state checked only while within the limit.
							if (sessionLimit != -1) {
								maxConcurrentHolder.setValue(sessionLimit);
								int currentSessionCount = countLoggedInSessions(ctx);
								maxSessions = currentSessionCount;
								if (currentSessionCount > sessionLimit) {
									logConcurrentUsers(ctx);
									sessionLimitExceeded.setValue(true);
								} else {
									MapLicenseSocketUtil.getInstance().updateUsage(ctx, licenseType, currentSessionCount);
									MapLicenseSocketUtil.getInstance();
									MapLicenseSocketUtil.throwIfBlocked();
								}
							}

							int maxOperators = 0;
							int operatorLimit = settings.maxRegisteredUsers;
							if (operatorLimit != -1) {
								// When both limits are set, the operator limit overwrites the
								// session limit in the holder, so the final error choice sees the
								// operator limit.
								maxConcurrentHolder.setValue(operatorLimit);
								maxOperators = countActiveOperators(ctx);
								if (maxOperators > operatorLimit) {
									operatorLimitExceeded.setValue(true);
								}
							}

							// Sends the data source key, the operator count and the session count
							// to the cloud server; each count stays 0 when its limit is -1. A
							// non-null byte array in return is a serialized Throwable and is
							// thrown.
							Request req = new RequestImplByNameRequest(MidClassName.License_MapDogUtil,
									MidMethodName.checkOverOperatorNum, devEnv, false, cloudServer);
							String dsnName = ctx.getEnv().getDSNWithNoPrefix();
							String addr = SharedBundle.getProperties("server.db." + dsnName + ".url", false);
							String dbuser = SharedBundle.getProperties("server.db." + dsnName + ".user", false);
							// Local database addresses are rewritten with the first MAC address,
							// so the key sent to the server differs between machines.
							if (addr != null && (addr.indexOf("localhost") >= 0
									|| addr.indexOf(StringDecryptor.decodeText("227581100048964821986865")) >= 0)) {
								String localMac = (String) LicenseUtil11.getMacAddresses().get(0);
								addr = StringUtil.replaceAll(addr, "localhost", localMac);
								addr = StringUtil.replaceAll(addr, StringDecryptor.decodeText("227581100048964821986865"), localMac);
							}

							req.addPara(0, addr + "_" + dbuser);
							req.addPara(1, maxOperators);
							req.addPara(2, maxSessions);
							req.addReturnArray();
							req.request();
							byte[] error = (byte[]) req.getReturnValue();
							if (error != null) {
								throw (Throwable) ByteUtil.toObject(error);
							}
						}
					} else {
						settings = DogRegistry.get(licenseType);
						if (settings == null) {
							sessionLimitExceeded.setValue(true);
							operatorLimitExceeded.setValue(true);
							maxConcurrentHolder.setValue(0);
						} else {
							int sessionLimit = settings.maxConcurrentUsers;
							if (sessionLimit != -1) {
								maxConcurrentHolder.setValue(sessionLimit);
								BKRowSet rowSet = ctx.getDBM().getResultSet("Select Count(*) From s_login ");
								rowSet.bkFirst();
								int record = rowSet.bkGetInt(1);
								if (record > sessionLimit) {
									logConcurrentUsers(ctx);
									sessionLimitExceeded.setValue(true);
									// Leaves the labelled block and skips the operator count once
									// sessions are over the limit.
									break limitChecks;
								} else {
									MapLicenseSocketUtil.getInstance().updateUsage(ctx, licenseType, record);
									MapLicenseSocketUtil.getInstance();
									MapLicenseSocketUtil.throwIfBlocked();
								}
							}

							int operatorLimit = settings.maxRegisteredUsers;
							if (operatorLimit != -1) {
								maxConcurrentHolder.setValue(operatorLimit);
								if (countActiveOperators(ctx) > operatorLimit) {
									operatorLimitExceeded.setValue(true);
								}
							}
						}
					}
				}

				// Fails with -999 when the dog entry does not allow the context's database type.
				// Only types 0, 1, 2, 3 and 5 have flags, and every other type is refused.
				int dbType = ctx.getDBType();
				settings = DogRegistry.get(licenseType);
				if (settings != null) {
					boolean dbSupported = switch (dbType) {
						case 0 -> settings.supportsDbType0;
						case 1 -> settings.supportsDbType1;
						case 2 -> settings.supportsDbType2;
						case 3 -> settings.supportsDbType3;
						case 5 -> settings.supportsDbType5;
						default -> false;
					};
					if (!dbSupported) {
						BKError err = LicenseUtil11.createRuntimeError("" + EnumDBType.parse(dbType));
						err.setErrCode(-999);
						throw err;
					}
				}

				settings = DogRegistry.get(licenseType);
				if (settings != null) {
					// A limit of 0 or less means unlimited. Otherwise, with maxDataSources 2 and
					// DSNs "a,b,c", the error text is "3 > 2".
					int maxDsns = settings.maxDataSources;
					String[] dsnList = StringUtil.split(EnvUtil.getAllDSN().trim(), ",");
					if (dsnList.length > maxDsns && maxDsns > 0) {
						BKError err = LicenseUtil11.createDsnLimitError(dsnList.length + " > " + maxDsns);
						err.setErrCode(-999);
						throw err;
					}
				}

				MapLicenseSocketUtil.getInstance();
				// An active state in the socket utility aborts the check with the error that
				// utility builds.
				if (MapLicenseSocketUtil.isActive()) {
					MapLicenseSocketUtil.getInstance();
					BKError err = MapLicenseSocketUtil.buildStateError();
					err.setErrCode(-999);
					throw err;
				}

				settings = DogRegistry.get(licenseType);
				if (settings != null) {
					// A non-blank formula is evaluated on the context, and any non-blank result
					// becomes the error message.
					String expr = settings.checkFormula;
					String exprValue;
					if (!StringUtil.isBlankOrNull(expr)) {
						exprValue = "" + ctx.evaluate(expr, "");
						if (!StringUtil.isBlankOrNull(exprValue)) {
							BKError err = LicenseUtil11.newErrorWithoutStack(exprValue);
							err.setErrCode(-999);
							throw err;
						}
					}
				}

				// True only when per-product limits exist and all of them pass; it suppresses the
				// limit-flag errors below.
				skipLicenseCheck = checkProductAuthorization(ctx, licenseType);
			}

			long endTime = System.currentTimeMillis();
			DebugUtil.error("check cost time : " + (endTime - startTime) + "ms");
			// Only the dog path can set skipLicenseCheck. Either exceeded flag without it falls
			// back to a registration checker, and its isWithinLimit result decides whether an
			// error is thrown.
			if (((Boolean) sessionLimitExceeded.getValue() || (Boolean) operatorLimitExceeded.getValue()) && !skipLicenseCheck) {
				int maxSessions = (Integer) maxConcurrentHolder.getValue();
				if (ctx.getDBM().isExistTable("s_Registration")) {
					checker = new ProductCodeChecker();
				} else {
					checker = new LicenseChecker14(ctx);
				}

				if (!checker.isWithinLimit(ctx)) {
					// A stored limit of 0 means no usable license: the setup error without a dog
					// file, the trial error with one. After that, operator excess is reported
					// before session excess.
					if (maxSessions == 0) {
						BKError err;
						if (licenseType == -1) {
							err = LicenseUtil11.createSetupError();
						} else {
							err = LicenseUtil11.createTrialExpiredError();
						}

						err.setErrCode(-999);
						throw err;
					} else if ((Boolean) operatorLimitExceeded.getValue()) {
						BKError err = LicenseUtil11.createAuthError();
						err.setErrCode(-999);
						throw err;
					} else if ((Boolean) sessionLimitExceeded.getValue()) {
						BKError err = LicenseUtil11.createLicenseCheckError();
						err.setErrCode(-999);
						throw err;
					} else {
						BKError err = LicenseUtil11.createRegisterError();
						err.setErrCode(-999);
						throw err;
					}
				}
			} else {
				// Only a run with neither flag set, or with product authorization passed, marks
				// the check as done; a run saved by isWithinLimit leaves checkState unchanged.
				checkState = 661;
			}
		} catch (Throwable e) {
			// Checked throwables, including those passed through rethrow, are wrapped in a
			// RuntimeException that also has no stack trace.
			e.setStackTrace(new StackTraceElement[0]);
			if (e instanceof RuntimeException re) {
				throw re;
			} else {
				RuntimeException wrapped = new RuntimeException(e);
				wrapped.setStackTrace(new StackTraceElement[0]);
				throw wrapped;
			}
		}
	}

	/**
	 * Reads the license type from the dog file, located by a system property or else a file named
	 * dog under the server path.
	 */
	private static int readDogType() {
		String dogPath = System.getProperty("yigo.dog.file");
		if (StringUtil.isBlankOrNull(dogPath)) {
			dogPath = SharedBundle.getServerPath() + File.separator + "dog";
		}

		File dogFile = new File(dogPath);
		// A missing path is never a file, so this returns -1 exactly when the path does not exist;
		// an existing directory falls through and fails on reading.
		if (!dogFile.exists() && !dogFile.isFile()) {
			return -1;
		} else {
			String content = "";

			try {
				content = FileUtils.readFileToString(dogFile, "utf-8");
			} catch (IOException e) {
				throw new RuntimeException("文件dog不正确或其它问题,请将dog文件发给软件支持人员.");
			}

			String prefix = "[Type]\r\ntype=";
			// Everything after the marker must parse as an integer. "[Type]\r\ntype=3" gives 3,
			// while a trailing newline or any text after the digits makes parseInt fail and raises
			// the same error as an unreadable file.
			int contentPos = content.indexOf(prefix);
			if (contentPos == -1) {
				throw new RuntimeException("文件dog不正确或其它问题,请将dog文件发给软件支持人员.");
			} else {
				try {
					int type = Integer.parseInt(content.substring(contentPos + prefix.length()));
					return type;
				} catch (Throwable e) {
					throw new RuntimeException("文件dog不正确或其它问题,请将dog文件发给软件支持人员.");
				}
			}
		}
	}

	/**
	 * Stores the checker's verifyLicense result as the limit. It is compared with active operators
	 * when the checker's unlimited flag is false and with s_login sessions when it is true, and
	 * the matching flag is set.
	 */
	private static void checkLimits(MBillContext ctx, LicenseChecker14 checker,
									RefParameter maxConcurrentHolder,
									RefParameter operatorLimitExceeded, RefParameter sessionLimitExceeded) {
		int allowedSessions = checker.verifyLicense(ctx);
		maxConcurrentHolder.setValue(allowedSessions);
		if (!checker.unlimited) {
			if (countActiveOperators(ctx) > allowedSessions) {
				operatorLimitExceeded.setValue(true);
			}
		} else {
			if (countLoggedInSessions(ctx) > allowedSessions) {
				sessionLimitExceeded.setValue(true);
			}
		}
	}

	/**
	 * Logs each s_login row as name[value] pairs separated by tabs, one row per line, together
	 * with the row count. Failures are ignored because this only feeds the log.
	 */
	private static void logConcurrentUsers(MBillContext ctx) {
		try {
			String sql = "Select * From s_login ";
			BKRowSet rs = ctx.getDBM().getResultSet(sql);
			int size = rs.bkSize();
			rs.bkFirst();
			String nameAndValue = "";
			ResultSetMetaData meta = rs.getMetaData();
			while (!rs.bkIsAfterLast()) {
				for (int i = 1; i <= meta.getColumnCount(); ++i) {
					nameAndValue = nameAndValue + meta.getColumnName(i) + "[" + rs.bkGetString(i) + "]\t";
				}

				nameAndValue = nameAndValue + "\n";
				rs.bkNext();
			}

			DebugUtil.error("当前并发数为" + size + ",超出并发用户数：\n" + nameAndValue);
		} catch (Throwable e) {
			;
		}
	}

	/**
	 * Enforces per-product limits from the dog entry: concurrent S_ProductLogin sessions per
	 * product code, registered operators per product through roles, and that each product of the
	 * current session is licensed. Returns false with no entry or no product maps, true when all
	 * pass; violations throw -999 errors.
	 */
	private static boolean checkProductAuthorization(MBillContext ctx, int licenseType) {
		try {
			DogInfo setting = DogRegistry.get(licenseType);
			if (setting == null) {
				return false;
			} else {
				Map<String, Integer> fieldMap = setting.productConcurrentLimits;
				Map<String, Integer> registerMap = setting.productRegisteredLimits;
				if (fieldMap == null && registerMap == null) {
					return false;
				} else {
					if (fieldMap != null) {
						String sql = "select count(sessionID) from S_ProductLogin where productCode=?";

						// Example: a limit of 3 for a product code with 4 S_ProductLogin sessions
						// throws, while equal counts pass.
						for (String productCode : fieldMap.keySet()) {
							BKRowSet rs = ProductLoginInitDatabase.INSTANCE.getPrepareResultSet(ctx, sql,
									new Object[]{productCode});
							rs.bkFirst();
							int currentCount = rs.bkGetInt(1);
							int allowedCount = (Integer) fieldMap.get(productCode);
							if (currentCount > allowedCount) {
								BKError err = LicenseUtil11.newErrorWithoutStack(
										"产品" + productCode + "的可用并发用户数为" + allowedCount + "，现已用完，请等待其它用户退出或和供应商联系购买更多用户。");
								err.setErrCode(-999);
								throw err;
							}
						}
					}

					// When GP_ROLEROLE exists, roles reached through sub-roles also count, and the
					// extra clause needs the product code bound a second time.
					boolean exist = ctx.getDBM().isExistTable("GP_ROLEROLE");
					Env env;
					// Registered-user counting is skipped for sessions with ID 0 or less, for
					// operator 1 and for the administrator user code.
					if (registerMap != null && (env = ctx.getEnv()).getSessionID() > 0
							&& env.getOperatorID() != 1
							&& !env.getUserCode().equalsIgnoreCase("administrator")) {
						String sql = "select distinct OptID from GP_OptRole where roleID in (select roleID from SCM_RoleProduct where productCode=?) and OptID in (select ID from GP_Operator where status = 0 or status = 1)";
						if (exist) {
							sql = sql + " or roleID in (select GP_RoleRole.roleID from GP_RoleRole join SCM_RoleProduct on GP_RoleRole.subRoleID = SCM_RoleProduct.roleID where productCode=?)";
						}

						for (String productCode : registerMap.keySet()) {
							Object[] sqlAndValue = exist ? new Object[]{productCode, productCode} : new Object[]{productCode};
							BKRowSet rs = ctx.getDBM().getPrepareResultSet(sql, sqlAndValue);
							int currentCount = rs.bkSize();
							int allowedCount = (Integer) registerMap.get(productCode);
							if (currentCount > allowedCount) {
								// On excess the same query becomes a subquery that lists the
								// counted operators' codes in the message. The message ends by
								// naming operator 1's code, or Administrator when that row is
								// missing.
								sql = "select code from GP_Operator where ID in (" + sql + ")";
								rs = ctx.getDBM().getPrepareResultSet(sql, sqlAndValue);
								StringBuilder sbu = new StringBuilder(1024);
								sbu.append("产品").append(productCode).append("的可注册用户数为").append(allowedCount).append("，现已注册");
								boolean first = true;

								for (BKBookmark bm : rs.getAllBookmark()) {
									if (first) {
										first = false;
									} else {
										sbu.append("，");
									}

									sbu.append(rs.bkGetObject(bm, 1));
								}

								sbu.append("共计").append(currentCount).append("位注册用户，请使用");
								rs = ctx.getDBM().getResultSet("select code from GP_Operator where ID=1");
								if (rs.bkFirst()) {
									sbu.append(rs.bkGetString(1));
								} else {
									sbu.append("Administrator");
								}

								sbu.append("用户登录，修改用户权限，或和供应商联系购买更多用户。");
								BKError err = LicenseUtil11.newErrorWithoutStack(sbu.toString());
								err.setErrCode(-999);
								throw err;
							}
						}
					}

					// Products the current session is logged into. With register limits, each one
					// must also be reachable from the operator's roles, otherwise S_ProductLogin
					// is reported as inconsistent.
					String sql = "select productCode from S_ProductLogin where sessionID=?";
					env = ctx.getEnv();
					BKRowSet rs = ProductLoginInitDatabase.INSTANCE.getPrepareResultSet(ctx, sql, new Object[]{env.getSessionID()});
					if (registerMap != null) {
						sql = "select distinct productCode from SCM_RoleProduct where roleID in (select roleID from GP_OptRole where optID=?)";
						if (exist) {
							sql = sql + " or roleID in (select subRoleID from GP_RoleRole where roleID in (select roleID from GP_OptRole where optID=?))";
						}

						int optID = env.getOperatorID();
						Object[] sqlAndValue = exist ? new Object[]{Integer.valueOf(optID), Integer.valueOf(optID)}
								: new Object[]{Integer.valueOf(optID)};
						BKRowSet pRS = ctx.getDBM().getPrepareResultSet(sql, sqlAndValue);

						for (BKBookmark bm : rs.getAllBookmark()) {
							String productCode = (String) rs.bkGetObject(bm, 1);
							IndexFilter filter = new IndexFilter("productCode", productCode);
							BKBookmark[] bookmarks = pRS.fastFilter(new IndexFilter[]{filter}, null);
							if (bookmarks == null || bookmarks.length == 0) {
								BKError err = LicenseUtil11.newErrorWithoutStack("系统表S_ProductLogin错误，建议重启服务。若重启服务无效，请和示例软件公司联系。");
								err.setErrCode(-999);
								throw err;
							}
						}
					}

					// Every product of the session must appear in at least one of the two limit
					// maps.
					for (BKBookmark bookmark : rs.getAllBookmark()) {
						String productCode = (String) rs.bkGetObject(bookmark, 1);
						if ((fieldMap == null || !fieldMap.containsKey(productCode))
								&& (registerMap == null || !registerMap.containsKey(productCode))) {
							BKError err = LicenseUtil11.newErrorWithoutStack("产品" + productCode + "未授权，请和供应商联系。");
							err.setErrCode(-999);
							throw err;
						}
					}

					return true;
				}
			}
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	// Rethrows any throwable, checked or not, without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	static {
		try {
			ByteUtil.toBytes(new BKError(10, "ReadDog", "超出最大注册用户数"));
			ByteUtil.toBytes(new BKError(11, "ReadDog", "超出最大并发用户数"));
		} catch (Throwable e) {
			;
		}

		new ConcurrentHashMap();
		devEnv = new DevEnv();
	}
}
