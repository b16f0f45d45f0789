package unnamed;

import com.vellelia.myerp.billmeta.EnumDBType;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.mid.BKMSysBase.SysFileBank;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

import java.io.File;
import java.math.BigInteger;

/**
 * Checks the config licence file yigo.lic: its decoded text must carry the code of the total size
 * of the config files and allow the database type. Both results are kept in static fields, so all
 * instances share them for the life of the JVM.
 */
public final class LicenseVerifier3 extends LicenseChecker81 {
	private static boolean licensed = false;
	private static int cachedLevel = -999;

	public LicenseVerifier3() {
		super(null);
	}

	@Override
	public final int getLicenseLimit(String key) {
		// Only keys starting with "H" have a level, in the three characters after the prefix.
		if (key.startsWith("H")) {
			return NumberCodec2.decodeBase34(key.substring(1, 4));
		}
		return 0;
	}

	public final boolean checkLicense(MBillContext ctx) {
		File file = new File(SysFileBank.getConfigBillDirectory("") + File.separator + "yigo.lic");
		if (!file.exists()) {
			return false;
		}
		if (licensed) {
			return true;
		}
		String text = NumberCodec2.toUtf8String(RsaUtil4.encrypt(new BigInteger(readLastLine(file))));
		int dbType = ctx.getDBType();
		String sizeCode = "";
		File dir = SysFileBank.getConfigBillDirectory("");
		if (dir != null && dir.exists()) {
			File[] files = dir.listFiles(new XmlFileFilter16(this));
			long length = 0;
			for (File f : files) {
				if (f.isFile()) {
					length += f.length();
				}
			}
			sizeCode = NumberCodec2.encodeHexBlocks(NumberCodec2.toSecureHexHash(VariantConvertor.toString(length)));
		}
		if (!text.contains(sizeCode)) {
			return false;
		}
		// Fields 2 to 6 of the dash-separated text allow database types 0, 1, 2, 3 and 5.
		String[] parts = text.split("-");
		boolean allowed = false;
		switch (dbType) {
		case 0:
			allowed = VariantConvertor.toBoolean(parts[2]);
			break;
		case 1:
			allowed = VariantConvertor.toBoolean(parts[3]);
			break;
		case 2:
			allowed = VariantConvertor.toBoolean(parts[4]);
			break;
		case 3:
			allowed = VariantConvertor.toBoolean(parts[5]);
			break;
		case 5:
			allowed = VariantConvertor.toBoolean(parts[6]);
			break;
		}
		if (!allowed) {
			throw MachineIdUtil3.licenseDetailError(EnumDBType.parse(dbType).toString());
		}
		licensed = true;
		return true;
	}

	@Override
	public final int verifyLicense(MBillContext ctx) {
		if (cachedLevel < -1) {
			File file = new File(SysFileBank.getConfigBillDirectory("") + File.separator + "yigo.lic");
			if (!file.exists()) {
				throw MachineIdUtil3.licenseValueError("not find config lic.");
			}
			String text = NumberCodec2.toUtf8String(RsaUtil4.encrypt(new BigInteger(readLastLine(file))));
			int pos = text.indexOf("-");
			if (pos < 0) {
				throw MachineIdUtil3.licenseValueError("ConfigCheck");
			}
			cachedLevel = getLicenseLimit(text.substring(0, pos));
		}
		return cachedLevel;
	}
}
