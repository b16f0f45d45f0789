/*
 * Checks a license file kept in the config bill directory. The file's last line is parsed as a
 * BigInteger, decrypted by LicenseCrypto and turned into dash-separated text by Base34Codec11.
 * countBillRows requires that text to contain a digest of the total size of the filtered config
 * files, plus a true flag for the context's database type. verifyLicense reads a numeric limit
 * from the first segment. Both results are cached in static fields, so once a check succeeds later
 * calls skip the decryption.
 */
package unnamed;

import com.vellelia.myerp.billmeta.EnumDBType;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.mid.BKMSysBase.SysFileBank;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

import java.io.File;
import java.math.BigInteger;

public final class LicenseChecker39 extends LicenseChecker31 {

    /**
     * Shared by all instances and set only after countBillRows fully succeeds. After that the
     * method returns true without decrypting again, but it still returns false if the license file
     * no longer exists.
     */
    private static boolean licenseChecked = false;

    /**
     * -999 marks the limit as not yet loaded; verifyLicense reloads the file while the value is
     * below -1.
     */
    private static int licenseLimit = -999;

    public LicenseChecker39() {
        super(null);
    }

    /**
     * Checks the license file against the configuration files and the
     * database type of the context.
     */
    public final boolean countBillRows(MBillContext billContext) {
        // Returns false when the license file is absent or its text lacks the config digest.
        // Throws when the digest matches but the database-type flag is false.
        File licenseFile1;
        if ((licenseFile1 = new File(String.valueOf(SysFileBank.getConfigBillDirectory(""))
                + java.io.File.separator + "yigo.lic")).exists()) {

            if (LicenseChecker39.licenseChecked) {
                return true;
            }
            String licenseCode = readLastLine(licenseFile1);
            java.math.BigInteger decryptalgorithmresult;
            String decryptedLicense = Base34Codec11
                    .bigIntegerToText(decryptalgorithmresult = LicenseCrypto.decrypt(new java.math.BigInteger(licenseCode)));

            String hashDigest = "";
            java.io.File configBillDirectory;
            if ((configBillDirectory = SysFileBank.getConfigBillDirectory("")) != null
                    && configBillDirectory.exists()) {
                java.io.File[] fileArray = configBillDirectory.listFiles(new XmlFileFilter29(this));

                // Only regular files accepted by XmlFileFilter29 count, so adding, removing or
                // resizing any such file changes the sum and therefore the digest.
                long sumOfAllFileSizes = 0L;
                java.io.File[] fileArray1 = fileArray;
                int fileArray1Length = fileArray.length;
                for (int i = 0; i < fileArray1Length; i++) {
                    java.io.File currentFile;
                    if ((currentFile = fileArray1[i]).isFile()) {
                        sumOfAllFileSizes += currentFile.length();
                    }
                }

                // The sum is turned into its decimal string before securityHexHash, so the digest
                // depends only on the total size, not on file names or contents.
                hashDigest = Base34Codec11.encodeHexToBase34(Base34Codec11
                        .securityHexHash(VariantConvertor.toString(Long.valueOf(sumOfAllFileSizes))));
            }

            // contains accepts the digest anywhere in the text, not in a fixed segment.
            if (decryptedLicense.contains(hashDigest)) {

                int dbTypeCode = billContext.getDBType();
                String[] licenseParts = decryptedLicense.split("-");

                boolean isValid = false;
                // Codes 0, 1, 2, 3 and 5 read segments 2, 3, 4, 5 and 6; for example, code 1 reads
                // licenseParts[3]. Any other code leaves isValid false and leads to the error
                // below. Text with too few segments throws ArrayIndexOutOfBoundsException.
                switch (dbTypeCode) {
                case 0:
                    isValid = VariantConvertor.toBoolean(licenseParts[2]);
                    break;
                case 1:
                    isValid = VariantConvertor.toBoolean(licenseParts[3]);
                    break;
                case 2:
                    isValid = VariantConvertor.toBoolean(licenseParts[4]);
                    break;
                case 3:
                    isValid = VariantConvertor.toBoolean(licenseParts[5]);
                    break;
                case 5:
                    isValid = VariantConvertor.toBoolean(licenseParts[6]);
                    break;
                default:
                    break;
                }

                if (!isValid) {
                    throw MachineLicenseUtil2.invalidKeyError(EnumDBType.parse(dbTypeCode).toString());
                }
                // Cached only after the flag check passes, so a failing database type is checked
                // again on every call.
                LicenseChecker39.licenseChecked = true;
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the license file once and returns the limit encoded in its first
     * segment.
     *
     * @param billContext
     *            The context.
     * @return The license limit.
     */
    @Override
    public final int verifyLicense(MBillContext billContext) {
        // Runs until a limit has been stored; a thrown error leaves the sentinel in place, so the
        // next call tries again.
        if (licenseLimit < -1) {
            File licenseFile;
            if (!(licenseFile = new File(SysFileBank.getConfigBillDirectory("") + File.separator + "yigo.lic"))
                    .exists()) {
                throw MachineLicenseUtil2.decodeFailedError("not find config lic.");
            }

            String str1 = readLastLine(licenseFile);
            String plainText;
            int dashIndex;

            // The limit comes from the text before the first dash; text without any dash is
            // rejected.
            if ((dashIndex = (plainText = Base34Codec11.bigIntegerToText(LicenseCrypto.decrypt(new BigInteger(str1)))).indexOf("-")) < 0) {
                throw MachineLicenseUtil2.decodeFailedError("ConfigCheck");
            }
            licenseLimit = parseLicenseLimit(plainText.substring(0, dashIndex));
        }
        return licenseLimit;
    }

    @Override
    public final int parseLicenseLimit(String licenseString) {
        // Expects "H" followed by at least three characters, and parses the characters at indexes
        // 1 to 3 in base 34; "H12Z" parses "12Z". Any other prefix yields 0, and a shorter "H"
        // string throws StringIndexOutOfBoundsException.
        if (licenseString.startsWith("H")) {
            String limitBase34 = licenseString.substring(1, 4);
            return Base34Codec11.parseBase34(limitBase34);
        }
        return 0;
    }

}
