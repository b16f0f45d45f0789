/*
 * Loads a license key from the last line of a key file named by data source and port under the
 * server path. The key is decoded through ModPowCipher and Base34Codec into licenseCode, and the
 * text before the first '-' becomes licenseType. The constructor and isUserLicense load the key
 * eagerly, while checkLicense loads it lazily, tries a second file, and writes a request file when
 * no key exists. checkLicense then checks the decoded code by its type prefix against the host,
 * service, port, data source and table keys, and returns a level from parseLicenseLevel. isAllowed
 * combines that result with a bill-row count.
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

/**
 * 根据数字签名限制系统运行的banner
 */
public class LicenseChecker88 {

	/**
	 * key 以 Y 或 U 开头时为 true
	 */
	boolean licensed = false;

	/**
	 * key的前缀，用于区分key的类型
	 */
	private String licenseType = null;

	/**
	 * 公钥解码后的完整的key
	 */
	private String licenseCode = null;

	/**
	 * Loads the key only while licenseType is blank, so later calls reuse the cached type.
	 */
	public final boolean isUserLicense(MBillContext billContext) {
		if (StringUtil.isBlankOrNull(licenseType)) {
			int port = billContext.getServerPort();
			String dsn = billContext.getEnv().getDSNWithNoPrefix();
			// When the copy source exists, it overwrites the per-port key file before the file is
			// read.
			copyLicenseFile(dsn, port);
			File keyFile = new File(SPM.getServerPath() + File.separator + "yigo_" + dsn + "_" + port + Base34Codec.decodeText("206937287011"));
			if (!keyFile.exists()) {
				return false;
			}

			String strLisense = readLastLine(keyFile);
			if (StringUtil.isBlankOrNull(strLisense)) {
				return false;
			}

			// The last line must be a decimal integer, otherwise the BigInteger constructor throws
			// NumberFormatException.
			BigInteger bigInt = new BigInteger(strLisense);
			bigInt = ModPowCipher.modPow(bigInt);
			licenseCode = Base34Codec.bigIntegerToText(bigInt);

			int postion = licenseCode.indexOf("-");
			if (postion < 0) {
				// A decoded code without '-' has no type prefix and is rejected.
				throw MachineLicenseUtil.createInvalidKeyError();
			}
			licenseType = licenseCode.substring(0, postion);
			return licenseType.startsWith("U");
		} else {
			return licenseType.startsWith("U");
		}
	}

	/**
	 * 根据key的类型判断支持的license级别
	 */
	public int parseLicenseLevel(String key) {

		// Setting licensed is a side effect of computing the level.
		if (key.startsWith("Y") || key.startsWith("U")) {
			this.licensed = true;
		}

		if (key.startsWith("E") || key.startsWith("G") || key.startsWith("Y") || key.startsWith("U")) {
			// Characters 1 to 3 hold the level, decoded by Base34Codec.decodeToInt. A key shorter
			// than four characters makes substring throw.
			String level = key.substring(1, 4);
			return Base34Codec.decodeToInt(level);
		} else if (key.startsWith("D")) {
			// D keys have a fixed level of 2, and every other prefix yields 0.
			return 2;
		}
		return 0;
	}

	public boolean isAllowed(MBillContext billContext) {
		try {
			// A positive level returns false here. A level of 0, or any thrown error, falls
			// through to the row count.
			int count = this.checkLicense(billContext);
			if (count > 0) {
				return false;
			}
		} catch (Throwable e) {
		}

		int billCount = countBillRows(billContext);

		// Allowed only while the counted rows stay at or below 666.
		if (billCount <= 666) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Sums the row counts of bill-type tables, skipping TargetDataSet and VchTemplate. Failures
	 * are rethrown unchecked.
	 */
	private static int countBillRows(MBillContext billContext) {
		try {
			BillMetaTableCollection tables = billContext.getBillMetaData().MetaTables;

			int count = 0;

			Iterator it = tables.values().iterator();
			while (it.hasNext()) {

				BillMetaTable table = (BillMetaTable) it.next();

				if (table.TableType == EBillTableType.ebttBill && !table.Key.equalsIgnoreCase("TargetDataSet") && !table.Key.equalsIgnoreCase("VchTemplate")) {

					BillMetaLinkedTable linkedTable = table.getLinkedTable();

					// Linked-table indices run from 1 to GetTableCount inclusive.
					for (int i = 1; i <= linkedTable.GetTableCount(); i++) {

						if (linkedTable.getTablePropItem(i).ForUpdateDB) {

							BillMetaField field = linkedTable.getTablePropItem(i).GetPrimaryField();

							// Counts the primary key column when the table has one, and *
							// otherwise.
							String countField = "*";

							if (field != null)
								countField = field.DBColumnName;

							String sql = "select count(" + countField + ") from " + linkedTable.getTableName(i);

							try {
								BKRowSet rowSet = billContext.getDBM().getResultSetNoBuildDB(sql);
								rowSet.bkFirst();
								count += rowSet.bkGetInt(1);
								// Only the first ForUpdateDB table of each bill is counted,
								// whether or not its query succeeded.
								break;
							} catch (Throwable e) {
								break;
							}
						}
					}
				}

				// Stops once the total exceeds 666, since isAllowed only compares against that
				// limit.
				if (count > 666) {
					break;
				}

			}

			return count;
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	/**
	 * If the source file exists, it is copied over the per-port key file on every call. A failed
	 * copy is ignored.
	 */
	private static void copyLicenseFile(String dsn, int port) {
		File from = new File(SPM.getServerPath() + File.separator + Base34Codec.decodeText("207993532511") + dsn + Base34Codec.decodeText("206937287011"));
		if (!from.exists()) {
			return;
		}

		try {
			FileUtil.CopyFile(SPM.getServerPath() + File.separator + Base34Codec.decodeText("207993532511") + dsn + Base34Codec.decodeText("206937287011"),
			    SPM.getServerPath() + File.separator + "yigo_" + dsn + "_" + port + Base34Codec.decodeText("206937287011"));
		} catch (IOException e) {
		}
	}

	public LicenseChecker88(MBillContext billContext) {

		// Without a context, every field stays null, and checkLicense loads the key later.
		if (billContext == null) {
			return;
		}

		int port = billContext.getServerPort();
		String dsn = billContext.getEnv().getDSNWithNoPrefix();

		copyLicenseFile(dsn, port);

		File keyFile = new File(SPM.getServerPath() + File.separator + "yigo_" + dsn + "_" + port + Base34Codec.decodeText("206937287011"));
		if (!keyFile.exists()) {
			return;
		}

		String strLisense = readLastLine(keyFile);
		if (StringUtil.isBlankOrNull(strLisense))
			return;

		BigInteger bigInt = new BigInteger(strLisense);
		bigInt = ModPowCipher.modPow(bigInt);
		licenseCode = Base34Codec.bigIntegerToText(bigInt);

		int postion = licenseCode.indexOf("-");
		if (postion < 0) {
			throw MachineLicenseUtil.createInvalidKeyError();
		}

		licenseType = licenseCode.substring(0, postion);
	}

	// 检查日期有效性
	private void checkValidDate() {
		// Only the first '-'-separated part containing "validdate" (in any case) is checked. Its
		// text after ':' is read as epoch milliseconds.
		String[] parts = licenseCode.split("-");
		
		for (String part : parts) {

			if (part.toLowerCase().contains("validdate")) {

				long validDate = 0;
				try {
					String[] details = part.split(":");
					// A parse failure leaves validDate at 0, which means no expiry.
					validDate = VariantConvertor.toLong(details[1]);
				} catch (Throwable e) {
				}

				// For example, "validdate:1000" lies before now and throws the expired error.
				if (validDate > 0 && validDate < System.currentTimeMillis()) {
					throw MachineLicenseUtil.createExpiredError();
				}
				break;
			}

		}
	}

	public int checkLicense(MBillContext context) {
		try {
			String service = context.getServiceName();
			int port = context.getServerPort();
			String dsn = context.getEnv().getDSNWithNoPrefix();

			copyLicenseFile(dsn, port);

			File keyFile = new File(SPM.getServerPath() + File.separator + "yigo_" + dsn + "_" + port + Base34Codec.decodeText("206937287011"));

			// The key is loaded only once per instance, so later changes to the file are not seen.
			if (StringUtil.isBlankOrNull(this.licenseCode)) {
				// get the license
				String strLisense = "";
				// The assignment inside the condition reads the last line only when the file
				// exists.
				if (!keyFile.exists() || StringUtil.isBlankOrNull(strLisense = readLastLine(keyFile))) {

					File srcKeyFile = new File(SPM.getServerPath() + File.separator + Base34Codec.decodeText("3489552420725090659"));
					if (!srcKeyFile.exists() || StringUtil.isBlankOrNull(strLisense = readLastLine(srcKeyFile))) {

						// With no key in either file, a request file holding the first MAC address
						// and "service:port-dsn" is written to the key-file path. The method then
						// returns 0.
						String macAddress = MachineLicenseUtil.getMacAddresses().get(0);

						{
							String dataSourceName = dsn;
							int serverPort = port;
							String serviceName = service;
							String macStr = macAddress;
							File repairFile = keyFile;

							StringBuffer sb = new StringBuffer();
							sb.append(Base34Codec.decodeText("1199044838464428400261640757505278410780779163370580683066")).append(macStr).append("\n");
							sb.append(Base34Codec.decodeText("4683438383984153288297962022328435080704609932389853498")).append(serviceName + ":" + serverPort + "-" + dataSourceName).append(
							    "\n");
							sb.append("\n\n");

							FileUtil.String2File(sb.toString(), repairFile);
						}

						return 0;
					} else {
						BigInteger fileLisense = new BigInteger(strLisense);
						fileLisense = ModPowCipher.modPow(fileLisense);
						this.licenseCode = Base34Codec.bigIntegerToText(fileLisense);

						int postion = licenseCode.indexOf("-");
						if (postion < 0) {
							throw MachineLicenseUtil.createInvalidKeyError();
						}

						licenseType = licenseCode.substring(0, postion);
					}
				} else {
					BigInteger fileLisense = new BigInteger(strLisense);
					fileLisense = ModPowCipher.modPow(fileLisense);
					this.licenseCode = Base34Codec.bigIntegerToText(fileLisense);
					int postion = licenseCode.indexOf("-");
					if (postion < 0) {
						throw MachineLicenseUtil.createInvalidKeyError();
					}
					licenseType = licenseCode.substring(0, postion);
				}

			}

			// Embedded in the error messages below to show the decoded code.
			String debugInfo = "=s=" + licenseCode + "--";

			if (StringUtil.isBlankOrNull(licenseType)) {
				throw MachineLicenseUtil.createDecryptError(":" + ":" + debugInfo);
			}

			// 以 U 打头的key只校验服务器名，不检查机器码和数据库
			if (this.licenseType.startsWith("U")) {
				// This is a substring test, so the server name may appear anywhere in the code. U
				// keys skip the date check, because this branch returns first.
				String serverName = context.getServerName();
				if (licenseCode.contains(serverName)) {
					return this.parseLicenseLevel(this.licenseType);
				} else {
					throw MachineLicenseUtil.createDecryptError(serverName);
				}
			}

			String macAddress = MachineLicenseUtil.getMacAddresses().get(0);
			String machineCode = MachineLicenseUtil.getMachineCode();
			// Only used in error messages.
			String machInfo = "machinecode:" + macAddress + "-others:" + machineCode;

			/**
			 * 检查有效性日期
			 */
			this.checkValidDate();

			if (this.licenseType.startsWith("D")) {
				String search = debugInfo + licenseType + "-" + macAddress + "-";
				// D and Y codes must begin with "type-mac-" for the first MAC address of this
				// host.
				if (!licenseCode.startsWith(licenseType + "-" + macAddress + "-")) {
					throw MachineLicenseUtil.createDecryptError(machInfo + ":" + ":" + search);
				}
			} else if (this.licenseType.startsWith("Y")) {
				
				// Y codes must also end with this suffix.
				if(!licenseCode.endsWith("-Yigo")) {
					throw MachineLicenseUtil.createEnvironmentMismatchError("not Y");
				}
				
				String search = debugInfo + licenseType + "-" + macAddress + "-";
				if (!licenseCode.startsWith(licenseType + "-" + macAddress + "-")) {
					throw MachineLicenseUtil.createDecryptError(machInfo + ":" + ":" + search);
				}
			} else if (this.licenseType.startsWith("E")) { // 类型为服务+端口号+数据源的密钥
				
				String search = debugInfo + licenseType + "-" + macAddress + "-" + service + "-" + port + "-" + dsn + "-";
				
				// For example, with type E001, MAC m, service S, port 8080 and data source D, the
				// code must begin with "E001-m-S-8080-D-".
				if (!licenseCode.startsWith(licenseType + "-" + macAddress + "-" + service + "-" + port + "-" + dsn + "-")) {
					throw MachineLicenseUtil.createDecryptError(machInfo + ":" + ":" + search);
				}

			} else if (this.licenseType.startsWith("G")) { // 类型为服务+端口号+数据源+表列表字符串的密钥

				// the string hash
				String table_keys = readTableKeys(keyFile);
				String table_keys_hash = Base34Codec.hashToHex(table_keys);

				String search = debugInfo + licenseType + "-" + macAddress + "-" + service + "-" + port + "-" + dsn + "-" + table_keys_hash + "-";
				if (!licenseCode.startsWith(licenseType + "-" + macAddress + "-" + service + "-" + port + "-" + dsn + "-" + table_keys_hash + "-")) {
					throw MachineLicenseUtil.createDecryptError(machInfo + ":" + ":" + search);
				}

				checkUnlistedTables(context, table_keys);
			} else {
				throw MachineLicenseUtil.createDecryptError("not find.");
			}

			// Reached only after a prefix check has passed.
			return this.parseLicenseLevel(this.licenseType);
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	/**
	 * Counts dictionary and bill tables whose key is missing from the list as ";key;". More than
	 * 10 missing tables throw an error naming them, comma-separated. The list therefore needs ';'
	 * around every entry, including the first and the last.
	 */
	private static void checkUnlistedTables(MBillContext context, String table_keys) throws Throwable {

		BillMetaTableCollection tables = context.getBillMetaData().MetaTables;

		int count = 0;
		String unlistTables = "";

		for (Iterator iterator = tables.values().iterator(); iterator.hasNext();) {
			BillMetaTable table_obj = (BillMetaTable) iterator.next();

			if (table_obj.TableType != EBillTableType.ebttDictionary && table_obj.TableType != EBillTableType.ebttBill) {
				continue;
			}

			if (StringUtil.instr(table_keys, ";" + table_obj.Key + ";") == -1) {
				count++;
				unlistTables += table_obj.Key + ",";
			}
		}

		if (count > 10) {
			throw MachineLicenseUtil.createMessageError(unlistTables);
		}
	}

	/**
	 * Returns the last line read as UTF-8, or "" for an empty file. An IOException is rethrown
	 * unchecked.
	 */
	public static String readLastLine(File keyFile) {
		BufferedReader in = null;

		try {
			try {
				in = new BufferedReader(new InputStreamReader(new FileInputStream(keyFile), "UTF8"));
				String str = "";
				for (String line = null; (line = in.readLine()) != null;)
					str = line;

				return str;
			} finally {
				if (in != null) {
					in.close();
				}
			}
		} catch (IOException e) {
			throw rethrow(e);
		}

	}

	/**
	 * Returns the rest of the first line that starts with the prefix, or "" when no line does.
	 */
	private static String readTableKeys(File keyFile) throws IOException {
		BufferedReader in = null;
		String pre = "TableKeys(TableKeys):";
		try {
			in = new BufferedReader(new InputStreamReader(new FileInputStream(keyFile), "UTF8"));
			for (String line = null; (line = in.readLine()) != null;) {
				if (line.startsWith(pre)) {
					return StringUtil.mid(line, pre.length(), line.length() - pre.length());
				}
			}
			return "";

		} finally {
			if (in != null) {
				in.close();
			}
		}
	}

	// 不经声明地抛出受检异常
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The RuntimeException return type lets callers write "throw rethrow(e)", which satisfies
		// the compiler's return checks. The method itself never returns.
		throw (T) thrown;
	}

}
