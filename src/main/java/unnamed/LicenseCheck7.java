/*
 * Checks the yigo.lic file in the configuration directory. Both checks read its last line as a big
 * integer, pass it through ModPowHelper4.powMod, and turn the result into text with Base34Codec8.
 * checkLicense needs that text to contain an encoding of the total size of the config files
 * accepted by XmlFileFilter24. It also needs a true flag for the current database type, and it
 * then caches success in a static field. verifyLicense caches the level parsed from the text
 * before the first dash.
 */
package unnamed;

import com.vellelia.myerp.billmeta.EnumDBType;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.mid.BKMSysBase.SysFileBank;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

import java.io.File;
import java.math.BigInteger;

public final class LicenseCheck7 extends LicenseManager2 {
	/**
	 * Static, so after one success every instance returns true while the class stays loaded, as
	 * long as the file still exists.
	 */
	private static boolean licenseValid = false;

	public LicenseCheck7() {
		super(null);
	}

	@Override
	public final int getLicenseLevel(String licenseCode) {
		// Only codes starting with H carry a level: characters 1 to 3 are read as base 34. Any
		// other code gives 0, and an H code shorter than four characters throws.
		if (licenseCode.startsWith("H")) {
			String levelCode = licenseCode.substring(1, 4);
			return Base34Codec8.parseBase34(levelCode);
		}
		return 0;
	}

	public final boolean checkLicense(MBillContext ctx) {
		File licFile = new File(SysFileBank.getConfigBillDirectory("") + File.separator + "yigo.lic");
		if (!licFile.exists())
			return false;
		if (licenseValid)
			return true;
		String licenseText = super.readLastLine(licFile);
		BigInteger decoded = ModPowHelper4.powMod(new BigInteger(licenseText));
		String licenseInfo = Base34Codec8.bigIntegerToText(decoded);
		String tmp = "";
		File configDir = SysFileBank.getConfigBillDirectory("");
		if (configDir != null && configDir.exists()) {
			File[] fileList = configDir.listFiles(new XmlFileFilter24(this));
			long totalSize = 0L;
			File[] arr = fileList;
			int len = fileList.length;

			for (int i = 0; i < len; i++) {
				File file = arr[i];
				if (file.isFile())
					totalSize += file.length();
			}
			// The size is summed only over plain files, not directories, and then encoded as text
			// to match against the license content.
			tmp = Base34Codec8.hexToBase34(Base34Codec8.toSecureHex(VariantConvertor.toString(totalSize)));
		}

		// 许可信息须包含配置文件总大小的编码
		if (licenseInfo.contains(tmp)) {
			int dbType = ctx.getDBType();
			String[] arr = licenseInfo.split("-");
			boolean isDBTypeValid = false;
			// Database type codes 0 to 3 and 5 select dash-separated fields 2 to 6 of the license
			// text. Code 4 and unknown codes leave the flag false, which throws the error below.
			switch (dbType) {
			case 0:
				isDBTypeValid = VariantConvertor.toBoolean(arr[2]);
				break;
			case 1:
				isDBTypeValid = VariantConvertor.toBoolean(arr[3]);
				break;
			case 2:
				isDBTypeValid = VariantConvertor.toBoolean(arr[4]);
				break;
			case 3:
				isDBTypeValid = VariantConvertor.toBoolean(arr[5]);
				break;
			case 4:
			default:
				break;
			case 5:
				isDBTypeValid = VariantConvertor.toBoolean(arr[6]);
			}

			if (!isDBTypeValid)
				throw HostIdentity.licenseMessageError(EnumDBType.parse(dbType).toString());
			licenseValid = true;
			return true;
		}
		return false;
	}

	/**
	 * Sentinel below -1 meaning the level has not been read yet.
	 */
	private static int cachedConfigType = -999;

	@Override
	public final int verifyLicense(MBillContext ctx) {
		// Once cached, the file is not read again, so later changes to it are not seen while the
		// class stays loaded.
		if (cachedConfigType < -1) {
			File licFile = new File(SysFileBank.getConfigBillDirectory("") + File.separator + "yigo.lic");
			if (!licFile.exists())
				throw HostIdentity.decodeFailureError("not find config lic.");
			String licenseText = super.readLastLine(licFile);
			BigInteger decoded = ModPowHelper4.powMod(new BigInteger(licenseText));
			String licenseInfo = Base34Codec8.bigIntegerToText(decoded);
			int dashIndex = licenseInfo.indexOf("-");
			if (dashIndex >= 0)
				cachedConfigType = this.getLicenseLevel(licenseInfo.substring(0, dashIndex));
			else
				throw HostIdentity.decodeFailureError("ConfigCheck");
		}
		return cachedConfigType;
	}
}
