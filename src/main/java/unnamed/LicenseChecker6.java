/*
 * License check that reads the last line of a license file in the config bill directory, decrypts
 * it as a big integer and turns it into text. checkLicense requires that text to contain a digest
 * of the total size of the files accepted by XmlFileFilter8 in that directory. It then reads the
 * flag for the current database type. verify derives a type code from the text before the first
 * dash. Both keep their result in static fields, so later calls in the process skip this work.
 */
package unnamed;

import com.vellelia.myerp.billmeta.EnumDBType;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.mid.BKMSysBase.SysFileBank;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

import java.io.File;
import java.math.BigInteger;

public final class LicenseChecker6 extends LicenseChecker54 {

	/**
	 * A value below -1 means not yet computed; verify fills it once.
	 */
	private static int value = -999;
	private static boolean checked = false;

	public LicenseChecker6() {
		super(null);
	}

	public int getTypeCode(String key) {
		// Only keys starting with H carry a code: characters 1 to 3 are parsed as base 34. Any
		// other key gives 0.
		if (key.startsWith("H")) {
			String license = key.substring(1, 4);
			return Base34Codec9.parseBase34(license);
		}
		return 0;
	}

	public boolean checkLicense(MBillContext mc) {
		File f = new File(SysFileBank.getConfigBillDirectory("") + File.separator + "yigo.lic");
		if (f.exists()) {
			// Once one check has passed, later calls only test that the file still exists.
			if (checked) {
				return true;
			}
			String key = this.readLastLine(f);
			BigInteger bi = LicenseDecryptor.decrypt(new BigInteger(key));
			key = Base34Codec9.bigIntegerToText(bi);
			String md = "";
			File dir = SysFileBank.getConfigBillDirectory("");
			if (dir != null && dir.exists()) {
				File[] files = dir.listFiles(new XmlFileFilter8(this));
				// Only the summed length feeds the digest, so it depends on total size, not file
				// contents.
				long len = 0;
				for (File file : files) {
					if (file.isFile()) {
						len += file.length();
					}
				}
				md = Base34Codec9.securityHex(VariantConvertor.toString(len));
				md = Base34Codec9.hexBlocksToBase34(md);
			}
			if (key.contains(md)) {
				String key2 = key;
				int dbType = mc.getDBType();
				boolean check = false;
				// Fields are dash separated. Database codes 0, 1, 2, 3 and 5 read positions 2 to
				// 6. Any other code leaves check false.
				String[] cells = key2.split("-");
				// each supported database type code has its own flag in the license
				switch (dbType) {
				case 0: {
					check = VariantConvertor.toBoolean(cells[2]);
					break;
				}
				case 1: {
					check = VariantConvertor.toBoolean(cells[3]);
					break;
				}
				case 2: {
					check = VariantConvertor.toBoolean(cells[4]);
					break;
				}
				case 3: {
					check = VariantConvertor.toBoolean(cells[5]);
					break;
				}
				case 5: {
					check = VariantConvertor.toBoolean(cells[6]);
					break;
				}
				}
				if (!check) {
					// An unflagged or unsupported database type throws instead of returning false.
					throw LicenseUtil3.licenseHostError(EnumDBType.parse(dbType).toString());
				}
				checked = true;
				return true;
			}
		}
		// A missing file, or a digest not found in the key, gives false.
		return false;
	}

	public int verify(MBillContext mc) {
		if (value < -1) {
			File f = new File(SysFileBank.getConfigBillDirectory("") + File.separator + "yigo.lic");
			if (!f.exists()) {
				throw LicenseUtil3.keyParseError("not find config lic.");
			}
			String key = this.readLastLine(f);
			BigInteger bi = LicenseDecryptor.decrypt(new BigInteger(key));
			key = Base34Codec9.bigIntegerToText(bi);
			int pos = key.indexOf("-");
			if (pos < 0) {
				throw LicenseUtil3.keyParseError("ConfigCheck");
			} else {
				String prefix = key.substring(0, pos);
				value = this.getTypeCode(prefix);
			}
		}
		return value;
	}
}
