/*
 * Command that kills the instance it targets, passing true to kill; checkState accepts every
 * state, so the instance's progress never blocks the kill.
 */
package com.vellelia.myerp.workflow.engine.container.internalcmd;

import com.vellelia.myerp.workflow.common.WorkflowDocument;
import com.vellelia.myerp.workflow.engine.WFInstance;
import com.vellelia.myerp.workflow.engine.action.InstanceCmd;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;

public class SubInstanceKill extends InstanceCmd {
	
	public SubInstanceKill(int instanceID) {
		super(instanceID);
	}
	
	@Override
	public boolean checkState(int instanceState){
		return true;
	}
	
	@Override
	public WorkflowDocument callback(WFInstance instance, MWorkflowExecContext context) {
		instance.kill(context, true);
		return null;
	}

}
