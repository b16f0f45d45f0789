/*
 * Filled by WorkflowDicsHelper with the physical table, linked column and key column names.
 */
package com.vellelia.myerp.workflow.common;

public class WorkflowDBLinkFieldPair {
	public String tableName = null;
	public String fieldName = null;
	public String keyFildName = null;	
}
