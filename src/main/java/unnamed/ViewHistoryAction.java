/*
 * Action listener that calls viewHistory on the given WorkItemViewPanel on every action event,
 * ignoring the event's contents.
 */
package unnamed;

import com.vellelia.myerp.workflow.uiclient.oldui.WorkItemViewPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class ViewHistoryAction implements ActionListener {

    private WorkItemViewPanel panel;

    public ViewHistoryAction(WorkItemViewPanel panel) {
        this.panel = panel;
    }

    public final void actionPerformed(ActionEvent event) {
        panel.viewHistory();
    }

}
