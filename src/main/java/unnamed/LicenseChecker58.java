/*
 * Checks a license file in the configuration bill directory. Its last line is read as a decimal
 * BigInteger, passed through ModPowCipher10.encrypt and turned back into text whose dash-separated
 * fields hold the values checked. checkLicense requires that text to contain an encoded value of
 * the total size of the files accepted by XmlFileFilter26, plus a true flag for the current
 * database type, and then caches success in a static flag. verifyLicense maps the part before the
 * first dash to a number through limitForType and caches it. Both caches are static, so every
 * instance shares them.
 */
package unnamed;

import com.vellelia.myerp.billmeta.EnumDBType;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.mid.BKMSysBase.SysFileBank;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

import java.io.File;
import java.math.BigInteger;

public final class LicenseChecker58 extends LicenseChecker63 {
	private static boolean licensed5;
	private static int cachedConfigValue;
	static {
		licensed5 = false;
		// The value -999 marks that nothing is cached yet; verifyLicense treats any value of -1 or
		// above as cached.
		cachedConfigValue = -999;
	}

	public LicenseChecker58() {
		super(null);
	}

	@Override
	public final int limitForType(String type) {
		// A type starting with H has its characters at indexes 1 to 3 decoded by decodeBase34, so
		// it needs at least four characters; any other type gives 0.
		if (type.startsWith("H")) {
			String str = type.substring(1, 4);
			int num = NumericCodec.decodeBase34(str);
			return num;
		}
		return 0;
	}

	public final boolean checkLicense(MBillContext mbillcontext) {
		File file = new File(SysFileBank.getConfigBillDirectory("") + File.separator + "yigo.lic");
		// The file's existence is checked before the cached flag, so a missing file fails the
		// check even after an earlier success.
		if (!file.exists())
			return false;
		if (licensed5)
			return true;
		String encryptedLine = readLastLine(file);
		BigInteger encryptedBig = new BigInteger(encryptedLine);
		BigInteger decryptedBig = ModPowCipher10.encrypt(encryptedBig);
		String decryptedText = NumericCodec.bigIntegerToString(decryptedBig);
		String billMetaHash = "";
		File sourceRoot = SysFileBank.getConfigBillDirectory("");
		if (sourceRoot != null && sourceRoot.exists()) {
			File billFiles[] = sourceRoot.listFiles(new XmlFileFilter26(this));
			// Only regular files count toward the total; directories are skipped.
			long totalSourceSize = 0L;
			File fileArray[] = billFiles;
			int len = fileArray.length;
			for (int i = 0; i < len; i++) {
				File billFile = fileArray[i];
				if (billFile.isFile())
					totalSourceSize += billFile.length();
			}

			String combinedBmText = VariantConvertor.toString(Long.valueOf(totalSourceSize));
			billMetaHash = NumericCodec.encodeHexBlocks(NumericCodec.securityHash(combinedBmText));
		}
		if (!decryptedText.contains(billMetaHash))
			return false;
		int dbType = mbillcontext.getDBType();
		// Fields 2 to 6 are the flags for database types 0, 1, 2, 3 and 5. Any other type leaves
		// limitForDB false and so ends in the exception below.
		String[] dbFlags = decryptedText.split("-");
		boolean limitForDB = false;
		switch (dbType) {
		case 0:
			limitForDB = VariantConvertor.toBoolean(dbFlags[2]);
			break;

		case 1:
			limitForDB = VariantConvertor.toBoolean(dbFlags[3]);
			break;

		case 2:
			limitForDB = VariantConvertor.toBoolean(dbFlags[4]);
			break;

		case 3:
			limitForDB = VariantConvertor.toBoolean(dbFlags[5]);
			break;

		case 5:
			limitForDB = VariantConvertor.toBoolean(dbFlags[6]);
			break;

		default:
			break;
		}
		// A false flag throws an error naming the database type instead of returning false; on
		// success the flag lets later calls skip the decoding.
		if (!limitForDB)
			throw HostIdentifier.errorWithDetail(EnumDBType.parse(dbType).toString());
		else {
			licensed5 = true;
			return true;
		}
	}

	/**
	 * 读取许可文件中"-"之前的前缀并缓存换算后的值
	 */
	@Override
	public final int verifyLicense(MBillContext mbillcontext) {
		if (cachedConfigValue >= -1) {
			return cachedConfigValue;
		} else {
			File file = new File(SysFileBank.getConfigBillDirectory("") + File.separator + "yigo.lic");
			if (!file.exists()) {
				throw HostIdentifier.errorWithCode("not find config lic.");
			} else {
				String enStr = readLastLine(file);
				BigInteger enBigInt = new BigInteger(enStr);
				BigInteger unEnyBigInt = ModPowCipher10.encrypt(enBigInt);
				String unEncryStr = NumericCodec.bigIntegerToString(unEnyBigInt);
				// Text without a dash is rejected. Otherwise the prefix, such as H followed by
				// three characters, becomes the cached limit; a prefix not starting with H caches
				// 0.
				int i = unEncryStr.indexOf("-");
				if (i < 0) {
					throw HostIdentifier.errorWithCode("ConfigCheck");
				} else {
					cachedConfigValue = limitForType(unEncryStr.substring(0, i));
					return cachedConfigValue;
				}
			}
		}
	}
}
