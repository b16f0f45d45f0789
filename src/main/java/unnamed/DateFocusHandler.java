/*
 * Watches a date field's focus and, when focus leaves for good, calls onOpen on the date's change
 * listener, skipping the call when no listener is set and showing any error in an error box.
 */
package unnamed;

import com.vellelia.myerp.billform.inplace.JDate;
import com.vellelia.myerp.core.App;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

public final class DateFocusHandler extends FocusAdapter {
    private JDate date;

    public DateFocusHandler(JDate date) {
        this.date = date;
    }

    public final void focusGained(FocusEvent e) {
    }

    public final void focusLost(FocusEvent e) {
        try {
            // Temporary focus losses, such as switching to another window, are ignored.
            if (!e.isTemporary()) {
                if(JDate.getChangeListener(this.date)!=null){
	        		JDate.getChangeListener(this.date).onOpen();
                }
            }
        } catch (Throwable ex) {
            App.showErrorBox(ex);
        }
    }
}
