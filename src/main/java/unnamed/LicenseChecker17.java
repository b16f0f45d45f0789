/*
 * Checks a license file in the configuration directory by reading its last line as a big integer,
 * transforming it with BigModPowHelper.powMod and turning the result into text with RadixCodec.
 * checkLicense takes the segment before the first dash, reads a level from it with levelOf, and
 * caches that level in a static field. checkLicense2 requires the text to contain a key built from
 * the total size of the filtered files in that directory, and then the dash-separated flag for the
 * current database type. Both caches are static, so they are shared by every instance and are
 * filled at most once per class load.
 */
package unnamed;

import com.vellelia.myerp.billmeta.EnumDBType;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.mid.BKMSysBase.SysFileBank;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

import java.io.File;
import java.math.BigInteger;

public final class LicenseChecker17
  extends LicenseChecker68
{
  private static boolean licenseValid = false;
  /**
   * -999 means the limit has not been read yet; checkLicense decodes the file again only while
   * this is below -1.
   */
  private static int cachedLimit = -999;
  
  public LicenseChecker17()
  {
    super(null);
  }
  
  @Override
  public final int levelOf(String code)
  {
	// Only "H" codes carry a level, read from characters 1 to 3; the code must then have at least
	// four characters, or substring throws.
	if (code.startsWith("H"))
	{
		String levelPart;
		int level = RadixCodec.decodeBase34(levelPart = code.substring(1, 4));
		return level;
	}
	else
	{
		return 0;
	}	  	  
  }
  
  public final boolean checkLicense2(MBillContext context)
  {
    File licenseFile;
    if ((licenseFile = new File(SysFileBank.getConfigBillDirectory("") + File.separator + "yigo.lic")).exists())
    {
      // A success from an earlier call is reused, but only once the file has been found again.
      if (licenseValid) {
        return true;
      }
      String encoded = readLastLine(licenseFile);
      BigInteger decoded = BigModPowHelper.powMod(new BigInteger(encoded));
      String licenseText = RadixCodec.bigIntegerToText(decoded);
      
      // key derived from the total size of the files in the config directory
      String sizeKey = "";
      File configDir;
      if ((configDir = SysFileBank.getConfigBillDirectory("")) != null && configDir.exists())
      {
        File[] files = configDir.listFiles(new XmlFileFilter14(this));
        long totalSize = 0L;
        // File sizes are added only for regular files that pass XmlFileFilter14; the sum is hashed
        // with sha2Hex and re-encoded into the key searched for below.
        for (File file : files)
        {
          if (file.isFile()) {
            totalSize += file.length();
          }
        }
        String sizeHash = RadixCodec.sha2Hex(VariantConvertor.toString(Long.valueOf(totalSize)));
        sizeKey = RadixCodec.hexKeyToBase34(sizeHash);
      }
      
      if (licenseText.contains(sizeKey))
      {
        int dbType = context.getDBType();
        // The flags start at part 2. Database types 0 to 3 read parts 2 to 5 and type 5 reads part
        // 6; any other type leaves enabled false.
        String[] parts = licenseText.split("-");
        boolean enabled = false;
        switch (dbType)
        {
        case 0: 
          enabled = VariantConvertor.toBoolean(parts[2]);
          break;
        case 1: 
          enabled = VariantConvertor.toBoolean(parts[3]);
          break;
        case 2: 
          enabled = VariantConvertor.toBoolean(parts[4]);
          break;
        case 3: 
          enabled = VariantConvertor.toBoolean(parts[5]);
          break;
        case 5: 
          enabled = VariantConvertor.toBoolean(parts[6]);
          break;
        }
        // A disabled or unlisted database type throws instead of returning false, and the error
        // names the type.
        if (!enabled) {
          throw HostIdentity2.verifyFailedError(EnumDBType.parse(dbType).toString());
        }
        licenseValid = true;
        return true;
      }
      return false;
    }
    return false;
  }
  
  @Override
  public final int checkLicense(MBillContext context)
  {
    if (cachedLimit < -1)
    {
      File licenseFile;
      if (!(licenseFile = new File(SysFileBank.getConfigBillDirectory("") + File.separator + "yigo.lic")).exists()) {
        throw HostIdentity2.decryptError("not find config lic.");
      }
      String encoded = readLastLine(licenseFile);
      BigInteger decoded = BigModPowHelper.powMod(new BigInteger(encoded));
      String licenseText = RadixCodec.bigIntegerToText(decoded);
      int dashIndex;
      // Text without a dash cannot hold a level segment, so it fails instead of caching a value.
      if ((dashIndex = licenseText.indexOf("-")) < 0) {
        throw HostIdentity2.decryptError("ConfigCheck");
      }
      cachedLimit = levelOf(licenseText.substring(0, dashIndex));
    }
    return cachedLimit;
  }
}
