/*
 * Reads a license file under the server path, decrypts its last line with ModPowCipher15 and
 * BaseCodec2, and checks the decrypted text against the running server. The license type is the
 * text before the first hyphen; its first letter picks the check: U needs the server name, D and Y
 * the first MAC address, E adds service, port and DSN, and G adds a hash of the file's TableKeys
 * line plus a count of unlisted tables. licenseText and licenseType are filled by the constructor
 * or the first read and reused by later calls. When no license text can be found, verifyLicense
 * writes a request file and returns 0, and isWithinLimit then judges by the number of business
 * rows against 666.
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

import lombok.SneakyThrows;

/**
 * 
 * License文件检查
 * 
 */
public class LicenseChecker82 {
	// 解密后的License文本
	private String licenseText = null;
	// License类型（License文本中首个“-”之前的部分）
	private String licenseType = null;
	/**
	 * Set to true by parseLicenseLimit for Y and U types and never reset in this class.
	 */
	boolean licenseFlag = false;

	// 是否为U类型的License
	public final boolean isUserLicense(MBillContext mbCtx) {
		// A type already cached skips the file; otherwise the file is read the same way as in the
		// constructor.
		if (StringUtil.isBlankOrNull(this.licenseType)) {
			int serverPort = mbCtx.getServerPort();
			String dsnWithNoPrefix = mbCtx.getEnv().getDSNWithNoPrefix();
			backupLicenseFile(dsnWithNoPrefix, serverPort);
			File file = new File(SPM.getServerPath() + File.separator + "yigo_" + dsnWithNoPrefix + "_" + serverPort + BaseCodec2.decodeText("206937287011"));
			if (file.exists()) {
				String lastLine = readLastLine(file);
				if (!StringUtil.isBlankOrNull(lastLine)) {
					// The last line must be a decimal integer; other text makes the BigInteger
					// constructor throw NumberFormatException.
					this.licenseText = BaseCodec2.bigIntegerToText(ModPowCipher15.modPowExponent(new BigInteger(lastLine)));
					int pos = this.licenseText.indexOf("-");
					if (pos >= 0) {
						this.licenseType = this.licenseText.substring(0, pos);
						return this.licenseType.startsWith("U");
					} else {
						throw MachineId.dongleInvalidError();
					}
				}
			}
			// No file or a blank last line gives false and leaves the type unset, so the next call
			// reads the file again.
			return false;
		} else {
			return this.licenseType.startsWith("U");
		}
	}

	// 解析License类型中的限制数
	public int parseLicenseLimit(String lice) {
		if (lice.startsWith("Y") || lice.startsWith("U")) {
			licenseFlag = true;
		}
		if (lice.startsWith("E") || lice.startsWith("G") || lice.startsWith("Y") || lice.startsWith("U")) {
			// Takes the three characters after the type letter, so the type must be at least four
			// characters long or substring throws.
			String s = lice.substring(1, 4);
			return BaseCodec2.parseBase34(s);
		} else if (lice.startsWith("D")) {
			// D always yields 2 and any other first letter yields 0.
			return 2;
		} else {
			return 0;
		}
	}

	// 没有有效License时，检查业务数据行数是否在限制之内
	public boolean isWithinLimit(MBillContext mbCtx) {
		try {
			// A positive limit returns false at once; a zero result or any exception, which is
			// swallowed, falls through to the row count.
			int lim = this.verifyLicense(mbCtx);
			if (lim > 0) {
				return false;
			}
		} catch (Throwable e) {

		}

		int rowCount = countBillRows(mbCtx);

		// 667 or more rows give false; 666 or fewer give true.
		if (rowCount > 666) {
			return false;
		}

		return true;
	}

	// 统计单据数据行数，超过666即停止统计
	@SneakyThrows
	private static int countBillRows(MBillContext mbCtx) {
		int rowTotal = 0;
		BillMetaTableCollection tables = mbCtx.getBillMetaData().MetaTables;
		for (Iterator iterator = tables.values().iterator(); iterator.hasNext();) {
			BillMetaTable metaTable = (BillMetaTable) iterator.next();
			// Only bill tables count, except those keyed TargetDataSet or VchTemplate, compared
			// ignoring case.
			if (metaTable.TableType == EBillTableType.ebttBill
					&& !metaTable.Key.equalsIgnoreCase("TargetDataSet") && !metaTable.Key.equalsIgnoreCase("VchTemplate")) {
				BillMetaLinkedTable table = metaTable.getLinkedTable();
				// Linked-table indexes run from 1 to GetTableCount inclusive.
				for (int i = 1; i <= table.GetTableCount(); ++i) {
					// 每个单据只统计第一个需要更新数据库的表
					if (table.getTablePropItem(i).ForUpdateDB) {
						BillMetaField primaryField = table.getTablePropItem(i).GetPrimaryField();
						String countColumn = "*";
						if (primaryField != null) {
							// The primary key column is counted when there is one, otherwise
							// count(*) is used.
							countColumn = primaryField.DBColumnName;
						}
						String sql = "select count(" + countColumn + ") from " + table.getTableName(i);

						try {
							BKRowSet s = mbCtx.getDBM().getResultSetNoBuildDB(sql);
							s.bkFirst();
							rowTotal += s.bkGetInt(1);
							// Both paths break, so only the first ForUpdateDB table of a bill is
							// queried, and a failed query adds nothing without trying later
							// tables.
							break;
						} catch (Throwable throwable) {
							break;
						}
					}
				}
			}

			// Counting stops once the total passes 666, so the result is exact only up to that
			// point.
			if (rowTotal > 666) {
				break;
			}
		}

		return rowTotal;
	}

	// 备份License文件
	private static void backupLicenseFile(String dsnWithNoPrefix, int serverPort) {
		// The source name differs from the port-specific target name; the copy happens only when
		// the source exists, and an IOException is swallowed.
		File sourceFile = new File(SPM.getServerPath() + File.separator + BaseCodec2.decodeText("207993532511") + dsnWithNoPrefix + BaseCodec2.decodeText("206937287011"));
		if (!sourceFile.exists()) {
			return;
		} else {
			try {
				FileUtil.CopyFile(SPM.getServerPath() + File.separator + BaseCodec2.decodeText("207993532511") + dsnWithNoPrefix + BaseCodec2.decodeText("206937287011"),
						SPM.getServerPath() + File.separator + "yigo_" + dsnWithNoPrefix + "_" + serverPort + BaseCodec2.decodeText("206937287011"));
			} catch (IOException exception) {
				return;
			}
		}
	}

	// 构造函数，查找客户现场License文件，并获取其中授权信息
	public LicenseChecker82(MBillContext mbCtx) {
		// A null context leaves both fields null, so verifyLicense will read the file itself
		// later.
		if (mbCtx == null)
			return;
		// 获取服务端口
		int serverPort = mbCtx.getServerPort();
		String dsnWithNoPrefix = mbCtx.getEnv().getDSNWithNoPrefix();
		backupLicenseFile(dsnWithNoPrefix, serverPort);
		// 获得license文件
		File file = new File(SPM.getServerPath() + File.separator + "yigo_" + dsnWithNoPrefix + "_" + serverPort + BaseCodec2.decodeText("206937287011"));

		if (file.exists()) {
			String lastLine = readLastLine(file);
			// 如果最后一行不为空
			if (StringUtil.isBlankOrNull(lastLine) == false) {
				// 解密最后一行，得到License文本
				this.licenseText = BaseCodec2.bigIntegerToText(ModPowCipher15.modPowExponent(new BigInteger(lastLine)));
				// 获取首个“-”连接符的索引
				int pos = this.licenseText.indexOf("-");
				// 如果找到“-”，则使用License类型存放“-”之前的字符串
				if (pos >= 0) {
					this.licenseType = this.licenseText.substring(0, pos);
				} else {
					// A decrypted text with no hyphen cannot give a type, so the constructor
					// throws instead of leaving the object half filled.
					throw MachineId.dongleInvalidError();
				}
			}
		}
	}

	// 检查License合法性
	@SneakyThrows
	public int verifyLicense(MBillContext mbCtx) {
		// 获取服务名
		String serviceName = mbCtx.getServiceName();
		// 获取服务端口
		int serverPort = mbCtx.getServerPort();
		// 获取dsnNoPrefix
		String dsnNoPrefix = mbCtx.getEnv().getDSNWithNoPrefix();

		// 备份License
		backupLicenseFile(dsnNoPrefix, serverPort);

		// License文件
		File sourceFile = new File(SPM.getServerPath() + File.separator + "yigo_" + dsnNoPrefix + "_" + serverPort + BaseCodec2.decodeText("206937287011"));
		// 检查licenseText的值
		if (StringUtil.isBlankOrNull(this.licenseText)) {
			// The file is read only while no text is cached; a cached text skips straight to the
			// checks.
			String lastLine = null;
			// 如果源文件存在，则读取其最后一行
			if (sourceFile.exists()) {
				lastLine = readLastLine(sourceFile);
			}

			// 源文件中没有内容时，读取备用文件
			if (StringUtil.isBlankOrNull(lastLine)) {
				// A second file under the server path is tried when the first is missing or its
				// last line is blank.
				File deployFile = new File(SPM.getServerPath() + File.separator + BaseCodec2.decodeText("3489552420725090659"));
				if (deployFile.exists()) {
					lastLine = readLastLine(deployFile);
				}
			}

			// 仍然没有License内容时，写入机器码及服务信息
			if (StringUtil.isBlankOrNull(lastLine)) {

				// 获取MAC地址
				String macAddress = (String) MachineId.getMacAddresses().get(0);

				// The request holds decoded labels, the first MAC address, and a service:port-dsn
				// line, followed by blank lines.
				StringBuffer sb = new StringBuffer();

				sb.append(BaseCodec2.decodeText("1199044838464428400261640757505278410780779163370580683066"));
				sb.append(macAddress).append("\n");
				sb.append(BaseCodec2.decodeText("4683438383984153288297962022328435080704609932389853498"));
				String tmpServiceName = serviceName;
				sb.append(tmpServiceName + ":" + serverPort + "-" + dsnNoPrefix).append("\n");
				sb.append("\n");
				sb.append("\n");

				FileUtil.String2File(sb.toString(), sourceFile);
				// After writing the request, 0 is returned, the same as a license with no limit.
				return 0;
			}

			this.licenseText = BaseCodec2.bigIntegerToText(ModPowCipher15.modPowExponent(new BigInteger(lastLine)));
			int pos = this.licenseText.indexOf("-");
			if (pos >= 0) {
				this.licenseType = this.licenseText.substring(0, pos);
			} else {
				throw MachineId.dongleInvalidError();
			}
		}

		// 创建LicenseText字符串
		String LicenseText = "=s=" + this.licenseText + "--";
		// A text that starts with a hyphen gives an empty type and ends here with a decode error
		// carrying the text.
		if (StringUtil.isBlankOrNull(this.licenseType)) {
			throw MachineId.decodeError("::" + LicenseText);
		}

		if (this.licenseType.startsWith("U")) {
			// 获取服务器名称
			String serverName = mbCtx.getServerName();
			// For U the server name only has to appear somewhere in the text; no MAC or expiry
			// check is made.
			if (this.licenseText.contains(serverName) == false) {
				throw MachineId.decodeError(serverName);
			} else {
				return this.parseLicenseLimit(this.licenseType);
			}
		}

		// 不是U类型时，检测MAC地址
		String macAddress = (String) MachineId.getMacAddresses().get(0);
		// Used only in the error messages below.
		String tmp = "machinecode:" + macAddress + "-others:" + MachineId.getSystemId();
		// Expiry is checked for every type except U, before the type-specific comparison.
		this.checkExpiry();
		// 如果是D的话，直接判定LicenseText的开头字符串是否为“D”+“-”+本机MAC地址+“-”
		if (licenseType.startsWith("D")) {
			LicenseText = LicenseText + this.licenseType + "-" + macAddress + "-";
			// The text must begin with the type, the first MAC address and a hyphen, each
			// separated by a hyphen.
			if (this.licenseText.startsWith(this.licenseType + "-" + macAddress + "-")) {
				return this.parseLicenseLimit(this.licenseType);
			} else {
				throw MachineId.decodeError(tmp + "::" + LicenseText);
			}
		} else {
			if (this.licenseType.startsWith("Y")) {
				// Y also needs the text to end with the fixed suffix checked here before the MAC
				// prefix test.
				if (this.licenseText.endsWith("-Yigo") == false) {
					throw MachineId.environmentMismatchError("not Y");
				}
				LicenseText = LicenseText + this.licenseType + "-" + macAddress + "-";
				if (this.licenseText.startsWith(this.licenseType + "-" + macAddress + "-")) {
					return this.parseLicenseLimit(this.licenseType);
				} else {
					throw MachineId.decodeError(tmp + "::" + LicenseText);
				}
			}
			if (this.licenseType.startsWith("E")) {
				LicenseText = LicenseText + this.licenseType + "-" + macAddress + "-" + serviceName + "-" + serverPort + "-" + dsnNoPrefix + "-";
				// E extends the D prefix with the service name, server port and DSN, in that
				// order.
				if (this.licenseText.startsWith(this.licenseType + "-" + macAddress + "-" + serviceName + "-" + serverPort + "-" + dsnNoPrefix + "-")) {
					return this.parseLicenseLimit(this.licenseType);
				} else {
					throw MachineId.decodeError(tmp + "::" + LicenseText);
				}

			} else if (this.licenseType.startsWith("G")) {
				// The hash covers the TableKeys line of the license file itself, so any change to
				// that line changes the expected prefix.
				String tableKeys = readTableKeys(sourceFile);
				String hashStr = BaseCodec2.hashToHex(tableKeys);
				LicenseText = LicenseText + this.licenseType + "-" + macAddress + "-" + serviceName + "-" + serverPort + "-" + dsnNoPrefix + "-" + hashStr + "-";
				if (this.licenseText.startsWith(this.licenseType + "-" + macAddress + "-" + serviceName + "-" + serverPort + "-" + dsnNoPrefix + "-" + hashStr + "-")) {
					// The unlisted-table check runs only after the prefix matches.
					checkUnlicensedTables(mbCtx, tableKeys);
					return this.parseLicenseLimit(this.licenseType);
				} else {
					throw MachineId.decodeError(tmp + "::" + LicenseText);
				}
			}
		}

		// Any other leading letter ends here.
		throw MachineId.decodeError("not find.");
	}

	// 检查未授权表数量
	private static void checkUnlicensedTables(MBillContext mbCtx, String tableKeys) throws Throwable {
		String tables = "";
		int count = 0;

		for (Iterator iterator = mbCtx.getBillMetaData().MetaTables.values().iterator(); iterator.hasNext();) {
			BillMetaTable table = (BillMetaTable) iterator.next();

			// Counts dictionary and bill tables whose key is not found wrapped in semicolons, so a
			// list like ";A;B;" covers tables A and B.
			if (((table.TableType == EBillTableType.ebttDictionary) || (table.TableType == EBillTableType.ebttBill)) && (StringUtil.instr(tableKeys, ";" + table.Key + ";") == -1)) {
				++count;
				tables = tables + table.Key + ",";
			}
		}

		// Up to 10 unlisted tables are allowed; an eleventh throws with the comma-joined keys.
		if (count > 10) {
			throw MachineId.licenseTokenError(tables);
		}
	}

	// 检查License的截止时间
	private void checkExpiry() {
		// 根据连接符“-”拆分License文本
		String[] arr = this.licenseText.split("-");
		String[] items = arr;
		int count = arr.length;

		for (int i = 0; i < count; ++i) {
			String s = items[i];
			// 如果包含有效期
			if (s.toLowerCase().contains("validdate")) {
				long validDate = 0L;

				try {
					String[] keyValue = s.split(":");
					// The part after the first colon is taken as a long; any parse failure is
					// swallowed and leaves 0.
					validDate = VariantConvertor.toLong(keyValue[1]);
				} catch (Throwable e) {
				}

				// Compared with currentTimeMillis, so the value is read as epoch milliseconds; 0
				// or a negative value means no expiry.
				if (validDate > 0L && validDate < System.currentTimeMillis()) {
					throw MachineId.dongleExpiredError();
				}
				break;
			}
		}

	}

	/**
	 * 读取文件最后一行的数据
	 * 
	 * @param targetFile
	 *            要读取的文件
	 * @return 最后一行的数据，文件为空时返回空串
	 */
	@SneakyThrows
	public static String readLastLine(File targetFile) {

		BufferedReader reader = null;
		String curLine;
		String lastLine = "";

		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(targetFile), "UTF8"));

			// Reads the whole file as UTF-8 and keeps only the last line; an empty file returns
			// the empty string.
			while ((curLine = reader.readLine()) != null) {
				lastLine = curLine;
			}

			return lastLine;
		} finally {
			// The reader is closed in finally, so it is closed on the exception path too.
			if (reader != null) {
				reader.close();
			}
		}
	}

	/**
	 * 读取文件中TableKeys行的数据
	 * 
	 * @param targetFile
	 *            要读取的文件
	 * @return TableKeys行前缀之后的数据，没有该行时返回空串
	 */
	private static String readTableKeys(File targetFile) throws IOException {

		BufferedReader reader = null;
		String curLine;
		String LicenseTable = "";

		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(targetFile), "UTF8"));

			while ((curLine = reader.readLine()) != null) {
				// Only the first line with the prefix is used; its text after the prefix is
				// returned.
				if (curLine.startsWith("TableKeys(TableKeys):")) {
					return StringUtil.mid(curLine, "TableKeys(TableKeys):".length(), curLine.length() - "TableKeys(TableKeys):".length());
				}
			}

			// No matching line gives the empty string, and the G check then hashes that empty
			// string.
			return LicenseTable;
		} finally {
			if (reader != null) {
				reader.close();
			}
		}
	}
}
