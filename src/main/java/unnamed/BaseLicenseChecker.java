/*
 * Loads, decodes and checks a licence for one server instance, identified by DSN and port. The
 * licence file name is built from the server path, "yigo_", the DSN, the port and a decoded
 * suffix, and copyLicenseFile first copies a DSN-named file onto it when that file exists. The
 * last line of the file is a decimal number; ModularPowerHelper.modPow transforms it, Base34Codec2
 * turns the result into text, and the text before the first "-" is the licence type. licenseType
 * and licenseContent are cached once filled, by the constructor, isUserLicense or validateLicense.
 * validateLicense then checks the content against machine, service, port, DSN or table keys,
 * depending on the type's first letter, and returns a limit from getLicenseLimit.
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

public class BaseLicenseChecker {
    /**
     * Set to true by getLicenseLimit for types starting with "Y" or "U", and never set back to
     * false.
     */
    boolean isPremium = false;
    private String licenseType = null;
    private String licenseContent = null;

    /**
     * When licenseType is already cached, the answer comes straight from it; otherwise the file is
     * loaded and decoded as in the constructor, and the results are cached. Returns true only for
     * a type starting with "U", and false when the file is missing or its last line is blank. A
     * last line that is not a decimal number makes BigInteger throw.
     */
    public final boolean isUserLicense(MBillContext midContext) {
        if (StringUtil.isBlankOrNull(licenseType)) {
            int port = midContext.getServerPort();
            String dsn = midContext.getEnv().getDSNWithNoPrefix();
            copyLicenseFile(dsn, port);
            File f = new File(SPM.getServerPath() + File.separator + "yigo_" + dsn + "_" + port + Base34Codec2.decodeBigString("206937287011"));
            if (f.exists()) {
                String dates = readLastLine(f);
                if (StringUtil.isBlankOrNull(dates)) {
                    return false;
                } else {
                    BigInteger bInt = new BigInteger(dates);
                    BigInteger result = ModularPowerHelper.modPow(bInt);
                    licenseContent = Base34Codec2.toUtf8String(result);
                    int idx0 = licenseContent.indexOf("-");
                    if (idx0 < 0) {
                        throw HostIdentifier2.createLicenseError6();
                    }
                    licenseType = licenseContent.substring(0, idx0);
                    if (licenseType.startsWith("U")) {
                        return true;
                    }
                    return false;
                }
            }
            return false;
        }
        else {
            if (licenseType.startsWith("U")) {
                return true;
            }
            else {
                return false;
            }
        }
    }

    /**
     * For types starting with E, G, Y or U, the characters at positions 1 to 3 are decoded by
     * decodeBase34 as the limit; for example, "Gxyz-..." gives decodeBase34("xyz"). Such a type
     * shorter than 4 characters throws StringIndexOutOfBoundsException. A type starting with "D"
     * gives 2, and any other type gives 0.
     */
    public int getLicenseLimit(String lt) {
        if (lt.startsWith("Y")||lt.startsWith("U")) {
            this.isPremium = true;
        }
        if (lt.startsWith("E")||lt.startsWith("G")||lt.startsWith("Y")||lt.startsWith("U")){
            String s = lt.substring(1, 4);
            int limit = Base34Codec2.decodeBase34(s);
            return limit;
        }
        if(lt.startsWith("D")) {
            return 2;
        }
        return 0;
    }

    public boolean isWithinLimit(MBillContext ctx) {
        try {
            // When validateLicense returns a positive limit, the answer is false. When it returns
            // 0 or throws, the answer depends only on whether the record count is at most 666.
            int maxLimit = validateLicense(ctx);
            if (maxLimit > 0) {
                return false;
            }
        }
        catch (Throwable e) {
            //ignore
        }
        int count = countBillRecords(ctx);
        if (count <= 666) {
            return true;
        }
        return false;
    }

    @SneakyThrows
    private static int countBillRecords(MBillContext mctx) {
        BillMetaTableCollection mts = mctx.getBillMetaData().MetaTables;
        int ttlCount = 0;
        for(BillMetaTable mt:mts.values()) {
            if (mt.TableType == EBillTableType.ebttBill) {
                if (!mt.Key.equalsIgnoreCase("TargetDataSet")&&!mt.Key.equalsIgnoreCase("VchTemplate")){
                    BillMetaLinkedTable mtb = mt.getLinkedTable();
                    for(int i = 1; i <= mtb.GetTableCount(); i++) {
                        if (mtb.getTablePropItem(i).ForUpdateDB) {
                            BillMetaField mf = mtb.getTablePropItem(i).GetPrimaryField();
                            String fieldName = "*";
                            if (mf != null) {
                                fieldName = mf.DBColumnName;
                            }
                            String sql = "select count("+fieldName+") from " + mtb.getTableName(i);
                            BKRowSet rs;
                            try {
                                rs = mctx.getDBM().getResultSetNoBuildDB(sql);
                                rs.bkFirst();
                                int i1 = rs.bkGetInt(1);
                                ttlCount += i1;
                            } catch (Throwable e) {
                            }
                            // Only the first ForUpdateDB table of each bill is counted.
                            break;
                        }
                    }
                }
            }

            // The loop stops as soon as the total passes 666, so any result above 666 is not a
            // full count.
            if (ttlCount > 666) {
                return ttlCount;
            }
        }

        return ttlCount;
    }

    /**
     * IO errors from the copy are ignored, so whatever port-specific file already exists is used
     * afterwards.
     */
    private static void copyLicenseFile(String dsn, int port) {
        File f0 = new File(SPM.getServerPath() + File.separator + Base34Codec2.decodeBigString("207993532511") + dsn + Base34Codec2.decodeBigString("206937287011"));
        if (!f0.exists()) {
            return;
        }
        try {
            FileUtil.CopyFile(SPM.getServerPath() + File.separator + Base34Codec2.decodeBigString("207993532511") + dsn + Base34Codec2.decodeBigString("206937287011"),
                    SPM.getServerPath() + File.separator + "yigo_" + dsn + "_" + port + Base34Codec2.decodeBigString("206937287011"));
        } catch (IOException e) {
        }
    }
    /**
     * With a null context, both fields stay null and are loaded later by isUserLicense or
     * validateLicense.
     */
    public BaseLicenseChecker(MBillContext midContext) {
        if (midContext == null) {
            return;
        }
        int port = midContext.getServerPort();
        String dsn = midContext.getEnv().getDSNWithNoPrefix();
        copyLicenseFile(dsn, port);
        File f = new File(SPM.getServerPath() + File.separator + "yigo_" + dsn + "_" + port + Base34Codec2.decodeBigString("206937287011"));
        if (f.exists()) {
            String dates = readLastLine(f);
            if (!StringUtil.isBlankOrNull(dates)) {
                BigInteger bInt = new BigInteger(dates);
                BigInteger result = ModularPowerHelper.modPow(bInt);
                licenseContent = Base34Codec2.toUtf8String(result);
                int idx0 = licenseContent.indexOf("-");
                if (idx0 < 0) {
                    throw HostIdentifier2.createLicenseError6();
                }
                licenseType = licenseContent.substring(0, idx0);
            }

        }
    }

    /**
     * Finds the first "-"-separated part of licenseContent that contains "validdate" in any case,
     * and reads the text after its first ":" as a millisecond time. For example, "validDate:1000"
     * with a current time above 1000 throws the expired error. An unparsable value or 0 counts as
     * no expiry, and only that first matching part is checked.
     */
    private void checkExpiry() {
        String[] sts = licenseContent.split("-");
        for(String s : sts) {
            if (!s.toLowerCase().contains("validdate")) {
                continue;
            }
            long validDate = 0;
            try {
                validDate = VariantConvertor.toLong(s.split(":")[1]);
            } catch (Throwable e) {
            }
            if (validDate > 0 && validDate < System.currentTimeMillis()) {
                throw HostIdentifier2.createDongleExpiredError();
            }
            break;
        }
    }
    
    @SneakyThrows
    public int validateLicense(MBillContext midContext) {
        String serviceName = midContext.getServiceName();
        int port = midContext.getServerPort();
        String dsn = midContext.getEnv().getDSNWithNoPrefix();
        copyLicenseFile(dsn, port);
        File f = new File(SPM.getServerPath() + File.separator + "yigo_" + dsn + "_" + port + Base34Codec2.decodeBigString("206937287011"));
        // Once licenseContent is cached, later calls skip reading and decoding the files, though
        // copyLicenseFile still runs on every call.
        if (StringUtil.isBlankOrNull(licenseContent)) {
            String dates = "";
            if (f.exists()) {
                dates = readLastLine(f);
            }
            if (StringUtil.isBlankOrNull(dates)) {
                // When the port file is missing or its last line is blank, the last line of this
                // second file is tried instead.
                File dongleFile = new File(SPM.getServerPath() + File.separator + Base34Codec2.decodeBigString("3489552420725090659"));
                if (dongleFile.exists()) {
                    dates = readLastLine(dongleFile);
                }
                if (StringUtil.isBlankOrNull(dates)) {
                    // no license found: write the machine information into the license file
                    File f0 = f;
                    // With no licence in either file, the first MAC address and "service:port-DSN"
                    // are written into the port file, and 0 is returned without any check.
                    String mac = (String) HostIdentifier2.getMacAddresses().get(0);
                    String dsn0 = dsn;
                    int port0 = port;
                    String serviceName0 = serviceName;
                    String mac0 = mac;
                    File f1 = f0;
                    StringBuffer sb = new StringBuffer();
                    sb.append(Base34Codec2.decodeBigString("1199044838464428400261640757505278410780779163370580683066")).append(mac0).append("\n");
                    sb.append(Base34Codec2.decodeBigString("4683438383984153288297962022328435080704609932389853498")).append(serviceName0 + ":" + port0 + "-" + dsn0).append("\n");
                    sb.append("\n\n");
                    String otherInfoList = sb.toString();
                    // The written text ends in blank lines, so its last line is empty, and the
                    // next call lands here again and rewrites the file.
                    FileUtil.String2File(otherInfoList, f1);
                    return 0;
                }
                BigInteger bInt = new BigInteger(dates);
                BigInteger result = ModularPowerHelper.modPow(bInt);
                licenseContent = Base34Codec2.toUtf8String(result);
                int idx0 = licenseContent.indexOf("-");
                if (idx0 < 0) {
                    throw HostIdentifier2.createLicenseError6();
                }
                licenseType = licenseContent.substring(0, idx0);
            } else {
                BigInteger bInt = new BigInteger(dates);
                BigInteger result = ModularPowerHelper.modPow(bInt);
                licenseContent = Base34Codec2.toUtf8String(result);
                int idx0 = licenseContent.indexOf("-");
                if (idx0 < 0) {
                    throw HostIdentifier2.createLicenseError6();
                }
                licenseType = licenseContent.substring(0, idx0);
            }
        }

        // expected is only used to build the text of the error messages below.
        String expected = "=s=" + licenseContent + "--";
        if (StringUtil.isBlankOrNull(licenseType)) {
            throw HostIdentifier2.createLicenseDecodeError("::" + expected);
        }
        // For "U" types, the only check is that the content contains the server name; expiry is
        // not checked on this path.
        if (licenseType.startsWith("U")) {
            String serverName = midContext.getServerName();
            if (licenseContent.contains(serverName)) {
                return getLicenseLimit(licenseType);
            }
            throw HostIdentifier2.createLicenseDecodeError(serverName);
        }
        String mac = (String) HostIdentifier2.getMacAddresses().get(0);
        String otherInfo = "machinecode:" + mac + "-others:" + HostIdentifier2.getSystemId();
        // Expiry is checked before the type-specific checks, so an expired licence of any of the
        // other types throws here first.
        checkExpiry();
        // Each type requires a longer prefix: "D" needs type-mac-; "Y" needs the same plus a
        // "-Yigo" ending; "E" adds service, port and DSN; "G" also adds a digest of the table
        // keys; any other type throws.
        if (licenseType.startsWith("D")) {
            expected = expected + licenseType + "-" + mac + "-";
            if (!licenseContent.startsWith(licenseType + "-" + mac + "-")) {
                throw HostIdentifier2.createLicenseDecodeError(otherInfo + "::" + expected);
            }
        } else if (licenseType.startsWith("Y")) {
            if (!licenseContent.endsWith("-Yigo")) {
                throw HostIdentifier2.createEnvironmentMismatchError("not Y");
            }
            expected = expected + licenseType + "-" + mac + "-";
            if (!licenseContent.startsWith(licenseType + "-" + mac + "-")) {
                throw HostIdentifier2.createLicenseDecodeError(otherInfo + "::" + expected);
            }
        } else if (licenseType.startsWith("E")) {
            expected = expected + licenseType + "-" + mac + "-" + serviceName + "-" + port + "-" + dsn + "-";
            if (!licenseContent.startsWith(licenseType + "-" + mac + "-" + serviceName + "-" + port + "-" + dsn + "-")) {
                throw HostIdentifier2.createLicenseDecodeError(otherInfo + "::" + expected);
            }
        } else {
            if (!licenseType.startsWith("G")) {
                throw HostIdentifier2.createLicenseDecodeError("not find.");
            }
            // Table keys are always read from the port file f, even when the licence itself came
            // from the second file; a missing line gives "".
            String tablekeys = readTableKeys(f);
            String tableMd5 = Base34Codec2.secureHexDigest(tablekeys);
            expected = expected + licenseType + "-" + mac + "-" + serviceName+ "-" + port + "-" + dsn + "-" + tableMd5 + "-";
            if (!licenseContent.startsWith(licenseType + "-" + mac + "-" + serviceName + "-" + port + "-" + dsn + "-" + tableMd5 + "-")) {
                throw HostIdentifier2.createLicenseDecodeError(otherInfo + "::" + expected);
            }
            checkTableWhitelist(midContext, tablekeys);
        }
        return getLicenseLimit(licenseType);
    }

    /**
     * Counts dictionary and bill tables whose key is not found wrapped in semicolons in tablekeys;
     * for example, ";A;B;" covers A and B. Up to 10 unlisted tables pass, and 11 or more throw
     * with their keys in the error.
     */
    private static void checkTableWhitelist(MBillContext midContext, String tablekeys) throws Throwable {
        int count = 0;
        String stable = "";
        for(BillMetaTable mt : midContext.getBillMetaData().MetaTables.values()) {
            if ((mt.TableType == EBillTableType.ebttDictionary||mt.TableType == EBillTableType.ebttBill)&&StringUtil.instr(tablekeys, ";" + mt.Key + ";") == -1) {
                count++;
                stable = stable + mt.Key + ",";
            }
        }
        if (count > 10) {
            throw HostIdentifier2.createLicenseError7(stable);
        }
    }

    @SneakyThrows
    public static String readLastLine(File file) {
        BufferedReader reader = null;
        String laststr = "";
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF8"));
            for (String tempString = null; (tempString = reader.readLine()) != null;)
                laststr = tempString;
            String str1 = laststr;
            return str1;
        }finally {
            if (reader != null)
                reader.close();
        }
    }

    // returns the text after the "TableKeys(TableKeys):" prefix, or "" when no such line exists
    private static String readTableKeys(File file) throws IOException {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF8"));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("TableKeys(TableKeys):")) {
                    return StringUtil.mid(line, "TableKeys(TableKeys):".length(),
                            line.length() - "TableKeys(TableKeys):".length());
                }
            }
            return "";
        } finally {
            if (reader != null)
                reader.close();
        }
    }

}
