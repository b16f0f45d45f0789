/*
 * Sets the owning pane's search pane to view mode 2 whenever the action fires; nothing here
 * catches a failure.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ViewModeTwoAction implements ActionListener {
    private PushDesignPane owner;

    ViewModeTwoAction(PushDesignPane owner) {
        this.owner = owner;
    }

    public final void actionPerformed(ActionEvent event) {
        PushDesignPane pane = this.owner;
        pane.searchPane.setViewMode(2);
    }
}
