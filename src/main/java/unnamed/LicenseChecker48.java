/*
 * Checks the "yigo.lic" file in the config bill directory. Both checks turn the file's last line
 * into a BigInteger, pass it through RsaCipher2.encrypt and decode it with
 * BaseCodec3.bigIntegerToUtf8. verifyLicense requires that text to contain a hash of the total
 * size of the files accepted by XmlFileFilter32, then picks a '-'-separated flag by database type.
 * check derives a level from the text before the first '-'. Both cache their results in static
 * fields shared by every instance.
 */
package unnamed;

import com.vellelia.myerp.billmeta.EnumDBType;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.mid.BKMSysBase.SysFileBank;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

import java.io.File;
import java.math.BigInteger;

public final class LicenseChecker48 extends LicenseChecker57 {
	private static boolean licenseVerified = false;
	private static int cachedLevel = -999;

	public LicenseChecker48() {
		super(null);
	}

	@Override
	public final int levelOf(String subSN)
	{
	  int level = 0;
	  // Needs at least four characters when the value starts with "H": characters 1 to 3 go to
	  // BaseCodec3.parseBase34. Any other prefix gives level 0.
	  if (subSN.startsWith("H")) {
	    String low = subSN.substring(1, 4);
	    level = BaseCodec3.parseBase34(low);
	  }
	  return level;
	}

	public final boolean verifyLicense(MBillContext context) {
		File licenseFile = new File(SysFileBank.getConfigBillDirectory("") + File.separator + "yigo.lic");
		if (!licenseFile.exists()) {
			return false;
		}

		// Once verified, later calls skip decoding, although the file must still exist on each
		// call.
		if (licenseVerified)
			return true;

		String licenseText = BaseCodec3.bigIntegerToUtf8(RsaCipher2.encrypt(new BigInteger(readLastLine(licenseFile))));
		String sizeHash = "";
		File configDir = SysFileBank.getConfigBillDirectory("");
		if (configDir != null && configDir.exists()) {
			File[] files = configDir.listFiles(new XmlFileFilter32(this));
			long totalSize = 0;
			for (File file : files) {
				if (file.isFile()) {
					totalSize += file.length();
				}
			}
			sizeHash = BaseCodec3.hexBlocksToBase34(BaseCodec3.securityHash(VariantConvertor.toString(Long.valueOf(totalSize))));
		}
		if (licenseText.contains(sizeHash)) {
			int dbType = context.getDBType();
			// For database type codes 0, 1, 2, 3 and 5 the flag is taken from '-' fields 2 through
			// 6. Any other code, including 4, leaves supported false and takes the error path.
			String[] array = licenseText.split("-");
			boolean supported = false;
			// database type codes select the matching license flag
			switch (dbType) {
			case 0:
				supported = VariantConvertor.toBoolean(array[2]);
				break;

			case 1:
				supported = VariantConvertor.toBoolean(array[3]);
				break;

			case 2:
				supported = VariantConvertor.toBoolean(array[4]);
				break;

			case 3:
				supported = VariantConvertor.toBoolean(array[5]);
				break;

			case 5:
				supported = VariantConvertor.toBoolean(array[6]);
				break;
			}
			if (!supported) {
				throw HardwareLicense.encryptError(EnumDBType.parse(dbType).toString());
			} else {
				licenseVerified = true;
				return true;
			}
		}
		return false;
	}

	@Override
	public final int check(MBillContext context) {
		// -999 marks "not computed". Any level of -1 or above is reused, while a level below -1
		// would be recomputed on each call.
		if (cachedLevel < -1) {
			File licenseFile = new File(SysFileBank.getConfigBillDirectory("") + File.separator + "yigo.lic");
			if (!licenseFile.exists()) {
				throw HardwareLicense.decryptError("not find config lic.");
			}
			String licenseText = BaseCodec3.bigIntegerToUtf8(RsaCipher2.encrypt(new BigInteger(readLastLine(licenseFile))));

			// For text "HABC-...", levelOf receives "HABC".
			int k = licenseText.indexOf("-");
			if (k < 0) {
				throw HardwareLicense.decryptError("ConfigCheck");
			}
			cachedLevel = levelOf(licenseText.substring(0, k));
		}
		return cachedLevel;
	}
}
