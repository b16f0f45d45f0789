/*
 * Reads a license key from a per-data-source file under the server path and turns its decimal text
 * into a key string via ModPowCipher16 and Base34Codec4. It then checks that the key's prefix
 * matches this machine and, for some license types, the service name, port and data source as
 * well. Both the constructor and checkLicense fill licenseKey and licenseType, but checkLicense
 * does so only while licenseKey is still blank. When neither the port-specific file nor the
 * fallback file has content, checkLicense writes machine details into the port-specific file and
 * returns 0. parseLicenseLevel maps the type letter to a level. isWithinLimit combines that level
 * with a row count over bill tables.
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

public class LicenseCheck4 {
    /**
     * Set to true by parseLicenseLevel when the code starts with Y or U.
     */
    boolean unlimitedFlag = false;
    /**
     * The text before the first "-" of licenseKey; the first letter selects which checks
     * checkLicense applies.
     */
    String licenseType = null;
    String licenseKey = null;

    /**
     * Codes starting with E, G, Y or U return the base-34 value of characters 1 to 3, and D
     * returns 2; anything else returns 0. Because of substring(1, 4), an E/G/Y/U code shorter than
     * four characters throws StringIndexOutOfBoundsException. A null code throws
     * NullPointerException.
     */
    public int parseLicenseLevel(String code) {
        if (code.startsWith("Y") || code.startsWith("U")) {
            this.unlimitedFlag = true;
        }

        if (!code.startsWith("E") && !code.startsWith("G") && !code.startsWith("Y") && !code.startsWith("U")) {
        	if(code.startsWith("D")){
        		return 2;
        	}
            return 0;
        } else {
            return Base34Codec4.base34ToInt(code.substring(1, 4));
        }
    }

    /**
     * Returns false as soon as checkLicense yields a positive level. Otherwise it returns true
     * only when the counted bill rows are at most 666.
     */
    public boolean isWithinLimit(MBillContext context) {
        try {
            int level = this.checkLicense(context);
            if (level > 0) {
                return false;
            }
        } catch (Throwable e) {
            ;
        }

        int rowCount = countBillRows(context);
        return rowCount <= 666;
    }

    // 统计单据表的记录数，超过666后不再继续统计
    private static int countBillRows(MBillContext context) {
        try {
            BillMetaTableCollection tables = context.getBillMetaData().MetaTables;
            int total = 0;
            Iterator iterator = tables.values().iterator();

            while(true) {
                while(iterator.hasNext()) {
                    BillMetaTable table;
                    // Only tables of type ebttBill are counted, and the keys TargetDataSet and
                    // VchTemplate are skipped, compared without regard to case.
                    if ((table = (BillMetaTable)iterator.next()).TableType == EBillTableType.ebttBill && !table.Key.equalsIgnoreCase("TargetDataSet") && !table.Key.equalsIgnoreCase("VchTemplate")) {
                        BillMetaLinkedTable linkedTable = table.getLinkedTable();

                        // Linked tables are indexed from 1 to GetTableCount inclusive. Both the
                        // success path and the failure path break, so each bill table contributes
                        // the count of at most one linked table: the first one marked ForUpdateDB.
                        for(int index = 1; index <= linkedTable.GetTableCount(); ++index) {
                            if (linkedTable.getTablePropItem(index).ForUpdateDB) {
                                // Counts the primary field's database column when there is one,
                                // and otherwise falls back to count(*).
                                String column = "*";
                                BillMetaField primaryField;
                                if ((primaryField = linkedTable.getTablePropItem(index).GetPrimaryField()) != null) {
                                    column = primaryField.DBColumnName;
                                }

                                String sql = "select count(" + column + ") from " + linkedTable.getTableName(index);

                                try {
                                    BKRowSet rowSet;
                                    (rowSet = context.getDBM().getResultSetNoBuildDB(sql)).bkFirst();
                                    total += rowSet.bkGetInt(1);
                                    break;
                                } catch (Throwable e) {
                                    break;
                                }
                            }
                        }
                    }

                    // Stops scanning once the running total exceeds 666, so the result can
                    // overshoot by one table's rows. For example, 600 + 100 returns 700 and skips
                    // any remaining tables.
                    if (total > 666) {
                        break;
                    }
                }

                return total;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * When the source file, whose name is built from dsn between two encoded fragments, exists, it
     * is copied to the port-specific name yigo_<dsn>_<port> that the constructor and checkLicense
     * read. A failed copy is ignored.
     */
    static void backupLicenseFile(String dsn, int serverPort) {
        File sourceFile = new File(SPM.getServerPath() + File.separator + Base34Codec4.decodeDecimalText("207993532511") + dsn + Base34Codec4.decodeDecimalText("206937287011"));
        if (sourceFile.exists()) {
            try {
                FileUtil.CopyFile(SPM.getServerPath() + File.separator + Base34Codec4.decodeDecimalText("207993532511") + dsn + Base34Codec4.decodeDecimalText("206937287011"), SPM.getServerPath() + File.separator + "yigo_" + dsn + "_" + serverPort + Base34Codec4.decodeDecimalText("206937287011"));
            } catch (IOException e) {
                ;
            }
        }

    }

    /**
     * A null context leaves licenseKey and licenseType null. A missing file or a blank last line
     * also returns early with both still null, which lets checkLicense load them later.
     */
    public LicenseCheck4(MBillContext context) {
        if (context != null) {
            int serverPort = context.getServerPort();
            String dsn = context.getEnv().getDSNWithNoPrefix();
            backupLicenseFile(dsn, serverPort);
            File licenseFile = new File(SPM.getServerPath() + File.separator + "yigo_" + dsn + "_" + serverPort + Base34Codec4.decodeDecimalText("206937287011"));
            String content;
            if (!licenseFile.exists() || StringUtil.isBlankOrNull(content = readLastLine(licenseFile))) {
                return;
            }

            // The last line must be decimal digits; otherwise new BigInteger throws
            // NumberFormatException. A decoded key without any "-" is rejected with a registration
            // error.
            this.licenseKey = Base34Codec4.bigIntegerToText(ModPowCipher16.encrypt(new BigInteger(content)));
            int separatorIndex;
            if ((separatorIndex = this.licenseKey.indexOf("-")) < 0) {
                throw MachineIdentifier2.createRegistrationError();
            }

            this.licenseType = this.licenseKey.substring(0, separatorIndex);
        }

    }

    /**
     * Only the first "-"-separated part that contains "validdate" (case-insensitive) is checked.
     * The text after its ':' is read as epoch milliseconds. A missing or unparsable value stays 0
     * and skips the check. For example, "validdate:1000" lies in the past and throws the expired
     * error.
     */
    private void checkValidDate() {
        String[] parts = this.licenseKey.split("-");
        String[] items = parts;
        int count = parts.length;

        for(int index = 0; index < count; ++index) {
            String part = items[index];
            if (part.toLowerCase().contains("validdate")) {
                long validDate = 0L;

                try {
                    String[] pair;
                    validDate = VariantConvertor.toLong((pair = part.split(":"))[1]);
                } catch (Throwable e) {
                    ;
                }

                if (validDate > 0L && validDate < System.currentTimeMillis()) {
                    throw MachineIdentifier2.createDongleExpiredError();
                }
                break;
            }
        }

    }

    /**
     * Every exception, checked or not, is rethrown unchanged through sneakyThrow.
     */
    public int checkLicense(MBillContext context) {
        try {
            String serviceName = context.getServiceName();
            int serverPort = context.getServerPort();
            String dsn = context.getEnv().getDSNWithNoPrefix();
            backupLicenseFile(dsn, serverPort);
            File licenseFile = new File(SPM.getServerPath() + File.separator + "yigo_" + dsn + "_" + serverPort + Base34Codec4.decodeDecimalText("206937287011"));
            // The file is re-read only while no key is held, so a key already loaded by the
            // constructor or by an earlier call is reused.
            if (StringUtil.isBlankOrNull(this.licenseKey)) {
                String content;
                File fallbackFile;
                // Tries the port-specific file first and then the fallback file; the content comes
                // from whichever last line is non-blank. The machine-info branch runs only when
                // both files yield nothing.
                if ((!licenseFile.exists() || StringUtil.isBlankOrNull(content = readLastLine(licenseFile)))
                        && (!(fallbackFile = new File(SPM.getServerPath() + File.separator + Base34Codec4.decodeDecimalText("3489552420725090659"))).exists()
                        || StringUtil.isBlankOrNull(content = readLastLine(fallbackFile)))) {
                    // 没有授权内容时，把本机信息写入授权文件
                    String machineCode = (String)MachineIdentifier2.getMachineCodeList().get(0);
                    StringBuffer buffer;
                    (buffer = new StringBuffer()).append(Base34Codec4.decodeDecimalText("1199044838464428400261640757505278410780779163370580683066")).append(machineCode).append("\n");
                    buffer.append(Base34Codec4.decodeDecimalText("4683438383984153288297962022328435080704609932389853498")).append(serviceName + ":" + serverPort + "-" + dsn).append("\n");
                    buffer.append("\n\n");
                    // The written text ends in blank lines, so readLastLine returns "" for this
                    // file. Later calls take this branch again until a key line is appended.
                    FileUtil.String2File(buffer.toString(), licenseFile);
                    return 0;
                }

                this.licenseKey = Base34Codec4.bigIntegerToText(ModPowCipher16.encrypt(new BigInteger(content)));
                int separatorIndex;
                if ((separatorIndex = this.licenseKey.indexOf("-")) < 0) {
                    throw MachineIdentifier2.createRegistrationError();
                }

                this.licenseType = this.licenseKey.substring(0, separatorIndex);
            }

            // keyInfo is used only inside error messages, never in the matching itself.
            String keyInfo = "=s=" + this.licenseKey + "--";
            if (StringUtil.isBlankOrNull(this.licenseType)) {
                throw MachineIdentifier2.createDecodeError("::" + keyInfo);
            } else if (this.licenseType.startsWith("U")) {
                String serverName = context.getServerName();
                if (this.licenseKey.contains(serverName)) {
                    return this.parseLicenseLevel(this.licenseType);
                } else {
                    throw MachineIdentifier2.createDecodeError(serverName);
                }
            } else {
                // The first machine code is checked for every type other than U. checkValidDate
                // runs before the type-specific prefix checks.
                String machineCode = (String)MachineIdentifier2.getMachineCodeList().get(0);
                String machineInfo = "machinecode:" + machineCode + "-others:" + MachineIdentifier2.getMachineInfo();
                this.checkValidDate();
                String expected;
                // D keys must start with "<type>-<machineCode>-".
                if (this.licenseType.startsWith("D")) {
                    expected = keyInfo + this.licenseType + "-" + machineCode + "-";
                    if (!this.licenseKey.startsWith(this.licenseType + "-" + machineCode + "-")) {
                        throw MachineIdentifier2.createDecodeError(machineInfo + "::" + expected);
                    }
                } else if (this.licenseType.startsWith("Y")) {
                    // Y keys need the same machine prefix as D, and must also end with the fixed
                    // suffix checked here.
                    if (!this.licenseKey.endsWith("-Yigo")) {
                        throw MachineIdentifier2.createEnvMismatchError("not Y");
                    }

                    expected = keyInfo + this.licenseType + "-" + machineCode + "-";
                    if (!this.licenseKey.startsWith(this.licenseType + "-" + machineCode + "-")) {
                        throw MachineIdentifier2.createDecodeError(machineInfo + "::" + expected);
                    }
                } else {
                    // E keys extend the prefix with the service name, port and data source. They
                    // return right after matching and skip the table checks.
                    if (this.licenseType.startsWith("E")) {
                        expected = keyInfo + this.licenseType + "-" + machineCode + "-" + serviceName + "-" + serverPort + "-" + dsn + "-";
                        if (!this.licenseKey.startsWith(this.licenseType + "-" + machineCode + "-" + serviceName + "-" + serverPort + "-" + dsn + "-")) {
                            throw MachineIdentifier2.createDecodeError(machineInfo + "::" + expected);
                        }

                        return this.parseLicenseLevel(this.licenseType);
                    }

                    if (!this.licenseType.startsWith("G")) {
                        throw MachineIdentifier2.createDecodeError("not find.");
                    }

                    // G keys also bind the digest of the TableKeys line. That line is always read
                    // from the port-specific file, even when the key itself came from the fallback
                    // file.
                    String tableKeys = readTableKeys(licenseFile);
                    String tableKeysDigest = Base34Codec4.securityHexDigest(tableKeys);
                    expected = keyInfo + this.licenseType + "-" + machineCode + "-" + serviceName + "-" + serverPort + "-" + dsn + "-" + tableKeysDigest + "-";
                    if (!this.licenseKey.startsWith(this.licenseType + "-" + machineCode + "-" + serviceName + "-" + serverPort + "-" + dsn + "-" + tableKeysDigest + "-")) {
                        throw MachineIdentifier2.createDecodeError(machineInfo + "::" + expected);
                    }

                    checkTableCount(context, tableKeys);
                }

                return this.parseLicenseLevel(this.licenseType);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // 未列入授权表清单的单据/字典表超过10个时报错
    private static void checkTableCount(MBillContext context, String tableKeys) {
        // Counts dictionary and bill tables whose key does not appear as ";key;" in tableKeys. For
        // example, with tableKeys ";A;B;" and tables A and C, only C is counted. The list needs
        // leading and trailing ';' for its first and last keys to match. More than 10 unlisted
        // tables throws an error that lists them, separated by commas.
        try {
            int count = 0;
            String missingKeys = "";
            BillMetaTableCollection tables = context.getBillMetaData().MetaTables;
            Iterator iterator = tables.values().iterator();

            while(true) {
                while(iterator.hasNext()) {
                    BillMetaTable table = (BillMetaTable)iterator.next();
                    if (!(table.TableType != EBillTableType.ebttDictionary && table.TableType != EBillTableType.ebttBill) && StringUtil.instr(tableKeys, ";" + table.Key + ";") == -1) {
                        ++count;
                        missingKeys = missingKeys + table.Key + ",";
                    }
                }

                if (count > 10) {
                    throw MachineIdentifier2.createDetailedError(missingKeys);
                }

                return;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Decodes the file as UTF-8 and returns the final line even when it is blank, or "" for an
     * empty file. The reader is closed in finally, and I/O errors are rethrown unchecked.
     */
    public static String readLastLine(File file) {
        try {
            BufferedReader reader = null;
            String lastLine;

            try {
                reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF8"));
                lastLine = "";
                String line;
                while ((line = reader.readLine()) != null) {
                    lastLine = line;
                }
            } finally {
                if (reader != null) {
                    reader.close();
                }

            }

            return lastLine;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Returns the rest of the first line that starts with the TableKeys prefix, or "" when no line
     * does.
     */
    private static String readTableKeys(File file) throws IOException {
        BufferedReader reader = null;

        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF8"));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("TableKeys(TableKeys):")) {
                    return StringUtil.mid(line, "TableKeys(TableKeys):".length(), line.length() - "TableKeys(TableKeys):".length());
                }
            }

            return "";
        } finally {
            if (reader != null) {
                reader.close();
            }

        }
    }

    // 不声明受检异常而原样抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast is erased, so the throwable propagates unchanged. Declaring a
        // RuntimeException return lets callers write "throw sneakyThrow(...)", which tells the
        // compiler that the path ends there; the method never actually returns.
        throw (T) thrown;
    }
}
