/*
 * Checks the license file yigo.lic in the config bill directory and reports a license level.
 * checkLicense decodes the file's last line through ModPowHelper8 and RadixCodec5. It then
 * requires the decoded text to contain a code derived from the total size of the files
 * XmlFileFilter13 accepts, and reads a per-database flag from the text. verifyLicense decodes the
 * same line and passes the part before the first dash to parseLicenseLevel. Both keep their
 * outcome in static fields, so later calls in the same JVM reuse a successful result.
 */
package unnamed;

import com.vellelia.myerp.billmeta.EnumDBType;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.mid.BKMSysBase.SysFileBank;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

import java.io.File;
import java.math.BigInteger;

public final class LicenseChecker71 extends LicenseChecker80 {
    /**
     * Becomes true after the first full pass of checkLicense and is never reset here, so it
     * applies to every instance and context.
     */
    private static boolean licenseVerified;
    /**
     * Starts at -999 so the first verifyLicense call decodes; after that, any cached level of -1
     * or more is returned directly.
     */
    private static int configValue;

    @Override
    public final int parseLicenseLevel(String raw) {
        // A leading H marks a coded level, taken from the next three characters, so "Habc" decodes
        // "abc"; any other prefix gives 0. An H prefix shorter than four characters throws
        // StringIndexOutOfBoundsException.
        if (raw.startsWith("H")) {
            String hex = raw.substring(1, 4);
            return RadixCodec5.decodeRadix34(hex);
        } else {
            return 0;
        }
    }

    public final boolean checkLicense(MBillContext context) {
        File localLicenseFile = new File(SysFileBank.getConfigBillDirectory("") + File.separator + "yigo.lic");
        if (localLicenseFile.exists()) {
            // The cached pass only counts while the file still exists, because this test sits
            // inside the existence check.
            if (licenseVerified) {
                return true;
            }

            String lastLine = readLastLine(localLicenseFile);
            // The last line is parsed as a decimal integer, so a non-numeric line throws
            // NumberFormatException.
            BigInteger decoded = ModPowHelper8.modPow(new BigInteger(lastLine));
            String result = RadixCodec5.bigToText(decoded);
            String dirSizeText = "";

            File configDir;
            if ((configDir = SysFileBank.getConfigBillDirectory("")) != null && configDir.exists()) {
                File[] files = configDir.listFiles(new XmlFileFilter13(this));
                long dirSize = 0L;

                // Sums the byte lengths of the regular files the filter accepts; subdirectories
                // add nothing.
                for (File file : files) {
                    if (file.isFile()) {
                        dirSize += file.length();
                    }
                }

                // The total size is turned to text, hashed to hex and compressed, so adding,
                // removing or resizing a matching file changes the code the license must contain.
                dirSizeText = RadixCodec5.compressCode(RadixCodec5.hashToHex(VariantConvertor.toString(Long.valueOf(dirSize))));
            }

            if (result.contains(dirSizeText)) {
                int dbType = context.getDBType();
                String[] tokens = result.split("-");
                boolean isDbEnabled = false;
                // Each supported database type code reads one dash-separated token: types 0, 1, 2,
                // 3 and 5 read tokens 2 to 6, so type 3 reads tokens[5]. Any other type leaves the
                // flag false, and a text with too few tokens throws
                // ArrayIndexOutOfBoundsException.
                switch (dbType) {
                    case 0:
                        isDbEnabled = VariantConvertor.toBoolean(tokens[2]);
                        break;
                    case 1:
                        isDbEnabled = VariantConvertor.toBoolean(tokens[3]);
                        break;
                    case 2:
                        isDbEnabled = VariantConvertor.toBoolean(tokens[4]);
                        break;
                    case 3:
                        isDbEnabled = VariantConvertor.toBoolean(tokens[5]);
                        break;
                    case 5:
                        isDbEnabled = VariantConvertor.toBoolean(tokens[6]);
                }

                // A license that matches the directory but disables the current database raises an
                // error naming the type instead of returning false.
                if (!isDbEnabled) {
                    throw MachineCodeUtil2.errDatabaseType(EnumDBType.parse(dbType).toString());
                }

                licenseVerified = true;
                return true;
            }
        }

        // Reached when the file is missing or the size code is absent from the decoded text.
        return false;
    }

    @Override
    public final int verifyLicense(MBillContext context) {
        if (configValue < -1) {
            File localLicenseFile = new File(SysFileBank.getConfigBillDirectory("") + File.separator + "yigo.lic");
            if (!localLicenseFile.exists()) {
                throw MachineCodeUtil2.errLicenseCheck("not find config lic.");
            }

            String lastLine = readLastLine(localLicenseFile);
            BigInteger decoded = ModPowHelper8.modPow(new BigInteger(lastLine));
            String result = RadixCodec5.bigToText(decoded);
            int delimiterIndex;
            // The level prefix must be followed by a dash; for example, text "Habc-..." yields
            // decodeRadix34 of "abc".
            if ((delimiterIndex = result.indexOf("-")) < 0) {
                throw MachineCodeUtil2.errLicenseCheck("ConfigCheck");
            }

            configValue = parseLicenseLevel(result.substring(0, delimiterIndex));
        }

        return configValue;
    }

    public LicenseChecker71() {
        super(null);
    }

    static {
        licenseVerified = false;
        configValue = -999;
    }
}
