/*
 * Forwards a button press to the refresh operation of the pane's list service. The pane is given
 * at construction, and its listService must be non-null when the button is pressed.
 */
package unnamed;

import com.vellelia.myerp.workflow.uiclient.oldui.ReadyTaskCommandPane;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class RefreshListener implements ActionListener {
    private ReadyTaskCommandPane pane;

    public RefreshListener(ReadyTaskCommandPane pane) {
        this.pane = pane;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        this.pane.listService.refresh();
    }
}
