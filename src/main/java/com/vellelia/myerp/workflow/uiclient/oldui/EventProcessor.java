/*
 * Handles toolbar actions on work items. Claiming marks a work item as accepted through the
 * workflow service, then refreshes the pipeline's table and list. Opening either evaluates the
 * work item's open event through the pipeline or opens its bill with WorkItemAction.execWorkItem.
 */
package com.vellelia.myerp.workflow.uiclient.oldui;

import com.vellelia.myerp.billui.IBillViewerMgr;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.workflow.common.WorkItemState;
import com.vellelia.myerp.workflow.common.transmission.WorkItem;
import com.vellelia.myerp.workflow.uiclient.designer.WorkItemAction;

/**
 * 对领取等工具栏事件进行处理
 */
public class EventProcessor {
    public  IWorkflowClientPipeLine pipeLine;
    IBillViewerMgr billViewerMgr = null;  //根据候选任务打开单据时使用
    IBillViewerMgr embedViewerMgr = null;
    Env env = null;
    

    /**
     * The third argument is stored as embedViewerMgr and the fourth as billViewerMgr, and
     * openWorkItem passes the latter to execWorkItem.
     */
    public EventProcessor(Env env,IWorkflowClientPipeLine pipeLine, IBillViewerMgr billViewerMgr, IBillViewerMgr billViewerMgr1) {
    	this.env = env;
        this.pipeLine = pipeLine;
        this.embedViewerMgr = billViewerMgr;
        this.billViewerMgr = billViewerMgr1;
    }

    final void claimWorkItem(WorkItem workItem) throws Throwable {
        workItem.setNewState(WorkItemState.ACCEPTED);
        // The update uses the environment from App.getEnv(null), not the env field.
        WorkItemAction.updateWorkItemState(App.getEnv(null), workItem);
        if (pipeLine != null) {
            // The table reloads with state 0 and an empty filter after the state change succeeds.
            pipeLine.refreshWorkItemTable(0, "");
            pipeLine.updateList();
        }
    }

    final void openWorkItem(WorkItem workItem, boolean swfMode) {
        String openEvent = workItem.getOpenEvent();
        // A non-empty open event replaces opening the bill entirely, and errors from it are shown
        // in an error box.
        if (openEvent != null && !openEvent.isEmpty()) {
            
            try {
                pipeLine.evaluate(openEvent, "执行" + openEvent);
            } catch (Throwable e) {
                e.printStackTrace();
                App.showErrorBox(e);
            }
            return;
        }

        try {
        	
            // No source viewer is given, the meta-key lookup flag is set, and a failure is only
            // printed as a stack trace.
            WorkItemAction.execWorkItem(workItem, env, billViewerMgr, null, true, true, true, false);
            
        } catch (Throwable e) {
            e.printStackTrace();

        }
    }
}
