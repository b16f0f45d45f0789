/*
 * Enforces a license key held as the last line of a file named per data source and port under the
 * server path. The constructor or checkLicense turns that decimal number into license text through
 * RsaTransform.applyPublicKey and Base34Codec12, caching the text and the type before its first
 * dash. checkLicense then matches the text against this machine's MAC key, service name, port,
 * data source, server name or a table-key hash, depending on the type's first letter, and throws
 * on mismatch. With no license text found, it writes machine and service details to the per-port
 * file and returns 0. isWithinLimit combines that result with a count of bill rows.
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

public class LicenseChecker21 {
	/**
	 * Set to true by getLicenseLevel for Y and U types.
	 */
	boolean checked = false;
	String licenseType = null;
	String licenseCode = null;
	
	/**
	 * For E, G, Y or U types, the level is characters 1 to 3 of the type parsed by
	 * Base34Codec12.parseBase34, so the type needs at least four characters. D gives 2 and any
	 * other type gives 0.
	 */
	public int getLicenseLevel(String licenseType) {
		if (licenseType.startsWith("Y") || licenseType.startsWith("U"))
			checked = true;
		if (licenseType.startsWith("E") || licenseType.startsWith("G") || licenseType.startsWith("Y") || licenseType.startsWith("U"))
			return Base34Codec12.parseBase34(licenseType.substring(1, 4));
		else if (licenseType.startsWith("D"))
			return 2;
		else
			return 0;
	}
	
	public boolean isWithinLimit(MBillContext _ctx) {
		try {
			// A level above zero returns false at once. A level of 0, or any thrown error, falls
			// through to the row count.
			if (checkLicense(_ctx) > 0)
				return false;
		} catch (Throwable ex) {
		}
		
		return countBillRows(_ctx) <= 666;
	}

	/**
	 * Adds up row counts over bill-type tables other than TargetDataSet and VchTemplate. Each
	 * table contributes one count query, on its first linked table marked ForUpdateDB, counting
	 * its primary column or * when it has none.
	 */
	private static int countBillRows(MBillContext context) {
		try {
			BillMetaTableCollection tables = context.getBillMetaData().MetaTables;
			int rowCount = 0;
			for (BillMetaTable bmt : tables.values()) {
				if ((bmt.TableType == EBillTableType.ebttBill)
						&& (!bmt.Key.equalsIgnoreCase("TargetDataSet"))
						&& (!bmt.Key.equalsIgnoreCase("VchTemplate"))) {
					BillMetaLinkedTable linkedtables = bmt.getLinkedTable();
					// Linked tables are indexed from 1.
					for (int i = 1; i <= linkedtables.GetTableCount(); i++) {
						if (linkedtables.getTablePropItem(i).ForUpdateDB) {
							BillMetaField field = linkedtables.getTablePropItem(i).GetPrimaryField();
							String colName = "*";
							if (field != null) {
								colName = field.DBColumnName;
							}
							String tableName = linkedtables.getTableName(i);
							String sql = "select count(" + colName + ") from " + tableName;
							try {
								BKRowSet rows = context.getDBM().getResultSetNoBuildDB(sql);
								rows.bkFirst();
								rowCount += rows.bkGetInt(1);
							} catch (Throwable ex) {
							
							}
							// Only the first updatable linked table of each bill is counted.
							break;
						}
					}				
				}
				// Stops early once the total passes 666, since the caller only compares against
				// that limit.
				if (rowCount > 666)
					break;			
			}
			return rowCount;
		} catch (Throwable ex) {
			throw sneakyThrow(ex);
		}
	}

	/**
	 * If the data-source-named file exists, it is copied to the per-port name that the constructor
	 * and checkLicense read. An IOException from the copy is ignored.
	 */
	static void backupLicenseFile(String dsn, int ServerPort) {
		File f = new File(SPM.getServerPath() + File.separator + Base34Codec12.decodeText("207993532511") + dsn + Base34Codec12.decodeText("206937287011"));
		if (!f.exists()) {
			return;
		}
		try {
			FileUtil.CopyFile(SPM.getServerPath() + File.separator + Base34Codec12.decodeText("207993532511") + dsn + Base34Codec12.decodeText("206937287011"), SPM.getServerPath() + File.separator + "yigo_" + dsn + "_" + ServerPort + Base34Codec12.decodeText("206937287011"));
		} catch (IOException ex) {
			return;
		}
	}
	
	public LicenseChecker21(MBillContext _ctx) {
		// A null context leaves licenseCode and licenseType null, so checkLicense reads the file
		// itself.
		if (_ctx == null)
			return;		
		int ServerPort = _ctx.getServerPort();
		String dsn = _ctx.getEnv().getDSNWithNoPrefix();
		backupLicenseFile(dsn, ServerPort);
		File f = new File(SPM.getServerPath() + File.separator + "yigo_" + dsn + "_" + ServerPort + Base34Codec12.decodeText("206937287011"));
		if (f.exists()) {
			String pubK = readLastLine(f);
			if (!StringUtil.isBlankOrNull(pubK)) {
				BigInteger pbKey1 = new BigInteger(pubK);
				licenseCode = Base34Codec12.bytesToText(RsaTransform.applyPublicKey(pbKey1));
				// License text without a dash has no type and is rejected as expired.
				int idx = licenseCode.indexOf("-");
				if (idx < 0) {
					throw LicenseKeyUtil4.softwareExpiredError();
				}
				licenseType = licenseCode.substring(0, idx);			
			}
		}
	}	
	
	private void checkExpiry() {
		// 检查有效期
		String[] check = licenseCode.split("-");
		for (String str : check) {
			if (str.toLowerCase().contains("validdate")) {
				String[] vt = null;
				long vd = 0;
				try {
					vt = str.split(":");
					vd = VariantConvertor.toLong(vt[1]);
				} catch (Throwable ex) {
				}
				if (vd > 0) {
					if (vd < System.currentTimeMillis()) {
						throw LicenseKeyUtil4.softwareExpiredNoticeError();
					}
				}
				break;
			}
		}				
	}
	
	/**
	 * Yigo授权控制规则：
	 * D 开头，使用 机器码 控制，例如： D-机器码-授权验证码
	 * E 开头，使用 机器码，服务名与端口，数据源控制，例如：E-机器码-服务名-端口-数据源-授权验证码
	 * U 开头，使用 服务器名控制，例如：U-机器码-服务器名-服务器2名-授权验证码
	 * Y 开头，须以 -Yigo 结尾，使用 机器码 控制
	 * G 开头，使用 机器码，服务名与端口，数据源及表键值控制，再增加可用表个数控制，例如：G-机器码-服务名-端口-数据源-表键值校验码-授权验证码
	 * 其他类型认为授权无效
	 */
	public int checkLicense(MBillContext _ctx) {
		// The D, Y, E and G checks compare a fixed prefix of the license text with values from
		// this machine and context. The srcs and nowROs strings only feed the error messages.
		try {
			String sn = _ctx.getServiceName();
			int ServerPort = _ctx.getServerPort();
			String dsn = _ctx.getEnv().getDSNWithNoPrefix();
			backupLicenseFile(dsn, ServerPort);
			File f = new File(SPM.getServerPath() + File.separator + "yigo_" + dsn + "_" + ServerPort + Base34Codec12.decodeText("206937287011"));
			// Once licenseCode is cached, by the constructor or an earlier call, the files are not
			// read again.
			if (StringUtil.isBlankOrNull(licenseCode)) {
				// 读取授权文件
				String content;
				if (!f.exists()
						|| StringUtil.isBlankOrNull(content = readLastLine(f))) {
					// Falls back to a second file under the server path when the per-port file is
					// missing or its last line is blank.
					File f2 = new File(SPM.getServerPath() + File.separator + Base34Codec12.decodeText("3489552420725090659"));
					if (!f2.exists()
							|| StringUtil.isBlankOrNull(content = readLastLine(f2))) {
						// 写入本机机器码与服务信息
						StringBuffer sb = new StringBuffer();
						// The request written here ends with blank lines, so readLastLine returns
						// an empty string on the next call. That call writes the request again
						// rather than parsing it.
						sb.append(Base34Codec12.decodeText("1199044838464428400261640757505278410780779163370580683066")).append((String) LicenseKeyUtil4.getMacKeys().get(0)).append("\n");
						sb.append(Base34Codec12.decodeText("4683438383984153288297962022328435080704609932389853498")).append(sn + ":" + ServerPort + "-" + dsn).append("\n");
						sb.append("\n\n");
						FileUtil.String2File(sb.toString(), f);
						// Returning 0 without throwing lets an unlicensed server run at level 0.
						return 0;
					} else {
						BigInteger pbKey1 = new BigInteger(content);
						licenseCode = Base34Codec12.bytesToText(RsaTransform.applyPublicKey(pbKey1));
						int idx = licenseCode.indexOf("-");
						if (idx < 0) {
							throw LicenseKeyUtil4.softwareExpiredError();
						}
						licenseType = licenseCode.substring(0, idx);
					}
				} else {
					BigInteger pbKey1 = new BigInteger(content);
					licenseCode = Base34Codec12.bytesToText(RsaTransform.applyPublicKey(pbKey1));
					int idx = licenseCode.indexOf("-");
					if (idx < 0) {
						throw LicenseKeyUtil4.softwareExpiredError();
					}
					licenseType = licenseCode.substring(0, idx);
				}
			}
			
			String srcs = "=s=" + licenseCode + "--";
			if (StringUtil.isBlankOrNull(licenseType))
				throw LicenseKeyUtil4.parseKeyError("::" + srcs);
			// A U license only needs the current server name to appear anywhere in the license
			// text, and it skips the expiry check.
			if (licenseType.startsWith("U")) { // 按服务器授权，
				String curServerName = _ctx.getServerName();
				if (licenseCode.contains(curServerName)) {
					return getLicenseLevel(licenseType);
				}
				else {
					throw LicenseKeyUtil4.parseKeyError(curServerName);
				}
			} else {
				// The first MAC key is the one every machine-bound type compares against.
				String primaryMac = (String) LicenseKeyUtil4.getMacKeys().get(0);
				String nowROs = "machinecode:" + primaryMac + "-others:" + LicenseKeyUtil4.getMachineId();
				// Runs for every type except U, before the type-specific match.
				checkExpiry();
				if (licenseType.startsWith("D")) {
					// For example, type D with MAC key M requires the text to start with "D-M-".
					srcs += licenseType + "-" + primaryMac + "-";
					if (!licenseCode.startsWith(licenseType + "-" + primaryMac + "-"))
						throw LicenseKeyUtil4.parseKeyError(nowROs + "::" + srcs);
				} else if (licenseType.startsWith("Y")) { // Y类型授权须以 -Yigo 结尾
					// The Y suffix is checked before the machine prefix.
					if (!licenseCode.endsWith("-Yigo"))
						throw LicenseKeyUtil4.configMismatchError("not Y");
					srcs += licenseType + "-" + primaryMac + "-";
					if (!licenseCode.startsWith(licenseType + "-" + primaryMac + "-"))
						throw LicenseKeyUtil4.parseKeyError(nowROs + "::" + srcs);
				} else if (licenseType.startsWith("E")) {
					// Binds the license to the machine, service name, port and data source in that
					// order.
					srcs += licenseType + "-" + primaryMac + "-" + sn + "-" + ServerPort + "-" + dsn + "-";
					if (!licenseCode.startsWith(licenseType + "-" + primaryMac + "-" + sn + "-" + ServerPort + "-" + dsn + "-"))
						throw LicenseKeyUtil4.parseKeyError(nowROs + "::" + srcs);
				} else if (licenseType.startsWith("G")) {
					// The table keys always come from the per-port file, even when the license
					// text was read from the fallback file.
					String tableKeys = readTableKeys(f);
					String sysroSecurity = Base34Codec12.securityHexHash(tableKeys);
					srcs += licenseType + "-" + primaryMac + "-" + sn + "-" + ServerPort + "-" + dsn + "-" + sysroSecurity + "-";
					if (!licenseCode.startsWith(licenseType + "-" + primaryMac + "-" + sn + "-" + ServerPort + "-" + dsn + "-" + sysroSecurity + "-"))
						throw LicenseKeyUtil4.parseKeyError(nowROs + "::" + srcs);
					// Runs only after the prefix match has passed.
					checkTableCount(_ctx, tableKeys);
				} else {
					throw LicenseKeyUtil4.parseKeyError("not find.");
				}
				return getLicenseLevel(licenseType);
			}
		} catch (Throwable ex) {
			throw sneakyThrow(ex);
		}
	}
	
	/**
	 * Counts dictionary and bill tables whose key, wrapped in semicolons, is absent from
	 * tableKeys, and throws with their list once more than 10 are missing. For example, with
	 * tableKeys ";A;B;", table A matches ";A;" and table C does not.
	 */
	private static void checkTableCount(MBillContext _ctx, String tableKeys) throws Throwable{
		int i = 0;
		String str = "";
		BillMetaTableCollection tables = _ctx.getBillMetaData().MetaTables;
		for (BillMetaTable bmt : tables.values()) {
			if ((bmt.TableType == EBillTableType.ebttDictionary)
					|| (bmt.TableType == EBillTableType.ebttBill)) {
				if (StringUtil.instr(tableKeys, ";" + bmt.Key + ";") == -1) {
					i++;
					str += bmt.Key +",";
				}
			}
		}
		if (i > 10) {
			throw LicenseKeyUtil4.keyErrorWithDetail(str);
		}
	}

	/**
	 * Reads the whole file as UTF-8 and returns its last line, or an empty string for an empty
	 * file. I/O errors are rethrown unchecked.
	 */
	public static String readLastLine(File _file) {
		try {
			BufferedReader br = null;
			try {
				br = new BufferedReader(new InputStreamReader(new FileInputStream(_file), "UTF8"));
				String result = "";
				String line = null;

				while ((line = br.readLine()) != null) {
					result = line;
				}

				return result;
			} finally {
				if (br != null) {
					br.close();
				}
			}
		} catch (Throwable e1) {
			throw sneakyThrow(e1);
		}
	}

	/**
	 * Returns what follows the prefix on the first line that starts with it, or an empty string
	 * when no line does.
	 */
	private static String readTableKeys(File _file) throws IOException {
		BufferedReader br = null;
		try {
			br = new BufferedReader(new InputStreamReader(new FileInputStream(_file), "UTF8"));
			String line = null;

			while ((line = br.readLine()) != null) {
				if (line.startsWith("TableKeys(TableKeys):")) {
					return StringUtil.mid(line, "TableKeys(TableKeys):".length(), line.length() - "TableKeys(TableKeys):".length());
				}
			}
		} finally {
			if (br != null) {
				br.close();
			}
		}
		return "";
	}

	// 不声明地重新抛出受检异常
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The unchecked cast lets the original exception propagate unwrapped. The RuntimeException
		// return type is never produced; it only lets callers write `throw sneakyThrow(ex)`.
		throw (T) thrown;
	}
}
