/*
 * Reads the last line of the license file in the config bill directory as a decimal BigInteger,
 * runs it through ModPowWithKeyB.modPow and Base34Codec13.bigIntegerToString, and treats the
 * resulting text as dash-separated fields. verifyLicense3 requires that text to contain a base-34
 * value derived from the total size of the files picked by XmlFileFilter6, then reads the flag for
 * the context's database type. verifyLicense decodes a level from the text before the first dash.
 * Both results are kept in static fields shared by every instance.
 */
package unnamed;

import com.vellelia.myerp.billmeta.EnumDBType;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.mid.BKMSysBase.SysFileBank;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

import java.io.File;
import java.math.BigInteger;

/**
 * 基于配置目录中 yigo.lic 文件的授权检查.
 */
public final class LicenseChecker60 extends LicenseChecker38 {
   /**
    * Set only when verifyLicense3 passes every check; after that, calls return true while the
    * license file exists, without re-reading it.
    */
   private static boolean licensed = false;
   /**
    * A value below -1 means the level has not been computed yet; once verifyLicense stores a level
    * of -1 or more, the file is not read again.
    */
   private static int cachedLicenseValue = -999;

   public LicenseChecker60() {
      super(null);
   }

   /**
    * 通过授权码解密, 获取授权级别.
    *
    * @param key 授权码
    * @return 授权级别
    */
    @Override
    public final int getLicenseLevel(String key) {
         // Only keys starting with H carry a level, taken from the three characters at indexes 1
         // to 3; for key H123X, 123 is decoded as base 34. Keys shorter than four characters
         // throw.
         if (key.startsWith("H")) {
            String levelString = key.substring(1, 4); // 第一位是标识, 后三位才是数字, 所以这里取1,4
            int level = Base34Codec13.decodeBase34Int(levelString);
            return level;
         } else {
            return 0;
         }
      }

   public final boolean verifyLicense3(MBillContext ctx) {
      boolean result = false;
      File configFile = new File(SysFileBank.getConfigBillDirectory("") + File.separator + "yigo.lic");
      if (configFile.exists()) {
         // The cache is checked only after the file is found, so removing the file makes later
         // calls return false.
         if (licensed) {
            return true;
         }
         String lastLine = readLastLine(configFile);
         // Throws NumberFormatException if the last line is not a decimal integer.
         BigInteger bigInteger = new BigInteger(lastLine);
         BigInteger bigInteger1 = ModPowWithKeyB.modPow(bigInteger);
         String configInfo = Base34Codec13.bigIntegerToString(bigInteger1);
         String oldMd5 = "";
         File configFolder = SysFileBank.getConfigBillDirectory("");
         if (configFolder != null && configFolder.exists()) {
            XmlFileFilter6 licenseFileFilter = new XmlFileFilter6(this);
            File[] configFiles = configFolder.listFiles(licenseFileFilter);
            // Only regular files add their byte length; matched directories add nothing.
            long size = 0L;
            File[] licenseFiles = configFiles;
            int fileCount = configFiles.length;

            for(int i = 0; i < fileCount; ++i) {
               File configNewFile = licenseFiles[i];
               if (configNewFile.isFile()) {
                  size += configNewFile.length();
               }
            }

            // The byte total is turned into a string, run through toSecurityHex and then
            // compactHexToBase34, so adding, removing or resizing a matched file changes the value
            // the license text must contain.
            oldMd5 = Base34Codec13.compactHexToBase34(Base34Codec13.toSecurityHex(VariantConvertor.toString(size)));
         }

         if (configInfo.contains(oldMd5)) {
            int dbType = ctx.getDBType();
            String[] arr = configInfo.split("-");
            boolean valid = false;
            // Fields 2 to 6 hold the flags for database types 0, 1, 2, 3 and 5, in that order. Any
            // other type, such as 4, leaves valid false and throws. Too few fields throw
            // ArrayIndexOutOfBoundsException.
            switch(dbType) {
            case 0:
               valid = VariantConvertor.toBoolean(arr[2]);
               break;
            case 1:
               valid = VariantConvertor.toBoolean(arr[3]);
               break;
            case 2:
               valid = VariantConvertor.toBoolean(arr[4]);
               break;
            case 3:
               valid = VariantConvertor.toBoolean(arr[5]);
               break;
            case 5:
               valid = VariantConvertor.toBoolean(arr[6]);
            }

            if (!valid) {
               throw LicenseUtil12.licenseDataError(EnumDBType.parse(dbType).toString());
            }

            // A false result leaves this unset, so the next call repeats the whole check.
            licensed = true;
            result = true;
         }
      }

      return result;
   }

   @Override
   public final int verifyLicense(MBillContext ctx) {
      if (cachedLicenseValue < -1) {
         File configFile = new File(SysFileBank.getConfigBillDirectory("") + File.separator + "yigo.lic");
         if (!configFile.exists()) {
            throw LicenseUtil12.decryptFailedError("not find config lic.");
         }

         String lastLine = readLastLine(configFile);
         BigInteger bigInteger = new BigInteger(lastLine);
         BigInteger bigInteger1 = ModPowWithKeyB.modPow(bigInteger);
         String configInfo = Base34Codec13.bigIntegerToString(bigInteger1);
         // For decoded text H123-..., the key is H123. Text with no dash is rejected with an
         // error.
         int index = configInfo.indexOf("-");
         if (index < 0) {
            throw LicenseUtil12.decryptFailedError("ConfigCheck");
         }

         cachedLicenseValue = this.getLicenseLevel(configInfo.substring(0, index));
      }

      return cachedLicenseValue;
   }
}
