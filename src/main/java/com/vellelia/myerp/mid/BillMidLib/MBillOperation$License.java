/*
 * Enforces license limits for the bill middle tier: each check_ entry point either runs a normal
 * check on a roughly one-in-549 test or forces one when ActionThrottle.isThrottled10Min returns
 * true for "s_Registration". verifyLicense picks a license source from readDogType: with no dog
 * file (-1) it uses the yigo.lic config check or a MapCheck/CstCheck, otherwise it reads
 * MapDogInfo and checks sessions, operators, database-type privileges, DSN count, socket state, a
 * key expression and per-product limits. Results pass between steps through RefParameter holders
 * shared with checkUserLimit, and a final step turns set flags into a BKError with code -999. The
 * static licenseState records a passing run.
 */
package com.vellelia.myerp.mid.BillMidLib;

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
import com.vellelia.myerp.mid.license.MapLicenseSocketUtil;

import java.io.File;
import java.io.IOException;
import java.sql.ResultSetMetaData;
import java.util.Map;
import java.util.Random;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.io.FileUtils;

import unnamed.ImplFactoryRequest;
import unnamed.ActionThrottle;

public class MBillOperation$License
{
	/**
	 * Starts at 547; verifyLicense writes 549 only when the final step finds no raised flag, or
	 * finds one while checkProductLicense returned true.
	 */
	private static int			licenseState	= 547;

	/**
	 * Shared DevEnv that the cloud register branch passes to every ImplFactoryRequest it builds.
	 */
	private static final Env	devEnv;

	/**
	 * Serializes two BKError objects without keeping the bytes and swallows any Throwable, so
	 * loading the class cannot fail in this step; only the devEnv assignment leaves state behind.
	 */
	static
	{
		try
		{
			ByteUtil.toBytes(new BKError(10, "ReadDog", "超出最大注册用户数"));
			ByteUtil.toBytes(new BKError(11, "ReadDog", "超出最大并发用户数"));
		}
		catch (Throwable e)
		{
		}
		new ConcurrentHashMap<>();
		devEnv = new DevEnv();
	}

	MBillOperation$License()
	{
	}

	/**
	 * currentTimeMillis() % 549 is 16 for about one call in 549; that path passes bNow false, so
	 * it returns at once after a passing run, while the throttle path passes true and always
	 * re-checks.
	 */
	public static void check_0(MBillContext env)
	{
		if (System.currentTimeMillis() % 549 == 16)
			verifyLicense(env, false);
		else if (ActionThrottle.isThrottled10Min("s_Registration"))
			verifyLicense(env, true);
	}

	/**
	 * env.hashCode() can be negative, and then the Java remainder is zero or negative and never
	 * equals 30, so only the throttle path can run for such a context.
	 */
	public static void check_1(MBillContext env)
	{
		if (env.hashCode() % 549 == 30)
			verifyLicense(env, false);
		else if (ActionThrottle.isThrottled10Min("s_Registration"))
			verifyLicense(env, true);
	}

	public static void check_2(MBillContext env)
	{
		// Any negative nextInt() gives a remainder of zero or below, which never matches 21.
		final Random random = new Random(10000L);
		if (random.nextInt() % 549 == 21)
			verifyLicense(env, false);
		else if (ActionThrottle.isThrottled10Min("s_Registration"))
			verifyLicense(env, true);
	}

	public static void check_3(MBillContext env)
	{
		// nanoTime() is a positive count on most platforms, so the remainder lies in 0..548 and
		// the match needs an exact value of 42.
		final long time = System.nanoTime();
		if (time % 549 == 42)
			verifyLicense(env, false);
		else if (ActionThrottle.isThrottled10Min("s_Registration"))
			verifyLicense(env, true);
	}

	public static void check_4(MBillContext env)
	{
		// The cast truncates to 0..9998; values 13, 562, ... up to 9895 match, 19 of the 9999
		// possible values.
		final double random = Math.random() * 9999.0;
		if ((int) random % 549 == 13)
			verifyLicense(env, false);
		else if (ActionThrottle.isThrottled10Min("s_Registration"))
			verifyLicense(env, true);
	}

	/**
	 * dogType -2 asks for the yigo.lic ConfigCheck; otherwise the presence of table s_Registration
	 * chooses CstCheck over MapCheck(env).
	 */
	private static MBillOperation$MapCheck createCheck(MBillContext env, int dogType)
	{
		try
		{
			MBillOperation$MapCheck check = null;
			if (dogType == -2)
				check = new MBillOperation$ConfigCheck();
			else if (env.getDBM().isExistTable("s_Registration"))
				check = new MBillOperation$CstCheck();
			else
				check = new MBillOperation$MapCheck(env);
			return check;
		}
		catch (Throwable t)
		{
			// rethrow never returns; writing throw here only satisfies the compiler's return rule,
			// and the original Throwable reaches the caller unchanged.
			throw rethrow(t);
		}
	}

	/**
	 * Counts active operators, excluding id -1 and keeping status 0 or 1; the count is read from
	 * column 1 of the first row.
	 */
	private static int countOperators(MBillContext env)
	{
		try
		{
			final String operatorCountSql = "Select Count(*) as count from gp_operator where id<>-1 And (status = 0 or status = 1)";
			final BKRowSet sessionInfos = env.getDBM().getResultSet(operatorCountSql);
			sessionInfos.bkFirst();
			final int operatorCount = sessionInfos.bkGetInt(1);
			return operatorCount;
		}
		catch (Throwable t)
		{
			throw rethrow(t);
		}
	}

	/**
	 * Every row in s_login counts as one current session.
	 */
	private static int countLoginSessions(MBillContext env)
	{
		try
		{
			final String sessonCountSql = "Select Count(*) as count From s_login ";
			final BKRowSet bks = env.getDBM().getResultSet(sessonCountSql);
			bks.bkFirst();
			final int count = bks.bkGetInt(1);
			return count;
		}
		catch (Throwable t)
		{
			throw rethrow(t);
		}
	}

	/**
	 * Checks the license from the dog file or yigo.lic and throws when a limit is exceeded. Once a
	 * check passes, later calls with bNow false are skipped.
	 */
	private static void verifyLicense(MBillContext env, boolean bNow)
	{
		if ((licenseState == 549) && !bNow)
			return;
		try
		{
			// A missing Env, a blank DSN or no DBM ends the call without any check and without
			// touching licenseState; an exception here is printed and also ends it.
			if ((env.getEnv() == null) || StringUtil.isBlankOrNull(env.getEnv().getDSNWithNoPrefix()))
				return;
			if (env.getDBM() == null)
				return;
		}
		catch (final Throwable e)
		{
			e.printStackTrace();
			return;
		}

		// maxUsers starts empty and is filled by whichever branch runs; the two flags start false
		// so the final decision can read them even if no branch sets them.
		final RefParameter<Integer> maxUsers = new RefParameter<Integer>();
		final RefParameter<Boolean> refExceedMaxSessions = new RefParameter<Boolean>();
		final RefParameter<Boolean> refKeyInvalid = new RefParameter<Boolean>();
		refExceedMaxSessions.setValue(false);
		refKeyInvalid.setValue(false);

		// Only the dog-file branch can make this true, through checkProductLicense; in the -1
		// branch any raised flag goes on to the final table check.
		boolean isLicenseValid = false;

		// Called outside the try, so its RuntimeException keeps its stack trace and skips the
		// trace-clearing catch below.
		int dogType = readDogType();
		try
		{
			long now = System.currentTimeMillis();
			// Lowercased value of a system property whose key decodeNumericString builds at run
			// time; it only feeds the substring test that decides on the CPU-ID check.
			String os = System.getProperty(MBillOperation$IntStringConvertor
			                                               .decodeNumericString("3490134879492992357"))
			                                                     .toLowerCase();
			if (dogType == -1)
			{

				// A yigo.lic file in the config bill directory selects config-file licensing
				// instead of the map/cst checks.
				final boolean isSetVersion = new File(SysFileBank.getConfigBillDirectory("")
				                                                  + File.separator + "yigo.lic")
				                                                                .exists();

				if (isSetVersion)
				{
					MBillOperation$ConfigCheck configCheck = new MBillOperation$ConfigCheck();
					// verifyLicense2 returning false stops at once with an environment mismatch
					// error, before any limit is read.
					if (!configCheck.verifyLicense2(env))
						throw MBillOperation$LicenseUtil.createEnvironmentMismatchError("");
					MBillOperation$MapCheck check = createCheck(env, -2);
					maxUsers.setValue(check.verifyLicense(env));
					// -1 means no user limit; otherwise the test is strictly greater, so a limit
					// of 10 with 10 login rows passes and 11 rows sets the flag.
					if (maxUsers.getValue() != -1)
					{
						String strSQL = "Select Count(*) From s_login ";
						BKRowSet bks = env.getDBM().getResultSet(strSQL);
						bks.bkFirst();
						int localSessionCount = bks.bkGetInt(1);
						if (localSessionCount > maxUsers.getValue())
						{
							logActiveSessions(env);
							refExceedMaxSessions.setValue(true);
						}
					}
				}
				else
				{
					MBillOperation$MapCheck check = null;

					check = createCheck(env, dogType);

					// The CPU-ID check runs only when os contains the decoded text and the license
					// is not unlimited-time; in every other case checkUserLimit alone decides.
					if (os.contains(MBillOperation$IntStringConvertor.decodeNumericString("3492375958901454707")))
					{
						final boolean isUnLimitdTime = check.isUnlimitedLicense(env);
						if (isUnLimitdTime)
						{
							checkUserLimit(env, check, maxUsers, refKeyInvalid, refExceedMaxSessions);
						}
						else
						{
							MBillOperation$CPUIDCheck cpuIDCheck = new MBillOperation$CPUIDCheck();

							final boolean isNoCheck = cpuIDCheck.Check(env);
							if (!isNoCheck)
								throw MBillOperation$LicenseUtil.createLibraryCheckError();

							// DBM is read again after the CPU-ID check; if it is now null the call
							// returns with no flags and licenseState unchanged.
							if (env.getDBM() == null)
								return;

							checkUserLimit(env, check, maxUsers, refKeyInvalid, refExceedMaxSessions);
						}
					}
					else
					{
						checkUserLimit(env, check, maxUsers, refKeyInvalid, refExceedMaxSessions);
					}
				}
			}
			else
			{
				ResourceBundle rb = SharedBundle.getBundle();
				// A missing or empty server.cloudregisterserver key sends control to the local
				// branch below.
				String cloudRegisterServer = rb.containsKey("server.cloudregisterserver") ? rb
				                                                                                       .getString("server.cloudregisterserver")
				                                                                                                                               : null;

				final boolean hasRegisterServer = (cloudRegisterServer != null)
				                                               && (cloudRegisterServer.length() > 0);
				if (hasRegisterServer)
				{
					MBillOperation$MapDogInfo info = MBillOperation$DogReader.readDogInfo(dogType);
					// Unreadable dog info sets both flags and a limit of 0; if the table count
					// check in the final step then fails, that 0 selects the hardware key error.
					if (info == null)
					{
						refExceedMaxSessions.setValue(true);
						refKeyInvalid.setValue(true);
						maxUsers.setValue(0);
					}
					else
					{
						int currentSession = 0;
						// currentSession stays 0 when maxUsers is -1, and that 0 is still sent to
						// the register server below.
						if (info.maxUsers != -1)
						{
							maxUsers.setValue(info.maxUsers);

							currentSession = countLoginSessions(env);

							if (currentSession > maxUsers.getValue())
							{
								logActiveSessions(env);
								refExceedMaxSessions.setValue(true);
							}
							else
							{
								// Within the limit, the session count is reported to
								// MapLicenseSocketUtil, and throwIfBlocked can end the check with
								// its own error.
								MapLicenseSocketUtil socketUtil = MapLicenseSocketUtil.getInstance();
								socketUtil.updateUsage(env, dogType, currentSession);
								socketUtil = MapLicenseSocketUtil.getInstance();
								socketUtil.throwIfBlocked();
							}
						}
						int operatorCount = 0;
						if (info.maxConnections != -1)
						{
							// Overwrites the session limit, so with both limits set the final
							// maxUsers == 0 test sees the operator limit.
							maxUsers.setValue(info.maxConnections);
							operatorCount = countOperators(env);
							if (operatorCount > maxUsers.getValue())
								refKeyInvalid.setValue(true);
						}

						// Remote checkOverOperatorNum call keyed by jdbcUrl and user; a non-null
						// byte result is deserialized back into a Throwable and thrown.
						Request request = new ImplFactoryRequest(MidClassName.License_MapDogUtil,
						                                         MidMethodName.checkOverOperatorNum, devEnv,
						                                         false, cloudRegisterServer);

						String dsnWithNoPrefix = env.getEnv().getDSNWithNoPrefix();
						String jdbcUrl = SharedBundle.getProperties(
						                                                     "server.db." + dsnWithNoPrefix
						                                                         + ".url",
						                                                     false);
						String user = SharedBundle.getProperties(
						                                                  "server.db." + dsnWithNoPrefix
						                                                      + ".user",
						                                                  false);
						// URLs naming localhost or the second decoded host text get those names
						// replaced by the first value from getMacAddresses; a null URL is sent as
						// the text null.
						if ((jdbcUrl != null)
						    && ((jdbcUrl.indexOf("localhost") >= 0) || jdbcUrl
						                                                               .indexOf(MBillOperation$IntStringConvertor
						                                                                                          .decodeNumericString("227581100048964821986865")) >= 0))
						{
							String ip = (String) MBillOperation$LicenseUtil.getMacAddresses().get(0);
							jdbcUrl = StringUtil.replaceAll(jdbcUrl, "localhost", ip);
							jdbcUrl = StringUtil
							                    .replaceAll(
							                                jdbcUrl,
							                                MBillOperation$IntStringConvertor
							                                                  .decodeNumericString("227581100048964821986865"),
							                                ip);
						}
						request.addPara(0, jdbcUrl + "_" + user);
						request.addPara(1, Integer.valueOf(operatorCount));
						request.addPara(2, Integer.valueOf(currentSession));
						request.addReturnArray();
						request.request();
						byte[] bErrInf = (byte[]) request.getReturnValue();
						if (bErrInf != null)
							throw ((Throwable) ByteUtil.toObject(bErrInf));
					}
				}
				else
				{

					// Same limits as the cloud branch without the remote call; the labelled block
					// lets an exceeded session limit leave early.
					localLimits:
					{
						MBillOperation$MapDogInfo info = MBillOperation$DogReader.readDogInfo(dogType);
						if (info == null)
						{
							refExceedMaxSessions.setValue(true);
							refKeyInvalid.setValue(true);
							maxUsers.setValue(0);

						}
						else
						{
							if (info.maxUsers != -1)
							{
								maxUsers.setValue(info.maxUsers);
								BKRowSet bks = env.getDBM().getResultSet("Select Count(*) From s_login ");
								bks.bkFirst();
								int localSessionCount = bks.bkGetInt(1);
								if (localSessionCount > maxUsers.getValue())
								{
									logActiveSessions(env);
									refExceedMaxSessions.setValue(true);
									// an exceeded session limit skips the operator limit check
									break localLimits;
								}
								else
								{
									MapLicenseSocketUtil socketUtil = MapLicenseSocketUtil.getInstance();
									socketUtil.updateUsage(env, dogType, localSessionCount);
									socketUtil = MapLicenseSocketUtil.getInstance();
									socketUtil.throwIfBlocked();

								}
							}
							if (info.maxConnections != -1)
							{
								maxUsers.setValue(info.maxConnections);
								int operatorCount = countOperators(env);
								if (operatorCount > maxUsers.getValue())
									refKeyInvalid.setValue(true);
							}
						}
					}
				}

				{
					// The switch maps database types 0, 1, 2, 3 and 5 to privilege flags; any
					// other type leaves hasPrivilege false, so with readable dog info type 4
					// always throws.
					int DatabaseType = env.getDBType();
					// Each block below reads the dog info again and does nothing when it is null.
					MBillOperation$MapDogInfo info = MBillOperation$DogReader.readDogInfo(dogType);
					if (info != null)
					{
						boolean hasPrivilege = false;

						switch (DatabaseType)
						{
							case 0:
							{
								hasPrivilege = info.allowDesign;
								break;
							}
							case 1:
							{
								hasPrivilege = info.allowExport;
								break;
							}
							case 2:
							{
								hasPrivilege = info.allowPrint;
								break;
							}
							case 3:
							{
								hasPrivilege = info.allowDebug;
								break;
							}
							case 5:
							{
								hasPrivilege = info.allowSystemMonitor;
								break;
							}
						}
						if (!hasPrivilege)
						{
							BKError error = MBillOperation$LicenseUtil.createHashMismatchError(""
							+ EnumDBType.parse(Integer.valueOf(DatabaseType)));

							error.setErrCode(-999);
							throw error;
						}
					}
				}

				{
					MBillOperation$MapDogInfo info = MBillOperation$DogReader.readDogInfo(dogType);
					if (info != null)
					{
						int maxSessions = info.maxSessions;

						String allDsn = EnvUtil.getAllDSN();
						// The DSN count comes from the comma-split list; maxSessions of 0 or less
						// turns the test off, and "a,b,c" with maxSessions 2 throws with "3 > 2".
						String[] dsns = StringUtil.split(allDsn.trim(), ",");
						int count = dsns.length;
						if ((count > maxSessions) && (maxSessions > 0))
						{
							BKError error = MBillOperation$LicenseUtil.createDsnLimitError(""
							+ count + " > " + maxSessions);

							error.setErrCode(-999);
							throw error;
						}
					}
				}

				{
					MapLicenseSocketUtil util = MapLicenseSocketUtil.getInstance();
					// Any time isActive() returns true the check ends with the socket state error.
					if (MapLicenseSocketUtil.isActive())
					{
						util = MapLicenseSocketUtil.getInstance();
						final BKError err = MapLicenseSocketUtil.buildStateError();
						err.setErrCode(-999);
						throw err;
					}
				}

				{
					MBillOperation$MapDogInfo info = MBillOperation$DogReader.readDogInfo(dogType);
					if (info != null)
					{
						String keyCode = info.keyCode;

						if (!StringUtil.isBlankOrNull(keyCode))
						{
							// keyCode is an expression run by env.evaluate; any non-blank result
							// becomes the error message.
							String sKeyInvalidMsg = env.evaluate(keyCode, "") + "";
							if (!StringUtil.isBlankOrNull(sKeyInvalidMsg))
							{
								BKError error = MBillOperation$LicenseUtil
								                                          .createErrorNoStack(sKeyInvalidMsg);

								error.setErrCode(-999);
								throw error;
							}
						}
					}

				}
				// True only when the dog defines product limits and all of them pass, which lets
				// the final step ignore raised flags.
				isLicenseValid = checkProductLicense(env, dogType);
			}
			long end = System.currentTimeMillis();
			// Logged at error level on every run that gets this far.
			DebugUtil.error("check cost time : " + (end - now) + "ms");
			// When a flag is set but isTableCountAllowed returns true, nothing is thrown and
			// licenseState is left as it was, so the next normal call checks again.
			if ((refExceedMaxSessions.getValue() || refKeyInvalid.getValue()) && !isLicenseValid)
			{
				MBillOperation$MapCheck check = null;
				if (env.getDBM().isExistTable("s_Registration"))
					check = new MBillOperation$CstCheck();
				else
					check = new MBillOperation$MapCheck(env);

				final boolean isTableOver = !check.isTableCountAllowed(env);
				if (isTableOver)
				{
					BKError error = null;
					// Order of errors: a limit of 0 first (by source type), then an invalid key,
					// then exceeded sessions, then the general state error.
					if (maxUsers.getValue() == 0)
					{
						if (dogType == -1)
							error = MBillOperation$LicenseUtil.createLicenseVersionError();
						else
							error = MBillOperation$LicenseUtil.createHardwareKeyError();
						error.setErrCode(-999);
						throw error;
					}
					if (refKeyInvalid.getValue())
					{
						error = MBillOperation$LicenseUtil.createLicenseKeyError();
						error.setErrCode(-999);
						throw error;
					}
					if (refExceedMaxSessions.getValue())
					{
						error = MBillOperation$LicenseUtil.createLicenseDateError();
						error.setErrCode(-999);
						throw error;
					}

					error = MBillOperation$LicenseUtil.createLicenseStateError();
					error.setErrCode(-999);
					throw error;
				}
			}
			else
				licenseState = 549;
		}
		catch (final Throwable t)
		{
			// Every escaping Throwable loses its stack trace; RuntimeExceptions are rethrown as
			// they are and others are wrapped in a RuntimeException that also has an empty trace.
			t.setStackTrace(new StackTraceElement[0]);
			if ((t instanceof RuntimeException))
				throw ((RuntimeException) t);
			RuntimeException wrapped = new RuntimeException(t);
			wrapped.setStackTrace(new StackTraceElement[0]);
			throw wrapped;
		}
	}

	private static int readDogType()
	{
		// The yigo.dog.file property wins; otherwise the file is "dog" in the server path, and a
		// missing file returns -1.
		String path = System.getProperty("yigo.dog.file");
		if (StringUtil.isBlankOrNull(path))
			path = SharedBundle.getServerPath() + File.separator + "dog";
		File f = new File(path);
		if (!f.exists() && !f.isFile())
			return -1;
		String data = null;
		try
		{
			data = FileUtils.readFileToString(f, "utf-8");
		}
		catch (IOException e)
		{
			throw new RuntimeException("文件dog不正确或其它问题,请将dog文件发给软件支持人员.");
		}
		// The marker needs CRLF line endings, and the rest of the file is parsed as one integer:
		// "[Type]\r\ntype=3" gives 3, while "type=3\r\n" fails parseInt and throws.
		String typeFlag = "[Type]\r\n" + "type=";
		int index = data.indexOf(typeFlag);
		if (index == -1)
			throw new RuntimeException("文件dog不正确或其它问题,请将dog文件发给软件支持人员.");
		try
		{
			return Integer.parseInt(data.substring(index + typeFlag.length()));
		}
		catch (final Throwable t)
		{
			throw new RuntimeException("文件dog不正确或其它问题,请将dog文件发给软件支持人员.");
		}
	}

	/**
	 * An unlicensed check compares active operators with the limit and sets the key flag; a
	 * licensed one compares login sessions and sets the session flag, both strictly greater.
	 */
	private static void checkUserLimit(MBillContext env, MBillOperation$MapCheck check,
	                                   RefParameter<Integer> maxUsers, RefParameter<Boolean> refKeyInvalid,
	                                   RefParameter<Boolean> refExceedMaxSessions)
	{
		maxUsers.setValue(check.verifyLicense(env));
		if (!check.licensed)
		{

			if (countOperators(env) > maxUsers.getValue())
				refKeyInvalid.setValue(Boolean.valueOf(true));
		}
		else
		{

			if (countLoginSessions(env) > maxUsers.getValue())
				refExceedMaxSessions.setValue(true);
		}
	}

	/**
	 * Writes each s_login row as column[value] pairs to the error log; any failure is swallowed so
	 * logging never changes the check's result.
	 */
	private static void logActiveSessions(MBillContext env)
	{
		try
		{
			String strSQL = "Select * From s_login ";
			BKRowSet bks = env.getDBM().getResultSet(strSQL);
			int count = bks.bkSize();
			bks.bkFirst();
			String out = "";
			ResultSetMetaData metaData = bks.getMetaData();
			for (; !bks.bkIsAfterLast(); bks.bkNext())
			{
				for (int index = 1; index <= metaData.getColumnCount(); index++)
					out = out + metaData.getColumnName(index) + "["
					      + bks.bkGetString(index) + "]\t";
				out = out + "\n";
			}
			DebugUtil.error("当前并发数为" + count + ",超出并发用户数：\n" + out);
		}
		catch (Throwable ignored)
		{
		}
	}

	/**
	 * Checks the per-product session and operator limits of the dog. Returns false when the dog
	 * defines no product limits.
	 */
	private static boolean checkProductLicense(MBillContext env, int dogType)
	{
		try
		{
			MBillOperation$MapDogInfo info = MBillOperation$DogReader.readDogInfo(dogType);
			if (info == null)
				return false;
			Map<String, Integer> tableLimits = info.tableLimits;
			Map<String, Integer> fieldLimits = info.fieldLimits;
			if ((tableLimits == null) && (fieldLimits == null))
				return false;
			String sql = null;
			BKRowSet bks = null;

			// Each tableLimits entry caps the sessions recorded in S_ProductLogin for that product
			// code, with strictly greater again failing.
			if (tableLimits != null)
			{
				sql = "select count(sessionID) from S_ProductLogin where productCode=?";
				for (String productCode : tableLimits.keySet())
				{
					bks = ProductLoginInitDatabase.INSTANCE.getPrepareResultSet(env, sql, new Object[]
					{ productCode });
					bks.bkFirst();
					int productMaxSessions = bks.bkGetInt(1);
					int maxSession = tableLimits.get(productCode).intValue();
					if (productMaxSessions > maxSession)
					{
						BKError error = MBillOperation$LicenseUtil.createErrorNoStack("产品" + productCode
						                                                                             + "的可用并发用户数为" + maxSession
						                                                                             + "，现已用完，"
						                                                                             + "请等待其它用户退出或和供应商联系购买更多用户。");
						error.setErrCode(-999);
						throw error;
					}
				}
			}

			boolean isExistRoleRole = env.getDBM().isExistTable("GP_ROLEROLE");
			// The registered-operator limits are skipped for sessions with id 0 or less, for
			// operator 1 and for the user code administrator in any case.
			if ((fieldLimits != null) && (env.getEnv().getSessionID() > 0)
			    && (env.getEnv().getOperatorID() != 1))
				if (!env.getEnv().getUserCode().equalsIgnoreCase("administrator"))
				{

					sql = "select distinct OptID from GP_OptRole where roleID in (select roleID from SCM_RoleProduct where productCode=?) and OptID in (select ID from GP_Operator where status = 0 or status = 1)";
					// With GP_ROLEROLE the query also reaches roles through sub-roles and takes
					// productCode twice, which is why params has two entries.
					if (isExistRoleRole)
						sql = sql
						      + " or roleID in (select GP_RoleRole.roleID from GP_RoleRole join SCM_RoleProduct on GP_RoleRole.subRoleID = SCM_RoleProduct.roleID where productCode=?)";

					for (String productCode : fieldLimits.keySet())
					{
						Object[] params = isExistRoleRole ? new Object[]
						{ productCode, productCode } : new Object[]
						{ productCode };
						BKRowSet bks_opt = env.getDBM().getPrepareResultSet(sql, params);
						// Each row is one distinct operator id, so the row count is the number of
						// registered operators for the product.
						int productMaxOpts = bks_opt.bkSize();
						int maxOpt = fieldLimits.get(productCode).intValue();
						if (productMaxOpts > maxOpt)
						{
							// The message lists every operator code, then asks the user to log in
							// as the code of operator 1, or as "Administrator" when that row is
							// missing.
							String sql_opt = "select code from GP_Operator where ID in (" + sql + ")";
							bks_opt = env.getDBM().getPrepareResultSet(sql_opt, params);

							StringBuilder error = new StringBuilder(1024);
							error.append("产品").append(productCode).append("的可注册用户数为").append(maxOpt)
							     .append("，现已注册");
							boolean isfirst = true;
							for (BKBookmark bookmark : bks_opt.getAllBookmark())
							{
								if (isfirst)
									isfirst = false;
								else
									error.append("，");
								error.append(bks_opt.bkGetObject(bookmark, 1));
							}
							error.append("共计").append(productMaxOpts).append("位注册用户，请使用");
							bks_opt = env.getDBM().getResultSet("select code from GP_Operator where ID=1");
							if (bks_opt.bkFirst())
								error.append(bks_opt.bkGetString(1));
							else
								error.append("Administrator");
							error.append("用户登录，修改用户权限，或和供应商联系购买更多用户。");
							BKError l_error = MBillOperation$LicenseUtil.createErrorNoStack(error.toString());
							l_error.setErrCode(-999);
							throw l_error;
						}
					}
				}
			// Products this session has logged into; both loops below walk this row set.
			sql = "select productCode from S_ProductLogin where sessionID=?";
			Env envtmp = env.getEnv();
			bks = ProductLoginInitDatabase.INSTANCE.getPrepareResultSet(env, sql, new Object[]
			{ envtmp.getSessionID() });
			// Each product of this session must be reachable from the operator's roles, directly
			// or through a sub-role, or the S_ProductLogin table error is raised.
			if (fieldLimits != null)
			{

				sql = "select distinct productCode from SCM_RoleProduct where roleID in (select roleID from GP_OptRole where optID=?)";
				if (isExistRoleRole)
					sql = sql
					      + " or roleID in (select subRoleID from GP_RoleRole where roleID in (select roleID from GP_OptRole where optID=?))";
				int optID = envtmp.getOperatorID();
				Object[] params = isExistRoleRole ? new Object[]
				{ Integer.valueOf(optID), Integer.valueOf(optID) } : new Object[]
				{ Integer.valueOf(optID) };
				String productCode = null;
				BKRowSet bks_prod = env.getDBM().getPrepareResultSet(sql, params);
				for (BKBookmark bookmark : bks.getAllBookmark())
				{
					productCode = (String) bks.bkGetObject(bookmark, 1);
					BKBookmark[] found = bks_prod.fastFilter(new IndexFilter[]
					{ new IndexFilter("productCode", productCode) }, null);
					if ((found != null) && (found.length != 0))
						continue;
					BKError l_error = MBillOperation$LicenseUtil
					                                         .createErrorNoStack("系统表S_ProductLogin错误，建议重启服务。"
					                                                             + "若重启服务无效，请和示例集团联系。");
					l_error.setErrCode(-999);
					throw l_error;
				}
			}
			// Each product of the session must also be a key of tableLimits or fieldLimits, or it
			// is reported as not licensed.
			for (BKBookmark bookmark : bks.getAllBookmark())
			{
				String productCode = (String) bks.bkGetObject(bookmark, 1);
				if (((tableLimits != null) && (tableLimits.containsKey(productCode)))
				    || ((fieldLimits != null) && (fieldLimits.containsKey(productCode))))
					continue;
				BKError error = MBillOperation$LicenseUtil.createErrorNoStack("产品" + productCode
				                                                                             + "未授权，请和供应商联系。");
				error.setErrCode(-999);
				throw error;
			}

			return true;
		}
		catch (Throwable t)
		{
			throw rethrow(t);
		}
	}

	/**
	 * Throws the given throwable without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		// The cast to T is erased, so checked exceptions escape without being declared; the
		// RuntimeException return type lets callers write throw rethrow(t).
		throw (T) thrown;
	}
}
