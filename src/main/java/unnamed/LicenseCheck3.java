/*
 * Enforces license limits for the current bill context by comparing active operators, login
 * sessions, database type, data source count, a check formula and per-product usage against limits
 * chosen by a dog type read from a file. The public entry points decide when runCheck runs: either
 * on a timer residue, which is skipped once an earlier run passed, or as a forced run whenever
 * ActionThrottle allows it for "s_Registration". runCheck gathers its verdicts in RefParameter
 * holders, then either records a pass in the shared checkState or throws. A pass sets checkState
 * to 845, and every error leaves as a RuntimeException or BKError (mostly code -999) with an
 * emptied stack trace.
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

public final class LicenseCheck3 {
	/**
	 * Shared pass marker: runCheck sets it to 845 after a passing check, and non-forced runs
	 * return early while it holds that value; nothing shown sets it back.
	 */
	private static int checkState = 843;
	/**
	 * Env handed to the FactoryRequest7 cloud request in runCheck.
	 */
	private static final Env devEnv;
	
	static {
		// Any failure while serializing these errors is swallowed, so loading the class cannot
		// fail here.
		try {
			ByteUtil.toBytes(new BKError(10, "ReadDog", "超出最大注册用户数"));
			ByteUtil.toBytes(new BKError(11, "ReadDog", "超出最大并发用户数"));
		} catch (Throwable e) { }
		new ConcurrentHashMap();
		devEnv = new DevEnv();
	}

	LicenseCheck3() {
	}

	/**
	 * A non-forced check runs only when the millisecond clock modulo 845 is 16, about one call in
	 * 845; otherwise a forced check, which ignores checkState, runs when the throttle returns
	 * true.
	 */
	public static void checkByMillis(MBillContext billContext) {
		if(System.currentTimeMillis() % 845L == 16L) {
			runCheck(billContext, false);
		} else {
			if(ActionThrottle.isThrottled10Min("s_Registration")) {
				runCheck(billContext, true);
			}

		}
	}

	/**
	 * Same selection as checkByMillis, but using the nanosecond clock and residue 42.
	 */
	public static void checkByNanos(MBillContext billContext) {
		if(System.nanoTime() % 845L == 42L) {
			runCheck(billContext, false);
		} else {
			if(ActionThrottle.isThrottled10Min("s_Registration")) {
				runCheck(billContext, true);
			}

		}
	}

	/**
	 * Picks the validator: -2 gives LicenseChecker71 (the license-file path), otherwise
	 * LicenseVerifier4 when table s_Registration exists, else a LicenseChecker80 for the context;
	 * the result is cast to LicenseChecker80, and SneakyThrows rethrows checked database errors
	 * undeclared.
	 */
	@SneakyThrows
	private static LicenseChecker80 createValidator(MBillContext billContext, int dogType) {
		Object validator;
		if(dogType == -2) {
			validator = new LicenseChecker71();
		} else if(billContext.getDBM().isExistTable("s_Registration")) {
			validator = new LicenseVerifier4();
		} else {
			validator = new LicenseChecker80(billContext);
		}

		return (LicenseChecker80)validator;
	}

	/**
	 * Counts operators other than id -1 whose status is 0 or 1; bkFirst moves onto the single
	 * aggregate row before column 1 is read.
	 */
	@SneakyThrows
	private static int countOperators(MBillContext billContext) {
		BKRowSet rowSet = billContext.getDBM().getResultSet("Select Count(*) as count from gp_operator where id<>-1 And (status = 0 or status = 1)");
		rowSet.bkFirst();
		return rowSet.bkGetInt(1);
	}

	/**
	 * Counts every row of s_login, used as the number of concurrent sessions.
	 */
	@SneakyThrows
	private static int countLoginSessions(MBillContext billContext) {
		BKRowSet rowSet = billContext.getDBM().getResultSet("Select Count(*) as count From s_login ");
		rowSet.bkFirst();
		return rowSet.bkGetInt(1);
	}

	private static void runCheck(MBillContext billContext, boolean bypassState) {
		// Only a non-forced run may skip work after an earlier pass; forced runs always check
		// again.
		if(checkState == 845 && !bypassState) {
			return;
		}
		// Without an Env, a DSN or a database manager, the check returns quietly and checkState is
		// left unchanged; errors while probing are printed and ignored.
		try {
			if(billContext.getEnv() == null || StringUtil.isBlankOrNull(billContext.getEnv().getDSNWithNoPrefix()) || billContext.getDBM() == null) {
				return;
			}
		} catch (Throwable ex) {
			ex.printStackTrace();
			return;
		}
		// limit holds the last limit applied (0 when no limits exist for the dog type); exception
		// marks a session overflow and exceptionAfterCloud an operator overflow, and both decide
		// the outcome at the end.
		RefParameter limit = new RefParameter();
		RefParameter exception = new RefParameter();
		RefParameter exceptionAfterCloud = new RefParameter();
		exception.setValue(Boolean.valueOf(false));
		exceptionAfterCloud.setValue(Boolean.valueOf(false));
		boolean productChecked = false;
		// -1 means no dog file was found, which selects the license-file and validator path below.
		int dogType = readDogType();
		try {
			long timeStart = System.currentTimeMillis();
			// If the property is absent, getProperty returns null and toLowerCase throws, which
			// the outer catch turns into a RuntimeException.
			String systemProperty = System.getProperty(RadixCodec5.decodeNumericText("3490134879492992357")).toLowerCase();
			if(dogType == -1) {
				// Whether yigo.lic exists in the config bill directory decides between the
				// license-file check and the validator check.
				File licenseFile = new File(SysFileBank.getConfigBillDirectory("") + File.separator + "yigo.lic");
				if(licenseFile.exists()) {
					// The license file must pass LicenseChecker71 before its user limit is
					// trusted.
					if(!(new LicenseChecker71()).checkLicense(billContext)) {
						throw MachineCodeUtil2.errConfigMismatch("");
					}

					LicenseChecker80 validator = createValidator(billContext, -2);
					limit.setValue(Integer.valueOf(validator.verifyLicense(billContext)));
					// A limit of -1 means unlimited; otherwise more s_login rows than the limit
					// logs the sessions and sets the session flag.
					if(((Integer)limit.getValue()).intValue() != -1) {
						BKRowSet rowSet = billContext.getDBM().getResultSet("Select Count(*) From s_login ");
						rowSet.bkFirst();
						int count = rowSet.bkGetInt(1);
						if(count > ((Integer)limit.getValue()).intValue()) {
							logLoginSessions(billContext);
							exception.setValue(Boolean.valueOf(true));
						}
					}
				} else {
					LicenseChecker80 validator = createValidator(billContext, dogType);
					// When the property contains this marker, non user-edition validators must
					// first pass the server challenge; user editions go straight to the limit
					// check.
					if(systemProperty.contains(RadixCodec5.decodeNumericText("3492375958901454707"))) {
						if(validator.isUserEdition(billContext)) {
							checkUserLimits(billContext, validator, limit, exceptionAfterCloud, exception);
						} else {
							LicenseChallengeClient challengeClient = new LicenseChallengeClient();
							if(!challengeClient.verifyServer(billContext)) {
								throw MachineCodeUtil2.errServerVerificationFailed();
							}

							// The database manager is checked again after the challenge; a missing
							// one ends the run without a pass or an error.
							if(billContext.getDBM() == null) {
								return;
							}

							checkUserLimits(billContext, validator, limit, exceptionAfterCloud, exception);
						}
					} else {
						checkUserLimits(billContext, validator, limit, exceptionAfterCloud, exception);
					}
				}
			} else {
				// This labelled block lets the non-cloud branch break out after a session
				// overflow, skipping the operator check while still running the database, DSN,
				// socket, formula and product checks that follow.
				limitCheck: {
					ResourceBundle bundle = SharedBundle.getBundle();
					// A non-empty cloud register server setting selects the branch that also
					// reports counts to that server.
					String cloudServer = bundle.containsKey("server.cloudregisterserver") ? bundle.getString("server.cloudregisterserver") : null;
					if(cloudServer != null && cloudServer.length() > 0) {
						DogInfo limits = LicenseLimitsRegistry.getLimits(dogType);
						// No limits for this dog type sets both flags and a limit of 0, which
						// later picks the trial or dongle error if the registration validator also
						// fails.
						if(limits == null) {
							exception.setValue(Boolean.valueOf(true));
							exceptionAfterCloud.setValue(Boolean.valueOf(true));
							limit.setValue(Integer.valueOf(0));
						} else {
							int sessionCount = 0;
							int sessionLimit;
							// A limit of -1 means no concurrent limit; sessionCount then stays 0
							// and 0 is what the cloud request receives.
							if((sessionLimit = limits.maxConcurrentUsers) != -1) {
								limit.setValue(Integer.valueOf(sessionLimit));
								if((sessionCount = countLoginSessions(billContext)) > sessionLimit) {
									logLoginSessions(billContext);
									exception.setValue(Boolean.valueOf(true));
								} else {
									// Within the limit, usage is reported to MapLicenseSocketUtil,
									// and throwIfBlocked may then throw to stop the check.
									MapLicenseSocketUtil.getInstance().updateUsage(billContext, dogType, sessionCount);
									MapLicenseSocketUtil.getInstance();
									MapLicenseSocketUtil.throwIfBlocked();
								}
							}

							int operatorCount = 0;
							int operatorLimit;
							if((operatorLimit = limits.maxRegisteredUsers) != -1) {
								// When both limits are set, limit ends up holding the operator
								// limit because this assignment comes last.
								limit.setValue(Integer.valueOf(operatorLimit));
								if((operatorCount = countOperators(billContext)) > operatorLimit) {
									exceptionAfterCloud.setValue(Boolean.valueOf(true));
								}
							}

							// The cloud request carries the connection key "url_user", the
							// operator count and the session count, in parameter slots 0 to 2.
							Request request = new FactoryRequest7(MidClassName.License_MapDogUtil, MidMethodName.checkOverOperatorNum, devEnv, false, cloudServer);
							String dsn = billContext.getEnv().getDSNWithNoPrefix();
							String connectUrl = SharedBundle.getProperties("server.db." + dsn + ".url", false);
							String connectUser = SharedBundle.getProperties("server.db." + dsn + ".user", false);
							// Local host names in the URL are replaced by the first machine code,
							// so a URL naming localhost is reported under that machine code
							// instead.
							if(connectUrl != null && (connectUrl.indexOf("localhost") >= 0 || connectUrl.indexOf(RadixCodec5.decodeNumericText("227581100048964821986865")) >= 0)) {
								String machineCode = (String)MachineCodeUtil2.getMachineCodes().get(0);
								connectUrl = StringUtil.replaceAll(connectUrl, "localhost", machineCode);
								connectUrl = StringUtil.replaceAll(connectUrl, RadixCodec5.decodeNumericText("227581100048964821986865"), machineCode);
							}

							request.addPara(0, connectUrl + "_" + connectUser);
							request.addPara(1, Integer.valueOf(operatorCount));
							request.addPara(2, Integer.valueOf(sessionCount));
							request.addReturnArray();
							request.request();
							byte[] returnValue;
							// A null return means the server accepted the counts; otherwise the
							// bytes hold a serialized Throwable, which is rebuilt and thrown.
							if((returnValue = (byte[])request.getReturnValue()) != null) {
								throw (Throwable)ByteUtil.toObject(returnValue);
							}
						}
					} else {
						// The no-cloud branch applies the same limits locally and reports nothing
						// to a server.
						DogInfo limits = LicenseLimitsRegistry.getLimits(dogType);
						if(limits == null) {
							exception.setValue(Boolean.valueOf(true));
							exceptionAfterCloud.setValue(Boolean.valueOf(true));
							limit.setValue(Integer.valueOf(0));
						} else {
							int sessionLimit;
							if((sessionLimit = limits.maxConcurrentUsers) != -1) {
								limit.setValue(Integer.valueOf(sessionLimit));
								BKRowSet rowSet = billContext.getDBM().getResultSet("Select Count(*) From s_login ");
								rowSet.bkFirst();
								int count = rowSet.bkGetInt(1);
								if(count > sessionLimit) {
									logLoginSessions(billContext);
									exception.setValue(Boolean.valueOf(true));
									// over the concurrent limit: the operator limit is not checked
									break limitCheck;
								}
								MapLicenseSocketUtil.getInstance().updateUsage(billContext, dogType, count);
								MapLicenseSocketUtil.getInstance();
								MapLicenseSocketUtil.throwIfBlocked();
							}

							int operatorLimit;
							if((operatorLimit = limits.maxRegisteredUsers) != -1) {
								limit.setValue(Integer.valueOf(operatorLimit));
								if(countOperators(billContext) > operatorLimit) {
									exceptionAfterCloud.setValue(Boolean.valueOf(true));
								}
							}
						}
					}
				}

				// A database type outside 0, 1, 2, 3 and 5 leaves dbAllowed false and therefore
				// always fails when limits exist.
				int dbType = billContext.getDBType();
				DogInfo dbLimits;
				if((dbLimits = LicenseLimitsRegistry.getLimits(dogType)) != null) {
					boolean dbAllowed = false;
					switch(dbType) {
					case 0:
						dbAllowed = dbLimits.supportsDbType0;
						break;
					case 1:
						dbAllowed = dbLimits.supportsDbType1;
						break;
					case 2:
						dbAllowed = dbLimits.supportsDbType2;
						break;
					case 3:
						dbAllowed = dbLimits.supportsDbType3;
						break;
					case 5:
						dbAllowed = dbLimits.supportsDbType5;
						break;
					default:
						break;
					}

					// The error names the type through EnumDBType and carries code -999.
					if(!dbAllowed) {
						BKError dbError;
						(dbError = MachineCodeUtil2.errDatabaseType("" + EnumDBType.parse(Integer.valueOf(dbType)))).setErrCode(-999);
						throw dbError;
					}
				}

				DogInfo dsnLimits;
				if((dsnLimits = LicenseLimitsRegistry.getLimits(dogType)) != null) {
					int maxDsn = dsnLimits.maxDataSources;
					int dsnCount;
					// The DSN list is split on commas and its entries counted; a limit of 0 or
					// less means unlimited. For example, "a,b,c" with a limit of 2 fails with "3 >
					// 2".
					if((dsnCount = StringUtil.split(EnvUtil.getAllDSN().trim(), ",").length) > maxDsn && maxDsn > 0) {
						BKError dsnError;
						(dsnError = MachineCodeUtil2.errDsnCount(dsnCount + " > " + maxDsn)).setErrCode(-999);
						throw dsnError;
					}
				}

				MapLicenseSocketUtil.getInstance();
				// While MapLicenseSocketUtil reports an active state, the run fails with the error
				// that class builds.
				if(MapLicenseSocketUtil.isActive()) {
					MapLicenseSocketUtil.getInstance();
					BKError stateError;
					(stateError = MapLicenseSocketUtil.buildStateError()).setErrCode(-999);
					throw stateError;
				}

				DogInfo expressionLimits;
				if((expressionLimits = LicenseLimitsRegistry.getLimits(dogType)) != null) {
					String checkExpression;
					String result;
					// The formula's result is used as the error message: any non-blank result
					// fails the check.
					if(!StringUtil.isBlankOrNull(checkExpression = expressionLimits.checkFormula) && !StringUtil.isBlankOrNull(result = "" + billContext.evaluate(checkExpression, ""))) {
						BKError expressionError;
						(expressionError = MachineCodeUtil2.newLicenseError(result)).setErrCode(-999);
						throw expressionError;
					}
				}

				// true means the per-product limits were present and all passed, which on its own
				// counts as a pass below.
				productChecked = checkProductLicense(billContext, dogType);
			}

			long timeEnd = System.currentTimeMillis();
			// Elapsed time is logged at error level on every run that reaches this point.
			DebugUtil.error("check cost time : " + (timeEnd - timeStart) + "ms");
			// A pass needs either no flag set or a passing product check; only here does
			// checkState become 845.
			if(!((Boolean)exception.getValue()).booleanValue() && !((Boolean)exceptionAfterCloud.getValue()).booleanValue() || productChecked) {
				checkState = 845;
				return;
			}

			int limitValue = ((Integer)limit.getValue()).intValue();
			LicenseChecker80 registrationValidator;
			// The validator is chosen by the same table rule as createValidator for dog types
			// other than -2; if it reports the context as within limit, the flagged run returns
			// without an error and without recording a pass.
			if(billContext.getDBM().isExistTable("s_Registration")) {
				registrationValidator = new LicenseVerifier4();
			} else {
				registrationValidator = new LicenseChecker80(billContext);
			}

			if(!registrationValidator.isWithinLimit(billContext)) {
				BKError licenseError;
				// A limit of 0 marks the no-limits case: the trial-expired error without a dog
				// file, otherwise the dongle-needed error.
				if(limitValue == 0) {
					if(dogType == -1) {
						licenseError = MachineCodeUtil2.errTrialExpired();
					} else {
						licenseError = MachineCodeUtil2.errNeedEncryptionDongle();
					}

					licenseError.setErrCode(-999);
					throw licenseError;
				}

				// The operator overflow flag is reported before the session flag; the generic
				// error covers anything else.
				if(((Boolean)exceptionAfterCloud.getValue()).booleanValue()) {
					(licenseError = MachineCodeUtil2.errInvalidLicenseB()).setErrCode(-999);
					throw licenseError;
				}

				if(((Boolean)exception.getValue()).booleanValue()) {
					(licenseError = MachineCodeUtil2.errInvalidLicenseC()).setErrCode(-999);
					throw licenseError;
				}

				(licenseError = MachineCodeUtil2.errInvalidLicenseA()).setErrCode(-999);
				throw licenseError;
			}
		} catch (Throwable ex) {
			// Stack traces are emptied; a RuntimeException is rethrown as it is, and anything else
			// is wrapped in one that also has an empty trace.
			ex.setStackTrace(new StackTraceElement[0]);
			if(ex instanceof RuntimeException) {
				throw (RuntimeException)ex;
			} else {
				RuntimeException wrapped;
				(wrapped = new RuntimeException(ex)).setStackTrace(new StackTraceElement[0]);
				throw wrapped;
			}
		}
	}

	/**
	 * The dog file path comes from property yigo.dog.file, or falls back to "dog" under the server
	 * path; a missing file gives -1.
	 */
	private static int readDogType() {
		String dogFile;
		if(StringUtil.isBlankOrNull(dogFile = System.getProperty("yigo.dog.file"))) {
			dogFile = SharedBundle.getServerPath() + File.separator + "dog";
		}

		File file;
		if(!(file = new File(dogFile)).exists() && !file.isFile()) {
			return -1;
		} else {
			String sense;
			try {
				sense = FileUtils.readFileToString(file, "utf-8");
			} catch (IOException ex) {
				throw new RuntimeException("文件dog不正确或其它问题,请将dog文件发给软件支持人员.");
			}

			String search;
			int index;
			// The text after "[Type]\r\ntype=" must run to the end of the file and parse as an
			// int, so "[Type]\r\ntype=3" gives 3, while a trailing line break fails with the
			// generic dog-file error.
			if((index = sense.indexOf(search = "[Type]\r\ntype=")) == -1) {
				throw new RuntimeException("文件dog不正确或其它问题,请将dog文件发给软件支持人员.");
			} else {
				try {
					return Integer.parseInt(sense.substring(index + search.length()));
				} catch (Throwable ex) {
					throw new RuntimeException("文件dog不正确或其它问题,请将dog文件发给软件支持人员.");
				}
			}
		}
	}

	/**
	 * A restricted validator's limit is compared with login sessions, and any other with active
	 * operators. The last two parameter names are the reverse of the caller's holders, so operator
	 * overflow sets the caller's exceptionAfterCloud and session overflow sets its exception.
	 */
	private static void checkUserLimits(MBillContext billContext, LicenseChecker80 validator, RefParameter limit, RefParameter exception, RefParameter exceptionAfterCloud) {
		int userLimit = validator.verifyLicense(billContext);
		limit.setValue(Integer.valueOf(userLimit));
		int logCount;
		if(!validator.restricted) {
			logCount = countOperators(billContext);
			if(logCount > userLimit) {
				exception.setValue(Boolean.valueOf(true));
			}
		} else {
			logCount = countLoginSessions(billContext);
			if(logCount > userLimit) {
				exceptionAfterCloud.setValue(Boolean.valueOf(true));
			}
		}
	}

	/**
	 * Dumps every s_login row as "column[value]" pairs separated by tabs, one row per line, with
	 * the row count; any failure is swallowed so logging cannot change the check's outcome.
	 */
	private static void logLoginSessions(MBillContext billContext) {
		try {
			BKRowSet rowSet = billContext.getDBM().getResultSet("Select * From s_login ");
			int count = rowSet.bkSize();
			rowSet.bkFirst();
			String line = "";

			for(ResultSetMetaData metaData = rowSet.getMetaData(); !rowSet.bkIsAfterLast(); rowSet.bkNext()) {
				for(int i = 1; i <= metaData.getColumnCount(); ++i) {
					line = line + metaData.getColumnName(i) + "[" + rowSet.bkGetString(i) + "]\t";
				}

				line = line + "\n";
			}

			DebugUtil.error("当前并发数为" + count + ",超出并发用户数：\n" + line);
		} catch (Throwable ignored) {
		}
	}

	/**
	 * Returns false when no limits exist or neither product map is set, leaving the decision to
	 * the flags in runCheck. Otherwise it throws on the first violated product rule and returns
	 * true when all pass.
	 */
	@SneakyThrows
	private static boolean checkProductLicense(MBillContext billContext, int dogType) {
		DogInfo configs;
		if((configs = LicenseLimitsRegistry.getLimits(dogType)) == null) {
			return false;
		}
		Map concurrentLimits = configs.productConcurrentLimits;
		Map registeredLimits = configs.productRegisteredLimits;
		if(concurrentLimits == null && registeredLimits == null) {
			return false;
		}

		if(concurrentLimits != null) {
			// For each product with a concurrent limit, sessions in S_ProductLogin are counted
			// through ProductLoginInitDatabase, and the map value must unbox as an Integer.
			String countSql = "select count(sessionID) from S_ProductLogin where productCode=?";
			for(String productCode : (Set<String>)concurrentLimits.keySet()) {
				BKRowSet prepareResultSet = ProductLoginInitDatabase.INSTANCE.getPrepareResultSet(billContext, countSql, new Object[]{productCode});
				prepareResultSet.bkFirst();
				int userCount = prepareResultSet.bkGetInt(1);
				int availableUsers = ((Integer)concurrentLimits.get(productCode)).intValue();
				if(userCount > availableUsers) {
					BKError concurrentError;
					(concurrentError = MachineCodeUtil2.newLicenseError("产品" + productCode + "的可用并发用户数为" + availableUsers + "，现已用完，请等待其它用户退出或和供应商联系购买更多用户。")).setErrCode(-999);
					throw concurrentError;
				}
			}
		}

		boolean hasRoleRole = billContext.getDBM().isExistTable("GP_ROLEROLE");
		Env env;
		// The registered-user check is skipped for sessions with id 0 or less, for operator 1, and
		// for user code "administrator" in any case.
		if(registeredLimits != null && (env = billContext.getEnv()).getSessionID() > 0 && env.getOperatorID() != 1 && !env.getUserCode().equalsIgnoreCase("administrator")) {
			String operatorSql = "select distinct OptID from GP_OptRole where roleID in (select roleID from SCM_RoleProduct where productCode=?) and OptID in (select ID from GP_Operator where status = 0 or status = 1)";
			// When GP_ROLEROLE exists, operators linked through sub-roles are counted too, which
			// is why the product code is bound twice.
			if(hasRoleRole) {
				operatorSql = operatorSql + " or roleID in (select GP_RoleRole.roleID from GP_RoleRole join SCM_RoleProduct on GP_RoleRole.subRoleID = SCM_RoleProduct.roleID where productCode=?)";
			}

			for(String productCode : (Set<String>)registeredLimits.keySet()) {
				Object[] params = hasRoleRole ? new Object[]{productCode, productCode} : new Object[]{productCode};
				BKRowSet operatorRowSet = billContext.getDBM().getPrepareResultSet(operatorSql, params);
				int optCount = operatorRowSet.bkSize();
				int registeredLimit = ((Integer)registeredLimits.get(productCode)).intValue();
				if(optCount > registeredLimit) {
					// The error lists the codes of every counted operator, then names the login
					// code of operator ID 1, or "Administrator" when that row is missing.
					String allUsers = "select code from GP_Operator where ID in (" + operatorSql + ")";
					BKRowSet userRowSet = billContext.getDBM().getPrepareResultSet(allUsers, params);
					StringBuilder msg = new StringBuilder(1024);
					msg.append("产品").append(productCode).append("的可注册用户数为").append(registeredLimit).append("，现已注册");
					boolean first = true;

					for(BKBookmark bm : userRowSet.getAllBookmark()) {
						if(first) {
							first = false;
						} else {
							msg.append("，");
						}

						msg.append(userRowSet.bkGetObject(bm, 1));
					}

					msg.append("共计").append(optCount).append("位注册用户，请使用");
					BKRowSet adminRs = billContext.getDBM().getResultSet("select code from GP_Operator where ID=1");
					if(adminRs.bkFirst()) {
						msg.append(adminRs.bkGetString(1));
					} else {
						msg.append("Administrator");
					}

					msg.append("用户登录，修改用户权限，或和供应商联系购买更多用户。");
					BKError registeredError;
					(registeredError = MachineCodeUtil2.newLicenseError(msg.toString())).setErrCode(-999);
					throw registeredError;
				}
			}
		}

		String sessionSql = "select productCode from S_ProductLogin where sessionID=?";
		Env sessionEnv = billContext.getEnv();
		BKRowSet loginRowSet = ProductLoginInitDatabase.INSTANCE.getPrepareResultSet(billContext, sessionSql, new Object[]{sessionEnv.getSessionID()});
		// Each product the current session is logged into must be reachable through the operator's
		// roles or sub-roles; a missing match is reported as a damaged S_ProductLogin table.
		if(registeredLimits != null) {
			String productSql = "select distinct productCode from SCM_RoleProduct where roleID in (select roleID from GP_OptRole where optID=?)";
			if(hasRoleRole) {
				productSql = productSql + " or roleID in (select subRoleID from GP_RoleRole where roleID in (select roleID from GP_OptRole where optID=?))";
			}

			int operatorID = sessionEnv.getOperatorID();
			Object[] params = hasRoleRole ? new Object[]{Integer.valueOf(operatorID), Integer.valueOf(operatorID)} : new Object[]{Integer.valueOf(operatorID)};
			BKRowSet productRowSet = billContext.getDBM().getPrepareResultSet(productSql, params);
			for(BKBookmark bookmark : loginRowSet.getAllBookmark()) {
				String productCode = (String)loginRowSet.bkGetObject(bookmark, 1);
				BKBookmark[] matches;
				if((matches = productRowSet.fastFilter(new IndexFilter[]{new IndexFilter("productCode", productCode)}, null)) == null || matches.length == 0) {
					BKError tableError;
					(tableError = MachineCodeUtil2.newLicenseError("系统表S_ProductLogin错误，建议重启服务。若重启服务无效，请和示例软件集团联系。")).setErrCode(-999);
					throw tableError;
				}
			}
		}

		for(BKBookmark bookmark : loginRowSet.getAllBookmark()) {
			String productCode = (String)loginRowSet.bkGetObject(bookmark, 1);
			// A product logged into by this session must appear in at least one of the two limit
			// maps, otherwise it is reported as unlicensed.
			if((concurrentLimits == null || !concurrentLimits.containsKey(productCode)) && (registeredLimits == null || !registeredLimits.containsKey(productCode))) {
				BKError unlicensedError;
				(unlicensedError = MachineCodeUtil2.newLicenseError("产品" + productCode + "未授权，请和供应商联系。")).setErrCode(-999);
				throw unlicensedError;
			}
		}

		return true;
	}
}
