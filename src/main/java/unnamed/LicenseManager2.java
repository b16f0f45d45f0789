/*
 * Loads and validates a license kept as the last line of a per-DSN, per-port file under the server
 * path. That line is parsed as a BigInteger, passed through ModularExponent2.modPow and turned
 * into text by Base34Codec8, and the part before the first '-' becomes licenseType. The
 * constructor, isUpgradeLicense and verifyLicense can each do this load and share licenseText and
 * licenseType, and each first runs backupLicenseFile. verifyLicense then matches the text against
 * hardware and server details by type, and getLicenseLevel turns the type into a number.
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

public class LicenseManager2 {
	/**
	 * 是否为升级许可（许可类型以Y或U开头）
	 */
	boolean upgradeLicense = false;
	/**
	 * Set by whichever loader runs first; verifyLicense skips reading files while licenseText is
	 * non-blank.
	 */
	private String licenseType = null;
	private String licenseText = null;

	/**
	 * Once licenseType is set the cached answer is returned; with no readable file it returns
	 * false and leaves licenseType null, so the next call reads again. Only a U prefix counts
	 * here, while getLicenseLevel also treats Y as upgrade.
	 */
	public final boolean isUpgradeLicense(MBillContext ctx) {
		if (StringUtil.isBlankOrNull(licenseType)) {
			int port = ctx.getServerPort();
			String dsn = ctx.getEnv().getDSNWithNoPrefix();
			backupLicenseFile(dsn, port);
			File lic = new File(SPM.getServerPath() + File.separator + "yigo" + "_" + dsn + "_" + port + Base34Codec8.decodeText("206937287011"));
			String lastLine;
			if ((lic.exists()) && (!StringUtil.isBlankOrNull(lastLine = readLastLine(lic)))) {
				licenseText = Base34Codec8.bigIntegerToText(ModularExponent2.modPow(new BigInteger(lastLine)));
				int pos = licenseText.indexOf("-");
				if (pos < 0) {
					throw HostIdentity.licenseTamperError();
				}
				licenseType = licenseText.substring(0, pos);
				return licenseType.startsWith("U");
			} else {
				return false;
			}
		} else {
			return licenseType.startsWith("U");
		}
	}

	/**
	 * E, G, Y and U types take their level from characters 1 to 3 parsed as base 34, so such a
	 * type needs at least four characters; D is fixed at 2 and any other prefix gives 0. Y or U
	 * also sets upgradeLicense as a side effect.
	 */
	public int getLicenseLevel(String licenseType) {
		int licenseLevel = 0;
		// 以Y或U开头的为升级许可
		if (licenseType.startsWith("Y") || licenseType.startsWith("U")) {
			upgradeLicense = true;
		}
		if (licenseType.startsWith("E") || licenseType.startsWith("G") || licenseType.startsWith("Y") || licenseType.startsWith("U")) {
			licenseLevel = Base34Codec8.parseBase34(licenseType.substring(1, 4));
		} else if (licenseType.startsWith("D")) {
			licenseLevel = 2;
		}
		return licenseLevel;
	}

	/**
	 * Returns false when verifyLicense gives a positive level; an exception from it is swallowed
	 * and the result then rests on the row count, which must not exceed 666 for true.
	 */
	public boolean isWithinLimit(MBillContext ctx) {

		try{
			int licenseLevel = verifyLicense(ctx);
			if(licenseLevel>0){
				return false;
			}
		}catch(Throwable e){
			
		}
		int rowCount = countBillRows(ctx);
		if(rowCount>666)return false; 
		return true;
	}

	/**
	 * Sums row counts over bill tables other than TargetDataSet and VchTemplate, stopping once the
	 * total passes 666. Example: tables of 400 and 300 rows give 700 after the second, and the
	 * loop ends there.
	 */
	private static int countBillRows(MBillContext ctx)  {
		try {
			BillMetaTableCollection billMetaTables = ctx.getBillMetaData().MetaTables;
			int totalRows = 0;
			for (BillMetaTable billMetaTable : billMetaTables.values()) {
				if ((billMetaTable.TableType == EBillTableType.ebttBill ) && (!billMetaTable.Key.equalsIgnoreCase("TargetDataSet") )&& (!billMetaTable.Key.equalsIgnoreCase("VchTemplate"))) {
					BillMetaLinkedTable linkTables = billMetaTable.getLinkedTable();
					// Linked tables are numbered from 1; only the first one marked ForUpdateDB is
					// counted, because the break after its query, successful or not, skips the
					// rest.
					for (int i = 1; i <= linkTables.GetTableCount(); i++) {
						if (linkTables.getTablePropItem(i).ForUpdateDB) {
							BillMetaField primaryField = linkTables.getTablePropItem(i).GetPrimaryField();
							// With no primary field the query uses count(*); with one, SQL count
							// skips null values in that column.
							String primaryFieldName = "*";
							if (primaryField != null) {
								primaryFieldName = primaryField.DBColumnName;
							}
							String sql = "select count(" + primaryFieldName + ") from " +linkTables.getTableName(Integer.valueOf(i));
							try{
								BKRowSet rs = ctx.getDBM().getResultSetNoBuildDB(sql);
								rs.bkFirst();
								totalRows += rs.bkGetInt(1);
								break;
							}catch(Throwable e){
								break;
							}
						}					
					}
				}
				if(totalRows>666){
					break;
				}
			}
			return totalRows;
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	/**
	 * When the backup file exists it is copied over the per-port license file on every call, so
	 * edits to the per-port file do not survive a load; a failed copy is ignored and the existing
	 * file is read.
	 */
	private static void backupLicenseFile(String dsn, int port) {
		File licensefileBackup = new File(SPM.getServerPath() + File.separator + Base34Codec8.decodeText("207993532511") + dsn + Base34Codec8.decodeText("206937287011"));
		if (!licensefileBackup.exists()) {
			return;
		} else {
			try {
				FileUtil.CopyFile(SPM.getServerPath() + File.separator + Base34Codec8.decodeText("207993532511") + dsn + Base34Codec8.decodeText("206937287011"), SPM
						.getServerPath()
						+ File.separator + "yigo" + "_" + dsn + "_" + port + Base34Codec8.decodeText("206937287011"));
			} catch (IOException e) {
			}
		}
	}

	/**
	 * A null context leaves licenseText and licenseType null, so later calls load the file
	 * themselves.
	 */
	public LicenseManager2(MBillContext ctx) {
		if (ctx == null) {
			return;
		}
		final int port = ctx.getServerPort();
		final String dsn = ctx.getEnv().getDSNWithNoPrefix();
		backupLicenseFile(dsn, port);
		final File lic = new File(SPM.getServerPath() + File.separator + "yigo" + "_" + dsn + "_" + port + Base34Codec8.decodeText("206937287011"));
		String lastLine;
		if ((lic.exists()) && (!StringUtil.isBlankOrNull(lastLine = readLastLine(lic)))) {
			licenseText = Base34Codec8.bigIntegerToText(ModularExponent2.modPow(new BigInteger(lastLine)));
			int pos = licenseText.indexOf("-");
			if (pos < 0) {
				throw HostIdentity.licenseTamperError();
			}
			licenseType = licenseText.substring(0, pos);
		}
	}

	/**
	 * Only the first '-'-separated segment containing validdate in any case is used, its value
	 * after ':' read as milliseconds since the epoch; a missing, unparseable or non-positive value
	 * means no expiry, and a past one throws.
	 */
	private void checkExpiry() {
		String[] arr = licenseText.split("-");
		String field;
		for (String ls : arr) {
			if (ls.toLowerCase().contains("validdate")) {
				field = ls;
				long t = 0;
				try {
					t = VariantConvertor.toLong(field.split(":")[1]);
				} catch (Throwable e) {

				}

				if (t > 0) {
					if (t < System.currentTimeMillis()) {
						throw HostIdentity.dongleExpiredError();
					}
				}

				break;
			}
		}
	}

	/**
	 * Returns 0 after writing a notice when no license is found, otherwise the level from
	 * getLicenseLevel once the type check passes; every failure is rethrown unchecked.
	 */
	public int verifyLicense(MBillContext ctx) {
		try {
			final String service = ctx.getServiceName();
			final int port = ctx.getServerPort();
			final String dsn = ctx.getEnv().getDSNWithNoPrefix();
			backupLicenseFile(dsn, port);
			File sys_lic;
			final File lic = new File(SPM.getServerPath() + File.separator + "yigo" + "_" + dsn + "_" + port + Base34Codec8.decodeText("206937287011"));
			String hisWord = null;
			if (StringUtil.isBlankOrNull(licenseText)) {
				// The per-port file is tried first, then the fallback file; hisWord keeps the last
				// line of whichever supplied one.
				if (!(lic.exists()) || StringUtil.isBlankOrNull(hisWord = readLastLine(lic))) {
					if (!(sys_lic = new File(SPM.getServerPath() + File.separator + Base34Codec8.decodeText("3489552420725090659"))).exists() || StringUtil.isBlankOrNull(hisWord = readLastLine(sys_lic))) {
						final String hwid = (String) HostIdentity.listHardwareIds().get(0);
						StringBuffer noticer = new StringBuffer();
						noticer.append(Base34Codec8.decodeText("1199044838464428400261640757505278410780779163370580683066") + hwid + "\n");
						noticer.append(Base34Codec8.decodeText("4683438383984153288297962022328435080704609932389853498") + service + ":" + port + "-" + dsn + "\n");
						noticer.append("\n\n");
						// This overwrites the per-port file, and since the notice ends in blank
						// lines its last line reads as blank, so a later call reaches this branch
						// again instead of parsing the notice.
						FileUtil.String2File(noticer.toString(), lic);
						return 0;
					}else{
						licenseText = Base34Codec8.bigIntegerToText(ModularExponent2.modPow(new BigInteger(hisWord)));
						int pos = licenseText.indexOf("-");
						if (pos < 0) {
							throw HostIdentity.licenseTamperError();
						}
						licenseType = licenseText.substring(0, pos);
					}
				} else {
					licenseText = Base34Codec8.bigIntegerToText(ModularExponent2.modPow(new BigInteger(hisWord)));
					int pos = licenseText.indexOf("-");
					if (pos < 0) {
						throw HostIdentity.licenseTamperError();
					}
					licenseType = licenseText.substring(0, pos);
				}
			}

			// licenseSpecial and decodeBuffer only feed error messages.
			final String licenseSpecial = "=s=" + licenseText + "--";
			if (StringUtil.isBlankOrNull(licenseType)) {
				throw HostIdentity.decodeFailureError("::" + licenseSpecial);
			}
			// 升级许可只校验服务器名
			if (licenseType.startsWith("U")) {
				// A U license passes if the server name appears anywhere in the text, and returns
				// before the expiry and hardware checks below.
				String serverName = ctx.getServerName();
				if (licenseText.contains(serverName)) {
					int licenseLevel = getLicenseLevel(licenseType);
					return licenseLevel;
				} else {
					throw HostIdentity.decodeFailureError(serverName);
				}
			}
			final String hwid = (String) HostIdentity.listHardwareIds().get(0);
			final String specialInfomation = "machinecode:" + hwid + "-others:" + HostIdentity.describeHardware();
			// Expiry is checked for every type except U, ahead of the type branches.
			checkExpiry();
			String decodeBuffer = "";
			// Each type needs the text to begin with its own chain: D and Y need type and hardware
			// id, E adds service, port and DSN, and G adds the hex form of the TableKeys line.
			// Example: an E type with hardware id H, service S, port 8080 and DSN db must begin
			// with its type then -H-S-8080-db-.
			if (licenseType.startsWith("D")) {
				decodeBuffer = licenseSpecial + licenseType + "-" + hwid + "-";
				if (!(licenseText.startsWith(licenseType + "-" + hwid + "-"))) {
					throw HostIdentity.decodeFailureError(specialInfomation + "::" + decodeBuffer);
				}
			} else if (licenseType.startsWith("Y")) {
				if (!(licenseText.endsWith("-Yigo"))) {
					throw HostIdentity.configMismatchError("not Y");
				}
				decodeBuffer = licenseSpecial + licenseType + "-" + hwid + "-";
				if (!(licenseText.startsWith(licenseType + "-" + hwid + "-"))) {
					throw HostIdentity.decodeFailureError(specialInfomation + "::" + decodeBuffer);
				}
			} else if (licenseType.startsWith("E")) {
				decodeBuffer = licenseSpecial + licenseType + "-" + hwid + "-" + service + "-" + port + "-" + dsn + "-";
				if (!(licenseText.startsWith(licenseType + "-" + hwid + "-" + service + "-" + port + "-" + dsn + "-"))) {
					throw HostIdentity.decodeFailureError(specialInfomation + "::" + decodeBuffer);
				}
			} else if (licenseType.startsWith("G")) {
				String tableKeys;
				tableKeys = readTableKeysLine(lic);
				String warn = Base34Codec8.toSecureHex(tableKeys);
				decodeBuffer = licenseSpecial + licenseType + "-" + hwid + "-" + service + "-" + port + "-" + dsn + "-" + warn + "-";
				if (!(licenseText.startsWith(licenseType + "-" + hwid + "-" + service + "-" + port + "-" + dsn + "-" + warn + "-"))) {
					throw HostIdentity.decodeFailureError(specialInfomation + "::" + decodeBuffer);
				}
				// G licenses also limit how many tables may be left out of the key list.
				checkTableKeys(ctx, tableKeys);
			} else {
				throw HostIdentity.decodeFailureError("not find.");
			}
			return getLicenseLevel(licenseType);
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	/**
	 * A dictionary or bill table counts as listed only if ';' + key + ';' occurs in tableKeys, so
	 * every key, first and last included, needs ';' on both sides. Up to 10 unlisted tables pass;
	 * an 11th throws with all their keys, comma-separated.
	 */
	private static void checkTableKeys(MBillContext ctx, String tableKeys) throws Throwable {

		int keyCount = 0; // 未列入表键列表的单据表和字典表的个数
		String errorTables = "";
		BillMetaTableCollection tables = ctx.getBillMetaData().MetaTables;

		for (BillMetaTable table : tables.values()) {
			if (((table.TableType == EBillTableType.ebttDictionary) || (table.TableType == EBillTableType.ebttBill)) && (StringUtil.instr(tableKeys, ";" + table.Key + ";") == -1)) {
				keyCount++;
				errorTables += table.Key + ",";
			}
		}

		if (keyCount > 10) {
			throw HostIdentity.licenseMessageError(errorTables);
		}
	}

	/**
	 * Returns the final line read as UTF-8, or an empty string for an empty file; the reader is
	 * closed even when reading fails.
	 */
	public static String readLastLine(File file) {
		try {
			BufferedReader reader = null;
			String last = "";
			try {
				reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF8"));
				// 一次读一行
				String tempString = null;
				while ((tempString = reader.readLine()) != null) {
					last = tempString;
				}
			} finally {
				if (reader != null) {
					reader.close();
				}
			}
			return last;
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}
	/**
	 * Returns StringUtil.mid of the first line starting with the TableKeys prefix, using the
	 * prefix length as start and the remaining length as count, or an empty string when no line
	 * matches.
	 */
	private static String readTableKeysLine(File file) throws IOException {
		BufferedReader reader = null;
	
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF8"));
			String tempString = null;
			while ((tempString = reader.readLine()) != null) {
				if(tempString.startsWith("TableKeys(TableKeys):") ){
					return StringUtil.mid(tempString,"TableKeys(TableKeys):".length(),tempString.length()-"TableKeys(TableKeys):".length()) ;
				}
			}
		} finally {
			if (reader != null) {
				reader.close();
			}
		}
		return "";
	}

	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
