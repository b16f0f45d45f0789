/*
 * Positional source of each work item's executor and its start and finish dates, from which
 * OAWorkItemTimeSheetHelper draws its chart.
 */
package com.vellelia.myerp.workflow.uiclient.chart;

import java.util.Date;

public interface IWorkItemTimeSheetList {
	public int getWorkItemCount();
	public String getWorkItemExecutor(int index);
	public Date getWorkItemStartTime(int index);
	public Date getWorkItemFinishTime(int index);
}
