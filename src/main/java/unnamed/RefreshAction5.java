/*
 * Swing action that refreshes the main pane's editor. Any failure is printed and then shown to the
 * user in an error box instead of being thrown.
 */
package unnamed;

import com.vellelia.myerp.core.App;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class RefreshAction5 extends AbstractAction {

    private MgtDesignMainPane2 pane = null;

    private RefreshAction5(MgtDesignMainPane2 pane_) {
        super();
        pane = pane_;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        try {
            // Reads editorPane when the action fires, so the action uses whichever editor pane the
            // main pane holds at that time.
            pane.editorPane.refresh();
        } catch (Throwable e_) {
            e_.printStackTrace();
            App.showErrorBox(e_);
        }
    }

    /**
     * The marker is ignored; this only delegates.
     */
    RefreshAction5(MgtDesignMainPane2 pane_, byte marker) {
        this(pane_);
    }
}
