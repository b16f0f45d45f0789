/*
 * Services a workflow client frame gives its panes: validate and repaint requests, and work-item
 * list refresh and selection. It also covers detail reset, view switching and per-list filter
 * strings. It gives access to the environment, bill metadata and expression evaluation.
 */
package com.vellelia.myerp.workflow.uiclient.oldui;

import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billui.IBillViewerMgr;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.workflow.common.transmission.WorkItem;

import javax.swing.JComponent;

public abstract interface IWorkflowClientPipeLine {
	public static final int Workspace = 0;
	public static final int Process = 1;
	public static final int Rights = 2;

	public abstract void doValidate();

	public abstract void doRepaint();

	public abstract void updateList();

	/**
	 * Takes the same state-and-filter pair as IWorkItemListService.refreshTable.
	 */
	public abstract void refreshWorkItemTable(int state, String filter);

	public abstract IBillViewerMgr getInternalViewerMgr();

	public abstract void setWorkItem(WorkItem workItem);

	public abstract void setWorkItem(int workItemId);

	public abstract void changeType(WorkItemListType type);

	public abstract void resetDetail();

	public abstract String getCandidateTaskPaneFilter();

	public abstract String getReadyTaskPaneFilter();

	public abstract String getFinishedTaskPaneFilter();

	public abstract JComponent getWorkItemListPane();

	public abstract boolean isWorkspaceOpen();

	public abstract void showWorkspace();

	public abstract void showView(int view);

	public abstract void updateToolBarStatus();

	public abstract Env getEnv();

	public abstract BillMetaData getMetaData();

	public abstract Object evaluate(String expression, String context);
}
