/*
 * Checks the license file in the config bill directory. Both checks read its last line as a
 * decimal number, pass it through ModPowHelper7.modPow and turn the result into text with
 * Base34Codec12. checkLicensed also needs a hash of the total size of the filtered config files to
 * appear in that text, and the flag for the context's database type to be true. checkLicense
 * returns the level parsed from the text before the first dash. Results are kept in static fields,
 * so after a success the decoding is skipped.
 */
package unnamed;

import com.vellelia.myerp.billmeta.EnumDBType;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.mid.BKMSysBase.SysFileBank;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

import java.io.File;
import java.math.BigInteger;

public final class LicenseChecker69 extends LicenseChecker21 {
   /**
    * Set once checkLicensed succeeds; later calls skip all decoding as long as the file still
    * exists.
    */
   private static boolean licenseVerified = false;
   /**
    * -999 marks the level as not yet read; any value below -1 makes checkLicense decode the file.
    */
   private static int cachedLicenseType = -999;

   public LicenseChecker69() {
      super(null);
   }

   @Override
   public final int getLicenseLevel(String code) {
      // Only codes starting with H carry a level: the three characters after the H are parsed as
      // base 34, and any other code is level 0.
      if (code.startsWith("H")) {
         String levelCode = code.substring(1, 4);
         return Base34Codec12.parseBase34(levelCode);
      } else {
         return 0;
      }
   }

   public final boolean checkLicensed(MBillContext context) {
      // Without the file this method returns false rather than throwing, unlike checkLicense.
      File licenseFile = new File(SysFileBank.getConfigBillDirectory("") + File.separator + "yigo.lic");
      if (licenseFile.exists()) {
         if (licenseVerified) {
            return true;
         }

         String content = readLastLine(licenseFile);
         BigInteger decoded = ModPowHelper7.modPow(new BigInteger(content));
         String licenseText = Base34Codec12.bytesToText(decoded);
         String sizeHash = "";
         File configDir = SysFileBank.getConfigBillDirectory("");
         if (configDir != null && configDir.exists()) {
            // The sizes of the accepted regular files are added up, turned into text, hashed and
            // compressed; the license text must contain the result.
            File[] files = configDir.listFiles(new XmlFileFilter25(this));
            long totalSize = 0L;
            File[] fileList = files;
            int count = files.length;

            for(int i = 0; i < count; ++i) {
               File file = fileList[i];
               if (file.isFile()) {
                  totalSize += file.length();
               }
            }

            String sizeText = VariantConvertor.toString(Long.valueOf(totalSize));
            sizeText = Base34Codec12.securityHexHash(sizeText);
            sizeHash = Base34Codec12.compressHexChunks(sizeText);
         }

         if (licenseText.contains(sizeHash)) {
            boolean allowed = false;
            int dbType = 0;
            dbType = context.getDBType();
            // Fields are the dash-separated parts of the license text. Database types 0, 1, 2, 3
            // and 5 read fields 2 to 6 in that order, and any other type stays not allowed.
            String[] fields = licenseText.split("-");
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
               break;
            default:
               break;
            }

            // A database type that is not allowed throws a key error naming the type instead of
            // returning false.
            if (!allowed) {
               throw LicenseKeyUtil4.keyErrorWithDetail(EnumDBType.parse(dbType).toString());
            } else {
               licenseVerified = true;
               return true;
            }
         } else {
            return false;
         }
      } else {
         return false;
      }
   }

   @Override
   public final int checkLicense(MBillContext context) {
      if (cachedLicenseType < -1) {
         File licenseFile = new File(SysFileBank.getConfigBillDirectory("") + File.separator + "yigo.lic");
         // A missing file throws here, while checkLicensed returns false for it.
         if (!licenseFile.exists()) {
            throw LicenseKeyUtil4.parseKeyError("not find config lic.");
         }

         String content = readLastLine(licenseFile);
         BigInteger decoded = ModPowHelper7.modPow(new BigInteger(content));
         String licenseText = Base34Codec12.bytesToText(decoded);
         int separatorIndex = licenseText.indexOf("-");
         if (separatorIndex < 0) {
            throw LicenseKeyUtil4.parseKeyError("ConfigCheck");
         }

         // For text "Habc-..." the code is "Habc", which getLicenseLevel reduces to the base-34
         // value of "abc".
         String levelCode = licenseText.substring(0, separatorIndex);
         cachedLicenseType = this.getLicenseLevel(levelCode);
      }

      return cachedLicenseType;
   }
}
