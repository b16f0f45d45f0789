/*
 * The callback makes no change to the instance and returns no document, and getWorkFlow likewise
 * returns null. The command keeps the base gating: it runs only for a processing instance and asks
 * for a reload after an exception.
 */
package com.vellelia.myerp.workflow.engine.action;

import com.vellelia.myerp.workflow.common.WorkflowDocument;
import com.vellelia.myerp.workflow.engine.WFInstance;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;
import com.vellelia.myerp.workflow.model.WorkFlow;

/**
 * 获取WD模型
 * 
 * 
 */
public class GetDynamicModel extends InstanceCmd {
    private WorkFlow workFlow = null;

    public GetDynamicModel(int instanceID) {
        super(instanceID);
    }

    @Override
    public WorkflowDocument callback(WFInstance instance, MWorkflowExecContext execContext) {
        return null;
    }

    public WorkFlow getWorkFlow() {
        return null;
    }
}
