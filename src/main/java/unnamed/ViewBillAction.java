/*
 * Action listener that calls viewBill on the given WorkItemViewPanel each time it fires; the event
 * itself is not read.
 */
package unnamed;

import com.vellelia.myerp.workflow.uiclient.oldui.WorkItemViewPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class ViewBillAction implements ActionListener {
    private WorkItemViewPanel panel;

    public ViewBillAction(WorkItemViewPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        panel.viewBill();
    }
}
