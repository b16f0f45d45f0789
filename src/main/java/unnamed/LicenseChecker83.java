/*
 * Checks the installation license kept as the last line of yigo.lic in the configuration bill
 * directory. Both checks parse that line as a BigInteger, transform it with LicenseCipher.powMod
 * and turn the result into dash-separated text with NumberCodec. checkLicense also matches that
 * text against a digest of the configuration file sizes and against the current database type.
 * verifyLicense reads a level from the text before the first dash. A successful checkLicense
 * result and the computed level are kept in static fields shared by all instances, so later calls
 * skip the file work.
 */
package unnamed;

import com.vellelia.myerp.billmeta.EnumDBType;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.mid.BKMSysBase.SysFileBank;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

import java.io.File;
import java.math.BigInteger;

public final class LicenseChecker83 extends LicenseChecker73 {
  private static boolean licensed = false;
  private static int cachedLevel = -999;

  public LicenseChecker83() {
    super(null);
  }

  @Override
  public final int getLicenseLevel(String layout) {
    // For a layout like "Hxyz..." the three characters after the H go to NumberCodec.decodeBase34;
    // any other layout gives level 0.
    if (layout.startsWith("H")) {
      return NumberCodec.decodeBase34(layout.substring(1, 4));
    } else {
      return 0;
    }
  }

  public final boolean checkLicense(MBillContext ctx) {
    File file = new File(SysFileBank.getConfigBillDirectory("") + File.separator + "yigo.lic");
    if (file.exists()) {
      // A true result is cached in the static flag and returned without reading the file again.
      if (licensed) {
        return true;
      }
      String machineId = readLastLine(file);
      // BigInteger(String) throws NumberFormatException if the last line is not a valid integer.
      BigInteger num = new BigInteger(machineId);
      BigInteger id = LicenseCipher.powMod(num);
      String str = NumberCodec.bigIntegerToText(id);
      String layouts = "";
      File folder;
      if ((folder = SysFileBank.getConfigBillDirectory("")) != null && folder.exists()) {
        // Sums the sizes of the files that XmlFileFilter19 accepts, hashes the sum as text and
        // compresses the hex digest. The license text must contain that value.
        long sum = 0;
        for (File f : folder.listFiles(new XmlFileFilter19(this))) {
          if (f.isFile())
            sum += f.length();
        }
        String source = VariantConvertor.toString(Long.valueOf(sum));
        String md5 = NumberCodec.hashToHex(source);
        String reduced = NumberCodec.compressHexBlocks(md5);
        layouts = reduced;
      }
      if (str.contains(layouts)) {
        int dbType = ctx.getDBType();
        String[] items = str.split("-");
        boolean bool = false;
        // Database types 0, 1, 2, 3 and 5 read dash-separated fields 2 to 6; for example type 1
        // reads field 3. Any other type leaves bool false and ends in the error below.
        switch (dbType) {
        case 0:
          bool = VariantConvertor.toBoolean(items[2]);
          break;
        case 1:
          bool = VariantConvertor.toBoolean(items[3]);
          break;
        case 2:
          bool = VariantConvertor.toBoolean(items[4]);
          break;
        case 3:
          bool = VariantConvertor.toBoolean(items[5]);
          break;
        case 5:
          bool = VariantConvertor.toBoolean(items[6]);
          break;
        }
        if (!bool) {
          throw MachineIdUtil2.detailedLicenseError(EnumDBType.parse(dbType).toString());
        }
        licensed = true;
        return bool;
      }
    }
    return false;
  }

  @Override
  public final int verifyLicense(MBillContext ctx) {
    // The starting value of -999 is below -1, so the first call computes the level; after that the
    // cached level is returned.
    if (cachedLevel < -1) {
      File file = new File(SysFileBank.getConfigBillDirectory("") + File.separator + "yigo.lic");
      if (!file.exists())
        throw MachineIdUtil2.encodedValidationError("not find config lic.");
      String machineId = readLastLine(file);
      BigInteger num = new BigInteger(machineId);
      BigInteger id = LicenseCipher.powMod(num);
      String str = NumberCodec.bigIntegerToText(id);
      // The layout is the text before the first dash, and text without a dash is rejected.
      int i = str.indexOf("-");
      if (i < 0)
        throw MachineIdUtil2.encodedValidationError("ConfigCheck");
      String layout = str.substring(0, i);
      cachedLevel = getLicenseLevel(layout);
    }
    return cachedLevel;
  }
}
