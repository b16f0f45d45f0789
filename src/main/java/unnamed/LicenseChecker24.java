/*
 * Enforces license limits for a bill context. Four public entry points decide when to call
 * verifyLicense: an unforced call when a clock, hash, nanoTime or random value hits a chosen
 * remainder mod 895, otherwise a forced call when
 * ActionThrottle.isThrottled10Min("s_Registration") returns true. verifyLicense reads a type value
 * through readDogType and takes either the license-file path (-1) or the LicenseRules config path.
 * It compares session and operator counts from s_login and gp_operator against the limits and
 * records overflow in three RefParameter holders. After a passing run it sets the shared static
 * skipMarker to 895, which makes later unforced calls return at once.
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

public final class LicenseChecker24 {
   // 895 表示已完成过一次完整校验，之后只在强制校验时再检查
   private static int skipMarker = 893;
   /**
    * Environment handed to the remote ServiceRequest in the cloud branch; assigned once in the
    * static initializer.
    */
   private static final Env devEnv;

   LicenseChecker24() {
   }

   /**
    * Runs the unforced check only when the current millisecond count leaves remainder 16 mod 895.
    * Once skipMarker is 895, that call returns at once, so only the throttled branch keeps
    * re-checking after a pass.
    */
   public static void checkByTime(MBillContext context) {
		if ((System.currentTimeMillis() % 895) == 16) {
			verifyLicense(context, false);
		} else if (ActionThrottle.isThrottled10Min("s_Registration")) {
			verifyLicense(context, true);
		}
   }

   public static void checkByHash(MBillContext context) {
   		// hashCode can be negative, and Java's % keeps the sign: for a hash of -865 the remainder
   		// is -865, so only non-negative hashes can match 30.
   		int ctxHash = context.hashCode();
		if ((ctxHash % 895) == 30) {
			verifyLicense(context, false);
		} else if (ActionThrottle.isThrottled10Min("s_Registration")) {
			verifyLicense(context, true);
		}
   }

    public static void checkByNanoTime(MBillContext context) {
		// nanoTime can be negative too, which gives a negative remainder that never equals 42.
		if ((System.nanoTime() % 895) == 42) {
			verifyLicense(context, false);
		} else if (ActionThrottle.isThrottled10Min("s_Registration")) {
			verifyLicense(context, true);
		}
    }

    public static void checkByRandom(MBillContext context) {
		// Values run from 0 to 9998. Remainder 13 occurs for 13, 908, …, 9858, which is 12 values
		// out of 9999.
		int randomCheck = (int) (Math.random() * 9999);
		if ((randomCheck % 895) == 13) {
			verifyLicense(context, false);
		} else if (ActionThrottle.isThrottled10Min("s_Registration")) {
			verifyLicense(context, true);
		}
    }

    /**
     * Type -2 always yields LicenseChecker76. For other types, an existing s_Registration table
     * selects PageCheckValidator over LicenseManager. Any checked exception from the table lookup
     * escapes unchanged through sneakyThrow.
     */
    private static LicenseManager createChecker(MBillContext ctx, int dogType) {
		try {
			if (dogType == -2) {
				return new LicenseChecker76();
			} else if (ctx.getDBM().isExistTable("s_Registration")) {
				return new PageCheckValidator();
			} else {
				return new LicenseManager(ctx);
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
    }

    private static int countActiveOperators(MBillContext ctx) {
		try {
			int currSessions = 0;
			// Counts operators whose status is 0 or 1, leaving out id -1. The single-row result is
			// read from column 1 after moving to the first row.
			BKRowSet rs = ctx.getDBM().getResultSet("Select Count(*) as count from gp_operator where id<>-1 And (status = 0 or status = 1)");
			rs.bkFirst();
			currSessions = rs.bkGetInt(1);
			return currSessions;
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
    }

    private static int countLoginSessions(MBillContext ctx) {
		try {
			int currSessions = 0;
			// Every s_login row counts as one session; there is no filter.
			BKRowSet rs = ctx.getDBM().getResultSet("Select Count(*) as count From s_login ");
			rs.bkFirst();
			currSessions = rs.bkGetInt(1);
			return currSessions;
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
    }

    private static void verifyLicense(MBillContext context, boolean force) {
		// A forced call ignores skipMarker, so it re-checks even after a earlier pass.
		if ((skipMarker == 895) && !force) {
			return;
		}
		try {
			Env env = context.getEnv();
			// With no env, a blank DSN or no DBM, the method returns without checking anything and
			// without touching skipMarker. Exceptions here are printed and swallowed.
			if ((env == null) || StringUtil.isBlankOrNull(env.getDSNWithNoPrefix()) || (context.getDBM() == null)) {
				return;
			}
		} catch (Throwable ignore) {
			ignore.printStackTrace();
			return;
		}
		
		// Holds the limit that was compared last. In the config path the operator limit overwrites
		// the session limit, and the final value decides at the end whether a zero-limit error is
		// raised.
		RefParameter<Integer> rightSize = new RefParameter<>();	// 注册用户数
		RefParameter<Boolean> isCheckNetworkKey = new RefParameter<>();
		RefParameter<Boolean> isCheckServerKey = new RefParameter<>();
		// Both flags start false and only ever turn true, when a count exceeds its limit.
		isCheckNetworkKey.setValue(false);
        isCheckServerKey.setValue(false);
		boolean checkProductLogin = false;
 
		// Returns -1 when no dog file exists; that value selects the license-file branch below.
		int dogType = readDogType();
		try {
			long start = System.currentTimeMillis();
		
			// If this system property is absent, toLowerCase throws NullPointerException. The
			// outer catch rethrows it unchanged, since it is a RuntimeException.
			String javaVendor = System.getProperty(Base34Codec7.fromDecimalText("3490134879492992357")).toLowerCase();
			if (dogType == -1) {
				// The yigo.lic file in the config bill directory decides between the file-checker
				// route and the route chosen by createChecker.
				File licFile = new File(SysFileBank.getConfigBillDirectory("") + File.separator + "yigo.lic");
				if (licFile.exists()) {
					LicenseChecker76 fileChecker = new LicenseChecker76();
					if (!fileChecker.checkLicense(context)) {
						throw MachineIdentifier.createEnvironmentMismatchError("");
					}
					// Passing -2 makes createChecker return a LicenseChecker76.
					LicenseManager checker = createChecker(context, -2);
					int rsize = checker.verifyLicense(context);
					rightSize.setValue(rsize);
					// A returned size of -1 means no session limit. Otherwise, for example, a
					// limit of 10 with 11 s_login rows logs the sessions and sets the network
					// flag.
					if (rsize != -1) {
						BKRowSet rows = context.getDBM().getResultSet("Select Count(*) From s_login ");
						rows.bkFirst();
						if (rows.bkGetInt(1) > rsize) {
							logOverflowUsers(context);
							isCheckNetworkKey.setValue(true);
						}
					}
					
				} else {
					LicenseManager checker = createChecker(context, dogType);
					// When the vendor text matches and checkUserLicense fails, LicenseChecker37 is
					// the fallback verifier; if that also fails, a file-verify error is thrown.
					if (javaVendor.contains(Base34Codec7.fromDecimalText("3492375958901454707"))) {
						if (checker.checkUserLicense(context) == false) {
							boolean isOk = new LicenseChecker37().verify(context);
							if (isOk == false) {
								throw MachineIdentifier.createFileVerifyError();
							}
							// A vanished DBM ends the check early and leaves skipMarker unchanged,
							// so the next unforced call checks again.
							if (context.getDBM() == null) {
								return;
							}
							checkUserLimit(context, checker, rightSize, isCheckServerKey, isCheckNetworkKey);
						} else {
							checkUserLimit(context, checker, rightSize, isCheckServerKey, isCheckNetworkKey);
						}
					} else {
						checkUserLimit(context, checker, rightSize, isCheckServerKey, isCheckNetworkKey);
					}
				}
			} else {
				// 私有云处理，cloudregisterserver不为空的情况下，会每次都去调用远程接口
				ResourceBundle bundle = SharedBundle.getBundle();
				// A missing or empty server.cloudregisterserver key selects the local config
				// branch.
				String cloudregisterserver = bundle.containsKey("server.cloudregisterserver") ? bundle.getString("server.cloudregisterserver") : null;
				
				boolean isCloud = (cloudregisterserver != null && cloudregisterserver.length() > 0);
                if(isCloud) {
                    SerializedConfig3 l = LicenseRules.getConfig(dogType);
                    // A missing config counts as invalid. Both flags are set and the limit becomes
                    // 0, which leads to the zero-limit error whenever isWithinLimit is false.
                    if (l == null) {
						// 查不到也等于非法
                        isCheckNetworkKey.setValue(true);
                        isCheckServerKey.setValue(true);
                        rightSize.setValue(0);
                    } else {
						// 检测session数
						int sessions = 0;
                        // timeoutSeconds serves as the session limit, and -1 turns that check off.
                        // If it is off, sessions stays 0 in the remote request.
                        if (l.timeoutSeconds != -1) {
							rightSize.setValue(l.timeoutSeconds);
							sessions = countLoginSessions(context);
							if (sessions > l.timeoutSeconds) {
								logOverflowUsers(context);
								isCheckNetworkKey.setValue(true);
							} else {
								// Usage is reported only within the limit; throwIfBlocked may then
								// throw.
								MapLicenseSocketUtil.getInstance().updateUsage(context, dogType, sessions);
								MapLicenseSocketUtil.getInstance().throwIfBlocked();
							}
                        }
						
						// 检测用户数
						int operators = 0;
                        // retryCount serves as the operator limit, and -1 turns that check off. If
                        // it is off, operators stays 0 in the request.
                        if (l.retryCount != -1) {
							rightSize.setValue(l.retryCount);
							operators = countActiveOperators(context);
							if (operators > l.retryCount) {
								isCheckServerKey.setValue(true);
							}
						}
						
                        // 其他check
                        Request r = new ServiceRequest(MidClassName.License_MapDogUtil, MidMethodName.checkOverOperatorNum, devEnv, false, cloudregisterserver);
						String dbKey = context.getEnv().getDSNWithNoPrefix();
						String url = SharedBundle.getProperties("server.db." + dbKey + ".url", false);
						String user = SharedBundle.getProperties("server.db." + dbKey + ".user", false);
						// A local database URL gets its host text replaced with the first entry of
						// getMachineIds before it is sent as "url_user".
						if(url != null && ( url.indexOf("localhost") >= 0 || url.indexOf(Base34Codec7.fromDecimalText("227581100048964821986865") ) >= 0 ) ){
							String localserver = (String) MachineIdentifier.getMachineIds().get(0);
							url = StringUtil.replaceAll(url, "localhost", localserver);
							url = StringUtil.replaceAll(url, Base34Codec7.fromDecimalText("227581100048964821986865"), localserver);
						}
						
						r.addPara(0, url + "_" + user);
						r.addPara(1, operators);
						r.addPara(2, sessions);
						r.addReturnArray();
						r.request();
						// A null reply means the remote side accepted the counts. Any bytes are
						// deserialized and thrown as the Throwable they hold.
						byte[] returnByte = (byte[])r.getReturnValue();
						if(returnByte != null) {
							throw (Throwable) ByteUtil.toObject(returnByte);
						}
					}
				} else {
					SerializedConfig3 l = LicenseRules.getConfig(dogType);
					if (l == null) {
						isCheckNetworkKey.setValue(true);
						isCheckServerKey.setValue(true);
						rightSize.setValue(0);
					} else {
						// The labeled block lets a session overflow skip the operator count.
						// rightSize then keeps the session limit.
						limitCheck: {
							int rsize = l.timeoutSeconds;
							if (rsize != -1) {
								rightSize.setValue(rsize);
								BKRowSet rows = context.getDBM().getResultSet("Select Count(*) From s_login ");
								rows.bkFirst();
								int sessions = rows.bkGetInt(1);
								// Session数超出许可数时不再检查用户数
								if (sessions > rsize) {
									logOverflowUsers(context);
									isCheckNetworkKey.setValue(true);
									break limitCheck;
								}
								MapLicenseSocketUtil.getInstance().updateUsage(context, dogType, sessions);
								MapLicenseSocketUtil.getInstance().throwIfBlocked();
							}
							// 授权数
							int cnt = 0;
							// For example, a retryCount of 50 with 51 active operators sets the
							// server flag, while 50 passes.
							rsize = l.retryCount;
							if (rsize != -1) {
								rightSize.setValue(rsize);
								cnt = countActiveOperators(context);
								
								if (cnt > rsize) {
									isCheckServerKey.setValue(true);
								}
								
							}
						}
					}
					
				}
				
				// 检测数据库类型
				int dbType = context.getDBType();
				SerializedConfig3 l = LicenseRules.getConfig(dogType);
				if (l != null) {
					boolean isOk = false;
					switch (dbType) {
					case 0:
						isOk = l.strictMode;
						break;
					case 1:
						isOk = l.enableEncryption;
						break;
					case 2:
						isOk = l.enableCache;
						break;
					case 3:
						isOk = l.enableCompression;
						break;
					case 5:
						isOk = l.enableLogging;
						break;
					default:
						break;
					}
					if (!isOk) {
						BKError err = MachineIdentifier.createVerificationError("" + EnumDBType.parse(dbType));
						err.setErrCode(-999);
						throw err;
					}
				}
				
				// 限制DSN数
				l = LicenseRules.getConfig(dogType);
				if (l != null) {
					int pageSize = l.pageSize;
					String dsn = EnvUtil.getAllDSN();
					String[] dsns = StringUtil.split(dsn.trim(), ",");
					if (dsns.length > pageSize && pageSize > 0) {
						BKError err = MachineIdentifier.createDsnLimitError(dsns.length + " > " + pageSize);
						err.setErrCode(-999);
						throw err;
					}
				}
				
				// 检查许可socket状态
				if (MapLicenseSocketUtil.getInstance().isActive()) {
					BKError err = MapLicenseSocketUtil.getInstance().buildStateError();
					err.setErrCode(-999);
					throw err;
				}
				// 检查许可表达式
				l = LicenseRules.getConfig(dogType);
				if (l != null) {
					// Any non-blank text produced by evaluating the mode expression becomes the
					// error message.
					String expr = l.mode;
					if (!StringUtil.isBlankOrNull(expr)) {
						String result = "" + context.evaluate(expr, "");
						if (!StringUtil.isBlankOrNull(result)) {
							BKError err = MachineIdentifier.createBkError(result);
							err.setErrCode(-999);
							throw err;
						}
					}
				}

				// A true result marks the check as passed at the condition below, even when an
				// overflow flag is set.
				checkProductLogin = checkProductLicense(context, dogType);
			}
			long end = System.currentTimeMillis();
			DebugUtil.error("check cost time : " + (end - start) + "ms");
			// Passes when neither flag is set or the product check returned true. Only then does
			// skipMarker become 895.
			if ((!((Boolean) isCheckNetworkKey.getValue()).booleanValue() && !((Boolean) isCheckServerKey.getValue()).booleanValue()) || checkProductLogin) {
				skipMarker = 895;
				return;
			}
			int size = ((Integer) rightSize.getValue()).intValue();
			LicenseManager checker;
			// The checker is chosen again by table presence alone, whatever the dog type.
			if (context.getDBM().isExistTable("s_Registration")) {
				checker = new PageCheckValidator();
			} else {
				checker = new LicenseManager(context);
			}
			// If isWithinLimit is true, the method returns without setting skipMarker, so overflow
			// is tolerated but rechecked on the next call. If it is false, errors are chosen in
			// this order: zero limit, server flag, network flag, then a general error.
			boolean withinLimit = checker.isWithinLimit(context);
			// 不在范围内,且许可数为0
			if (!withinLimit) {	
				if (size == 0) {
					// A zero limit reports a license error on the file path (-1) and a
					// trial-expired error otherwise.
					BKError err = (dogType == -1) ? MachineIdentifier.createLicenseError() : MachineIdentifier.createTrialExpiredError();
					err.setErrCode(-999);
					throw err;
				} else if (((Boolean) isCheckServerKey.getValue()).booleanValue()) {
					BKError err = MachineIdentifier.createServerKeyError();
					err.setErrCode(-999);
					throw err;
				} else if (((Boolean) isCheckNetworkKey.getValue()).booleanValue()) {
					BKError err = MachineIdentifier.createNetworkKeyError();
					err.setErrCode(-999);
					throw err;
				} else {
					BKError err = MachineIdentifier.createLicenseCheckError();
					err.setErrCode(-999);
					throw err;
				}
			}
		} catch (Throwable e) {
			// Clears stack traces before rethrowing. RuntimeExceptions pass through as they are,
			// and others are wrapped in a RuntimeException whose trace is also cleared. Early
			// returns inside the try never reach here.
			e.setStackTrace(new StackTraceElement[0]);
			if ((e instanceof RuntimeException)) {
				throw (RuntimeException) e;
			}
			RuntimeException ex = new RuntimeException(e);
			ex.setStackTrace(new StackTraceElement[0]);
			throw ex;
		}
	}

	private static int readDogType() {
		// The yigo.dog.file system property overrides the default "dog" file under the server
		// path.
		String dogPath = System.getProperty("yigo.dog.file");
		if (StringUtil.isBlankOrNull(dogPath)) {
			dogPath = SharedBundle.getServerPath() + File.separator + "dog";
		}
		File dogFile = new File(dogPath);
		// Returns -1 only when nothing exists at the path. An existing directory goes on to the
		// read and fails with the generic error.
		if ((!dogFile.exists()) && (!dogFile.isFile())) {
			return -1;
		}
		
		String content;
		try {
			content = FileUtils.readFileToString(dogFile, "utf-8");
		} catch (IOException e) {
			throw new RuntimeException("文件dog不正确或其它问题,请将dog文件发给软件支持人员.");
		}
		
		// Requires the exact CRLF header and parses everything after it as an int.
		// "[Type]\r\ntype=3" yields 3, but "[Type]\r\ntype=3\r\n" fails the parse and throws.
		String head = "[Type]\r\ntype=";
		int hpos = content.indexOf(head);
		if (hpos == -1) {
			throw new RuntimeException("文件dog不正确或其它问题,请将dog文件发给软件支持人员.");
		}
		
		try {
			return Integer.parseInt(content.substring(hpos + head.length()));
		} catch (Throwable e) {
		}
		throw new RuntimeException("文件dog不正确或其它问题,请将dog文件发给软件支持人员.");
	}

	private static void checkUserLimit(MBillContext context, LicenseManager checker, RefParameter<Integer> rightSize,
			RefParameter<Boolean> isCheckNetworkKey, RefParameter<Boolean> isCheckServerKey) {
		// The limit comes from the checker's verifyLicense. Without premiumLicense, active
		// operators are compared and overflow sets the isCheckNetworkKey parameter. With it, login
		// sessions are compared and overflow sets isCheckServerKey.
		int size = checker.verifyLicense(context);
		rightSize.setValue(size);
		if (!checker.premiumLicense) {
			int currSessions = countActiveOperators(context);
			if (currSessions > size) {
				isCheckNetworkKey.setValue(true);
			}
		} else {
			int currSessions = countLoginSessions(context);
			if (currSessions > size) {
				isCheckServerKey.setValue(true);
			}
		}
	}
	
	private static void logOverflowUsers(MBillContext context) {
		try {
			// Logs every s_login row as column[value] pairs at error level. Any failure is
			// swallowed, so logging never stops the check.
			BKRowSet rows = context.getDBM().getResultSet("Select * From s_login ");
			int currSessions = rows.bkSize();
			rows.bkFirst();
			String users = "";
			ResultSetMetaData metaData = rows.getMetaData();
			while (!rows.bkIsAfterLast()) {
				for (int i = 1; i <= metaData.getColumnCount(); i++) {
					users += metaData.getColumnName(i) + "[" + rows.bkGetString(i) + "]\t";
				}

				users += "\n";
				rows.bkNext();
			}

			DebugUtil.error("当前并发数为" + currSessions + ",超出并发用户数：\n" + users);
		} catch (Throwable ignored) {
		}
	}
	
	// 检测各个产品线是否授权
	private static boolean checkProductLicense(MBillContext billCtx, int dogType) {
		try {
			// Returns false when there is no config or neither product map. Otherwise it returns
			// true only if every product check passes; each failure throws a BKError with code
			// -999 through sneakyThrow.
			SerializedConfig3 l = LicenseRules.getConfig(dogType);
			if (l == null){
				return false;
			}
			
			Map<String, Integer> mapConcurrent_S = l.configMap;
			Map<String, Integer> mapRegistration_S = l.aliasMap;
			if (mapConcurrent_S == null && mapRegistration_S == null) {
				return false;
			}
			
			if (mapConcurrent_S != null) {
				String productCodeValidateSql_S = "select count(sessionID) from S_ProductLogin where productCode=?";
				for (String productCode : mapConcurrent_S.keySet()) {
					BKRowSet rows = ProductLoginInitDatabase.INSTANCE.getPrepareResultSet(billCtx, productCodeValidateSql_S, new Object[] { productCode });
					rows.bkFirst();
					int v1 = rows.bkGetInt(1);
					int v2 = mapConcurrent_S.get(productCode);
					// Concurrent limits allow equality: with a limit of 5, 5 sessions pass and 6
					// throw.
					if (v1 > v2) {
						BKError err = MachineIdentifier.createBkError("产品" + productCode + "的可用并发用户数为" + v2 + "，现已用完，请等待其它用户退出或和供应商联系购买更多用户。");
						err.setErrCode(-999);
						throw err;
					}
				}
			}
			
			// If GP_ROLEROLE exists, both role queries get a sub-role clause with a second
			// parameter, so the argument arrays hold the code or id twice.
			boolean existGP_RoleRole = billCtx.getDBM().isExistTable("GP_ROLEROLE");
			if (mapRegistration_S != null) {
				Env env = billCtx.getEnv();
				// Sessions with id 0 or below, operator 1 and the "administrator" user code (in
				// any case) skip the registered-user limit.
				if (env.getSessionID() <= 0 || env.getOperatorID() == 1 || env.getUserCode().equalsIgnoreCase("administrator")) {
				} else {
					String productCodeValidateSql_SO = "select distinct OptID from GP_OptRole where roleID in (select roleID from SCM_RoleProduct where productCode=?) and OptID in (select ID from GP_Operator where status = 0 or status = 1)";
					if (existGP_RoleRole) {	// 增加SQL拼接连接GP_RoleRole的样式
						productCodeValidateSql_SO += " or roleID in (select GP_RoleRole.roleID from GP_RoleRole join SCM_RoleProduct on GP_RoleRole.subRoleID = SCM_RoleProduct.roleID where productCode=?)";
					}
					for (String productCode : mapRegistration_S.keySet()) {
						Object[] objs;
						if (existGP_RoleRole) {
							 objs = new Object[] { productCode, productCode };
						} else {
							objs = new Object[] { productCode };
						}
						BKRowSet rows = billCtx.getDBM().getPrepareResultSet(productCodeValidateSql_SO, objs);
						// Each row is one distinct operator holding a role linked to the product.
						int loginUser = rows.bkSize();
						int upLimit = mapRegistration_S.get(productCode);
						if (loginUser > upLimit) {
							// The same query is reused as a subquery to list operator codes in the
							// message.
							String sql = "select code from GP_Operator where ID in (" + productCodeValidateSql_SO + ")";
							BKRowSet rows1 = billCtx.getDBM().getPrepareResultSet(sql, objs);
							boolean arg = true;
							StringBuilder allUser = new StringBuilder(1024);
							allUser.append("产品").append(productCode).append("的可注册用户数为").append(upLimit).append("，现已注册");
							for (BKBookmark bokkmark:rows1.getAllBookmark()) {
								if (arg) {
									arg = false;
								} else {
									allUser.append("，");
								}
								allUser.append(rows1.bkGetObject(bokkmark, 1));
							}
							allUser.append("共计").append(loginUser).append("位注册用户，请使用");
							// The message names the code of operator 1, falling back to
							// "Administrator" when that row is missing.
							rows1 = billCtx.getDBM().getResultSet("select code from GP_Operator where ID=1");
							if (rows1.bkFirst()) {
								allUser.append(rows1.bkGetString(1));
							} else {
								allUser.append("Administrator");
							}
							allUser.append("用户登录，修改用户权限，或和供应商联系购买更多用户。");
							BKError err = MachineIdentifier.createBkError(allUser.toString());
							err.setErrCode(-999);
							throw err;
						}
					}
				}
			}
			
			String sql = "select productCode from S_ProductLogin where sessionID=?";
			Env env = billCtx.getEnv();
			// Reads the products recorded for the current session in S_ProductLogin.
			BKRowSet rows = ProductLoginInitDatabase.INSTANCE.getPrepareResultSet(billCtx, sql, new Object[] { env.getSessionID() });
			if (mapRegistration_S != null) {
				String sql2 = "select distinct productCode from SCM_RoleProduct where roleID in (select roleID from GP_OptRole where optID=?)";
				if (existGP_RoleRole) {	// 增加SQL拼接连接GP_RoleRole的样式
					sql2 += " or roleID in (select subRoleID from GP_RoleRole where roleID in (select roleID from GP_OptRole where optID=?))";
				}
				int userID = env.getOperatorID();
				Object[] objs;
				if (existGP_RoleRole) {
					objs = new Object[] { Integer.valueOf(userID), Integer.valueOf(userID) };
				} else {
					objs = new Object[] { Integer.valueOf(userID) };
				}
				BKRowSet rows2 = billCtx.getDBM().getPrepareResultSet(sql2, objs);
				// Every product of the session must appear among the products of the operator's
				// roles; if one is missing, a table-error message is thrown.
				for (BKBookmark bookmark : rows.getAllBookmark()) {
					String productCode = (String) rows.bkGetObject(bookmark, 1);
					BKBookmark[] marks = rows2.fastFilter(new IndexFilter[] { new IndexFilter("productCode", productCode) }, null);
					if (marks == null || marks.length == 0) {
					BKError err = MachineIdentifier.createBkError("系统表S_ProductLogin错误，建议重启服务。若重启服务无效，请和示例科技公司联系。");
					err.setErrCode(-999);
					throw err;
					}
				}
			}

			// Every product of the session must be a key in one of the two maps, or it is reported
			// as unlicensed.
			for (BKBookmark rk : rows.getAllBookmark()) {
				String productCode = (String) rows.bkGetObject(rk, 1);	
				if (mapConcurrent_S != null && mapConcurrent_S.containsKey(productCode)) {
				} else if (mapRegistration_S != null && mapRegistration_S.containsKey(productCode)) {
				} else {
					BKError err = MachineIdentifier.createBkError("产品" + productCode + "未授权，请和供应商联系。");
					err.setErrCode(-999);
					throw err;
					}
			}
			
			return true;
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	// 不经声明地重新抛出受检异常
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// Type erasure turns this cast into a no-op, so a checked exception leaves without being
		// declared. The RuntimeException return type lets callers write "throw sneakyThrow(t)" as
		// the last statement.
		throw (T) thrown;
	}

	static {
		// Serializes two BKError objects and discards the results, ignoring any failure. It then
		// assigns devEnv, which the cloud request uses.
		try {
			ByteUtil.toBytes(new BKError(10, "ReadDog", "超出最大注册用户数"));
			ByteUtil.toBytes(new BKError(11, "ReadDog", "超出最大并发用户数"));
		} catch (Throwable ex) {
		}
		new ConcurrentHashMap<String, Integer>();
		devEnv = new DevEnv();
	}
}
