/*
 * Checks a license file in the configuration bill directory. The last line is read as a big
 * integer, transformed by RsaCipher5 and turned into dash-separated text by Base34Codec4.
 * checkLicense returns a level from the first field. checkCustomerUseCount matches the text
 * against a digest of the configuration files' total size and reads a per-database flag. Both
 * results are cached in static fields.
 */
package unnamed;

import com.vellelia.myerp.billmeta.EnumDBType;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.mid.BKMSysBase.SysFileBank;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

import java.io.File;
import java.math.BigInteger;

public final class LicenseChecker44 extends LicenseCheck4{
	private static boolean licenseValid = false;
	/**
	 * -999 marks the level as not yet read; any value below -1 makes checkLicense read the file.
	 */
	private static int licenseCache = -999;

	public LicenseChecker44() {
		super(null);
	}

	@Override
	public final int parseLicenseLevel(String licenseString) {
		// Only text starting with H yields a level, which is base-34 decoded from characters 1 to
		// 3, so the text needs at least four characters. Any other text gives 0.
		if (licenseString.startsWith("H")) {
			String level = licenseString.substring(1, 4);
			int lvl = Base34Codec4.base34ToInt(level);
			return lvl;
		}else{
			return 0;
		}
	}
	
	public final boolean checkCustomerUseCount(MBillContext ctx) {
		
		//验证注册信息, 成功返回true
		
		File cfg = new File(SysFileBank.getConfigBillDirectory("") + File.separator + "yigo.lic");
		
		// The file check runs before the cached result, so removing the file makes later calls
		// return false.
		if (!cfg.exists()) {
			return false;
		}
		
		if (licenseValid) {
			return true;
		}
		
		String lic = readLastLine(cfg);
		
		BigInteger bi = RsaCipher5.transform(new BigInteger(lic));
		
		String licTxt = Base34Codec4.bigIntegerToText(bi); //解开lic, 还原为源明文
		
		String currentCheck = "";
		
		File dir = SysFileBank.getConfigBillDirectory("");
		
		if (dir != null && dir.exists()) {
			File[] list = dir.listFiles(new XmlFileFilter30(this));
			long fileLength = 0;
			// For example, two accepted files of 100 and 250 bytes give 350. The digest of that
			// number, in base-34 digits, must appear in the license text.
			for (File item : list) {
				if (item.isFile()) {
					fileLength += item.length();
				}
			}
			String mixString = VariantConvertor.toString(Long.valueOf(fileLength));
			String hashText = Base34Codec4.securityHexDigest(mixString);
			currentCheck = Base34Codec4.hexToBase34Digits(hashText);
		}
		
		if (!licTxt.contains(currentCheck)) {
			return false;
		} else {
			int db = ctx.getDBType();
			
			// 按数据库类型取授权标志
			boolean canUse = false;
			String[] array = licTxt.split("-");
			// Database types 0 to 3 read fields 2 to 5 and type 5 reads field 6. Any other type
			// leaves canUse false and is rejected below.
			switch (db) {
			case 0:
				canUse = VariantConvertor.toBoolean(array[2]);
				break;
			case 1:
				canUse = VariantConvertor.toBoolean(array[3]);
				break;
			case 2:
				canUse = VariantConvertor.toBoolean(array[4]);
				break;
			case 3:
				canUse = VariantConvertor.toBoolean(array[5]);
				break;
			case 5:
				canUse = VariantConvertor.toBoolean(array[6]);
				break;
			}
			
			if (!canUse) {
				throw MachineIdentifier2.createDetailedError(EnumDBType.parse(db).toString());
			}
			
			licenseValid = true;
			return true;
		}
	}

	@Override
	public final int checkLicense(MBillContext ctx){
		if (licenseCache < -1) {
			File cfg = new File(SysFileBank.getConfigBillDirectory("") + File.separator + "yigo.lic");
			if (cfg.exists()) {
				String lic = readLastLine(cfg);
				BigInteger bi = RsaCipher5.transform(new BigInteger(lic));
				String licTxt = Base34Codec4.bigIntegerToText(bi);
				int pos = licTxt.indexOf("-");
				if(pos >= 0){
					licenseCache = parseLicenseLevel(licTxt.substring(0, pos));
				}else{
					throw MachineIdentifier2.createDecodeError("ConfigCheck");
				}
			} else {
				throw MachineIdentifier2.createDecodeError("not find config lic.");
			}
		}
		return licenseCache;
	}
}
