/*
 * Orders bill form controls by ascending tab order; an element that is not an IBillFormControl
 * throws ClassCastException.
 */
package unnamed;

import com.vellelia.myerp.billform.intf.IBillFormControl;

import java.util.Comparator;

public final class TabOrderComparator implements Comparator {
	@Override
	public final int compare(Object o1, Object o2) {
		IBillFormControl c1 = (IBillFormControl)o1;
		IBillFormControl c2 = (IBillFormControl)o2;
		// Comparing the values rather than subtracting them cannot overflow; equal tab orders give
		// 0.
		int i = Integer.valueOf(c1.getTabOrder()).compareTo(Integer.valueOf(c2.getTabOrder()));
		return i;
	}
}
