/*
 * Sends work-item commands to the workflow service and opens the bill that belongs to a work item.
 * Each service call builds a WorkflowDocument with a command ID and numbered data slots, then
 * passes it to BKMWorkflowRequest.invokeService. The three opening paths first pick a bill key and
 * bill ID: node values are used when the node has a bill key, and the process-level values
 * otherwise. execWorkItem hands the bill to a document UI handler chosen by doc type.
 * openWorkItemFrame and openWorkItemInBill download the work item by ID and then call
 * openWorkItemBill, which builds the plugin context and runs the bill command through BillStock.
 */
package com.vellelia.myerp.workflow.uiclient.designer;

import com.vellelia.myerp.billform.ControlUnit;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billmeta.BillMetaWorkflowSetting;
import com.vellelia.myerp.billui.BillStock;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.BillUIPlugin;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.IBillViewerMgr;
import com.vellelia.myerp.billui.container.IUnitBillContainer;
import com.vellelia.myerp.common.ContextUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.intf.PluginContext;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BKMWorkflowRequest;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.exception.BKException;
import com.vellelia.myerp.workflow.common.WorkflowDocument;
import com.vellelia.myerp.workflow.common.transmission.WorkItem;
import com.vellelia.myerp.workflow.document.ui.DocumentUIManager;

import java.util.ArrayList;
import java.util.List;

public class WorkItemAction {
	
    public static WorkItem downloadWorkItem(Env env, int workItemID) {
        // The request carries the work item ID in data slot 1, and the reply's first value is read
        // back as the WorkItem.
        WorkflowDocument doc = new WorkflowDocument();
        doc.setCmdID(WorkflowDocument.downloadWorkItemDef);
        doc.addData(1, workItemID);

        WorkflowDocument result = null;
        try {
            result = BKMWorkflowRequest.invokeService(doc, env);
            WorkItem res = (WorkItem) result.getValue(0);
            res.buildCustomDataMap();
            return res;
        } catch (Throwable e) {
            // Any failure, checked or not, goes through BKException.dealBKEx and its result is
            // thrown, so the method declares no checked exceptions.
            throw BKException.dealBKEx(e);

        }
    }
    
    public static List downloadWorkItem(Env env, int taskID, String workitemKey) {
        List wis=new ArrayList();
        
        return wis;
    }
    
    public static void updateWorkItemState(Env env, WorkItem workItem) throws Throwable {
        WorkflowDocument doc = new WorkflowDocument();
        doc.setCmdID(WorkflowDocument.updateWorkItemDef);
        doc.setInstanceID(workItem.getInstanceID());
        doc.addData(8, workItem);
        BKMWorkflowRequest.invokeService(doc, env);
        // The local state changes to the new state only after the service call returns, so a
        // failing request leaves the old state in place.
        workItem.setState(workItem.getNewState());
    }
    
    public static void batchUpdateWorkItemState(Env env, ArrayList wiList) {
        try {
            WorkflowDocument doc = new WorkflowDocument();            
            doc.setCmdID(WorkflowDocument.batchUpdateWorkItemDef);
            // The request uses instance ID -1 rather than one work item's instance, and the whole
            // list goes in data slot 10.
            doc.setInstanceID(-1);
            doc.addData(10, wiList);
            BKMWorkflowRequest.invokeService(doc, env);
        } catch (Throwable e) {
            // sneakyThrow rethrows the original throwable unchanged, even though this method
            // declares no checked exceptions.
            throw sneakyThrow(e);
        }

    }


    public static BillViewer execWorkItem(WorkItem workItem, Env env, IBillViewerMgr billViewerMgr, BillViewer nestSrcViewer, boolean nestChange, boolean openByWorkItemList, boolean getBillKeyByMetaKeyLookup, boolean nestModulWorkFlow) throws Throwable {
        String costomBillKey = workItem.getNodeBillKey();
        int billID = workItem.getNodeBillID();

        int docType = workItem.getNodeDocType();
        // When the work item has no node bill key, the node doc type, key and ID are all replaced
        // by the process-level doc type, meta key and bill ID.
        if (costomBillKey == null || costomBillKey.isEmpty()) {
            docType = workItem.getDocType();
            costomBillKey = workItem.getMetaKey();
            billID = workItem.getBillID();
        } else {
            // This branch applies only to a "Sub" node whose bill is not new, and it requires a
            // non-null nestSrcViewer to evaluate the expression.
            if (workItem.getNodeType().equals("Sub") && !workItem.isNodeBillNew() ) {
                // 子流程节点，通过节点的新单据表达式计算单据ID
                billID =VariantConvertor.toInt(nestSrcViewer.evaluateUIExp(workItem.getNodeNewBillOpt()));
                // Writing the computed ID back onto the work item lets later steps that read
                // getNodeBillID see it.
                workItem.setNodeBillID(billID);
            }
        }


        BillMetaData metaData = BillUIHelp.getBillMetaData();

        String metaKeyLookup = null;
        BillMetaWorkflowSetting wfSetting = metaData.getWorkflowSetting();
        if (wfSetting != null) {
            metaKeyLookup = wfSetting.getMetaKeyLookup();
        }
        // With a non-empty lookup expression in the workflow setting and the flag set, the key
        // evaluated in nestSrcViewer overrides whichever key was chosen above; either missing
        // leaves the key unchanged.
        if (metaKeyLookup != null && !metaKeyLookup.isEmpty()) {
            if (getBillKeyByMetaKeyLookup) {
                costomBillKey = nestSrcViewer.evaluateString(metaKeyLookup, "计算流程中单据Key的对照表");
            }
        }

        // The doc type selects the document UI handler that opens the bill.
        BillViewer viewer = DocumentUIManager.getDocunment(docType,BillUIHelp.getBillMetaData()).openWorkItemBill(env, billViewerMgr,nestSrcViewer, costomBillKey, billID, workItem, openByWorkItemList, nestModulWorkFlow);
        
        return viewer;
    }

    public static void openWorkItemFrame(Env env, IBillViewerMgr billMgr, Object[] paras) throws Throwable {
        // paras holds the work item ID, frame key and container control key, with an optional
        // fourth entry that forces the bill key.
        int workItemID = VariantConvertor.toInt(paras[0]);
        String frameKey = VariantConvertor.toString(paras[1]);
        String ctrlKey = VariantConvertor.toString(paras[2]);
        String billKey = frameKey;

        WorkItem workItem = downloadWorkItem(env, workItemID);
        
        // For example, an empty node bill key with process bill ID 42 opens bill 42, whatever the
        // node bill ID is.
        int billID= workItem.getNodeBillID() ;
        if(workItem.getNodeBillKey()==null || workItem.getNodeBillKey().length()==0)
        {
            billID=workItem.getBillID();
        }
        
        // An explicit fourth parameter wins; otherwise the node bill key is used, then the meta
        // key. When none yields a key, nothing is opened.
        if (paras.length > 3) {
            billKey = VariantConvertor.toString(paras[3]);
        } else {
            billKey=workItem.getNodeBillKey();
            if (billKey == null || billKey.isEmpty()) {
                billKey = workItem.getMetaKey();
            }
        }

        if (billKey != null) {
            
            BillStock stock = new BillStock(env, billMgr);
            // The outer frame bill is opened first so its form and head control exist before the
            // work item bill is placed inside it.
            BillUIPlugin result = (BillUIPlugin) stock.onCommand(frameKey, null, null, true, null, null);

            BillViewer parentViewer =  result.getBillViewer();

            // 先显示外层单据
            parentViewer.showBill(false, false);
            
            // 弹出相应的单据.
            ControlUnit unit = parentViewer.getBillUIForm().getBillForm().getHeadCtrl(ctrlKey);
            	
            // The head control's type must be an IUnitBillContainer, or the cast fails; its viewer
            // manager hosts the work item bill.
            IBillViewerMgr mgr  = ((IUnitBillContainer)unit.getType()).getBillViewerMgr();
            	
            BillViewer viewer = openWorkItemBill(env, mgr, null, billKey, billID, workItem, false, false);

            // The parent and inner viewers are linked in both directions.
            parentViewer.setBillParent(viewer);
            viewer.setEmbedParent(parentViewer);
                
            // In web middle-tier mode, the inner viewer is tagged as a nested bill, the
            // "WEB_CMDLIST" context attribute is removed and the parent is shown again.
            if(App.isWebMid()){
            	viewer.setBillTypeString("_Nest_Inner_Bill");
            	ContextUtil.get().removeAttribute("WEB_CMDLIST");
            	parentViewer.setMbShowed(false);
            	parentViewer.show(false, false);
            }
        }
    }

    public static BillViewer openWorkItemBill(Env env, IBillViewerMgr billMgr, BillViewer parentViewer, String billKey,
            int billID, WorkItem workItem, boolean openByWorkItemList, boolean nestModulWorkFlow) {
        BillStock stock = new BillStock(env, billMgr);
        // The command parameter string has the form "BillID=42".
        String para = "";
        para += "BillID=" + billID;
        
        PluginContext context = new PluginContext();
        // A key such as "Order|x=1" becomes bill key "Order" with BillPara "x=1". A "|" at index 0
        // is not split, because the index must be greater than 0.
        int spliteater = billKey.indexOf("|");
        if (spliteater > 0) {
            context.addParameter("BillPara", billKey.substring(spliteater + 1));
            billKey = billKey.substring(0, spliteater);
        }

        context.addParameter("WorkItem", workItem);
        context.addParameter("SubWorkFlowKey", workItem.getSubWorkflowKey());
        context.addParameter("SubWorkFlowBillKey", workItem.getSubWorkflowBillKey());
        context.addParameter("ParentInstanceID", workItem.getInstanceID());
        context.addParameter("ReturnEnable", openByWorkItemList);
        context.addParameter("ShowModal", nestModulWorkFlow);

        String initFormula = workItem.getWorkitemPreAction();
        if (initFormula != null && !initFormula.isEmpty()) {
            context.addParameter("InitFormula", initFormula);
        }

        // A custom entry action both adds the parameter and switches the context to execute the
        // entry.
        String CustomEntryOpt = workItem.getEntryAction();
        if (CustomEntryOpt != null && !CustomEntryOpt.isEmpty()) {
            context.addParameter("CustomEntryOpt", CustomEntryOpt);
            context.setExecEntry(true);
        }

        // The new-bill expression is passed only when the node has its own bill key and the bill
        // ID is negative.
        if (workItem.getNodeBillKey() != null && !workItem.getNodeBillKey().isEmpty()) {
            if (billID < 0) {
                String newBillExpression = workItem.getNodeNewBillOpt();
                if (newBillExpression != null && !newBillExpression.isEmpty()) {
                    context.addParameter("NodeNewBillOpt", newBillExpression);
                }
            }
        }

        BillMetaData meta = BillUIHelp.getBillMetaData();
        BillMetaTable table = meta.MetaTables.Item(billKey);
        // An unknown bill key stops here with BKError 12345 before any bill command runs.
        if (table == null) {
            throw new BKError(12345, "WorkItemAction.openWorkItemBill", "配置[" + billKey + "]不存在");
        }

        BillMetaLinkedTable lt = table.getLinkedTable();

        // The linked table's entry option replaces any CustomEntryOpt taken from the work item,
        // but it does not call setExecEntry.
        if (lt.DataEntryOpt != null && !lt.DataEntryOpt.isEmpty()) {
            context.addParameter("CustomEntryOpt", lt.DataEntryOpt);
        }

        BillUIPlugin result = (BillUIPlugin) stock.onCommand(billKey, null, parentViewer, true, para,
                context);
        return result.getBillViewer();
    }

    
    
    /**
     * 将工作流(实例或者任务)打开在对应单据中
     */
    public static void openWorkItemInBill(Env env, IBillViewerMgr billMgr, BillViewer parentViewer, Object[] paras) throws Throwable {
        // paras holds the work item ID, bill key, container control key and form key, with an
        // optional fifth entry for the callback.
        int workItemID = VariantConvertor.toInt(paras[0]);
        String billKey = VariantConvertor.toString(paras[1]);
        String ctrlKey = VariantConvertor.toString(paras[2]);
        String formKey = VariantConvertor.toString(paras[3]);
        String callback = "";

        if (paras.length > 4) {
        	callback =  VariantConvertor.toString(paras[4]);
        	System.out.println("openWorkItemInBill工作项回调" + callback);
        } else {
        	System.out.println("openWorkItemInBill工作项回调未定义");
        }
        
        WorkItem workItem = downloadWorkItem(env, workItemID);
        // The callback and locked flag are set before the work item goes into the plugin context,
        // so the opened bill sees them.
        workItem.setCallback(callback);
        workItem.setLocked(true);
        
        int billID= workItem.getNodeBillID() ;
        if(workItem.getNodeBillKey()==null || workItem.getNodeBillKey().isEmpty())
        {
            billID=workItem.getBillID();
        }
        
        if (billKey == null || billKey.isEmpty()) { // 未指定单据Key时，先取节点单据Key，再取流程单据Key
            billKey=workItem.getNodeBillKey();
            if (billKey == null || billKey.isEmpty()) {
                billKey = workItem.getMetaKey();
            }
        }

        if (billKey != null) {
        	
            // The work item bill opens under parentViewer first, and the form named by formKey
            // then opens inside that bill's container control.
            BillViewer billViewer = openWorkItemBill(env, billMgr, parentViewer, billKey, billID, workItem, false, false);
            
        	ControlUnit unit = billViewer.getBillUIForm().getBillForm().getHeadCtrl(ctrlKey);
        	
        	IBillViewerMgr mgr  = ((IUnitBillContainer)unit.getType()).getBillViewerMgr();
        	
            BillStock stock = new BillStock(env, mgr);
            BillUIPlugin result = (BillUIPlugin) stock.onCommand(formKey, null, billViewer, true, null, new PluginContext());
            
            // In web middle-tier mode, the inner form is tagged as a nested bill, "WEB_CMDLIST" is
            // removed and the outer bill's entry UI operation runs.
            if(App.isWebMid()){
                result.getBillViewer().setMbForeCommand(true);
                result.getBillViewer().setBillTypeString("_Nest_Inner_Bill");
                ContextUtil.get().removeAttribute("WEB_CMDLIST");
                billViewer.setMbShowed(false);
                billViewer.doEntryUIOperation();
            }
            
        }

    }

    // 不经包装直接抛出原异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable propagates as is. The
        // RuntimeException return type lets callers write "throw sneakyThrow(e)" as a statement.
        throw (T) thrown;
    }
}
