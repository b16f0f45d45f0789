/*
 * Lays out the candidate task workspace as a resizable split pane, with the work item list on the
 * left and the work item view on the right. The view panel is created first and passed to the list
 * panel, so the list is linked to it. The list is loaded once at construction and again on each
 * refresh call.
 */
package com.vellelia.myerp.workflow.uiclient.oldui;

import com.vellelia.myerp.billform.split.BillSplitDistance;
import com.vellelia.myerp.billform.split.JBillSplitPane;

import java.awt.GridLayout;

import javax.swing.JPanel;

public class CandidateTaskWorkspacePane extends JPanel {

    private WorkItemListPanel listPanel = null;
    private WorkItemViewPanel viewPanel = null;

    private IWorkflowClientPipeLine pipeLine = null;

    private JBillSplitPane splitPane;

    public CandidateTaskWorkspacePane(IWorkflowClientPipeLine pl, EventProcessor eventProcessor) {
        this.pipeLine = pl;

        // The view panel must exist before the list panel, which takes it as an argument.
        viewPanel = new WorkItemViewPanel(this.pipeLine, eventProcessor);
        listPanel = new WorkItemListPanel(this.pipeLine, eventProcessor,
                new CandidateTaskCommandPane(this.pipeLine.getMetaData(), eventProcessor), viewPanel);

        BillSplitDistance leftDist = new BillSplitDistance(true, 250, 1.0);
        BillSplitDistance rightDist = new BillSplitDistance(false, -1, 1.0);
        splitPane = new JBillSplitPane(0, leftDist, rightDist, listPanel, viewPanel);
        splitPane.setResizable(true);
        splitPane.setBorder(null);
        // A 1x1 grid makes the split pane fill the whole panel.
        this.setLayout(new GridLayout(1, 1));
        this.add(splitPane);

        // The list is loaded only after both panels are built and added.
        this.listPanel.refresh();
    }

    public void setWorkItem(int workItemID) {
        // The view panel is set in the constructor, so the null check only matters if construction
        // failed partway.
        if (viewPanel != null) {
            viewPanel.setWorkItem(workItemID);
        }
    }

    public void refresh() {
        this.listPanel.refresh();
    }
}
