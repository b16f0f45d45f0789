package unnamed;

import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

/**
 * Licence check of the licence guard (LicenseGuard13): the licence file check of
 * LicenseChecker38, with checkLicense giving the licence level, levelOf reading the level from a
 * licence type, isAllowed deciding whether use is permitted and isUnlimited telling a "U" edition.
 * Subclasses change the check by overriding these.
 */
public class LicenseChecker68 extends LicenseChecker38 {
	boolean unlimited = false;

	public LicenseChecker68(MBillContext billContext) {
		super(billContext);
	}

	public int checkLicense(MBillContext billContext) {
		return super.verifyLicense(billContext);
	}

	@Override
	public int verifyLicense(MBillContext billContext) {
		return this.checkLicense(billContext);
	}

	public int levelOf(String licenseType) {
		int level = super.getLicenseLevel(licenseType);
		this.unlimited = this.hasFullLicense;
		return level;
	}

	@Override
	public int getLicenseLevel(String licenseType) {
		return this.levelOf(licenseType);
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
	public boolean isUnlimited(MBillContext billContext) {
		String type = this.licenseType;
		if (StringUtil.isBlankOrNull(type)) {
			type = new LicenseChecker38(billContext).licenseType;
		}
		return type != null && type.startsWith("U");
	}
}
