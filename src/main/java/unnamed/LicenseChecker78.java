/*
 * Loads and checks a license line stored in a file under the server path, named from the DSN and
 * server port. Each load first copies a DSN-only source file over that target if the source
 * exists. The file's last line is a decimal integer; ModPowCipher4.encrypt and BaseCodec turn it
 * into a dash-separated code whose first segment is the license type. The constructor and
 * isUserLicensed cache licenseCode and licenseType, and verifyLicense reuses them. verifyLicense
 * checks that the code is bound to this host in the way its type letter requires, then returns a
 * level from parseLicenseLevel.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billmeta.BillMetaTableCollection;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.io.FileUtil;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.cache.SPM;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.util.Iterator;

public class LicenseChecker78 {

	/**
	 * Set to true only by parseLicenseLevel for Y or U types and never reset to false.
	 */
	boolean licensed = false;
	/**
	 * Stays null until a license line has been read and contains a dash.
	 */
	private String licenseType = null;
	private String licenseCode = null;
	/**
	 * Reads the file only while no type is cached; after the first successful read, every call
	 * just tests the cached type. It returns true only for types starting with U.
	 */
	public final boolean isUserLicensed(MBillContext ctx) {
		String licenseFile;
		File f;
		if (StringUtil.isBlankOrNull(licenseType)) {
			int serverPort = ctx.getServerPort();
			String dsn = ctx.getEnv().getDSNWithNoPrefix();
			backupLicenseFile(dsn, serverPort);
			licenseFile = SPM.getServerPath() + File.separator + "yigo_" + dsn + "_" + serverPort
					+ BaseCodec.decodeText("206937287011");
			// The assignment inside the condition reuses licenseFile to hold the file's last line.
			if((f = new File(licenseFile)).exists() && !StringUtil.isBlankOrNull(licenseFile = readLastLine(f))) {
				// The last line must be a plain decimal integer; anything else makes the
				// BigInteger constructor throw.
				licenseCode = BaseCodec.bigIntegerToUtf8(ModPowCipher4.encrypt(new BigInteger(licenseFile)));
				int pos;
				if ((pos = licenseCode.indexOf("-")) >= 0) {
					licenseType = licenseCode.substring(0, pos);
				} else
					throw HostIdentity3.createLicenseError();
				return licenseType.startsWith("U");
			}
			return false;
		}
		return licenseType.startsWith("U");
	}

	/**
	 * The parameter shadows the field of the same name. For E, G, Y and U types, the three
	 * characters after the letter are decoded in base 34, so a type such as "E01A" decodes "01A".
	 * Such a type needs at least four characters, or substring throws. D always gives 2, and any
	 * other letter gives 0.
	 */
	public int parseLicenseLevel(String licenseType) {
		if (licenseType.startsWith("Y"))
			licensed = true;
		if (licenseType.startsWith("U"))
			licensed = true;
		if (licenseType.startsWith("E") || licenseType.startsWith("G") || licenseType.startsWith("Y")
				|| licenseType.startsWith("U")) {
			String sLevel = licenseType.substring(1, 4); // 类型字母后的 3 位为级别
			return BaseCodec.decodeBase34(sLevel);
		} else if (licenseType.startsWith("D"))
			return 2;
		return 0;
	}

	/**
	 * Any exception from verifyLicense is swallowed and control falls through to the record count.
	 * A positive level, or more than 666 counted records, gives false.
	 */
	public boolean isLicenseValid(MBillContext ctx) {
		try {
			if (verifyLicense(ctx) > 0)
				return false;
		} catch (Throwable e) {
		}
		int billCount = countBillRecords(ctx);
		if (billCount > 666)
			return false;
		return true;
	}

	/**
	 * For each bill table except two excluded keys, counts the rows of the first linked table
	 * marked ForUpdateDB. It uses COUNT on the primary column, or COUNT(*) when there is none.
	 * Linked tables are indexed from 1, a failing query adds nothing, and scanning stops once the
	 * total passes 666, so larger totals are not exact.
	 */
	private static int countBillRecords(MBillContext ctx) {
		try {
			String sql;
			BillMetaLinkedTable tables;
			BillMetaTable bm;
			int ct = 0;

			BillMetaTableCollection tabs = ctx.getBillMetaData().MetaTables;
			for (Iterator<BillMetaTable> it = tabs.values().iterator(); it.hasNext();) {
				bm = it.next();
				if ((bm.TableType == EBillTableType.ebttBill) && (!bm.Key.equalsIgnoreCase("TargetDataSet"))
						&& (!bm.Key.equalsIgnoreCase("VchTemplate"))) {
					tables = bm.getLinkedTable();
					for (int j = 1; j <= tables.GetTableCount(); j++) {
						if (tables.getTablePropItem(j).ForUpdateDB) {
							BillMetaField field = tables.getTablePropItem(j).GetPrimaryField();
							String colname = "*";
							if (field != null)
								colname = field.DBColumnName;
							sql = "select count(" + colname + ") from " + tables.getTableName(j);
							try {
								BKRowSet rows = ctx.getDBM().getResultSetNoBuildDB(sql);
								rows.bkFirst();
								ct += rows.bkGetInt(1);
							} catch (Throwable t) {
							}
							// Only the first updatable linked table of each bill is counted.
							break;
						}
					}
				}
				if (ct > 666)
					break;
			}
			return ct;
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * If the DSN-only source file exists, it overwrites the port-specific target on every call, so
	 * edits made to the target do not survive. A failed copy is ignored.
	 */
	private static void backupLicenseFile(String dsn, int ServerPort) {
		String sourceFileName = "";
		String targetFileName = "";
		File fl = null;
		sourceFileName = SPM.getServerPath() + File.separator + BaseCodec.decodeText("207993532511")
				+ dsn + BaseCodec.decodeText("206937287011");
		targetFileName = SPM.getServerPath() + File.separator + "yigo_" + dsn + "_" + ServerPort
				+ BaseCodec.decodeText("206937287011");
		fl = new File(sourceFileName);
		if (!fl.exists())
			return;

		try {
			FileUtil.CopyFile(sourceFileName, targetFileName);
		} catch (IOException e) {
		}
	}

	/**
	 * A null context, a missing file or a blank last line all leave both fields null. In that case
	 * verifyLicense later loads them lazily.
	 */
	public LicenseChecker78(MBillContext ctx) {
		super();
		String licenseFile = "";
		File f = null;
		if (ctx == null)
			return;
		int serverport = ctx.getServerPort();
		String dsn = ctx.getEnv().getDSNWithNoPrefix();
		backupLicenseFile(dsn, serverport);
		licenseFile = SPM.getServerPath() + File.separator + "yigo_" + dsn + "_" + serverport
				+ BaseCodec.decodeText("206937287011");
		f = new File(licenseFile);
		if (!f.exists())
			return;
		licenseFile = readLastLine(f);
		if (StringUtil.isBlankOrNull(licenseFile))
			return;
		licenseCode = BaseCodec.bigIntegerToUtf8(ModPowCipher4.encrypt(new BigInteger(licenseFile)));
		int pos;
		if ((pos = licenseCode.indexOf("-")) >= 0) {
			licenseType = licenseCode.substring(0, pos);
		} else
			throw HostIdentity3.createLicenseError();
	}

	/**
	 * Only the first segment containing "validdate" in any case is examined. The text after its
	 * first colon is read as epoch milliseconds, so "ValidDate:1000" lies in the past and throws.
	 * A missing, unparsable or non-positive value means the license never expires.
	 */
	private void checkExpiry() {
		long ValidDate = 0;
		String[] strs = licenseCode.split("-");
		for (String s : strs) {
			if (!s.toLowerCase().contains("validdate"))
				continue;

			try {
				String[] v = s.split(":");
				ValidDate = VariantConvertor.toLong(v[1]);
			} catch (Throwable e) {
			}
			if (ValidDate > 0) {
				if (ValidDate < System.currentTimeMillis()) {
					throw HostIdentity3.createSoftKeyExpiredError();
				}
			}
			break;
		}
	}

	/**
	 * Loads the code if it is not cached, then dispatches on the type letter. Each branch either
	 * returns a level or throws; checked exceptions escape unchecked through sneakyThrow.
	 */
	public int verifyLicense(MBillContext ctx) {
		try {
			String serviceName = ctx.getServiceName();
			int serverPort = ctx.getServerPort();
			String dsn = ctx.getEnv().getDSNWithNoPrefix();

			backupLicenseFile(dsn, serverPort);

			String licenseFile = SPM.getServerPath() + File.separator + "yigo_" + dsn + "_" + serverPort
					+ BaseCodec.decodeText("206937287011");
			File f = new File(licenseFile);
			if (StringUtil.isBlankOrNull(licenseCode)) {
				// If the port-specific file is absent or blank, a trial file in the server path is
				// tried next.
				if (!f.exists() || StringUtil.isBlankOrNull(licenseFile = readLastLine(f))) {
					File trialFile = new File(SPM.getServerPath() + File.separator
							+ BaseCodec.decodeText("3489552420725090659"));
					// When neither file has a line, the license file is overwritten with this
					// host's first MAC address and a "service:port-dsn" line, each after a decoded
					// prefix, and the method returns 0.
					if (!trialFile.exists() || StringUtil.isBlankOrNull(licenseFile = readLastLine(trialFile))) {
						// 连试用也没有，把本机信息写入 license 文件
						String macAddr = (String) HostIdentity3.getMacAddresses().get(0);
						StringBuffer buffer = new StringBuffer();
						buffer.append(BaseCodec.decodeText("1199044838464428400261640757505278410780779163370580683066"))
								.append(macAddr).append("\n");
						buffer.append(BaseCodec.decodeText("4683438383984153288297962022328435080704609932389853498"))
								.append(serviceName + ":" + serverPort + "-" + dsn).append("\n");
						buffer.append("\n\n");
						FileUtil.String2File(buffer.toString(), f);
						return 0;
					}
				}
				licenseCode = BaseCodec.bigIntegerToUtf8(ModPowCipher4.encrypt(new BigInteger(licenseFile)));
				int pos;
				if ((pos = licenseCode.indexOf("-")) >= 0) {
					licenseType = licenseCode.substring(0, pos);
				} else
					throw HostIdentity3.createLicenseError();
			}
			// Accumulates the expected prefix so that error messages show what was compared.
			String codetrace = "=s=" + licenseCode + "--";
			if (StringUtil.isBlankOrNull(licenseType))
				throw HostIdentity3.createDecryptError("::" + codetrace);
			if (licenseType.startsWith("U")) { // 只要求 license 中包含服务器名
				String userName = ctx.getServerName();
				// For U types the server name may appear anywhere in the code; no position is
				// required.
				if (licenseCode.contains(userName))
					return parseLicenseLevel(licenseType);
				throw HostIdentity3.createDecryptError(userName);
			}

			// 过期校验
			String mac = (String) HostIdentity3.getMacAddresses().get(0);
			// The MAC address and host key are used only in error text; the expiry check applies
			// to every type except U.
			String otherinfo = "machinecode:" + mac + "-" + "others:" + HostIdentity3.getHostKey();
			checkExpiry();

			if (licenseType.startsWith("D")) {
				codetrace += licenseType + "-" + mac + "-";
				// With type "D" and MAC "AA", the code must begin with "D-AA-".
				if (licenseCode.startsWith(licenseType + "-" + mac + "-")) {
					return parseLicenseLevel(licenseType);
				} else
					throw HostIdentity3.createDecryptError(otherinfo + "::" + codetrace);
			}

			if (licenseType.startsWith("Y")) {
				// Y types must also end with a fixed suffix before the MAC prefix is checked.
				if (!licenseCode.endsWith("-Yigo"))
					throw HostIdentity3.createConfigMismatchError("not Y");
				codetrace += licenseType + "-" + mac + "-";
				if (licenseCode.startsWith(licenseType + "-" + mac + "-")) {
					return parseLicenseLevel(licenseType);
				} else
					throw HostIdentity3.createDecryptError(otherinfo + "::" + codetrace);
			}

			if (licenseType.startsWith("E")) {
				// E types also bind the service name, port and DSN, so a code issued for one port
				// fails on another.
				codetrace += licenseType + "-" + mac + "-" + serviceName + "-" + serverPort + "-" + dsn + "-";
				if (licenseCode.startsWith(licenseType + "-" + mac + "-" + serviceName + "-" + serverPort + "-" + dsn
						+ "-")) {
					return parseLicenseLevel(licenseType);
				} else
					throw HostIdentity3.createDecryptError(otherinfo + "::" + codetrace);
			}

			if (licenseType.startsWith("G")) {
				// G types hash the TableKeys line from the license file and include that hash in
				// the required prefix, so editing that line breaks the match.
				String tableKeys = readTableKeys(f);
				String tabHash = BaseCodec.securityHexHash(tableKeys);
				codetrace += licenseType + "-" + mac + "-" + serviceName + "-" + serverPort + "-" + dsn + "-" + tabHash
						+ "-";
				if (!licenseCode.startsWith(licenseType + "-" + mac + "-" + serviceName + "-" + serverPort + "-" + dsn
						+ "-" + tabHash + "-")) {
					throw HostIdentity3.createDecryptError(otherinfo + "::" + codetrace);
				}

				// 检查表是否属于库，不属于库的至多只允许10张
				{
					int notIn = 0;
					String lst = "";
					BillMetaTableCollection tabs = ctx.getBillMetaData().MetaTables;
					for (Iterator<BillMetaTable> it = tabs.values().iterator(); it.hasNext();) {
						BillMetaTable key = it.next();
						BillMetaTable bm = key;
						if ((bm.TableType == EBillTableType.ebttDictionary)
								|| (bm.TableType == EBillTableType.ebttBill)) {
							// Keys are matched between semicolons, so tableKeys must look like
							// ";A;B;", and a key that is only a substring of another key does not
							// count as present.
							if (StringUtil.instr(tableKeys, ";" + bm.Key + ";") == -1) {
								notIn++;
								lst += bm.Key + ",";
							}
						}
					}
					// Up to 10 dictionary or bill tables may be missing from the list; an 11th
					// causes an error that lists them all.
					if (notIn > 10)
						throw HostIdentity3.createHostMismatchError(lst);
				}
				return parseLicenseLevel(licenseType);
			}
			// Reached for any type letter other than U, D, Y, E or G.
			throw HostIdentity3.createDecryptError("not find.");
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * Returns "" for an empty file. The file is read as UTF-8, and I/O errors are rethrown
	 * unchecked.
	 */
	public static String readLastLine(File f) {
		try {
			BufferedReader reader = null;
			String re = "";
			String line = "";
			try {
				reader = new BufferedReader(new InputStreamReader(new FileInputStream(f), "UTF8"));
				while ((line = reader.readLine()) != null) {
					re = line;
				}

			} finally {
				if (reader != null) {
					reader.close();
				}
			}
			return re;
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * Returns the text after the prefix on the first line that starts with it, or "" if no line
	 * does.
	 */
	private static String readTableKeys(File aFile) throws IOException {
		BufferedReader reader = null;
		String re = "";
		String line = "";
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(aFile), "UTF8"));
			String fd = "TableKeys(TableKeys):";
			while ((line = reader.readLine()) != null) {
				if (!line.startsWith(fd))
					continue;
				int pos = fd.length();
				return StringUtil.mid(line, pos, line.length() - pos);
			}

		} finally {
			if (reader != null) {
				reader.close();
			}
		}
		return re;
	}

	// 不声明受检异常地原样抛出
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
