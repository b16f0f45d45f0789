/*
 * Orders form controls so that any control with a positive overlap index that is also ext-selected
 * comes before one that is not. When both controls are in the same group, the parent's position
 * comparison decides.
 */
package unnamed;

import com.vellelia.myerp.billform.intf.IBillFormControl;

public final class OverlapControlComparator extends ControlPositionComparator {
    @Override
    public final int comparePosition(IBillFormControl control, IBillFormControl control2) {
        boolean control1_isOverlapping = control.getOverlapIndex() > 0 && control.isExtSelected();
        boolean control2_isOverlapping = control2.getOverlapIndex() > 0 && control2.isExtSelected();
        if (control1_isOverlapping && !control2_isOverlapping) {
            return -1;
        } else {
            if (!control1_isOverlapping && control2_isOverlapping) {
                return 1;
            } else {
                return super.comparePosition(control, control2);
            }
        }
    }

    @Override
    public final int compare(Object item1, Object item2) {
        // Both arguments are cast to IBillFormControl, so a list holding any other type throws
        // ClassCastException.
        return comparePosition((IBillFormControl) item1, (IBillFormControl) item2);
    }
}
