/*
 * Applies an update to one work item by delegating to WorkItemHelper.doUpdate with the instance
 * and context, passing null and false for the remaining arguments. The instance ID comes from the
 * work item.
 */
package com.vellelia.myerp.workflow.engine.action;

import com.vellelia.myerp.workflow.common.WorkflowDocument;
import com.vellelia.myerp.workflow.common.transmission.WorkItem;
import com.vellelia.myerp.workflow.engine.WFInstance;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;
import com.vellelia.myerp.workflow.mid.service.WorkItemHelper;

/**
 * 这个函数用来执行引擎之外的工作项
 * 
 * 
 */
public class UpdateWorkItem extends InstanceCmd {
    private WorkItem workItem = null;

    public UpdateWorkItem(WorkItem workItem) {
        super(workItem.getInstanceID());
        this.workItem = workItem;
    }

    @Override
    public WorkflowDocument callback(WFInstance instance, MWorkflowExecContext execContext) {
        // 更新状态
        WorkflowDocument document = WorkItemHelper.doUpdate(execContext, instance, workItem, null, false);
        // This is the only command here whose callback can return a non-null document.
        return document;
    }

}
