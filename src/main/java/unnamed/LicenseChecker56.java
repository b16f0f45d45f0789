/*
 * Checks a yigo.lic file in the config bill directory. Both public checks read the file's last
 * line as a decimal number, pass it through RsaEncryptor7.encrypt and turn the result into text.
 * verifyLicense parses a license type from the text before the first dash. countRecords requires a
 * hash of the total size of the filtered files in that directory to appear in the text, then reads
 * a flag for the current database type. Both results are cached in static fields shared by all
 * instances.
 */
package unnamed;

import com.vellelia.myerp.billmeta.EnumDBType;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.mid.BKMSysBase.SysFileBank;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

import java.io.File;
import java.math.BigInteger;

public final class LicenseChecker56 extends LicenseChecker53  {
    private static boolean LICENSE_RESULT = false;
    /**
     * -999 means not loaded yet; verifyLicense recomputes for as long as the value stays below -1.
     */
    private static int LICENSE_VALUE = -999;

    public LicenseChecker56() {
        super(null);
    }
    
	@Override
	public final int parseLicenseType(String key) {
		// Only keys starting with "H" and at least four characters long are parsed, using the
		// three characters after the H; any other key gives 0.
		if(key.startsWith("H")) {
			return LicenseStringCodec.parseBase34Int(key.substring(1, 4));
		}
		return 0;
	}
	
	
	public final boolean countRecords(MBillContext aCtx) {
		File liceseFile = null;
		liceseFile = new File(SysFileBank.getConfigBillDirectory("") + File.separator + "yigo.lic");

		// A missing file returns false and caches nothing, so the next call checks again.
		if (liceseFile.exists()) {
			if (LICENSE_RESULT)
				return true;

			String aLicese = readLastLine(liceseFile);
			String aLiceseAuthSafe =  LicenseStringCodec.bigIntegerToString( RsaEncryptor7.encrypt(new BigInteger(aLicese) ));
            String aLocalLicenseSafe = "";
            File uploadDirectory=SysFileBank.getConfigBillDirectory("");
            if (uploadDirectory != null && uploadDirectory.exists()) {
                long total = 0L;

                File[] files = uploadDirectory.listFiles(new XmlFileFilter27(this));
                int count = files.length;

                for(int i = 0; i < count; ++i) {
                    File filePath = files[i];
                    if (filePath.isFile()) {
                        total += filePath.length();
                    }
                }

                aLocalLicenseSafe = LicenseStringCodec.encodeHexGroups(LicenseStringCodec.securityHash(VariantConvertor.toString(total)));
            }

            if (aLiceseAuthSafe.contains(aLocalLicenseSafe)) {
                int dbType = aCtx.getDBType();
                // Database types 0 to 3 read dash-separated parts 2 to 5, and type 5 reads part 6.
                // Any other type leaves rt false; for example, type 4 leads to the error below.
                String[] parts = aLiceseAuthSafe.split("-");
                boolean rt = false;
                switch (dbType) {
                    case 0:
                        rt = VariantConvertor.toBoolean(parts[2]);
                        break;
                    case 1:
                        rt = VariantConvertor.toBoolean(parts[3]);
                        break;
                    case 2:
                        rt = VariantConvertor.toBoolean(parts[4]);
                        break;
                    case 3:
                        rt = VariantConvertor.toBoolean(parts[5]);
                        break;
                    case 5:
                        rt = VariantConvertor.toBoolean(parts[6]);
                }

                // A false flag throws an error that names the database type, rather than returning
                // false; only a true flag is cached.
                if (!rt) {
                    throw MachineIdentity.detailError(EnumDBType.parse(dbType).toString());
                } else {
                    LICENSE_RESULT = true;
                    return true;
                }
            }
        }

        return false;
    }

	 @Override
	 public final int verifyLicense(MBillContext context) {
		 if (LICENSE_VALUE < -1) {
			 
			 File licenseFile = null;
			 licenseFile = new File(SysFileBank.getConfigBillDirectory("") + File.separator + "yigo.lic");
	            if (!licenseFile.exists()) {
	                throw MachineIdentity.decodeError("not find config lic.");
	            }

	            String licenseText = readLastLine(licenseFile);
	            BigInteger decrypted = RsaEncryptor7.encrypt(new BigInteger(licenseText));
	            String aLicense = LicenseStringCodec.bigIntegerToString(decrypted);
	            int dashIndex = aLicense.indexOf("-");
	            
	            // Text with no dash is rejected before any type is parsed, and LICENSE_VALUE stays
	            // unset.
	            if(dashIndex<0) {
	            	throw MachineIdentity.decodeError("ConfigCheck");
	            }
	            LICENSE_VALUE = parseLicenseType(aLicense.substring(0, dashIndex));
	        }

	        return LICENSE_VALUE;
	    }
}
