package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

/**
 * Listener that schedules an OtherTabsCloser on the event dispatch thread.
 */
final class DeferredRefreshListener implements ActionListener {
    final TabMouseHandler2 owner;

    DeferredRefreshListener(TabMouseHandler2 owner) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        // The closer runs only after the current event has been fully handled on the event
        // dispatch thread.
        SwingUtilities.invokeLater(new OtherTabsCloser(this));
    }
}
