package unnamed;

import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

/**
 * Licence check of the licence guard (LicenseGuard12): the licence file check of
 * LicenseChecker38, with verifyLicense giving the licence level, isAllowed deciding whether use is permitted and isUnionLicense telling a "U" edition.
 * Subclasses change the check by overriding these.
 */
public class RegistrationChecker extends LicenseChecker38 {
	boolean restricted = false;

	public RegistrationChecker(MBillContext billContext) {
		super(billContext);
	}

	@Override
	public int getLicenseLevel(String licenseType) {
		int level = super.getLicenseLevel(licenseType);
		this.restricted = this.hasFullLicense;
		return level;
	}

	public boolean isAllowed(MBillContext billContext) {
		return super.isWithinRecordLimit(billContext);
	}

	@Override
	public boolean isWithinRecordLimit(MBillContext billContext) {
		return this.isAllowed(billContext);
	}

	/**
	 * True when the licence file of this server holds a "U" (unlimited) edition.
	 */
	public boolean isUnionLicense(MBillContext billContext) {
		String type = this.licenseType;
		if (StringUtil.isBlankOrNull(type)) {
			type = new LicenseChecker38(billContext).licenseType;
		}
		return type != null && type.startsWith("U");
	}
}
