/*
 * Checks a license file in the config bill directory. Both checks read the file's last line as a
 * big integer, pass it through RsaEncryptor2.encrypt and decode the result to text with
 * Base34Codec10. verifyLicense also requires the text to contain a digest of the total size of the
 * directory's files accepted by XmlFileFilter23, and a true flag for the context's database type.
 * checkLicenseLimit parses a level from the text before the first '-'. A success and a parsed
 * level are cached in static fields shared by all instances.
 */
package unnamed;

import com.vellelia.myerp.billmeta.EnumDBType;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.mid.BKMSysBase.SysFileBank;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

import java.io.File;
import java.math.BigInteger;

public final class FileLicenseCheck extends LicenseChecker25 {
   /**
    * Set only after a successful check and never reset, so later calls return true without
    * rereading as long as the file exists.
    */
   private static boolean verified = false;
   /**
    * -999 marks that no level has been read yet; checkLicenseLimit treats any value below -1 as
    * unread.
    */
   private static int cachedLevel = -999;

   public FileLicenseCheck() {
      super(null);
   }

   @Override
   public final int parseLicenseLevel(String code) {
      int level = 0;
      // Only codes starting with H yield a level, taken from the three characters after the H.
      // Other codes give 0, and an H code shorter than four characters throws
      // StringIndexOutOfBoundsException.
      if (code.startsWith("H")) {
         String digits = code.substring(1, 4);
         level = Base34Codec10.parseBase34(digits);
      }

      return level;
   }

   public final boolean verifyLicense(MBillContext context) {
      File licenseFile;
      if ((licenseFile = new File(SysFileBank.getConfigBillDirectory("") + File.separator + "yigo.lic")).exists()) {
         if (verified) {
            return true;
         } else {
            String licenseText = readLastLine(licenseFile);
            // new BigInteger throws NumberFormatException if the last line is not a decimal
            // integer.
            BigInteger decoded = RsaEncryptor2.encrypt(new BigInteger(licenseText));
            String content = Base34Codec10.toUtf8String(decoded);
            String sizeDigest = "";
            File configDirectory;
            if ((configDirectory = SysFileBank.getConfigBillDirectory("")) != null && configDirectory.exists()) {
               File[] files = configDirectory.listFiles(new XmlFileFilter23(this));
               long totalSize = 0L;
               int count = files.length;

               for(int i = 0; i < count; ++i) {
                  File file;
                  if ((file = files[i]).isFile()) {
                     totalSize += file.length();
                  }
               }

               // The digest is built from the total byte count as a string; subdirectories are not
               // counted.
               sizeDigest = Base34Codec10.convertHexGroups(Base34Codec10.securityHexDigest(VariantConvertor.toString(Long.valueOf(totalSize))));
            }

            if (content.contains(sizeDigest)) {
               int dbType = context.getDBType();
               // The flags are the '-'-separated fields from index 2 onward.
               String[] parts = content.split("-");
               boolean allowed = false;
               // Database types 0 to 3 map to fields 2 to 5, and type 5 maps to field 6. Type 4 or
               // any other value leaves allowed false and throws below.
               switch(dbType) {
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
                  // A database type the license does not allow raises an error naming the type
                  // instead of returning false.
                  throw HardwareIdUtil3.newVerifyError(EnumDBType.parse(dbType).toString());
               } else {
                  verified = true;
                  return true;
               }
            } else {
               return false;
            }
         }
      } else {
         return false;
      }
   }

   @Override
   public final int checkLicenseLimit(MBillContext context) {
      // The file is read only while the cache is unset. A failure throws and leaves the cache
      // unset, so the next call tries again.
      if (cachedLevel < -1) {
         File licenseFile;
         if (!(licenseFile = new File(SysFileBank.getConfigBillDirectory("") + File.separator + "yigo.lic")).exists()) {
            throw HardwareIdUtil3.newDecodeError("not find config lic.");
         }

         String licenseText = readLastLine(licenseFile);
         BigInteger decoded = RsaEncryptor2.encrypt(new BigInteger(licenseText));
         String content = Base34Codec10.toUtf8String(decoded);
         int separatorIndex;
         if ((separatorIndex = content.indexOf("-")) < 0) {
            throw HardwareIdUtil3.newDecodeError("ConfigCheck");
         }

         // The level code is everything before the first '-'.
         cachedLevel = this.parseLicenseLevel(content.substring(0, separatorIndex));
      }

      return cachedLevel;
   }
}
