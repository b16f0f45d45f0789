/*
 * Checks a license file in the configuration bill directory whose last line is a decimal number;
 * RsaEncryptor4 and ReportCodec turn it into dash-separated text. The first field holds the
 * license level, and later fields hold per-database flags. verifyLicense reads the level once and
 * keeps it in a static field. verifyDbLicense ties the license to the total size of the
 * directory's filtered files and to the current database type, and records success in a static
 * flag shared by all instances.
 */
package unnamed;

import com.vellelia.myerp.billmeta.EnumDBType;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.mid.BKMSysBase.SysFileBank;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

import java.io.File;
import java.math.BigInteger;

final public class ConfigLicenseCheck4 extends LicenseChecker27 {
    public ConfigLicenseCheck4() {
        super(null);
    }


    @Override
    public final int parseLicenseLevel(String licenseType) {
        // Only types starting with "H" carry a level: characters 1 to 3 are decoded in base 34, so
        // such a type needs at least four characters; any other type gives 0.
        if (licenseType.startsWith("H")) {
            String s = licenseType.substring(1, 4);
            int limit = ReportCodec.parseBase34(s);
            return limit;
        } 
        return 0;
    }

    public final boolean verifyDbLicense(MBillContext context) {
        File f = new File(SysFileBank.getConfigBillDirectory("") + File.separator + "yigo.lic");
        // A missing file fails even after an earlier success.
        if (!f.exists()) {
            return false;
        } 
        if (licensed) {
            return true;
        } 
        String txt = readLastLine(f);
        String txt2 = ReportCodec.toText(RsaEncryptor4
                .encrypt(new BigInteger(txt)));

        String dir = "";

        File configFolder = SysFileBank.getConfigBillDirectory("");
        if ((configFolder != null) && (configFolder.exists())) {
            File[] files = configFolder.listFiles(new XmlFileFilter2(this));
            long lengh = 0;
            // Sums the sizes of the regular files the filter accepts; the hashed, compacted total
            // must appear in the license text.
            for (File f1 : files) {
                if (f1.isFile()) {
                    lengh += f1.length();
                } 
            } 
            dir = ReportCodec.hashHex(VariantConvertor.toString(Long
                    .valueOf(lengh)));
            dir = ReportCodec.hexToCompact(dir);
        } 

        if (txt2.contains(dir)) {
            int dbType = context.getDBType();
            String[] str = txt2.split("-");
            boolean valid = false;
            // Database type codes 0, 1, 2, 3 and 5 read the flag at fields 2 to 6; any other code
            // leaves valid false and raises the detail error.
            switch (dbType) {
            case 0:
                valid = VariantConvertor.toBoolean(str[2]);
                break;
            case 1:
                valid = VariantConvertor.toBoolean(str[3]);
                break;
            case 2:
                valid = VariantConvertor.toBoolean(str[4]);
                break;
            case 3:
                valid = VariantConvertor.toBoolean(str[5]);
                break;
            case 5:
                valid = VariantConvertor.toBoolean(str[6]);
                break;
            default:
                break;
            } 

            if (!valid) {
                throw MachineFingerprint.createLicenseDetailError(EnumDBType
                        .parse(dbType).toString());
            } 
            licensed = true;
            return true;
        } 
        return false;
    } 

    @Override
    public final int verifyLicense(MBillContext context) {
        // The initial -999 marks a level not yet read, so the file is decoded only on the first
        // call.
        if (licnese < -1) {
            File f = new File(SysFileBank.getConfigBillDirectory("") + File.separator + "yigo.lic");

            if (f.exists()) {
                String txt = readLastLine(f);
                String txt2 = ReportCodec.toText(RsaEncryptor4
                        .encrypt(new BigInteger(txt)));
                int n = txt2.indexOf("-");
                if (n >= 0) {
                    licnese = parseLicenseLevel(txt2.substring(0, n));
                } else {
                    throw MachineFingerprint.createLicenseFailureDetailError("ConfigCheck");
                } 
            } else {
                throw MachineFingerprint
                        .createLicenseFailureDetailError("not find config lic.");
            } 
        } 
        return licnese;
    } 

    private static boolean licensed = false;

    private static int licnese = -999;
}
