/*
 * Starts a workflow from a bill form by sending a start-instance request. startInstance builds a
 * WorkflowDocument with the workflow key, the row OID and row index as the referenced bill, and
 * the startInstance command. It then invokes the service with the form's environment.
 */
package com.vellelia.myerp.workflow.mid.base;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BKMWorkflowRequest;
import com.vellelia.myerp.workflow.common.WorkflowDocument;

/**
 * 界面端启动流程的方法
 */
public class UIStartInstance {

    /**
     * 从表单中起动流程
     *
     * @param billViewer   表单
     * @param workflowKey  流程key
     * @throws Throwable
     */
    public static final void startInstance(BillViewer billViewer, String workflowKey, int rowOID, int rowIndex) throws Throwable
    {
        WorkflowDocument workflowDocument = new WorkflowDocument();
        workflowDocument.setMetaKey(workflowKey);
        workflowDocument.setRefBillID(rowOID, rowIndex);
        workflowDocument.setCmdID(WorkflowDocument.startInstance);
        BKMWorkflowRequest.invokeService(workflowDocument,App.getEnv(billViewer));
    }
}
