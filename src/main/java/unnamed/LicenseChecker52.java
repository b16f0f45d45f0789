/*
 * Validates a license file found in the config bill directory. Its last line is parsed as a
 * BigInteger, run through ModularExponentiatorCopy.modPow and read back as UTF-8 text.
 * countBillRows requires that text to contain a hex digest built from the total size of the
 * filtered directory files. It also requires a true flag for the current database type. verify
 * reads a level from the text's first dash-separated field. Both results are cached in static
 * fields, so every instance shares them for the life of the class.
 */
package unnamed;

import com.vellelia.myerp.billmeta.EnumDBType;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.mid.BKMSysBase.SysFileBank;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

import java.io.File;
import java.math.BigInteger;

public final class LicenseChecker52 extends LicenseChecker72
{
  /**
   * Once true, countBillRows returns true without rereading anything, as long as the license file
   * still exists.
   */
  private static boolean licenseChecked = false;
  /**
   * -999 means not read yet. verify tests for values below -1, so any parsed level, including 0,
   * is cached after the first call.
   */
  private static int cachedLimit = -999;

  public LicenseChecker52() {
    super(null);
  }

  public final boolean countBillRows(MBillContext paramMBillContext) {
    File localFile;
    // A missing license file makes this method return false instead of throwing, unlike verify.
    if ((localFile = new File(SysFileBank.getConfigBillDirectory("") + File.separator + "yigo.lic")).exists()) {
      if (licenseChecked) {
        return true;
      }
      String str2 = readLastLine(localFile);
      String str1 = SerialCodec.bigIntegerToUtf8(ModularExponentiatorCopy.modPow(new BigInteger(str2)));
      str2 = "";
      File localDirectory;
      if (((localDirectory = SysFileBank.getConfigBillDirectory("")) != null) && (localDirectory.exists())) {
        // Only plain files among those accepted by XmlFileFilter10 add their byte length to the
        // total.
        File[] arrayOfFile = localDirectory.listFiles(new XmlFileFilter10(this));
        long l = 0L;
        int j = arrayOfFile.length;
        for (int k = 0; k < j; k++) {
          File localFile2;
          if ((localFile2 = arrayOfFile[k]).isFile()) {
            l += localFile2.length();
          }
        }
        // Total size is converted to a string, digested to hex and grouped by SerialCodec before
        // being searched for in the decoded text.
        str2 = SerialCodec.encodeHexGroups(SerialCodec.digestToHex(VariantConvertor.toString(Long.valueOf(l))));
      }
      if (str1.contains(str2)) {
        // Database type codes 0, 1, 2, 3 and 5 read dash-split fields 2 to 6. For example, type 5
        // reads field 6. Any other type leaves the flag false.
        int k = paramMBillContext.getDBType();
        String[] arrayOfString = str1.split("-");
        boolean bool = false;
        switch (k) {
        case 0:
          bool = VariantConvertor.toBoolean(arrayOfString[2]);
          break;
        case 1:
          bool = VariantConvertor.toBoolean(arrayOfString[3]);
          break;
        case 2:
          bool = VariantConvertor.toBoolean(arrayOfString[4]);
          break;
        case 3:
          bool = VariantConvertor.toBoolean(arrayOfString[5]);
          break;
        case 5:
          bool = VariantConvertor.toBoolean(arrayOfString[6]);
          break;
        default:
          break;
        }
        // A false or unmapped flag throws a validation error naming the database type rather than
        // returning false.
        if (!bool) {
          throw MachineCode.createValidationError(EnumDBType.parse(k).toString());
        }
        licenseChecked = true;
        return true;
      }
    }
    return false;
  }

  public final int verify(MBillContext paramMBillContext)
  {
    // The file is read and decoded only while nothing is cached. Later calls return the stored
    // level even if the file changes.
    if (cachedLimit < -1) {
      File localFile;
      if (!(localFile = new File(SysFileBank.getConfigBillDirectory("") + File.separator + "yigo.lic")).exists()) {
        throw MachineCode.createDecryptError("not find config lic.");
      }
      String str = readLastLine(localFile);
      String str1 = SerialCodec.bigIntegerToUtf8(ModularExponentiatorCopy.modPow(new BigInteger(str)));
      int i;
      if ((i = str1.indexOf("-")) < 0) {
        throw MachineCode.createDecryptError("ConfigCheck");
      }
      // Only the text before the first dash is parsed. Text with no dash throws before anything is
      // cached.
      cachedLimit = parseLevel(str1.substring(0, i));
    }
    return cachedLimit;
  }

  /**
   * Text starting with "H" must be at least 4 characters long. Characters 1 to 3 are parsed by
   * SerialCodec.parseBase34. Any other prefix gives level 0.
   */
  public final int parseLevel(String paramString) {
    if (paramString.startsWith("H")) {
      String str = paramString.substring(1, 4);
      return SerialCodec.parseBase34(str);
    }
    return 0;
  }
}
