/*
 * Enforces licence limits for a bill context. Three public entry points fire an unforced check on
 * a rare numeric match, or a forced one when ActionThrottle.isThrottled10Min returns true, and
 * both lead to runLicenseCheck. That method reads a type number from a dog file and takes one of
 * two paths. Type -1 checks user limits through a licence checker. Any other type is checked
 * against its LicenseConfigs entry for sessions, operators, database type, data source count,
 * socket state, a configured expression and per-product limits. Results collect in RefParameter
 * holders, and a pass sets checkState to 817 so that later unforced checks return at once.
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

import lombok.SneakyThrows;
import org.apache.commons.io.FileUtils;

/**
 * Holds only static state and helpers, and its package-private constructor is never used here.
 */
public final class LicenseGuard {
	// becomes 817 once a check has passed; unforced checks are skipped from then on
	private static int checkState = 815;
	/**
	 * Shared Env passed to the remote tenant request built in runLicenseCheck.
	 */
	private static final Env devEnv;
	static {
		try {
			ByteUtil.toBytes(new BKError(10, "ReadDog", "超出最大注册用户数"));
			ByteUtil.toBytes(new BKError(11, "ReadDog", "超出最大并发用户数"));
		} catch (Throwable e) {

		}
		new ConcurrentHashMap();
		devEnv = new DevEnv();
	}

	LicenseGuard() {
	}

	/**
	 * Java's remainder keeps the sign, so a negative hash code never equals 30; a hash of 847
	 * gives 847 % 817 = 30 and runs an unforced check.
	 */
	public static void checkByHash(MBillContext ctx) {
		int hashCodeVal;
		if ((hashCodeVal = ctx.hashCode()) % 817 == 30) {
			runLicenseCheck(ctx, false);
		} else if (ActionThrottle.isThrottled10Min("s_Registration")) {
			runLicenseCheck(ctx, true);
		}

	}

	/**
	 * A nanoTime of 1676 gives 1676 % 817 = 42, which runs an unforced check; any other value
	 * falls back to the throttle test.
	 */
	public static void checkByNanoTime(MBillContext ctx) {
		long nano;
		if ((nano = System.nanoTime()) % 817L == 42L) {
			runLicenseCheck(ctx, false);
		} else if (ActionThrottle.isThrottled10Min("s_Registration")) {
			runLicenseCheck(ctx, true);
		}

	}

	/**
	 * The truncated value lies in 0..9998, so exactly 13 values match: 13, 830, ... up to 9817.
	 */
	public static void checkByRandom(MBillContext ctx) {
		int randomVal;
		if ((randomVal = Double.valueOf(Math.random() * 9999.0D).intValue()) % 817 == 13) {
			runLicenseCheck(ctx, false);
		} else if (ActionThrottle.isThrottled10Min("s_Registration")) {
			runLicenseCheck(ctx, true);
		}

	}

	@SneakyThrows
	private static LicenseChecker75 createLicenseHandler(MBillContext ctx, int licType) {
		// Type -2 always gets LicenseChecker45; otherwise the presence of the s_Registration table
		// picks BillPeriodCheck over LicenseChecker75, and SneakyThrows lets the checked exception
		// from isExistTable pass through unchecked.
		return licType == -2 ? new LicenseChecker45() : (ctx.getDBM().isExistTable("s_Registration") ? new BillPeriodCheck() : new LicenseChecker75(ctx));
	}

	@SneakyThrows
	private static int countActiveOperators(MBillContext ctx) {
		// Excludes the operator with id -1 and counts only status 0 or 1; the count is read from
		// column 1 of the first row.
		BKRowSet rowSet = ctx.getDBM().getResultSet("Select Count(*) as count from gp_operator where id<>-1 And (status = 0 or status = 1)");
		rowSet.bkFirst();
		return rowSet.bkGetInt(1);
	}

	@SneakyThrows
	private static int countLoginSessions(MBillContext ctx) {
		BKRowSet rowSet = ctx.getDBM().getResultSet("Select Count(*) as count From s_login ");
		rowSet.bkFirst();
		return rowSet.bkGetInt(1);
	}

	private static void runLicenseCheck(MBillContext ctx, boolean forceCheck) {
		// A pass has already happened when checkState is 817, so only forced calls get past this
		// test.
		if (checkState != 817 || forceCheck) {
			boolean isCenter4;
			try {
				// With no environment, a blank DSN or no DBM the method returns without a verdict;
				// a failure while probing these is printed and also ends the check.
				if (ctx.getEnv() == null || StringUtil.isBlankOrNull(ctx.getEnv().getDSNWithNoPrefix())) {
					return;
				}

				if (ctx.getDBM() == null) {
					return;
				}
			} catch (Throwable e) {
				e.printStackTrace();
				return;
			}

			// Holders for the current limit, the session-over flag and the operator-over flag;
			// only the two flags start at false.
			RefParameter<Integer> refLimitInt = new RefParameter();
			RefParameter<Boolean> refOverLimitBool = new RefParameter();
			RefParameter<Boolean> refIsFeatureOverFlag = new RefParameter();
			refOverLimitBool.setValue(false);
			refIsFeatureOverFlag.setValue(false);
			boolean authorized = false;
			// readDogType returns -1 when no dog file exists, which selects the first branch
			// below.
			int licType = readDogType();

			try {
				long st = System.currentTimeMillis();
				isCenter4 = System.getProperty(Base34Codec.decodeText("3490134879492992357")).toLowerCase().contains(Base34Codec.decodeText("3492375958901454707"));
				LicenseChecker75 licCheck;
				int userNum4Tenant;
				LicenseClient lc;
				if (licType == -1) {
					// The presence of the licence file in the config bill directory decides
					// between this path and the checker-based path.
					boolean isTenantNoop = new File(SysFileBank.getConfigBillDirectory("") + File.separator + "yigo.lic").exists();
					boolean bMap;
					if (isTenantNoop) {
						bMap = new LicenseChecker45().verifyLicense(ctx);
						if (!bMap) {
							throw MachineIdUtil.configMismatchError("");
						}

						licCheck = createLicenseHandler(ctx, -2);
						userNum4Tenant = licCheck.checkLicense(ctx);
						refLimitInt.setValue(userNum4Tenant);
						// A limit of -1 means unlimited, so sessions are not counted; with a limit
						// of 5 and 6 rows in s_login the rows are logged and the session flag is
						// set.
						if (userNum4Tenant != -1) {
							BKRowSet rsTenant = ctx.getDBM().getResultSet("Select Count(*) From s_login ");
							rsTenant.bkFirst();
							int count = rsTenant.bkGetInt(1);
							if (count > userNum4Tenant) {
								logOverConcurrency(ctx);
								refOverLimitBool.setValue(true);
							}
						}
					} else {
						licCheck = createLicenseHandler(ctx, licType);
						// With this flag set, an unlimited licence goes straight to the limit
						// check, while any other licence must first pass LicenseClient.verify or a
						// file integrity error is thrown.
						if (isCenter4) {
							if (licCheck.isUnlimitedLicense(ctx)) {
								checkUserLimit(ctx, licCheck, refLimitInt, refOverLimitBool, refIsFeatureOverFlag);
							} else if ((lc = new LicenseClient()).verify(ctx)) {
								// The DBM is probed again after the remote verification and the
								// method returns if it is gone.
								if (ctx.getDBM() == null) {
									return;
								}

								checkUserLimit(ctx, licCheck, refLimitInt, refOverLimitBool, refIsFeatureOverFlag);
							} else {
								throw MachineIdUtil.fileIntegrityError();
							}
						} else {
							checkUserLimit(ctx, licCheck, refLimitInt, refOverLimitBool, refIsFeatureOverFlag);
						}
					}
				} else {
					// The labelled block lets a session overflow at the local branch break out
					// early, skipping only the operator check; the checks that follow the block
					// still run.
					userLimitCheck:
					{
						ResourceBundle rb = SharedBundle.getBundle();
						String cloudUrl = null;
						if (rb.containsKey("server.cloudregisterserver")) {
							cloudUrl = rb.getString("server.cloudregisterserver");
						}

						// Reused here to mean that the shared bundle names a non-empty cloud
						// register server.
						isCenter4 = cloudUrl != null && cloudUrl.length() > 0;
						if (isCenter4) {
							LicenseConfig cloudConfig = LicenseConfigs.forType(licType);
							// An unknown type sets both flags and a limit of 0, and
							// checkProductAuthorization then returns false, so the failure path
							// below is reached.
							if (cloudConfig == null) {
								refOverLimitBool.setValue(true);
								refIsFeatureOverFlag.setValue(true);
								refLimitInt.setValue(0);
							} else {
								int curLoginCount = 0;
								int loginLimit;
								// The config's connectTimeout serves as the login limit and
								// readTimeout as the operator limit, and -1 disables either one.
								if ((loginLimit = cloudConfig.connectTimeout) != -1) {
									refLimitInt.setValue(loginLimit);
									if ((curLoginCount = countLoginSessions(ctx)) > loginLimit) {
										logOverConcurrency(ctx);
										refOverLimitBool.setValue(true);
									} else {
										// Within the limit, usage is reported first and
										// throwIfBlocked may then throw.
										MapLicenseSocketUtil.getInstance().updateUsage(ctx, licType, curLoginCount);
										MapLicenseSocketUtil.getInstance();
										MapLicenseSocketUtil.throwIfBlocked();
									}
								}

								int curOperatorCount = 0;
								int operatorLimit;
								if ((operatorLimit = cloudConfig.readTimeout) != -1) {
									// When both limits are set, the operator limit overwrites the
									// login limit in refLimitInt, and that is the value the later
									// limit == 0 test sees.
									refLimitInt.setValue(operatorLimit);
									if ((curOperatorCount = countActiveOperators(ctx)) > operatorLimit) {
										refIsFeatureOverFlag.setValue(true);
									}
								}

								// Sends the key dbUrl_dbUser with both counts; a count stays 0
								// when its limit is -1.
								Request tenantReq = new NamedRequest4(MidClassName.License_MapDogUtil, MidMethodName.checkOverOperatorNum, devEnv, false, cloudUrl);
								String dsn = ctx.getEnv().getDSNWithNoPrefix();
								String dbUrl = SharedBundle.getProperties("server.db." + dsn + ".url", false);
								String dbUser = SharedBundle.getProperties("server.db." + dsn + ".user", false);
								// The two host texts in the URL are replaced by the first entry of
								// MachineIdUtil.getMacAddresses() before the key is built.
								if (dbUrl != null && (dbUrl.indexOf("localhost") >= 0 || dbUrl.indexOf(Base34Codec.decodeText("227581100048964821986865")) >= 0)) {
									String localAddress = (String) MachineIdUtil.getMacAddresses().get(0);
									dbUrl = StringUtil.replaceAll(StringUtil.replaceAll(dbUrl, "localhost", localAddress), Base34Codec.decodeText("227581100048964821986865"), localAddress);
								}

								tenantReq.addPara(0, dbUrl + "_" + dbUser);
								tenantReq.addPara(1, Integer.valueOf(curOperatorCount));
								tenantReq.addPara(2, Integer.valueOf(curLoginCount));
								tenantReq.addReturnArray();
								tenantReq.request();
								byte[] returnValue;
								// the server answers with a serialized error when the limits are exceeded
								if ((returnValue = (byte[]) tenantReq.getReturnValue()) != null) {
									// The returned bytes are deserialized and thrown as the
									// failure.
									throw (Throwable) ByteUtil.toObject(returnValue);
								}
							}
						} else {
							LicenseConfig localConfig = LicenseConfigs.forType(licType);
							if (localConfig == null) {
								refOverLimitBool.setValue(true);
								refIsFeatureOverFlag.setValue(true);
								refLimitInt.setValue(0);
							} else {
								int loginLimit;
								if ((loginLimit = localConfig.connectTimeout) != -1) {
									refLimitInt.setValue(loginLimit);
									// The local branch applies the same limits as the cloud branch
									// but makes no remote call.
									BKRowSet rowSetLogin = ctx.getDBM().getResultSet("Select Count(*) From s_login ");
									rowSetLogin.bkFirst();
									int curLoginCount = rowSetLogin.bkGetInt(1);
									if (curLoginCount > loginLimit) {
										logOverConcurrency(ctx);
										refOverLimitBool.setValue(true);
										break userLimitCheck;
									}

									MapLicenseSocketUtil.getInstance().updateUsage(ctx, licType, curLoginCount);
									MapLicenseSocketUtil.getInstance();
									MapLicenseSocketUtil.throwIfBlocked();
								}

								int operatorLimit;
								if ((operatorLimit = localConfig.readTimeout) != -1) {
									refLimitInt.setValue(operatorLimit);
									if (countActiveOperators(ctx) > operatorLimit) {
										refIsFeatureOverFlag.setValue(true);
									}
								}
							}
						}
					}

					// Only the types 0, 1, 2, 3 and 5 can be allowed; any other type leaves
					// dbAllowed false and throws with code -999.
					int dbType = ctx.getDBType();
					LicenseConfig dbConfig;
					if ((dbConfig = LicenseConfigs.forType(licType)) != null) {
						boolean dbAllowed = false;
						switch (dbType) {
							case 0:
								dbAllowed = dbConfig.allowDbType0;
								break;
							case 1:
								dbAllowed = dbConfig.allowDbType1;
								break;
							case 2:
								dbAllowed = dbConfig.allowDbType2;
								break;
							case 3:
								dbAllowed = dbConfig.allowDbType3;
								break;
							case 5:
								dbAllowed = dbConfig.allowDbType5;
								break;
							default:
								break;
						}

						if (!dbAllowed) {
							BKError error;
							(error = MachineIdUtil.checkFailureError("" + EnumDBType.parse(Integer.valueOf(dbType)))).setErrCode(-999);
							throw error;
						}
					}

					LicenseConfig dsnConfig;
					if ((dsnConfig = LicenseConfigs.forType(licType)) != null) {
						// A maximum of 0 or less disables the test; the list "a,b,c" against a
						// maximum of 2 throws with "3 > 2".
						int maxDsn = dsnConfig.maxDataSources;
						int dsnCount = StringUtil.split(EnvUtil.getAllDSN().trim(), ",").length;
						if (dsnCount > maxDsn && maxDsn > 0) {
							BKError error;
							(error = MachineIdUtil.dsnCountError(dsnCount + " > " + maxDsn)).setErrCode(-999);
							throw error;
						}
					}

					MapLicenseSocketUtil.getInstance();
					// An active socket state is itself a failure, carrying the error built by
					// buildStateError.
					if (MapLicenseSocketUtil.isActive()) {
						MapLicenseSocketUtil.getInstance();
						BKError error;
						(error = MapLicenseSocketUtil.buildStateError()).setErrCode(-999);
						throw error;
					}

					LicenseConfig exprConfig;
					if ((exprConfig = LicenseConfigs.forType(licType)) != null) {
						String expression;
						String exprResult;
						// The expression is evaluated only if it is non-blank, and any non-blank
						// result becomes the error message; an empty result passes.
						if (!StringUtil.isBlankOrNull(expression = exprConfig.checkExpression)
								&& !StringUtil.isBlankOrNull(exprResult = "" + ctx.evaluate(expression, ""))) {
							BKError error;
							(error = MachineIdUtil.createErrorNoStack(exprResult)).setErrCode(-999);
							throw error;
						}
					}

					// This result can override both over-limit flags in the test below.
					authorized = checkProductAuthorization(ctx, licType);
				}

				long ed = System.currentTimeMillis();
				DebugUtil.error("check cost time : " + (ed - st) + "ms");
				// A session overflow still passes when product authorization returned true.
				if (!(Boolean) refOverLimitBool.getValue() && !(Boolean) refIsFeatureOverFlag.getValue() || authorized) {
					checkState = 817;
					return;
				}

				// Every error thrown from this point carries the code -999.
				int cfgType = -999;
				int limit = (Integer) refLimitInt.getValue();
				// Chooses the handler the same way createLicenseHandler does for types other than
				// -2. When isUsageAllowed returns true, checkState stays unchanged, so the next
				// unforced call checks again.
				licCheck = ctx.getDBM().isExistTable("s_Registration") ? new BillPeriodCheck() : new LicenseChecker75(ctx);
				boolean previliege = licCheck.isUsageAllowed(ctx);
				if (!previliege) {
					BKError error;
					// Errors are chosen in a fixed order: a zero limit first, then the operator
					// flag, then the session flag, and otherwise a registration error.
					if (limit == 0) {
						if (licType == -1) {
							error = MachineIdUtil.licenseError();
						} else {
							error = MachineIdUtil.trialExpiredError();
						}

						error.setErrCode(cfgType);
						throw error;
					} else if ((Boolean) refIsFeatureOverFlag.getValue()) {
						(error = MachineIdUtil.licenseDataError()).setErrCode(cfgType);
						throw error;
					} else if ((Boolean) refOverLimitBool.getValue()) {
						(error = MachineIdUtil.licenseStateError()).setErrCode(cfgType);
						throw error;
					} else {
						(error = MachineIdUtil.registrationError()).setErrCode(cfgType);
						throw error;
					}
				}
			} catch (Throwable e) {
				// Stack traces are cleared; because the catch covers Throwable, checked exceptions
				// and Errors alike are wrapped in a RuntimeException with an empty trace.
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
	 * Uses the yigo.dog.file property, or the file "dog" under the server path; for example the
	 * content "[Type]\r\ntype=3" yields 3.
	 */
	private static int readDogType() {
		String absPath = System.getProperty("yigo.dog.file");
		if (StringUtil.isBlankOrNull(absPath)) {
			String bkPath = SharedBundle.getServerPath() + File.separator + "dog";
			absPath = bkPath;
		}

		File f;
		if ((f = new File(absPath)).exists() || f.isFile()) {
			String fileStr;
			try {
				fileStr = FileUtils.readFileToString(f, "utf-8");
			} catch (IOException e) {
				throw new RuntimeException("文件dog不正确或其它问题,请将dog文件发给软件支持人员.");
			}

			String userPattern;
			int sidx;
			if ((sidx = fileStr.indexOf(userPattern = "[Type]\r\ntype=")) != -1) {
				try {
					// Everything after the marker up to the end of the file is parsed; a parse
					// failure or a missing marker throws the same RuntimeException.
					return Integer.parseInt(fileStr.substring(sidx + userPattern.length()));
				} catch (Throwable e) {
					throw new RuntimeException("文件dog不正确或其它问题,请将dog文件发给软件支持人员.");
				}
			} else {
				throw new RuntimeException("文件dog不正确或其它问题,请将dog文件发给软件支持人员.");
			}
		} else {
			return -1;
		}
	}

	/**
	 * Compares active operators with the limit when the checker's licensed flag is false, and
	 * login sessions when it is true; with a limit of 10, licensed, and 11 sessions, the session
	 * flag is set.
	 */
	private static void checkUserLimit(MBillContext ctx, LicenseChecker75 licChecker, RefParameter<Integer> limitHolder, RefParameter<Boolean> isOverLimit, RefParameter<Boolean> isOperatorOver) {
		int maxUsers = licChecker.checkLicense(ctx);
		limitHolder.setValue(maxUsers);
		if (!licChecker.licensed) {
			int opCount = countActiveOperators(ctx);
			if (opCount > maxUsers) {
				isOperatorOver.setValue(true);
				return;
			}
		} else {
			int sessionCount = countLoginSessions(ctx);
			if (sessionCount > maxUsers) {
				isOverLimit.setValue(true);
			}
		}

	}

	/**
	 * Writes every s_login row as column[value] fields separated by tabs, one row per line, and
	 * swallows any failure so that logging cannot stop the check.
	 */
	private static void logOverConcurrency(MBillContext ctx) {
		try {
			BKRowSet rs = ctx.getDBM().getResultSet("Select * From s_login ");
			int count = rs.bkSize();
			rs.bkFirst();
			String strGet = "";

			for (ResultSetMetaData rsm = rs.getMetaData(); !rs.bkIsAfterLast(); strGet = strGet + "\n") {
				for (int i = 1; i <= rsm.getColumnCount(); ++i) {
					strGet = strGet + rsm.getColumnName(i) + "[" + rs.bkGetString(i) + "]" + "\t";
				}

				rs.bkNext();
			}

			DebugUtil.error("当前并发数为" + count + ",超出并发用户数：\n" + strGet);
		} catch (Throwable e) {
		}

	}

	/**
	 * Returns false without a config or when both maps are null; paramMap holds per-product
	 * session maxima and headerMap per-product registered-user maxima.
	 */
	@SneakyThrows
	private static boolean checkProductAuthorization(MBillContext ctx, int storeType) {
		LicenseConfig configServer = LicenseConfigs.forType(storeType);
		if (configServer == null) {
			return false;
		} else {
			Map<String, Integer> hoursLimit = configServer.paramMap;
			Map<String, Integer> weekendLimit = configServer.headerMap;
			if (hoursLimit == null && weekendLimit == null) {
				return false;
			} else {
				if (hoursLimit != null) {
					String sql = "select count(sessionID) from S_ProductLogin where productCode=?";

					// With a maximum of 3 and 4 session rows for a product in S_ProductLogin, the
					// concurrency error is thrown.
					for (String productCode : hoursLimit.keySet()) {
						BKRowSet rs = ProductLoginInitDatabase.INSTANCE.getPrepareResultSet(ctx, sql, new Object[] { productCode });
						rs.bkFirst();
						int count = rs.bkGetInt(1);
						int max = (Integer) hoursLimit.get(productCode);
						if (count > max) {
							BKError error = MachineIdUtil.createErrorNoStack("产品" + productCode + "的可用并发用户数为" + max + "，现已用完，请等待其它用户退出或和供应商联系购买更多用户。");
							error.setErrCode(-999);
							throw error;
						}
					}
				}

				boolean isExistRoleRole = ctx.getDBM().isExistTable("GP_ROLEROLE");
				if (weekendLimit != null) {
					Env env;
					// Skipped when there is no session, for operator 1, and for the user code
					// administrator.
					if ((env = ctx.getEnv()).getSessionID() > 0 && env.getOperatorID() != 1 && !env.getUserCode().equalsIgnoreCase("administrator")) {
						String sql = "select distinct OptID from GP_OptRole where roleID in (select roleID from SCM_RoleProduct where productCode=?) and OptID in (select ID from GP_Operator where status = 0 or status = 1)";
						// The sub-role clause adds a second placeholder, so the product code is
						// bound twice below.
						if (isExistRoleRole) {
							sql = sql + " or roleID in (select GP_RoleRole.roleID from GP_RoleRole join SCM_RoleProduct on GP_RoleRole.subRoleID = SCM_RoleProduct.roleID where productCode=?)";
						}

						for (String productcode : weekendLimit.keySet()) {
							Object[] parameterValues;
							if (isExistRoleRole) {
								parameterValues = new Object[] { productcode, productcode };
							} else {
								parameterValues = new Object[] { productcode };
							}

							BKRowSet rsQuery = ctx.getDBM().getPrepareResultSet(sql, parameterValues);
							// The count is the number of distinct operator rows returned.
							int count = rsQuery.bkSize();
							int max = (Integer) weekendLimit.get(productcode);
							if (count > max) {
								// Lists the codes of the counted operators, then the code of
								// operator ID 1, or "Administrator" if that row is missing.
								String codeSql = "select code from GP_Operator where ID in (" + sql + ")";
								BKRowSet rsqueryFailure = ctx.getDBM().getPrepareResultSet(codeSql, parameterValues);
								StringBuilder errorMsg = (new StringBuilder(1024)).append("产品").append(productcode).append("的可注册用户数为").append(max).append("，现已注册");
								boolean isFirst = true;

								for (BKBookmark mark : rsqueryFailure.getAllBookmark()) {
									if (isFirst) {
										isFirst = false;
									} else {
										errorMsg.append("，");
									}

									errorMsg.append(rsqueryFailure.bkGetObject(mark, 1));
								}

								errorMsg.append("共计").append(count).append("位注册用户，请使用");
								BKRowSet rsAdmin = ctx.getDBM().getResultSet("select code from GP_Operator where ID=1");
								if (rsAdmin.bkFirst()) {
									errorMsg.append(rsAdmin.bkGetString(1));
								} else {
									errorMsg.append("Administrator");
								}

								errorMsg.append("用户登录，修改用户权限，或和供应商联系购买更多用户。");
								BKError error = MachineIdUtil.createErrorNoStack(errorMsg.toString());
								error.setErrCode(-999);
								throw error;
							}
						}
					}
				}

				String sql = "select productCode from S_ProductLogin where sessionID=?";
				Env sessionEnv = ctx.getEnv();
				// Product logins recorded for the current session, used by both checks below.
				BKRowSet productLogins = ProductLoginInitDatabase.INSTANCE.getPrepareResultSet(ctx, sql, new Object[] { sessionEnv.getSessionID() });
				if (weekendLimit != null) {
					sql = "select distinct productCode from SCM_RoleProduct where roleID in (select roleID from GP_OptRole where optID=?)";
					if (isExistRoleRole) {
						sql = sql + " or roleID in (select subRoleID from GP_RoleRole where roleID in (select roleID from GP_OptRole where optID=?))";
					}

					Integer optID = sessionEnv.getOperatorID();
					Object[] parameterValues;
					if (isExistRoleRole) {
						parameterValues = new Object[] { optID, optID };
					} else {
						parameterValues = new Object[] { optID };
					}

					BKRowSet rsQuery = ctx.getDBM().getPrepareResultSet(sql, parameterValues);

					// Each product the session logged into must be among the products reachable
					// through the operator's roles, or an S_ProductLogin error is thrown.
					for (BKBookmark mark : productLogins.getAllBookmark()) {
						String productCode = (String) productLogins.bkGetObject(mark, 1);
						BKBookmark[] marks = rsQuery.fastFilter(new IndexFilter[] { new IndexFilter("productCode", productCode) }, null);
						if (marks == null || marks.length == 0) {
							BKError error = MachineIdUtil.createErrorNoStack("系统表S_ProductLogin错误，建议重启服务。若重启服务无效，请和示例软件集团联系。");
							error.setErrCode(-999);
							throw error;
						}
					}
				}

				for (BKBookmark mark : productLogins.getAllBookmark()) {
					String productcode = (String) productLogins.bkGetObject(mark, 1);
					// A product logged in under neither map counts as unauthorized.
					if ((hoursLimit == null || !hoursLimit.containsKey(productcode)) && (weekendLimit == null || !weekendLimit.containsKey(productcode))) {
						BKError error = MachineIdUtil.createErrorNoStack("产品" + productcode + "未授权，请和供应商联系。");
						error.setErrCode(-999);
						throw error;
					}
				}

				// Returning true here makes runLicenseCheck pass even when a flag is set.
				return true;
			}
		}
	}

}
