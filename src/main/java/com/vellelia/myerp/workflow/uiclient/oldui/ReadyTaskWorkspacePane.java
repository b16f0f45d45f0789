/*
 * Places the ready work-item list and the work-item detail view in a resizable split pane, and
 * loads the list once during construction. The view panel is built first because the list panel
 * takes it as an argument. setWorkItem and refresh forward to the view and list panels.
 */
package com.vellelia.myerp.workflow.uiclient.oldui;

import com.vellelia.myerp.billform.split.BillSplitDistance;
import com.vellelia.myerp.billform.split.JBillSplitPane;

import java.awt.GridLayout;

import javax.swing.JPanel;

public class ReadyTaskWorkspacePane extends javax.swing.JPanel {
	
	private WorkItemListPanel listPanel = null;
	
	private WorkItemViewPanel viewPanel = null;
	
	public ReadyTaskWorkspacePane(IWorkflowClientPipeLine pipeLine, EventProcessor eventProcessor) {
		this.viewPanel = new WorkItemViewPanel(pipeLine, eventProcessor);
		this.listPanel = new WorkItemListPanel(pipeLine, eventProcessor, new ReadyTaskCommandPane(pipeLine.getMetaData(), eventProcessor), this.viewPanel);
		BillSplitDistance d = new BillSplitDistance(true, 250, 1.0D);
		BillSplitDistance pe = new BillSplitDistance(false, -1, 1.0D);
		this.splitPane = new JBillSplitPane(0, d, pe, this.listPanel, this.viewPanel);
		this.splitPane.setResizable(true);
		this.splitPane.setBorder(null);
		// A 1x1 GridLayout makes the split pane fill this whole panel.
		setLayout(new GridLayout(1, 1));
		add(this.splitPane);
		this.listPanel.refresh();
	}
	
	public void setWorkItem(int workItemID) {
		if (this.viewPanel != null) {
			this.viewPanel.setWorkItem(workItemID);
		}
	}
	
	public void refresh() {
		this.listPanel.refresh();
	}
	
	private JBillSplitPane splitPane;
}
