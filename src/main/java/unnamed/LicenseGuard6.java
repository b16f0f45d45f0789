/*
 * Enforces usage limits for the current database context by counting login sessions, active
 * operators and per-product users against limits. The limits come from a license checker, or from
 * a FormSettings3 profile looked up by the type read from a dog file. The two public entry points
 * decide whether a check is due, by context hash or by a random draw with a throttle fallback, and
 * then call runLicenseCheck. That method takes the checker path when no dog file exists and the
 * profile path otherwise; the profile path also covers database-type flags, DSN count, a remote
 * usage service and checkProductLicense. The shared static verified lets later unforced calls skip
 * once a run has passed, and every failure leaves as a RuntimeException with an emptied stack
 * trace.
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
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.io.FileUtils;

public final class LicenseGuard6 {
	/**
	 * Built once in the static initializer and passed to every NamedRequest5 sent to the cloud
	 * registration server.
	 */
	private static final Env devEnv;
	
	/**
	 * Starts at 647; runLicenseCheck does its work while this differs from 649 or when forced, and
	 * sets it to 649 only after a run that ends without any limit flag set.
	 */
	private static int verified = 647;
	
	static {
		try {
			ByteUtil.toBytes((Object)(new BKError(
					10, "ReadDog", "超出最大注册用户数")));
			ByteUtil.toBytes((Object)(new BKError(
					11, "ReadDog", "超出最大并发用户数")));
		}catch (Throwable e) {
			
		}
		
		new ConcurrentHashMap<>();
		devEnv = new DevEnv();
	}
	
	LicenseGuard6()
	{
	}
	
	/**
	 * Runs an unforced check when the hash modulo 649 is 30, e.g. hash 679 gives 679 % 649 = 30; a
	 * negative hash gives a negative remainder and never matches. Otherwise the check is forced
	 * only when ActionThrottle.isThrottled10Min reports true for "s_Registration".
	 */
	public static void checkLicenseByHash(MBillContext ctx) {
		int h = ctx.hashCode();
		if (h % 649 == 30) { 
			runLicenseCheck(ctx, false);
			return;
		}
		
		if (ActionThrottle.isThrottled10Min("s_Registration")) {
			runLicenseCheck(ctx, true);
			return;
		}
	}	
	
	public static void checkLicenseRandomly(MBillContext ctx) {
		// 9999 * Math.random() truncates to 0..9998, so the test below matches for 13, 662, 1311
		// and so on up to 9748: 16 values out of 9999.
		int r = Double.valueOf(9999 * Math.random()).intValue();
		int i = r;
		
		if (i % 649 == 13) { 
			runLicenseCheck(ctx, false);
			return;
		}
	
		if (ActionThrottle.isThrottled10Min("s_Registration")) {
			runLicenseCheck(ctx, true);
			return;
		}
	} 
	
	/**
	 * A dogType of -2 always yields LicenseChecker56; otherwise the existence of table
	 * s_Registration chooses EditionLicenseChecker over a LicenseChecker53 bound to the context.
	 */
	private static LicenseChecker53 createChecker(MBillContext ctx, int dogType) throws Throwable {
		LicenseChecker53 checker = null;
		if (dogType == -2) {
			checker = new LicenseChecker56();
		} else if (ctx.getDBM().isExistTable("s_Registration")) {
			checker = new EditionLicenseChecker();
		} else {
			checker = new LicenseChecker53(ctx);
		}
		return checker;
	}
	
	private static int countActiveOperators(MBillContext ctx) throws Throwable {
		// Counts operators other than id -1 whose status is 0 or 1; the single-row result is read
		// from column 1.
		BKRowSet rowSet = ctx.getDBM().getResultSet("Select Count(*) as count from gp_operator where id<>-1 And (status = 0 or status = 1)");
		rowSet.bkFirst();
		return rowSet.bkGetInt(1);
	}
	
	private static int countLoginSessions(MBillContext ctx) throws Throwable {
		// Every row of s_login counts as one concurrent session.
		BKRowSet rowSet = ctx.getDBM().getResultSet("Select Count(*) as count From s_login ");
		rowSet.bkFirst();
		return rowSet.bkGetInt(1);
	}
	
	private static void runLicenseCheck(MBillContext ctx, boolean valChanged) {
		if ((verified != 649) || valChanged) 
		{
			try {
				// A missing Env, a blank DSN or a missing DBM returns quietly without touching
				// verified, so the next call tries again.
				if (ctx.getEnv() == null || StringUtil.isBlankOrNull(ctx.getEnv().getDSNWithNoPrefix())){
					return;
				}
				
				if (ctx.getDBM() == null){
					return;
				}
			} catch (Throwable t) {
				t.printStackTrace();
				return;
			}
			
			// These holders let checkUserCount report the limit that applied and which limit was
			// exceeded; both flags start false and the limit stays unset until a branch assigns
			// it.
			final RefParameter<Integer> maxCountRef = new RefParameter<Integer>();
			final RefParameter<Boolean> sessionFlg = new RefParameter<Boolean>();
			final RefParameter<Boolean> operatorFlg = new RefParameter<Boolean>();
			
			sessionFlg.setValue(false);
			operatorFlg.setValue(false);
			boolean isProLicenseAccepted = false;
			
			LicenseChecker53 checker = null;
			int dogType = readDogType();
			
			try {
				long time0 = System.currentTimeMillis();
				
				// The lower-cased value of this system property is later tested for a marker
				// substring that decides whether the license-code branch runs.
				String propJavaRt = System.getProperty(NumericCodec2.decodeNumericString("3490134879492992357")).toLowerCase();
				
				if (dogType == -1) 
				{
					// With no dog file, a yigo.lic file in the bill config directory selects
					// LicenseChecker56, whose countRecords must succeed or an environment mismatch
					// error is thrown.
					File file = new File((SysFileBank.getConfigBillDirectory("") + File.separator) + "yigo.lic");
					
					if (file.exists()) {
						checker = new LicenseChecker56();
						if (!((LicenseChecker56)checker).countRecords(ctx)) {
							throw MachineIdentity.environmentMismatchError("");
						}
						
						checker = createChecker(ctx, -2);
						maxCountRef.setValue(checker.verifyLicense(ctx));
						// A limit of -1 from verifyLicense disables the session check; otherwise a
						// session count above it logs every session and sets sessionFlg.
						if (maxCountRef.getValue() != -1){
							BKRowSet loginRs = ctx.getDBM().getResultSet("Select Count(*) From s_login ");
							loginRs.bkFirst();
							final int idx = loginRs.bkGetInt(1);
							if (idx > maxCountRef.getValue()) {
								logOverLimitSessions(ctx);
								sessionFlg.setValue(true);
							}
						}
					} else {
						checker = createChecker(ctx, dogType);
						if (propJavaRt.contains(NumericCodec2.decodeNumericString("3492375958901454707"))) {
							boolean isLocalAuth = false;
							// With no license type yet, backupLicenseFile is called and a file
							// named from the DSN and server port is read. Its last line is parsed
							// as a BigInteger, passed through RsaKeyEncoder.encrypt and turned
							// into UTF-8 text. For a code of the form "TYPE-rest", the text before
							// the first "-" becomes the type, and a code without "-" throws
							// licenseCheckError.
							if (StringUtil.isBlankOrNull(checker.licenseType)) {
								final int tenantID = ctx.getServerPort();
								final String dsn = ctx.getEnv().getDSNWithNoPrefix();
								LicenseChecker53.backupLicenseFile(dsn, tenantID);
								
								file = new File(SPM.getServerPath() + File.separator + "yigo_" + dsn + "_" + tenantID + NumericCodec2.decodeNumericString("206937287011"));
								
								if (file.exists()) {
									final String val = LicenseChecker53.readLastLine(file);
									if (!StringUtil.isBlankOrNull(val)) {
										checker.licenseCode = NumericCodec2.toUtf8String(RsaKeyEncoder.encrypt(new BigInteger(val)));
										final int idx = checker.licenseCode.indexOf("-");
										if (idx < 0) {
											throw MachineIdentity.licenseCheckError();
										}
										checker.licenseType = checker.licenseCode.substring(0, idx);
										isLocalAuth = checker.licenseType.startsWith("U");
									}
								}
							} else {
								isLocalAuth = checker.licenseType.startsWith("U");
							}
							
							// Types starting with "U" count users directly; any other type must
							// first be accepted by LocalAuthClient, and a context that has lost
							// its DBM then returns without counting.
							if (isLocalAuth) {
								checkUserCount(ctx, checker, maxCountRef, sessionFlg, operatorFlg);
							} else {
								LocalAuthClient client = new LocalAuthClient();
								if (!client.checkLicense(ctx)) {
									throw MachineIdentity.fileVerifyError();
								} else {
									if (ctx.getDBM() == null) {
										return;
									}
								}
								checkUserCount(ctx, checker, maxCountRef, sessionFlg, operatorFlg);
							}
						} else {
							checkUserCount(ctx, checker, maxCountRef, sessionFlg, operatorFlg);
						}
					}
				} else {
					// For any dog type other than -1, cloud mode is on when the bundle has a
					// non-empty server.cloudregisterserver entry.
					ResourceBundle bundle = SharedBundle.getBundle();
					final String regSvr = bundle.containsKey("server.cloudregisterserver") ? bundle.getString("server.cloudregisterserver"): null;
					final boolean isCloud = regSvr != null && regSvr.length() > 0;
					if (isCloud) {
						FormSettings3 prof = LicenseConfigLookup.get(dogType);
						// No profile for this dog type sets both flags and a limit of 0, which
						// leads to trialExpiredError below unless passesChecks succeeds.
						if (prof == null) {
							sessionFlg.setValue(true);
							operatorFlg.setValue(true);
							maxCountRef.setValue(0);
						} else {
							int sessions = 0;
							int operators = 0;
							
							// maxRows is the session limit and maxCols the operator limit, and -1
							// disables either; when both are set, maxCountRef ends up holding the
							// operator limit.
							if ((prof.maxRows) != -1) {
								maxCountRef.setValue(prof.maxRows);
								sessions = countLoginSessions(ctx);
								if (sessions > prof.maxRows) {
									logOverLimitSessions(ctx);
									sessionFlg.setValue(true);
								} else {
									// Within the session limit, the count is reported to
									// MapLicenseSocketUtil, whose throwIfBlocked may abort the
									// check.
									MapLicenseSocketUtil.getInstance().updateUsage(ctx, dogType, sessions);
									MapLicenseSocketUtil.getInstance().throwIfBlocked();
								}
							}
							
							if ((prof.maxCols) != -1) {
								maxCountRef.setValue(prof.maxCols);
								operators = countActiveOperators(ctx);
								if (operators > prof.maxCols) {
									operatorFlg.setValue(true);
								}
							}
							// The registration server is asked checkOverOperatorNum with the
							// database URL and user joined by "_" plus the operator and session
							// counts, each left at 0 when its limit is -1. A non-null byte array
							// reply is deserialized and thrown as the error.
							Request req = new NamedRequest5(MidClassName.License_MapDogUtil,
															MidMethodName.checkOverOperatorNum,
															devEnv, false, regSvr);
							final String dbURL = ctx.getEnv().getDSNWithNoPrefix();
							String db_url = SharedBundle.getProperties("server.db." + dbURL + ".url", false);
							String db_usr = SharedBundle.getProperties("server.db." + dbURL + ".user", false);
							
							// Loopback host names in the URL are replaced by the first machine
							// key, so the key sent to the server carries that key instead of a
							// local host name.
							if ((db_url != null) && ((db_url.indexOf("localhost") >= 0) || (db_url.indexOf(NumericCodec2.decodeNumericString("227581100048964821986865")) >= 0))) {
								final String ip = (String) MachineIdentity.getMachineKeys().get(0);
								db_url = StringUtil.replaceAll(StringUtil.replaceAll(db_url, "localhost", ip), NumericCodec2.decodeNumericString("227581100048964821986865"), ip);
							}
							
							req.addPara(0, (db_url + "_" + db_usr));
							req.addPara(1, operators);
							req.addPara(2, sessions);
							req.addReturnArray();
							req.request();
							final byte[] ret = (byte[])req.getReturnValue();
							if (ret != null) {
								throw (Throwable) ByteUtil.toObject(ret);
							}
						}
					} else {
						FormSettings3 prof = LicenseConfigLookup.get(dogType);
						if (prof == null) {
							sessionFlg.setValue(true);
							operatorFlg.setValue(true);
							maxCountRef.setValue(0);
						} else sessionLimit: {
							int sessions = 0;
							if ((prof.maxRows) != -1) {
								maxCountRef.setValue(prof.maxRows);
								
								BKRowSet loginRs = ctx.getDBM().getResultSet("Select Count(*) From s_login ");
								loginRs.bkFirst();
								sessions = loginRs.bkGetInt(1);
								
								if (sessions > prof.maxRows) {
									logOverLimitSessions(ctx);
									sessionFlg.setValue(true);
									// past the session limit the operator limit is left unchecked
									break sessionLimit;
								} else {
									MapLicenseSocketUtil.getInstance().updateUsage(ctx, dogType, sessions);
									MapLicenseSocketUtil.getInstance().throwIfBlocked();
								}
							}
							
							if ((prof.maxCols) != -1) {
								maxCountRef.setValue(prof.maxCols);
								int operators = countActiveOperators(ctx);
								if (operators > prof.maxCols) {
									operatorFlg.setValue(true);
								}
							}

						}
					}
					
					// Database type 0 reads flagThree, 1 flagFour, 2 flagTwo, 3 flagOne and 5
					// debug; any other type leaves passed false and is rejected with code -999.
					final int dbTyp = ctx.getDBType();
					FormSettings3 prof = LicenseConfigLookup.get(dogType);
					if (prof != null) {
						boolean passed = false;
						switch (dbTyp) {
							case 0:
								passed = prof.flagThree;
								break;
							case 1:
								passed = prof.flagFour;
								break;
							case 2:
								passed = prof.flagTwo;
								break;
							case 3:
								passed = prof.flagOne;
								break;
							case 5:
								passed = prof.debug;
							default:
								break;
						}
						if (!passed) {
							BKError error = MachineIdentity.detailError("" + EnumDBType.parse(dbTyp));
							error.setErrCode(-999);
							throw (Throwable)error;
						}
					}
					
					prof = LicenseConfigLookup.get(dogType);
					if (prof != null)
					{
						// retryCount caps the number of configured DSNs; e.g. "a,b,c" with a cap
						// of 2 throws "3 > 2", while a cap of 0 or less disables the test.
						final int threshold = prof.retryCount;
						final String[] strAry = StringUtil.split(EnvUtil.getAllDSN().trim(), ",");
						final int len = strAry.length;
						if ((len > threshold) && (threshold > 0)) {
							BKError err = MachineIdentity.dsnCountExceededError(len + " > " + threshold);
							err.setErrCode(-999);
							throw (Throwable)err;
						}
					}
					
					if (MapLicenseSocketUtil.getInstance().isActive()) {
						BKError err = MapLicenseSocketUtil.getInstance().buildStateError();
						err.setErrCode(-999);
						throw (Throwable)err;
					}
					
					prof = LicenseConfigLookup.get(dogType);
					if (prof != null) {
						// The profile's language value is evaluated as an expression in this
						// context, and any non-blank result becomes the error message.
						final String source = prof.language;
						if (!StringUtil.isBlankOrNull(source)) {
							final String message = "" + ctx.evaluate(source, "");
							if (!StringUtil.isBlankOrNull(message)) {
								BKError error = MachineIdentity.createError(message);
								error.setErrCode(-999);
								throw (Throwable)error;
							}
						}
					}
					
					// Returns true only when every product limit passed, and a true result
					// suppresses the over-limit handling below.
					isProLicenseAccepted = checkProductLicense(ctx, dogType);
				}
				
				final long time1 = System.currentTimeMillis();
				DebugUtil.error("check cost time : " + (time1 - time0) + "ms");

				// When a limit was exceeded, a fresh checker's passesChecks decides. If it passes,
				// the method returns without setting verified, so the next call checks again.
				// Otherwise the error is chosen in order: limit 0 first, then operator overflow,
				// then session overflow, then a generic license error.
				if ((sessionFlg.getValue() || operatorFlg.getValue()) && !isProLicenseAccepted) {
					
					final int threshold = maxCountRef.getValue().intValue();
					
					final MBillContext ctx0 = ctx;
					checker = ctx0.getDBM().isExistTable("s_Registration") ? new EditionLicenseChecker(): new LicenseChecker53(ctx0);
					
					if (!checker.passesChecks(ctx0)) {
						if (threshold == 0) {
							BKError error = (dogType == -1) ? MachineIdentity.licenseKeyError(): MachineIdentity.trialExpiredError();
							error.setErrCode(-999);
							throw (Throwable)error;
						}
						
						if (operatorFlg.getValue()) {
							BKError error = 
									MachineIdentity.licenseStateError();
							error.setErrCode(-999);
							throw (Throwable)error;
						}
						
						if (sessionFlg.getValue()) {
							BKError error = 
									MachineIdentity.licenseDataError();
							error.setErrCode(-999);
							throw (Throwable)error;
						}
						
						BKError error = MachineIdentity.licenseError();
						error.setErrCode(-999);
						throw (Throwable)error;
					}
					
					return;
				}
				
				verified = 649;
			} catch (Throwable t) {
				// Stack traces are cleared; a checked Throwable is wrapped in a RuntimeException
				// whose own trace is also cleared.
				t.setStackTrace(new StackTraceElement[0]);
				if (t instanceof RuntimeException) {
					throw (RuntimeException)t;
				}
				
				RuntimeException wrapped = new RuntimeException(t);
				wrapped.setStackTrace(new StackTraceElement[0]);
				throw wrapped;
			}
		}
	}

	/**
	 * read license dog for type;
	 * 
	 */
	private static int readDogType() {
		// The system property yigo.dog.file overrides the default path of "dog" under the server
		// path.
		String tmp = System.getProperty("yigo.dog.file");
		if (StringUtil.isBlankOrNull(tmp)) {
			tmp = SharedBundle.getServerPath() + File.separator + "dog";
		}
		File dogFile = new File(tmp);
		// A file must exist to be a file, so this returns -1 exactly when the path does not exist.
		if (!dogFile.exists() && !dogFile.isFile()) {
			return -1;
		}
		
		String fileContent;
		try {
			fileContent = FileUtils.readFileToString(dogFile, "utf-8");
		} catch (IOException e) {
			throw new RuntimeException("文件dog不正确或其它问题,请将dog文件发给软件支持人员.");
		}
		
		// The marker needs CRLF line endings, and everything after it is parsed as the integer.
		// "[Type]\r\ntype=3" yields 3, while a trailing newline after the 3 makes parseInt fail
		// and raises the same RuntimeException.
		tmp = "[Type]\r\ntype=";
		int indexOf = fileContent.indexOf(tmp);
		if (indexOf == -1) {
			throw new RuntimeException("文件dog不正确或其它问题,请将dog文件发给软件支持人员.");
		} else {
			try {
				return Integer.parseInt(fileContent.substring(indexOf + tmp.length()));
			} catch (Throwable throwable) {
				throw new RuntimeException("文件dog不正确或其它问题,请将dog文件发给软件支持人员.");
			}
		}
	}

 
	
  

	/**
	 * yigoLicense chooses whether sessions or active operators are compared; only a count strictly
	 * above the limit sets the matching flag, so a count equal to the limit passes.
	 */
	private static void checkUserCount(MBillContext ctx, LicenseChecker53 checker, final RefParameter<Integer> maxCountRef, final RefParameter<Boolean> sessionFlg, final RefParameter<Boolean> operatorFlg) throws Throwable {
		int limit = checker.verifyLicense(ctx);
		maxCountRef.setValue(limit);
		if ((checker.yigoLicense ? countLoginSessions(ctx) : countActiveOperators(ctx)) > limit) {
			if (checker.yigoLicense) {
				sessionFlg.setValue(true);
			} else {
				operatorFlg.setValue(true);
			}
		}
	}
	
	/**
	 * Writes each s_login row as column[value] pairs separated by tabs, one line per row; any
	 * failure is swallowed so that logging cannot change the outcome of the check.
	 */
	private static void logOverLimitSessions(MBillContext ctx) {
		 try {
			BKRowSet rowSet = ctx.getDBM().getResultSet("Select * From s_login ");
			int sessionCount = rowSet.bkSize();
			rowSet.bkFirst();
			String details = "";
			ResultSetMetaData resultSetMetaData = rowSet.getMetaData();
			while (!rowSet.bkIsAfterLast()) {
				for (int i = 1; i <= resultSetMetaData.getColumnCount(); ++i) {
					details = details + resultSetMetaData.getColumnName(i) + "[" + rowSet.bkGetString(i) + "]\t";
				}
				details = details + "\n";
				rowSet.bkNext();
			}
			
			DebugUtil.error("当前并发数为" + sessionCount + ",超出并发用户数：\n" + details);
		} catch (Throwable e) {
		}
	}
	
	/**
	 * pageIndex maps product codes to concurrent logins counted in S_ProductLogin, and tabIndex
	 * maps product codes to registered operators. Having neither map, or no profile, returns
	 * false.
	 */
	private static boolean checkProductLicense(MBillContext ctx, int dogType) throws Throwable {
		FormSettings3 prof = LicenseConfigLookup.get(dogType);
		if (prof == null) {
			return false;
		}
		
		final Map<String, Integer> maxPageUsers = prof.pageIndex;
		final Map<String, Integer> maxUsers = prof.tabIndex;
		if (maxPageUsers == null && maxUsers == null) {
			return false;
		}
		if (maxPageUsers != null) {
			final String sql0 = "select count(sessionID) from S_ProductLogin where productCode=?";
			for (String productCode: maxPageUsers.keySet()) {
				final Object[] paras = {productCode};
				BKRowSet userCountRs = ProductLoginInitDatabase.INSTANCE.getPrepareResultSet(ctx, sql0, paras);
				userCountRs.bkFirst();
				int userCount = userCountRs.bkGetInt(1);
				int maxCount = maxPageUsers.get(productCode);
				if (userCount > maxCount) {
					BKError err = MachineIdentity.createError("产品" + productCode + "的可用并发用户数为" + maxCount + "，现已用完，请等待其它用户退出或和供应商联系购买更多用户。");
					err.setErrCode(-999);
					throw err;
				}
			}
		}


		// Selects distinct active operators holding a role linked to the product; when GP_ROLEROLE
		// exists, a second clause adds roles whose sub-role is linked, so the product code must be
		// bound twice.
		String sql0 = "select distinct OptID from GP_OptRole where roleID in (select roleID from SCM_RoleProduct where productCode=?) and OptID in (select ID from GP_Operator where status = 0 or status = 1)";
		
		final boolean existRuleRole = ctx.getDBM().isExistTable("GP_ROLEROLE");
		
		if (existRuleRole) {
			sql0 += " or roleID in (select GP_RoleRole.roleID from GP_RoleRole join SCM_RoleProduct on GP_RoleRole.subRoleID = SCM_RoleProduct.roleID where productCode=?)";
		}
		Env env;
		// The registered-user check is skipped for a session ID of 0 or less, operator 1, or the
		// user code administrator in any case.
		if (maxUsers != null && (env = ctx.getEnv()).getSessionID() > 0 && env.getOperatorID() != 1 && !env.getUserCode().equalsIgnoreCase("administrator")) {
			for (String productCode: maxUsers.keySet()) {
				final Object[] paras = existRuleRole ? new Object[]{productCode, productCode} : new Object[]{productCode};
				
				BKRowSet operatorRs = ctx.getDBM().getPrepareResultSet(sql0, paras);
				int users = operatorRs.bkSize();
				int maxUser = maxUsers.get(productCode);
				if (users > maxUser) {
					// On overflow, the message lists the operator codes separated by "，", the
					// total, and the code of operator 1 (or "Administrator") as the account to log
					// in with.
					String sql1 = "select code from GP_Operator where ID in (" + sql0 + ")";
					BKRowSet usersRs = ctx.getDBM().getPrepareResultSet(sql1, paras);
					final StringBuilder errBuffer = new StringBuilder(1024).append("产品");
					errBuffer.append(productCode);
					errBuffer.append("的可注册用户数为");
					errBuffer.append(maxUser);
					errBuffer.append("，现已注册");
					boolean first = true;
					for (BKBookmark bookmark00 : usersRs.getAllBookmark()) {
						if (first) {
							first = false;
						} else {
							errBuffer.append("，");
						}
						errBuffer.append(usersRs.bkGetObject(bookmark00, 1));
					}
					
					errBuffer.append("共计");
					errBuffer.append(users);
					errBuffer.append("位注册用户，请使用");
					
					BKRowSet adminRs = ctx.getDBM().getResultSet("select code from GP_Operator where ID=1");
					if (adminRs.bkFirst()) {
						errBuffer.append(adminRs.bkGetString(1));
					} else {
						errBuffer.append("Administrator");
					}
					errBuffer.append("用户登录，修改用户权限，或和供应商联系购买更多用户。");
					BKError err = MachineIdentity.createError(errBuffer.toString());
					err.setErrCode(-999);
					throw err;
				}
			}
		}

		// Loads every product this session has logged into. When maxUsers exists, each of those
		// products must be granted through the operator's roles or sub-roles, or an S_ProductLogin
		// error is thrown.
		sql0 = "select productCode from S_ProductLogin where sessionID=?";
		
		Env env0 = ctx.getEnv();
		
		BKRowSet sessionProductRs = ProductLoginInitDatabase.INSTANCE.getPrepareResultSet(ctx, sql0, new Object[]{env0.getSessionID()});
		BKRowSet roleProductRs = null;
		
		if (maxUsers != null) {
			sql0 = "select distinct productCode from SCM_RoleProduct where roleID in (select roleID from GP_OptRole where optID=?)";
			
			if (existRuleRole) {
				sql0 += " or roleID in (select subRoleID from GP_RoleRole where roleID in (select roleID from GP_OptRole where optID=?))";
			}
			
			int operatorID = env0.getOperatorID();
			
			final Object[] paras = existRuleRole ? new Object[]{operatorID, operatorID} : new Object[]{operatorID};

			roleProductRs = ctx.getDBM().getPrepareResultSet(sql0, paras);
			for (BKBookmark bookmark0 : sessionProductRs.getAllBookmark()) {
				String productCode = (String)sessionProductRs.bkGetObject(bookmark0, 1);
				BKBookmark[] bookmarks = roleProductRs.fastFilter(new IndexFilter[]{new IndexFilter("productCode", productCode)}, null);
				if (bookmarks == null || bookmarks.length == 0) {
					BKError error = MachineIdentity.createError("系统表S_ProductLogin错误，建议重启服务。若重启服务无效，请和示例软件集团联系。");
					error.setErrCode(-999);
					throw error;
				}
			}
		}

		// Each session product must be a key in at least one of the two maps, or it is reported as
		// unauthorized; reaching the end means every product passed.
		for (BKBookmark bookmark : sessionProductRs.getAllBookmark()) {
			String productCode = (String)sessionProductRs.bkGetObject(bookmark, 1);
			if ((maxPageUsers != null && maxPageUsers.containsKey(productCode)) || (maxUsers != null && maxUsers.containsKey(productCode))) {
				continue;
			}
			BKError err = MachineIdentity.createError("产品" + productCode + "未授权，请和供应商联系。");
			err.setErrCode(-999);
			throw err;
		}
		
		return true;
	}
}
