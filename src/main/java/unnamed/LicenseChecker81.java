/*
 * Reads a per-server license file and enforces the limits it grants. The file name is built from
 * the server path, the DSN and the port. Its last line is a decimal big integer that
 * RsaUtil4.encrypt turns into dash-separated license text, whose first field is the license type.
 * verifyLicense checks that text against the machine code, service, port, DSN, a validity date
 * and, for G licenses, a hash of the allowed table keys, then returns the numeric limit from
 * getLicenseLimit. licenseData and licenseType are cached by the constructor, initLicenseType and
 * verifyLicense, so later calls skip re-reading the file.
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

public class LicenseChecker81 {

	/**
	 * Set to true by getLicenseLimit for Y and U types, and never reset.
	 */
	boolean premium = false;

	/**
	 * Holds the text before the first dash of licenseData. It stays null until a license has been
	 * decoded.
	 */
	private String licenseType = null;
	private String licenseData = null;

	/**
	 * Returns true only for a U-type license. When licenseType is already cached, only its prefix
	 * is checked. Otherwise a backup file is copied into place first, then the license is read,
	 * decoded and cached. A missing file or blank last line returns false and leaves the cache
	 * empty, so a later call tries again.
	 */
	public final boolean initLicenseType(MBillContext billContext) {
		if (StringUtil.isBlankOrNull(licenseType)) {
			int port = billContext.getServerPort();
			String dsn = billContext.getEnv().getDSNWithNoPrefix();
			backupLicenseFile(dsn, port);
			File licenseFile = new File(
					SPM.getServerPath() + File.separator + "yigo_" + dsn + "_" + port + NumberCodec2.decodeDecimalText("206937287011"));
			if (licenseFile.exists()) {
				String licenseText = readLastLine(licenseFile);
				if (!StringUtil.isBlankOrNull(licenseText)) {
					// If the last line is not a decimal integer, new BigInteger throws
					// NumberFormatException.
					BigInteger bi = new BigInteger(licenseText);
					licenseData = NumberCodec2.toUtf8String((RsaUtil4.encrypt(bi)));
					int dashIdx = licenseData.indexOf("-");
					// License text without a dash has no type field and is rejected.
					if (dashIdx < 0) {
						throw MachineIdUtil3.licenseDataError();
					} else {
						licenseType = licenseData.substring(0, dashIdx);
						if (licenseType.startsWith("U")) {
							return true;
						}
					}
				}
			}
		} else {
			if (licenseType.startsWith("U")) {
				return true;
			}
		}
		return false;
	}
	
    /**
     * For E, G, Y and U types, the three characters after the type letter are decoded as base 34
     * to give the limit. D gives 2 and any other type gives 0. For the four lettered types, a type
     * string shorter than four characters makes substring throw.
     */
    public int getLicenseLimit(String licenseType)
    {
        if (licenseType.startsWith("Y") || licenseType.startsWith("U")) {
        	premium = true;
        }
        if (licenseType.startsWith("E") || licenseType.startsWith("G") || licenseType.startsWith("Y") || licenseType.startsWith("U")) {
        	return NumberCodec2.decodeBase34(licenseType.substring(1,4));
        }
        if (licenseType.startsWith("D")) {
        	return 2;
        } else {
        	return 0;
		}
    }
    
    /**
     * Returns false when verifyLicense yields a positive limit. A zero limit, or any error from
     * verifyLicense, falls through to the row count, which passes only at 666 rows or fewer.
     */
    public boolean isWithinLimit(MBillContext billContext) {
		try {
			if (verifyLicense(billContext) > 0) {
				return false;
			}
		} catch (Throwable throwable) {
		}
		
		if (countBillRows(billContext) <= 666)
			return true;
	    return false;
	}

	/**
	 * Goes through each bill-type meta table except TargetDataSet and VchTemplate. For each, it
	 * adds the row count of the first linked table marked ForUpdateDB, counting its primary
	 * column, or * when it has none. The inner break means at most one query per meta table, and a
	 * failed query adds nothing. The scan stops once the total passes 666, because the caller only
	 * tests that bound.
	 */
	private static int countBillRows(MBillContext mbillcontext)
	{
		try
		{
			BillMetaTableCollection billmetatablecollection = mbillcontext.getBillMetaData().MetaTables;
			int i = 0;
			for (BillMetaTable billmetatable : billmetatablecollection.values())
			{
				if (billmetatable.TableType == EBillTableType.ebttBill && !billmetatable.Key.equalsIgnoreCase("TargetDataSet") && !billmetatable.Key.equalsIgnoreCase("VchTemplate"))
				{
					BillMetaLinkedTable billmetalinkedtable = billmetatable.getLinkedTable();
					// Linked table items are numbered from 1 up to and including GetTableCount.
					for (int k = 1; k <= billmetalinkedtable.GetTableCount(); k++)
						if (billmetalinkedtable.getTablePropItem(k).ForUpdateDB)
						{
							BillMetaField billmetafield = billmetalinkedtable.getTablePropItem(k).GetPrimaryField();
							String s = "*";
							if (billmetafield != null)
								s = billmetafield.DBColumnName;
							String sql = (new StringBuilder("select count(")).append(s).append(") from ").append(billmetalinkedtable.getTableName(Integer.valueOf(k))).toString();
							try
							{
								BKRowSet bkrowset = mbillcontext.getDBM().getResultSetNoBuildDB(sql);
								bkrowset.bkFirst();
								i += bkrowset.bkGetInt(1);
								break;
							}
							catch (Throwable throwable)
							{
								break;
							}
						}

				}
				if (i > 666)
					break;
			}

			return i;
		}
		catch (Throwable t)
		{
			// Checked exceptions leave this method unchanged, as if they were unchecked.
			throw sneakyThrow(t);
		}
	}
	
	/**
	 * If the alternate-named license file for this DSN exists, it is copied onto the per-port name
	 * that every reader uses, replacing that file's contents. Copy errors are ignored, leaving the
	 * per-port file as it was.
	 */
	private static void backupLicenseFile(String dsn, int port) {
		File f = new File(SPM.getServerPath() + File.separator + NumberCodec2.decodeDecimalText("207993532511") + dsn
				+ NumberCodec2.decodeDecimalText("206937287011"));
		if (!f.exists()) {
			return;
		}
		try {
			FileUtil.CopyFile(SPM.getServerPath() + File.separator + NumberCodec2.decodeDecimalText("207993532511") + dsn
					+ NumberCodec2.decodeDecimalText("206937287011"), SPM.getServerPath() + File.separator + "yigo_" + dsn + "_" + port + 
					NumberCodec2.decodeDecimalText("206937287011"));
		} catch (IOException ex) {
		}
	}
    
	/**
	 * A null context leaves both caches null. verifyLicense then reads the file itself.
	 */
	public LicenseChecker81(MBillContext billContext) {
		if (billContext == null) {
			return;
		}
		int port = billContext.getServerPort();
		String dsn = billContext.getEnv().getDSNWithNoPrefix();

		backupLicenseFile(dsn, port);

		File licenseFile = new File(
				SPM.getServerPath() + File.separator + "yigo_" + dsn + "_" + port + NumberCodec2.decodeDecimalText("206937287011"));

		if (licenseFile.exists()) {
			String licenseText = readLastLine(licenseFile);
			if (!StringUtil.isBlankOrNull(licenseText)) {
				BigInteger bi = new BigInteger(licenseText);
				licenseData = NumberCodec2.toUtf8String((RsaUtil4.encrypt(bi)));
				int dashIdx = licenseData.indexOf("-");
				if (dashIdx < 0) {
					throw MachineIdUtil3.licenseDataError();
				} else {
					licenseType = licenseData.substring(0, dashIdx);
				}
			}
		}
	}

	/**
	 * Finds the first dash-separated field containing "validdate" in any case and reads the part
	 * after its first colon as epoch milliseconds. A missing or unparsable value leaves ts at 0,
	 * which is not treated as expired; only a positive time in the past throws. Example: the field
	 * "validdate:1000" is long past, so it throws.
	 */
	private void checkValidDate() {
		for (String item : licenseData.split("-")) {
			if (!item.toLowerCase().contains("validdate")) {
				continue;
			}

			long ts = 0;
			try {
				String itemValue = item.split(":")[1];
				ts = VariantConvertor.toLong(itemValue);
			} catch (Throwable ignore) {

			}

			if (ts > 0 && ts < System.currentTimeMillis()) {// 过期
				throw MachineIdUtil3.licenseExpiredError();
			}
			break;
		}
	}

	/**
	 * Returns the license limit when the cached or freshly read license matches this machine and
	 * server, and throws otherwise. If neither file yields license text, it writes a request
	 * holding the first machine code and "service:port-dsn" into the license file and returns 0.
	 */
	public int verifyLicense(MBillContext billContext) {
		try {
		String serviceName = billContext.getServiceName();
		int port = billContext.getServerPort();
		String dsn = billContext.getEnv().getDSNWithNoPrefix();

		backupLicenseFile(dsn, port);

		File licenseFile = new File(
				SPM.getServerPath() + File.separator + "yigo_" + dsn + "_" + port + NumberCodec2.decodeDecimalText("206937287011"));
		if (StringUtil.isBlankOrNull(licenseData)) {
			String licenseText = null;
			if (licenseFile.exists()) {
				licenseText = readLastLine(licenseFile);
			}
			// When the per-port file is missing or blank, a second file under the server path is
			// tried.
			if (StringUtil.isBlankOrNull(licenseText)) {
				File licenseFile2 = new File(
						SPM.getServerPath() + File.separator + NumberCodec2.decodeDecimalText("3489552420725090659"));
				if (licenseFile2.exists()) {
					licenseText = readLastLine(licenseFile2);
				}

				if (StringUtil.isBlankOrNull(licenseText)) {
					String machinecode = (String) MachineIdUtil3.getMachineCodes().get(0);
                    StringBuffer sb = new StringBuffer();
                    sb.append(NumberCodec2.decodeDecimalText("1199044838464428400261640757505278410780779163370580683066")).append(machinecode).append("\n");
                    sb.append(NumberCodec2.decodeDecimalText("4683438383984153288297962022328435080704609932389853498")).append(serviceName + ":" + port + "-" + dsn).append("\n");
                    sb.append("\n\n");
                    // The request ends with blank lines. On the next call readLastLine therefore
                    // returns an empty string, and the request is rewritten instead of being
                    // parsed as a number.
                    FileUtil.String2File(sb.toString(), licenseFile);
                    return 0;
                }
            }
            BigInteger bi = new BigInteger(licenseText);
            licenseData = NumberCodec2.toUtf8String((RsaUtil4.encrypt(bi)));
            int dashIdx = licenseData.indexOf("-");
            if (dashIdx < 0) {
                throw MachineIdUtil3.licenseDataError();
            } else {
                licenseType = licenseData.substring(0, dashIdx);
            }
        }
        // The suffix carries the decoded text into error messages, next to the prefix that was
        // expected.
        String suffix = "=s=" + licenseData + "--";
        if (StringUtil.isBlankOrNull(licenseType)) {
            throw MachineIdUtil3.licenseValueError("::" + suffix);
        } else {
            // U licenses skip the machine, date and prefix checks. They only need the server name
            // to appear somewhere in the license text.
            if (licenseType.startsWith("U")) {
                String serName = billContext.getServerName();
                if (licenseData.contains(serName)) {
                    return getLicenseLimit(licenseType);
                } else {
                    throw MachineIdUtil3.licenseValueError(serName);
                }
            }
            
            // Only the first machine code in the list is used for matching.
            String s_macid = (String) MachineIdUtil3.getMachineCodes().get(0);
            String s_orther = "machinecode:" + s_macid + "-others:" + MachineIdUtil3.getCpuInfo();

            checkValidDate();

			// Each type requires licenseData to begin with a dash-joined chain of values. D and Y
			// need the type and machine code; E adds the service name, port and DSN; G also adds a
			// hash of the file's TableKeys line. Example for E: "E...-<mac>-svc-8080-dsn-".
			if (licenseType.startsWith("D")) {
				String s = suffix + licenseType + "-" + s_macid + "-";
				if (!licenseData.startsWith(licenseType + "-" + s_macid + "-")) {
					throw MachineIdUtil3.licenseValueError(s_orther + "::" + s);
				}
			} else {
				if (licenseType.startsWith("Y")) {
					// A Y license must also end with "-Yigo".
					if (!licenseData.endsWith("-Yigo")) {
						throw MachineIdUtil3.environmentMismatchError("not Y");
					}

					String s = suffix + licenseType + "-" + s_macid + "-";
					if (!licenseData.startsWith(licenseType + "-" + s_macid + "-")) {
						throw MachineIdUtil3.licenseValueError(s_orther + "::" + s);
					}
				} else {
					if (licenseType.startsWith("E")) {
						String s = suffix + licenseType + "-" + s_macid + "-" + serviceName + "-" + port + "-" + dsn + "-";
						if (!licenseData.startsWith(licenseType + "-" + s_macid + "-" + serviceName + "-" + port + "-" + dsn + "-")) {
							throw MachineIdUtil3.licenseValueError(s_orther + "::" + s);
						}
					} else {
						if (licenseType.startsWith("G")) {
							// The TableKeys line is read from the per-port file, so the fallback
							// file's keys are not used. An absent line hashes the empty string.
							String tableKeys = readTableKeysLine(licenseFile);
							String s_tabs = NumberCodec2.toSecureHexHash(tableKeys);

							String s = suffix + licenseType + "-" + s_macid + "-" + serviceName + "-" + port + "-" + dsn + "-" + s_tabs + "-";
							if (!licenseData.startsWith(licenseType + "-" + s_macid + "-" + serviceName + "-" + port + "-" + dsn + "-" + s_tabs + "-")) {
								throw MachineIdUtil3.licenseValueError(s_orther + "::" + s);
							}
							// Once its prefix matches, a G license also limits how many tables
							// fall outside the listed keys.
							checkTableLimit(billContext, tableKeys);
						} else {
							throw MachineIdUtil3.licenseValueError("not find.");
						}
					}
				}
			}

			return getLicenseLimit(licenseType);
		}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * Counts dictionary and bill meta tables whose key, wrapped in semicolons, does not occur in
	 * tableKeys. The list therefore needs semicolons on both sides of every key. More than 10 such
	 * tables throws, naming their keys. Example: with ";A;B;", tables A and C give a count of 1
	 * for C.
	 */
	private static void checkTableLimit(MBillContext billContext, String tableKeys) throws Throwable {
		BillMetaTable billMetaTable;
		int count = 0;
		String s = "";
		for (Iterator<BillMetaTable> localIterator = billContext.getBillMetaData().MetaTables.values()
				.iterator(); localIterator.hasNext();) {
			billMetaTable = (BillMetaTable) localIterator.next();
			if (billMetaTable.TableType == EBillTableType.ebttDictionary
					|| billMetaTable.TableType == EBillTableType.ebttBill) {
				String key = ";" + billMetaTable.Key + ";";
				if (StringUtil.instr(tableKeys, key) == -1) {
					count++;
					s = s + billMetaTable.Key + ",";
				}
			}
		}

		if (count > 10)
			throw MachineIdUtil3.licenseDetailError(s);
	}

	/**
	 * Returns the last line of a UTF-8 file, or an empty string if the file has no lines. Any I/O
	 * error is rethrown unchanged.
	 */
	public static String readLastLine(File logFile) {
		try {
			BufferedReader bufferedReader = null;
			try {
				bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(logFile), "UTF8"));
				String str = "";
				String line;
				while ((line = bufferedReader.readLine()) != null) {
					str = line;
				}

				return str;

			} finally {
				if (bufferedReader != null)
					bufferedReader.close();
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * Returns what follows the prefix on the first line that starts with it, or an empty string
	 * when no line does.
	 */
	private static String readTableKeysLine(File logFile) throws IOException {
		BufferedReader bufferedReader = null;

		try {
			bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(logFile), "UTF8"));
			String str = "";
			while ((str = bufferedReader.readLine()) != null) {
				if (str.startsWith("TableKeys(TableKeys):")) {
					return StringUtil.mid(str, "TableKeys(TableKeys):".length(),
							str.length() - "TableKeys(TableKeys):".length());
				}
			}
			return "";
		} finally {
			if (bufferedReader != null)
				bufferedReader.close();
		}
	}

	// Rethrows any throwable unchanged without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is unchecked and erased, so the throwable passes through untouched. The
		// RuntimeException return type lets callers write "throw sneakyThrow(t)".
		throw (T) thrown;
	}
}
