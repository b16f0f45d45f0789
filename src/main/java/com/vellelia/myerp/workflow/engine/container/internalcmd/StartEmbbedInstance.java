/*
 * Command that starts an instance: checkState accepts only NOTOPEN, and callback starts the
 * instance and returns null.
 */
package com.vellelia.myerp.workflow.engine.container.internalcmd;

import com.vellelia.myerp.workflow.common.InstanceState;
import com.vellelia.myerp.workflow.common.WorkflowDocument;
import com.vellelia.myerp.workflow.engine.WFInstance;
import com.vellelia.myerp.workflow.engine.action.InstanceCmd;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;

public class StartEmbbedInstance extends InstanceCmd {
	public StartEmbbedInstance(int instanceID) {
		super(instanceID);
	}
	
	@Override
	public boolean checkState(int instanceState){
		// Any other state, such as PROCESSING, is rejected.
		if(instanceState == InstanceState.NOTOPEN)
			return true;
		return false;
	}

	@Override
	public WorkflowDocument callback(WFInstance instance, MWorkflowExecContext context) throws Throwable {
		instance.start(context);
		return null;
	}
}
