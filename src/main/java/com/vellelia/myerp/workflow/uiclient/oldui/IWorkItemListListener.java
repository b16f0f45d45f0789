/*
 * Callback for a changed work item, given either by its id or as the WorkItem itself.
 */
package com.vellelia.myerp.workflow.uiclient.oldui;

import com.vellelia.myerp.workflow.common.transmission.WorkItem;

public abstract interface IWorkItemListListener {
	public abstract void fireWorkItemChanged(int workItemId);

	public abstract void fireWorkItemChanged(WorkItem workItem);
}
