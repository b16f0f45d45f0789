/*
 * Positional read access to a list of work items: a count, then per-item text, IDs, parent link,
 * state and delivery flag, plus a list-wide delivery check.
 */
package com.vellelia.myerp.workflow.uiclient.chart;

public interface IWorkItemFlowList {
	public int getWorkItemCount();
	public String getWorkItemName(int index);
	public String getWorkItemResultInfo(int index);
	public String getWorkItemExecutor(int index);
	public String getWorkItemFinishTime(int index);
	public int getWorkItemID(int index);
	public int getParentWorkItemID(int index);
	public int getWorkItemState(int index);
	public int getIsDeliver(int index);
	public boolean isDeliverExist();
}
