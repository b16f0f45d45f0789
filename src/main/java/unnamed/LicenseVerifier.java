/*
 * Reads a license file under the server path, named from the data source name and server port, and
 * checks it against this server. The file's last line is a decimal integer that
 * ModPowCalculator.powMod and TextCodec.toText turn into dash-separated license text whose first
 * field is the license type; licenseContent and licenseType cache that result across calls.
 * verifyLicense checks type-specific fields (machine code, service name, port, data source name, a
 * digest of table keys) and returns a level from parseLicenseLevel, while isAllowed falls back to
 * a record-count limit when that yields no positive level. Failures leave unchecked through
 * sneakyThrow.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTable;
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

public class LicenseVerifier
{
    /**
     * Set by parseLicenseLevel for Y and U type codes; nothing here ever clears it.
     */
    boolean licensed = false;
    /**
     * First dash-separated field of the decoded text, e.g. text U123-abc gives U123; null until a
     * license has been decoded.
     */
    private String licenseType = null;
    /**
     * Decoded license text; once it is non-blank, verifyLicense checks it again without rereading
     * the file.
     */
    private String licenseContent = null;
    
    public final boolean isUserLicense(MBillContext mbc) {
        // Only a call with an empty cached type reads the file; a missing file or blank last line
        // returns false without caching anything, so the next call tries again.
        if (StringUtil.isBlankOrNull(this.licenseType)) {
            final int port = mbc.getServerPort();
            final String dsnWithNoPrefix = mbc.getEnv().getDSNWithNoPrefix();
            copyLicenseFile(dsnWithNoPrefix, port);
            final File file = new File(String.valueOf(SPM.getServerPath()) + File.separator + "yigo_" + dsnWithNoPrefix + "_" + port + TextCodec.decode("206937287011"));
            if (!file.exists()) {
                return false;
            }
            final String lastLine = readLastLine(file);
            if (StringUtil.isBlankOrNull(lastLine)) {
                return false;
            }
            // new BigInteger throws NumberFormatException if the last line is not a decimal
            // integer.
            this.licenseContent = TextCodec.toText(ModPowCalculator.powMod(new BigInteger(lastLine)));
            final int index;
            // Decoded text without a dash has no type field, and this is raised as an error rather
            // than returned as false.
            if ((index = this.licenseContent.indexOf("-")) < 0) {
                throw MachineCode4.keyMissingError();
            }
            this.licenseType = this.licenseContent.substring(0, index);
            return this.licenseType.startsWith("U");
        }
        else {
            return this.licenseType.startsWith("U");
        }
    }
    
    public int parseLicenseLevel(final String code) {
        // Y and U types also mark the instance as licensed.
        if (code.startsWith("Y") || code.startsWith("U")) {
            this.licensed = true;
        }
        // For E, G, Y and U the three characters after the type letter, e.g. 123 from U123, go to
        // TextCodec.parseNumber; a code shorter than four characters makes substring throw.
        if (code.startsWith("E") || code.startsWith("G") || code.startsWith("Y") || code.startsWith("U")) {
            return TextCodec.parseNumber(code.substring(1, 4));
        }
        // D types always get level 2, and any other prefix gets 0.
        if (code.startsWith("D")) {
            return 2;
        }
        return 0;
    }
    
    public boolean isAllowed(final MBillContext mbc) {
        // Any exception from verifyLicense is swallowed, so a failed check, like a level of 0,
        // falls through to the record count.
        try {
            if (this.verifyLicense(mbc) > 0) {
                return false;
            }
        }
        catch (Throwable t) {}
        // Without a license level, only small databases (at most 666 bill records) are allowed
        return countBillRecords(mbc) <= 666;
    }
    
    private static int countBillRecords(final MBillContext mbc) {
        try {
            int i = 0;
            // Sums rows over bill-type meta tables, skipping keys TargetDataSet and VchTemplate in
            // any letter case.
            for (final BillMetaTable billMetaTable : mbc.getBillMetaData().MetaTables.values()) {
                if (billMetaTable.TableType == EBillTableType.ebttBill && !billMetaTable.Key.equalsIgnoreCase("TargetDataSet") && !billMetaTable.Key.equalsIgnoreCase("VchTemplate")) {
                    final BillMetaLinkedTable linkedTable = billMetaTable.getLinkedTable();
                    // Linked tables are numbered from 1 to GetTableCount inclusive.
                    for (int j = 1; j <= linkedTable.GetTableCount(); j++) {
                        if (linkedTable.getTablePropItem(j).ForUpdateDB) {
                            final BillMetaField billMetaField = linkedTable.getTablePropItem(j).GetPrimaryField();
                            // Without a primary field the query uses count(*).
                            String dbColumnName = "*";
                            if (billMetaField != null) {
                                dbColumnName = billMetaField.DBColumnName;
                            }
                            final String sql = "select count(" + dbColumnName + ") from " + linkedTable.getTableName(Integer.valueOf(j));
                            // Only the first updatable table of each bill is counted
                            try {
                                // A failing query adds nothing, but the break after it still ends
                                // the scan of this bill's tables.
                                final BKRowSet resultSetNoBuildDB = mbc.getDBM().getResultSetNoBuildDB(sql);
                                resultSetNoBuildDB.bkFirst();
                                i += resultSetNoBuildDB.bkGetInt(1);
                            }
                            catch (Throwable t) {}
                            break;
                        }
                    }
                }
                // Scanning stops once the total passes 666; the result can exceed 666 by the last
                // bill's count, which isAllowed rejects either way.
                if (i > 666) {
                    break;
                }
            }
            return i;
        }
        catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }
    
    private static void copyLicenseFile(final String dsn, final int port) {
        final File file;
        // Copies a DSN-named source file to the port-specific name the readers use; nothing
        // happens when the source is absent, and an IOException from the copy is ignored.
        if (!(file = new File(String.valueOf(SPM.getServerPath()) + File.separator + TextCodec.decode("207993532511") + dsn + TextCodec.decode("206937287011"))).exists()) {
            return;
        }
        try {
            FileUtil.CopyFile(String.valueOf(SPM.getServerPath()) + File.separator + TextCodec.decode("207993532511") + dsn + TextCodec.decode("206937287011"), String.valueOf(SPM.getServerPath()) + File.separator + "yigo_" + dsn + "_" + port + TextCodec.decode("206937287011"));
        }
        catch (IOException ex) {}
    }
    
    public LicenseVerifier(final MBillContext mbc) {
        // A null context leaves both cached fields null, so the other methods read the file
        // themselves.
        if (mbc == null) {
            return;
        }
        final int port = mbc.getServerPort();
        final String dsnWithNoPrefix = mbc.getEnv().getDSNWithNoPrefix();
        copyLicenseFile(dsnWithNoPrefix, port);
        final File file = new File(String.valueOf(SPM.getServerPath()) + File.separator + "yigo_" + dsnWithNoPrefix + "_" + port + TextCodec.decode("206937287011"));
        if (!file.exists()) {
            // A missing file or blank last line also leaves the fields null, while decoded text
            // without a dash throws.
            return;
        }
        final String lastLine = readLastLine(file);
        if (StringUtil.isBlankOrNull(lastLine)) {
            return;
        }
        this.licenseContent = TextCodec.toText(ModPowCalculator.powMod(new BigInteger(lastLine)));
        final int index;
        if ((index = this.licenseContent.indexOf("-")) < 0) {
            throw MachineCode4.keyMissingError();
        }
        this.licenseType = this.licenseContent.substring(0, index);
    }
    
    private void checkValidDate() {
        // Takes the first dash-separated field containing validdate in any letter case, reads the
        // part after its first colon as a long, and throws if it is positive and earlier than the
        // current time in milliseconds; e.g. validdate:1000 has expired, while a missing or
        // unparsable value stays 0 and passes.
        for (final String s : this.licenseContent.split("-")) {
            if (s.toLowerCase().contains("validdate")) {
                long validDate = 0L;
                try {
                    validDate = VariantConvertor.toLong(s.split(":")[1]);
                }
                catch (Throwable t) {}
                if (validDate > 0L && validDate < System.currentTimeMillis()) {
                    throw MachineCode4.licenseExpiredError();
                }
                break;
            }
        }
    }
    
    public int verifyLicense(final MBillContext mbc) {
        try {
            final String serviceName = mbc.getServiceName();
            final int port = mbc.getServerPort();
            final String dsnWithNoPrefix = mbc.getEnv().getDSNWithNoPrefix();
            copyLicenseFile(dsnWithNoPrefix, port);
            final File file = new File(String.valueOf(SPM.getServerPath()) + File.separator + "yigo_" + dsnWithNoPrefix + "_" + port + TextCodec.decode("206937287011"));
            String lastLine = null;
            File file2 = null;
            // The file is read only while no license text is cached; otherwise the cached text is
            // checked again against this context.
            if (StringUtil.isBlankOrNull(this.licenseContent)) {
                if (file.exists()) {
                    lastLine = readLastLine(file);
                }
                // When the port-specific file is missing or its last line blank, a second
                // fixed-name file under the server path is tried.
                if (StringUtil.isBlankOrNull(lastLine)) {
                    file2 = new File(String.valueOf(SPM.getServerPath()) + File.separator + TextCodec.decode("3489552420725090659"));
                    if (file2.exists()) {
                        lastLine = readLastLine(file2);
                    }
                    if (StringUtil.isBlankOrNull(lastLine)) {
                        // No license found: write this server's details into the license file
                        final String machineCode = (String) MachineCode4.listMacAddresses().get(0);
                        final StringBuffer buffer = new StringBuffer();
                        buffer.append(TextCodec.decode("1199044838464428400261640757505278410780779163370580683066")).append(machineCode).append("\n");
                        buffer.append(TextCodec.decode("4683438383984153288297962022328435080704609932389853498")).append(serviceName + ":" + port + "-" + dsnWithNoPrefix).append("\n");
                        buffer.append("\n\n");
                        FileUtil.String2File(buffer.toString(), file);
                        return 0;
                    }
                }
                // A NumberFormatException or missing dash propagates to the caller, leaving
                // licenseType unset.
                this.licenseContent = TextCodec.toText(ModPowCalculator.powMod(new BigInteger(lastLine)));
                final int index;
                if ((index = this.licenseContent.indexOf("-")) < 0) {
                    throw MachineCode4.keyMissingError();
                }
                this.licenseType = this.licenseContent.substring(0, index);
            }
            // detail collects the expected prefix and is used only in error messages.
            String detail = "=s=" + this.licenseContent + "--";
            if (StringUtil.isBlankOrNull(this.licenseType)) {
                throw MachineCode4.decodeError("::" + detail);
            }
            // U licenses pass when the server name occurs anywhere in the decoded text, and go
            // straight to parseLicenseLevel.
            if (this.licenseType.startsWith("U")) {
                final String serverName = mbc.getServerName();
                if (this.licenseContent.contains(serverName)) {
                    return this.parseLicenseLevel(this.licenseType);
                }
                throw MachineCode4.decodeError(serverName);
            }
            else {
                final String machineCode = (String) MachineCode4.listMacAddresses().get(0);
                // machineInfo is used only in error messages.
                final String machineInfo = "machinecode:" + machineCode + "-" + "others" + ":" + MachineCode4.getMachineId();
                // Every non-U type is checked for expiry before its prefix.
                this.checkValidDate();
                // Each type needs the text to start with an exact dash-joined prefix: D and Y need
                // type and machine code, E adds service name, port and data source name, and G
                // adds a table keys digest; e.g. an E license for port 8080 must begin
                // type-machinecode-service-8080-dsn-.
                if (this.licenseType.startsWith("D")) {
                    detail = String.valueOf(detail) + this.licenseType + "-" + machineCode + "-";
                    if (!this.licenseContent.startsWith(String.valueOf(this.licenseType) + "-" + machineCode + "-")) {
                        throw MachineCode4.decodeError(String.valueOf(machineInfo) + "::" + detail);
                    }
                }
                else if (this.licenseType.startsWith("Y")) {
                    // Y licenses must also end with the fixed suffix checked here.
                    if (!this.licenseContent.endsWith("-Yigo")) {
                        throw MachineCode4.configMismatchError("not Y");
                    }
                    detail = String.valueOf(detail) + this.licenseType + "-" + machineCode + "-";
                    if (!this.licenseContent.startsWith(String.valueOf(this.licenseType) + "-" + machineCode + "-")) {
                        throw MachineCode4.decodeError(String.valueOf(machineInfo) + "::" + detail);
                    }
                }
                else if (this.licenseType.startsWith("E")) {
                    detail = String.valueOf(detail) + this.licenseType + "-" + machineCode + "-" + serviceName + "-" + port + "-" + dsnWithNoPrefix + "-";
                    if (!this.licenseContent.startsWith(String.valueOf(this.licenseType) + "-" + machineCode + "-" + serviceName + "-" + port + "-" + dsnWithNoPrefix + "-")) {
                        throw MachineCode4.decodeError(String.valueOf(machineInfo) + "::" + detail);
                    }
                }
                else {
                    // A type starting with none of U, D, Y, E or G is rejected.
                    if (!this.licenseType.startsWith("G")) {
                        throw MachineCode4.decodeError("not find.");
                    }
                    // Table keys come from the port-specific file even when the license line came
                    // from the fallback file; if that file is absent the read throws.
                    final String tableKeys = readTableKeys(file);
                    final String tableKeysDigest = TextCodec.digest(tableKeys);
                    detail = String.valueOf(detail) + this.licenseType + "-" + machineCode + "-" + serviceName + "-" + port + "-" + dsnWithNoPrefix + "-" + tableKeysDigest + "-";
                    if (!this.licenseContent.startsWith(String.valueOf(this.licenseType) + "-" + machineCode + "-" + serviceName + "-" + port + "-" + dsnWithNoPrefix + "-" + tableKeysDigest + "-")) {
                        throw MachineCode4.decodeError(String.valueOf(machineInfo) + "::" + detail);
                    }
                    // After the prefix matches, the meta tables are checked against the licensed
                    // key list.
                    checkTableLimit(mbc, tableKeys);
                }
                return this.parseLicenseLevel(this.licenseType);
            }
        }
        catch (Throwable t) {
            // All failures, checked or not, are rethrown unchanged.
            throw sneakyThrow(t);
        }
    }
    
    private static void checkTableLimit(final MBillContext mbc, final String tableKeys) {
        try {
            int count = 0;
            String missingKeys = "";
            for (final BillMetaTable billMetaTable : mbc.getBillMetaData().MetaTables.values()) {
                // Counts dictionary and bill meta tables whose key, wrapped in semicolons, is
                // absent from tableKeys; each listed key must have semicolons on both sides, e.g.
                // ;A;B; matches A and B.
                if ((billMetaTable.TableType == EBillTableType.ebttDictionary || billMetaTable.TableType == EBillTableType.ebttBill) && StringUtil.instr(tableKeys, ";" + billMetaTable.Key + ";") == -1) {
                    ++count;
                    missingKeys = String.valueOf(missingKeys) + billMetaTable.Key + ",";
                }
            }
            // Up to 10 unlisted tables are tolerated; an 11th fails the check with the collected
            // comma-separated keys.
            if (count > 10) {
                throw MachineCode4.licenseCheckError(missingKeys);
            }
        }
        catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }
    
    public static String readLastLine(final File file) {
        try {
            BufferedReader bufferedReader = null;
            try {
                bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF8"));
                // Returns the last line readLine yields, which may be empty, or an empty string
                // for an empty file.
                String line = "";
                String s;
                while ((s = bufferedReader.readLine()) != null) {
                    line = s;
                }
                return line;
            }
            finally {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            }
        }
        catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }
    
    private static String readTableKeys(final File file) throws IOException {
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF8"));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                // Returns the text after the prefix of the first matching line, cut with
                // StringUtil.mid from the prefix length, or an empty string when no line matches.
                if (line.startsWith("TableKeys(TableKeys):")) {
                    return StringUtil.mid(line, "TableKeys(TableKeys):".length(), line.length() - "TableKeys(TableKeys):".length());
                }
            }
            return "";
        }
        finally {
            if (bufferedReader != null) {
                bufferedReader.close();
            }
        }
    }
    
    // Rethrows any throwable, checked or not, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
