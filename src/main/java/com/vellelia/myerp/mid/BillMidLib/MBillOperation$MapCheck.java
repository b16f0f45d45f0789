/*
 * Decides what the running server is licensed for by reading a license file from the server
 * directory. The last line of that file is read as a decimal number, passed through RsaCipher and
 * turned back into text. The part of that text before the first "-" becomes licenseType, and its
 * first letter selects how verifyLicense matches the rest of the text against this machine and
 * this service. The constructor, isUnlimitedLicense and verifyLicense each load the same file and
 * share licenseType and licenseText, so whichever runs first fills them for the others.
 * isTableCountAllowed uses verifyLicense and falls back to counting stored bill rows.
 */
package com.vellelia.myerp.mid.BillMidLib;

import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billmeta.BillMetaTableCollection;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.io.FileUtil;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.mid.cache.SPM;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.util.List;

import lombok.SneakyThrows;
import unnamed.RsaCipher;

public class MBillOperation$MapCheck {
	/**
	 * Set to true by parseLicenseLevel for types starting with Y or U; nothing here resets it to
	 * false.
	 */
	boolean licensed = false;
	/**
	 * Prefix of licenseText before its first "-"; stays null until a license line is decoded.
	 */
	private String licenseType = null;
	/**
	 * Decoded license text; checkValidDate and the type checks in verifyLicense read it, so it
	 * must be filled first.
	 */
	private String licenseText = null;

	/**
	 * Loads licenseType only while it is blank, then answers true only for a type starting with
	 * "U". Returns false when the file is missing or its last line is blank, throws the soft-key
	 * error when the decoded text has no "-", and a last line that is not all digits fails in the
	 * BigInteger constructor.
	 */
	final public boolean isUnlimitedLicense(final MBillContext ctx) {
		java.io.File f;
		if (StringUtil.isBlankOrNull(licenseType)) {
			final int port = ctx.getServerPort();
			final String dsn = ctx.getEnv().getDSNWithNoPrefix();
			backupLicenseFile(dsn, port);
			// Per-port file name: server path, "yigo_", the DSN, "_", the port, then a fixed
			// suffix; for DSN "erp" and port 8080 it begins with "yigo_erp_8080".
			f = new File(SPM.getServerPath() + File.separator + "yigo_" + dsn + "_" + port + MBillOperation$IntStringConvertor.decodeNumericString("206937287011")); //$NON-NLS-1$
			if (f.exists()) {
				String last = readLastLine(f);
				if (StringUtil.isBlankOrNull(last)) {
					return false;
				}
				BigInteger bi = new BigInteger(last);
				bi = RsaCipher.encrypt(bi);
				licenseText = MBillOperation$IntStringConvertor.bigIntegerToString(bi);
				// For decoded text such as "E0AB-M1-…" the index is 4, so licenseType becomes
				// "E0AB".
				int len = licenseText.indexOf("-");
				if (len < 0) {
					throw MBillOperation$LicenseUtil.createSoftKeyError();
				}
				licenseType = licenseText.substring(0, len);
				return licenseType.startsWith("U");
			}
			return false;
		}
		return licenseType.startsWith("U"); //$NON-NLS-1$
	}

	/**
	 * Letters E, G, Y and U read a level from the three characters after the letter. For "E0AB",
	 * "0AB" goes to parseBase34, and a type shorter than four characters throws
	 * StringIndexOutOfBoundsException. D always gives 2 and any other letter gives 0.
	 */
	public int parseLicenseLevel(final String type) {
		if (type.startsWith("Y") || type.startsWith("U")) {
			licensed = true;
		}
		if (type.startsWith("E") || type.startsWith("G") || type.startsWith("Y") || type.startsWith("U")) {
			return MBillOperation$IntStringConvertor.parseBase34(type.substring(1, 4));
		} else if (type.startsWith("D")) {
			return 2;
		} else {
			return 0;
		}
	}

	/**
	 * Returns false as soon as verifyLicense yields a positive level. A zero level or any error it
	 * throws, which is swallowed, leads to the row count instead.
	 */
	public boolean isTableCountAllowed(final MBillContext ctx) {
		try {
			final int level = verifyLicense(ctx);
			if (level > 0) {
				return false;
			}
		} catch (final Throwable e) {
		}
		final int rowCount = countUpdatableRows(ctx);
		// The limit is 666 rows summed over all counted bills.
		if (rowCount <= 2 * 333) {
			return true;
		}
		return false;
	}

	@SneakyThrows
	private static int countUpdatableRows(final MBillContext ctx) {
		int rowCount = 0;
		final BillMetaTableCollection metaTables = ctx.getBillMetaData().MetaTables;
		for (final BillMetaTable metaTable : metaTables.values()) {
			if (metaTable.TableType != EBillTableType.ebttBill) {
				continue;
			} else if (metaTable.Key.equalsIgnoreCase("TargetDataSet") || //$NON-NLS-1$
					metaTable.Key.equalsIgnoreCase("VchTemplate")) { //$NON-NLS-1$
				continue;
			}

			BillMetaLinkedTable lt = metaTable.getLinkedTable();
			// Linked tables are indexed from 1 through GetTableCount inclusive.
			for (int i = 1; i <= lt.GetTableCount(); i++) {
				if (lt.getTablePropItem(i).ForUpdateDB) {
					BillMetaField metaField = lt.getTablePropItem(i).GetPrimaryField();
					String primaryKey = "*"; //$NON-NLS-1$
					if (metaField != null) {
						primaryKey = metaField.DBColumnName;
					}
					final String sql = "select count(" + primaryKey + ") from " + lt.getTableName(i); //$NON-NLS-1$ //$NON-NLS-2$
					BKRowSet rs;
					try {
						rs = ctx.getDBM().getResultSetNoBuildDB(sql);
						rs.bkFirst();
						rowCount += rs.bkGetInt(1);
					} catch (final Throwable e) {
					}
					// only the first updatable table of each bill is counted
					break;
				}
			}
			if (rowCount > 2 * 333) {
				break;
			}
		}
		return rowCount;
	}

	// Copies the per-DSN file, if present, to the per-port file read elsewhere in this class
	private static void backupLicenseFile(final String dsn, final int serverPort) {
		File f = new File(
				SPM.getServerPath() + File.separator + MBillOperation$IntStringConvertor.decodeNumericString("207993532511") + dsn + MBillOperation$IntStringConvertor.decodeNumericString("206937287011")); //$NON-NLS-1$ //$NON-NLS-2$
		if (!f.exists()) {
			return;
		}
		try {
			FileUtil.CopyFile(SPM.getServerPath() + File.separator + MBillOperation$IntStringConvertor.decodeNumericString("207993532511") + dsn + MBillOperation$IntStringConvertor.decodeNumericString("206937287011"), //$NON-NLS-1$ //$NON-NLS-2$
					SPM.getServerPath() + File.separator + "yigo_" + dsn + "_" + serverPort + MBillOperation$IntStringConvertor.decodeNumericString("206937287011")); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (final java.io.IOException e1) {
		}
	}

	/**
	 * A null context leaves every field at its default. Otherwise it performs the same load as
	 * isUnlimitedLicense, so a later isUnlimitedLicense call reuses the cached licenseType.
	 */
	public MBillOperation$MapCheck(final MBillContext ctx) {
		final int serverPort;

		if (ctx == null) {
			return;
		}

		final String dsn;
		java.io.File f;

		serverPort = ctx.getServerPort();
		dsn = ctx.getEnv().getDSNWithNoPrefix();
		backupLicenseFile(dsn, serverPort);
		f = new File(SPM.getServerPath() + File.separator + "yigo_" + dsn + "_" + serverPort + MBillOperation$IntStringConvertor.decodeNumericString("206937287011")); //$NON-NLS-1$
		if (f.exists()) {
			String last = readLastLine(f);
			if (StringUtil.isBlankOrNull(last)) {
				return;
			}
			BigInteger bi = new BigInteger(last);
			bi = RsaCipher.encrypt(bi);
			licenseText = MBillOperation$IntStringConvertor.bigIntegerToString(bi);
			int len = licenseText.indexOf("-");
			if (len < 0) {
				throw MBillOperation$LicenseUtil.createSoftKeyError();
			}
			licenseType = licenseText.substring(0, len);
		}
	}

	/**
	 * Finds the first "-" segment containing "validdate" in any case and reads the text after its
	 * first ":" as epoch milliseconds. A missing or unparseable value becomes 0 and is not treated
	 * as expired. For example, "validDate:1000" is earlier than now and throws. Only that first
	 * matching segment is checked.
	 */
	private void checkValidDate() {
		final String[] pt = licenseText.split("-");
		for (final String p : pt) {
			if (!p.toLowerCase().contains("validdate")) {
				continue;
			}
			long dt = 0;
			try {
				final String s = p.split(":")[1];
				dt = VariantConvertor.toLong(s);
			} catch (final Throwable e) {
			}
			if (dt > 0L && dt < System.currentTimeMillis()) {
				// 已过期
				throw MBillOperation$LicenseUtil.createSoftKeyExpiredError();
			}
			break;
		}
	}

	@SneakyThrows
	public int verifyLicense(final MBillContext ctx) {
		final int serverPort;
		final String serviceName;
		final String dsnName;
		java.io.File f;
		String tableKeys;
		String s;

		serviceName = ctx.getServiceName();
		serverPort = ctx.getServerPort();
		dsnName = ctx.getEnv().getDSNWithNoPrefix();
		backupLicenseFile(dsnName, serverPort);
		f = new File(SPM.getServerPath() + File.separator + "yigo_" + dsnName + "_" + serverPort + MBillOperation$IntStringConvertor.decodeNumericString("206937287011")); //$NON-NLS-1$

		if (StringUtil.isBlankOrNull(licenseText)) {
			String last = "";
			if (f.exists()) {
				last = readLastLine(f);
			}
			// When the per-port file is missing or its last line is blank, a second fixed file in
			// the server directory is tried.
			if (StringUtil.isBlankOrNull(last)) {
				final java.io.File fallback = new File(SPM.getServerPath() + File.separator + MBillOperation$IntStringConvertor.decodeNumericString("3489552420725090659")); //$NON-NLS-1$
				if (fallback.exists()) {
					last = readLastLine(fallback);
				}
			}
			if (StringUtil.isBlankOrNull(last)) {
				// No license found: write the machine code and service details into the license file
				final List macs = MBillOperation$LicenseUtil.getMacAddresses();
				// Takes the first entry of the MAC list; an empty list throws
				// IndexOutOfBoundsException.
				final String mc = (String) macs.get(0);
				final StringBuffer sb = new StringBuffer();
				sb.append(MBillOperation$IntStringConvertor.decodeNumericString("1199044838464428400261640757505278410780779163370580683066")).append(mc).append("\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				sb.append(MBillOperation$IntStringConvertor.decodeNumericString("4683438383984153288297962022328435080704609932389853498")).append(serviceName + ":" + serverPort + "-" + dsnName).append("\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				// The file ends in blank lines, so readLastLine returns "" for it and a later call
				// treats it as no license and rewrites it.
				sb.append("\n\n");
				s = sb.toString();
				FileUtil.String2File(s, f);
				return 0;
			}
			final java.math.BigInteger bi = new BigInteger(last);
			licenseText = MBillOperation$IntStringConvertor.bigIntegerToString(RsaCipher.encrypt(bi));
			final int len = licenseText.indexOf("-");
			if (len < 0) {
				throw MBillOperation$LicenseUtil.createSoftKeyError();
			}
			licenseType = licenseText.substring(0, len);
		}

		String machinecode = "";
		String idType = "";
		// Prefix for error details only; it does not take part in any match.
		final String decodeBy = "=s=" + licenseText + "--";
		if (StringUtil.isBlankOrNull(licenseType)) {
			throw MBillOperation$LicenseUtil.createDecodeError("::" + decodeBy);
		} else {
			if (licenseType.startsWith("U")) { //$NON-NLS-1$
				final String s1 = ctx.getServerName();
				if (licenseText.contains(s1)) {
					return parseLicenseLevel(licenseType);
				} else {
					throw MBillOperation$LicenseUtil.createDecodeError(s1);
				}
			}

			// The fingerprint goes into idType, which is used only in error messages.
			final List macs = MBillOperation$LicenseUtil.getMacAddresses();
			machinecode = (String) macs.get(0);
			final StringBuilder idbuff = new StringBuilder("machinecode:"); //$NON-NLS-1$
			idbuff.append(machinecode);
			idbuff.append("-others:"); //$NON-NLS-1$
			idbuff.append(MBillOperation$LicenseUtil.getSystemFingerprint());
			idType = idbuff.toString();

			// Runs for every type except U, which returned above, before the type-specific match.
			checkValidDate();

			if (licenseType.startsWith("D")) { //$NON-NLS-1$
				s = decodeBy + licenseType + "-" + machinecode + "-"; //$NON-NLS-1$ //$NON-NLS-2$
				if (!licenseText.startsWith(licenseType + "-" + machinecode + "-")) { //$NON-NLS-1$ //$NON-NLS-2$
					throw MBillOperation$LicenseUtil.createDecodeError(idType + "::" + s);
				}
			} else if (licenseType.startsWith("Y")) {
				if (!licenseText.endsWith("-Yigo")) {
					throw MBillOperation$LicenseUtil.createEnvironmentMismatchError("not Y");
				}
				s = decodeBy + licenseType + "-" + machinecode + "-"; //$NON-NLS-1$ //$NON-NLS-2$
				if (!licenseText.startsWith(licenseType + "-" + machinecode + "-")) { //$NON-NLS-1$ //$NON-NLS-2$
					throw MBillOperation$LicenseUtil.createDecodeError(idType + "::" + s);
				}
			} else if (licenseType.startsWith("E")) {
				// With type "E0AB", machine "M1", service "svc", port 8080 and DSN "erp", the text
				// must start with "E0AB-M1-svc-8080-erp-".
				s = decodeBy + licenseType + "-" + machinecode + "-" + serviceName + "-" + serverPort + "-" + dsnName + "-"; //$NON-NLS-1$
				if (!licenseText.startsWith(licenseType + "-" + machinecode + "-" + serviceName + "-" + serverPort + "-" + dsnName + "-")) { //$NON-NLS-1$
					throw MBillOperation$LicenseUtil.createDecodeError(idType + "::" + s);
				}
			} else if (licenseType.startsWith("G")) {
				// Keys come from the "TableKeys(TableKeys):" line of the per-port file, and "" is
				// used when that line is absent.
				tableKeys = readTableKeys(f);
				final String bs = MBillOperation$IntStringConvertor.toSecurityHex(tableKeys);
				s = decodeBy + licenseType + "-" + machinecode + "-" + serviceName + "-" + serverPort + "-" + dsnName + "-" + bs + "-";
				if (!licenseText.startsWith(licenseType + "-" + machinecode + "-" + serviceName + "-" + serverPort + "-" + dsnName + "-" + bs + "-")) {
					throw MBillOperation$LicenseUtil.createDecodeError(idType + "::" + s);
				}
				checkTableLimit(ctx, tableKeys);
			} else {
				throw MBillOperation$LicenseUtil.createDecodeError("not find.");
			}
		}

		return parseLicenseLevel(licenseType);
	}

	/**
	 * Counts dictionary and bill tables whose key does not appear as ";Key;" in tableKeys, and
	 * throws listing them when there are more than 10. The list must therefore open and close with
	 * ";", as in ";A;B;", for its first and last keys to match.
	 */
	private static void checkTableLimit(final MBillContext ctx, final String tableKeys) throws Throwable {
		int cnt = 0;
		String s = "";
		final BillMetaTableCollection tables = ctx.getBillMetaData().MetaTables;
		for (final BillMetaTable table : tables.values()) {
			if (table.TableType != EBillTableType.ebttDictionary && table.TableType != EBillTableType.ebttBill) {
				continue;
			}
			if (StringUtil.instr(tableKeys, ";" + table.Key + ";") != -1) {
				continue;
			}
			cnt++;
			s += table.Key + ",";
		}
		if (cnt > 10) {
			throw MBillOperation$LicenseUtil.createHashMismatchError(s);
		}
	}

	@SneakyThrows
	public static String readLastLine(final File f) {
		String s = "";
		BufferedReader br = null;
		try {
			br = new BufferedReader(new InputStreamReader(new FileInputStream(f), "UTF8"));
			String ss;
			while ((ss = br.readLine()) != null) {
				s = ss;
			}
		} finally {
			if (br != null) {
				br.close();
			}
		}
		return s;
	}

	/**
	 * Returns the text after the prefix on the first line that starts with it, or "" when no line
	 * does.
	 */
	private static String readTableKeys(final File f) throws IOException {
		BufferedReader br = null;
		try {
			br = new BufferedReader(new InputStreamReader(new FileInputStream(f), "UTF8"));
			String s;
			while ((s = br.readLine()) != null) {
				if (s.startsWith("TableKeys(TableKeys):")) {
					return StringUtil.mid(s, "TableKeys(TableKeys):".length(), s.length() - "TableKeys(TableKeys):".length());
				}
			}
		} finally {
			if (br != null) {
				br.close();
			}
		}
		return "";
	}
}
