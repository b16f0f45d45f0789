/*
 * Loads a license key from a file under the server path whose name is built from the data source
 * name and the server port. It turns the file's last line into key text with RsaHelper.powMod and
 * NumberCodec, and checks that text against this machine and service. The constructor and
 * checkUnlimited both load the key and cache licenseKey and licenseType. verifyLicense loads the
 * key only when none is cached, checks a type-specific prefix, and returns a level from
 * getLicenseLevel. isWithinLimit uses the result of verifyLicense and falls back to a bill row
 * count. Every load first calls backupLicenseFile, so a per-DSN key file, if present, is copied to
 * the port-specific name before that name is read.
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
import java.util.Iterator;

public class LicenseChecker73
{
    /**
     * Set to true by getLicenseLevel for types starting with Y or U; nothing in this class resets
     * it or reads it.
     */
    boolean unlimited;
    /**
     * The key text before its first "-"; null until a key has been loaded.
     */
    private String licenseType;
    /**
     * The recovered key text; verifyLicense goes back to disk only while this is blank.
     */
    private String licenseKey;
    
    /**
     * Loads the key only when no type is cached, then reports whether the type starts with "U".
     * Returns false when the port-specific file is missing or its last line is blank, and throws
     * the validation error if the recovered text has no "-".
     */
    public final boolean checkUnlimited(final MBillContext aContext) {
        if (StringUtil.isBlankOrNull(this.licenseType)) {
            final int iPort = aContext.getServerPort();
            final String dbid = aContext.getEnv().getDSNWithNoPrefix();
            backupLicenseFile(dbid, iPort);
            final File f = new File(SPM.getServerPath() + File.separator + "yigo" + "_" + dbid + "_" + iPort + NumberCodec.decodeEncodedText("206937287011"));
            if (f.exists()) {
                final String tmpK = readLastLine(f);
                if (!StringUtil.isBlankOrNull(tmpK)) {
                    // The last line must be a decimal integer, otherwise new BigInteger throws
                    // NumberFormatException; powMod and bigIntegerToText then give the key text.
                    this.licenseKey = NumberCodec.bigIntegerToText(RsaHelper.powMod(new BigInteger(tmpK)));
                    final int index = this.licenseKey.indexOf("-");
                    if (index < 0) {
                        throw MachineIdUtil2.validationError();
                    }
                    // For example, key text "E123-xyz-..." gives the type "E123".
                    this.licenseType = this.licenseKey.substring(0, index);
                    return this.licenseType.startsWith("U");
                }
            }
            return false;
        }
        return this.licenseType.startsWith("U");
    }
    
    /**
     * Types starting with E, G, Y or U yield the level that decodeBase34 reads from characters 1
     * to 3. D yields 2 and any other type yields 0. The substring throws when an E, G, Y or U type
     * has fewer than four characters.
     */
    public int getLicenseLevel(final String licenseType) {
        if (licenseType.startsWith("Y") || licenseType.startsWith("U")) {
            this.unlimited = true;
        }
        if (licenseType.startsWith("E") || licenseType.startsWith("G") || licenseType.startsWith("Y") || licenseType.startsWith("U")) {
            final String s = licenseType.substring(1, 4);
            return NumberCodec.decodeBase34(s);
        }
        if (licenseType.startsWith("D")) {
            return 2;
        }
        return 0;
    }
    
    /**
     * Returns false whenever verifyLicense reports a positive level. When it returns zero or
     * throws, the result is true only if countBillRows gives at most 666.
     */
    public boolean isWithinLimit(final MBillContext aContext) {
        try {
            if (this.verifyLicense(aContext) > 0) {
                return false;
            }
        }
        catch (Throwable ex) {}
        return countBillRows(aContext) <= 666;
    }
    
    // Sums the row counts of updatable bill tables, stopping once the total passes 666.
    @SneakyThrows
    private static int countBillRows(final MBillContext aContext) {
        final BillMetaTableCollection tableCollection = aContext.getBillMetaData().MetaTables;
        int total = 0;
        final Iterator iterator = tableCollection.values().iterator();
        while (iterator.hasNext()) {
            final BillMetaTable table = (BillMetaTable)iterator.next();
            // Only bill tables count, except the TargetDataSet and VchTemplate tables (matched
            // ignoring case).
            if (table.TableType == EBillTableType.ebttBill && !table.Key.equalsIgnoreCase("TargetDataSet") && !table.Key.equalsIgnoreCase("VchTemplate")) {
                final BillMetaLinkedTable tables = table.getLinkedTable();
                // Linked tables are numbered from 1. Only the first one with ForUpdateDB set is
                // queried, because the break below ends the loop after it, even if the query
                // failed.
                for (int i = 1; i <= tables.GetTableCount(); ++i) {
                    if (tables.getTablePropItem(i).ForUpdateDB) {
                        final BillMetaField field = tables.getTablePropItem(i).GetPrimaryField();
                        // With no primary field, the query counts all rows with count(*).
                        String columeName = "*";
                        if (field != null) {
                            columeName = field.DBColumnName;
                        }
                        final String countSql = "select count(" + columeName + ") from " + tables.getTableName(i);
                        // Query errors are ignored, so a failing table adds nothing to the total.
                        try {
                            final BKRowSet rs = aContext.getDBM().getResultSetNoBuildDB(countSql);
                            rs.bkFirst();
                            total += rs.bkGetInt(1);
                        }
                        catch (Throwable ex) {}
                        break;
                    }
                }
            }
            // The check runs once per table, so the total can pass 666 by up to one table's count
            // before the loop stops.
            if (total > 666) {
                break;
            }
        }
        return total;
    }
    
    // Copies the per-DSN key file to the port-specific file name, if it exists.
    private static void backupLicenseFile(final String dsn, final int iPort) {
        final File key = new File(SPM.getServerPath() + File.separator + NumberCodec.decodeEncodedText("207993532511") + dsn + NumberCodec.decodeEncodedText("206937287011"));
        if (!key.exists()) {
            return;
        }
        // Copy errors are ignored; the later existence check on the port-specific file decides
        // what gets loaded.
        try {
            FileUtil.CopyFile(SPM.getServerPath() + File.separator + NumberCodec.decodeEncodedText("207993532511") + dsn + NumberCodec.decodeEncodedText("206937287011"), SPM.getServerPath() + File.separator + "yigo" + "_" + dsn + "_" + iPort + NumberCodec.decodeEncodedText("206937287011"));
        }
        catch (IOException ex) {}
    }
    
    /**
     * With a null context all fields stay unset, so later calls load the key themselves. Otherwise
     * the constructor does the same load as checkUnlimited and can throw the validation error.
     */
    public LicenseChecker73(final MBillContext context) {
        this.unlimited = false;
        this.licenseType = null;
        this.licenseKey = null;
        if (context == null) {
            return;
        }
        final int iPort = context.getServerPort();
        final String dsn = context.getEnv().getDSNWithNoPrefix();
        backupLicenseFile(dsn, iPort);
        final File f = new File(SPM.getServerPath() + File.separator + "yigo" + "_" + dsn + "_" + iPort + NumberCodec.decodeEncodedText("206937287011"));
        if (f.exists()) {
            final String tmpK = readLastLine(f);
            if (!StringUtil.isBlankOrNull(tmpK)) {
                this.licenseKey = NumberCodec.bigIntegerToText(RsaHelper.powMod(new BigInteger(tmpK)));
                final int index = this.licenseKey.indexOf("-");
                if (index < 0) {
                    throw MachineIdUtil2.validationError();
                }
                this.licenseType = this.licenseKey.substring(0, index);
            }
        }
    }
    
    /**
     * Uses the first "-"-separated segment that contains "validdate" in any case, and reads the
     * part after its first ":" as epoch milliseconds. A missing or unparsable value stays 0 and
     * skips the check. For example, "ValidDate:1000" lies in the past and throws the expired
     * error. licenseKey must be non-null.
     */
    private void checkValidDate() {
        for (final String cerKey : this.licenseKey.split("-")) {
            if (cerKey.toLowerCase().contains("validdate")) {
                long validDate = 0L;
                try {
                    final String[] kvdate = cerKey.split(":");
                    validDate = VariantConvertor.toLong(kvdate[1]);
                }
                catch (Throwable ex) {}
                if (validDate > 0L && validDate < System.currentTimeMillis()) {
                    throw MachineIdUtil2.softwareExpiredError();
                }
                break;
            }
        }
    }
    
    @SneakyThrows
    public int verifyLicense(final MBillContext context) {
        final String serviceName = context.getServiceName();
        final int iPort = context.getServerPort();
        final String dsn = context.getEnv().getDSNWithNoPrefix();
        backupLicenseFile(dsn, iPort);
        final File f = new File(SPM.getServerPath() + File.separator + "yigo" + "_" + dsn + "_" + iPort + NumberCodec.decodeEncodedText("206937287011"));
        if (StringUtil.isBlankOrNull(this.licenseKey)) {
            String tmpK = null;
            if (f.exists()) {
                tmpK = readLastLine(f);
            }
            // When the port-specific file gives nothing, the last line of a second file under the
            // server path is tried.
            if (StringUtil.isBlankOrNull(tmpK)) {
                final File f2 = new File(SPM.getServerPath() + File.separator + NumberCodec.decodeEncodedText("3489552420725090659"));
                if (f2.exists()) {
                    tmpK = readLastLine(f2);
                }
            }
            // The written text ends in blank lines, so readLastLine later returns "" for this file
            // and each following call takes this path again until a key line is appended.
            if (StringUtil.isBlankOrNull(tmpK)) {
                final String icpuid = (String)MachineIdUtil2.getMachineIds().get(0);
                final String dsn2 = dsn;
                final int iPort2 = iPort;
                final String serviceName2 = serviceName;
                final String icpuid2 = icpuid;
                final File trialFile = f;
                final StringBuffer sb = new StringBuffer();
                sb.append(NumberCodec.decodeEncodedText("1199044838464428400261640757505278410780779163370580683066")).append(icpuid2).append("\n");
                sb.append(NumberCodec.decodeEncodedText("4683438383984153288297962022328435080704609932389853498")).append(serviceName2 + ":" + iPort2 + "-" + dsn2).append("\n");
                sb.append("\n\n");
                final String iline = sb.toString();
                FileUtil.String2File(iline, trialFile);
                return 0;
            }
            // Caches the key and type so that later calls skip the file reads; checkUnlimited and
            // the constructor rely on the same fields.
            this.licenseKey = NumberCodec.bigIntegerToText(RsaHelper.powMod(new BigInteger(tmpK)));
            final int index = this.licenseKey.indexOf("-");
            if (index < 0) {
                throw MachineIdUtil2.validationError();
            }
            this.licenseType = this.licenseKey.substring(0, index);
        }
        // dspk collects the expected prefix for error messages and grows in each branch below.
        String dspk = "=s=" + this.licenseKey + "--";
        if (StringUtil.isBlankOrNull(this.licenseType)) {
            throw MachineIdUtil2.encodedValidationError("::" + dspk);
        }
        // U keys are not bound to the machine; the server name only has to appear anywhere in the
        // key text.
        if (this.licenseType.startsWith("U")) {
            final String serverName = context.getServerName();
            if (this.licenseKey.contains(serverName)) {
                return this.getLicenseLevel(this.licenseType);
            }
            throw MachineIdUtil2.encodedValidationError(serverName);
        }
        else {
            // Each non-U type is checked for expiry first. It must then start with a prefix built
            // from the type and the first machine ID.
            final String cpuid = (String)MachineIdUtil2.getMachineIds().get(0);
            final String addinfo = "machinecode:" + cpuid + "-others:" + MachineIdUtil2.getMachineInfo();
            this.checkValidDate();
            // For example, type "D01" on machine ID "ABC" requires the key to start with
            // "D01-ABC-".
            if (this.licenseType.startsWith("D")) {
                dspk = dspk + this.licenseType + "-" + cpuid + "-";
                if (!this.licenseKey.startsWith(this.licenseType + "-" + cpuid + "-")) {
                    throw MachineIdUtil2.encodedValidationError(addinfo + "::" + dspk);
                }
            }
            else if (this.licenseType.startsWith("Y")) {
                // Y keys must also end with "-Yigo".
                if (!this.licenseKey.endsWith("-Yigo")) {
                    throw MachineIdUtil2.environmentMismatchError("not Y");
                }
                dspk = dspk + this.licenseType + "-" + cpuid + "-";
                if (!this.licenseKey.startsWith(this.licenseType + "-" + cpuid + "-")) {
                    throw MachineIdUtil2.encodedValidationError(addinfo + "::" + dspk);
                }
            }
            else if (this.licenseType.startsWith("E")) {
                // E keys also bind the service name, port and DSN, in that order.
                dspk = dspk + this.licenseType + "-" + cpuid + "-" + serviceName + "-" + iPort + "-" + dsn + "-";
                if (!this.licenseKey.startsWith(this.licenseType + "-" + cpuid + "-" + serviceName + "-" + iPort + "-" + dsn + "-")) {
                    throw MachineIdUtil2.encodedValidationError(addinfo + "::" + dspk);
                }
            }
            else {
                if (!this.licenseType.startsWith("G")) {
                    throw MachineIdUtil2.encodedValidationError("not find.");
                }
                // G keys also bind a hash of the TableKeys line read from the same port-specific
                // file. After the prefix matches, at most 10 bill or dictionary tables may be
                // missing from that list.
                final String tableInfo = readTableKeys(f);
                final String infoHash = NumberCodec.hashToHex(tableInfo);
                dspk = dspk + this.licenseType + "-" + cpuid + "-" + serviceName + "-" + iPort + "-" + dsn + "-" + infoHash + "-";
                if (!this.licenseKey.startsWith(this.licenseType + "-" + cpuid + "-" + serviceName + "-" + iPort + "-" + dsn + "-" + infoHash + "-")) {
                    throw MachineIdUtil2.encodedValidationError(addinfo + "::" + dspk);
                }
                checkUnlistedTables(context, tableInfo);
            }
            return this.getLicenseLevel(this.licenseType);
        }
    }
    
    @SneakyThrows
    private static void checkUnlistedTables(final MBillContext aContext, final String tableInfo) {
        int unListedCount = 0;
        String unListedTables = "";
        final BillMetaTableCollection tabcolls = aContext.getBillMetaData().MetaTables;
        for (final Object billMetaTable : tabcolls.values()) {
            final BillMetaTable table = (BillMetaTable)billMetaTable;
            if ((table.TableType != EBillTableType.ebttDictionary && table.TableType != EBillTableType.ebttBill) || StringUtil.instr(tableInfo, ";" + table.Key + ";") != -1) {
                continue;
            }
            ++unListedCount;
            unListedTables = unListedTables + table.Key + ",";
        }
        if (unListedCount > 10) {
            throw MachineIdUtil2.detailedLicenseError(unListedTables);
        }
    }
    
    @SneakyThrows
    public static String readLastLine(final File file) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF8"));
            String temp = null;
            String fline = "";
            while ((temp = reader.readLine()) != null) {
                fline = temp;
            }
            final String s = fline;
            return s;
        }
        finally {
            if (reader != null) {
                reader.close();
            }
        }
    }
    
    /**
     * Returns the rest of the first line that starts with the TableKeys prefix, with the prefix
     * removed, or "" when no line matches.
     */
    private static String readTableKeys(final File file) throws IOException {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF8"));
            String temp = null;
            String fline = null;
            while ((temp = reader.readLine()) != null) {
                if (temp.startsWith("TableKeys(TableKeys):")) {
                    fline = StringUtil.mid(temp, "TableKeys(TableKeys):".length(), temp.length() - "TableKeys(TableKeys):".length());
                    final String s = fline;
                    return s;
                }
            }
            String s = "";
            return s;
        }
        finally {
            if (reader != null) {
                reader.close();
            }
        }
    }
}
