/*
 * Checks the configuration license. Both checks read the last line of the license file in the
 * config bill directory and turn it, through ModPowTransform and Base34Codec14, into
 * dash-separated text. Their results are cached in static fields shared by all instances.
 */
package unnamed;

import com.vellelia.myerp.billmeta.EnumDBType;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.mid.BKMSysBase.SysFileBank;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

import java.io.File;
import java.math.BigInteger;

/**
 * 配置License校验器
 * 
 */
public final class LicenseChecker43 extends LicenseChecker11 {
	
	private static boolean licensed = false;
	/**
	 * Values below -1 mean verify has not run yet; after one run, the parsed limit is returned
	 * without rereading the file.
	 */
	private static int checkedLimit = -999;

	public LicenseChecker43() {
		super(null);
	}
	
	/**
	 * 解析授权码限制数量
	 */
	@Override
	public final int parseCodeLimit(String code) {
		// Only codes that start with H carry a limit, read in base 34 from the three characters
		// after the H, so such codes need at least four characters; any other code yields 0.
		int codeLimit = 0;
		if (code.startsWith("H")) {
			String codeLimitStr = code.substring(1, 4);
			codeLimit = Base34Codec14.decodeBase34(codeLimitStr);			
		}
		return codeLimit;
	}
	

	public final boolean countBillRows(MBillContext ctx) {
		File bkmLicenseFile = new File(SysFileBank.getConfigBillDirectory("") + File.separator + "yigo.lic");
		// Checked before the cache, so a missing file gives false even after an earlier success.
		if (!bkmLicenseFile.exists()) {
			return false;
		}
		
		if (licensed) {
			return true;
		}
		
		String ed = readLastLine(bkmLicenseFile);
		BigInteger d1 = ModPowTransform.transform(new BigInteger(ed));
		String d2 = Base34Codec14.bigIntegerToText(d1);
		String hash2 = "";
		File xmlDir = SysFileBank.getConfigBillDirectory("");
		if (xmlDir != null && xmlDir.exists()) {
			File[] xmlFiles = xmlDir.listFiles(new XmlFileFilter(this));
			long length = 0;
			for (File file : xmlFiles) {
				if (file.isFile()) {
					length += file.length();
				}
			}
			// The total byte size of the XML files, encoded, must appear in the decoded text
			// before the database check runs.
			hash2 = Base34Codec14.compressHexId(Base34Codec14.toSecurityHex(VariantConvertor.toString(length)));
		}
		
		if (d2.contains(hash2)) {
			int dbtype = ctx.getDBType();
			boolean dbLicensed = false;
			String[] ds2 = d2.split("-");
			// Fields 2 to 6 flag database types 0, 1, 2, 3 and 5; any other type stays unlicensed
			// and throws.
			switch (dbtype) {
				case 0:
					dbLicensed = VariantConvertor.toBoolean(ds2[2]);
					break;
				case 1:
					dbLicensed = VariantConvertor.toBoolean(ds2[3]);
					break;
				case 2:
					dbLicensed = VariantConvertor.toBoolean(ds2[4]);
					break;
				case 3:
					dbLicensed = VariantConvertor.toBoolean(ds2[5]);
					break;
				case 5:
					dbLicensed = VariantConvertor.toBoolean(ds2[6]);
					break;
				default:
					break;
			}
			if (!dbLicensed) {
				throw MachineCodeUtil.checkFailedError(EnumDBType.parse(dbtype).toString());
			}
			licensed = true;
			return true;
		}
		return false;
	}
	

	@Override
	public final int verify(MBillContext ctx) {
		if (checkedLimit < -1) {
			File bkmLicenseFile = new File(SysFileBank.getConfigBillDirectory("") + File.separator + "yigo.lic");
			if (!bkmLicenseFile.exists()) {
				throw MachineCodeUtil.decryptFailedError("not find config lic.");
			}
			
			String ed = readLastLine(bkmLicenseFile);
			BigInteger d1 = ModPowTransform.transform(new BigInteger(ed));
			String d2 = Base34Codec14.bigIntegerToText(d1);
			
			int minusIndex = d2.indexOf("-");
			if (minusIndex < 0) {
				throw MachineCodeUtil.decryptFailedError("ConfigCheck");
			}

			// The limit comes from the first dash-separated field; text with no dash throws
			// instead.
			checkedLimit = parseCodeLimit(d2.substring(0, minusIndex));
		}
		return checkedLimit;
	}

}
