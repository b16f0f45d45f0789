/*
 * Forwards focus changes from an editor to the owning grid panel's optional unitFocusListener, and
 * repaints the panel on every gain and loss.
 */
package unnamed;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

final class EditorFocusHandler implements FocusListener {

    private BillFormGridPanel owner;

    private EditorFocusHandler(BillFormGridPanel owner) {
        this.owner = owner;
    }

    @Override
    public final void focusGained(final FocusEvent e) {
        if (this.owner.unitFocusListener != null) {
            this.owner.unitFocusListener.focusGained(e);
        }
        this.owner.repaint();
    }

    @Override
    public final void focusLost(final FocusEvent e) {
        if (this.owner.unitFocusListener != null) {
            this.owner.unitFocusListener.focusLost(e);
        }
        this.owner.repaint();
    }

    /**
     * The byte argument is ignored; this is the constructor reachable from outside the class,
     * since the one-argument form is private.
     */
    EditorFocusHandler(BillFormGridPanel owner, byte b) {
        this(owner);
    }
}
