/*
 * Checks the license file yigo.lic in the config bill directory: the file's last line is read as a
 * decimal integer, passed through ModPowCipher8.modPow and turned back into text. checkLicense
 * also needs that text to contain a hash derived from the total size of the directory's files
 * accepted by XmlFileFilter12, and needs the dash-separated field for the context's database type
 * to be true. verifyLicense takes the text before the first dash and turns it into a level with
 * getLicenseLevel. Both cache their result in static fields shared by every instance.
 */
package unnamed;

import com.vellelia.myerp.billmeta.EnumDBType;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.mid.BKMSysBase.SysFileBank;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

import java.io.File;
import java.math.BigInteger;

public final class LicenseChecker3 extends LicenseVerifier5 {
	/**
	 * Once true, checkLicense returns true without re-reading the file, as long as the file still
	 * exists.
	 */
	private static boolean licenseVerified = false;

	/**
	 * -999 marks "not computed yet"; verifyLicense caches any level of -1 or more.
	 */
	private static int cachedConfigValue = -999;

	public LicenseChecker3() {
		super(null);
	}

	@Override
	public final int getLicenseLevel(final String s) {
		// Only text starting with "H" has a level, read from the next three characters in base 34;
		// a string shorter than four characters throws.
		if (s.startsWith("H")) {
			final String accountDigits = s.substring(1, 4);
			return CodeEncoder.parseBase34(accountDigits);
		}
		return 0;
	}

	public final boolean checkLicense(final MBillContext billContext) {
		final File yigoLic = new File(
				SysFileBank.getConfigBillDirectory("") + File.separator+ "yigo.lic");
		if (yigoLic.exists()) {
			if (licenseVerified) {
				return true;
			}

			final String licInfo = this.readLastLine(yigoLic);
			final BigInteger tiDecBI = ModPowCipher8.modPow(new BigInteger(licInfo));
			final String tiDec2 = CodeEncoder.bigIntegerToString(tiDecBI);
			// 计算配置文件哈希码
			String bcHash = "";
			File bcJssonDirectory = SysFileBank.getConfigBillDirectory("");
			if ((bcJssonDirectory != null) && bcJssonDirectory.exists()) {
				File[] listFiles = bcJssonDirectory.listFiles(new XmlFileFilter12(this));
				// Sums the byte lengths of the regular files; for example, files of 100 and 250
				// bytes give 350, which is hashed and then compressed into bcHash.
				long bcSum = 0;
				for (File file : listFiles) {
					if (file.isFile()) {
						bcSum += file.length();
					}
				}
				final String bcFingerprint = CodeEncoder.securityHash(VariantConvertor.toString(Long.valueOf(bcSum)));
				bcHash = CodeEncoder.compressHex(bcFingerprint);
			}
			if (tiDec2.contains(bcHash)) {
				final int DBType = billContext.getDBType();
				final String[] licArr = tiDec2.split("-");
				boolean supportDBType = false;
				// Fields 2 to 5 serve database types 0 to 3 and field 6 serves type 5; any other
				// type leaves supportDBType false, so the host error is thrown.
				switch (DBType) {
				case 0:
					supportDBType = VariantConvertor.toBoolean(licArr[2]);
					break;
				case 1:
					supportDBType = VariantConvertor.toBoolean(licArr[3]);
					break;
				case 2:
					supportDBType = VariantConvertor.toBoolean(licArr[4]);
					break;
				case 3:
					supportDBType = VariantConvertor.toBoolean(licArr[5]);
					break;
				case 5:
					supportDBType = VariantConvertor.toBoolean(licArr[6]);
					break;
				default:
					break;
				}
				if (!supportDBType) {
					throw MachineCode3.newHostError(EnumDBType.parse(DBType).toString());
				}
				licenseVerified = true;
				return true;
			}
		}
		return false;
	}

	@Override
	public final int verifyLicense(final MBillContext billContext) {
		// The -999 start value is below -1, so the file is read on the first call only.
		if (cachedConfigValue < -1) {
			final File yigoLic = new File(
					SysFileBank.getConfigBillDirectory("") + File.separator+ "yigo.lic");
			if (!yigoLic.exists()) {
				// Unlike checkLicense, a missing file throws here instead of returning false.
				throw MachineCode3.newDecodeError("not find config lic.");
			}
			final String licInfo = this.readLastLine(yigoLic);
			final BigInteger tiDecBI = ModPowCipher8.modPow(new BigInteger(licInfo));
			final String tiDec2 = CodeEncoder.bigIntegerToString(tiDecBI);
			int indexOf = tiDec2.indexOf("-");
			if (indexOf < 0) {
				throw MachineCode3.newDecodeError("ConfigCheck");
			}
			cachedConfigValue = this.getLicenseLevel(tiDec2.substring(0, indexOf));
		}
		return cachedConfigValue;
	}
}
