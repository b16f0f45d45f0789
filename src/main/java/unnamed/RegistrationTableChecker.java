package unnamed;

import com.vellelia.myerp.mid.BillMidLib.MBillContext;

/**
 * Registration check for databases with an s_Registration table: the level and the permission
 * come from the registration row, as LicenseChecker16 checks them.
 */
public final class RegistrationTableChecker extends RegistrationChecker {
	private final LicenseChecker16 check = new LicenseChecker16();

	public RegistrationTableChecker() {
		super(null);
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
