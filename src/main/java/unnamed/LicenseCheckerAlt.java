/*
 * Checks the yigo.lic license file in the config bill directory. It reads the file with
 * readLastLine, runs the number through RsaUtil.encrypt and turns the result into text with
 * EncodingUtil2. verifyLicense parses a level from the part before the first dash. checkLicense
 * accepts the file only if its text contains a code built from the summed sizes of the files that
 * XmlFileFilter9 accepts, and only if the flag for the current database type is true. Static
 * fields hold a success and a level that all instances share.
 */
package unnamed;

import com.vellelia.myerp.billmeta.EnumDBType;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.mid.BKMSysBase.SysFileBank;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

import java.io.File;
import java.math.BigInteger;

final class LicenseCheckerAlt extends LicenseChecker5
{
	private static boolean licenseVerified = false;
	/**
	 * The sentinel -999 is below -1, so the first verifyLicense call reads the file; later calls
	 * return the cached level.
	 */
	private static int cachedLicenseType = -999;

	public LicenseCheckerAlt() {
		super(null);
	}

	@Override
	public final int parseLicenseLevel(String paramString) {
		// Only text starting with "H" has a level: characters 1 to 3 go to
		// EncodingUtil2.intValueOf34, so "H1Z2" passes "1Z2". Shorter text makes substring throw,
		// and any other prefix gives 0.
		if (paramString.startsWith("H")) {
			String str = paramString.substring(1, 4);
			return EncodingUtil2.intValueOf34(str);
		}
		return 0;
	}

	public final boolean checkLicense(MBillContext paramMBillContext) {
		File localFile1 = new File(SysFileBank.getConfigBillDirectory("") + File.separator + "yigo.lic");
		if (localFile1.exists()) {
			if (licenseVerified) {
				return true;
			}
			String str = readLastLine(localFile1);
			BigInteger localBigInteger = RsaUtil.encrypt(new BigInteger(str));
			str = EncodingUtil2.bigIntegerToString(localBigInteger);

			// The license must contain a code derived from the total size of the config files
			String str1 = "";
			File localFile2 = SysFileBank.getConfigBillDirectory("");
			if ((localFile2 != null) && (localFile2.exists())) {
				File[] arrayOfFile1 = localFile2.listFiles(new XmlFileFilter9(this));
				long l = 0L;
				File[] arrayOfFile2 = arrayOfFile1;
				int j = arrayOfFile1.length;
				for (int k = 0; k < j; k++) {
					File localFile3 = arrayOfFile2[k];
					if (localFile3.isFile()) {
						// Subdirectories add nothing; only the lengths of plain files are summed.
						l += localFile3.length();
					}
				}
				str1 = EncodingUtil2.encodeHexChunks(EncodingUtil2.converGMAC(VariantConvertor.toString(Long.valueOf(l))));
			}

			if (str.contains(str1)) {
				int i = paramMBillContext.getDBType();
				// Dash-separated fields 2 to 6 are the flags for database types 0, 1, 2, 3 and 5
				// in that order; type 5 reads field 6, and any unlisted type keeps false and ends
				// in licenseFormatError.
				String[] arrayOfString = str.split("-");
				boolean bool = false;
				switch (i) {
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
				}
				if (!bool) {
					throw MachineCode2.licenseFormatError(EnumDBType.parse(i).toString());
				}
				// A failed check is not cached, so later calls read and decode the file again.
				licenseVerified = true;
				return true;
			}
		}

		return false;
	}

	@Override
	public final int verifyLicense(MBillContext paramMBillContext) {
		if (cachedLicenseType < -1) {
			File localFile = new File(SysFileBank.getConfigBillDirectory("") + File.separator + "yigo.lic");
			if (!localFile.exists()) {
				throw MachineCode2.decryptError("not find config lic.");
			}
			String str1 = readLastLine(localFile);
			BigInteger localBigInteger = RsaUtil.encrypt(new BigInteger(str1));
			String str2 = EncodingUtil2.bigIntegerToString(localBigInteger);
			// The level code is everything before the first dash; decoded text with no dash raises
			// decryptError.
			int i = str2.indexOf("-");
			if (i < 0) {
				throw MachineCode2.decryptError("ConfigCheck");
			}
			cachedLicenseType = parseLicenseLevel(str2.substring(0, i));
		}
		return cachedLicenseType;
	}
}
