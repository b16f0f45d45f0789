/*
 * Checks the license file yigo.lic in the config bill directory. Its last line is a decimal
 * number, which is passed through ModPowCipher5.modPow and turned back into '-'-separated text by
 * StringDecryptor. checkLicense accepts the license when that text contains a base-34 hash of the
 * total size of the filtered config files and the field for the context's database type is true.
 * verifyLicense instead takes the count from the first field. Both results are cached in static
 * fields shared by every instance.
 */
package unnamed;

import com.vellelia.myerp.billmeta.EnumDBType;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.mid.BKMSysBase.SysFileBank;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

import java.io.File;
import java.math.BigInteger;

public final class LicenseChecker35 extends LicenseChecker14 {
   private static boolean licensed = false;
   private static int cachedConfigValue = -999;

   public LicenseChecker35() {
      super(null);
   }

   @Override
   public final int parseLicenseCount(String letters) {
      // Text starting with "H" needs at least four characters, or substring throws; the three
      // characters after the H are read as a base-34 number, and any other prefix gives 0.
      if (letters.startsWith("H")) {
         String codeStr = letters.substring(1, 4);
         return StringDecryptor.parseBase34(codeStr);
      } else {
         return 0;
      }
   }

   public final boolean checkLicense(MBillContext ctx) {
      File licenseFile = new File(SysFileBank.getConfigBillDirectory("") + File.separator + "yigo.lic");
      if (licenseFile.exists()) {
         if (licensed) {
            return true;
         }

         String encodedText = readLastLine(licenseFile);
         // The last line must be plain decimal digits, or NumberFormatException escapes.
         BigInteger cipherBig = new BigInteger(encodedText);
         BigInteger bigValue = ModPowCipher5.modPow(cipherBig);
         String plainText = StringDecryptor.bigIntegerToText(bigValue);
         String dirHash = "";
         File configDir = SysFileBank.getConfigBillDirectory("");
         if (configDir != null && configDir.exists()) {
            // the license is bound to the total size of the filtered config files
            File[] files = configDir.listFiles(new XmlFileFilter17(this));
            long totalSize = 0L;
            File[] fileList = files;
            int count = files.length;

            for(int i = 0; i < count; ++i) {
               File file = fileList[i];
               if (file.isFile()) {
                  totalSize += file.length();
               }
            }

            String sizeStr = VariantConvertor.toString(totalSize);
            String sizeHash = StringDecryptor.securityHexHash(sizeStr);
            dirHash = StringDecryptor.encodeHexToBase34(sizeHash);
         }

         if (plainText.contains(dirHash)) {
            int dbType = ctx.getDBType();
            String[] fields = plainText.split("-");
            boolean allowed = false;
            // Database types 0 to 3 read fields 2 to 5 and type 5 reads field 6; for example, type
            // 1 reads fields[3]. Type 4 and any other value leave allowed false, so they throw.
            // The text needs enough '-' parts for the index used, or the array access throws.
            switch(dbType) {
            case 0:
               allowed = VariantConvertor.toBoolean(fields[2]);
               break;
            case 1:
               allowed = VariantConvertor.toBoolean(fields[3]);
               break;
            case 2:
               allowed = VariantConvertor.toBoolean(fields[4]);
               break;
            case 3:
               allowed = VariantConvertor.toBoolean(fields[5]);
               break;
            case 5:
               allowed = VariantConvertor.toBoolean(fields[6]);
            case 4:
            }

            if (!allowed) {
               String dbName = EnumDBType.parse(dbType).toString();
               throw LicenseUtil11.createRuntimeError(dbName);
            }

            // Only a fully passed check is cached. A failed check leaves licensed false, so the
            // next call reads the file again.
            licensed = true;
            return true;
         }
      }

      return false;
   }

   @Override
   public final int verifyLicense(MBillContext ctx) {
      // Values below -1 mean the file has not been read yet. Once parseLicenseCount returns a
      // count, it is kept and the file is not read again.
      if (cachedConfigValue < -1) {
         File licenseFile = new File(SysFileBank.getConfigBillDirectory("") + File.separator + "yigo.lic");
         if (licenseFile.exists()) {
            String encodedText = readLastLine(licenseFile);
            BigInteger cipherBig = new BigInteger(encodedText);
            BigInteger bigValue = ModPowCipher5.modPow(cipherBig);
            String plainText = StringDecryptor.bigIntegerToText(bigValue);
            int splitPos = plainText.indexOf("-");
            if (splitPos < 0) {
               throw LicenseUtil11.createKeyError("ConfigCheck");
            }

            String prefix = plainText.substring(0, splitPos);
            cachedConfigValue = this.parseLicenseCount(prefix);
         } else {
            throw LicenseUtil11.createKeyError("not find config lic.");
         }
      }

      return cachedConfigValue;
   }
}
