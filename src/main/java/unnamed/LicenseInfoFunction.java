/*
 * Mid-tier function that builds an HTML license summary from DogLicense, showing the identifier,
 * the user count and the hardware number. It uses trial wording when isDogEnabled is true and
 * licensed wording otherwise, and returns an empty string when no dog file is present.
 */
package unnamed;

import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.BillMidLib.MidFunction;
import com.vellelia.myerp.mid.IMidFunctionImpl;

public final class LicenseInfoFunction implements IMidFunctionImpl {
	private LicenseInfoFunction(MidFunction func) {
	}

	@Override
	public final Object eval(MBillContext ctx, String expr, Object[] args) {
		String ret = "";
		if (DogLicense.isDogFilePresent()) {
			boolean enabled = DogLicense.isDogEnabled();
			if (enabled) {
				// A level of -1 shows the count with a "(*)" suffix instead of the level; for
				// example, a count of 5 prints "5(*)".
				ret = "<html>本软件尚未正式授权" + DogLicense.getDogIdentifier() + "<br>试用用户数:"
						+ (DogLicense.getDogLevel() == -1 ? DogLicense.getDogCount() + "(*)" : Integer.valueOf(DogLicense.getDogLevel()))
						+ "<br>硬件号:ACME" + DogLicense.getDogSerial() + "</html>";
			} else {
				ret = "<html>本软件已正式授权给" + DogLicense.getDogIdentifier() + "<br>注册用户数:"
						+ (DogLicense.getDogLevel() == -1 ? DogLicense.getDogCount() + "(*)" : Integer.valueOf(DogLicense.getDogLevel()))
						+ "<br>硬件号:ACME" + DogLicense.getDogSerial() + "</html>";
			}
		}

		return ret;
	}

	public LicenseInfoFunction(MidFunction func, byte b) {
		this(func);
	}
}
