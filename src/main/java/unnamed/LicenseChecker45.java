/*
 * Checks a license file in the config bill directory. Its last line is read as a decimal
 * BigInteger, transformed by RsaCipher7.encrypt and turned into text by Base34Codec3.
 * verifyLicense requires this text to hold a digest of the config directory's total file size and
 * a true flag for the current database type. checkLicense returns a level decoded from the text's
 * first dash-separated part. A passed verification and the level are kept in static fields shared
 * by all instances.
 */
package unnamed;

import com.vellelia.myerp.billmeta.EnumDBType;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.mid.BKMSysBase.SysFileBank;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

import java.io.File;
import java.math.BigInteger;

public final class LicenseChecker45 extends LicenseChecker75 {
	private static boolean licensed4 = false;
	/**
	 * -999 marks the level as not yet read; any value of -1 or more counts as cached.
	 */
	private static int cachedLevel = -999;

	@Override
	public final int getCodeLimit(String str) {
		// Characters 1 to 3 are decoded in base 34, so a string starting with "H" needs at least
		// four characters.
		if (str.startsWith("H")) {
			String code = str.substring(1, 4);
			return Base34Codec3.decodeBase34(code);
		} else {
			return 0;
		}
	}

	public final boolean verifyLicense(MBillContext ctx) {
		File licenseFile = new File(
				SysFileBank.getConfigBillDirectory("") + File.separator + "yigo.lic");
		if (licenseFile.exists()) {
			if (licensed4) {
				return true;
			} else {
				String b64 = readLastLine(licenseFile);
				BigInteger enc = RsaCipher7.encrypt(new BigInteger(b64));
				String dec = Base34Codec3.bigIntToString(enc);
				String moduleDigest = "";
				File configDir = SysFileBank.getConfigBillDirectory("");
				if (configDir != null && configDir.exists()) {
					File[] xmlFiles = configDir.listFiles(new XmlFileFilter(this));
					// Sums the lengths of the regular files accepted by XmlFileFilter; the total's
					// decimal text is hashed and regrouped into the digest.
					long size = 0L;
					File[] files = xmlFiles;
					int count = xmlFiles.length;

					for (int i = 0; i < count; ++i) {
						File f = files[i];
						if (f.isFile()) {
							size += f.length();
						}
					}

					String sizeHex = Base34Codec3.hexToBase34Groups(
							Base34Codec3.securityHexHash(VariantConvertor.toString(Long.valueOf(size))));
					moduleDigest = sizeHex;
				}

				if (dec.contains(moduleDigest)) {
					// the license holds one flag per database type
					int dbType = ctx.getDBType();
					String[] parts = dec.split("-");
					boolean permitted = false;
					// Types 0, 1, 2, 3 and 5 read parts 2 to 6. Any other type keeps permitted
					// false and so throws.
					switch (dbType) {
						case 0 :
							permitted = VariantConvertor.toBoolean(parts[2]);
							break;
						case 1 :
							permitted = VariantConvertor.toBoolean(parts[3]);
							break;
						case 2 :
							permitted = VariantConvertor.toBoolean(parts[4]);
							break;
						case 3 :
							permitted = VariantConvertor.toBoolean(parts[5]);
							break;
						case 5 :
							permitted = VariantConvertor.toBoolean(parts[6]);
					}

					if (!permitted) {
						throw MachineIdUtil.checkFailureError(EnumDBType.parse(dbType).toString());
					} else {
						licensed4 = true;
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
	public final int checkLicense(MBillContext ctx) {
		if (cachedLevel >= -1) {
			return cachedLevel;
		} else {
			File licenseFile = new File(SysFileBank.getConfigBillDirectory("") + File.separator + "yigo.lic");
			// Unlike in verifyLicense, a missing file throws here instead of returning false.
			if (!licenseFile.exists()) {
				throw MachineIdUtil.runtimeCheckError("not find config lic.");
			}

			String b64 = readLastLine(licenseFile);
			BigInteger enc = RsaCipher7.encrypt(new BigInteger(b64));
			String dec = Base34Codec3.bigIntToString(enc);
			int moduleStart;
			if ((moduleStart = dec.indexOf("-")) >= 0) {
				cachedLevel = getCodeLimit(dec.substring(0, moduleStart));
				return cachedLevel;
			} else {
				throw MachineIdUtil.runtimeCheckError("ConfigCheck");
			}
		}
	}

	public LicenseChecker45() {
		super(null);
	}
}
