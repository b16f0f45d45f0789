/*
 * Checks the config license file yigo.lic in the config bill directory. Both checks turn the text
 * from readLastLine into a decimal BigInteger, pass it through RsaHelper3.encrypt and
 * LicenseCodec.decodeValue, and work on the resulting dash-separated string. Results are cached in
 * static fields shared by all instances.
 */
package unnamed;

import com.vellelia.myerp.billmeta.EnumDBType;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.mid.BKMSysBase.SysFileBank;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

import java.io.File;
import java.math.BigInteger;

public final class LicenseChecker55 extends LicenseChecker62 {
    /**
     * Set once checkLicense passes; after that, checkLicense returns true without rereading the
     * file, as long as the file exists.
     */
    private static boolean validated = false;
    /**
     * A value below -1 means no level has been read yet; once -1 or more is stored, verifyLicense
     * returns it without reading the file.
     */
    private static int cachedConfigValue = -999;

    public LicenseChecker55() {
        super(null);
    }

    @Override
    public final int parseLicenseLevel(String text) {
        // Only text starting with H carries a level, taken from characters 1 to 3 (for example,
        // "H123" decodes "123"); any other text gives 0.
        if (text.startsWith("H")) {
            String levelCode;
            return LicenseCodec.decodeLevel(levelCode = text.substring(1, 4));
        }
        return 0;
    }

    public final boolean checkLicense(MBillContext context) {
        File licenseFile;
        if ((licenseFile = new File(SysFileBank.getConfigBillDirectory("")
                + File.separator + "yigo.lic")).exists()) {
            if (validated) {
                return true;
            }
            String content = readLastLine(licenseFile);
            BigInteger decrypted;
            String decoded = LicenseCodec.decodeValue(decrypted = RsaHelper3.encrypt(new BigInteger(content)));
            String sizeCode = "";
            File configDirectory;
            if ((configDirectory = SysFileBank.getConfigBillDirectory("")) != null && configDirectory.exists()) {
                // Sums the lengths of the regular files accepted by XmlFileFilter28; directories
                // are skipped.
                File[] files = configDirectory.listFiles(new XmlFileFilter28(this));
                long totalSize = 0L;
                File[] fileList = files;
                int length = files.length;

                for (int i = 0; i < length; ++i) {
                    File file;
                    if ((file = fileList[i]).isFile()) {
                        totalSize += file.length();
                    }
                }

                // The total is converted to a string, then hashed and encoded, giving the code
                // that the decoded license must contain.
                sizeCode = LicenseCodec.encodeValue(LicenseCodec.hashValue(VariantConvertor.toString(Long.valueOf(totalSize))));
            }

            // the license has to carry the code of the config files' total size
            if (decoded.contains(sizeCode)) {
                int dbType = context.getDBType();
                String[] parts = decoded.split("-");
                boolean allowed = false;
                // Fields 2 to 6 of the split text are flags for database type codes 0, 1, 2, 3 and
                // 5; for example, type 5 reads parts[6]. Any other code leaves allowed false.
                switch (dbType) {
                    case 0:
                        allowed = VariantConvertor.toBoolean(parts[2]);
                        break;
                    case 1:
                        allowed = VariantConvertor.toBoolean(parts[3]);
                        break;
                    case 2:
                        allowed = VariantConvertor.toBoolean(parts[4]);
                        break;
                    case 3:
                        allowed = VariantConvertor.toBoolean(parts[5]);
                        break;
                    case 5:
                        allowed = VariantConvertor.toBoolean(parts[6]);
                        break;
                    default:
                        break;
                }

                // A disallowed database type throws an error naming the type instead of returning
                // false.
                if (!allowed) {
                    throw HardwareIdUtil.errorWithDetail(EnumDBType.parse(dbType).toString());
                }
                validated = true;
                return true;
            }
        }
        return false;
    }

    @Override
    public final int verifyLicense(MBillContext context) {
        // Unlike checkLicense, a missing file throws here.
        if (cachedConfigValue < -1) {
            File licenseFile;
            if (!(licenseFile = new File(SysFileBank.getConfigBillDirectory("")
                    + File.separator + "yigo.lic")).exists()) {
                throw HardwareIdUtil.licenseDecodeError("not find config lic.");
            }

            String content = readLastLine(licenseFile);
            BigInteger decrypted;
            String decoded;
            int separatorIndex;
            if ((separatorIndex = (decoded = LicenseCodec.decodeValue(decrypted = RsaHelper3.encrypt(new BigInteger(content)))).indexOf("-")) < 0) {
                throw HardwareIdUtil.licenseDecodeError("ConfigCheck");
            }

            // The level comes from the text before the first dash; for example, "H123-..." passes
            // "H123".
            cachedConfigValue = parseLicenseLevel(decoded.substring(0, separatorIndex));
        }

        return cachedConfigValue;
    }
}
