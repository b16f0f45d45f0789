/*
 * Enforces licence limits for a server context: registered users, concurrent sessions, database
 * type, DSN count and per-product use. On failure it throws a BKError with code -999, or a
 * RuntimeException wrapping the failure, always with an empty stack trace. checkLicense and
 * checkLicenseSampled decide whether runLicenseCheck runs at all, either by a random sample or
 * through the ActionThrottle gate. runLicenseCheck takes one of two paths by the dog type from
 * readDogType: -1 uses licence files and LicenseCheck4 handlers, while any other value uses
 * LicenseLimits settings and may report usage to a remote register server. Both paths fill shared
 * RefParameter flags that the final step turns into a pass or a specific error, and the static
 * checkMarker lets later sampled calls skip the work once a check has passed.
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
import java.util.Iterator;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;

import lombok.SneakyThrows;

import org.apache.commons.io.FileUtils;

public final class LicenseChecker84 {
	/**
	 * Environment passed to the ImplKeyRequest2 that sends usage counts to the remote register
	 * server.
	 */
	private static final Env devEnv = new DevEnv();
	// becomes 798 after a passing check; sampled checks are skipped from then on
	private static int checkMarker = 796;
	static {
		try {
			byte[] bin = ByteUtil.toBytes(new BKError(10, "ReadDog", "超出最大注册用户数"));
			bin = ByteUtil.toBytes(new BKError(11, "ReadDog", "超出最大并发用户数"));
		} catch (Throwable e) {
		}
		new ConcurrentHashMap<String, Object>();
	}

	LicenseChecker84() {
	}

	/**
	 * Runs a check with skipFreq false when System.nanoTime() modulo 798 equals 42. Otherwise it
	 * runs one with skipFreq true only when ActionThrottle.isThrottled10Min returns true for the
	 * s_Registration key, so the throttled path runs even after a previous pass.
	 */
	public static void checkLicense(MBillContext context) {
		if (System.nanoTime() % 798 == 42) {
			runLicenseCheck(context, false);
		} else if (ActionThrottle.isThrottled10Min("s_Registration")) {
			runLicenseCheck(context, true);
		}
	}

	public static void checkLicenseSampled(MBillContext context) {
		// val lies in 0..9998, and val % 798 == 13 holds for 13, 811, ..., 9589. That is 13 of the
		// 9999 possible values, so roughly one call in 770 runs the sampled check.
		int val = Double.valueOf(Math.random() * 9999.0D).intValue();
		if (val % 798 == 13) {
			runLicenseCheck(context, false);
		} else if (ActionThrottle.isThrottled10Min("s_Registration")) {
			runLicenseCheck(context, true);
		}
	}

	@SneakyThrows
	private static LicenseCheck4 createLicenseHandler(MBillContext context, int dogType) {
		if (dogType == -2) {
			return new LicenseChecker44();
		}
		if (context.getDBM().isExistTable("s_Registration")) {
			return new LicenseChecker59();
		}
		return new LicenseCheck4(context);
	}

	@SneakyThrows
	private static int countActiveOperators(MBillContext context) {
		// Counts operators other than id -1 whose status is 0 or 1; this is the registered-user
		// figure compared against limits. A COUNT query yields one row, so bkFirst positions on
		// it.
		String sql = "Select Count(*) as count from gp_operator where id<>-1 And (status = 0 or status = 1)";
		BKRowSet rs = context.getDBM().getResultSet(sql);
		rs.bkFirst();
		int regUserCount = rs.bkGetInt(1);
		return regUserCount;
	}

	@SneakyThrows
	private static int countLoginSessions(MBillContext context) {
		// Every s_login row counts, so this is the concurrent-session figure.
		String sql = "Select Count(*) as count From s_login ";
		BKRowSet rs = context.getDBM().getResultSet(sql);
		rs.bkFirst();
		int conUserCount = rs.bkGetInt(1);
		return conUserCount;
	}

	private static void runLicenseCheck(MBillContext context, boolean skipFreq) {
		if (checkMarker == 798 && !skipFreq) {
			return;
		}
		try {
			// A context with no Env, a blank DSN or no DBM ends the check without a verdict. If
			// reading any of these throws, the trace is printed and the check also ends without a
			// verdict.
			if (context.getEnv() == null
					|| StringUtil.isBlankOrNull(context.getEnv().getDSNWithNoPrefix())
					|| context.getDBM() == null) {
				return;
			}
		} catch (Throwable t) {
			t.printStackTrace();
			return;
		}
		// Out-parameters filled by the branches below. The flags start false, so a branch that
		// never sets them counts as within limits.
		RefParameter<Integer> regUserLimit = new RefParameter<>();
		RefParameter<Boolean> conChecked = new RefParameter<>();
		RefParameter<Boolean> regChecked = new RefParameter<>();
		conChecked.setValue(false);
		regChecked.setValue(false);
		boolean prodAuth = false;
		// Called outside the try, so a malformed dog file's RuntimeException reaches the caller
		// with its stack trace intact.
		int dogType = readDogType();
		try {
			long ms1 = System.currentTimeMillis();
			// If this system property is unset, toLowerCase throws NullPointerException, which the
			// catch at the end rethrows with an empty trace.
			String systemProperty = System.getProperty(StringCodec.decode("3490134879492992357")).toLowerCase();
			if (dogType == -1) {
				// With no dog file, the licence file in the config bill directory selects the
				// LicenseChecker44 path, which must first pass checkCustomerUseCount.
				File f = new File(SysFileBank.getConfigBillDirectory("") + File.separator + "yigo.lic");
				if (f.exists()) {
					LicenseChecker44 check = new LicenseChecker44();
					if (!check.checkCustomerUseCount(context)) {
						throw MachineIdentifier2.createEnvMismatchError("");
					}
					LicenseCheck4 lic4 = createLicenseHandler(context, -2);
					int regUserCount = lic4.checkLicense(context);
					regUserLimit.setValue(regUserCount);
					// A limit of -1 skips the session comparison. For example, a limit of 20 with
					// 25 s_login rows logs every session and sets conChecked.
					if (regUserCount != -1) {
						String sql = "Select Count(*) From s_login ";
						BKRowSet rs = context.getDBM().getResultSet(sql);
						rs.bkFirst();
						int userCount = rs.bkGetInt(1);
						if (userCount > regUserCount) {
							logOverConcurrency(context);
							conChecked.setValue(true);
						}
					}
				} else {
					LicenseCheck4 reg = createLicenseHandler(context, dogType);
					if (systemProperty.contains(StringCodec.decode("3492375958901454707"))) {
						MBillContext ctx = context;
						LicenseCheck4 registration = reg;
						boolean isU;
						// When the handler carries no licence type, it is derived from the last
						// line of the per-DSN, per-port file under the server path. That line is
						// parsed as a BigInteger, passed through ModPowCipher16.encrypt and turned
						// into text; the type is the text before the first '-'. For example,
						// "U10-..." gives type "U10" and isU true. A key without '-' throws a
						// registration error, and a missing file or blank last line gives isU
						// false.
						if (StringUtil.isBlankOrNull(reg.licenseType)) {
							int port = ctx.getServerPort();
							String dsn = ctx.getEnv().getDSNWithNoPrefix();
							LicenseCheck4.backupLicenseFile(dsn, port);
							File licFile = new File(SPM.getServerPath()
									+ File.separator + "yigo_" + dsn + "_" + port + StringCodec.decode("206937287011"));
							if (licFile.exists()) {
								String lastLine = LicenseCheck4.readLastLine(licFile);
								if (!StringUtil.isBlankOrNull(lastLine)) {
									BigInteger bigInt = new BigInteger(lastLine);
									registration.licenseKey = StringCodec
											.toText(ModPowCipher16.encrypt(bigInt));
									int idx = registration.licenseKey.indexOf("-");
									if (idx < 0) {
										throw MachineIdentifier2.createRegistrationError();
									}
									registration.licenseType = registration.licenseKey.substring(0,
											idx);
									isU = registration.licenseType.startsWith("U");
								} else {
									isU = false;
								}
							} else {
								isU = false;
							}
						} else {
							isU = registration.licenseType.startsWith("U");
						}
						// Types starting with "U" go straight to the user count. Other types must
						// first pass LicenseChecker85.verifyLicense, and the check ends without a
						// verdict if the DBM is then null.
						if (isU) {
							checkRegisteredUsers(context, reg, regUserLimit, regChecked, conChecked);
						} else {
							LicenseChecker85 fc = new LicenseChecker85();
							if (!fc.verifyLicense(context)) {
								throw MachineIdentifier2.createFileCheckError();
							}
							if (context.getDBM() == null) {
								return;
							}
							checkRegisteredUsers(context, reg, regUserLimit, regChecked, conChecked);
						}
					} else {
						checkRegisteredUsers(context, reg, regUserLimit, regChecked, conChecked);
					}
				}
			} else {
				String cloudHub;
				ResourceBundle rb = SharedBundle.getBundle();
				if (rb.containsKey("server.cloudregisterserver")) {
					cloudHub = rb.getString("server.cloudregisterserver");
				} else {
					cloudHub = null;
				}
				userLimits: if (cloudHub != null && cloudHub.length() > 0) {
					DeserializedSettings limitKernal = LicenseLimits.forDogType(dogType);
					// No settings for this dog type set both flags and a limit of 0. If the final
					// isWithinLimit call then fails, this produces the trial-expired or auth
					// error.
					if (limitKernal == null) {
						conChecked.setValue(true);
						regChecked.setValue(true);
						regUserLimit.setValue(0);
					} else {
						int conUserCount = 0;
						// pageSize is the session limit and pageCount the operator limit, with -1
						// disabling either one. When both are set, regUserLimit ends as pageCount.
						if (limitKernal.pageSize != -1) {
							regUserLimit.setValue(limitKernal.pageSize);
							conUserCount = countLoginSessions(context);
							if (conUserCount > limitKernal.pageSize) {
								logOverConcurrency(context);
								conChecked.setValue(true);
							} else {
								// Usage is reported only while within the session limit, and
								// throwIfBlocked may then abort the check.
								MapLicenseSocketUtil.getInstance().updateUsage(context, dogType,
										conUserCount);
								MapLicenseSocketUtil.getInstance().throwIfBlocked();
							}
						}

						int regUserCount = 0;
						if (limitKernal.pageCount != -1) {
							regUserLimit.setValue(limitKernal.pageCount);
							regUserCount = countActiveOperators(context);
							if (regUserCount > limitKernal.pageCount) {
								regChecked.setValue(true);
							}
						}
						// Sends the connection string joined with the DB user, plus both counts,
						// to the register server. A count stays 0 when its limit is disabled. A
						// non-null reply is deserialized into a Throwable and thrown.
						Request cm = new ImplKeyRequest2(
								MidClassName.License_MapDogUtil, MidMethodName.checkOverOperatorNum,
								devEnv, false, cloudHub);
						String dsn = context.getEnv().getDSNWithNoPrefix();
						String connString = SharedBundle
								.getProperties("server.db." + dsn + ".url", false);
						String connUser = SharedBundle
								.getProperties("server.db." + dsn + ".user", false);
						// localhost and a second encoded host name are replaced by the first entry
						// of MachineIdentifier2.getMachineCodeList() before the string is sent.
						if (connString != null && (connString.indexOf("localhost") >= 0
								|| connString.indexOf(StringCodec.decode("227581100048964821986865")) >= 0)) {
							String ipv4 = (String) MachineIdentifier2.getMachineCodeList().get(0);
							connString = StringUtil.replaceAll(connString, "localhost", ipv4);
							connString = StringUtil.replaceAll(connString, StringCodec.decode("227581100048964821986865"), ipv4);
						}
						cm.addPara(0, connString + "_" + connUser);
						cm.addPara(1, regUserCount);
						cm.addPara(2, conUserCount);
						cm.addReturnArray();
						cm.request();
						byte[] byteArr = (byte[]) cm.getReturnValue();
						if (byteArr != null) {
							throw (Throwable) ByteUtil.toObject(byteArr);
						}
					}
				} else {
					// Same limit logic as the cloud branch, but with no remote report; the
					// registered count is skipped once sessions are over the limit.
					DeserializedSettings limitKernal = LicenseLimits.forDogType(dogType);
					if (limitKernal == null) {
						conChecked.setValue(true);
						regChecked.setValue(true);
						regUserLimit.setValue(0);
					} else {
						MBillContext ctx = context;
						if (limitKernal.pageSize != -1) {
							regUserLimit.setValue(limitKernal.pageSize);
							String sql0 = "Select Count(*) From s_login ";
							BKRowSet rs = ctx.getDBM().getResultSet(sql0);
							rs.bkFirst();
							int conUserCount = rs.bkGetInt(1);
							if (conUserCount > limitKernal.pageSize) {
								logOverConcurrency(context);
								conChecked.setValue(true);
								// over the concurrent limit: the registered user count is not checked
								break userLimits;
							} else {
								MapLicenseSocketUtil.getInstance().updateUsage(ctx, dogType,
										conUserCount);
								MapLicenseSocketUtil.getInstance().throwIfBlocked();
							}
						}

						if (limitKernal.pageCount != -1) {
							regUserLimit.setValue(limitKernal.pageCount);
							int regUserCount = countActiveOperators(ctx);
							if (regUserCount > limitKernal.pageCount) {
								regChecked.setValue(true);
							}
						}
					}
				}
				int dbType = context.getDBType();
				int dogtype1 = dogType;
				boolean dbTypeCheck = false;
				DeserializedSettings limitKernal = LicenseLimits.forDogType(dogtype1);
				if (limitKernal != null) {
					// Maps database types 0, 1, 2, 3 and 5 to one settings flag each. Any other
					// type leaves dbTypeCheck false and throws, for example type 4.
					switch (dbType) {
					case 0:
						dbTypeCheck = limitKernal.enableSsl;
						break;
					case 1:
						dbTypeCheck = limitKernal.enableCompression;
						break;
					case 2:
						dbTypeCheck = limitKernal.enableLog;
						break;
					case 3:
						dbTypeCheck = limitKernal.enableCache;
						break;
					case 5:
						dbTypeCheck = limitKernal.useProxy;
					}

					if (!dbTypeCheck) {
						BKError err = MachineIdentifier2
								.createDetailedError("" + EnumDBType.parse(Integer.valueOf(dbType)));
						err.setErrCode(-999);
						throw err;
					}
				}
				int dogtype2 = dogType;
				limitKernal = LicenseLimits.forDogType(dogtype2);
				if (limitKernal != null) {
					// remotePort serves as the maximum DSN count, and a value of 0 or less
					// disables the check. For example, DSNs "a,b,c" with a maximum of 2 throw with
					// "3 > 2".
					int maxDsnCount = limitKernal.remotePort;
					String allDsn = EnvUtil.getAllDSN();
					String[] dsns = StringUtil.split(allDsn.trim(), ",");
					int dsnCount = dsns.length;
					if (dsnCount > maxDsnCount && maxDsnCount > 0) {
						BKError errx = MachineIdentifier2
								.createDsnLimitError(dsnCount + " > " + maxDsnCount);
						errx.setErrCode(-999);
						throw errx;
					}
				}
				if (MapLicenseSocketUtil.getInstance().isActive()) {
					BKError errx = MapLicenseSocketUtil.getInstance().buildStateError();
					errx.setErrCode(-999);
					throw errx;
				}
				int dogtype3 = dogType;
				MBillContext ctx = context;
				limitKernal = LicenseLimits.forDogType(dogtype3);
				if (limitKernal != null) {
					// sessionKey is an expression evaluated in the context. A non-blank result
					// becomes the error message.
					String knownCarrierEx = limitKernal.sessionKey;
					if (!StringUtil.isBlankOrNull(knownCarrierEx)) {
						Object expId = ctx.evaluate(knownCarrierEx, "");
						if (!StringUtil.isBlankOrNull("" + expId)) {
							BKError errx = MachineIdentifier2.createStacklessError("" + expId);
							errx.setErrCode(-999);
							throw errx;
						}
					}
				}
				prodAuth = checkProductAuthorization(context, dogType);
			}
			long ms2 = System.currentTimeMillis();
			DebugUtil.error("check cost time : " + (ms2 - ms1) + "ms");
			if (!conChecked.getValue() && !regChecked.getValue() || prodAuth) {
				checkMarker = 798;
				return;
			}
			int maxUsers = regUserLimit.getValue();
			LicenseCheck4 record = null;
			if (context.getDBM().isExistTable("s_Registration")) {
				record = new LicenseChecker59();
			} else {
				record = new LicenseCheck4(context);
			}
			// The record's isWithinLimit has the final say. If it returns true, the method returns
			// without setting checkMarker. Otherwise the error is chosen in order: a limit of 0
			// gives the trial-expired error (auth error for dog type -1), then regChecked, then
			// conChecked, then a generic licence error.
			if (!record.isWithinLimit(context)) {
				if (maxUsers == 0) {
					BKError errx;
					if (dogType != -1) {
						errx = MachineIdentifier2.createTrialExpiredError();
					} else {
						errx = MachineIdentifier2.createAuthError();
					}
					errx.setErrCode(-999);
					throw errx;
				} else if (regChecked.getValue()) {
					BKError errx = MachineIdentifier2.createSetupError();
					errx.setErrCode(-999);
					throw errx;
				} else if (conChecked.getValue()) {
					BKError errx = MachineIdentifier2.createSetupErrorAlt();
					errx.setErrCode(-999);
					throw errx;
				} else {
					BKError errx = MachineIdentifier2.createLicenseError();
					errx.setErrCode(-999);
					throw errx;
				}
			}
			return;
		} catch (Throwable e) {
			// Every failure leaves here with an empty stack trace. RuntimeExceptions are rethrown
			// as they are, and anything else is wrapped in a traceless RuntimeException.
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

	private static int readDogType() {
		// The file path comes from the yigo.dog.file property, defaulting to "dog" under the
		// server path. A missing file returns -1, selecting the licence-file path.
		String filePath = System.getProperty("yigo.dog.file");
		if (StringUtil.isBlankOrNull(filePath)) {
			filePath = SharedBundle.getServerPath() + File.separator + "dog";
		}
		File file = new File(filePath);
		if (!file.exists() && !file.isFile()) {
			return -1;
		}
		String dog = null;
		try {
			dog = FileUtils.readFileToString(file, "utf-8");
		} catch (IOException e1) {
			throw new RuntimeException("文件dog不正确或其它问题,请将dog文件发给软件支持人员.");
		}
		// Everything after the "[Type]\r\ntype=" header must parse as an int. "[Type]\r\ntype=3"
		// gives 3, but a trailing newline after the digits makes parseInt fail and throws.
		String title = "[Type]\r\ntype=";
		int idx = dog.indexOf(title);
		if (idx == -1) {
			throw new RuntimeException("文件dog不正确或其它问题,请将dog文件发给软件支持人员.");
		} else {
			int type;
			try {
				type = Integer.parseInt(dog.substring(idx + title.length()));
				return type;
			} catch (Throwable e) {
				throw new RuntimeException("文件dog不正确或其它问题,请将dog文件发给软件支持人员.");
			}
		}
	}

	private static void checkRegisteredUsers(MBillContext context, LicenseCheck4 lic4, RefParameter<Integer> regUserLimit, RefParameter<Boolean> regChecked, RefParameter<Boolean> conChecked) {
		LicenseCheck4 registration1 = lic4;
		MBillContext ctx1 = context;
		// The handler's checkLicense result is the limit. Without unlimitedFlag it is compared
		// with active operators; with it, against login sessions. For example, a limit of 10 with
		// 12 operators sets regChecked.
		int regUserCount = registration1.checkLicense(ctx1);
		regUserLimit.setValue(regUserCount);
		if (!lic4.unlimitedFlag) {
			int regUserCount1 = countActiveOperators(ctx1);
			if (regUserCount1 > regUserCount) {
				regChecked.setValue(true);
			}
		} else {
			int conUserCount = countLoginSessions(ctx1);
			if (conUserCount > regUserCount) {
				conChecked.setValue(true);
			}
		}
	}

	private static void logOverConcurrency(MBillContext context) {
		try {
			// Writes each s_login row to the error log as column[value] pairs separated by tabs,
			// one row per line. Any failure is swallowed, so logging never changes the verdict.
			String sql = "Select * From s_login ";
			BKRowSet rs = context.getDBM().getResultSet(sql);
			int count = rs.bkSize();
			rs.bkFirst();
			String allSession = "";
			ResultSetMetaData metaData = rs.getMetaData();
			while (!rs.bkIsAfterLast()) {
				for (int i = 1; i <= metaData.getColumnCount(); i++) {
					allSession = allSession + metaData.getColumnName(i) + "["
							+ rs.bkGetString(i) + "]\t";
				}
				allSession += "\n";
				rs.bkNext();
			}
			DebugUtil.error("当前并发数为" + count + ",超出并发用户数：\n" + allSession);
		} catch (Throwable t) {
		}
	}

	@SneakyThrows
	private static boolean checkProductAuthorization(MBillContext context, int dogType) {
		// Returns false when there are no settings or both product maps are null. Otherwise it
		// throws on the first product over its limit and returns true only after every check
		// passes.
		DeserializedSettings limitKernal = LicenseLimits.forDogType(dogType);
		if (limitKernal == null) {
			return false;
		}
		Map<String, Integer> productSessionMap = limitKernal.routeMap;
		Map<String, Integer> productUserMap = limitKernal.aliasMap;
		if (productSessionMap == null && productUserMap == null) {
			return false;
		} else {
			if (productSessionMap != null) {
				// routeMap gives each product's allowed concurrent sessions, counted from
				// S_ProductLogin by product code.
				String sql = "select count(sessionID) from S_ProductLogin where productCode=?";
				Iterator productIterator = productSessionMap.keySet().iterator();
				while (productIterator.hasNext()) {
					String product = (String) productIterator.next();
					BKRowSet rs = ProductLoginInitDatabase.INSTANCE.getPrepareResultSet(context, sql,
							new Object[] { product });
					rs.bkFirst();
					int count = rs.bkGetInt(1);
					int maxCount = ((Integer) productSessionMap.get(product));
					if (count > maxCount) {
						BKError err = MachineIdentifier2
								.createStacklessError("产品" + product + "的可用并发用户数为" + maxCount
										+ "，现已用完，请等待其它用户退出或和供应商联系购买更多用户。");
						err.setErrCode(-999);
						throw err;
					}
				}
			}
			// Active operators holding a role bound to the product. When GP_ROLEROLE exists, a
			// clause is added that needs the product code a second time, hence the two-element
			// argument array.
			String sql_roleserial = "select distinct OptID from GP_OptRole where roleID in (select roleID from SCM_RoleProduct where productCode=?) and OptID in (select ID from GP_Operator where status = 0 or status = 1)";
			boolean supportRole = context.getDBM().isExistTable("GP_ROLEROLE");
			if (supportRole) {
				sql_roleserial = sql_roleserial
						+ " or roleID in (select GP_RoleRole.roleID from GP_RoleRole join SCM_RoleProduct on GP_RoleRole.subRoleID = SCM_RoleProduct.roleID where productCode=?)";
			}
			Env env;
			Object[] arguList;
			if (productUserMap != null) {
				env = context.getEnv();
				// Sessions with an ID of 0 or less, operator 1, or user "administrator" skip the
				// registered-user check per product.
				if (env.getSessionID() <= 0 || env.getOperatorID() == 1
						|| env.getUserCode().equalsIgnoreCase("administrator")) {
					// skip
				}else {
				
					Iterator productIterator = productUserMap.keySet().iterator();
					while (productIterator.hasNext()) {
						String product = (String) productIterator.next();
						if (supportRole) {
							arguList = new Object[] { product, product };
						} else {
							arguList = new Object[] { product };
						}
						BKRowSet rs = context.getDBM().getPrepareResultSet(sql_roleserial,
								arguList);
						int activeCount = rs.bkSize();
						int maxCount = ((Integer) productUserMap.get(product));
						if (activeCount > maxCount) {
							// Over the limit, the message lists the matching operator codes
							// separated by full-width commas, then the total, then operator 1's
							// code (or "Administrator" when that row is absent).
							String sql2 = "select code from GP_Operator where ID in (" + sql_roleserial
									+ ")";
							BKRowSet rs1 = context.getDBM().getPrepareResultSet(sql2, arguList);
							StringBuilder users = (new StringBuilder(1024)).append("产品").append(product)
									.append("的可注册用户数为").append(maxCount).append("，现已注册");
							boolean isfirst = true;
							Iterator userIterator = rs1.getAllBookmark().iterator();
							for (; userIterator.hasNext(); users.append(rs1.bkGetObject((BKBookmark) userIterator.next(), 1))) {
								if (isfirst) {
									isfirst = false;
								} else {
									users.append("，");
								}
							}
							users.append("共计").append(activeCount).append("位注册用户，请使用");
							BKRowSet rs2 = context.getDBM()
									.getResultSet("select code from GP_Operator where ID=1");
							if (rs2.bkFirst()) {
								users.append(rs2.bkGetString(1));
							} else {
								users.append("Administrator");
							}
							users.append("用户登录，修改用户权限，或和供应商联系购买更多用户。");
							BKError err = MachineIdentifier2.createStacklessError(users.toString());
							err.setErrCode(-999);
							throw err;
						}
					}
				}
			}

			// Product codes the current session is logged into.
			String sql = "select productCode from S_ProductLogin where sessionID=?";
			env = context.getEnv();
			BKRowSet rs = ProductLoginInitDatabase.INSTANCE.getPrepareResultSet(context, sql,
					new Object[] { env.getSessionID() });
			if (productUserMap != null) {
				String sql_opt = "select distinct productCode from SCM_RoleProduct where roleID in (select roleID from GP_OptRole where optID=?)";
				if (supportRole) {
					sql_opt = sql_opt
							+ " or roleID in (select subRoleID from GP_RoleRole where roleID in (select roleID from GP_OptRole where optID=?))";
				}
				int optID = env.getOperatorID();
				if (supportRole) {
					arguList = new Object[] { optID, optID };
				} else {
					arguList = new Object[] { optID };
				}
				// Each logged-in product must appear among the products of the operator's roles,
				// otherwise an S_ProductLogin error is thrown.
				BKRowSet rsOpt = context.getDBM().getPrepareResultSet(sql_opt, arguList);
				Iterator loginIterator = rs.getAllBookmark().iterator();
				while (loginIterator.hasNext()) {
					BKBookmark bk = (BKBookmark) loginIterator.next();
					String product = (String) rs.bkGetObject(bk, 1);
					BKBookmark[] rowIndices = rsOpt.fastFilter(
							new IndexFilter[] { new IndexFilter("productCode", product) }, (String) null);
					if (rowIndices == null || rowIndices.length == 0) {
						BKError err = MachineIdentifier2.createStacklessError(
								"系统表S_ProductLogin错误，建议重启服务。若重启服务无效，请和示例软件供应商联系。");
						err.setErrCode(-999);
						throw err;
					}
				}
			}
			// Each logged-in product must be a key of at least one of the two maps, otherwise it
			// is reported as unauthorized.
			Iterator loginRows = rs.getAllBookmark().iterator();
			while (loginRows.hasNext()) {
				BKBookmark bk = (BKBookmark) loginRows.next();
				String product = (String) rs.bkGetObject(bk, 1);
				if ((productSessionMap == null || !productSessionMap.containsKey(product))
						&& (productUserMap == null || !productUserMap.containsKey(product))) {
					BKError err = MachineIdentifier2.createStacklessError("产品" + product + "未授权，请和供应商联系。");
					err.setErrCode(-999);
					throw err;
				}
			}
			return true;
		}
	}
}
