/*
 * Switches the push design panel to mode 2 when the action fires; the remove handler sets mode 0
 * on the same panel.
 */
package unnamed;

import com.vellelia.myerp.billdesign.push.PushDesignMainPane;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class PushDesignAddListener implements ActionListener {
    private PushDesignMainPane pane;

    public PushDesignAddListener(final PushDesignMainPane owner) {
        this.pane = owner;
    }

    @Override
    public final void actionPerformed(final ActionEvent evt) {
        PushDesignMainPane.getDesignPanel(this.pane).setMode(2);
    }
}
