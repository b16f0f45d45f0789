/*
 * Validates a license file kept in the config bill directory, whose last line is a decimal number
 * that LicenseCipher decrypts into dash-separated UTF-8 text. checkLicense requires that text to
 * contain a code derived from the total size of the directory's filtered files, plus a true flag
 * for the current database type, and then caches success. verifyLicense parses the leading field
 * into a level once and caches it. Both caches are static, so every instance in the JVM shares
 * them.
 */
package unnamed;

import com.vellelia.myerp.billmeta.EnumDBType;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.mid.BKMSysBase.SysFileBank;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

import java.io.File;
import java.math.BigInteger;

/**
 * 从配置文件获得LIC文件
 * 
 */
public final class FileLicenseChecker  extends LicenseChecker78{
	private static boolean licensed = false;
	private static int configLevel = -999;

	public FileLicenseChecker() {
		super(null);
	}

	@Override
	public final int parseLicenseLevel(String c) {
		// Only H-prefixed values carry a level, read in base 34 from the characters at positions 1
		// to 3; any other value gives 0.
		if (c.startsWith("H")) {
			String level = c.substring(1, 4);
			return BaseCodec.decodeBase34(level);
		}
		return 0;
	}

	/**
	 * 检查config配置文件中的yigo.lic
	 * 
	 * @param context
	 * @return true 通过，false文件不存在或校验失败
	 */
	public final boolean checkLicense(MBillContext context) {
		// 首先确认是否存在 license
		File configDirectory = SysFileBank.getConfigBillDirectory("");
		File licenseFile = new File(configDirectory + File.separator + "yigo.lic");
		// The file must still exist on every call, even after success has been cached.
		if (!licenseFile.exists()) {
			return false;
		}

		// 已校验通过
		if (licensed) {
			return true;
		}

		String licString = readLastLine(licenseFile);
		BigInteger licenseInfo = LicenseCipher.decryptLicenseInfo(new BigInteger(licString));
		String licenseInfoString = BaseCodec.bigIntegerToUtf8(licenseInfo);

		String fileSize = "";
		File dir = SysFileBank.getConfigBillDirectory("");
		if (dir != null && dir.exists()) {
			File[] files = dir.listFiles(new XmlFileFilter4(this));
			long fSize = 0;
			// The sizes of files accepted by XmlFileFilter4 are summed, and the total is turned
			// into text, hashed and compressed into the code the license must contain. Adding,
			// removing or resizing such a file therefore changes the required code.
			for (File file : files) {
				if (file.isFile()) {
					fSize += file.length();
				}
			}
			String sizeCode = VariantConvertor.toString(Long.valueOf(fSize));
			fileSize = BaseCodec.securityHexHash(sizeCode);
			fileSize = BaseCodec.compressHexCode(fileSize);
		}

		if (licenseInfoString.contains(fileSize)) {
			// 对应数据库信息
			int dbType = context.getDBType();
			String[] licInfo = licenseInfoString.split("-");
			boolean allow = false;
			// Database types 0, 1, 2, 3 and 5 map to fields 2 to 6 of the decrypted text; any
			// other type leaves allow false and raises the host mismatch error.
			switch (dbType) {
			case 0:
				allow = VariantConvertor.toBoolean(licInfo[2]);
				break;
			case 1:
				allow = VariantConvertor.toBoolean(licInfo[3]);
				break;
			case 2:
				allow = VariantConvertor.toBoolean(licInfo[4]);
				break;
			case 3:
				allow = VariantConvertor.toBoolean(licInfo[5]);
				break;
			case 5:
				allow = VariantConvertor.toBoolean(licInfo[6]);
				break;
			}
			if (!allow) {
				throw HostIdentity3.createHostMismatchError(EnumDBType.parse(dbType).toString());
			}

			licensed = true;
			return true;
		}

		return false;
	}

	@Override
	public final int verifyLicense(MBillContext context) {
		// -999 marks the level as not yet computed; after the first successful parse, the cached
		// level is returned without reading the file again.
		if (configLevel < -1) {
			// 首先确认是否存在 license
			File configDirectory = SysFileBank.getConfigBillDirectory("");
			File licenseFile = new File(configDirectory + File.separator + "yigo.lic");
			if (!licenseFile.exists()) {
				throw HostIdentity3.createDecryptError("not find config lic.");
			}

			String licString = readLastLine(licenseFile);
			BigInteger licenseInfo = LicenseCipher.decryptLicenseInfo(new BigInteger(licString));
			String licenseInfoString = BaseCodec.bigIntegerToUtf8(licenseInfo);

			int index = licenseInfoString.indexOf("-");
			if (index < 0) {
				throw HostIdentity3.createDecryptError("ConfigCheck");
			}

			// 确认证书的状态级别
			String level = licenseInfoString.substring(0, index);
			configLevel = parseLicenseLevel(level);
		}

		return configLevel;
	}
}
