/*
 * Checks a license file named yigo.lic in the config bill directory and caches the results in
 * static fields shared by every instance. checkLicense decodes the file's last line and requires
 * it to contain a value derived from the total size of the files accepted by XmlFileFilter7. It
 * then reads a per-database-type flag from the dash-separated text. verifyLicense decodes the same
 * line and takes the license count from the part before the first dash.
 */
package unnamed;

import com.vellelia.myerp.billmeta.EnumDBType;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.mid.BKMSysBase.SysFileBank;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

import java.io.File;
import java.math.BigInteger;

public final class LicenseChecker9 extends LicenseChecker47 {

	private static boolean licenseVerified = false;
	/**
	 * -999 marks the count as not yet read; any value below -1 makes verifyLicense read the file.
	 */
	private static int licenseCount = -999;

	public LicenseChecker9() {
		super(null);
	}

	@Override
	public final int getLicenseCount(String host_all_mac) {
		// Only input starting with H gives a count: characters 1 to 3 are parsed as base 34,
		// anything else yields 0. An H string shorter than four characters makes substring throw.
		int temp2 = 0;
		if (host_all_mac.startsWith("H")) {
			String temp = host_all_mac.substring(1, 4);
			temp2 = Base34Codec6.parseBase34(temp);
		}
		return temp2;
	}

	public final boolean checkLicense(MBillContext ctx) {
		File f = new File(SysFileBank.getConfigBillDirectory("") + File.separator + "yigo.lic");
		if (f.exists()) {
			// Once a check has passed, later calls return at once as long as the file still
			// exists.
			if (licenseVerified) {
				return true;
			}
			String serverHost = readLastLine(f);
			BigInteger decrypt = RsaCipherInternal.encrypt(new BigInteger(serverHost));
			serverHost = Base34Codec6.bigIntegerToString(decrypt);
			String sumStr = "";
			File configDir = SysFileBank.getConfigBillDirectory("");
			if ((configDir != null) && configDir.exists()) {
				File[] list = configDir.listFiles(new XmlFileFilter7(this));
				long sum = 0;
				// Only plain files are summed, so subdirectories accepted by the filter add
				// nothing.
				for (File temp : list) {
					if (temp.isFile()) {
						sum += temp.length();
					}
				}
				String hexStr = Base34Codec6.hashToHex(VariantConvertor.toString(Long.valueOf(sum)));
				sumStr = Base34Codec6.hexToBase34Chunks(hexStr);
			}
			if (!serverHost.contains(sumStr)) {
				return false;
			}

			int dbType = ctx.getDBType();
			boolean checkLicense = false;
			// The field read depends on the database type: types 0 to 3 read fields 2 to 5 and
			// type 5 reads field 6. Any other type leaves the flag false and so ends in the
			// exception below.
			switch (dbType) {
			case 0:
				checkLicense = VariantConvertor.toBoolean(serverHost.split("-")[2]);
				break;
			case 1:
				checkLicense = VariantConvertor.toBoolean(serverHost.split("-")[3]);
				break;
			case 2:
				checkLicense = VariantConvertor.toBoolean(serverHost.split("-")[4]);
				break;
			case 3:
				checkLicense = VariantConvertor.toBoolean(serverHost.split("-")[5]);
				break;
			case 5:
				checkLicense = VariantConvertor.toBoolean(serverHost.split("-")[6]);
				break;
			default:
				break;
			}

			if (!checkLicense) {
				// A false flag is reported as an exception naming the database type rather than as
				// a false return.
				throw HostKeyUtil.keyVerifyError(EnumDBType.parse(dbType).toString());
			}
			licenseVerified = true;
			return true;
		}
		return false;
	}

	@Override
	public final int verifyLicense(MBillContext ctx) {
		if (licenseCount < -1) {
			File f = new File(SysFileBank.getConfigBillDirectory("") + File.separator + "yigo.lic");
			if (!f.exists()) {
				throw HostKeyUtil.keyParseError("not find config lic.");
			}
			String temp = readLastLine(f);
			BigInteger decrypt = RsaCipherInternal.encrypt(new BigInteger(temp));
			temp = Base34Codec6.bigIntegerToString(decrypt);
			// No dash in the decoded text means the count field cannot be found.
			int split = temp.indexOf("-");
			if (split < 0) {
				throw HostKeyUtil.keyParseError("ConfigCheck");
			}
			licenseCount = this.getLicenseCount(temp.substring(0, split));
		}
		return licenseCount;
	}
}
