/*
 * Switches the push design panel to mode 0 when the action fires; the add handler sets mode 2 on
 * the same panel.
 */
package unnamed;

import com.vellelia.myerp.billdesign.push.PushDesignMainPane;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class PushDesignRemoveListener implements ActionListener {
    private PushDesignMainPane pane;

    public PushDesignRemoveListener(final PushDesignMainPane owner) {
        this.pane = owner;
    }

    @Override
    public final void actionPerformed(final ActionEvent evt) {
        PushDesignMainPane.getDesignPanel(this.pane).setMode(0);
    }
}
