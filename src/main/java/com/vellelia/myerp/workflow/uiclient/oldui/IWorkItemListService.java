/*
 * Operations a work-item list offers to its command panes. ReadyTaskCommandPane calls refreshTable
 * and searchWorkItem with a state code plus a filter or search text.
 */
package com.vellelia.myerp.workflow.uiclient.oldui;

public abstract interface IWorkItemListService {
	public abstract void refresh();

	public abstract void receive();

	public abstract void searchWorkItem(int state, String condition);

	public abstract void receiveExec();

	public abstract void refreshTable(int state, String filter);

	public abstract int getSelectedWorkItemID();

	public abstract void discard();

	public abstract void execute();
}
