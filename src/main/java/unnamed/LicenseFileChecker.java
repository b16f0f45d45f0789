package unnamed;

import com.vellelia.myerp.mid.BillMidLib.MBillContext;

/**
 * Registration check for an "H" licence in the configuration's yigo.lic file, as LicenseChecker17
 * checks it.
 */
public final class LicenseFileChecker extends RegistrationChecker {
	private final LicenseChecker17 check = new LicenseChecker17();

	public LicenseFileChecker() {
		super(null);
	}

	/**
	 * True when yigo.lic holds a licence for this server and database type.
	 */
	public final boolean checkLicense(MBillContext billContext) {
		return this.check.checkLicense2(billContext);
	}

	@Override
	public final int verifyLicense(MBillContext billContext) {
		int level = this.check.checkLicense(billContext);
		this.restricted = this.check.unlimited;
		return level;
	}

	@Override
	public final boolean isAllowed(MBillContext billContext) {
		return this.check.isAllowed(billContext);
	}
}
