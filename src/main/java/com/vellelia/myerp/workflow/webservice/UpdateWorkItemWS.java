/*
 * Web service that changes a stored work item. It loads the item by ID, overwrites its new state,
 * user ID, binary result and user info with the call's parameters, then submits an UpdateWorkItem
 * action through the container manager. It returns true when no exception is raised.
 */
package com.vellelia.myerp.workflow.webservice;

import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.mid.BillMidLib.IMapContext;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.webservice.IWSInvoker;
import com.vellelia.myerp.workflow.common.transmission.WorkItem;
import com.vellelia.myerp.workflow.engine.action.UpdateWorkItem;
import com.vellelia.myerp.workflow.engine.container.ContainerManager;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;
import com.vellelia.myerp.workflow.mid.service.WorkItemHelper;

/**
 * 更新工作项<br>
 * 
 * @Param userID
 * @Param workitemID
 * @Param newState
 * @Param binaryResult
 * @Param userInfo
 */
public class UpdateWorkItemWS implements IWSInvoker {
  private static final long serialVersionUID = 1L;

  @Override
  public Object doInvoker(IMapContext context, Object[] paras) throws Throwable {
    MBillContext mcontext = (MBillContext) context;

    // paras must hold at least five entries in the fixed order user ID, work item ID, new state,
    // binary result, user info; fewer raises an index exception before anything is loaded.
    int userID = VariantConvertor.toInt(paras[0]);
    int workitemID = VariantConvertor.toInt(paras[1]);
    int newState = VariantConvertor.toInt(paras[2]);
    int binaryResult = VariantConvertor.toInt(paras[3]);
    String userInfo = VariantConvertor.toString(paras[4]);

    MWorkflowExecContext execCtx = new MWorkflowExecContext(mcontext, true);
    WorkItem workItem = WorkItemHelper.downloadWorkItem(execCtx, workitemID);

    workItem.setNewState(newState);
    workItem.setUserID(userID);
    workItem.setBinaryResult(binaryResult);
    workItem.setUserInfo(userInfo);

    UpdateWorkItem action = new UpdateWorkItem(workItem);

    ContainerManager.getContainerManager().serviceEnter(action, execCtx);

    return true;
  }
}
