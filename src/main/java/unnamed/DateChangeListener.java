/*
 * Forwards a date change to the picker panel's own change listeners, then retitles the panel using
 * its monthFormat.
 */
package unnamed;

import java.util.Date;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class DateChangeListener implements ChangeListener {

    private DatePickerPanel owner;

    DateChangeListener(final DatePickerPanel d) {
        this.owner = d;
    }

    public final void stateChanged(final ChangeEvent e) {
        // The event source must be a Date, or this cast throws.
        final Date d = (Date) e.getSource();
        owner.fireChangeEvent(new ChangeEvent(d));
        owner.titleLabel.setText(owner.monthFormat.format(d));
    }
}
