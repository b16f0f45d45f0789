/*
 * Checks a registration code stored in a per-data-source, per-port file under the server path and
 * enforces the limits it encodes. The constructor, or verifyLicense on first use, reads the file's
 * last line, turns it from a big integer through RsaTransformer into text, and keeps that text and
 * the part before its first dash as licenseText and licenseType. verifyLicense matches the text
 * against this machine, service, port and data source according to the type letter, and
 * parseLicenseLimit turns the code into a count. checkLicense falls back to counting bill rows
 * when verification yields no positive count.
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

import lombok.SneakyThrows;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigInteger;

public class LicenseChecker31 {
	/**
	 * Set by parseLicenseLimit for Y and U codes; nothing here resets it.
	 */
	boolean unlimited = false;
	/**
	 * Text before the first dash of licenseText; its first letter selects the checks in
	 * verifyLicense.
	 */
	String licenseType = null;
	String licenseText = null;

	/**
	 * 根据注册码类型返回许可数量
	 */
	public int parseLicenseLimit(String key) {
		// key must be non-null; an empty key falls to the final branch and yields 0.
		if (key.startsWith("Y") || key.startsWith("U")) {
			unlimited = true;
		}

		if (key.startsWith("E") || key.startsWith("G") || key.startsWith("Y") || key.startsWith("U")) {
			// 三位数
			String text = key.substring(1, 4);
			int value = Base34Codec11.parseBase34(text);
			return value;
		} else if (key.startsWith("D")) {
			return 2;
		} else {
			return 0;
		}
	}

	/**
	 * 注册码校验返回大于0时返回false，否则单据数据行数不超过666时返回true
	 */
	public boolean checkLicense(MBillContext context) {
		try {
			// Any exception from verification is swallowed, so a missing or rejected code is
			// handled like one without a count.
			int licenseLimit = verifyLicense(context);
			if (licenseLimit > 0) {
				return false;
			}
		} catch (Throwable e) {
			// do nothing.
		}
		int billCount = countBillRows(context);
		if (billCount <= 666) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Sums row counts of the database tables behind bill metadata, skipping the TargetDataSet and
	 * VchTemplate bills. Only the first linked table marked ForUpdateDB is counted per bill, a
	 * failed query ends that bill with nothing added, and the outer loop stops once the total
	 * passes 666 because checkLicense needs no more.
	 */
	@SneakyThrows
	private static int countBillRows(MBillContext context) {
		BillMetaTableCollection tables = context.getBillMetaData().MetaTables;
		int done = 0;
		for (BillMetaTable tab : tables.values()) {
			if (tab.TableType == EBillTableType.ebttBill) {
				if (tab.Key.equalsIgnoreCase("TargetDataSet")) {
					continue;
				}
				if (tab.Key.equalsIgnoreCase("VchTemplate")) {
					continue;
				}
				BillMetaLinkedTable linkedTab = tab.getLinkedTable();
				for (int i = 1; i <= linkedTab.GetTableCount(); i++) {
					if (!linkedTab.getTablePropItem(i).ForUpdateDB) {
						continue;
					}
					BillMetaField metaField = linkedTab.getTablePropItem(i).GetPrimaryField();
					// count(*) is used when the linked table has no primary field.
					String columnName = "*";
					if(metaField!=null) {
						columnName =metaField.DBColumnName;
					}
					String sql = "select count(" + columnName + ") from " + linkedTab.getTableName(i);
					try {
						BKRowSet rowset = context.getDBM().getResultSetNoBuildDB(sql);
						rowset.bkFirst();
						int rows = rowset.bkGetInt(1);
						done += rows;
					} catch (Throwable t) {
						break;
					}
					break; // 只统计一个实体更新主表。
				}
			}
			if (done > 666) {
				break;
			}
		}
		return done;
	}

	static void backupLicenseFile(String dsn, int port) {
		// The source name is built from decoded parts around dsn; when it exists it is copied to
		// the yigo_dsn_port name that the constructor and verifyLicense read, and a failed copy is
		// ignored.
		File bak = new File(SPM.getServerPath() + File.separator
				+ Base34Codec11.decodeText("207993532511") + dsn + Base34Codec11.decodeText("206937287011"));
		if (!bak.exists()) {
			return;
		}
		try {
			FileUtil.CopyFile(SPM.getServerPath() + File.separator
					+ Base34Codec11.decodeText("207993532511") + dsn + Base34Codec11.decodeText("206937287011"),
					SPM.getServerPath() + File.separator + "yigo_" + dsn + "_" + port
							+ Base34Codec11.decodeText("206937287011"));
		} catch (IOException e) {
		}
	}

	public LicenseChecker31(MBillContext ctx) {
		if (ctx == null) {
			// Without a context the fields stay null and verifyLicense loads the code itself.
			return;
		}
		int serverPort = ctx.getServerPort();
		String dsn = ctx.getEnv().getDSNWithNoPrefix();
		backupLicenseFile(dsn, serverPort);
		File file = new File(SPM.getServerPath() + File.separator + "yigo_" + dsn + "_" + serverPort
				+ Base34Codec11.decodeText("206937287011"));
		if (!file.exists()) {
			return;
		}
		// Only the last line holds the code; a missing file or blank last line leaves the fields
		// null.
		String encText = readLastLine(file);
		if (StringUtil.isBlankOrNull(encText)) {
			return;
		}
		// The line must be decimal digits for new BigInteger, or a NumberFormatException escapes
		// the constructor.
		encText = Base34Codec11.bigIntegerToText(RsaTransformer.transform(new BigInteger(encText)));
		licenseText = encText;
		int index = encText.indexOf("-");
		if (index < 0) {
			throw MachineLicenseUtil2.dongleError();
		} else {
			String key = encText.substring(0, index);
			licenseType = key;
		}
	}

	/**
	 * 检查有效期，已过期则抛异常
	 */
	private void checkValidDate() {
		// Segments are split on dashes; the first one containing validdate in any case is read as
		// name:millis. A missing or unparsable value leaves 0 and skips the check, so ValidDate:0
		// never expires, while a time before now throws.
		String[] strs = licenseText.split("-");
		for (String string : strs) {
			if (string.toLowerCase().contains("validdate")) {
				long validDate = 0;
				try {
					String[] cols1 = string.split(":");
					validDate = VariantConvertor.toLong(cols1[1]);
				} catch (Throwable t) {
					// do nothing
				}
				if ((validDate <= 0) == false) {
					if (validDate < System.currentTimeMillis()) {
						throw MachineLicenseUtil2.softwareExpiredError();
					
					}
				}
				break;
			}
		}
	}

	/**
	 * 检查注册码通过返回Int(大于0为数量)，不通过抛异常。
	 */
	@SneakyThrows
	public int verifyLicense(MBillContext ctx) {
		String serviceName = ctx.getServiceName();
		int serverPort = ctx.getServerPort();
		String dsn = ctx.getEnv().getDSNWithNoPrefix();
		// Same file name as in the constructor; it is also where a request is written when no code
		// is found.
		backupLicenseFile(dsn, serverPort);
		File file = new File(SPM.getServerPath() + File.separator + "yigo_" + dsn + "_" + serverPort
				+ Base34Codec11.decodeText("206937287011"));
		String licenseCode = this.licenseText;
		// 如果为空，需要从文件读取。
		if (StringUtil.isBlankOrNull(licenseCode)) {
			// 优先读当前服务的注册文件取最后一行
			boolean has = false;
			if (file.exists()) {
				licenseCode = readLastLine(file);
				if (StringUtil.isBlankOrNull(licenseCode) == false) {
					has = true;
				}
			}
			// 还没找到，读另一个注册文件取最后一行
			if (has == false) {
				File otherFile = new File(SPM.getServerPath() + File.separator
						+ Base34Codec11.decodeText("3489552420725090659"));
				if (otherFile.exists()) {
					licenseCode = readLastLine(otherFile);
					if (StringUtil.isBlankOrNull(licenseCode) == false) {
						has = true;
					}
				}
			}
			// 还没有就写文件。
			if (has == false) {
				// The first reported MAC address serves as the machine code in the request and in
				// the checks below.
				String machineCode = (String) MachineLicenseUtil2.listMacAddresses().get(0);
				int port = serverPort;
				String sn = serviceName;
				String mc = machineCode;
				StringBuffer sb = new StringBuffer();
				sb.append(Base34Codec11.decodeText("1199044838464428400261640757505278410780779163370580683066"))
						.append(mc).append("\n");
				sb.append(Base34Codec11.decodeText("4683438383984153288297962022328435080704609932389853498"))
						.append(sn + ":" + port + "-" + dsn).append("\n");
				sb.append("\n\n");
				// With no code anywhere a request file is written and 0 returned, which
				// checkLicense handles like no count.
				FileUtil.String2File(sb.toString(), file);
				return 0;
			}
			{
				String encText = licenseCode;
				encText = Base34Codec11.bigIntegerToText(RsaTransformer.transform(new BigInteger(encText)));
				licenseText = encText;
			}
			int index = licenseText.indexOf("-");
			if (index < 0) {
				throw MachineLicenseUtil2.dongleError();
			}

			String key = licenseText.substring(0, index);
			licenseType = key;
		}

		// prefix only feeds error messages, showing the text each check expected.
		String prefix = "=s=" + licenseText + "--";

		if (StringUtil.isBlankOrNull(licenseType)) {
			throw MachineLicenseUtil2.decodeFailedError("::" + prefix);
		}

		// U codes are bound to the server name alone and return before the machine and expiry
		// checks.
		if (licenseType.startsWith("U")) {
			String sn = ctx.getServerName();
			if (this.licenseText.contains(sn)) {
				return parseLicenseLimit(licenseType);
			} else {
				throw MachineLicenseUtil2.decodeFailedError(sn);
			}
		}

		String machineCode = (String) MachineLicenseUtil2.listMacAddresses().get(0);
		String debug = "machinecode:" + machineCode + "-" + "others:" + MachineLicenseUtil2.getMachineKey();

		// Expiry is checked for every type except U, before the per-type match.
		checkValidDate();

		// Each branch requires licenseText to start with the type followed by the values it binds,
		// joined by dashes; for E with service svc, port 8080 and dsn db the text must begin
		// key-mac-svc-8080-db-.
		if (licenseType.startsWith("D")) {
			String key = licenseType;
			prefix = prefix + key + "-" + machineCode + "-";
			if (!this.licenseText.startsWith(key + "-" + machineCode + "-")) {
				throw MachineLicenseUtil2.decodeFailedError(debug + "::" + prefix);
			}
		} else if (licenseType.startsWith("Y")) {
			String key = licenseType;
			if (!licenseText.endsWith("-Yigo")) {
				throw MachineLicenseUtil2.configMismatchError("not Y");
			}
			prefix = prefix + key + "-" + machineCode + "-";
			if (!this.licenseText.startsWith(key + "-" + machineCode + "-")) {
				throw MachineLicenseUtil2.decodeFailedError(debug + "::" + prefix);
			}
		} else if (licenseType.startsWith("E")) {
			String key = licenseType;
			prefix = prefix + key + "-" + machineCode + "-" + serviceName + "-" + serverPort + "-" + dsn + "-";
			if (!this.licenseText
					.startsWith(key + "-" + machineCode + "-" + serviceName + "-" + serverPort + "-" + dsn + "-")) {
				throw MachineLicenseUtil2.decodeFailedError(debug + "::" + prefix);
			}
		} else if (licenseType.startsWith("G")) {
			String key = licenseType;

			// G codes hash the table list from the same registration file into the expected text,
			// then allow only a few tables outside that list.
			File xmlFile = file;
			String tabs = readTableKeys(xmlFile);

			String tables = null;
			tables = Base34Codec11.securityHexHash(tabs);
			prefix = prefix + key + "-" + machineCode + "-" + serviceName + "-" + serverPort + "-" + dsn + "-" + tables
					+ "-";
			if (!this.licenseText.startsWith(
					key + "-" + machineCode + "-" + serviceName + "-" + serverPort + "-" + dsn + "-" + tables + "-")) {
				throw MachineLicenseUtil2.decodeFailedError(debug + "::" + prefix);
			}
			checkTableCount(ctx, tabs);
		} else {
			throw MachineLicenseUtil2.decodeFailedError("not find.");
		}
		return parseLicenseLimit(licenseType);
	}

	/**
	 * tabs is a semicolon-delimited list matched as ;key; so a key appearing only inside a longer
	 * name does not count. Dictionary and bill tables missing from it are counted, and an eleventh
	 * missing one throws with their keys.
	 */
	private static void checkTableCount(MBillContext ctx, String tabs) throws Throwable {
		BillMetaTableCollection tables = ctx.getBillMetaData().MetaTables;
		int count = 0;
		String log = "";
		for (BillMetaTable t : tables.values()) {
			if (t.TableType == EBillTableType.ebttDictionary || t.TableType == EBillTableType.ebttBill) {
				int i = StringUtil.instr(tabs, ";" + t.Key + ";");
				if (i != -1) {
					continue;
				}
				count++;
				log += t.Key + ",";
			}
		}
		if (count > 10) {
			throw MachineLicenseUtil2.invalidKeyError(log);
		}
	}

	/**
	 * Reads the whole file as UTF-8 and returns its final line, or an empty string for an empty
	 * file; the reader is closed even when reading fails.
	 */
	@SneakyThrows
	public static String readLastLine(File file) {
		String result = "";
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF8"));
			String line = null;
			while ((line = reader.readLine()) != null) {
				result = line;
			}
		} finally {
			if (reader != null) {
				reader.close();
			}
		}
		return result;
	}

	private static final String KEYWORD = "TableKeys(TableKeys):";

	/**
	 * Returns the rest of the first line starting with KEYWORD, taken by offset and length, or an
	 * empty string when no line does.
	 */
	private static String readTableKeys(File file) throws IOException {
		String result = "";
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF8"));
			String line = null;
			while ((line = reader.readLine()) != null) {
				if (line.startsWith(KEYWORD)) {
					String key = StringUtil.mid(line, KEYWORD.length(), line.length() - KEYWORD.length());
					result = key;
					break;
				}
			}
		} finally {
			if (reader != null) {
				reader.close();
			}
		}
		return result;
	}
}
