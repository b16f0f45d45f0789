/*
 * Validates a license file, yigo.lic, in the configuration bill directory. The text from
 * readLastLine is parsed as a decimal BigInteger, passed through ModPowCipher.modPow and turned
 * into text by Base34Codec5. checkLicense returns a level decoded from the text before the first
 * dash. countBillRows also requires the text to contain a fingerprint built from the combined size
 * of the config files, and then checks the flag field for the current database type. Both outcomes
 * are kept in static fields, so all instances share them.
 */
package unnamed;

import com.vellelia.myerp.billmeta.EnumDBType;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.mid.BKMSysBase.SysFileBank;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

import java.io.File;
import java.math.BigInteger;

public final class LicenseChecker20 extends LicenseChecker7 {
    /**
     * Becomes true once countBillRows passes. After that, only the file's existence is tested and
     * it is not decoded again.
     */
    private static boolean licensed = false;
    /**
     * Any value below -1 means the level has not been computed yet.
     */
    private static int cachedResult = -999;

    public LicenseChecker20() {
        super(null);
    }

    @Override
    public final int getKeyLevel(String key) {
        // Keys starting with H carry their level in characters 1 to 3, decoded as base 34, so such
        // a key needs at least four characters. Any other key has level 0.
        if (key.startsWith("H")) {
            return Base34Codec5.decodeBase34(key.substring(1, 4));
        }
        return 0;
    }

    public final boolean countBillRows(MBillContext context) {
        File file;
        if ((file = new File(SysFileBank.getConfigBillDirectory("") + File.separator + "yigo.lic")).exists()) {
            if (licensed) {
                return true;
            }
            String content = readLastLine(file);

            String licenseText = Base34Codec5.bigIntegerToText(ModPowCipher.modPow(new BigInteger(content)));

            String fingerprint = "";
            File configDirectory = null;
            if ((configDirectory = SysFileBank.getConfigBillDirectory("")) != null && configDirectory.exists()) {
                // Only files accepted by XmlFileFilter5 are listed, and only regular files add
                // their length to the total.
                XmlFileFilter5 fileFilter = new XmlFileFilter5(this);
                long totalLength = 0L;
                File[] files = configDirectory.listFiles(fileFilter);
                int count = files.length;
                for (int i = 0; i < count; i++) {
                    File configFile;
                    if ((configFile = files[i]).isFile()) {
                        totalLength += configFile.length();
                    }
                }

                // The summed byte length is turned into text, hashed and encoded, so any size
                // change in those files gives a different fingerprint.
                fingerprint = Base34Codec5.encodeHexChunks(Base34Codec5.hashHex(VariantConvertor.toString(Long.valueOf(totalLength))));
            }
            if (licenseText.contains(fingerprint)) {
                int dbType = context.getDBType();

                // Fields are separated by dashes. Fields 2 to 6 hold the flags for database types
                // 0, 1, 2, 3 and 5. Any other type leaves allowed false and ends in the validation
                // error.
                String[] parts = licenseText.split("-");
                boolean allowed = false;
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
                if (!allowed) {
                    throw HardwareKeyUtil.createValidationError(EnumDBType.parse(dbType).toString());
                }
                licensed = true;
                return true;
            }
        }
        return false;
    }

    @Override
    public final int checkLicense(MBillContext context) {
        File file;
        // The level is computed once per process. Later calls return the cached value without
        // reading the file.
        if (cachedResult < -1) {
            if (!(file = new File(SysFileBank.getConfigBillDirectory("") + File.separator + "yigo.lic")).exists()) {
                throw HardwareKeyUtil.createDecodeError("not find config lic.");
            }
            String content = readLastLine(file);

            String licenseText;
            int index = (licenseText = Base34Codec5.bigIntegerToText(ModPowCipher.modPow(new BigInteger(content)))).indexOf("-");
            // Text without a dash fails. Otherwise the part before the first dash is the key
            // passed to getKeyLevel.
            if (index < 0) {
                throw HardwareKeyUtil.createDecodeError("ConfigCheck");
            }
            cachedResult = getKeyLevel(licenseText.substring(0, index));
        }
        return cachedResult;
    }
}
