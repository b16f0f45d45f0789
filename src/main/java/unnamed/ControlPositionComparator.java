package unnamed;

import com.vellelia.myerp.billform.intf.IBillFormControl;

import java.util.Comparator;

/**
 * Orders form controls by position: row (top) first, then column (left).
 */
public class ControlPositionComparator implements Comparator {

	public int comparePosition(IBillFormControl control, IBillFormControl control2) {
		int result = control.getTop() - control2.getTop();
		if (result == 0) {
			result = control.getLeft() - control2.getLeft();
		}
		return result;
	}

	@Override
	public int compare(Object item1, Object item2) {
		return comparePosition((IBillFormControl) item1, (IBillFormControl) item2);
	}
}
