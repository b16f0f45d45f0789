package com.vellelia.myerp.billui.function;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.mod.ModExternalWorkflow;
import com.vellelia.myerp.common.RttiUtil;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.common.rowset.BKRowSetColumnProp;
import com.vellelia.myerp.common.ui.OpenWorkitemEvent;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BKMWorkflowRequest;
import com.vellelia.myerp.workflow.common.WorkflowDocument;
import com.vellelia.myerp.workflow.common.transmission.WorkItem;
import com.vellelia.myerp.workflow.uiclient.designer.WorkItemAction;
import java.util.TreeMap;

/**
 * Dispatches workflow functions called from bill UI formulas to one implementation object per
 * function name. Names are matched without regard to case.
 */
public class BillUIWorkflow implements IUIFunction {

    // ///////////////////////////////////////////////////////////////////////////////
    // function call factory
    // ///////////////////////////////////////////////////////////////////////////////
    private static TreeMap<String, IUIFunctionImpl> mapFuncImpl = new TreeMap<String, IUIFunctionImpl>();

    private class DiscardWorkItemImpl implements IUIFunctionImpl {
	@Override
	public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
	    // paras[0] is the work item ID and must be present. A work item that cannot be downloaded
	    // gives false rather than an exception.
	    int workItemID = VarUtil.toInt(paras[0]);
	    WorkItem item = WorkItemAction.downloadWorkItem(App.getEnv(ui), workItemID);
	    if (item != null) {
		// The new state is set on the downloaded item first, so that the update call carries it.
		item.setNewState(0);
		WorkItemAction.updateWorkItemState(App.getEnv(ui), item);
		return true;
	    }
	    return false;
	}
    }

    private class ExecuteWorkItemImpl implements IUIFunctionImpl {
	@Override
	public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
	    int workItemID = VarUtil.toInt(paras[0]);
	    WorkItem item = WorkItemAction.downloadWorkItem(App.getEnv(ui), workItemID);
	    if (item != null) {
		// The callback (paras[1]) and the modal flag (paras[2]) are optional and default to null
		// and false. Both are set before the opener runs, so the opener sees them.
		String callback = paras.length > 1 ? VarUtil.toString(paras[1]) : null;
		boolean showModal = paras.length > 2 ? VarUtil.toBool(paras[2]) : false;
		item.setNewCallback(callback);
		item.setShowModal(showModal);
		OpenWorkitemEvent op;
		// a work item may name its own opener class; otherwise the default one is used
		if (item.getOpenWorkitemEvent().length() > 0) {
		    // The class is created by name at run time and must extend OpenWorkitemEvent, or this
		    // cast throws ClassCastException.
		    op = (OpenWorkitemEvent) RttiUtil.instance(item.getOpenWorkitemEvent());
		} else {
		    op = new OpenWorkitemDefault();
		}
		op.open(item, ui);
		return true;
	    }
	    return false;
	}
    }

    private class FinishWorkItemImpl implements IUIFunctionImpl {
	@Override
	public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
	    Integer workItemID = -1;
	    WorkItem item = null;
	    // With an argument, the work item is downloaded by ID. Without one, the viewer's active
	    // work item is finished instead.
	    if (paras.length > 0) {
		workItemID = VarUtil.toInt(paras[0]);
		item = WorkItemAction.downloadWorkItem(App.getEnv(ui), workItemID.intValue());
	    } else {
		item = ui.getActiveWorkItem();
		workItemID = item.getID();
	    }
	    // Always reports true; any outcome is left to finishWorkItem.
	    BillUIWorkflow.finishWorkItem(ui, item, false);
	    return true;
	}
    }

    private class StartWorkflowInstance2Impl implements IUIFunctionImpl {
	@Override
	public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
	    // Expects three arguments in a fixed order: meta key, bill ID and workflow key.
	    String metakey = VariantConvertor.toString(paras[0]);
	    int BillID = VariantConvertor.toInt(paras[1]);
	    String workflowKey = VariantConvertor.toString(paras[2]);
	    WorkflowDocument data = new WorkflowDocument();
	    data.setMetaKey(metakey);
	    data.setRefBillID(BillID);
	    data.setWorkflowKey(workflowKey);
	    data.setCmdID(1);
	    BKMWorkflowRequest.invokeService(data, App.getEnv(ui));
	    // Runs only after invokeService has returned, so the UI follows up on a started instance.
	    // If the request throws, this step is skipped.
	    BillUIWorkflow.postStartInstance(ui);
	    return true;
	}
    }

    private class UISetWfVarImpl implements IUIFunctionImpl {
	@Override
	public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
	    // The optional fourth argument chooses the parent viewer as the target; it defaults to
	    // this viewer.
	    boolean fromParent = false;
	    if (paras.length > 3) {
		fromParent = VarUtil.toBoolean(paras[3]);
	    }
	    BillViewer tgt = fromParent ? ui.getBillParent() : ui;
	    // Node key and variable key are cast directly, so a non-String argument throws
	    // ClassCastException.
	    String nodeKey = (String) paras[0];
	    String varKey = (String) paras[1];
	    Object varValue = paras[2];
	    tgt.getActiveWorkItem().putVar(nodeKey, varKey, varValue);
	    return true;
	}
    }

    private class UIGetWfVarImpl implements IUIFunctionImpl {
	@Override
	public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
	    // -1 marks a viewer with no workflow instance, and then null is returned without a lookup.
	    int instanceID = BillUIWorkflow.getInstanceID(ui);
	    if (instanceID != -1) {
		String nodeKey = (String) paras[0];
		String varKey = (String) paras[1];
		Object value = ModExternalWorkflow.getVar(instanceID, nodeKey, varKey);
		return value;
	    }
	    return null;
	}
    }

    private class StdUpdateVarItemsImpl implements IUIFunctionImpl {
	@Override
	public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
	    // A fixed list of "code,label" pairs separated by ";", with codes 1 to 4. Its arguments
	    // are ignored.
	    return "1,\u4f18\u79c0;2,\u826f\u597d;3,\u53ca\u683c;4,\u4e0d\u53ca\u683c";
	}
    }

    private class StdUpdateVarCancelImpl implements IUIFunctionImpl {
	@Override
	public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
	    // Ignores its arguments and always succeeds.
	    return true;
	}
    }

    private class OpenWorkItemFrameImpl implements IUIFunctionImpl {
	@Override
	public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
	    Env env = App.getEnv(ui);
	    // The formula arguments are passed on unchanged, so their meaning is set by
	    // openWorkItemFrame.
	    WorkItemAction.openWorkItemFrame(env, ui.getInstanceViewerMgr(), paras);
	    return true;
	}
    }

    class CopyNewWorkflowImpl implements IUIFunctionImpl {
	@Override
	public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
	    int workflowID = VariantConvertor.toInt(paras[0]);
	    WorkflowDocument data = new WorkflowDocument();
	    data.setCmdID(155);
	    data.setWorkflowID(workflowID);
	    try {
		// Any failure, including a null reply, is reduced to -1. A caller cannot tell the two
		// apart, and no exception reaches the formula.
		WorkflowDocument resultDocument = BKMWorkflowRequest.invokeService(data, App.getEnv(ui));
		if (resultDocument == null) {
		    return -1;
		}
		return resultDocument.getWorkflowID();
	    } catch (Throwable e) {
		e.printStackTrace();
		return -1;
	    }
	}
    }

    class UpdateWorkitemInfoImpl implements IUIFunctionImpl {
	@Override
	public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
	    int workitemID = VariantConvertor.toInt(paras[0]);
	    // The work item is fetched only to read its instance ID for the request.
	    WorkItem item = WorkItemAction.downloadWorkItem(App.getEnv(ui), workitemID);
	    String userInfo = VariantConvertor.toString(paras[1]);
	    WorkflowDocument data = new WorkflowDocument();
	    data.setCmdID(185);
	    data.setInstanceID(item.getInstanceID());
	    // paras[0] is the work item ID and paras[1] the user info. Both go into the request after
	    // the instance ID.
	    data.addData(1, workitemID);
	    data.addData(3, userInfo);
	    BKMWorkflowRequest.invokeService(data, App.getEnv(ui));
	    return true;
	}
    }

    class TestAssistOptTableImpl implements IUIFunctionImpl {
	@Override
	public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
	    // Builds a fixed two-row result, codes "100001" and "100002", with IsSelect true on both
	    // rows. Its arguments are ignored.
	    BKRowSet rowSet = new BKRowSet();
	    BKRowSetColumnProp columnProp = new BKRowSetColumnProp("Code", 12, 1);
	    rowSet.addRowSetColumn(columnProp);
	    columnProp = new BKRowSetColumnProp("IsSelect", 16, 1);
	    rowSet.addRowSetColumn(columnProp);
	    rowSet.bkInsertRow();
	    rowSet.bkUpdateString("Code", "100001");
	    rowSet.bkUpdateBoolean("IsSelect", true);
	    rowSet.bkInsertRow();
	    rowSet.bkUpdateString("Code", "100002");
	    rowSet.bkUpdateBoolean("IsSelect", true);
	    return rowSet;
	}
    }

    class TransmitWorkitemByIDImpl implements IUIFunctionImpl {
	@Override
	public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
	    // Arguments: paras[0] chooses the parent viewer as source, paras[1] is the work item ID,
	    // paras[2] an int, paras[3] a string, and paras[4] an int.
	    boolean fromParent = VarUtil.toBool(paras[0]);
	    BillViewer srcUI = null;
	    if (fromParent) {
		srcUI = ui.getBillParent();
	    } else {
		srcUI = ui;
	    }
	    int workItemID = VarUtil.toInt(paras[1]);
	    WorkItem item = null;
	    // -1 means the active work item of the source viewer
	    if (workItemID == -1) {
		item = srcUI.getActiveWorkItem();
		workItemID = item.getID();
	    } else {
		// Downloading uses the environment of this viewer even when the source is the parent.
		item = WorkItemAction.downloadWorkItem(App.getEnv(ui), workItemID);
	    }
	    WorkflowDocument data = new WorkflowDocument();
	    data.setCmdID(186);
	    data.setInstanceID(item.getInstanceID());
	    // The request entries follow the argument order. This class differs from
	    // TransmitWorkitemByKeyImpl only in the true flag and an int, rather than a string, for
	    // paras[4].
	    data.addData(1, workItemID);
	    data.addData(1, VarUtil.toInt(paras[2]));
	    data.addData(3, VarUtil.toString(paras[3]));
	    data.addData(5, true);
	    data.addData(1, VarUtil.toInt(paras[4]));
	    data.addData(8, item);
	    BKMWorkflowRequest.invokeService(data, App.getEnv(ui));
	    // Local cleanup runs only after the request returns. If invokeService throws, the item
	    // stays in the viewer and unlocked.
	    srcUI.removeWorkItem(item);
	    item.setLocked(true);
	    // A viewer without a form is skipped. Otherwise its data is reloaded before addOperation
	    // runs.
	    if (srcUI.getBillUIForm() != null) {
		srcUI.getBillUIForm().reloadData();
		srcUI.getBillUIForm().addOperation();
	    }
	    return true;
	}
    }

    class TransmitWorkitemByKeyImpl implements IUIFunctionImpl {
	@Override
	public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
	    // Same arguments as TransmitWorkitemByIDImpl, except that paras[4] is read as a string.
	    boolean fromParent = VarUtil.toBool(paras[0]);
	    BillViewer srcUI = null;
	    if (fromParent) {
		srcUI = ui.getBillParent();
	    } else {
		srcUI = ui;
	    }
	    int workItemID = VarUtil.toInt(paras[1]);
	    WorkItem item = null;
	    // -1 means the active work item of the source viewer
	    if (workItemID == -1) {
		item = srcUI.getActiveWorkItem();
		workItemID = item.getID();
	    } else {
		item = WorkItemAction.downloadWorkItem(App.getEnv(ui), workItemID);
	    }
	    WorkflowDocument data = new WorkflowDocument();
	    data.setCmdID(186);
	    data.setInstanceID(item.getInstanceID());
	    data.addData(1, workItemID);
	    data.addData(1, VarUtil.toInt(paras[2]));
	    data.addData(3, VarUtil.toString(paras[3]));
	    // The false flag and the string paras[4] that follows are the only request differences
	    // from the by-ID variant.
	    data.addData(5, false);
	    data.addData(3, VarUtil.toString(paras[4]));
	    data.addData(8, item);
	    BKMWorkflowRequest.invokeService(data, App.getEnv(ui));
	    // As in the by-ID variant, the item is removed and locked only after a successful request.
	    srcUI.removeWorkItem(item);
	    item.setLocked(true);
	    if (srcUI.getBillUIForm() != null) {
		srcUI.getBillUIForm().reloadData();
		srcUI.getBillUIForm().addOperation();
	    }
	    return true;
	}
    }

    /**
     * Every key must be lower-case to be reachable from eval. Registering the same key twice
     * silently replaces the first implementation.
     */
    protected void init() {
	BillUIWorkflow.mapFuncImpl.put("activeworkitembillkey", new ActiveWorkItemBillKeyImpl());
	BillUIWorkflow.mapFuncImpl.put("convertbillkey", new ConvertBillKeyImpl());
	BillUIWorkflow.mapFuncImpl.put("getoaworkflowimage", new GetOAWorkFlowImageImpl());
	BillUIWorkflow.mapFuncImpl.put("deleteinstancedata", new DeleteInstanceDataImpl());
	BillUIWorkflow.mapFuncImpl.put("getparticipatorfromsql", new GetParticipatorFromSqlImpl());
	BillUIWorkflow.mapFuncImpl.put("queryworkflowstate", new QueryWorkflowStateImpl());
	BillUIWorkflow.mapFuncImpl.put("stopworkflow", new StopWorkflowImpl());
	BillUIWorkflow.mapFuncImpl.put("deleteworkflow", new DeleteWorkflowImpl());
	BillUIWorkflow.mapFuncImpl.put("getworkflowcustomdata", new GetWorkflowCustomDataImpl());
	BillUIWorkflow.mapFuncImpl.put("getnodecustomdata", new GetNodeCustomDataImpl());
	BillUIWorkflow.mapFuncImpl.put("instanceundo", new InstanceUndoImpl());
	BillUIWorkflow.mapFuncImpl.put("triggerworkitemactive", new TriggerWorkItemActiveImpl());
	BillUIWorkflow.mapFuncImpl.put("deployworkflow", new DeployWorkflowImpl());
	BillUIWorkflow.mapFuncImpl.put("initassitopt", new InitAssitOptImpl());
	BillUIWorkflow.mapFuncImpl.put("setassistoptcollection", new SetAssistOptCollectionImpl());
	BillUIWorkflow.mapFuncImpl.put("createworkflow", new CreateWorkFlowImpl());
	BillUIWorkflow.mapFuncImpl.put("getcustomdata", new GetCustomDataImpl());
	BillUIWorkflow.mapFuncImpl.put("getallwfnode", new GetAllWFNodeImpl());
	BillUIWorkflow.mapFuncImpl.put("loadexceptionentriesdatatable", new LoadExceptionEntriesDataTableImpl());
	BillUIWorkflow.mapFuncImpl.put("loadwfbillinfodatausedatatable", new LoadWFBillInfoDataUseDataTableImpl());
	BillUIWorkflow.mapFuncImpl.put("loadwfbillinfooptusedatatable", new LoadWFBillInfoOptUseDataTableImpl());
	BillUIWorkflow.mapFuncImpl.put("getelementproperty", new GetElementPropertyImpl());
	BillUIWorkflow.mapFuncImpl.put("setattributecollection", new SetAttributeCollectionImpl());
	BillUIWorkflow.mapFuncImpl.put("setexceptionentries", new SetExceptionEntriesImpl());
	BillUIWorkflow.mapFuncImpl.put("setbillinfocollection", new SetBillInfoCollectionImpl());
	BillUIWorkflow.mapFuncImpl.put("setparticipator", new SetParticipatorImpl());
	BillUIWorkflow.mapFuncImpl.put("saveworkflow", new SaveWorkflowImpl());
	BillUIWorkflow.mapFuncImpl.put("updateworkflowusedatatable", new UpdateWorkFlowUseDataTableImpl());
	BillUIWorkflow.mapFuncImpl.put("updatewfnodeusedatatable", new UpdateWFNodeUseDataTableImpl());
	BillUIWorkflow.mapFuncImpl.put("updatewftransitionusedatatable", new UpdateWFTransitionUseDataTableImpl());
	BillUIWorkflow.mapFuncImpl.put("startinstancewithsetppandvar", new StartInstanceWithSetPPAndVarImpl());
	BillUIWorkflow.mapFuncImpl.put("deletedelegatedata", new DeleteDelegateDataImpl());
	BillUIWorkflow.mapFuncImpl.put("updatedelegatedata", new UpdateDelegateDataImpl());
	BillUIWorkflow.mapFuncImpl.put("queryworkflowitems", new QueryWorkflowItemsImpl());
	BillUIWorkflow.mapFuncImpl.put("adddelegatedata", new AddDelegateDataImpl());
	BillUIWorkflow.mapFuncImpl.put("addallwfdelegatedata", new AddAllWFDelegateDataImpl());
	BillUIWorkflow.mapFuncImpl.put("querydelegatedata", new QueryDelegateDataImpl());
	BillUIWorkflow.mapFuncImpl.put("getwfnodeitems", new getWFNodeItemsImpl());
	BillUIWorkflow.mapFuncImpl.put("getoainstancetimesheet", new GetOAInstanceTimeSheetImpl());
	BillUIWorkflow.mapFuncImpl.put("uisetwfenvvalue", new UISetWfEnvValueImpl());
	BillUIWorkflow.mapFuncImpl.put("restartinstancebybill", new ReStartInstanceByBillImpl());
	BillUIWorkflow.mapFuncImpl.put("activeworkitemcallback", new ActiveWorkItemCallbackImpl());
	BillUIWorkflow.mapFuncImpl.put("getinstanceflowchart", new GetInstanceFlowChartImpl());
	BillUIWorkflow.mapFuncImpl.put("getoainstanceflowchart", new GetOAInstanceFlowChartImpl());
	BillUIWorkflow.mapFuncImpl.put("getmidoaflowchart", new GetMidOAFlowChartImpl());
	BillUIWorkflow.mapFuncImpl.put("regworkitem", new RegWorkItemImpl());
	BillUIWorkflow.mapFuncImpl.put("isworkflowstarted", new IsWorkflowStartedImpl());
	BillUIWorkflow.mapFuncImpl.put("getworkflowimagefromworkitem", new GetWorkFlowImageFromWorkItemImpl());
	BillUIWorkflow.mapFuncImpl.put("activeworkflowid", new ActiveWorkflowIDImpl());
	BillUIWorkflow.mapFuncImpl.put("getworkflowimage", new GetWorkFlowImageImpl());
	BillUIWorkflow.mapFuncImpl.put("activewfnodeid", new ActiveWfNodeIDImpl());
	BillUIWorkflow.mapFuncImpl.put("openworkiteminbill", new OpenWorkItemInBillImpl());
	BillUIWorkflow.mapFuncImpl.put("isopeninworkflow", new IsOpenInWorkflowImpl());
	BillUIWorkflow.mapFuncImpl.put("queryworkflowtasklist", new QueryWorkflowTaskListImpl());
	BillUIWorkflow.mapFuncImpl.put("queryworkflowlist", new QueryWorkflowListImpl());
	BillUIWorkflow.mapFuncImpl.put("openworkitemframe", new OpenWorkItemFrameImpl());
	BillUIWorkflow.mapFuncImpl.put("executeworkitem", new ExecuteWorkItemImpl());
	BillUIWorkflow.mapFuncImpl.put("receiveworkitem", new ReceiveWorkItemImpl());
	BillUIWorkflow.mapFuncImpl.put("discardworkitem", new DiscardWorkItemImpl());
	BillUIWorkflow.mapFuncImpl.put("finishworkitem", new FinishWorkItemImpl());
	BillUIWorkflow.mapFuncImpl.put("startworkflowinstance", new StartWorkflowInstanceImpl());
	BillUIWorkflow.mapFuncImpl.put("startworkflowinstance2", new StartWorkflowInstance2Impl());
	BillUIWorkflow.mapFuncImpl.put("workflowaudit", new WorkflowAuditImpl());
	BillUIWorkflow.mapFuncImpl.put("uisetwfvar", new UISetWfVarImpl());
	BillUIWorkflow.mapFuncImpl.put("stdupdatevaritems", new StdUpdateVarItemsImpl());
	BillUIWorkflow.mapFuncImpl.put("stdupdatevarconfirm", new StdUpdateVarConfirmImpl());
	BillUIWorkflow.mapFuncImpl.put("stdupdatevarcancel", new StdUpdateVarCancelImpl());
	BillUIWorkflow.mapFuncImpl.put("stdupdatevar", new StdUpdateVarImpl());
	BillUIWorkflow.mapFuncImpl.put("stdassignoperator", new StdAssignOperatorImpl());
	BillUIWorkflow.mapFuncImpl.put("uigetwfvar", new UIGetWfVarImpl());
	BillUIWorkflow.mapFuncImpl.put("uisetwfoperatorid", new UISetWfOperatorIDImpl());
	BillUIWorkflow.mapFuncImpl.put("startsubworkflow", new StartSubWorkFlowImpl());
	BillUIWorkflow.mapFuncImpl.put("workflowprocesssetting", new WorkflowProcessSetting());

	BillUIWorkflow.mapFuncImpl.put("queryworkitemlist", new QueryWorkItemListImpl());
	BillUIWorkflow.mapFuncImpl.put("queryinstancelist", new QueryInstanceListImpl());
	BillUIWorkflow.mapFuncImpl.put("wfpredefinedfilter", new WFPredefinedFilterImpl());
	BillUIWorkflow.mapFuncImpl.put("lockworkitem", new LockWorkItemImpl());
	BillUIWorkflow.mapFuncImpl.put("unlockworkitem", new UnLockWorkItemImpl());
	BillUIWorkflow.mapFuncImpl.put("assignoperator", new AssignOperatorImpl());
	BillUIWorkflow.mapFuncImpl.put("workflowaudit2", new WorkflowAudit2Impl());

	BillUIWorkflow.mapFuncImpl.put("batchassignoperator", new BatchAssignOperatorImpl());
	BillUIWorkflow.mapFuncImpl.put("batchworkflowaudit2", new BatchWorkflowAudit2Impl());
	
	BillUIWorkflow.mapFuncImpl.put("activeworkflowinstance", new ActiveWorkflowInstanceImpl());
	BillUIWorkflow.mapFuncImpl.put("activeworkitem", new ActiveWorkItemImpl());

	BillUIWorkflow.mapFuncImpl.put("restartinstance", new ReStartInstanceImpl());
	BillUIWorkflow.mapFuncImpl.put("killinstance", new KillInstanceImpl());
	
	BillUIWorkflow.mapFuncImpl.put("setwfdoctype", new setWFDocTypeImpl());
	
	BillUIWorkflow.mapFuncImpl.put("updateworkflowchange", new updateWorkflowChangeImpl());
	BillUIWorkflow.mapFuncImpl.put("startsubinstance", new StartSubInstanceImpl());
	BillUIWorkflow.mapFuncImpl.put("canstartsubinstance", new canStartSubInstanceImpl());
	BillUIWorkflow.mapFuncImpl.put("assistance", new AssistanceImpl());

	BillUIWorkflow.mapFuncImpl.put("deliverworkitem", new DeliverWorkitemImpl());
	BillUIWorkflow.mapFuncImpl.put("getuseablewfitems", new GetUseableWFItemsImpl());
	BillUIWorkflow.mapFuncImpl.put("opencc", new OpenCCImpl());
	BillUIWorkflow.mapFuncImpl.put("addcc", new AddCCImpl());

	BillUIWorkflow.mapFuncImpl.put("startworkflowinstancedirect", new StartWorkflowInstanceDirectImpl());
	BillUIWorkflow.mapFuncImpl.put("setworkitemlocked", new SetWorkItemLockedImpl());
	BillUIWorkflow.mapFuncImpl.put("suspenddeliverworkitem", new SuspendDeliverWorkitemImpl());
	BillUIWorkflow.mapFuncImpl.put("suspenddeliverworkitem2", new SuspendDeliverWorkitem2Impl());
	BillUIWorkflow.mapFuncImpl.put("transferworkitem", new TransferWorkitemImpl());
	
	BillUIWorkflow.mapFuncImpl.put("multidicsplit", new MultiDicSplitImpl());
	
	BillUIWorkflow.mapFuncImpl.put("loadworkflow", new LoadWorkFlowImpl());
	BillUIWorkflow.mapFuncImpl.put("loadworkflowdatatable", new LoadWorkFlowDataTableImpl());
	BillUIWorkflow.mapFuncImpl.put("loadwfnodedatatable", new LoadWFNodeDataTableImpl());
	BillUIWorkflow.mapFuncImpl.put("loadwftransitiondatatable", new LoadWFTransitionDataTableImpl());
	BillUIWorkflow.mapFuncImpl.put("getcurrentelementkey", new GetCurrentElementKeyImpl());
	BillUIWorkflow.mapFuncImpl.put("settimeoutcollection", new SetTimeOutCollectionImpl());
	BillUIWorkflow.mapFuncImpl.put("loadtimeoutdatatable", new LoadTimeOutDataTableImpl());

	BillUIWorkflow.mapFuncImpl.put("getnodelist", new GetNodeListImpl());
	BillUIWorkflow.mapFuncImpl.put("assignnextnodeoperator", new AssignNextNodeOperatorImpl());
	BillUIWorkflow.mapFuncImpl.put("transitto", new TransitToImpl());
	
	BillUIWorkflow.mapFuncImpl.put("copynewworkflow", new CopyNewWorkflowImpl());
	BillUIWorkflow.mapFuncImpl.put("updateworkiteminfo", new UpdateWorkitemInfoImpl());
	
	BillUIWorkflow.mapFuncImpl.put("testassistopttable", new TestAssistOptTableImpl());
	
	BillUIWorkflow.mapFuncImpl.put("transmitworkitembyid", new TransmitWorkitemByIDImpl());
	
	BillUIWorkflow.mapFuncImpl.put("transmitworkitembykey", new TransmitWorkitemByKeyImpl());
    }

    @Override
    public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
	// Lower-casing the name makes lookup case-insensitive. A key registered with any upper-case
	// letter could therefore never be matched.
	f = f.toLowerCase();
	IUIFunctionImpl impl = mapFuncImpl.get(f);
	if (impl == null) {
	    // An unregistered name fails the whole formula call instead of yielding null.
	    throw new RuntimeException("unkown function:" + f);
	}
	return impl.eval(ui, f, paras);
    }

    @Override
    public String[] getNames() {
	// Returns the registered names in sorted order. The array is empty if init() has not been
	// called.
	return mapFuncImpl.keySet().toArray(new String[0]);
    }
}
