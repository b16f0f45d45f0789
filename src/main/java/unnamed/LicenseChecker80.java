/*
 * Reads and checks a server license stored as a decimal number on the last line of a
 * per-data-source, per-port file under the server path. The constructor, isUserEdition and
 * verifyLicense each first copy a second license file, whose name is built from decoded text and
 * the data source name, onto that per-port file. They then turn the last line into text through
 * LicenseCipher.transform and LicenseCodec.bigToText and store it in licenseCode; the text before
 * its first '-' becomes licenseType. verifyLicense matches the code against machine, server and
 * data source details chosen by the type's first letter and returns a level from
 * parseLicenseLevel. isWithinLimit falls back to counting bill records when no positive level
 * comes back.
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

public class LicenseChecker80 {
    /**
     * Set to true by parseLicenseLevel for types starting with Y or U; the shown code never sets
     * it back to false.
     */
    boolean restricted = false;
    /**
     * Text of licenseCode before its first '-', e.g. a code 'E1A2-...' gives 'E1A2'; stays null
     * until a license line has been decoded.
     */
    private String licenseType = null;
    /**
     * Decoded license text; its '-'-separated parts are compared with machine and server details
     * in verifyLicense and scanned for a validity date in checkValidDate.
     */
    private String licenseCode = null;

    /**
     * Loads and caches licenseType from the per-port file on the first call, then reports whether
     * it starts with U. A missing file or blank last line returns false without caching anything,
     * so later calls read the file again; a decoded code without '-' throws.
     */
    public final boolean isUserEdition(final MBillContext context) {
        if (StringUtil.isBlankOrNull(this.licenseType)) {
            final int serverPort = context.getServerPort();
            final String dsnWithNoPrefix = context.getEnv().getDSNWithNoPrefix();
            backupLicenseFile(dsnWithNoPrefix, serverPort);
            final File file = new File(SPM.getServerPath() + File.separator + "yigo" + "_" + dsnWithNoPrefix + "_" + serverPort + LicenseCodec.decodeNumericText("206937287011"));
            if (file.exists()) {
                final String lastLine = readLastLine(file);
                if (!StringUtil.isBlankOrNull(lastLine)) {
                    // new BigInteger throws NumberFormatException when the last line is not a
                    // decimal integer, and that exception reaches the caller.
                    this.licenseCode = LicenseCodec.bigToText(LicenseCipher.transform(new BigInteger(lastLine)));
                    final int index = this.licenseCode.indexOf("-");
                    if (index < 0) {
                        throw LicenseSupport.errInvalidLicenseD();
                    }
                    this.licenseType = this.licenseCode.substring(0, index);
                    return this.licenseType.startsWith("U");
                }
            }
            return false;
        }
        // licenseType was already set by an earlier call or by the constructor.
        return this.licenseType.startsWith("U");
    }

    /**
     * Maps a license type to a level. For types starting with E, G, Y or U, characters 1 to 3 go
     * to LicenseCodec.decodeRadix34, so such types must be at least four characters long or
     * substring throws. D types give 2 and anything else gives 0. Y and U types also set
     * restricted before the level is computed.
     */
    public int parseLicenseLevel(final String licenseType) {
        if (licenseType.startsWith("Y") || licenseType.startsWith("U")) {
            this.restricted = true;
        }
        if (licenseType.startsWith("E") || licenseType.startsWith("G") || licenseType.startsWith("Y") || licenseType.startsWith("U")) {
            final String substring = licenseType.substring(1, 4);
            return LicenseCodec.decodeRadix34(substring);
        }
        if (licenseType.startsWith("D")) {
            return 2;
        }
        return 0;
    }

    /**
     * Returns false when verifyLicense yields a positive level. When it returns 0 or throws, the
     * exception is dropped and use is allowed only while countRecords stays at or below 666; a
     * failure inside countRecords itself is rethrown.
     */
    public boolean isWithinLimit(final MBillContext mBillContext) {
        int verifyLicense = 0;
        try {
            verifyLicense = this.verifyLicense(mBillContext);
            if (verifyLicense > 0) {
                return false;
            }
        } catch (Throwable t) {
        }
        // countRecords may return early once past 666, so this comparison only learns whether the
        // threshold was crossed.
        return countRecords(mBillContext) <= 666;
    }

    /**
     * Sums row counts over tables of type ebttBill, skipping those keyed TargetDataSet or
     * VchTemplate (ignoring case). For each bill it counts only the first linked table marked
     * ForUpdateDB, using the primary field's column or '*' when there is none. It returns as soon
     * as the total passes 666: counts of 400 then 300 return 700 without visiting further bills.
     */
    private static int countRecords(final MBillContext mBillContext) {
        try {
            final BillMetaTableCollection metaTables = mBillContext.getBillMetaData().MetaTables;
            int n = 0;
            for (final BillMetaTable billMetaTable : metaTables.values()) {
                if (billMetaTable.TableType == EBillTableType.ebttBill && !billMetaTable.Key.equalsIgnoreCase("TargetDataSet")) {
                    if (billMetaTable.Key.equalsIgnoreCase("VchTemplate")) {
                        continue;
                    }
                    final BillMetaLinkedTable linkedTable = billMetaTable.getLinkedTable();
                    // Linked tables are indexed from 1 to GetTableCount inclusive.
                    for (int i = 1; i <= linkedTable.GetTableCount(); ++i) {
                        if (linkedTable.getTablePropItem(i).ForUpdateDB) {
                            final BillMetaField getPrimaryField = linkedTable.getTablePropItem(i).GetPrimaryField();
                            String dbColumnName = "*";
                            if (getPrimaryField != null) {
                                dbColumnName = getPrimaryField.DBColumnName;
                            }
                            // Column and table names come from bill metadata and are joined into
                            // the SQL text directly.
                            final String string = "select count(" + dbColumnName + ") from " + linkedTable.getTableName(i);
                            // A failing query adds nothing to the total, and the break below still
                            // ends this bill's loop.
                            try {
                                final BKRowSet resultSetNoBuildDB = mBillContext.getDBM().getResultSetNoBuildDB(string);
                                resultSetNoBuildDB.bkFirst();
                                n += resultSetNoBuildDB.bkGetInt(1);
                            } catch (Throwable t) {}
                            // only the first table written to the database is counted
                            break;
                        }
                    }
                    // Checked once per bill after its table is counted, so the returned total can
                    // exceed 666 by one bill's rows.
                    if (n > 666) {
                        return n;
                    }
                }
            }
            return n;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * n is the server port. Does nothing when the source file is absent; an IOException from the
     * copy is ignored, which leaves the per-port file as it was.
     */
    private static void backupLicenseFile(final String dsnWithNoPrefix, final int n) {
        final File file = new File(SPM.getServerPath() + File.separator + LicenseCodec.decodeNumericText("207993532511") + dsnWithNoPrefix + LicenseCodec.decodeNumericText("206937287011"));
        if (!file.exists()) {
            return;
        }
        try {
            // Rebuilds the same path as the existence check above.
            final String source = (SPM.getServerPath() + File.separator + LicenseCodec.decodeNumericText("207993532511") + dsnWithNoPrefix + LicenseCodec.decodeNumericText("206937287011"));
            FileUtil.CopyFile(source, SPM.getServerPath() + File.separator + "yigo" + "_" + dsnWithNoPrefix + "_" + n + LicenseCodec.decodeNumericText("206937287011"));
        } catch (IOException ex) {
        }
    }

    /**
     * Loads licenseCode and licenseType eagerly when a context is given. A null context, a missing
     * file or a blank last line leave both fields null, and a decoded code without '-' throws.
     */
    public LicenseChecker80(final MBillContext mBillContext) {
        if (mBillContext == null) {
            return;
        }
        final int serverPort = mBillContext.getServerPort();
        final String dsnWithNoPrefix = mBillContext.getEnv().getDSNWithNoPrefix();
        backupLicenseFile(dsnWithNoPrefix, serverPort);
        final File file = new File(SPM.getServerPath() + File.separator + "yigo" + "_" + dsnWithNoPrefix + "_" + serverPort + LicenseCodec.decodeNumericText("206937287011"));
        if (!file.exists()) {
            return;
        }
        final String lastLine = readLastLine(file);
        if (StringUtil.isBlankOrNull(lastLine)) {
            return;
        }
        this.licenseCode = LicenseCodec.bigToText(LicenseCipher.transform(new BigInteger(lastLine)));
        final int index = this.licenseCode.indexOf("-");
        if (index < 0) {
            throw LicenseSupport.errInvalidLicenseD();
        }
        this.licenseType = this.licenseCode.substring(0, index);
    }

    /**
     * Finds the first '-'-separated part containing 'validdate' (ignoring case) and reads the text
     * after its first ':' as a millisecond time. A missing or unparsable value stays 0 and counts
     * as no expiry. A positive value earlier than now throws errSoftwareExpired; for example
     * 'validdate:1000' lies in the past and throws.
     */
    private void checkValidDate() {
        final String[] split = this.licenseCode.split("-");
        for (int length = split.length, i = 0; i < length; ++i) {
            final String s = split[i];
            if (s.toLowerCase().contains("validdate")) {
                long long1 = 0L;
                try {
                    long1 = VariantConvertor.toLong(s.split(":")[1]);
                } catch (Throwable t) {
                }
                if (long1 > 0L && long1 < System.currentTimeMillis()) {
                    throw LicenseSupport.errSoftwareExpired();
                }
                break;
            }
        }
    }

    /**
     * Loads licenseCode on first use from the per-port file or, failing that, from a second file
     * under the server path. It checks the code against this server and returns
     * parseLicenseLevel's value. When neither file has a usable last line, it writes a request
     * file and returns 0. Check failures throw LicenseSupport errors, and checked exceptions pass
     * through sneakyThrow unchanged.
     */
    public int verifyLicense(final MBillContext mBillContext) {
        try {
            final String name = mBillContext.getServiceName();
            final int serverPort = mBillContext.getServerPort();
            final String dsnWithNoPrefix = mBillContext.getEnv().getDSNWithNoPrefix();
            backupLicenseFile(dsnWithNoPrefix, serverPort);
            final File file = new File(SPM.getServerPath() + File.separator + "yigo" + "_" + dsnWithNoPrefix + "_" + serverPort + LicenseCodec.decodeNumericText("206937287011"));
            if (StringUtil.isBlankOrNull(this.licenseCode)) {
                String lastLine = "";
                final File file2 = new File(SPM.getServerPath() + File.separator + LicenseCodec.decodeNumericText("3489552420725090659"));
                // The assignments inside the condition keep the last line of the first file that
                // has a non-blank one; the second file is read only when the first is missing or
                // its last line is blank.
                if ((file.exists() && !StringUtil.isBlankOrNull(lastLine = readLastLine(file))) || (file2.exists() && !StringUtil.isBlankOrNull(lastLine = readLastLine(file2)))) {
                    this.licenseCode = LicenseCodec.bigToText(LicenseCipher.transform(new BigInteger(lastLine)));
                    final int index = this.licenseCode.indexOf("-");
                    if (index < 0) {
                        throw LicenseSupport.errInvalidLicenseD();
                    }
                    this.licenseType = this.licenseCode.substring(0, index);
                } else {
                    // Writes the first machine code and a 'name:port-dsn' line, each after a
                    // decoded label, into the per-port file. The two trailing blank lines make
                    // readLastLine return an empty string for it, so the next call still takes
                    // this branch unless the file is replaced.
                    final String s = (String) LicenseSupport.getMachineCodes().get(0);
                    final File file3 = file;
                    final StringBuffer sb = new StringBuffer();
                    sb.append(LicenseCodec.decodeNumericText("1199044838464428400261640757505278410780779163370580683066")).append(s).append("\n");
                    sb.append(LicenseCodec.decodeNumericText("4683438383984153288297962022328435080704609932389853498")).append(name + ":" + serverPort + "-" + dsnWithNoPrefix).append("\n");
                    sb.append("\n\n");
                    FileUtil.String2File(sb.toString(), file3);
                    return 0;
                }
            }
            // detail is the prefix of the diagnostic text passed to the errors below.
            final String detail = "=s=" + this.licenseCode + "--";
            if (StringUtil.isBlankOrNull(this.licenseType)) {
                throw LicenseSupport.errLicenseCheck("::" + detail);
            }
            // U licenses are bound only to the server name, which may appear anywhere in the code
            // text.
            if (this.licenseType.startsWith("U")) {
                final String serverName = mBillContext.getServerName();
                if (this.licenseCode.contains(serverName)) {
                    return this.parseLicenseLevel(this.licenseType);
                }
                throw LicenseSupport.errLicenseCheck(serverName);
            } else {
                // Other types are bound to the first machine code. s2 adds CPU information to
                // error messages, and the validity date is checked before any type-specific
                // prefix.
                final String machineCode = (String) LicenseSupport.getMachineCodes().get(0);
                final String s2 = "machinecode:" + machineCode + "-others:" + LicenseSupport.getCpuInfoString();
                this.checkValidDate();
                // D and Y codes must start with 'type-machinecode-'; Y codes must also end with
                // the fixed suffix checked below.
                if (this.licenseType.startsWith("D")) {
                    final String string = detail + this.licenseType + "-" + machineCode + "-";
                    if (!this.licenseCode.startsWith(this.licenseType + "-" + machineCode + "-")) {
                        throw LicenseSupport.errLicenseCheck(s2 + "::" + string);
                    }
                } else if (this.licenseType.startsWith("Y")) {
                    if (!this.licenseCode.endsWith("-Yigo")) {
                        throw LicenseSupport.errConfigMismatch("not Y");
                    }
                    final String string2 = detail + this.licenseType + "-" + machineCode + "-";
                    if (!this.licenseCode.startsWith(this.licenseType + "-" + machineCode + "-")) {
                        throw LicenseSupport.errLicenseCheck(s2 + "::" + string2);
                    }
                } else if (this.licenseType.startsWith("E")) {
                    final String string3 = detail + this.licenseType + "-" + machineCode + "-" + name + "-" + serverPort + "-" + dsnWithNoPrefix + "-";
                    if (!this.licenseCode.startsWith(this.licenseType + "-" + machineCode + "-" + name + "-" + serverPort + "-" + dsnWithNoPrefix + "-")) {
                        throw LicenseSupport.errLicenseCheck(s2 + "::" + string3);
                    }
                } else {
                    // Any type not starting with D, Y, E or G ends here with an error.
                    if (!this.licenseType.startsWith("G")) {
                        throw LicenseSupport.errLicenseCheck("not find.");
                    }
                    // G also embeds a hash of the file's TableKeys line in the prefix, so a
                    // changed line fails the match. checkTableKeys then limits how many tables
                    // fall outside that list.
                    final String readTableKeys = readTableKeys(file);
                    final String hashToHex = LicenseCodec.hashToHex(readTableKeys);
                    final String string4 = detail + this.licenseType + "-" + machineCode + "-" + name + "-" + serverPort + "-" + dsnWithNoPrefix + "-" + hashToHex + "-";
                    if (!this.licenseCode.startsWith(this.licenseType + "-" + machineCode + "-" + name + "-" + serverPort + "-" + dsnWithNoPrefix + "-" + hashToHex + "-")) {
                        throw LicenseSupport.errLicenseCheck(s2 + "::" + string4);
                    }
                    checkTableKeys(mBillContext, readTableKeys);
                }
                return this.parseLicenseLevel(this.licenseType);
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Counts dictionary and bill tables whose key does not appear in s as ';key;' and collects
     * those keys into a comma list. More than 10 such tables throws errDatabaseType with the list.
     * s must start and end with ';' for its first and last keys to match.
     */
    private static void checkTableKeys(final MBillContext mBillContext, final String s) throws Throwable {
        int n = 0;
        String string = "";
        for (final BillMetaTable billMetaTable : mBillContext.getBillMetaData().MetaTables.values()) {
            if ((billMetaTable.TableType != EBillTableType.ebttDictionary && billMetaTable.TableType != EBillTableType.ebttBill) || StringUtil.instr(s, ";" + billMetaTable.Key + ";") != -1) {
                continue;
            }
            ++n;
            string = string + billMetaTable.Key + ",";
        }
        if (n > 10) {
            throw LicenseSupport.errDatabaseType(string);
        }
    }

    /**
     * Returns the last line of a UTF-8 file, or an empty string for an empty file. The reader is
     * closed in finally, and I/O errors are rethrown unchecked through sneakyThrow.
     */
    public static String readLastLine(final File file) {
        try {
            BufferedReader bufferedReader = null;
            try {
                bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF8"));
                String line;
                String s;
                for (line = "", s = bufferedReader.readLine(); s != null; s = bufferedReader.readLine()) {
                    line = s;
                }
                return line;
            } finally {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Returns the text after 'TableKeys(TableKeys):' on the first line starting with it, or an
     * empty string when no line does; the caller handles IOException.
     */
    private static String readTableKeys(final File file) throws IOException {
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF8"));
            String str;
            for (str = ""; (str = bufferedReader.readLine()) != null; str = "") {
                if (str.startsWith("TableKeys(TableKeys):")) {
                    return str = StringUtil.mid(str, "TableKeys(TableKeys):".length(), str.length() - "TableKeys(TableKeys):".length());
                }
            }
            return "";
        } finally {
            if (bufferedReader != null) {
                bufferedReader.close();
            }
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original throwable is thrown as it is. The
        // RuntimeException return type only lets callers write 'throw sneakyThrow(t)'.
        throw (T) thrown;
    }
}
