/*
 * License checks based on the last line of a license file in the config bill directory. That line
 * is parsed as a BigInteger, passed through RsaEncryptor6.encrypt and turned into text by
 * Base34Codec. verifyLicense requires the text to contain a digest of the total size of the files
 * accepted by XmlFileFilter31, plus a true flag for the context's database type. checkLicense
 * parses a level from the text before the first '-'. Both results are cached in static fields
 * shared by all instances.
 */
package unnamed;

import com.vellelia.myerp.billmeta.EnumDBType;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.mid.BKMSysBase.SysFileBank;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

import java.io.File;
import java.math.BigInteger;

public final class LicenseChecker15 extends LicenseChecker88
{
	/**
	 * Once set, verifyLicense returns true without rereading anything, as long as the license file
	 * still exists.
	 */
	private static boolean licensed2 = false;
	/**
	 * Any value below -1 means the limit has not been computed yet. After the first successful
	 * checkLicense call, the parsed level is returned without reading the file again.
	 */
	private static int cachedLimit = -999;
	
	public LicenseChecker15()
	{
		super(null);
	}
	
	@Override
	public final int parseLicenseLevel(String licenseString)
	{
		// Only text starting with "H" carries a level, held in the three characters after it. Any
		// other prefix yields level 0.
		if (licenseString.startsWith("H"))
		{
			String levelString = licenseString.substring(1, 4);
			int level = Base34Codec.decodeToInt(levelString);
			return level;
		}
		return 0;
	}
	
	public final boolean verifyLicense(MBillContext context)
	{
		File configDir = SysFileBank.getConfigBillDirectory("");
		File configFile = new File(configDir + File.separator + "yigo.lic");
		if (configFile.exists())
		{
			if (licensed2)
			{
				return true;
			}
			
			String configStr = readLastLine(configFile);
			
			BigInteger decryptPrivateKey = RsaEncryptor6.encrypt(new BigInteger(configStr));
			
			String decryptStr = Base34Codec.bigIntegerToText(decryptPrivateKey);
			
			//验证是否已配置
			String configDigest = "";
			File configBillDir = SysFileBank.getConfigBillDirectory("");
			if (configBillDir != null && configBillDir.exists())
			{
				File[] listFiles = configBillDir.listFiles(new XmlFileFilter31(this));
				long filesLength = 0;
				for (File file : listFiles)
				{
					if (file.isFile())
					{
						// Only regular files returned by the filter add to the total, so
						// directories matched by it are ignored.
						filesLength += file.length();
					}
				}
				
				// The digest is derived from the decimal text of the summed file sizes, so adding,
				// removing or resizing a matching file changes it.
				String hashCode16 = Base34Codec.hashToHex(VariantConvertor.toString(filesLength));
				configDigest = Base34Codec.encodeHexGroups(hashCode16);
			}
			
			if (decryptStr.contains(configDigest))
			{
				// 再看数据库配置
				int dbType = context.getDBType();
				// Within the '-'-separated text, database types 0, 1, 2, 3 and 5 read parts 2, 3,
				// 4, 5 and 6. Any other type keeps the flag false and fails below.
				String[] decryptStrs = decryptStr.split("-");
				boolean dbVerified = false;
				// each database type has its own flag in the license text
				switch (dbType)
				{
					case 0:
						dbVerified = VariantConvertor.toBoolean(decryptStrs[2]);
					break;
					case 1:
						dbVerified = VariantConvertor.toBoolean(decryptStrs[3]);
					break;
					case 2:
						dbVerified = VariantConvertor.toBoolean(decryptStrs[4]);
					break;
					case 3:
						dbVerified = VariantConvertor.toBoolean(decryptStrs[5]);
					break;
					case 5:
						dbVerified = VariantConvertor.toBoolean(decryptStrs[6]);
					break;
					default:
						break;
				}
				if (!dbVerified)
				{
					// A database type without a true flag raises an error naming the type instead
					// of returning false.
					throw MachineLicenseUtil.createMessageError(EnumDBType.parse(dbType).toString());
				}
				licensed2 = true;
				return true;
			}
		}
		return false;
		
	}
	
	@Override
	public final int checkLicense(MBillContext context)
	{
		if (cachedLimit < -1)
		{
			File configDir = SysFileBank.getConfigBillDirectory("");
			File configFile = new File(configDir + File.separator + "yigo.lic");
			if (configFile.exists())
			{
				String configStr = readLastLine(configFile);
				
				BigInteger decryptPrivateKey = RsaEncryptor6.encrypt(new BigInteger(configStr));
				
				String decryptStr = Base34Codec.bigIntegerToText(decryptPrivateKey);
				
				// The level part ends at the first '-', and text without a dash is reported as a
				// decrypt error.
				int len = decryptStr.indexOf("-");
				
				if (len < 0)
				{
					throw MachineLicenseUtil.createDecryptError("ConfigCheck");
				}
				
				cachedLimit = parseLicenseLevel(decryptStr.substring(0, len));
			}
			else
			{
				// Unlike verifyLicense, a missing license file here throws instead of returning a
				// value.
				throw MachineLicenseUtil.createDecryptError("not find config lic.");
			}
		}
		return cachedLimit;
	}
}
