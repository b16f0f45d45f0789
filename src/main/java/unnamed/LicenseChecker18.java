/*
 * Enforces license limits for a request context and throws a -999 error when a limit is broken.
 * The public check entry points either run a check on a sampled condition or run a forced check
 * when a ten-minute throttle on s_Registration reports true; both paths call runLicenseCheck.
 * runLicenseCheck reads the dog type and takes one of two paths. With no dog file it uses a
 * license handler; otherwise it uses the LimitRegistry limits for that type. It compares those
 * limits with counts from s_login and gp_operator, then checks database type, DSN count, an
 * expression and product limits. The shared checkState lets later unforced calls skip work after a
 * check passes.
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
import java.util.Random;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import lombok.SneakyThrows;

import org.apache.commons.io.FileUtils;

/**
 * Checks the license limits (registered and concurrent users, database type,
 * data source count, products) against the dog file or the license file.
 */
public final class LicenseChecker18
{

	private static int checkState;

	/**
	 * Serialized error that recordMachineUsage returns when the summed register count is over the
	 * limit; it stays null if serialization in the static block fails.
	 */
	private static byte[] userLimitErrorBytes;

	/**
	 * Serialized error returned by recordMachineUsage when the summed current count is over the
	 * limit; it also stays null if serialization fails.
	 */
	private static byte[] concurrentLimitErrorBytes;

	/**
	 * Maps a machine code to a RangeHolder whose start is that machine's register count and whose
	 * end is its current count; recordMachineUsage sums every entry on each call.
	 */
	private static Map machineUsageMap;

	/**
	 * Environment passed to the remote request built in the cloud-registration branch.
	 */
	private static final Env devEnv = new DevEnv();

	/**
	 * The catch lets the class load even when the two error objects cannot be serialized; the map
	 * is created after the try, so it exists either way.
	 */
	static
	{
		userLimitErrorBytes = null;
		concurrentLimitErrorBytes = null;
		checkState = 500;
		try
		{
			userLimitErrorBytes = ByteUtil.toBytes(new BKError(10, "ReadDog", "超出最大注册用户数"));
			concurrentLimitErrorBytes = ByteUtil.toBytes(new BKError(11, "ReadDog", "超出最大并发用户数"));
		}
		catch (Throwable ex)
		{
		}
		machineUsageMap = new ConcurrentHashMap();
	}

	/**
	 * All state and methods are static, so this constructor only allows package-level
	 * instantiation.
	 */
	LicenseChecker18()
	{

	}

	/**
	 * Runs an unforced check when the millisecond clock modulo 502 is 16, for example at 1004016
	 * (502 × 2000 + 16). Otherwise a forced check runs only when the throttle for s_Registration
	 * reports true.
	 */
	public static void checkOnTimeMillis(MBillContext ctx)
	{
		if (System.currentTimeMillis() % 502L == 16L)
		{
			runLicenseCheck(ctx, false);
			return;
		}
		if (ActionThrottle.isThrottled10Min("s_Registration"))
			runLicenseCheck(ctx, true);
	}

	/**
	 * Java's % keeps the sign of the hash, so a negative hash code can never equal 30 and always
	 * falls through to the throttle path.
	 */
	public static void checkOnHashCode(MBillContext ctx)
	{
		int hash = ctx.hashCode();
		if (hash % 502 == 30)
		{
			runLicenseCheck(ctx, false);
			return;
		}
		if (ActionThrottle.isThrottled10Min("s_Registration"))
			runLicenseCheck(ctx, true);
	}

	/**
	 * Same pattern as checkOnTimeMillis, keyed on nextInt of a Random built with seed 10000;
	 * negative draws cannot match 21.
	 */
	public static void checkOnRandom(MBillContext ctx)
	{
		Random rand = new Random(10000L);
		int num = rand.nextInt();
		if (num % 502 == 21)
		{
			runLicenseCheck(ctx, false);
			return;
		}
		if (ActionThrottle.isThrottled10Min("s_Registration"))
			runLicenseCheck(ctx, true);
	}

	/**
	 * Uses the nanosecond timer modulo 502 against 42; otherwise it falls back to the throttled
	 * forced check.
	 */
	public static void checkOnNanoTime(MBillContext ctx)
	{
		if (System.nanoTime() % 502L == 42L)
		{
			runLicenseCheck(ctx, false);
			return;
		}
		if (ActionThrottle.isThrottled10Min("s_Registration"))
			runLicenseCheck(ctx, true);
	}

	public static void checkOnMathRandom(MBillContext ctx)
	{
		// Math.random() × 9999 truncates to 0..9998, so values 13, 515, 1017 and so on trigger an
		// unforced check.
		Double d = Double.valueOf(Math.random() * 9999D);
		int num = d.intValue();
		if (num % 502 == 13)
		{
			runLicenseCheck(ctx, false);
			return;
		}
		if (ActionThrottle.isThrottled10Min("s_Registration"))
			runLicenseCheck(ctx, true);
	}

	/**
	 * Dog type -2 selects LicenseChecker48, the handler used with the license file. Otherwise
	 * LicenseChecker30 is used when the s_Registration table exists, else LicenseChecker57 bound
	 * to ctx.
	 */
	@SneakyThrows
	private static LicenseChecker57 createLicenseHandler(MBillContext ctx, int dogType)
	{
		LicenseChecker57 license;
		if (dogType == -2)
			license = new LicenseChecker48();
		else
		if (ctx.getDBM().isExistTable("s_Registration"))
			license = new LicenseChecker30();
		else
			license = new LicenseChecker57(ctx);
		return license;
	}

	/**
	 * Counts operators other than id -1 whose status is 0 or 1. Callers compare this count with
	 * the height limit or with a non-validated handler's maximum, and set the concurrent flag.
	 */
	@SneakyThrows
	private static int countActiveOperators(MBillContext ctx)
	{
		BKRowSet rs = ctx.getDBM().getResultSet("Select Count(*) as count from gp_operator where id<>-1 And (status = 0 or status = 1)");
		rs.bkFirst();
		int count = rs.bkGetInt(1);
		return count;
	}

	/**
	 * Counts every row of s_login. Callers compare it with the width limit or a validated
	 * handler's maximum, and set the user-count flag.
	 */
	@SneakyThrows
	private static int countLoggedSessions(MBillContext ctx)
	{
		BKRowSet rs = ctx.getDBM().getResultSet("Select Count(*) as count From s_login ");
		rs.bkFirst();
		int count = rs.bkGetInt(1);
		return count;
	}

	/**
	 * forceRun bypasses only the checkState shortcut. An unforced run after a passing check
	 * returns before any work.
	 */
	private static void runLicenseCheck(MBillContext ctx, boolean forceRun)
	{
		if (checkState == 502 && !forceRun)
			return;
		try
		{
			// Without an environment, a DSN or a database manager the run ends quietly, and
			// checkState is left unchanged.
			if (ctx.getEnv() == null || StringUtil.isBlankOrNull(ctx.getEnv().getDSNWithNoPrefix()))
				return;
			if (ctx.getDBM() == null)
				return;
		}
		catch (Throwable ex)
		{
			ex.printStackTrace();
			return;
		}
		RefParameter max = new RefParameter();
		RefParameter userCountOver = new RefParameter();
		RefParameter concurrentOver = new RefParameter();
		userCountOver.setValue(Boolean.valueOf(false));
		concurrentOver.setValue(Boolean.valueOf(false));
		boolean productOK = false;
		// -1 means no dog file was found. Any other value selects the LimitRegistry path below.
		int dogType = readDogType();
		try
		{
			long st = System.currentTimeMillis();
			String propertyValue = System.getProperty(BaseCodec3.decodeBigNumber("3490134879492992357")).toLowerCase();
			if (dogType == -1)
			{
				// A license file in the config bill directory takes precedence. It must pass
				// verifyLicense before its maximum is used, and a maximum of -1 means no session
				// limit.
				File file = new File((new StringBuilder()).append(SysFileBank.getConfigBillDirectory("")).append(File.separator).append("yigo.lic").toString());
				if (file.exists())
				{
					LicenseChecker48 license = new LicenseChecker48();
					if (!license.verifyLicense(ctx))
						throw HardwareLicense.environmentMismatchError("");
					LicenseChecker57 handler = createLicenseHandler(ctx, -2);
					int intMax = handler.check(ctx);
					max.setValue(Integer.valueOf(intMax));
					if (intMax != -1)
					{
						BKRowSet rs = ctx.getDBM().getResultSet("Select Count(*) From s_login ");
						rs.bkFirst();
						if (rs.bkGetInt(1) > intMax)
						{
							logSessionTable(ctx);
							userCountOver.setValue(Boolean.valueOf(true));
						}
					}
				} else
				{
					LicenseChecker57 license = createLicenseHandler(ctx, dogType);
					if (propertyValue.contains(BaseCodec3.decodeBigNumber("3492375958901454707")))
					{
						boolean isUType;
						// When the handler carries no license type, the type is taken from the
						// last line of the registration file for this DSN and port. That line is
						// parsed as a BigInteger, passed through RsaEncryptor.encrypt and read as
						// UTF-8. The text before the first '-' is the type, so a code "U50-…"
						// gives type "U50" and isUType becomes true. A code with no '-' throws a
						// corrupt-license error.
						if (StringUtil.isBlankOrNull(license.licenseType))
						{
							int serverPort = ctx.getServerPort();
							String dsn = ctx.getEnv().getDSNWithNoPrefix();
							// The license file is backed up before the registration file is read.
							LicenseChecker57.backupLicenseFile(dsn, serverPort);
							File regFile = new File((new StringBuilder()).append(SPM.getServerPath()).append(File.separator).append("yigo_").append(dsn).append("_").append(serverPort).append(BaseCodec3.decodeBigNumber("206937287011")).toString());
							if (regFile.exists())
							{
								String s1 = LicenseChecker57.readLastLine(regFile);
								if (!StringUtil.isBlankOrNull(s1))
								{
									license.licenseCode = BaseCodec3.bigIntegerToUtf8(RsaEncryptor.encrypt(new BigInteger(s1)));
									int index = license.licenseCode.indexOf("-");
									if (index < 0)
										throw HardwareLicense.licenseCorruptError();
									license.licenseType = license.licenseCode.substring(0, index);
									isUType = license.licenseType.startsWith("U");
								} else
								{
									isUType = false;
								}
							} else
							{
								isUType = false;
							}
						} else
						{
							isUType = license.licenseType.startsWith("U");
						}
						// Types starting with "U" go straight to the count check. Any other type
						// must first pass LicenseChecker4.checkLicense, otherwise a file-integrity
						// error is thrown.
						if (isUType)
						{
							checkUserCount(ctx, license, max, concurrentOver, userCountOver);
						} else
						{
							LicenseChecker4 checker = new LicenseChecker4();
							if (!checker.checkLicense(ctx))
								throw HardwareLicense.fileIntegrityError();
							// The database manager is checked again before counting; a null here
							// ends the run without setting checkState.
							if (ctx.getDBM() == null)
								return;
							checkUserCount(ctx, license, max, concurrentOver, userCountOver);
						}
					} else
					{
						checkUserCount(ctx, license, max, concurrentOver, userCountOver);
					}
				}
			} else
			{
				countCheck:
				{
					String cloudRegUrl = null;
					ResourceBundle bundle = SharedBundle.getBundle();
					if (bundle.containsKey("server.cloudregisterserver"))
						cloudRegUrl = bundle.getString("server.cloudregisterserver");
					if (cloudRegUrl != null && cloudRegUrl.length() > 0)
					{
						SerializedFormState info = LimitRegistry.lookup(dogType);
						// With no limits for this dog type, both flags are set and max is 0. If
						// checkLicenseValid then fails, the dongle-missing error is chosen.
						if (info == null)
						{
							concurrentOver.setValue(Boolean.valueOf(true));
							userCountOver.setValue(Boolean.valueOf(true));
							max.setValue(Integer.valueOf(0));
						} else
						{
							int curCount = 0;
							// width limits s_login sessions and sets the user-count flag; height
							// limits active operators and sets the concurrent flag. A value of -1
							// skips that comparison.
							int maxRegisterCount = info.width;
							if (maxRegisterCount != -1)
							{
								max.setValue(Integer.valueOf(maxRegisterCount));
								curCount = countLoggedSessions(ctx);
								if (curCount > maxRegisterCount)
								{
									logSessionTable(ctx);
									userCountOver.setValue(Boolean.valueOf(true));
								} else
								{
									// Usage is reported only while within the limit, and
									// throwIfBlocked may raise an error here.
									MapLicenseSocketUtil.getInstance().updateUsage(ctx, dogType, curCount);
									MapLicenseSocketUtil.getInstance();
									MapLicenseSocketUtil.throwIfBlocked();
								}
							}
							int registerCount = 0;
							int maxConcurrentUsage = info.height;
							if (maxConcurrentUsage != -1)
							{
								max.setValue(Integer.valueOf(maxConcurrentUsage));
								registerCount = countActiveOperators(ctx);
								if (registerCount > maxConcurrentUsage)
									concurrentOver.setValue(Boolean.valueOf(true));
							}
							// Sends the key "url_user", the operator count and the session count
							// to the cloud register server. A non-null reply is a serialized
							// Throwable that is rethrown.
							Request request = new ImplNameRequest(MidClassName.License_MapDogUtil, MidMethodName.checkOverOperatorNum, devEnv, false, cloudRegUrl);
							String dsn = ctx.getEnv().getDSNWithNoPrefix();
							String url = SharedBundle.getProperties((new StringBuilder()).append("server.db.").append(dsn).append(".url").toString(), false);
							String user = SharedBundle.getProperties((new StringBuilder()).append("server.db.").append(dsn).append(".user").toString(), false);
							// A local host name in the database URL, or a second host text from a
							// decoded constant, is replaced by getServerHost. The key then names
							// this machine rather than a local alias.
							if (url != null && (url.indexOf("localhost") >= 0 || url.indexOf(BaseCodec3.decodeBigNumber("227581100048964821986865")) >= 0))
							{
								String server = getServerHost();
								url = StringUtil.replaceAll(url, "localhost", server);
								url = StringUtil.replaceAll(url, BaseCodec3.decodeBigNumber("227581100048964821986865"), server);
							}
							request.addPara(0, (new StringBuilder()).append(url).append("_").append(user).toString());
							request.addPara(1, Integer.valueOf(registerCount));
							request.addPara(2, Integer.valueOf(curCount));
							request.addReturnArray();
							request.request();
							byte throwable[] = (byte[]) request.getReturnValue();
							if (throwable != null)
								throw (Throwable)ByteUtil.toObject(throwable);
						}
					} else
					{
						// Same limit checks as the cloud branch, with no remote report.
						SerializedFormState info = LimitRegistry.lookup(dogType);
						if (info == null)
						{
							concurrentOver.setValue(Boolean.valueOf(true));
							userCountOver.setValue(Boolean.valueOf(true));
							max.setValue(Integer.valueOf(0));
						} else
						{
							int maxConcurrentUsage = info.width;
							if (maxConcurrentUsage != -1)
							{
								max.setValue(Integer.valueOf(maxConcurrentUsage));
								BKRowSet rs = ctx.getDBM().getResultSet("Select Count(*) From s_login ");
								rs.bkFirst();
								int feedbackCurrentCount = rs.bkGetInt(1);
								if (feedbackCurrentCount > maxConcurrentUsage)
								{
									logSessionTable(ctx);
									userCountOver.setValue(Boolean.valueOf(true));
									// Leaves the labeled block and skips the operator check,
									// because the user-count flag already fails this run.
									break countCheck;
								}
								MapLicenseSocketUtil.getInstance().updateUsage(ctx, dogType, feedbackCurrentCount);
								MapLicenseSocketUtil.getInstance();
								MapLicenseSocketUtil.throwIfBlocked();
							}
							maxConcurrentUsage = info.height;
							if (maxConcurrentUsage != -1)
							{
								max.setValue(Integer.valueOf(maxConcurrentUsage));
								int totalOperators = countActiveOperators(ctx);
								if (totalOperators > maxConcurrentUsage)
									concurrentOver.setValue(Boolean.valueOf(true));
							}
						}
					}
				}

				// Each supported database type maps to one flag: 3→firstFlag, 2→secondFlag,
				// 0→thirdFlag, 1→fourthFlag, 5→fifthFlag. Any other type leaves supported false
				// and throws.
				int dbType = ctx.getDBType();
				SerializedFormState dbInfo = LimitRegistry.lookup(dogType);
				if (dbInfo != null)
				{
					boolean supported = false;
					switch (dbType)
					{
					case 1: // '\001'
						supported = dbInfo.fourthFlag;
						break;

					case 2: // '\002'
						supported = dbInfo.secondFlag;
						break;

					case 5: // '\005'
						supported = dbInfo.fifthFlag;
						break;

					case 3: // '\003'
						supported = dbInfo.firstFlag;
						break;

					case 0: // '\0'
						supported = dbInfo.thirdFlag;
						break;
					}
					if (!supported)
					{
						BKError error = HardwareLicense.encryptError((new StringBuilder()).append("").append(EnumDBType.parse(Integer.valueOf(dbType))).toString());
						error.setErrCode(-999);
						throw error;
					}
				}
				// orderIndex is the allowed DSN count, and 0 or less disables the check. For
				// example, DSNs "a,b,c" with a count of 2 throw "3 > 2".
				SerializedFormState dsnInfo = LimitRegistry.lookup(dogType);
				if (dsnInfo != null)
				{
					int count = dsnInfo.orderIndex;
					String allDSN = EnvUtil.getAllDSN();
					allDSN = allDSN.trim();
					String dbs[] = StringUtil.split(allDSN, ",");
					if (dbs.length > count && count > 0)
					{
						BKError error = HardwareLicense.dsnCountError((new StringBuilder()).append(dbs.length).append(" > ").append(count).toString());
						error.setErrCode(-999);
						throw error;
					}
				}
				// While the socket utility reports active, its state error is thrown, so the run
				// fails.
				MapLicenseSocketUtil.getInstance();
				if (MapLicenseSocketUtil.isActive())
				{
					MapLicenseSocketUtil.getInstance();
					BKError error = MapLicenseSocketUtil.buildStateError();
					error.setErrCode(-999);
					throw error;
				}
				// The configured expression is evaluated in ctx, and any non-blank result becomes
				// the error message.
				SerializedFormState exprInfo = LimitRegistry.lookup(dogType);
				if (exprInfo != null)
				{
					String expr = exprInfo.expression;
					if (!StringUtil.isBlankOrNull(expr))
					{
						String ret = (new StringBuilder()).append("").append(ctx.evaluate(expr, "")).toString();
						if (!StringUtil.isBlankOrNull(ret))
						{
							BKError error = HardwareLicense.createError(ret);
							error.setErrCode(-999);
							throw error;
						}
					}
				}
				// checkProductLicense either throws, returns false when no product limits exist,
				// or returns true. On the dog-file-absent path productOK stays false.
				productOK = checkProductLicense(ctx, dogType);
			}
			long et = System.currentTimeMillis();
			DebugUtil.error((new StringBuilder()).append("check cost time : ").append(et - st).append("ms").toString());
			// The run passes when neither flag is set, or when the product check returned true;
			// only then is checkState set to 502.
			if (!((Boolean)userCountOver.getValue()).booleanValue() && !((Boolean)concurrentOver.getValue()).booleanValue() || productOK)
			{
				checkState = 502;
				return;
			}
			int intMax = ((Integer)max.getValue()).intValue();
			// checkLicenseValid gets the last word. If it returns true the method ends without
			// updating checkState, so a later sampled call checks again.
			if (!checkLicenseValid(ctx))
			{
				// Error choice: max 0 gives trial-expired without a dog file, or dongle-missing
				// with one. Next come the concurrent flag, then the user-count flag, then a
				// generic authentication failure.
				if (intMax == 0)
				{
					if (dogType == -1)
					{
						BKError error = HardwareLicense.trialExpiredError();
						error.setErrCode(-999);
						throw error;
					} else
					{
						BKError error = HardwareLicense.dongleMissingError();
						error.setErrCode(-999);
						throw error;
					}
				}
				if (((Boolean)concurrentOver.getValue()).booleanValue())
				{
					BKError error = HardwareLicense.keyInvalidError();
					error.setErrCode(-999);
					throw error;
				}
				if (((Boolean)userCountOver.getValue()).booleanValue())
				{
					BKError error = HardwareLicense.keyMismatchError();
					error.setErrCode(-999);
					throw error;
				} else
				{
					BKError error = HardwareLicense.authFailedError();
					error.setErrCode(-999);
					throw error;
				}
			}
		}
		catch (Throwable ex)
		{
			// Stack traces are emptied, and checked throwables are wrapped, so callers always
			// receive an unchecked exception without frames.
			ex.setStackTrace(new StackTraceElement[0]);
			if (ex instanceof RuntimeException)
				throw (RuntimeException)ex;
			RuntimeException e = new RuntimeException(ex);
			e.setStackTrace(new StackTraceElement[0]);
			throw e;
		}
		return;
	}

	/**
	 * Chooses the handler the same way as createLicenseHandler does for dog types other than -2,
	 * and returns its isWithinLimit result.
	 */
	@SneakyThrows
	public static boolean checkLicenseValid(MBillContext ctx)
	{
		LicenseChecker57 license;
		if (ctx.getDBM().isExistTable("s_Registration"))
			license = new LicenseChecker30();
		else
			license = new LicenseChecker57(ctx);
		return license.isWithinLimit(ctx);
	}

	private static int readDogType()
	{
		// The file path comes from the system property yigo.dog.file, else the file "dog" under
		// the server path.
		String filePath = System.getProperty("yigo.dog.file");
		if (StringUtil.isBlankOrNull(filePath))
			filePath = (new StringBuilder()).append(SharedBundle.getServerPath()).append(File.separator).append("dog").toString();
		File file = new File(filePath);
		if (!file.exists() && !file.isFile())
			return -1;
		String fileContentString;
		try
		{
			fileContentString = FileUtils.readFileToString(file, "utf-8");
		}
		catch (IOException ex)
		{
			throw new RuntimeException("\u6587\u4EF6dog\u4E0D\u6B63\u786E\u6216\u5176\u5B83\u95EE\u9898,\u8BF7\u5C06dog\u6587\u4EF6\u53D1\u7ED9\u8F6F\u4EF6\u652F\u6301\u4EBA\u5458.");
		}
		// Everything after the "[Type]\r\ntype=" marker must parse as one integer. So
		// "…[Type]\r\ntype=3" gives 3, while a trailing newline or further text throws the same
		// support-contact message as a read failure.
		String key = "[Type]\r\ntype=";
		int st = 0;
		if ((st = fileContentString.indexOf(key)) != -1)
		{
			try
			{
				int dogType = Integer.parseInt(fileContentString.substring(st + key.length()));
				return dogType;
			}
			catch (Throwable ex)
			{
				throw new RuntimeException("\u6587\u4EF6dog\u4E0D\u6B63\u786E\u6216\u5176\u5B83\u95EE\u9898,\u8BF7\u5C06dog\u6587\u4EF6\u53D1\u7ED9\u8F6F\u4EF6\u652F\u6301\u4EBA\u5458.");
			}
		} else
		{
			throw new RuntimeException("\u6587\u4EF6dog\u4E0D\u6B63\u786E\u6216\u5176\u5B83\u95EE\u9898,\u8BF7\u5C06dog\u6587\u4EF6\u53D1\u7ED9\u8F6F\u4EF6\u652F\u6301\u4EBA\u5458.");
		}
	}

	/**
	 * Stores the handler's maximum in max. A validated handler is measured against s_login rows,
	 * for example max 20 with 25 sessions sets the user-count flag. Otherwise active operators are
	 * compared and set the concurrent flag.
	 */
	private static void checkUserCount(MBillContext ctx, LicenseChecker57 impl, RefParameter max, RefParameter concurrentOver, RefParameter userCountOver)
	{
		int intMax = impl.check(ctx);
		max.setValue(Integer.valueOf(intMax));
		if (impl.validated)
		{
			int curCount = countLoggedSessions(ctx);
			if (curCount > intMax)
				userCountOver.setValue(Boolean.valueOf(true));
		} else
		{
			int totalOperators = countActiveOperators(ctx);
			if (totalOperators > intMax)
				concurrentOver.setValue(Boolean.valueOf(true));
		}
	}

	/**
	 * Synchronized so the insert, update and summation see one consistent map. It records this
	 * machine's counts, sums all machines, and tests the register total against height first, then
	 * the current total against width. For example, machines (10,3) and (5,4) with height 12 give
	 * 15 > 12 and return the user-limit bytes. Within limits it returns null.
	 */
	static synchronized byte[] recordMachineUsage(String machineCode, int registerCount, int currentCount, int dogType)
	{
		if (!machineUsageMap.containsKey(machineCode))
			machineUsageMap.put(machineCode, new RangeHolder((byte)0));
		RangeHolder range = (RangeHolder)machineUsageMap.get(machineCode);
		if (range == null)
		{
			return null;
		}
		else
		{
			range.start = registerCount;
			range.end = currentCount;
			int totalRegister = 0;
			int totalCurrent = 0;
			Set entries = machineUsageMap.entrySet();
			for (Iterator iterator = entries.iterator(); iterator.hasNext();)
			{
				Map.Entry entry = (Map.Entry)iterator.next();
				if (entry.getValue() != null)
				{
					totalRegister += ((RangeHolder)entry.getValue()).start;
					totalCurrent += ((RangeHolder)entry.getValue()).end;
				}
			}

			SerializedFormState info = LimitRegistry.lookup(dogType);
			int maxConcurrent = info.width;
			int maxRegister = info.height;
			// Prints the machine code, the summed counts and both limits to standard output on
			// every call.
			System.out.println((new StringBuilder()).append("\u5F53\u524DmachineCode\u4E3A").append(machineCode).toString());
			System.out.println((new StringBuilder()).append("\u5F53\u524D\u6CE8\u518C\u6570\u4E3A").append(totalRegister).toString());
			System.out.println((new StringBuilder()).append("\u5F53\u524D\u5E76\u53D1\u6570\u4E3A").append(totalCurrent).toString());
			System.out.println((new StringBuilder()).append("\u603B\u6CE8\u518C\u6570\u4E3A").append(maxRegister).toString());
			System.out.println((new StringBuilder()).append("\u603B\u5E76\u53D1\u6570\u4E3A").append(maxConcurrent).toString());
			if (maxRegister != -1 && maxRegister < totalRegister)
				return userLimitErrorBytes;
			return maxConcurrent == -1 || maxConcurrent >= totalCurrent ? null : concurrentLimitErrorBytes;
		}
	}

	/**
	 * Writes every s_login row as column[value] pairs, tab-separated with one line per row, to the
	 * error log with the row count. Failures are swallowed so logging never aborts the check.
	 */
	private static void logSessionTable(MBillContext ctx)
	{
		try
		{
			BKRowSet rs = ctx.getDBM().getResultSet("Select * From s_login ");
			int totalCurrent = rs.bkSize();
			rs.bkFirst();
			String detailString = "";
			for (ResultSetMetaData rsmd = rs.getMetaData(); !rs.bkIsAfterLast(); rs.bkNext())
			{
				for (int i = 1; i <= rsmd.getColumnCount(); i++)
					detailString = (new StringBuilder()).append(detailString).append(rsmd.getColumnName(i)).append("[").append(rs.bkGetString(i)).append("]").append("\t").toString();

				detailString = (new StringBuilder()).append(detailString).append("\n").toString();
			}

			DebugUtil.error((new StringBuilder()).append("\u5F53\u524D\u5E76\u53D1\u6570\u4E3A").append(totalCurrent).append(",\u8D85\u51FA\u5E76\u53D1\u7528\u6237\u6570\uFF1A\n").append(detailString).toString());
		}
		catch (Throwable throwable) { }
	}

	/**
	 * fieldMap holds per-product concurrent limits, counted in S_ProductLogin. fieldMapUpper holds
	 * per-product registered limits, counted through operator roles. It returns false when neither
	 * map exists, and throws on any breach.
	 */
	@SneakyThrows
	private static boolean checkProductLicense(MBillContext ctx, int dogType)
	{
		SerializedFormState info = LimitRegistry.lookup(dogType);
		if (info == null)
			return false;

		Map busiProductUserCountMap = info.fieldMap;
		Map basicProductUserCountMap = info.fieldMapUpper;
		if (busiProductUserCountMap == null && basicProductUserCountMap == null)
			return false;

		if (busiProductUserCountMap != null)
		{
			String sql1 = "select count(sessionID) from S_ProductLogin where productCode=?";
			for (Iterator iterator = busiProductUserCountMap.keySet().iterator(); iterator.hasNext();)
			{
				String productCode = (String)iterator.next();
				BKRowSet rs = ProductLoginInitDatabase.INSTANCE.getPrepareResultSet(ctx, sql1, new Object[] {
					productCode
				});
				rs.bkFirst();
				int count = rs.bkGetInt(1);
				int intMaxCount = ((Integer)busiProductUserCountMap.get(productCode)).intValue();
				if (count > intMaxCount)
				{
					BKError error = HardwareLicense.createError((new StringBuilder()).append("\u4EA7\u54C1").append(productCode).append("\u7684\u53EF\u7528\u5E76\u53D1\u7528\u6237\u6570\u4E3A").append(intMaxCount).append("\uFF0C\u73B0\u5DF2\u7528\u5B8C\uFF0C\u8BF7\u7B49\u5F85\u5176\u5B83\u7528\u6237\u9000\u51FA\u6216\u548C\u4F9B\u5E94\u5546\u8054\u7CFB\u8D2D\u4E70\u66F4\u591A\u7528\u6237\u3002").toString());
					error.setErrCode(-999);
					throw error;
				}
			}
		}
		boolean existGPRoleRole = ctx.getDBM().isExistTable("GP_ROLEROLE");
		if (basicProductUserCountMap != null)
		{
			Env env = ctx.getEnv();
			// Registered-user limits are skipped for sessions with id 0 or less, for operator 1
			// and for the user code "administrator".
			if (env.getSessionID() > 0 && env.getOperatorID() != 1 && !env.getUserCode().equalsIgnoreCase("administrator"))
			{
				String sql = "select distinct OptID from GP_OptRole where roleID in (select roleID from SCM_RoleProduct where productCode=?) and OptID in (select ID from GP_Operator where status = 0 or status = 1)";
				// When GP_ROLEROLE exists, sub-roles linked to the product also count. That adds a
				// second placeholder, which is why paras carries productCode twice.
				if (existGPRoleRole)
					sql = (new StringBuilder()).append(sql).append(" or roleID in (select GP_RoleRole.roleID from GP_RoleRole join SCM_RoleProduct ").append("on GP_RoleRole.subRoleID = SCM_RoleProduct.roleID ").append("where productCode=?)").toString();
				for (Iterator iterator = basicProductUserCountMap.keySet().iterator(); iterator.hasNext();)
				{
					String productCode = (String)iterator.next();
					Object paras[] = null;
					if (existGPRoleRole)
						paras = (new Object[] {
							productCode, productCode
						});
					else
						paras = (new Object[] {
							productCode
						});
					BKRowSet rs = ctx.getDBM().getPrepareResultSet(sql, paras);
					int count = rs.bkSize();
					int intMaxCount = ((Integer)basicProductUserCountMap.get(productCode)).intValue();
					if (count > intMaxCount)
					{
						// The over-limit message lists the codes of the counted operators and
						// names operator 1's code, or "Administrator", as the account to log in
						// with.
						String nameSql = (new StringBuilder()).append("select code from GP_Operator where ID in (").append(sql).append(")").toString();
						BKRowSet nameRs = ctx.getDBM().getPrepareResultSet(nameSql, paras);
						StringBuilder builder = new StringBuilder(1024);
						builder.append("\u4EA7\u54C1").append(productCode).append("\u7684\u53EF\u6CE8\u518C\u7528\u6237\u6570\u4E3A").append(intMaxCount).append("\uFF0C\u73B0\u5DF2\u6CE8\u518C");
						boolean isFirst = true;
						for (BKBookmark b : nameRs.getAllBookmark())
						{
							if (isFirst)
								isFirst = false;
							else
								builder.append("\uFF0C");
							builder.append(nameRs.bkGetObject(b, 1));
						}

						builder.append("\u5171\u8BA1").append(count).append("\u4F4D\u6CE8\u518C\u7528\u6237\uFF0C\u8BF7\u4F7F\u7528");
						BKRowSet adminRs = ctx.getDBM().getResultSet("select code from GP_Operator where ID=1");
						if (adminRs.bkFirst())
						{
							builder.append(adminRs.bkGetString(1));
						} else
						{
							builder.append("Administrator");
						}
						builder.append("\u7528\u6237\u767B\u5F55\uFF0C\u4FEE\u6539\u7528\u6237\u6743\u9650\uff0C\u6216\u548C\u4F9B\u5E94\u5546\u8054\u7CFB\u8D2D\u4E70\u66F4\u591A\u7528\u6237\u3002");
						BKError error = HardwareLicense.createError(builder.toString());
						error.setErrCode(-999);
						throw error;
					}
				}
			}
		}
		// Products this session has logged into. When registered limits exist, the operator's
		// roles must grant each product, or a table-error message is thrown.
		String sql = "select productCode from S_ProductLogin where sessionID=?";
		Env env = ctx.getEnv();
		BKRowSet rs = ProductLoginInitDatabase.INSTANCE.getPrepareResultSet(ctx, sql, new Object[] {
			env.getSessionID()
		});
		if (basicProductUserCountMap != null)
		{
			String sql2 = "select distinct productCode from SCM_RoleProduct where roleID in (select roleID from GP_OptRole where optID=?)";
			if (existGPRoleRole)
				sql2 = (new StringBuilder()).append(sql2).append(" or roleID in (select subRoleID from GP_RoleRole where roleID in (select roleID from GP_OptRole where optID=?))").toString();
			int optID = env.getOperatorID();
			Object paras[] = null;
			if (existGPRoleRole)
				paras = (new Object[] {
					Integer.valueOf(optID), Integer.valueOf(optID)
				});
			else
				paras = (new Object[] {
					Integer.valueOf(optID)
				});
			BKRowSet rs2 = ctx.getDBM().getPrepareResultSet(sql2, paras);
			for (BKBookmark b : rs.getAllBookmark())
			{
				String productCode = (String)rs.bkGetObject(b, 1);
				IndexFilter filter = new IndexFilter("productCode", productCode);
				BKBookmark result[] = rs2.fastFilter(new IndexFilter[] {
					filter
				}, null);
				if (result == null || result.length == 0)
				{
					BKError error = HardwareLicense.createError("\u7CFB\u7edf\u8868S_ProductLogin\u9519\u8BEF\uff0c\u5EFA\u8BAE\u91CD\u542F\u670D\u52A1\u3002\u82E5\u91CD\u542F\u670D\u52A1\u65E0\u6548\uFF0C\u8BF7\u548c\u793A\u4F8B\u8F6F\u4EF6\u5382\u5546\u8054\u7CFB\u3002");
					error.setErrCode(-999);
					throw error;
				}
			}
		}
		// Every logged product must be a key in at least one limit map, otherwise an
		// unauthorized-product error is thrown.
		for (BKBookmark b : rs.getAllBookmark())
		{
			String productCode = (String)rs.bkGetObject(b, 1);
			if ((busiProductUserCountMap == null || !busiProductUserCountMap.containsKey(productCode)) && (basicProductUserCountMap == null || !basicProductUserCountMap.containsKey(productCode)))
			{
				BKError error = HardwareLicense.createError((new StringBuilder()).append("\u4EA7\u54C1").append(productCode).append("\u672A\u6388\u6743\uFF0C\u8BF7\u548c\u4F9B\u5E94\u5546\u8054\u7CFB\u3002").toString());
				error.setErrCode(-999);
				throw error;
			}
		}

		return true;
	}

	/**
	 * Returns the first entry of HardwareLicense.getMacAddresses, used to replace local host names
	 * in the database URL.
	 */
	public static String getServerHost()
	{
		return (String) HardwareLicense.getMacAddresses().get(0);
	}
}
