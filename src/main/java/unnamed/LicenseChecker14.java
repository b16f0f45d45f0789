/*
 * Checks a server license stored as the last line of a per-DSN, per-port file under the server
 * path, and falls back to counting bill records when no license applies. The line is parsed as a
 * big integer, transformed by ModPowKeyCipher and turned into text; the part before its first
 * hyphen is the license type. licenseCode and licenseType are cached on the instance, so later
 * checks reuse them instead of rereading the file. verifyLicense matches the code against the
 * first MAC address and, depending on the type, the service name, port, DSN or table keys, and
 * returns a number parsed from the type. Checked exceptions are rethrown unwrapped through
 * sneakyThrow.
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
import java.util.List;

public class LicenseChecker14 {
	/**
	 * Set by parseLicenseCount for Y and U types and never cleared afterwards.
	 */
	boolean unlimited;
	private String licenseType;
	private String licenseCode;

	/**
	 * With a null context, nothing is loaded and later calls read the license themselves. A
	 * decoded line without a hyphen makes the constructor throw the error from
	 * LicenseUtil11.createDogError.
	 */
	public LicenseChecker14(MBillContext ctx) {
		this.unlimited = false;
		this.licenseType = null;
		this.licenseCode = null;

		if (ctx == null) {
			return;
		}
		int serverPort = ctx.getServerPort();
		String dsn = ctx.getEnv().getDSNWithNoPrefix();

		// Copies the shared per-DSN file over the per-port file first, when the shared file
		// exists, so the read below sees its content.
		copyLicenseFile(dsn, serverPort);

		File licenseFile = new File(SPM.getServerPath() + File.separator + "yigo_" + dsn + "_" + serverPort
				+ StringDecryptor.decodeText("206937287011"));

		String line = "";
		if (licenseFile.exists() && (!StringUtil.isBlankOrNull(line = readLastLine(licenseFile)))) {

			this.licenseCode = StringDecryptor.bigIntegerToText(ModPowKeyCipher.encrypt(new BigInteger(line)));
			int licenseTypeIndex = this.licenseCode.indexOf("-");
			if (licenseTypeIndex < 0)
				throw LicenseUtil11.createDogError();
			this.licenseType = this.licenseCode.substring(0, licenseTypeIndex);
		}
	}

	/**
	 * Reads the license only when no type is cached. Returns true for a type starting with U, and
	 * false when no license line can be read.
	 */
	public final boolean isUnlimitedLicense(MBillContext ctx) {

		if (StringUtil.isBlankOrNull(this.licenseType)) {
			int serverPort = ctx.getServerPort();
			String dsn = ctx.getEnv().getDSNWithNoPrefix();

			copyLicenseFile(dsn, serverPort);

			File licenseFile = new File(SPM.getServerPath() + File.separator + "yigo_" + dsn + "_" + serverPort
					+ StringDecryptor.decodeText("206937287011"));

			String line = "";
			if ((licenseFile.exists()) && (!StringUtil.isBlankOrNull(line = readLastLine(licenseFile)))) {

				this.licenseCode = StringDecryptor.bigIntegerToText(ModPowKeyCipher.encrypt(new BigInteger(line)));
				int licenseTypeIndex = this.licenseCode.indexOf("-");
				if (licenseTypeIndex < 0) {
					throw LicenseUtil11.createDogError();
				}
				this.licenseType = this.licenseCode.substring(0, licenseTypeIndex);
				return this.licenseType.startsWith("U");
			}
			return false;
		} else {
			return this.licenseType.startsWith("U");
		}
	}

	/**
	 * For E, G, Y and U keys, the three characters after the first letter are read as a base-34
	 * number. D always gives 2 and any other prefix gives 0. A key with one of those four letters
	 * but fewer than four characters throws StringIndexOutOfBoundsException.
	 */
	public int parseLicenseCount(String key) {
		int version;
		if (key.startsWith("Y") || key.startsWith("U")) {
			this.unlimited = true;
		}

		if (key.startsWith("E")) {
			String v = key.substring(1, 4);
			version = StringDecryptor.parseBase34(v);
		} else if (key.startsWith("G")) {
			String v = key.substring(1, 4);
			version = StringDecryptor.parseBase34(v);
		} else if (key.startsWith("Y")) {
			String v = key.substring(1, 4);
			version = StringDecryptor.parseBase34(v);
		} else if (key.startsWith("D")) {
			version = 2;
		} else if (key.startsWith("U")) {
			String v = key.substring(1, 4);
			version = StringDecryptor.parseBase34(v);
		} else {
			version = 0;
		}
		return version;
	}

	/**
	 * A positive count from verifyLicense gives false. When it returns zero or throws, the result
	 * depends on countBillRecords. For example, with no license file, verifyLicense writes a
	 * request and returns 0; then 500 records give true and 700 give false.
	 */
	public boolean isWithinLimit(MBillContext ctx) {
		try {
			int lc = verifyLicense(ctx);
			if (lc > 0) {
				return false;
			}
		} catch (Throwable ex) {
			// an invalid license falls back to the record count
		}
		int count = countBillRecords(ctx);
		if (count <= 666) {
			return true;
		}

		return false;
	}

	/**
	 * For each bill table except TargetDataSet and VchTemplate, adds the row count of its first
	 * linked table marked ForUpdateDB. It counts the primary column, or * when there is none. A
	 * failing query adds nothing for that bill. The loop stops once the sum passes 666, so larger
	 * totals are only a lower bound.
	 */
	private static int countBillRecords(MBillContext ctx) {
		try {
			BillMetaTableCollection metaTables = ctx.getBillMetaData().MetaTables;

			int billCount = 0;
			for (Iterator it = metaTables.values().iterator(); it.hasNext();) {
				BillMetaTable metaTable = (BillMetaTable) it.next();
				if (metaTable.TableType == EBillTableType.ebttBill) {
					if ((!metaTable.Key.equalsIgnoreCase("TargetDataSet"))
							&& (!metaTable.Key.equalsIgnoreCase("VchTemplate"))) {
						BillMetaLinkedTable linkTable = metaTable.getLinkedTable();
						// Linked tables are numbered from 1. Both branches break after the first
						// updatable table, so at most one table per bill is counted.
						for (int i = 1; i <= linkTable.GetTableCount(); i++) {
							if (linkTable.getTablePropItem(i).ForUpdateDB) {
								BillMetaField primaryField = linkTable.getTablePropItem(i).GetPrimaryField();
								String columnName = "*";
								if (primaryField != null) {
									columnName = primaryField.DBColumnName;
								}
								String tableName = linkTable.getTableName(Integer.valueOf(i));
								String sql = "select count(" + columnName + ") from " + tableName;
								try {
									BKRowSet rowset = ctx.getDBM().getResultSetNoBuildDB(sql);
									rowset.bkFirst();
									billCount += rowset.bkGetInt(1);
									break;
								} catch (Throwable t) {
									break;
								}
							}
						}
					}
				}
				if (billCount > 666) {
					break;
				}
			}
			return billCount;
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	/**
	 * Does nothing when the shared file is absent, and ignores copy failures, leaving any existing
	 * per-port file in place.
	 */
	private static void copyLicenseFile(String dsn, int port) {
		File filegy = new File(SPM.getServerPath() + File.separator + StringDecryptor.decodeText("207993532511") + dsn
				+ StringDecryptor.decodeText("206937287011"));
		if (!filegy.exists()) {
			return;
		}
		try {
			FileUtil.CopyFile(SPM.getServerPath() + File.separator + StringDecryptor.decodeText("207993532511") + dsn
					+ StringDecryptor.decodeText("206937287011"), SPM.getServerPath() + File.separator + "yigo_" + dsn + "_"
					+ port + StringDecryptor.decodeText("206937287011"));
		} catch (IOException e) {
		}
	}

	/**
	 * Uses only the first hyphen-separated part containing validdate, reading the text after its
	 * first colon as epoch milliseconds. Zero, an unparsable value or a missing part means no
	 * expiry; only a positive time already past throws.
	 */
	private void checkValidDate() {

		String[] sub = this.licenseCode.split("-");
		for (String s : sub) {
			if (!s.toLowerCase().contains("validdate")) {
				continue;
			}
			long expiredLongTime = 0L;
			try {
				String time = s.split(":")[1];
				expiredLongTime = VariantConvertor.toLong(time);
			} catch (Throwable e) {
				expiredLongTime = 0L;
			}
			if ((expiredLongTime > 0L) && (expiredLongTime < System.currentTimeMillis())) {
				throw LicenseUtil11.createLicenseExpiredError();
			}
			break;
		}
	}

	/**
	 * With no cached code, it reads the per-port file and then a second fixed file. If neither
	 * gives a line, it writes a request file holding the first MAC address and service:port-dsn
	 * and returns 0.
	 */
	public int verifyLicense(MBillContext ctx) {
		try {
			String serviceName = ctx.getServiceName();

			int serverPort = ctx.getServerPort();
			String dsn = ctx.getEnv().getDSNWithNoPrefix();

			copyLicenseFile(dsn, serverPort);

			File licenseFile = new File(SPM.getServerPath() + File.separator + "yigo_" + dsn + "_" + serverPort
					+ StringDecryptor.decodeText("206937287011"));

			if (StringUtil.isBlankOrNull(this.licenseCode)) {
				String line = "";

				if ((!licenseFile.exists()) || (StringUtil.isBlankOrNull(line = readLastLine(licenseFile)))) {
					File unlimitedFile = new File(
							SPM.getServerPath() + File.separator + StringDecryptor.decodeText("3489552420725090659"));
					if ((!unlimitedFile.exists()) || (StringUtil.isBlankOrNull(line = readLastLine(unlimitedFile)))) {
						List<String> linesLst = LicenseUtil11.getMacAddresses();
						String macAddress = (String) linesLst.get(0);

						StringBuffer sb = new StringBuffer();
						sb.append(StringDecryptor.decodeText("1199044838464428400261640757505278410780779163370580683066"))
								.append(macAddress).append("\n");

						sb.append(StringDecryptor.decodeText("4683438383984153288297962022328435080704609932389853498"))
								.append(serviceName + ":" + serverPort + "-" + dsn).append("\n");

						sb.append("\n\n");
						// The request ends with blank lines, so on a later call readLastLine
						// returns an empty string and the request is written again instead of
						// being parsed.
						FileUtil.String2File(sb.toString(), licenseFile);
						return 0;
					}
				}

				this.licenseCode = StringDecryptor.bigIntegerToText(ModPowKeyCipher.encrypt(new BigInteger(line)));
				int licenseTypeIndex = this.licenseCode.indexOf("-");
				if (licenseTypeIndex < 0) {
					throw LicenseUtil11.createDogError();
				}

				this.licenseType = this.licenseCode.substring(0, licenseTypeIndex);
			}

			// KeyInfo is used only to add detail to error messages.
			String KeyInfo = "=s=" + this.licenseCode + "--";

			if (StringUtil.isBlankOrNull(this.licenseType)) {
				throw LicenseUtil11.createKeyError("::" + KeyInfo);
			}
			// A U type skips the MAC and expiry checks and only requires the server name to appear
			// anywhere in the code.
			if (this.licenseType.startsWith("U")) {
				String serverName = ctx.getServerName();

				if (!this.licenseCode.contains(serverName)) {
					throw LicenseUtil11.createKeyError(serverName);
				}
				return parseLicenseCount(this.licenseType);
			}

			String macAddress = (String) LicenseUtil11.getMacAddresses().get(0);

			// devType only feeds the error detail, combining the MAC address and the system id.
			String devType = "machinecode:" + macAddress + "-others:" + LicenseUtil11.getSystemId();

			checkValidDate();

			String version;

			// Each remaining type must begin with its type, the MAC address and, for E and G, the
			// service name, port and DSN, each followed by a hyphen. For example, type D01 with
			// MAC m requires the code to start with D01-m-.
			if (this.licenseType.startsWith("D")) {
				version = this.licenseType + "-" + macAddress + "-";

				if (!this.licenseCode.startsWith(version))
					throw LicenseUtil11.createKeyError(devType + "::" + KeyInfo + version);
			} else if (this.licenseType.startsWith("Y")) {
				// Y codes must also end with -Yigo, which is checked before the MAC prefix.
				if (!this.licenseCode.endsWith("-Yigo")) {
					throw LicenseUtil11.createEnvMismatchError("not Y");
				}
				version = this.licenseType + "-" + macAddress + "-";

				if (!this.licenseCode.startsWith(version)) {
					throw LicenseUtil11.createKeyError(devType + "::" + KeyInfo + version);
				}
			} else if (this.licenseType.startsWith("E")) {
				version = this.licenseType + "-" + macAddress + "-" + serviceName + "-" + serverPort + "-" + dsn + "-";

				if (!this.licenseCode.startsWith(version))
					throw LicenseUtil11.createKeyError(devType + "::" + KeyInfo + version);
			} else if (this.licenseType.startsWith("G")) {
				// G ties the code to a hash of the TableKeys line in the same file, and then
				// checkExtraTables compares that list with the loaded metadata.
				String tableKeys = readTableKeys(licenseFile);
				String tableKeysMD5 = StringDecryptor.securityHexHash(tableKeys);

				version = this.licenseType + "-" + macAddress + "-" + serviceName + "-" + serverPort + "-" + dsn + "-"
						+ tableKeysMD5 + "-";
				if (!this.licenseCode.startsWith(version)) {
					throw LicenseUtil11.createKeyError(devType + "::" + KeyInfo + version);
				}

				checkExtraTables(ctx, tableKeys);
			} else {
				throw LicenseUtil11.createKeyError("not find.");
			}
			return parseLicenseCount(this.licenseType);
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	/**
	 * Counts dictionary and bill tables whose key is not found as ;Key; in the list. More than ten
	 * unmatched tables throws an error naming them, so up to ten extra tables are allowed. A key
	 * at the very start or end of the list matches only if the list itself starts or ends with a
	 * semicolon.
	 */
	private static void checkExtraTables(MBillContext ctx, String tableKeys) {
		try {
			String tableName = "";
			int errCount = 0;

			BillMetaTableCollection metaTables = ctx.getBillMetaData().MetaTables;

			for (Iterator it = metaTables.values().iterator(); it.hasNext();) {
				BillMetaTable metaTable = (BillMetaTable) it.next();
				if ((metaTable.TableType == EBillTableType.ebttDictionary)
						|| (metaTable.TableType == EBillTableType.ebttBill)) {

					int pos = StringUtil.instr(tableKeys, ";" + metaTable.Key + ";");
					if (pos == -1) {
						errCount++;
						tableName = tableName + metaTable.Key + ",";
					}
				}
			}
			if (errCount > 10)
				throw LicenseUtil11.createRuntimeError(tableName);
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	/**
	 * Returns the last line read as UTF-8, or an empty string for an empty file; the whole file is
	 * scanned on every call.
	 */
	public static String readLastLine(File file) {
		try {
			BufferedReader in = null;
			try {
				in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF8"));
				String line = "";
				String lastLine;
				while ((lastLine = in.readLine()) != null) {
					line = lastLine;
				}
				return line;
			} finally {
				if (in != null)
					in.close();
			}
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	/**
	 * Returns the text after the prefix on the first line that starts with TableKeys(TableKeys):,
	 * taken with StringUtil.mid, or an empty string when no line matches.
	 */
	private static String readTableKeys(File file) throws IOException {
		BufferedReader in = null;
		try {
			in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF8"));
			String line = null;
			while ((line = in.readLine()) != null) {
				if (line.startsWith("TableKeys(TableKeys):")) {
					return StringUtil.mid(line, "TableKeys(TableKeys):".length(),
							line.length() - "TableKeys(TableKeys):".length());
				}
			}
			return "";
		} finally {
			if (in != null)
				in.close();
		}
	}

	// rethrows any throwable, checked ones included, without wrapping it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
