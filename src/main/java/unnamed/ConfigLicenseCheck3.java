/*
 * Checks a license file kept in the bill configuration directory. Its last line is parsed as a
 * decimal integer, passed through ModPowCipher9.powMod and turned back into UTF-8 text.
 * checkLicense accepts the license only when that text contains a code derived from the total size
 * of the files matched by XmlFileFilter18, and when the dash-separated field for the current
 * database type is true. verifyLicense reads the first field as a project type. Both results are
 * cached in static fields, so once set they hold for the rest of the JVM's life.
 */
package unnamed;

import com.vellelia.myerp.billmeta.EnumDBType;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.mid.BKMSysBase.SysFileBank;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

import java.io.File;
import java.math.BigInteger;

public final class ConfigLicenseCheck3 extends LicenseChecker77 {
  private static boolean licenseVerified = false;

  /**
   * -999 marks the type as not yet read; any value below -1 makes verifyLicense read the file.
   */
  private static int cachedConfigType = -999;

  @Override
  public final int parseLicenseLimit(String limit) {
    // A limit starting with H yields the base-34 value of the next three characters, and anything
    // else gives 0. An H followed by fewer than three characters throws
    // StringIndexOutOfBoundsException.
    if (limit.startsWith("H")) {
      String code = limit.substring(1, 4);
      return RadixCodec2.parseBase34(code);
    }
    return 0;
  }

  public final boolean checkLicense(MBillContext MBillContext) {
    File licFile = new File(SysFileBank.getConfigBillDirectory("") + File.separator + "yigo.lic");
    if (licFile.exists()) {
      // After one check has passed, later calls skip decoding but still need the file to exist.
      if (licenseVerified)
        return true; 
      String data = readLastLine(licFile);
      BigInteger bigBase36 = new BigInteger(data);
      BigInteger resultBase36 = ModPowCipher9.powMod(bigBase36);
      String decrypted = RadixCodec2.bigToUtf8(resultBase36);
      String hexCode = "";
      File bbillDir = SysFileBank.getConfigBillDirectory("");
      if (bbillDir != null && bbillDir.exists()) {
        // the license is bound to the total size of the bill files
        File[] metafilies = bbillDir.listFiles(new XmlFileFilter18(this));
        long size = 0L;
        for (File metafile : metafilies) {
          if (metafile.isFile())
            size += metafile.length(); 
        } 
        String text = VariantConvertor.toString(Long.valueOf(size));
        String hashHex = RadixCodec2.securityHexHash(text);
        hexCode = RadixCodec2.hexToBase34(hashHex);
      } 
      // The size-derived code may appear anywhere in the decrypted text, not only in one
      // particular field.
      if (decrypted.contains(hexCode)) {
        int dbType = MBillContext.getDBType();
        // Fields are counted from 0 after splitting on '-'. Database type 0 reads field 2, type 1
        // reads field 3, type 2 field 4, type 3 field 5 and type 5 field 6. Any other type leaves
        // flag false and fails.
        String[] licenseLimits = decrypted.split("-");
        boolean flag = false;
        switch (dbType) {
          case 0:
            flag = VariantConvertor.toBoolean(licenseLimits[2]);
            break;
          case 3:
            flag = VariantConvertor.toBoolean(licenseLimits[5]);
            break;
          case 5:
            flag = VariantConvertor.toBoolean(licenseLimits[6]);
            break;
          case 1:
            flag = VariantConvertor.toBoolean(licenseLimits[3]);
            break;
          case 2:
            flag = VariantConvertor.toBoolean(licenseLimits[4]);
            break;
        } 
        // A false flag for the active database throws an error named after that type instead of
        // returning false.
        if (!flag)
          throw MachineLicense.createDetailedError(EnumDBType.parse(dbType).toString()); 
        licenseVerified = true;
        return true;
      } 
    } 
    return false;
  }

  public ConfigLicenseCheck3() {
    // No context is passed to the parent; each check receives its context as a method argument.
    super((MBillContext)null);
  }

  @Override
  public final int verifyLicense(MBillContext MBillContext) {
    // Unlike checkLicense, a missing file throws here instead of returning false. The parsed type
    // is read once and then cached.
    if (cachedConfigType < -1) {
      File licFile = new File(SysFileBank.getConfigBillDirectory("") + File.separator + "yigo.lic");
      if (!licFile.exists())
        throw MachineLicense.createDecodeError("not find config lic."); 
      String data = readLastLine(licFile);
      BigInteger bigBase36 = new BigInteger(data);
      BigInteger resultBase36 = ModPowCipher9.powMod(bigBase36);
      String decrypted = RadixCodec2.bigToUtf8(resultBase36);
      int index = decrypted.indexOf("-");
      if (index < 0)
        throw MachineLicense.createDecodeError("ConfigCheck"); 
      String projectType = decrypted.substring(0, index);
      cachedConfigType = parseLicenseLimit(projectType);
    } 
    return cachedConfigType;
  }
}
