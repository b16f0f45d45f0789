/*
 * Checks a licence file in the config bill directory and reads a numeric limit from it. Both
 * public checks read the last line of the file as a decimal number, transform it with
 * LicenseCipher and turn it into text with RadixCodec3. checkLicense also requires that text to
 * contain a fingerprint built from the total size of the directory's filtered files, then reads a
 * per-database-type flag. verifyLicense decodes the part before the first dash through
 * licenseLimit. Both results are cached in static fields shared by every instance.
 */
package unnamed;

import com.vellelia.myerp.billmeta.EnumDBType;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.mid.BKMSysBase.SysFileBank;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

import java.io.File;
import java.math.BigInteger;

public final class LicenseChecker2 
extends LicenseGuard16 
{
    /**
     * Set only after a successful checkLicense; once true, later calls skip all file reading while
     * the licence file still exists.
     */
    private static boolean licenseValid = false;

    /**
     * -999 marks "not computed yet"; verifyLicense recomputes while the value is below -1 and
     * keeps any result of -1 or more.
     */
    private static int cachedLicenseCode = -999;

    public LicenseChecker2() {
        super(null);
    }

    @Override
    public final int licenseLimit(String licenseCode) {
        // Codes not starting with "H" give 0. For "H" codes, characters 1 to 3 are decoded, so the
        // code needs at least four characters or substring throws; for example "H1Z9" decodes
        // "1Z9".
        int limit = 0;
        if (licenseCode.startsWith("H")) {

            String subCode = licenseCode.substring(1, 4);

            limit = RadixCodec3.decodeBase(subCode);

        }

        return limit;
    }

    public final boolean checkLicense(MBillContext context) {
        // Returns false when the file is missing, and the licenseValid cache is consulted only
        // after the file is found to exist.
        File licensFile = new File(SysFileBank.getConfigBillDirectory("") + File.separator
        + "yigo.lic");
        if (licensFile.exists()) {
            if (licenseValid) {
                return true;
            }
            String originalCode = readLastLine(licensFile);
            BigInteger originalNum = new BigInteger(originalCode);
            BigInteger resultNum = LicenseCipher.encrypt(originalNum);
            String resultCode = RadixCodec3.bigIntegerToText(resultNum);
            String id = "";
            File billdir = SysFileBank.getConfigBillDirectory("");
            if (billdir != null && billdir.exists()) {
                File[] files = billdir.listFiles(new XmlFileFilter15(this));

                // The fingerprint is the hex hash of the summed byte lengths of the regular files
                // the filter accepts, passed through encodeHexBlocks.
                long fileLength = 0L;
                for (File file : files) {
                    if (file.isFile()) {
                        fileLength += file.length();
                    }
                }
                String lengthString = VariantConvertor.toString(fileLength);
                String hashHex = RadixCodec3.hashHex(lengthString);
                id = RadixCodec3.encodeHexBlocks(hashHex);
            }
            // the decoded licence must contain the fingerprint of the config bill files
            if (resultCode.contains(id)) {
                int type = context.getDBType();

                // After splitting on "-", fields 2 to 6 hold the flags for database types 0, 1, 2,
                // 3 and 5. Any other type leaves constrains false and ends in the error below.
                String[] check = resultCode.split("-");
                boolean constrains = false;
                // each database type has its own permission flag in the licence
                switch (type) {
                    case 0:
                        constrains = VariantConvertor.toBoolean(check[2]);
                        break;
                    case 1:
                        constrains = VariantConvertor.toBoolean(check[3]);
                        break;
                    case 2:
                        constrains = VariantConvertor.toBoolean(check[4]);
                        break;
                    case 3:
                        constrains = VariantConvertor.toBoolean(check[5]);
                        break;
                    case 5:
                        constrains = VariantConvertor.toBoolean(check[6]);
                }
                if (!constrains) {
                    // A missing permission for the current database type is reported by throwing,
                    // not by returning false.
                    throw HardwareIdUtil2.createDetailError(EnumDBType.parse(type).toString());
                }

                licenseValid = true;
                return true;
            }
        }

        return false;
    }


    @Override
    public final int verifyLicense(MBillContext context) {
        if (cachedLicenseCode < -1) {
            File licensFile = new File(SysFileBank.getConfigBillDirectory("") + File.separator
            + "yigo.lic");
            if (!licensFile.exists()) {
                throw HardwareIdUtil2.createParseError("not find config lic.");
            }
            String originalCode = readLastLine(licensFile);
            BigInteger originalNum = new BigInteger(originalCode);
            BigInteger resultNum = LicenseCipher.encrypt(originalNum);
            String resultCode = RadixCodec3.bigIntegerToText(resultNum);
            // Only the text before the first dash is the limit code; for "H1Z9-..." the prefix is
            // "H1Z9". A result with no dash is rejected.
            int index = resultCode.indexOf("-");
            if (index < 0) {
                throw HardwareIdUtil2.createParseError("ConfigCheck");
            }

            cachedLicenseCode = licenseLimit(resultCode.substring(0, index));
        }

        return cachedLicenseCode;
    }
}
