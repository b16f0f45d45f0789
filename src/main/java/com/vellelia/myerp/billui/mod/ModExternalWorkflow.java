/*
 * Fetches one workflow variable by sending a getVar command with an instance ID, node key and
 * variable key to the workflow service, returning the reply's first value or null when there is no
 * reply.
 */
package com.vellelia.myerp.billui.mod;

import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BKMWorkflowRequest;
import com.vellelia.myerp.workflow.common.WorkflowDocument;

public class ModExternalWorkflow {
	public static Object getVar(int instanceID,String nodeKey,String varKey) throws Throwable
	{
		WorkflowDocument document = new WorkflowDocument();
		document.setCmdID(WorkflowDocument.getVar);
		document.setInstanceID(instanceID);
		document.addData(3,nodeKey);
		document.addData(3,varKey);
		WorkflowDocument result = BKMWorkflowRequest.invokeService(document,App.getEnv(null));
		if(result!=null)
		{
			return result.getValue(0);
		}
		return null;
	}
}
