/*
 * Reads the last line of a license file in the config bill directory, parses it as a decimal
 * BigInteger, passes it through ModPowCodec2.modPow and renders it as hyphen-separated text.
 * checkLicense compares that text with an encoding of the total byte size of the directory's
 * filtered files, then reads a boolean field chosen by database type. verifyLicense takes the
 * first field as the license level. Both methods cache their outcome in static fields, so the
 * cache is shared by every instance for the life of the class.
 */
package unnamed;

import com.vellelia.myerp.billmeta.EnumDBType;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.mid.BKMSysBase.SysFileBank;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

import java.io.File;
import java.math.BigInteger;

public final class ConfigLicenseCheck extends LicenseChecker40{
	private static boolean licensed = false;
	/**
	 * The value -999 means not yet computed: any value below -1 triggers a read, so a stored level
	 * of -1 or more is reused.
	 */
	private static int cachedDbTypeStatus = -999;
	
	public ConfigLicenseCheck() {
		super(null);
	}
	
	@Override
    public final int getLicenseLevel(String key) {
        if (key.startsWith("H")) { //$NON-NLS-1$
            // Takes the three characters after the leading "H": "H0A2-..." parses "0A2" in base
            // 34, and a key shorter than four characters throws StringIndexOutOfBoundsException.
            String str = key.substring(1, 1 /*0+1*/ + 3);
            return BigIntCodec2.parseBase34Int(str);
        } else {
            return 0;
        }
    }

	public final boolean checkLicense(MBillContext ctx) {
	        File file = new File(SysFileBank.getConfigBillDirectory("") + File.separator + "yigo.lic"); //$NON-NLS-1$ //$NON-NLS-2$
	        // The file check runs before the cache, so deleting the file makes later calls return
	        // false even after an earlier success.
	        if (!file.exists()) {
	            return false;
	        }
	        if (licensed) {
	            return true;
	        }
	        String text1 = readLastLine(file);
	        
	        BigInteger pp = ModPowCodec2.modPow(new BigInteger(text1));
	        int dbType = ctx.getDBType();
	        
	        String strPP = BigIntCodec2.bigIntToText(pp);
	        String tmp = "";
			File f = SysFileBank.getConfigBillDirectory("");
			if (f != null && f.exists()) {
				// Only files accepted by XmlFileFilter21 are summed, and the isFile test below
				// skips directories.
				File[] fs = f.listFiles(new XmlFileFilter21(ConfigLicenseCheck.this));
				long length = 0;
				for (File file1 : fs) {
					if (file1.isFile()) {
						length += file1.length();
					}
				}
				tmp = BigIntCodec2.encodeSerialGroups(BigIntCodec2.toSecureHexString(VariantConvertor.toString(length)));
			}
	        if (strPP.contains(tmp)) {
	        	boolean licenseValid = false;
	        	// Database types 0, 1, 2, 3 and 5 read fields 2, 3, 4, 5 and 6; any other type
	        	// leaves licenseValid false and so throws below.
	        	String[] ppArr = strPP.split("-");
	        	
	        	switch(dbType) {
	        	case 0 :
	        		licenseValid = VariantConvertor.toBoolean(ppArr[2]);
	        		break;
	        	case 1 :
	        		licenseValid = VariantConvertor.toBoolean(ppArr[3]);
	        		break;
	        	case 2 :
	        		licenseValid = VariantConvertor.toBoolean(ppArr[4]);
	        		break;
	        	case 3 :
	        		licenseValid = VariantConvertor.toBoolean(ppArr[5]);
	        		break;
	        	case 5 :
	        		licenseValid = VariantConvertor.toBoolean(ppArr[6]);
	        		break;
	        	}
	        	
	        	if(!licenseValid) {
	        		throw HardwareFingerprint.messageErrorWithDetail(EnumDBType.parse(dbType).toString());
	        	}
	        	
	        	licensed = true;
	            return true;
	        }
	        return false;
	}

	@Override
	public final int verifyLicense(MBillContext ctx) {
        int status = -1;
        // The file is read only until a level of -1 or more has been stored.
        if (cachedDbTypeStatus < -1) {
            File file = new File(SysFileBank.getConfigBillDirectory("") + File.separator + "yigo.lic"); //$NON-NLS-1$ //$NON-NLS-2$
            if (!file.exists()) {
                throw HardwareFingerprint.codedMessageErrorWithNumber("not find config lic.");
            }

            String text1 = readLastLine(file);
            
            BigInteger pp = ModPowCodec2.modPow(new BigInteger(text1));

            String strPP = BigIntCodec2.bigIntToText(pp);
            
            int pos = strPP.indexOf("-");//$NON-NLS-1$
            if (pos < 0) {
                throw HardwareFingerprint.codedMessageErrorWithNumber("ConfigCheck");
            }
            
            // The text before the first hyphen is the key that getLicenseLevel parses.
            status = getLicenseLevel(strPP.substring(0, pos));
            cachedDbTypeStatus = status;
        }
        return cachedDbTypeStatus;
    }
}
