/*
 * Reads, decodes and enforces a server license. The license file is named after the DSN and port
 * under the server path, and a DSN-level file is copied over it first when one exists. Its last
 * line is parsed as a decimal BigInteger, run through ModExpHelper2.powMod and
 * LicenseCodec.decodeText, and yields a dash-separated key whose first segment is the license
 * type. The constructor and isUnlimited fill licenseKey and licenseType, and verifyLicense reuses
 * them. verifyLicense checks the key against machine, service, port, DSN and table data, chosen by
 * the type's first letter, and returns a numeric level that checkUsage combines with a bill row
 * count.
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

public class LicenseChecker62 {
    /**
     * Set to true by parseLicenseLevel for types starting with "Y" or "U"; nothing here resets it.
     */
    boolean licensed = false;

    /**
     * Prefix of licenseKey before its first dash, for example "E050" from "E050-...". It stays
     * null until a license line has been decoded.
     */
    private String licenseType = null;
    /**
     * Decoded license text shared by the constructor, isUnlimited and verifyLicense; when it is
     * non-blank, verifyLicense skips reading the file.
     */
    private String licenseKey = null;

    /**
     * Answers from the cached type when there is one; otherwise it reads the file the way the
     * constructor does. It returns true only for types starting with "U", returns false when the
     * file is missing or its last line is blank, and throws when the decoded key has no dash.
     */
    public final boolean isUnlimited(MBillContext context) {
        String dsn;
        int serverPort;
        File licenseFile;
        if (StringUtil.isBlankOrNull(this.licenseType)) {
            serverPort = context.getServerPort();
            dsn = context.getEnv().getDSNWithNoPrefix();
            copyLicenseFile(dsn, serverPort);
            // The name is "yigo_" + dsn + "_" + port + a decoded suffix; with dsn "erp" and port
            // 8080 it starts "yigo_erp_8080". The same path is built in the constructor and
            // verifyLicense, and it is the target of copyLicenseFile.
            licenseFile = new File(SPM.getServerPath() + File.separator + "yigo_" + dsn + "_" + serverPort + LicenseCodec.decodeString("206937287011"));
        } else {
            return this.licenseType.startsWith("U");
        }

        if (licenseFile.exists()) {
            String line = readLastLine(licenseFile);
            if (!StringUtil.isBlankOrNull(line)) {
                // A last line that isn't a decimal integer makes the BigInteger constructor throw
                // NumberFormatException.
                BigInteger encoded = new BigInteger(line);
                this.licenseKey = LicenseCodec.decodeText(ModExpHelper2.powMod(encoded));
                int separator = this.licenseKey.indexOf("-");
                if (separator >= 0) {
                    this.licenseType = this.licenseKey.substring(0, separator);
                } else {
                    throw HardwareIdUtil.unlicensedError();
                }

                return this.licenseType.startsWith("U");
            }
        }

        return false;
    }

    /**
     * A null context leaves both fields null, so the first verifyLicense call reads the file
     * itself.
     */
    public LicenseChecker62(MBillContext context) {
        if (context != null) {
            int serverPort = context.getServerPort();
            String dsn = context.getEnv().getDSNWithNoPrefix();
            copyLicenseFile(dsn, serverPort);
            File licenseFile = new File(SPM.getServerPath() + File.separator + "yigo_" + dsn + "_" + serverPort + LicenseCodec.decodeString("206937287011"));
            if (licenseFile.exists()) {
                String line = readLastLine(licenseFile);
                if (!StringUtil.isBlankOrNull(line)) {
                    BigInteger encoded = new BigInteger(line);
                    this.licenseKey = LicenseCodec.decodeText(ModExpHelper2.powMod(encoded));
                    int separator = this.licenseKey.indexOf("-");
                    if (separator >= 0) {
                        this.licenseType = this.licenseKey.substring(0, separator);
                    } else {
                        throw HardwareIdUtil.unlicensedError();
                    }
                }
            }
        }

    }

    /**
     * Finds the first segment containing "validdate" in any case and reads the text after its
     * first colon as epoch milliseconds. "validdate:1000" gives 1000, which is below the current
     * time, so it throws. A missing or unparseable value leaves 0, and the check passes.
     */
    private void checkValidDate() {
        String[] parts = this.licenseKey.split("-");
        String[] segments = parts;
        String[] entries = parts;
        int count = parts.length;

        for (int index = 0; index < count; index++) {
            String segment;
            if ((segment = segments[index]).toLowerCase().contains("validdate")) {
                long validUntil = 0L;

                try {
                    String[] pair = segment.split(":");
                    validUntil = VariantConvertor.toLong(pair[1]);
                } catch (Throwable e) {
                }

                if (validUntil > 0L && validUntil < System.currentTimeMillis()) {
                    throw HardwareIdUtil.softDogExpiredError();
                }
                // Only the first matching segment is checked.
                break;
            }
        }

    }

    /**
     * Returns 0 after writing a request file when no license content is found. Otherwise it
     * returns parseLicenseLevel's level, or throws when the key doesn't fit this machine or setup.
     * Every throwable leaves through rethrow unwrapped.
     */
    public int verifyLicense(MBillContext context) {
        try {
            String serviceName = context.getServiceName();
            int serverPort = context.getServerPort();
            String dsn = context.getEnv().getDSNWithNoPrefix();
            copyLicenseFile(dsn, serverPort);
            File licenseFile = new File(SPM.getServerPath() + File.separator + "yigo_" + dsn + "_" + serverPort + LicenseCodec.decodeString("206937287011"));
            if (StringUtil.isBlankOrNull(this.licenseKey)) {
                String line;
                BigInteger encoded;
                if (licenseFile.exists() && !StringUtil.isBlankOrNull(line = readLastLine(licenseFile))) {
                    encoded = new BigInteger(line);
                } else {
                    File defaultFile;
                    // Fallback: a second file with a fixed, decoded name in the server path.
                    if ((defaultFile = new File(SPM.getServerPath() + File.separator + LicenseCodec.decodeString("3489552420725090659"))).exists() && !StringUtil.isBlankOrNull(line = readLastLine(defaultFile))) {
                        encoded = new BigInteger(line);
                    } else {
                        // 未找到授权内容时，将本机信息写入授权文件
                        String machineCode = (String) HardwareIdUtil.getMacAddresses().get(0);
                        StringBuffer buffer;
                        (buffer = new StringBuffer()).append(LicenseCodec.decodeString("1199044838464428400261640757505278410780779163370580683066")).append(machineCode).append("\n");
                        buffer.append(LicenseCodec.decodeString("4683438383984153288297962022328435080704609932389853498")).append(serviceName + ":" + serverPort + "-" + dsn).append("\n");
                        // The content ends with blank lines, so readLastLine on this file returns
                        // "". Later calls therefore never decode it; they write the request again
                        // until a real license replaces it.
                        buffer.append("\n\n");
                        String content = buffer.toString();
                        FileUtil.String2File(content, licenseFile);
                        return 0;
                    }
                }

                this.licenseKey = LicenseCodec.decodeText(ModExpHelper2.powMod(encoded));
                int separator = this.licenseKey.indexOf("-");
                if (separator >= 0) {
                    this.licenseType = this.licenseKey.substring(0, separator);
                } else {
                    throw HardwareIdUtil.unlicensedError();
                }
            }

            // Used only inside error messages, to show the decoded key.
            String topFK = "=s=" + this.licenseKey + "--";
            if (StringUtil.isBlankOrNull(this.licenseType)) {
                throw HardwareIdUtil.licenseDecodeError("::" + topFK);
            } else {
                // "U" licenses are bound to the server name, which may appear anywhere in the key;
                // the machine, expiry and table checks below don't apply to them.
                if (this.licenseType.startsWith("U")) {
                    String serverName = context.getServerName();
                    if (this.licenseKey.contains(serverName)) {
                        return this.parseLicenseLevel(this.licenseType);
                    } else {
                        throw HardwareIdUtil.licenseDecodeError(serverName);
                    }
                } else {
                    String machineCode = (String) HardwareIdUtil.getMacAddresses().get(0);
                    String realLicenseKey = "machinecode:" + machineCode + "-others:" + HardwareIdUtil.getMachineId();
                    // Expiry is checked before the prefix match for every type other than "U".
                    this.checkValidDate();
                    String expected;
                    // "D" needs the prefix type-machineCode-. "Y" needs that prefix and the suffix
                    // "-Yigo". "E" adds service name, port and DSN. "G" adds a digest of the
                    // license file's table keys and the table limit.
                    if (this.licenseType.startsWith("D")) {
                        expected = topFK + this.licenseType + "-" + machineCode + "-";
                        if (!(this.licenseKey.startsWith(this.licenseType + "-" + machineCode + "-"))) {
                            throw HardwareIdUtil.licenseDecodeError(realLicenseKey + "::" + expected);
                        }
                    } else if (this.licenseType.startsWith("Y")) {
                        if (!this.licenseKey.endsWith("-Yigo")) {
                            throw HardwareIdUtil.configMismatchError("not Y");
                        }

                        expected = topFK + this.licenseType + "-" + machineCode + "-";
                        if (!this.licenseKey.startsWith(this.licenseType + "-" + machineCode + "-")) {
                            throw HardwareIdUtil.licenseDecodeError(realLicenseKey + "::" + expected);
                        }
                    } else if (this.licenseType.startsWith("E")) {
                        expected = topFK + this.licenseType + "-" + machineCode + "-" + serviceName + "-" + serverPort + "-" + dsn + "-";
                        if (!(this.licenseKey.startsWith(this.licenseType + "-" + machineCode + "-" + serviceName + "-" + serverPort + "-" + dsn + "-"))) {
                            throw HardwareIdUtil.licenseDecodeError(realLicenseKey + "::" + expected);
                        }
                    } else {
                        // Any other leading letter is rejected.
                        if (!this.licenseType.startsWith("G")) {
                            throw HardwareIdUtil.licenseDecodeError("not find.");
                        }

                        String tableKeys;
                        // When the file has no table-keys line, the digest is taken of an empty
                        // string.
                        String tableKeysDigest = LicenseCodec.digest(tableKeys = readTableKeys(licenseFile));
                        expected = topFK + this.licenseType + "-" + machineCode + "-" + serviceName + "-" + serverPort + "-" + dsn + "-" + tableKeysDigest + "-";
                        if (!(this.licenseKey.startsWith(this.licenseType + "-" + machineCode + "-" + serviceName + "-" + serverPort + "-" + dsn + "-" + tableKeysDigest + "-"))) {
                            throw HardwareIdUtil.licenseDecodeError(realLicenseKey + "::" + expected);
                        }

                        checkTableLimit(context, tableKeys);
                    }

                    return this.parseLicenseLevel(this.licenseType);
                }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // 统计未列入授权表清单的字典、单据表，超过 10 个即报错
    private static void checkTableLimit(MBillContext context, String tableKeys) throws Throwable {
        // Tables match only as ";Key;", so tableKeys needs semicolons around every key, as in
        // ";A;B;". Only dictionary and bill tables count. Ten unlisted tables pass; the eleventh
        // throws and reports the comma-joined keys.
        int count = 0;
        String missingKeys = "";
        BillMetaTableCollection tables;
        Iterator iterator = (tables = context.getBillMetaData().MetaTables).values().iterator();

        while (iterator.hasNext()) {
            BillMetaTable table = (BillMetaTable) iterator.next();
            if (table.TableType != EBillTableType.ebttDictionary && table.TableType != EBillTableType.ebttBill
                    || StringUtil.instr(tableKeys, ";" + table.Key + ";") != -1) {
                continue;
            }

            ++count;
            missingKeys = missingKeys + table.Key + ",";
        }

        if (count > 10) {
            throw HardwareIdUtil.errorWithDetail(missingKeys);
        }
    }

    /**
     * For "E", "G", "Y" and "U" it parses characters 1 to 3 with LicenseCodec.parseNumber: "E050"
     * gives "050". A type shorter than four characters throws StringIndexOutOfBoundsException
     * there. "D" gives 2, and anything else gives 0.
     */
    public int parseLicenseLevel(String licenseType) {
        String level;
        if (licenseType.startsWith("Y") || licenseType.startsWith("U")) {
            this.licensed = true;
        }

        if (licenseType.startsWith("E") || licenseType.startsWith("G") || licenseType.startsWith("Y") || licenseType.startsWith("U")) {
            level = licenseType.substring(1, 4);
            return LicenseCodec.parseNumber(level);
        } else if (licenseType.startsWith("D")) {
            return 2;
        } else {
            return 0;
        }
    }

    /**
     * A positive level returns false. A zero level or any exception from verifyLicense falls
     * through to the row count, and the result is true when that count is at most 666.
     */
    public boolean checkUsage(MBillContext context) {
        try {
            if (this.verifyLicense(context) > 0) {
                return false;
            }
        } catch (Throwable e) {
        }

        return countBills(context) <= 666;
    }

    // 统计单据数据行数，超过 666 即停止统计
    private static int countBills(MBillContext context) {
        try {
            int total = 0;
            BillMetaTableCollection tables = context.getBillMetaData().MetaTables;
            Iterator iterator = tables.values().iterator();

            while (iterator.hasNext()) {
                BillMetaTable table = (BillMetaTable) iterator.next();
                // Only bill tables count, and the keys TargetDataSet and VchTemplate are skipped.
                if (table.TableType == EBillTableType.ebttBill && !table.Key.equalsIgnoreCase("TargetDataSet") && !table.Key.equalsIgnoreCase("VchTemplate")) {
                    BillMetaLinkedTable linkedTable = table.getLinkedTable();

                    // Linked-table indexes run from 1. Only the first ForUpdateDB table of each
                    // bill is counted, because of the break below.
                    for (int index = 1; index <= linkedTable.GetTableCount(); ++index) {
                        if (linkedTable.getTablePropItem(index).ForUpdateDB) {
                            BillMetaField primaryField;
                            // Counts the primary key column when the table has one, otherwise
                            // count(*).
                            String column = (primaryField = linkedTable.getTablePropItem(index).GetPrimaryField()) != null ? primaryField.DBColumnName : "*";
                            String sql = "select count(" + column + ") from " + linkedTable.getTableName(index);

                            try {
                                BKRowSet rowSet = context.getDBM().getResultSetNoBuildDB(sql);
                                rowSet.bkFirst();
                                total += rowSet.bkGetInt(1);
                            } catch (Throwable e) {
                            }
                            break;
                        }
                    }
                }

                // Counting stops once the total passes 666, so a larger result only shows that the
                // limit was exceeded.
                if (total > 666) {
                    break;
                }
            }

            return total;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * When the DSN-level file exists, it is copied to the per-port name on every call. A failed
     * copy is ignored, and the old per-port file stays in place.
     */
    private static void copyLicenseFile(String dsn, int serverPort) {
        File sourceFile;
        if (!(sourceFile = new File(SPM.getServerPath() + File.separator + LicenseCodec.decodeString("207993532511") + dsn + LicenseCodec.decodeString("206937287011"))).exists()) {
            return;
        }
        try {
            FileUtil.CopyFile(SPM.getServerPath() + File.separator + LicenseCodec.decodeString("207993532511") + dsn + LicenseCodec.decodeString("206937287011"), SPM.getServerPath() + File.separator + "yigo_" + dsn + "_" + serverPort + LicenseCodec.decodeString("206937287011"));
        } catch (IOException e) {
            return;
        }
    }

    // 返回文件的最后一行
    public static String readLastLine(File file) {
        // Reads the whole file as UTF-8 and returns "" for an empty file. The reader closes in
        // finally, and errors pass through rethrow.
        try {
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF8"));
                String lastLine = "";
                String line;
                while ((line = reader.readLine()) != null) {
                    lastLine = line;
                }
                return lastLine;
            } finally {
                if (reader != null) {
                    reader.close();
                }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Returns the text after the "TableKeys(TableKeys):" label on the first line that starts with
     * it, cut with StringUtil.mid, or "" when no line matches.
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

    /**
     * The cast to T is erased, so the original throwable propagates unchanged, checked or not.
     * Callers write "throw rethrow(x)" only to end the method; the return never happens.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
