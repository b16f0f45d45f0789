/*
 * License gate for the server: decodes a license line from a per-DSN file under the server path
 * and checks it against this machine and service. The constructor, or verifyLicense on first use,
 * loads the file's last line, turns it into text via RsaKeyHolder.applyKey and ReportCodec.toText,
 * and caches it in code, with type holding the part before the first "-". verifyLicense then
 * checks the cached text according to the type's first letter and returns a level from
 * parseLicenseLevel; checkAllowed combines that with a record count across bill tables. Failures
 * surface as errors built by MachineFingerprint, and checked exceptions are rethrown unchecked
 * through sneakyThrow.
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

public class LicenseChecker27 {
	boolean unlimited = false;

	/**
	 * Text before the first "-" of the decoded license; its first letter selects the checks in
	 * verifyLicense.
	 */
	String type = null;

	/**
	 * Decoded license text, cached so verifyLicense reads and decodes the file only while it is
	 * still blank.
	 */
	String code = null;

	/**
	 * Types starting with E, G, Y or U carry a base-34 level in characters 1 to 3, so the type
	 * needs at least four characters or substring throws; D always gives 2 and any other prefix
	 * gives 0.
	 */
	public int parseLicenseLevel(String type) {
		if (type.startsWith("Y") || type.startsWith("U")) {
			unlimited = true;
		}
		if (type.startsWith("E") || type.startsWith("G") || type.startsWith("Y") || type.startsWith("U")) {
			String levelCode = type.substring(1, 4);
			return ReportCodec.parseBase34(levelCode);
		}
		if (type.startsWith("D")) {
			return 2;
		}
		return 0;
	}

	/**
	 * Returns false whenever verifyLicense reports a level above 0. A level of 0 or any error from
	 * verifyLicense falls through to the record count, which allows the call only while the total
	 * is 666 or less.
	 */
	public boolean checkAllowed(MBillContext ctx) {
		try {
			if (verifyLicense(ctx) > 0) {
				return false;
			}
		} catch (Throwable e) {
		}

		int recordCount = countRecords(ctx);
		if (recordCount <= 666) {
			return true;
		}
		return false;
	}

	/**
	 * Adds up row counts of bill tables, skipping the TargetDataSet and VchTemplate keys, and
	 * stops scanning further tables once the sum passes 666.
	 */
	private static int countRecords(MBillContext ctx) {
		try {
			int returnValue = 0;
			BillMetaTableCollection tables = ctx.getBillMetaData().MetaTables;
			for (Iterator iterator = tables.values().iterator(); iterator.hasNext();) {
				BillMetaTable table = (BillMetaTable) iterator.next();
				BillMetaTable tab = table;
				if (tab.TableType == EBillTableType.ebttBill) {
					if ((tab.Key.equalsIgnoreCase("TargetDataSet")) || (tab.Key.equalsIgnoreCase("VchTemplate"))) {
						continue;
					}
					BillMetaLinkedTable lt = tab.getLinkedTable();
					// Only the first updatable table of each linked table is counted; it is
					// counted on its primary column, or on * when there is none.
					for (int i = 1; i <= lt.GetTableCount(); i++) {
						if (lt.getTablePropItem(i).ForUpdateDB) {
							BillMetaField field = lt.getTablePropItem(i).GetPrimaryField();
							String field_name = "*";
							if (field != null) {
								field_name = field.DBColumnName;
							}
							String strSQL = "select count(" + field_name + ") from " + lt.getTableName(Integer.valueOf(i));
							try {
								BKRowSet rowset = ctx.getDBM().getResultSetNoBuildDB(strSQL);
								rowset.bkFirst();
								returnValue += rowset.bkGetInt(1);
							} catch (Throwable e) {
								break;
							}
							break;
						}
					}
					if (returnValue > 666)
						break;
				}
			}
			return returnValue;
		} catch (Throwable undeclared) {
			throw sneakyThrow(undeclared);
		}
	}

	/**
	 * When the file whose name is built from encoded pieces around the DSN exists, copies it to
	 * the yigo_<dsn>_<port> name that the other methods read; copy errors are ignored.
	 */
	static void backupLicenseFile(String server, int serverPort) {
		File f = new File(SPM.getServerPath() + File.separator + ReportCodec.fromEncodedNumber("207993532511") + server + ReportCodec.fromEncodedNumber("206937287011"));
		if (!f.exists()) {
			return;
		}
		try {
			com.vellelia.myerp.common.io.FileUtil.CopyFile(SPM.getServerPath() + File.separator + ReportCodec.fromEncodedNumber("207993532511") + server + ReportCodec.fromEncodedNumber("206937287011"), SPM.getServerPath() + File.separator + "yigo_" + server + "_" + serverPort + ReportCodec.fromEncodedNumber("206937287011"));
		} catch (IOException e) {
		}
	}

	/**
	 * A null context leaves code and type null, so verifyLicense will load the file itself.
	 */
	public LicenseChecker27(MBillContext ctx) {
		if (ctx == null) {
			return;
		}
		int serverPort = ctx.getServerPort();
		String server = ctx.getEnv().getDSNWithNoPrefix();

		backupLicenseFile(server, serverPort);

		File f = new File(SPM.getServerPath() + File.separator + "yigo_" + server + "_" + serverPort + ReportCodec.fromEncodedNumber("206937287011"));
		if (f.exists()) {
			String k = readLastLine(f);
			if (!StringUtil.isBlankOrNull(k)) {
				// The last line must be a decimal integer, otherwise BigInteger throws; decoded
				// text with no "-" is rejected as a license failure.
				BigInteger value = new BigInteger(k);
				value = RsaKeyHolder.applyKey(value);
				this.code = ReportCodec.toText(value);
				int index = this.code.indexOf("-");
				if (index < 0) {
					throw MachineFingerprint.createLicenseFailureError();
				}

				this.type = this.code.substring(0, index);
			}
		}
	}

	/**
	 * Looks only at the first "-" segment containing "validdate" and reads the number after its
	 * first ":" as epoch milliseconds; a missing or unparsable value stays 0 and means no expiry.
	 */
	private void checkExpiry() {
		String[] parts = this.code.split("-");
		for (String s : parts) {
			if (s.toLowerCase().contains("validdate")) {
				long expiryDate = 0L;
				try {
					String[] pair = s.split(":");
					expiryDate = VariantConvertor.toLong(pair[1]);
				} catch (Throwable e) {
				}
				if ((expiryDate > 0L) && (expiryDate < System.currentTimeMillis())) {
					throw MachineFingerprint.createLicenseExpiredError();
				}
				break;
			}
		}
	}

	/**
	 * Loads the license when not yet cached, checks it against the current machine and service,
	 * and returns its level. Type U only needs the server name inside the license and skips the
	 * machine and expiry checks. D and Y require the prefix type-mac-, Y also the "-Yigo" ending;
	 * E adds service, port and DSN to the prefix, and G further adds a hash of the file's
	 * TableKeys line and then applies checkTableLimit.
	 */
	public int verifyLicense(MBillContext _ctx) {
		try {
			String serviceName = _ctx.getServiceName();
			int serverPort = _ctx.getServerPort();
			String server = _ctx.getEnv().getDSNWithNoPrefix();

			backupLicenseFile(server, serverPort);

			File file = new File(SPM.getServerPath() + File.separator + "yigo_" + server + "_" + serverPort + ReportCodec.fromEncodedNumber("206937287011"));
			if (StringUtil.isBlankOrNull(this.code)) {
				String k = null;
				if (file.exists()) {
					k = readLastLine(file);
				}

				// The fallback file under the server path is tried only when the per-DSN file is
				// missing or ends in a blank line.
				if (StringUtil.isBlankOrNull(k)) {
					File fallbackFile = new File(SPM.getServerPath() + File.separator + ReportCodec.fromEncodedNumber("3489552420725090659"));
					if (!fallbackFile.exists() || StringUtil.isBlankOrNull(k = readLastLine(fallbackFile))) {
						// With no license anywhere, writes a request file holding the first MAC
						// address and the service, port and DSN, and returns level 0 so
						// checkAllowed falls back to the record limit.
						String tmpCode = (String) MachineFingerprint.getMacAddresses().get(0);

						String tmpServer = server;

						int tmprServerPort = serverPort;

						String tmpServiceName = serviceName;

						String machineCode = tmpCode;

						File f4 = file;

						StringBuffer content = new StringBuffer();
						content.append(ReportCodec.fromEncodedNumber("1199044838464428400261640757505278410780779163370580683066")).append(machineCode).append("\n");
						content.append(ReportCodec.fromEncodedNumber("4683438383984153288297962022328435080704609932389853498")).append(tmpServiceName + ":" + tmprServerPort + "-" + tmpServer).append("\n");
						content.append("\n\n");
						String contentString = content.toString();

						FileUtil.String2File(contentString, f4);

						return 0;
					}
				}
				BigInteger value = new BigInteger(k);
				value = RsaKeyHolder.applyKey(value);
				this.code = ReportCodec.toText(value);
				int index = this.code.indexOf("-");
				if (index < 0) {
					throw MachineFingerprint.createLicenseFailureError();
				}

				this.type = this.code.substring(0, index);
			}

			String in = "=s=" + this.code + "--";
			if (StringUtil.isBlankOrNull(this.type)) {
				throw MachineFingerprint.createLicenseFailureDetailError("::" + in);
			}

			if (this.type.startsWith("U")) {
				String userID = _ctx.getServerName();
				if (this.code.contains(userID)) {
					return parseLicenseLevel(this.type);
				}
				throw MachineFingerprint.createLicenseFailureDetailError(userID);
			}

			// The first MAC address from MachineFingerprint is the machine code embedded in every
			// non-U prefix.
			String strCode = (String) MachineFingerprint.getMacAddresses().get(0);
			String tmpMid = "machinecode:" + strCode + "-others:" + MachineFingerprint.getMachineId();

			checkExpiry();
			if (this.type.startsWith("D")) {
				String comp = in + this.type + "-" + strCode + "-";
				if (!this.code.startsWith(this.type + "-" + strCode + "-")) {
					throw MachineFingerprint.createLicenseFailureDetailError(tmpMid + "::" + comp);
				}
			} else if (this.type.startsWith("Y")) {
				if (!this.code.endsWith("-Yigo")) {
					throw MachineFingerprint.createEnvironmentMismatchError("not Y");
				}
				String comp = in + this.type + "-" + strCode + "-";
				if (!this.code.startsWith(this.type + "-" + strCode + "-")) {
					throw MachineFingerprint.createLicenseFailureDetailError(tmpMid + "::" + comp);
				}
			} else if (this.type.startsWith("E")) {
				String comp = in + this.type + "-" + strCode + "-" + serviceName + "-" + serverPort + "-" + server + "-";
				if (!this.code.startsWith(this.type + "-" + strCode + "-" + serviceName + "-" + serverPort + "-" + server + "-")) {
					throw MachineFingerprint.createLicenseFailureDetailError(tmpMid + "::" + comp);
				}
			} else if (this.type.startsWith("G")) {
				// The TableKeys line is read from the per-DSN file, even when the license text
				// itself came from the fallback file.
				String s = readTableKeys(file);
				String digest = ReportCodec.hashHex(s);

				String comp = in + this.type + "-" + strCode + "-" + serviceName + "-" + serverPort + "-" + server + "-" + digest + "-";
				if (!this.code.startsWith(this.type + "-" + strCode + "-" + serviceName + "-" + serverPort + "-" + server + "-" + digest + "-")) {
					throw MachineFingerprint.createLicenseFailureDetailError(tmpMid + "::" + comp);
				}

				checkTableLimit(_ctx, s);
			} else {
				throw MachineFingerprint.createLicenseFailureDetailError("not find.");
			}

			return parseLicenseLevel(this.type);
		} catch (Throwable undeclared) {
			throw sneakyThrow(undeclared);
		}
	}

	/**
	 * Counts dictionary and bill tables not listed in keys and throws with their comma-separated
	 * keys when more than 10 remain; a key matches only when keys contains ";Key;", so with keys
	 * ";A;B;" table A is exempt.
	 */
	private static void checkTableLimit(MBillContext ctx, String keys) throws Throwable {
		StringBuffer sb = new StringBuffer();

		int count = 0;
		BillMetaTableCollection tables = ctx.getBillMetaData().MetaTables;
		for (Iterator iterator = tables.values().iterator(); iterator.hasNext();) {
			BillMetaTable table = (BillMetaTable) iterator.next();
			BillMetaTable tab = table;
			if ((tab.TableType != EBillTableType.ebttDictionary) && (tab.TableType != EBillTableType.ebttBill)) {
				continue;
			}
			if (StringUtil.instr(keys, ";" + tab.Key + ";") != -1) {
				continue;
			}
			count++;

			sb.append(tab.Key + ",");
		}

		if (count > 10)
			throw MachineFingerprint.createLicenseDetailError(sb.toString());
	}

	/**
	 * Returns the file's last line, "" for an empty file; the reader is closed on both the normal
	 * and the failing path, and errors are rethrown unchecked.
	 */
	public static String readLastLine(File f) {
		try {
			String line = null;
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new InputStreamReader(new FileInputStream(f), "UTF8"));
				line = "";
				String tempString;
				while ((tempString = reader.readLine()) != null) {
					line = tempString;
				}
			} catch (Throwable throwable) {
				if (reader != null) {
					reader.close();
				}
				throw throwable;
			}
			reader.close();
			return line;
		} catch (Throwable undeclared) {
			throw sneakyThrow(undeclared);
		}
	}

	/**
	 * Returns the text after the "TableKeys(TableKeys):" prefix on the first line that has it, or
	 * "" when no line matches.
	 */
	private static String readTableKeys(File f) throws IOException {
		String line = null;
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(f), "UTF8"));
			String tempString;
			while ((tempString = reader.readLine()) != null) {
				if (tempString.startsWith("TableKeys(TableKeys):")) {
					line = StringUtil.mid(tempString, "TableKeys(TableKeys):".length(), tempString.length() - "TableKeys(TableKeys):".length());

					break;
				}
			}
		} catch (Throwable throwable) {
			if (reader != null) {
				reader.close();
			}
			throw throwable;
		}
		if (line == null) {
			line = "";
		}
		reader.close();
		return line;
	}

	// Rethrows any throwable without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// Never returns normally; the RuntimeException return type only lets callers write throw
		// sneakyThrow(e) so the compiler treats that path as ending.
		throw (T) thrown;
	}
}
