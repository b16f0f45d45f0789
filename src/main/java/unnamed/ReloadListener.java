/*
 * Reruns the pane's search when the button is pressed, calling doSearch directly on the pane given
 * at construction rather than going through its list service.
 */
package unnamed;

import com.vellelia.myerp.workflow.uiclient.oldui.ReadyTaskCommandPane;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class ReloadListener implements ActionListener {
    private ReadyTaskCommandPane pane;

    public ReloadListener(ReadyTaskCommandPane pane) {
        this.pane = pane;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        this.pane.doSearch();
    }
}
