package unnamed;

import com.vellelia.myerp.billform.inplace.JDate;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * A click in the date text selects the date's current segment, so typing replaces that part.
 */
public final class DateMouseHandler extends MouseAdapter {
    private JDate date;

    public DateMouseHandler(JDate date) {
        this.date = date;
    }

    @Override
    public final void mouseClicked(MouseEvent event) {
        this.date.selectSegment();
    }
}
