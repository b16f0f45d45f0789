/*
 * Locates a per-service license file in the server directory, named from the data source and port.
 * Its last line is parsed as a decimal number, passed through ModPowCipher14.modPow and decoded to
 * text whose first hyphen-separated field is the license type. The constructor always loads
 * licenseType and licenseData when the file has text; checkUserLicense reloads them only while
 * licenseType is blank and verifyLicense only while licenseData is blank. Each load first calls
 * copyLicenseFile, which copies a port-independent file onto the port-specific name when one
 * exists. verifyLicense checks the decoded text against machine id, service, port, data source or
 * table keys according to the type's first letter. isWithinLimit falls back to a row-count cap
 * when no positive level comes back.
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

public class LicenseManager {
	/**
	 * Set by getLicenseLevel for "Y" and "U" types and never reset to false.
	 */
	boolean premiumLicense = false;
	private String licenseType = null;
	private String licenseData = null;

	public final boolean checkUserLicense(MBillContext context) {
		// The file is read only while no type is cached; otherwise the cached type answers
		// directly.
		if (StringUtil.isBlankOrNull(licenseType)) {
			int serverPort = context.getServerPort();
			String dsn = context.getEnv().getDSNWithNoPrefix();
			copyLicenseFile(dsn, serverPort);
			String licenseFolder = SPM.getServerPath();
			String licenseFilePath = licenseFolder + File.separator + "yigo_" + dsn
					+ "_" + serverPort + Base34Codec7.fromDecimalText("206937287011");
			File file = new File(licenseFilePath);
			if (file.exists()) {
				String ppStr = readLicenseFile(file);
				if (!StringUtil.isBlankOrNull(ppStr)) {
					BigInteger pp = ModPowCipher14.modPow(new BigInteger(ppStr));
					licenseData = Base34Codec7.toUtf8Text(pp);
					int pos = licenseData.indexOf("-");
					if (pos < 0) {
						// Decoded text without any hyphen is rejected, because the type is the
						// text before the first hyphen.
						throw MachineIdentifier.createKeyInvalidError();
					} else {
						licenseType = licenseData.substring(0, pos);
					}

					// A user license is one whose type starts with "U".
					return licenseType.startsWith("U");
				}
			}
			return false;
		} else {
			return licenseType.startsWith("U");
		}
	}

	public int getLicenseLevel(String s) {
		if (s.startsWith("Y") || s.startsWith("U"))
			premiumLicense = true;
		// Types "E", "G", "Y" and "U" parse the three characters after the letter in base 34, "D"
		// is fixed at level 2, and any other type gives 0.
		if (s.startsWith("E") || s.startsWith("G") || s.startsWith("Y") || s.startsWith("U")) {
			String str = s.substring(1, 1 /* 0 + 1 */+ 3);
			return Base34Codec7.parseBase34(str);
		} else if (s.startsWith("D")) {
			return 2;
		} else {
			return 0;
		}
	}

	public boolean isWithinLimit(MBillContext context) {
		try {
			// A positive level passes without counting rows. Exceptions from verifyLicense are
			// swallowed, so a failed check falls through to the row count.
			if (verifyLicense(context) > 0) {
				return false;
			}
		} catch (Throwable throwable) {
		}
		// 0x29a is 666, so more than 666 rows in total fails the limit.
		if (countBillTableRows(context) > 0x29a)
			return false;
		else
			return true;
	}

	/**
	 * Sums row counts over bill tables, skipping TargetDataSet and VchTemplate. For each table it
	 * counts the first linked table marked ForUpdateDB, by its primary column or by * when it has
	 * none. The inner loop stops once the total passes 666, and the outer loop always ends after
	 * one pass, so iteration ends at that cap or when the tables run out.
	 */
	private static int countBillTableRows(MBillContext ctx) {
		try {
			int rowCount = 0;
			String cntQuery = null;
			BillMetaTableCollection tableCollection = ctx.getBillMetaData().MetaTables;
			Iterator iterator = tableCollection.values().iterator();
			do {
				BillMetaTable metaTable;
				do {
					if (!iterator.hasNext())
						break;
					BillMetaTable billMetaTable = (BillMetaTable) iterator.next();
					metaTable = billMetaTable;
					if (metaTable.TableType != EBillTableType.ebttBill)
						continue;
					if (metaTable.Key.equalsIgnoreCase("TargetDataSet") || metaTable.Key.equalsIgnoreCase("VchTemplate"))
						continue;
					BillMetaLinkedTable metaLinkedTable = metaTable.getLinkedTable();
					// Linked table indices are 1-based, up to and including GetTableCount.
					for (int i = 1; i <= metaLinkedTable.GetTableCount(); i++)
						if (metaLinkedTable.getTablePropItem(i).ForUpdateDB) {
							BillMetaField primaryField = metaLinkedTable.getTablePropItem(i).GetPrimaryField();
							String fieldColumn = "*";
							if (primaryField != null) {
								fieldColumn = primaryField.DBColumnName;
							}
							cntQuery = "select count(" + fieldColumn + ") from " + metaLinkedTable.getTableName(i);
							try {
								BKRowSet rs = ctx.getDBM().getResultSetNoBuildDB(cntQuery);
								rs.bkFirst();
								// A failed query adds nothing to the total.
								rowCount += rs.bkGetInt(1);
							} catch (Throwable throwable) {
							}
							// Only the first updatable linked table of each bill table is counted.
							break;
						}

				} while (rowCount <= 0x29a);
				break;
			} while (true);
			return rowCount;
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	private static void copyLicenseFile(String dsn, int serverPort) {
		String licenseFolder = SPM.getServerPath();
		String newlicenseFilePath = licenseFolder + File.separator + Base34Codec7.fromDecimalText("207993532511") + dsn
				+ Base34Codec7.fromDecimalText("206937287011");
		File newFile = new File(newlicenseFilePath);
		// Nothing is copied unless the port-independent file exists, and a copy failure is
		// ignored, so loading continues with whatever port-specific file is there.
		if (!newFile.exists())
			return;
		try {
			FileUtil.CopyFile(licenseFolder + File.separator
					+ Base34Codec7.fromDecimalText("207993532511") + dsn + Base34Codec7.fromDecimalText("206937287011"),
					licenseFolder + File.separator + "yigo"
							+ "_" + dsn + "_" + serverPort + Base34Codec7.fromDecimalText("206937287011"));
		} catch (Exception io) {
			return;
		}
	}

	public LicenseManager(MBillContext context) {
		// With a null context both fields stay null, so the other methods load the file on first
		// use.
		if (context == null) {
			return;
		}
		int serverPort = context.getServerPort();
		String dsn = context.getEnv().getDSNWithNoPrefix();
		copyLicenseFile(dsn, serverPort);
		String licenseFolder = SPM.getServerPath();
		String licenseFilePath = licenseFolder + File.separator + "yigo_" + dsn
				+ "_" + serverPort + Base34Codec7.fromDecimalText("206937287011");
		File file = new File(licenseFilePath);
		if (file.exists()) {
			String ppStr = readLicenseFile(file);
			if (!StringUtil.isBlankOrNull(ppStr)) {
				BigInteger pp = ModPowCipher14.modPow(new BigInteger(ppStr));
				licenseData = Base34Codec7.toUtf8Text(pp);
				int pos = licenseData.indexOf("-");
				if (pos < 0) {
					throw MachineIdentifier.createKeyInvalidError();
				} else {
					licenseType = licenseData.substring(0, pos);
				}
			}
		}
	}

	/**
	 * Finds the first field containing "validdate" and reads the part after the colon as epoch
	 * milliseconds. A positive time already in the past throws an expiry error. A value of zero or
	 * less means no expiry, and a missing colon or a bad number returns silently.
	 */
	private void checkValidDate() {
		String str, array[];
		long bTime;
		array = licenseData.split("-");
		int m = array.length;
		int n = 0;
		while (n < m) {
			str = array[n];
			if (str.toLowerCase().contains("validdate")) {
				bTime = 0L;

				try {
					String strArr[] = str.split(":");
					bTime = VariantConvertor.toLong(strArr[1]);
				} catch (Throwable throwable) {
					return;
				}
				if (bTime > 0L && bTime < System.currentTimeMillis())
					throw MachineIdentifier.createDongleExpiredError();
				return;
			}
			n = n + 1;
		}
	}

	public int verifyLicense(MBillContext ctx) {
		try {
			String serviceName = ctx.getServiceName();
			int serverPort = ctx.getServerPort();
			String dsn = ctx.getEnv().getDSNWithNoPrefix();
			copyLicenseFile(dsn, serverPort);
			String path = SPM.getServerPath() + File.separator + "yigo_" + dsn + "_" + serverPort
					+ Base34Codec7.fromDecimalText("206937287011");
			File file = new File(path);
			// When licenseData is blank, the port-specific file is read first and a second fixed
			// file name in the server path is the fallback.
			if (StringUtil.isBlankOrNull(licenseData)) {
				String ppStr = null;
				if (file.exists()) {
					ppStr = readLicenseFile(file);
				}
				if (StringUtil.isBlankOrNull(ppStr)) {
					File f = new File(SPM.getServerPath() + File.separator
							+ Base34Codec7.fromDecimalText("3489552420725090659"));
					if (f.exists()) {
						ppStr = readLicenseFile(f);
					}
				}
				if (StringUtil.isBlankOrNull(ppStr)) {
					// no license text found: write the machine code and service details into the license file
					String machineCode = (String) MachineIdentifier.getMachineIds().get(0);
					StringBuffer sb = new StringBuffer();
					sb.append(Base34Codec7.fromDecimalText("1199044838464428400261640757505278410780779163370580683066"))
							.append(machineCode).append("\n");
					sb.append(Base34Codec7.fromDecimalText("4683438383984153288297962022328435080704609932389853498"))
							.append(serviceName + ":" + serverPort + "-" + dsn).append("\n");
					sb.append("\n\n");
					String s = sb.toString();
					FileUtil.String2File(s, file);
					// Returning level 0 makes isWithinLimit fall back to the row count.
					return 0;
				}
				BigInteger pp = ModPowCipher14.modPow(new BigInteger(ppStr));
				licenseData = Base34Codec7.toUtf8Text(pp);
				int pos = licenseData.indexOf("-");
				if (pos < 0) {
					throw MachineIdentifier.createKeyInvalidError();
				} else {
					licenseType = licenseData.substring(0, pos);
				}
			}
			// keyText collects the expected prefix so that it can be shown in the error message.
			String keyText = "=s=" + licenseData + "--";
			if (StringUtil.isBlankOrNull(licenseType)) {
				throw MachineIdentifier.createDecodeError("::" + keyText);
			}
			// A "U" license only needs the server host name to appear somewhere in the text, and
			// it skips the date check.
			if (licenseType.startsWith("U")) {
				String hostName = ctx.getServerName();
				if (licenseData.contains(hostName)) {
					return getLicenseLevel(licenseType);
				} else {
					throw MachineIdentifier.createDecodeError(hostName);
				}
			}
			String machineId = (String) MachineIdentifier.getMachineIds().get(0);
			String machineInfo = "machinecode:" + machineId + "-" + "others" + ":" + MachineIdentifier.getHardwareKey();
			// The expiry check runs for every remaining type before dispatch, including unknown
			// types that then fail below.
			checkValidDate();
			// For type "D" and machine id "M1", licenseData must start with "D-M1-".
			if (licenseType.startsWith("D")) {
				keyText = keyText + licenseType + "-" + machineId + "-";
				if (!licenseData.startsWith(licenseType + "-" + machineId + "-"))
					throw MachineIdentifier.createDecodeError(machineInfo + "::" + keyText);
			} else if (licenseType.startsWith("Y")) {
				// Type "Y" also requires a fixed trailing field before the same machine-bound
				// prefix check.
				if (!licenseData.endsWith("-" + "Yigo")) {
					throw MachineIdentifier.createEnvironmentMismatchError("not Y");
				}
				keyText = keyText + licenseType + "-" + machineId + "-";
				if (!licenseData.startsWith(licenseType + "-" + machineId + "-"))
					throw MachineIdentifier.createDecodeError(machineInfo + "::" + keyText);
			} else if (licenseType.startsWith("E")) {
				// Type "E" binds the license to the machine id, service name, port and data
				// source, in that order.
				keyText = keyText + licenseType + "-" + machineId + "-" + serviceName + "-" + serverPort + "-" + dsn + "-";
				if (!licenseData.startsWith(licenseType + "-" + machineId + "-" + serviceName + "-" + serverPort + "-" + dsn
						+ "-"))
					throw MachineIdentifier.createDecodeError(machineInfo + "::" + keyText);
			} else if (licenseType.startsWith("G")) {
				// Type "G" reads the TableKeys line from the same file and requires its hex form
				// in the prefix, then limits the tables not listed.
				String tableKeys = readTableKeysLine(file);
				String tableKey = Base34Codec7.toSecurityHex(tableKeys);
				keyText = keyText + licenseType + "-" + machineId + "-" + serviceName + "-" + serverPort + "-" + dsn + "-"
						+ tableKey + "-";
				if (!licenseData.startsWith(licenseType + "-" + machineId + "-" + serviceName + "-" + serverPort + "-" + dsn
						+ "-" + tableKey + "-")) {
					throw MachineIdentifier.createDecodeError(machineInfo + "::" + keyText);
				} else {
					checkTableKeys(ctx, tableKeys);
				}
			} else {
				throw MachineIdentifier.createDecodeError("not find.");
			}
			return getLicenseLevel(licenseType);
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	/**
	 * A table key counts as listed when it appears wrapped in semicolons, so ";A;" and ";B;" are
	 * both found in ";A;B;". Dictionary and bill tables not listed are counted, and more than 10
	 * throws with their names joined by commas.
	 */
	private static void checkTableKeys(MBillContext ctx, String tableKeys) {
		try {
			int count = 0;
			String strTables = "";
			BillMetaTableCollection metaTables = ctx.getBillMetaData().MetaTables;
			Iterator iterator = metaTables.values().iterator();
			do {
				if (!iterator.hasNext())
					break;
				BillMetaTable metaTable = (BillMetaTable) iterator.next();
				if (metaTable.TableType == EBillTableType.ebttDictionary
						|| metaTable.TableType == EBillTableType.ebttBill) {
					String key = ";" + metaTable.Key + ";";
					if (StringUtil.instr(tableKeys, key) == -1) {
						count++;
						String tmp_tableName = metaTable.Key;
						strTables = strTables + tmp_tableName + ",";
					}
				}
			} while (true);
			if (count > 10) {
				throw MachineIdentifier.createVerificationError(strTables);
			} else {
				return;
			}
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	/**
	 * Returns the last line of the file read as UTF-8, or an empty string for an empty file. The
	 * reader is closed on both paths, and a failure is rethrown unchecked.
	 */
	public static String readLicenseFile(File file) {
		try {
			String line;
			BufferedReader reader;
			String ln;
			line = "";
			reader = null;
			ln = "";
			try {
				reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF8"));
				do {
					line = reader.readLine();
					if (line != null) {
						ln = line;
						continue;
					}
					line = ln;
					break;
				} while (true);
			} catch (Throwable e) {
				if (reader != null) {
					reader.close();
				}
				throw e;
			}
			reader.close();
			return line;
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	/**
	 * Returns the text after the "TableKeys(TableKeys):" prefix on the first line that starts with
	 * it, or an empty string when no line does.
	 */
	private static String readTableKeysLine(File file) throws IOException {
		String line, tmp;
		BufferedReader reader;
		line = "";
		reader = null;
		tmp = "";
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF8"));
			do {
				line = reader.readLine();
				if (line == null || line.startsWith("TableKeys(TableKeys):"))
					break;
			} while (true);
			if (line != null) {
				tmp = StringUtil.mid(line, "TableKeys(TableKeys):".length(),
						line.length() - "TableKeys(TableKeys):".length());
			}
		} catch (Throwable e) {
			if (reader != null) {
				reader.close();
			}
			throw e;
		}
		reader.close();
		return tmp;
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
