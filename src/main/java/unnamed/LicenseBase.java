package unnamed;

import com.vellelia.myerp.mid.BillMidLib.MBillContext;

/**
 * Base of the registration-table license check: the license manager's level and limit checks.
 * With a null context the license is read when it is first verified.
 */
public abstract class LicenseBase extends LicenseManager2 {

	protected LicenseBase(MBillContext ctx) {
		super(ctx);
	}
}
