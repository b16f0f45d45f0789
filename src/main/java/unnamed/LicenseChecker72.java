/*
 * Reads and checks a server license kept as the last line of a text file under the server path,
 * named from the data source and port. RsaCipher8 turns that line, read as a big integer, into a
 * dash-separated key whose first part is the license type. verify then matches the rest of the key
 * against the machine code, service name, port, data source or table list, depending on the type,
 * and returns a level from parseLevel. The constructor and verify share licenseKey and
 * licenseType, so a key loaded once is reused by later calls.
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

public class LicenseChecker72 {
	/**
	 * Set by parseLevel for types starting with Y or U, and never cleared afterwards.
	 */
	boolean unlimited = false;

	String licenseType = null;

	String licenseKey = null;

	/**
	 * For E, G, Y and U types, the level is characters 1 to 3 of the type read in base 34. D
	 * always gives 2, and any other type gives 0. It throws on a null type, and on an E, G, Y or U
	 * type shorter than four characters.
	 */
	public int parseLevel(final String licenseType) {
		if (licenseType.startsWith("Y") || licenseType.startsWith("U")) {
			this.unlimited = true;
		}
		if (licenseType.startsWith("E") || licenseType.startsWith("G") || licenseType.startsWith("Y") || licenseType.startsWith("U")) {
			return SerialCodec.parseBase34(licenseType.substring(1, 4));
		}
		if (licenseType.startsWith("D")) {
			return 2;
		}
		return 0;
	}

	/**
	 * Returns false when verify gives a positive level. Otherwise, including when verify throws
	 * (the throwable is swallowed), it returns whether countBillRows stays at or below 666.
	 */
	public boolean isWithinLimits(final MBillContext billCtx) {
		try {
			if (this.verify(billCtx) > 0) {
				return false;
			}
		} catch (Throwable t) {}
		if (countBillRows(billCtx) <= 666) {
			return true;
		}
		return false;
	}

	/**
	 * Adds up the row counts of each bill-type meta table, skipping TargetDataSet and VchTemplate.
	 * It stops once the total passes 666, so the result is exact only up to that bound.
	 */
	private static int countBillRows(final MBillContext billCtx) {
		try {
			final BillMetaTableCollection collection = billCtx.getBillMetaData().MetaTables;
			int n = 0;
			for (final BillMetaTable billMetaTable : collection.values()) {
				if (billMetaTable.TableType != EBillTableType.ebttBill || billMetaTable.Key.equalsIgnoreCase("TargetDataSet") || billMetaTable.Key.equalsIgnoreCase("VchTemplate")) {
					if (n > 666) {
						break;
					}
					continue;
				}
				final BillMetaLinkedTable linkedTable = billMetaTable.getLinkedTable();
				for (int k = 1; k <= linkedTable.GetTableCount(); ++k) {
					if (linkedTable.getTablePropItem(k).ForUpdateDB) {
						final BillMetaField billMetaField = linkedTable.getTablePropItem(k).GetPrimaryField();
						// Counts the primary column when one exists, and otherwise uses count(*).
						String s = "*";
						if (billMetaField != null) {
							s = billMetaField.DBColumnName;
						}
						final String s2 = "select count(" + s + ") from " + linkedTable.getTableName(k);
						try {
							final BKRowSet resultSetNoBuildDB = billCtx.getDBM().getResultSetNoBuildDB(s2);
							resultSetNoBuildDB.bkFirst();
							n += resultSetNoBuildDB.bkGetInt(1);
							// Only the first database-updated linked table of each bill is
							// counted. A failing query also ends the loop for that bill and adds
							// nothing.
							break;
						} catch (Throwable t) {
							break;
						}
					}
				}
				if (n > 666) {
					break;
				}
			}
			return n;
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * Copies the file whose name wraps s in two encoded fragments to the per-data-source, per-port
	 * name that the constructor and verify read. A missing source file or a failed copy is
	 * ignored.
	 */
	static void backupLicenseFile(final String s, final int n) {
		final File file = new File(String.valueOf(SPM.getServerPath()) + File.separator + SerialCodec.decodeSecret("207993532511") + s + SerialCodec.decodeSecret("206937287011"));
		if (!file.exists()) {
			return;
		}
		try {
			FileUtil.CopyFile(String.valueOf(SPM.getServerPath()) + File.separator + SerialCodec.decodeSecret("207993532511") + s + SerialCodec.decodeSecret("206937287011"),
					String.valueOf(SPM.getServerPath()) + File.separator + "yigo_" + s + "_" + n + SerialCodec.decodeSecret("206937287011"));
		} catch (IOException ex) {}
	}

	/**
	 * A null context leaves both fields null, so verify loads the key later.
	 */
	public LicenseChecker72(final MBillContext billManager) {
		if (billManager == null) {
			return;
		}
		final int iServerPort = billManager.getServerPort();
		final String dsnWithNoPrefix = billManager.getEnv().getDSNWithNoPrefix();
		backupLicenseFile(dsnWithNoPrefix, iServerPort);
		final File file = new File(String.valueOf(SPM.getServerPath()) + File.separator + "yigo_" + dsnWithNoPrefix + "_" + iServerPort + SerialCodec.decodeSecret("206937287011"));
		if (file.exists()) {
			final String lastLine = readLastLine(file);
			if (!StringUtil.isBlankOrNull(lastLine)) {
				// The last line is parsed as a decimal BigInteger, so non-numeric text throws. A
				// decrypted key without a dash raises the dongle error.
				this.licenseKey = SerialCodec.bigIntegerToUtf8(RsaCipher8.process(new BigInteger(lastLine)));
				final int index = this.licenseKey.indexOf("-");
				if (index < 0) {
					throw MachineCode.createDongleError();
				}
				this.licenseType = this.licenseKey.substring(0, index);
			}
		}
	}

	/**
	 * Finds the first dash-separated part containing validdate and reads the number after its
	 * first colon as epoch milliseconds. Zero, an unparseable value or a missing part means no
	 * expiry. For example, validdate:1000 lies in the past and throws the expired error.
	 */
	private void checkValidDate() {
		final String[] split = this.licenseKey.split("-");
		for (int length = split.length, i = 0; i < length; ++i) {
			final String s = split[i];
			if (s.toLowerCase().contains("validdate")) {
				long long1 = 0L;
				try {
					long1 = VariantConvertor.toLong(s.split(":")[1]);
				} catch (Throwable t) {}
				if (long1 > 0L && long1 < System.currentTimeMillis()) {
					throw MachineCode.createDongleExpiredError();
				}
				break;
			}
		}
	}

	/**
	 * On first use it loads the key from the per-port file, then from a second file. If neither
	 * yields a line, it writes the machine code and service:port-dsn into the per-port file and
	 * returns 0.
	 */
	public int verify(final MBillContext billManager) {
		try {
			final String serviceName = billManager.getServiceName();
			final int iServerPort = billManager.getServerPort();
			final String dsnWithNoPrefix = billManager.getEnv().getDSNWithNoPrefix();
			backupLicenseFile(dsnWithNoPrefix, iServerPort);
			final File file = new File(String.valueOf(SPM.getServerPath()) + File.separator + "yigo_" + dsnWithNoPrefix + "_" + iServerPort + SerialCodec.decodeSecret("206937287011"));
			String lastLine;
			if (StringUtil.isBlankOrNull(this.licenseKey)) {
				lastLine = null;
				if (!file.exists() || StringUtil.isBlankOrNull(lastLine = readLastLine(file))) {
					final File file2 = new File(String.valueOf(SPM.getServerPath()) + File.separator + SerialCodec.decodeSecret("3489552420725090659"));
					if (!file2.exists() || StringUtil.isBlankOrNull(lastLine = readLastLine(file2))) {
						final String s = (String) MachineCode.getMachineCodes().get(0);
						final StringBuffer sb = new StringBuffer();
						sb.append(SerialCodec.decodeSecret("1199044838464428400261640757505278410780779163370580683066")).append(s).append("\n");
						sb.append(SerialCodec.decodeSecret("4683438383984153288297962022328435080704609932389853498")).append(serviceName + ":" + iServerPort + "-" + dsnWithNoPrefix)
								.append("\n");
						sb.append("\n\n");
						FileUtil.String2File(sb.toString(), file);
						return 0;
					}
				}
				this.licenseKey = SerialCodec.bigIntegerToUtf8(RsaCipher8.process(new BigInteger(lastLine)));
				final int index = this.licenseKey.indexOf("-");
				if (index < 0) {
					throw MachineCode.createDongleError();
				}
				this.licenseType = this.licenseKey.substring(0, index);
			}
			// This prefixed copy of the key is used only to build error messages.
			final String string = "=s=" + this.licenseKey + "--";
			if (StringUtil.isBlankOrNull(this.licenseType)) {
				throw MachineCode.createDecryptError("::" + string);
			}
			// U keys only need to contain the server name somewhere in the key, and they skip the
			// expiry check.
			if (this.licenseType.startsWith("U")) {
				final String serverName = billManager.getServerName();
				if (this.licenseKey.contains(serverName)) {
					return this.parseLevel(this.licenseType);
				}
				throw MachineCode.createDecryptError(serverName);
			} else {
				// Every other key must begin with the type and then the first machine code. E adds
				// the service, port and data source, and G adds a digest as well. For example, an
				// E key for service S on port 8080 with data source db must begin
				// <type>-<code>-S-8080-db-.
				final String s2 = (String) MachineCode.getMachineCodes().get(0);
				final String otherInfo = "machinecode:" + s2 + "-others:" + MachineCode.getMachineInfo();
				this.checkValidDate();
				if (this.licenseType.startsWith("D")) {
					String s4 = string + this.licenseType + "-" + s2 + "-";
					if (!this.licenseKey.startsWith(String.valueOf(this.licenseType) + "-" + s2 + "-")) {
						throw MachineCode.createDecryptError(String.valueOf(otherInfo) + "::" + s4);
					}
				} else if (this.licenseType.startsWith("Y")) {
					// Y keys must also end with this fixed suffix before the machine-code prefix
					// is tested.
					if (this.licenseKey.endsWith("-Yigo")) {
						String s4 = string + this.licenseType + "-" + s2 + "-";
						if (!this.licenseKey.startsWith(String.valueOf(this.licenseType) + "-" + s2 + "-")) {
							throw MachineCode.createDecryptError(String.valueOf(otherInfo) + "::" + s4);
						}
					} else {
						throw MachineCode.createEnvironmentMismatchError("not Y");
					}
				} else if (this.licenseType.startsWith("E")) {
					String s4 = string + this.licenseType + "-" + s2 + "-" + serviceName + "-" + iServerPort + "-" + dsnWithNoPrefix + "-";
					if (!this.licenseKey.startsWith(String.valueOf(this.licenseType) + "-" + s2 + "-" + serviceName + "-" + iServerPort + "-" + dsnWithNoPrefix + "-")) {
						throw MachineCode.createDecryptError(String.valueOf(otherInfo) + "::" + s4);
					}
				} else {
					if (!this.licenseType.startsWith("G")) {
						throw MachineCode.createDecryptError("not find.");
					}
					// G keys hash the TableKeys line of the per-port file into the expected
					// prefix, then pass that line to checkTableKeys.
					final String readTableKeys = readTableKeys(file);
					final String digestToHex = SerialCodec.digestToHex(readTableKeys);
					String s4 = string + this.licenseType + "-" + s2 + "-" + serviceName + "-" + iServerPort + "-" + dsnWithNoPrefix + "-" + digestToHex + "-";
					if (!this.licenseKey.startsWith(String.valueOf(this.licenseType) + "-" + s2 + "-" + serviceName + "-" + iServerPort + "-" + dsnWithNoPrefix + "-" + digestToHex + "-")) {
						throw MachineCode.createDecryptError(String.valueOf(otherInfo) + "::" + s4);
					}
					checkTableKeys(billManager, readTableKeys);
				}
				return parseLevel(this.licenseType);
			}
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * Counts the dictionary and bill tables whose key does not appear in s as ;key;. More than 10
	 * such tables throws a validation error naming them. For example, with s = ;A;B; and tables A
	 * and C, only C is counted.
	 */
	private static void checkTableKeys(final MBillContext billManager, final String s) throws Throwable {
		int n = 0;
		String s2 = "";
		for (final Object item : billManager.getBillMetaData().MetaTables.values()) {
			final BillMetaTable billMetaTable = (BillMetaTable) item;
			if ((billMetaTable.TableType != EBillTableType.ebttDictionary && billMetaTable.TableType != EBillTableType.ebttBill) || StringUtil.instr(s, ";" + billMetaTable.Key + ";") != -1) {
				continue;
			}
			++n;
			s2 = String.valueOf(s2) + billMetaTable.Key + ",";
		}
		if (n > 10) {
			throw MachineCode.createValidationError(s2);
		}
	}

	/**
	 * Reads the whole file as UTF-8 and returns its last line, or an empty string for an empty
	 * file. I/O errors are rethrown unchecked.
	 */
	public static String readLastLine(final File file) {
		try {
			BufferedReader br = null;
			String s = "";
			try {
				br = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF8"));
				String as;
				while ((as = br.readLine()) != null) {
					s = as;
				}
			} finally {
				if (br != null) {
					br.close();
				}
			}
			return s;
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * Returns the text after the prefix on the first line that starts with TableKeys(TableKeys):,
	 * or an empty string when no such line exists.
	 */
	private static String readTableKeys(final File file) throws IOException {
		BufferedReader br = null;
		String s = "";
		try {
			br = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF8"));
			String s2;
			while ((s2 = br.readLine()) != null) {
				if (s2.startsWith("TableKeys(TableKeys):")) {
					s = StringUtil.mid(s2, "TableKeys(TableKeys):".length(), s2.length() - "TableKeys(TableKeys):".length());
					break;
				}
			}
		} finally {
			if (br != null) {
				br.close();
			}
		}
		return s;
	}

	// Rethrows any Throwable without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
		throw (T) thrown;
	}
}
