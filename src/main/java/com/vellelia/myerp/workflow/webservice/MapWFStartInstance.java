/*
 * Web service that starts a workflow instance for each bill ID it receives. doInvoker reads the
 * workflow key, the bill ID array and an optional operator ID from paras, then calls startInstance
 * once per bill. startInstance builds a WorkflowDocument carrying the start command and runs
 * StartInstanceCmd. When an operator was given, it also sends a StartInstance action through the
 * container manager to set that operator on the new instance and start it.
 */
package com.vellelia.myerp.workflow.webservice;

import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.mid.BillMidLib.IMapContext;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.webservice.IWSInvoker;
import com.vellelia.myerp.workflow.common.WorkflowDocument;
import com.vellelia.myerp.workflow.engine.container.ContainerManager;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;
import com.vellelia.myerp.workflow.mid.service.StartInstanceCmd;

/**
 * 启动流程实例WebService<br>
 * @Param WFKey 流程编码
 * @Param RefBillIDs 单据ID数组
 * @Param OperatorID 操作人ID
 */
public class MapWFStartInstance implements IWSInvoker {
  private static final long serialVersionUID = 1L;

  private void startInstance(MBillContext context, String metaKey, int billID, int operatorID) throws Throwable {
    WorkflowDocument doc = new WorkflowDocument();

    doc.setMetaKey(metaKey);
    doc.setRefBillID(billID);
    doc.setCmdID(WorkflowDocument.startInstance);

    StartInstanceCmd startInstCmd = new StartInstanceCmd(doc);
    WorkflowDocument startedDoc = startInstCmd.doJob(new MWorkflowExecContext(context, true));

    // -1 means no operator and is what doInvoker passes when paras has only two entries; in that
    // case the instance from StartInstanceCmd gets no further action.
    if (operatorID != -1) {
      MWorkflowExecContext execCtx = new MWorkflowExecContext(context, true);
      StartInstance action = new StartInstance(startedDoc.getInstanceID(), operatorID);

      ContainerManager.getContainerManager().serviceEnter(action, execCtx);
    }
  }

  @Override
  public Object doInvoker(IMapContext context, Object[] paras) throws Throwable {
    MBillContext mcontext = (MBillContext) context;
    // A null workflow key skips all work, but the call still returns true.
    if (paras[0] != null) {
      String metaKey = VariantConvertor.toString(paras[0]);
      Integer[] ids = VariantConvertor.toIntArray(paras[1]);

      int operatorID = -1;
      if (paras.length > 2) {
        operatorID = VariantConvertor.toInt(paras[2]);
      }
      int length = ids.length;
      int billID = -1;
      // Bills are started in array order. An exception from one bill leaves the loop and
      // propagates, so later IDs are not started.
      for (int i = 0; i < length; i++) {
        billID = VariantConvertor.toInt(ids[i]);
        startInstance(mcontext, metaKey, billID, operatorID);
      }
    }

    return true;
  }

}
