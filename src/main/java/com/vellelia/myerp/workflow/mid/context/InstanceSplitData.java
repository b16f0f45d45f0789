/*
 * Plain data holder pairing a work item and bill with document, workflow and relation keys and a
 * start flag.
 */
package com.vellelia.myerp.workflow.mid.context;

public class InstanceSplitData {
	public int workitemID;
	public String DocKey;
	public String workflowKey;
	public int billID;
	public String relationKey;
	public boolean startInstance;

}
