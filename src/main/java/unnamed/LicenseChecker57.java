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

import lombok.SneakyThrows;

/**
 * Verifies license files and enforces license-based access restrictions.
 */
public class LicenseChecker57 {
    /** Set when the license type starts with Y or U. */
    boolean validated = false;
    /** The license type prefix, the part of the license code before the first "-". */
    String licenseType = null;
    /** The license code decrypted from the license file. */
    String licenseCode = null;

    /**
     * Determine the level of the given license type.
     *
     * @param licenseType license type string
     * @return license level
     */
    public int levelOf(String licenseType) {
        // This lookup has a side effect: a Y or U prefix sets validated, even though the method
        // otherwise only computes a level.
        if (licenseType.startsWith("Y")) {
            validated = true;
        } 
        else if (licenseType.startsWith("U")) {
            validated = true;
        }
        // For E, G, Y and U, the three characters after the prefix letter are parsed as a base-34
        // level. For "E01A" the parsed text is "01A". A type shorter than four characters throws
        // StringIndexOutOfBoundsException.
        if (licenseType.startsWith("E") || licenseType.startsWith("G")
                || licenseType.startsWith("Y") || licenseType.startsWith("U")) {
            String mode = licenseType.substring(1, 4);
            return LicenseCodec.parseBase34(mode);
        } 
        else if (licenseType.startsWith("D")) {
            // D always has level 2. Any other prefix has level 0.
            return 2;
        }
        return 0;
    }

    /**
     * Check whether the bill context is within the unlicensed limit (666 rows).
     *
     * @param ctx bill context
     * @return false when a license with a positive level is present, otherwise
     *         whether the row count stays within the limit
     * @throws Throwable on metadata error
     */
    public boolean isWithinLimit(MBillContext ctx) throws Throwable {
        int mode = 0;
        // Any failure in check is swallowed, so an invalid or missing license falls back to the
        // row limit instead of propagating.
        try {
            mode = this.check(ctx);
            // A positive license level yields false here, the same result as exceeding the limit.
            if (mode > 0) {
                return false;
            }
        } catch (Throwable e) {
            // ignore
        }

        int count = countBillRows(ctx);
        // The limit is inclusive: exactly 666 rows is still within it.
        if (count <= 666) {
            return true;
        }
        return false;
    }

    /**
     * Count the rows of the first updatable table of each bill table, stopping
     * early when the count exceeds 666.
     *
     * @param ctx bill context
     * @return total row count
     * @throws Throwable on metadata error
     */
    private static int countBillRows(MBillContext ctx) throws Throwable {
        BillMetaTableCollection metaTables = ctx.getBillMetaData().MetaTables;

        int total = 0;

        for (BillMetaTable meta : metaTables.values()) {
            // Only bill tables are counted. TargetDataSet and VchTemplate are excluded regardless
            // of case.
            if (meta.TableType != EBillTableType.ebttBill) {
                continue;
            }
            if (meta.Key.equalsIgnoreCase("TargetDataSet")
                    || meta.Key.equalsIgnoreCase("VchTemplate")) {
                continue;
            }

            BillMetaLinkedTable linkedTable = meta.getLinkedTable();
            // Linked table indexes are 1-based. Only the first ForUpdateDB table of each bill is
            // counted, and the loop stops there even when its query fails.
            for (int k = 1; k <= linkedTable.GetTableCount(); k++) {
                if (linkedTable.getTablePropItem(k).ForUpdateDB) {
                    BillMetaField pf = linkedTable.getTablePropItem(k).GetPrimaryField();
                    // Falls back to count(*) when the table has no primary field.
                    String fieldKey = "*";
                    if (pf != null) {
                        fieldKey = pf.DBColumnName;
                    }
                    String sql = "select count(" + fieldKey + ") from "
                            + linkedTable.getTableName(k);
                    // A failing count query adds nothing to the total.
                    try {
                        BKRowSet rs = ctx.getDBM().getResultSetNoBuildDB(sql);
                        rs.bkFirst();
                        total += rs.bkGetInt(1);
                    } catch (Throwable e) {
                        // ignore
                    }
                    break;
                }
            }
            // Counting stops as soon as the total passes 666, so the result can be below the real
            // total but is still enough for the limit test.
            if (total > 666) {
                break;
            }
        }
        return total;
    }

    /**
     * Copy an existing license file to the port-specific license file name.
     *
     * @param dankDsnName database data source name
     * @param serverPort  server port
     */
    static void backupLicenseFile(String dankDsnName, int serverPort) {
        File licFile = new File(SPM.getServerPath() + File.separator
                + LicenseCodec.decodeText("207993532511") + dankDsnName + LicenseCodec.decodeText("206937287011"));
        if (!licFile.exists()) {
            return;
        }
        // A copy failure is ignored, and the port-specific file is then used as it stands.
        try {
            FileUtil.CopyFile(SPM.getServerPath() + File.separator
                            + LicenseCodec.decodeText("207993532511") + dankDsnName + LicenseCodec.decodeText("206937287011"),
                    SPM.getServerPath() + File.separator + "yigo_"
                            + dankDsnName + "_" + serverPort
                            + LicenseCodec.decodeText("206937287011"));
        } catch (IOException e) {
            return;
        }
    }

    /**
     * Constructor that loads and parses the license file.
     *
     * @param ctx bill context; may be {@code null}
     */
    public LicenseChecker57(MBillContext ctx) {
        // With a null context, licenseCode and licenseType stay null, and check loads them later.
        if (ctx == null) {
            return;
        }

        int serverPort = ctx.getServerPort();
        String datasourceNoPrefixName = ctx.getEnv().getDSNWithNoPrefix();

        backupLicenseFile(datasourceNoPrefixName, serverPort);
        File licenseFile = new File(SPM.getServerPath() + File.separator
                + "yigo_" + datasourceNoPrefixName + "_" + serverPort
                + LicenseCodec.decodeText("206937287011"));
        if (!licenseFile.exists()) {
            return;
        }
        // Only the last line of the file carries the code, as a decimal number; non-numeric text
        // makes the BigInteger constructor throw.
        String code = readLastLine(licenseFile);
        if (StringUtil.isBlankOrNull(code)) {
            return;
        }
        BigInteger sym = new BigInteger(code);
        sym = LicenseCipher.encrypt(sym);
        this.licenseCode = LicenseCodec.bigIntegerToUtf8(sym);
        // The type is everything before the first "-", so a code without "-" is treated as
        // corrupt.
        int idx = this.licenseCode.indexOf("-");
        if (idx < 0) {
            throw HardwareLicense.licenseCorruptError();
        }
        this.licenseType = this.licenseCode.substring(0, idx);
    }

    /**
     * Verify the validity date embedded in the license code.
     *
     * @throws RuntimeException when the license has expired
     */
    private void checkValidDate() {
        // Only the first segment containing "validdate" counts, read as "name:millis". A missing,
        // unparseable or non-positive value means no expiry.
        String[] items = this.licenseCode.split("-");
        for (String str : items) {
            if (!str.toLowerCase().contains("validdate")) {
                // 没有 ValidDate 时默认不控制。
                continue;
            }
            long endTime = 0l;
            try {
                String[] params = str.split(":");
                endTime = VariantConvertor.toLong(params[1]);
            } catch (Throwable e) {
            }
            if (endTime > 0 && endTime < System.currentTimeMillis()) {
                throw HardwareLicense.softwareExpiredError();
            }
            break;
        }
    }

    /**
     * Verify the license code against the current environment and return
     * the supported mode.
     *
     * @param ctx bill context
     * @return supported mode index
     * @throws RuntimeException when the license is invalid or cannot be decrypted
     */
    @SneakyThrows
    public int check(MBillContext ctx) {
        String serverName = ctx.getServiceName();
        int serverPort = ctx.getServerPort();
        String datasourceNoPrefixName = ctx.getEnv().getDSNWithNoPrefix();

        backupLicenseFile(datasourceNoPrefixName, serverPort);
        File licenseFile = new File(SPM.getServerPath() + File.separator
                + "yigo_" + datasourceNoPrefixName + "_" + serverPort
                + LicenseCodec.decodeText("206937287011"));

        // Loads the code here when the constructor did not, for example when it was built with a
        // null context.
        if (StringUtil.isBlankOrNull(this.licenseCode)) {
            String code = "";
            // The port-specific file is tried first, then the fallback file in the server path.
            if ((!licenseFile.exists() || StringUtil.isBlankOrNull(code = readLastLine(licenseFile)))) {
                File afile = new File(SPM.getServerPath() + File.separator + LicenseCodec.decodeText("3489552420725090659"));
                if (!afile.exists() || StringUtil.isBlankOrNull((code = readLastLine(afile)))) {                
	                // When neither file has a code, a request containing the machine code and
	                // server identity is written and level 0 is returned. The text ends in blank
	                // lines, so the next read of its last line is blank again and the request is
	                // rewritten.
	                String machineCode = (String) HardwareLicense.getMacAddresses().get(0);
	                StringBuffer buf = new StringBuffer();
	                buf.append(LicenseCodec.decodeText("1199044838464428400261640757505278410780779163370580683066")).append(machineCode).append("\n");
	                buf.append(LicenseCodec.decodeText("4683438383984153288297962022328435080704609932389853498")).append(serverName + ":" + serverPort + "-" + datasourceNoPrefixName).append("\n");
	                buf.append("\n\n");
                    FileUtil.String2File(buf.toString(), licenseFile);
                    return 0;
                }
            }
            BigInteger sym = new BigInteger(code);
            sym = LicenseCipher.encrypt(sym);
            this.licenseCode = LicenseCodec.bigIntegerToUtf8(sym);
            int idx = this.licenseCode.indexOf("-");
            if (idx < 0) {
                throw HardwareLicense.licenseCorruptError();
            }
            this.licenseType = this.licenseCode.substring(0, idx);
        }
        // breakPoint is only used to build error messages.
        String breakPoint = "=s=" + licenseCode + "--";
        if (StringUtil.isBlankOrNull(this.licenseType)) {
            throw HardwareLicense.decryptError("::" + breakPoint);
        } 
        else if (this.licenseType.startsWith("U")) {
            String serviceName2 = ctx.getServerName();
            if (this.licenseCode.contains(serviceName2)) {
                return this.levelOf(this.licenseType);
            } else {
                throw HardwareLicense.decryptError(serviceName2);
            }
        }	
        
        // Only the first MAC address is bound.
        String macAddress = (String) HardwareLicense.getMacAddresses().get(0);
		String hardInfo = "machinecode:" + macAddress + "-others:" + HardwareLicense.getHardwareInfo();
        // The expiry date is enforced for D, Y, E and G licenses.
        checkValidDate();
        if (this.licenseType.startsWith("D")) {
            breakPoint = breakPoint + this.licenseType + "-" + macAddress + "-";
            if (!this.licenseCode.startsWith(this.licenseType + "-" + macAddress + "-")) {
                throw HardwareLicense.decryptError(hardInfo + "::" + breakPoint);
            }
        }
        else if (this.licenseType.startsWith("Y")) {
            // A Y license must end with "-Yigo" and must also start with the type and MAC.
            if (!this.licenseCode.endsWith("-Yigo")) {
                throw HardwareLicense.environmentMismatchError("not Y");
            }
            breakPoint = breakPoint + this.licenseType + "-" + macAddress + "-";
            if (!this.licenseCode.startsWith(this.licenseType + "-" + macAddress + "-")) {
                throw HardwareLicense.decryptError(hardInfo + "::" + breakPoint);
            }
        } 
        else if (this.licenseType.startsWith("E")) {
            // An E license binds the MAC, service name, port and data source, in that order.
            breakPoint = breakPoint + this.licenseType + "-" + macAddress + "-" + serverName + "-" + serverPort + "-" + datasourceNoPrefixName
                    + "-";
            if (!this.licenseCode
                    .startsWith(this.licenseType + "-" + macAddress + "-" + serverName + "-" + serverPort + "-" + datasourceNoPrefixName + "-")) {
                throw HardwareLicense.decryptError(hardInfo + "::" + breakPoint);
            }
        } 
        else if (this.licenseType.startsWith("G")) {
            // A G license also binds a hash of the TableKeys line from the same license file.
            String tableKeys = readTableKeys(licenseFile);
            String tableInfo = LicenseCodec.securityHash(tableKeys);

            breakPoint = breakPoint + this.licenseType + "-" + macAddress + "-" + serverName + "-" + serverPort + "-"
                    + datasourceNoPrefixName + "-" + tableInfo + "-";
            if (!this.licenseCode
                    .startsWith(this.licenseType + "-" + macAddress + "-" + serverName + "-" + serverPort + "-" + datasourceNoPrefixName + "-" + tableInfo + "-")) {
                throw HardwareLicense.decryptError(hardInfo + "::" + breakPoint);
            }
            
            // After the prefix matches, a G license still fails when too many tables are outside
            // its whitelist.
            checkTableLimit(ctx, tableKeys);
        } else {
            // An unknown prefix is rejected.
            throw HardwareLicense.decryptError("not find.");
        }
        return this.levelOf(this.licenseType);
    }

    /**
     * Validate that at most 10 dictionary or bill tables are missing from the whitelist.
     *
     * @param ctx bill context
     * @param tableKeys whitelist of allowed table keys
     * @throws Throwable when the count exceeds 10
     */
    private static void checkTableLimit(MBillContext ctx, String tableKeys) throws Throwable {
        // 收集key
        BillMetaTableCollection metaTables = ctx.getBillMetaData().MetaTables;
        int i = 0;
        String key = "";
        for (BillMetaTable meta : metaTables.values()) {
            if (meta.TableType == EBillTableType.ebttDictionary
                    || meta.TableType == EBillTableType.ebttBill) {
                // Keys are matched with ";" on both sides, so the whitelist needs the form
                // ";A;B;". An edge key without the outer ";" is not matched.
                if (StringUtil.instr(tableKeys, ";" + meta.Key + ";") == -1) {
                    i++;
                    key += meta.Key +",";
                }
            }
        }

        // Up to 10 unlisted tables are allowed. The eleventh makes the check throw, listing every
        // unlisted key.
        if (i > 10) {
            throw HardwareLicense.encryptError(key);
        }
    }

    /**
     * Read the last line of a file using UTF-8 encoding.
     *
     * @param file file to read
     * @return the last line, or an empty string
     */
    @SneakyThrows
    public static String readLastLine(File file) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF8"));
            String strLine = "";
            String lasted = "";
            // An empty file returns "". A trailing blank line also returns "".
            while ((strLine = reader.readLine()) != null) {
                lasted = strLine;
            }
            return lasted;
        } finally {
            if (reader != null) {
                reader.close();
            }
        }
    }

    /**
     * Read the table key whitelist from the file.
     *
     * @param file file to read
     * @return whitelist string, or an empty string
     * @throws IOException on read error
     */
    private static String readTableKeys(File file) throws IOException {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF8"));
            String strLine = "";

            while ((strLine = reader.readLine()) != null) {
                if (strLine.startsWith("TableKeys(TableKeys):")) {
                    // 21 is the length of the prefix "TableKeys(TableKeys):", so only the text
                    // after it is returned.
                    return StringUtil.mid(strLine, 21, strLine.length() - 21);
                }
            }
            return "";
        } finally {
            if (reader != null) {
                reader.close();
            }
        }
    }
}
