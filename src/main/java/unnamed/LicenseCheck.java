/*
 * Enforces licence limits for a bill context by comparing database counts, such as logged-in
 * sessions, active operators, data sources and per-product logins, with limits read from a local
 * licence file or from registry settings chosen by a "dog" file. The three public check methods
 * sample calls and pass them to doCheck. doCheck picks one of two paths: the local licence-file
 * path when readDogType returns -1, and otherwise the registry path, which may also ask a remote
 * server configured as server.cloudregisterserver. Exceeded limits are first recorded in
 * RefParameter flags and are only turned into a thrown error after a second checker's checkLicense
 * fails. The static verifyState is shared by every call, so once one check passes, later unforced
 * checks return at once.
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

import lombok.SneakyThrows;

import org.apache.commons.io.FileUtils;

public final class LicenseCheck {
	// becomes 815 once a check has passed; unforced checks are skipped from then on
	private static int verifyState = 813;

	/**
	 * Development environment passed to the remote LazyRequest that the registry path sends to the
	 * cloud register server.
	 */
	private static final Env devEnv;

	static {
		try {
			ByteUtil.toBytes(new BKError(10, "ReadDog", "超出最大注册用户数"));
			ByteUtil.toBytes(new BKError(11, "ReadDog", "超出最大并发用户数"));
		} catch (Throwable localThrowable) {
		}
		new ConcurrentHashMap<>();
		devEnv = new DevEnv();
	}

	LicenseCheck() {
	}

	/**
	 * Runs an unforced check only when the context's hash code leaves remainder 30 modulo 815.
	 * Otherwise it runs a forced check, which ignores verifyState, when
	 * ActionThrottle.isThrottled10Min("s_Registration") returns true.
	 */
	public static void checkByHash(MBillContext billContext) {
		int hash = billContext.hashCode();
		if (hash % 815 == 30)
			doCheck(billContext, false);
		else if (ActionThrottle.isThrottled10Min("s_Registration"))
			doCheck(billContext, true);
	}

	/**
	 * Same sampling as checkByHash, but the value tested is the first int from a Random seeded
	 * with 10000, checked against remainder 21.
	 */
	public static void checkByRandom(MBillContext billContext) {
		Random r = new Random(10000L);
		int rn = r.nextInt();
		if (rn % 815 == 21)
			doCheck(billContext, false);
		else if (ActionThrottle.isThrottled10Min("s_Registration"))
			doCheck(billContext, true);
	}

	/**
	 * Same sampling as checkByHash, using System.nanoTime modulo 815 against remainder 42.
	 */
	public static void checkByNanoTime(MBillContext billContext) {
		long time = System.nanoTime();
		if (time % 815L == 42L)
			doCheck(billContext, false);
		else if (ActionThrottle.isThrottled10Min("s_Registration"))
			doCheck(billContext, true);
	}

	@SneakyThrows
	private static LicenseChecker31 createHandler(MBillContext context, int dogType) {
		LicenseChecker31 handler;
		if (dogType == -2)
			handler = new LicenseChecker39();
		else if (context.getDBM().isExistTable("s_Registration")) {
			handler = new BillUsageChecker();
		} else
			handler = new LicenseChecker31(context);
		return handler;
	}

	@SneakyThrows
	private static int countOperators(MBillContext context) {
		BKRowSet rs = context.getDBM()
				.getResultSet("Select Count(*) as count from gp_operator where id<>-1 And (status = 0 or status = 1)");
		rs.bkFirst();
		return rs.bkGetInt(1);
	}

	@SneakyThrows
	private static int countLogins(MBillContext context) {
		BKRowSet rs = context.getDBM()
				.getResultSet("Select Count(*) as count From s_login ");
		rs.bkFirst();
		return rs.bkGetInt(1);
	}

	/**
	 * Flow: skip if already verified and not forced, guard the environment, read the dog type, run
	 * the file path or the registry path to set the limit flags, then convert the flags into an
	 * error or mark the state as verified.
	 */
	private static void doCheck(MBillContext context, boolean isForced) {
		if ((verifyState == 815) && (!isForced))
			return;
		try {
			// Returns quietly, without changing verifyState, when there is no environment, no DSN
			// or no database manager; a failure while probing these is printed and also returns.
			if ((context.getEnv() == null) || (StringUtil.isBlankOrNull(context.getEnv().getDSNWithNoPrefix())) || (context.getDBM() == null))
				return;
		} catch (Throwable ex) {
			ex.printStackTrace();
			return;
		}
		RefParameter<Integer> licWidth = new RefParameter<>();
		RefParameter<Boolean> exceedsConcurrent = new RefParameter<>();
		RefParameter<Boolean> exceedsOperators = new RefParameter<>();
		exceedsConcurrent.setValue(false);
		exceedsOperators.setValue(false);
		boolean skipLimits = false;
		// -1 means no dog file was found and selects the local licence path; any other value is
		// used as the key into LicenseRegistry.
		int dogType = readDogType();
		try {
			long start = System.currentTimeMillis();
			// The property key is decoded at runtime, and the value is lower-cased so it can be
			// used in the contains test of the else branch below.
			String systemProperty = System.getProperty(StringDecryptor.decodeText("3490134879492992357")).toLowerCase();
			if (dogType == -1) {
				File licFile = new File(SysFileBank.getConfigBillDirectory("") + File.separator + "yigo.lic");
				if (licFile.exists()) {
					// When yigo.lic exists in the config bill directory, LicenseChecker39 must
					// first accept the bill rows, or a configuration mismatch error is thrown.
					LicenseChecker39 ct39 = new LicenseChecker39();
					if (!ct39.countBillRows(context))
						throw MachineLicenseUtil2.configMismatchError("");
					LicenseChecker31 ct31 = createHandler(context, -2);
					licWidth.setValue(Integer.valueOf(ct31.verifyLicense(context)));
					// A width of -1 from verifyLicense means no concurrent limit, so the s_login
					// count is skipped.
					if (licWidth.getValue() != -1) {
						BKRowSet rs = context.getDBM().getResultSet("Select Count(*) From s_login ");
						rs.bkFirst();
						int pos = rs.bkGetInt(1);
						if (pos > licWidth.getValue()) {
							logConcurrentUsers(context);
							exceedsConcurrent.setValue(true);
						}
					}
				} else {
					LicenseChecker31 ct31 = createHandler(context, dogType);
					if (systemProperty.contains(StringDecryptor.decodeText("3492375958901454707"))) {
						boolean isUnlimited;
						// With no licence type loaded, the type is recovered from the last line of
						// a per-DSN, per-port file under the server path: the line is parsed as a
						// BigInteger, passed through RsaTransformer, and turned back into text.
						// The part before the first "-" becomes the type; for example "UX-123"
						// gives type "UX", which counts as unlimited.
						if (StringUtil.isBlankOrNull(ct31.licenseType)) {
							int port = context.getServerPort();
							String dsn = context.getEnv().getDSNWithNoPrefix();
							LicenseChecker31.backupLicenseFile(dsn, port);
							File f = new File(SPM.getServerPath() + File.separator + "yigo_" + dsn + "_" + port + StringDecryptor.decodeText("206937287011"));
							String content;
							if ((f.exists()) && (!StringUtil.isBlankOrNull(content = LicenseChecker31.readLastLine(f)))) {
								ct31.licenseText = StringDecryptor.bigIntegerToText(RsaTransformer.transform(new BigInteger(content)));
								int p = ct31.licenseText.indexOf("-");
								if (p < 0)
									throw MachineLicenseUtil2.dongleError();
								ct31.licenseType = ct31.licenseText.substring(0, p);
								isUnlimited = ct31.licenseType.startsWith("U");
							} else {
								isUnlimited = false;
							}
						} else {
							isUnlimited = ct31.licenseType.startsWith("U");
						}
						// Only licences whose type does not start with "U" must also pass
						// LicenseChecker51's verification.
						if (!isUnlimited) {
							LicenseChecker51 checker51 = new LicenseChecker51();
							if (!checker51.verify(context))
								throw MachineLicenseUtil2.fileCheckError();
							// Returns without marking verified if the database manager is gone
							// after LicenseChecker51 ran.
							if (context.getDBM() == null)
								return;
						}
						checkUsage(context, ct31, licWidth, exceedsOperators, exceedsConcurrent);
					} else {
						checkUsage(context, ct31, licWidth, exceedsOperators, exceedsConcurrent);
					}
				}
			} else {
				ResourceBundle bundle = SharedBundle.getBundle();
				String url = null;
				if (bundle.containsKey("server.cloudregisterserver")) {
					url = bundle.getString("server.cloudregisterserver");
				}
				// A non-empty server.cloudregisterserver value makes the registry path also report
				// the counts to that server.
				boolean isBp = (url != null) && (url.length() > 0);
				RemoteSettings info;
				if (isBp) {
					info = LicenseRegistry.getSettings(dogType);
					// Missing settings set both exceeded flags and a width of 0, which leads to a
					// trial error at the end unless checkLicense passes.
					if (info == null) {
						exceedsConcurrent.setValue(true);
						exceedsOperators.setValue(true);
						licWidth.setValue(0);
					} else {
						int counter = 0;
						if (info.width != -1) {
							licWidth.setValue(Integer.valueOf(info.width));
							// Usage is reported through MapLicenseSocketUtil only while the
							// session count is within the limit; throwIfBlocked may then abort the
							// check.
							if ((counter = countLogins(context)) > info.width) {
								logConcurrentUsers(context);
								exceedsConcurrent.setValue(true);
							} else {
								MapLicenseSocketUtil.getInstance().updateUsage(context, dogType, counter);
								MapLicenseSocketUtil.getInstance().throwIfBlocked();
							}
						}
						int operators = 0;
						if (info.height != -1) {
							// licWidth is overwritten with the operator limit, so when both limits
							// are set the width used at the end is the operator one.
							licWidth.setValue(Integer.valueOf(info.height));
							if ((operators = countOperators(context)) > info.height) {
								exceedsOperators.setValue(true);
							}
						}
						// counter and operators are still 0 here when their limit is -1, and those
						// zeros are what gets sent.
						Request req = new LazyRequest(MidClassName.License_MapDogUtil,
								MidMethodName.checkOverOperatorNum, devEnv, false, url);

						String dsn = context.getEnv().getDSNWithNoPrefix();
						String dburl = SharedBundle.getProperties("server.db." + dsn + ".url", false);
						String dbuser = SharedBundle.getProperties("server.db." + dsn + ".user", false);
						// A local database URL is rewritten to use the first entry from
						// listMacAddresses, so the remote side gets a key for the machine and not
						// just "localhost".
						if ((dburl != null) && ((dburl.indexOf("localhost") >= 0) || (dburl.indexOf(StringDecryptor.decodeText("227581100048964821986865")) >= 0))) {
							String cur = (String) MachineLicenseUtil2.listMacAddresses().get(0);
							dburl = StringUtil.replaceAll(StringUtil.replaceAll(dburl, "localhost", cur),
									StringDecryptor.decodeText("227581100048964821986865"), cur);
						}
						req.addPara(0, dburl + "_" + dbuser);
						req.addPara(1, Integer.valueOf(operators));
						req.addPara(2, Integer.valueOf(counter));
						req.addReturnArray();
						req.request();

						// A non-null reply is a serialized Throwable from the server, and it is
						// thrown as it is.
						byte[] b = (byte[]) req.getReturnValue();
						if (b != null) {
							Throwable ex = (Throwable) ByteUtil.toObject(b);
							throw ex;
						}
					}
				} else {
					info = LicenseRegistry.getSettings(dogType);
					if (info == null) {
						exceedsConcurrent.setValue(true);
						exceedsOperators.setValue(true);
						licWidth.setValue(0);
					} else {
						localCheck: {
							if (info.width != -1) {
								licWidth.setValue(Integer.valueOf(info.width));
								BKRowSet rs = context.getDBM().getResultSet("Select Count(*) From s_login ");
								rs.bkFirst();
								int counter = rs.bkGetInt(1);
								if (counter > info.width) {
									logConcurrentUsers(context);
									exceedsConcurrent.setValue(true);
									// operator limit is not checked once the concurrent limit is exceeded
									break localCheck;
								}
								MapLicenseSocketUtil.getInstance().updateUsage(context, dogType, counter);
								MapLicenseSocketUtil.getInstance().throwIfBlocked();
							}
							if (info.height != -1) {
								licWidth.setValue(Integer.valueOf(info.height));
								int operators = countOperators(context);
								if (operators > info.height) {
									exceedsOperators.setValue(true);
								}
							}
						}
					}
				}
				// Each database-type code maps to one flag in the settings. Any code not listed
				// leaves allowed false, so the check fails with an invalid-key error naming the
				// type.
				int dbType = context.getDBType();
				boolean allowed = false;
				if ((info = LicenseRegistry.getSettings(dogType)) != null) {
					switch (dbType) {
					case 2:
						allowed = info.enabled;
						break;
					case 0:
						allowed = info.readOnly;
						break;
					case 1:
						allowed = info.required;
						break;
					case 5:
						allowed = info.compressed;
						break;
					case 3:
						allowed = info.visible;
						break;
					default:
						break;
					}

					if (!allowed) {
						BKError error = MachineLicenseUtil2.invalidKeyError(""
								+ EnumDBType.parse(Integer.valueOf(dbType)));
						error.setErrCode(-999);
						throw error;
					}
				}
				if ((info = LicenseRegistry.getSettings(dogType)) != null) {
					int sIndex = info.sortIndex;
					String allDSN = EnvUtil.getAllDSN();
					String[] arr = StringUtil.split(allDSN.trim(), ",");
					// sortIndex is the number of DSNs allowed, and 0 or less disables the limit.
					// For example, DSNs "a,b,c" with sortIndex 2 throw "3 > 2".
					if ((arr.length > sIndex) && (sIndex > 0)) {
						BKError error = MachineLicenseUtil2.dsnLimitError(arr.length + " > " + sIndex);
						error.setErrCode(-999);
						throw error;
					}
				}
				if (MapLicenseSocketUtil.getInstance().isActive()) {
					BKError error = MapLicenseSocketUtil.getInstance().buildStateError();
					error.setErrCode(-999);
					throw error;
				}
				if ((info = LicenseRegistry.getSettings(dogType)) != null) {
					String clause;
					// serverAddress is evaluated as an expression in the bill context, and any
					// non-blank result becomes the error message.
					if (!StringUtil.isBlankOrNull(clause = info.serverAddress)) {
						String result;
						if (!StringUtil.isBlankOrNull(result = "" + context.evaluate(clause, ""))) {
							BKError error = MachineLicenseUtil2.newError(result);
							error.setErrCode(-999);
							throw error;
						}
					}
				}
				// Only the registry path sets skipLimits; it is true only when checkProducts had
				// product limits and all of them passed, which cancels the generic limit errors
				// below.
				skipLimits = checkProducts(context, dogType);
			}
			long end = System.currentTimeMillis();
			DebugUtil.error("check cost time : " + (end - start) +

					"ms");
			// Exceeded limits become an error only when a freshly chosen checker's checkLicense
			// also fails. Priority is: width 0 gives a trial error, then exceeded operators, then
			// exceeded sessions, then an invalid-licence error.
			if (((exceedsConcurrent.getValue()) || (exceedsOperators.getValue())) && (!skipLimits)) {
				int width = licWidth.getValue();
				LicenseChecker31 ct31;
				if (context.getDBM().isExistTable("s_Registration")) {
					ct31 = new BillUsageChecker();
				} else
					ct31 = new LicenseChecker31(context);
				if (!ct31.checkLicense(context)) {
					if (width == 0) {
						BKError error;
						if (dogType == -1) {
							error = MachineLicenseUtil2.trialError();
						} else {
							error = MachineLicenseUtil2.trialExpiredError();
						}
						error.setErrCode(-999);
						throw error;
					}
					if ((exceedsOperators.getValue())) {
						BKError error = MachineLicenseUtil2.versionError();
						error.setErrCode(-999);
						throw error;
					}
					if ((exceedsConcurrent.getValue())) {
						BKError error = MachineLicenseUtil2.platformError();
						error.setErrCode(-999);
						throw error;
					}
					BKError error = MachineLicenseUtil2.invalidLicenseError();
					error.setErrCode(-999);
					throw error;
				}
			} else {
				verifyState = 815;
			}
		} catch (Throwable ex) {
			// Stack traces are cleared before rethrowing. Checked throwables are wrapped in a
			// RuntimeException whose trace is cleared too.
			ex.setStackTrace(new StackTraceElement[0]);
			if ((ex instanceof RuntimeException)) {
				throw ((RuntimeException)ex);
			}
			Throwable t = new RuntimeException(ex);
			t.setStackTrace(new StackTraceElement[0]);
			throw ((RuntimeException)t);
		}
	}

	/**
	 * Dog file path comes from the yigo.dog.file system property, or from "dog" under the server
	 * path; a missing file gives -1.
	 */
	private static int readDogType() {
		String path = System.getProperty("yigo.dog.file");
		if (StringUtil.isBlankOrNull(path))
			path = SharedBundle.getServerPath() + File.separator + "dog";
		File f = new File(path);
		if ((!f.exists()) && (!f.isFile())) {
			return -1;
		}
		String content;
		try {
			content = FileUtils.readFileToString(f, "utf-8");
		} catch (IOException localIOException) {
			throw new RuntimeException("文件dog不正确或其它问题,请将dog文件发给软件支持人员.");
		}
		String prefix = "[Type]\r\ntype=";
		int pos = content.indexOf(prefix);
		if (pos == -1)
			throw new RuntimeException("文件dog不正确或其它问题,请将dog文件发给软件支持人员.");
		try {
			// Everything after "type=" up to the end of the file is parsed, so "[Type]\r\ntype=3"
			// gives 3. Any trailing text, even a line break, makes parsing fail, and that ends in
			// the same RuntimeException as a missing prefix.
			return Integer.parseInt(content.substring(pos + prefix.length()));
		} catch (Throwable ex) {
		}
		throw new RuntimeException("文件dog不正确或其它问题,请将dog文件发给软件支持人员.");
	}

	/**
	 * Sets licWidth from verifyLicense. It then tests the operator count when the checker is not
	 * unlimited, and the session count otherwise. For example, a width of 20 with 25 active
	 * operators sets exceedsOperators.
	 */
	private static void checkUsage(MBillContext context, LicenseChecker31 ct31, RefParameter<Integer> licWidth, RefParameter<Boolean> exceedsOperators, RefParameter<Boolean> exceedsConcurrent)
	{
		licWidth.setValue(Integer.valueOf(ct31.verifyLicense(context)));
		int usage;
		if (!ct31.unlimited) {
			usage = countOperators(context);
			if (usage > licWidth.getValue()) {
				exceedsOperators.setValue(true);
			}
		} else {
			usage = countLogins(context);
			if (usage > licWidth.getValue()) {
				exceedsConcurrent.setValue(true);
			}
		}
	}

	/**
	 * Logs every s_login row as column[value] pairs separated by tabs, one line per row, together
	 * with the row count; any failure is swallowed so that logging never stops the check.
	 */
	private static void logConcurrentUsers(MBillContext context) {
		try {
			BKRowSet bkrowset = context.getDBM().getResultSet("Select * From s_login ");
			int count = bkrowset.bkSize();
			bkrowset.bkFirst();
			String info = "";
			ResultSetMetaData rsmd = bkrowset.getMetaData();
			while (!bkrowset.bkIsAfterLast()) {
				for (int i = 1; i <= rsmd.getColumnCount(); i++)
					info = info + rsmd.getColumnName(i) + "[" + bkrowset.bkGetString(i) + "]\t";
				info = info + "\n";
				bkrowset.bkNext();
			}
			DebugUtil.error("当前并发数为" + count + ",超出并发用户数：\n" + info);
		} catch (Throwable localThrowable) {
		}
	}

	@SneakyThrows
	private static boolean checkProducts(MBillContext context, int dogType) {
		RemoteSettings info;
		if ((info = LicenseRegistry.getSettings(dogType)) == null)
			return false;
		Map<String, Integer> cc = info.paramMap;
		Map<String, Integer> rc = info.extraMap;
		if ((cc == null) && (rc == null)) {
			return false;
		}

		if (cc != null) {
			String sqlCheckPl = "select count(sessionID) from S_ProductLogin where productCode=?";
			for (String pc : cc.keySet()) {
				// Counts the sessions logged into each product in S_ProductLogin and throws when
				// the count is above that product's limit.
				BKRowSet rowSet = ProductLoginInitDatabase.INSTANCE.getPrepareResultSet(context, sqlCheckPl,new Object[] { pc });
				rowSet.bkFirst();
				int curCount = rowSet.bkGetInt(1);
				int maxCount = ((Integer)cc.get(pc)).intValue();
				if (curCount > maxCount) {
					BKError error = MachineLicenseUtil2.newError("产品" + pc + "的可用并发用户数为" + maxCount + "，现已用完，请等待其它用户退出或和供应商联系购买更多用户。");

					error.setErrCode(-999);
					throw error;
				}
			}
		}

		boolean bb = context.getDBM().isExistTable("GP_ROLEROLE");
		Env env;
		// The registered-operator check is skipped for sessions with an id of 0 or less, for
		// operator id 1 and for the user code administrator.
		if ((rc != null) && ((env = context.getEnv()).getSessionID() > 0) &&
				(env.getOperatorID() != 1) && (!env.getUserCode().equalsIgnoreCase("administrator"))) {
			String sqlCheckReg = "select distinct OptID from GP_OptRole where roleID in (select roleID from SCM_RoleProduct where productCode=?) and OptID in (select ID from GP_Operator where status = 0 or status = 1)";
			if (bb) {
				// When GP_ROLEROLE exists, operators who reach the product through a sub-role are
				// counted as well, and productCode is bound a second time.
				sqlCheckReg = sqlCheckReg + " or roleID in (select GP_RoleRole.roleID from GP_RoleRole join SCM_RoleProduct on GP_RoleRole.subRoleID = SCM_RoleProduct.roleID where productCode=?)";
			}

			for (String pc : rc.keySet()) {
				Object[] args = bb ? new Object[] { pc, pc } : new Object[] { pc };
				BKRowSet regRows = context.getDBM().getPrepareResultSet(sqlCheckReg,args);
				int num = regRows.bkSize();
				int max = ((Integer)rc.get(pc)).intValue();
				if (num > max) {
					// Reuses the same counting query as a subquery to list the offending operator
					// codes in the error message, joined by "，".
					String sqlGetUsers = "select code from GP_Operator where ID in (" + sqlCheckReg + ")";
					BKRowSet users = context.getDBM().getPrepareResultSet(sqlGetUsers,args);
					StringBuilder sb = new StringBuilder(1024);
					sb.append("产品").append(pc).append("的可注册用户数为").append(max).append("，现已注册");
					boolean start = true;
					for (BKBookmark bk : users.getAllBookmark()) {
						if (start) {
							start = false;
						} else
							sb.append("，");
						Object obj = users.bkGetObject(bk, 1);
						sb.append(obj);
					}
					sb.append("共计").append(num).append("位注册用户，请使用");
					// The message tells the user to log in as the code of operator 1, or as
					// "Administrator" when that row is missing.
					BKRowSet row = context.getDBM().getResultSet("select code from GP_Operator where ID=1");
					if (row.bkFirst())
						sb.append(row.bkGetString(1));
					else {
						sb.append("Administrator");
					}
					sb.append("用户登录，修改用户权限，或和供应商联系购买更多用户。");
					BKError error = MachineLicenseUtil2.newError(sb.toString());
					error.setErrCode(-999);
					throw error;
				}
			}
		}
		String sql = "select productCode from S_ProductLogin where sessionID=?";
		Env sessionEnv = context.getEnv();
		Object[] os = { sessionEnv.getSessionID() };
		BKRowSet rs = ProductLoginInitDatabase.INSTANCE.getPrepareResultSet(context, sql,os);
		BKRowSet productReg;
		// Each product the current session is logged into must be reachable through the operator's
		// roles; if not, S_ProductLogin is reported as inconsistent.
		if (rc != null) {
			String sqlCheckReg = "select distinct productCode from SCM_RoleProduct where roleID in (select roleID from GP_OptRole where optID=?)";
			if (bb) {
				sqlCheckReg = sqlCheckReg + " or roleID in (select subRoleID from GP_RoleRole where roleID in (select roleID from GP_OptRole where optID=?))";
			}

			int opID = sessionEnv.getOperatorID();
			Object[] args = bb ? new Object[] { Integer.valueOf(opID), Integer.valueOf(opID) } : new Object[] { Integer.valueOf(opID) };
			productReg = context.getDBM().getPrepareResultSet(sqlCheckReg,args);
			for (BKBookmark bk : rs.getAllBookmark()) {
				String pc = (String)rs.bkGetObject(bk, 1);
				BKBookmark[] bks;
				if (((bks = productReg.fastFilter(new IndexFilter[] { new IndexFilter("productCode", pc) }, null)) == null) || (bks.length == 0))
				{
					BKError error = MachineLicenseUtil2.newError("系统表S_ProductLogin错误，建议重启服务。若重启服务无效，请和示例软件集团联系。");
					error.setErrCode(-999);
					throw error;
				}
			}
		}
		// Every product the session is logged into must appear as a key in at least one of the two
		// limit maps, or it is rejected as unlicensed.
		for (BKBookmark bk : rs.getAllBookmark()) {
			String pc = (String)rs.bkGetObject(bk, 1);
			if (((cc != null) && (cc.containsKey(pc))) || ((rc != null) && (rc.containsKey(pc)))) continue;
			BKError error = MachineLicenseUtil2.newError("产品" + pc + "未授权，请和供应商联系。");
			error.setErrCode(-999);
			throw error;
		}

		return true;
	}
}
