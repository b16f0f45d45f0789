/*
 * Instance command that writes an operator ID onto a workflow instance and then starts it;
 * MapWFStartInstance runs it through the container manager.
 */
package com.vellelia.myerp.workflow.webservice;

import com.vellelia.myerp.workflow.common.WorkflowDocument;
import com.vellelia.myerp.workflow.engine.WFInstance;
import com.vellelia.myerp.workflow.engine.action.InstanceCmd;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;

/**
 * 以指定操作人更新并启动流程实例
 * 
 */
public class StartInstance extends InstanceCmd {
  private int operatorID = -1;

  public StartInstance(int instanceID, int operatorID) {
    super(instanceID);
    this.operatorID = operatorID;
  }

  @Override
  public WorkflowDocument callback(WFInstance instance, MWorkflowExecContext context) throws Throwable {
    // Runs before start and uses the database manager of the same context that start receives.
    instance.updateProp(context.getDBM(), 0, 0, this.operatorID);
    instance.start(context);

    return null;
  }

}
