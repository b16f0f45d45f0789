/*
 * Action listener that calls viewWorkflow on the given WorkItemViewPanel each time it fires; the
 * event itself is not read.
 */
package unnamed;

import com.vellelia.myerp.workflow.uiclient.oldui.WorkItemViewPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class ViewWorkflowAction implements ActionListener {

    private WorkItemViewPanel panel;

    public ViewWorkflowAction(WorkItemViewPanel panel) {
        this.panel = panel;
    }

    public final void actionPerformed(ActionEvent event) {
        panel.viewWorkflow();
    }

}
