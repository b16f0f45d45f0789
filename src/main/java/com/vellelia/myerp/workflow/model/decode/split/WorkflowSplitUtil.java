/*
 * Splits a workflow into a list of WorkFlow objects by running a fresh WorkflowSplitter on it.
 */
package com.vellelia.myerp.workflow.model.decode.split;

import com.vellelia.myerp.workflow.model.WorkFlow;

import java.util.List;

public class WorkflowSplitUtil {
	public static List WFSplit(WorkFlow orgWorkFlow) {
		WorkflowSplitter wfSplitter = new WorkflowSplitter(orgWorkFlow);
		return wfSplitter.split();
	}
}
