/*
 * When the action fires, builds a LayoutMoveCommand over the design panel's graph panel and runs
 * it through that panel's commandHistory, passing the panel itself as the second argument.
 */
package unnamed;

import com.vellelia.myerp.billdesign.push.PushDesignMainPane;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class PushDesignRefreshListener implements ActionListener {
    private PushDesignMainPane pane;

    public PushDesignRefreshListener(final PushDesignMainPane owner) {
        this.pane = owner;
    }

    @Override
    public final void actionPerformed(final ActionEvent evt) {
        final BillGraphListener billGraphListener = PushDesignMainPane.getDesignPanel(this.pane);
        final LayoutMoveCommand command = new LayoutMoveCommand(billGraphListener.graphPanel);
        PushDesignMainPane.getDesignPanel(this.pane).commandHistory.execute(command,
                PushDesignMainPane.getDesignPanel(this.pane));
    }
}
