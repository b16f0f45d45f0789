/*
 * Sends a workflow document to the middle tier in one blocking request, with its serialized bytes
 * in parameter slot 0, and rebuilds the reply bytes as a new workflow document.
 */
package com.vellelia.myerp.core;

import com.vellelia.myerp.common.MidClassName;
import com.vellelia.myerp.common.MidMethodName;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.midproxy.Request;
import com.vellelia.myerp.workflow.common.WorkflowDocument;

public class BKMWorkflowRequest 
{
    public BKMWorkflowRequest()
    {
    	
    }
    
    public static WorkflowDocument invokeService(WorkflowDocument document,Env env)
    	    throws Throwable
    	  {
    	    Request request = new Request(MidClassName.BKMWorkflow_CmdEntry, MidMethodName.WorkflowCommand, env);
    	    request.addPara(0, document.toBytes());
    	    request.addReturnArray();
    	    request.request();
    	    byte[] returnValue = (byte[])request.getReturnValue();
    	    WorkflowDocument result = new WorkflowDocument();
    	    // A null reply skips parsing, so callers get an empty workflow document rather than
    	    // null.
    	    if (null != returnValue) {
    	      result.parse(returnValue);
    	    }
    	    return result;
    	  }

}
