/*
 * Dispatches workflow-related UI expression functions by name: a static sorted map links each
 * lowercase function name to an inner implementation, init fills it when an instance is built, and
 * eval lowercases the requested name, looks it up and forwards the viewer and arguments. Many
 * implementations pack their arguments into a WorkflowDocument with a command ID and ordered data
 * entries, send it through BKMWorkflowRequest.invokeService, then update the calling BillViewer by
 * removing work items or reloading its form. A second group reads and edits the workflow model
 * held by a BPMModelDesignPane control, turning node, transition and permission settings into
 * BKRowSet tables and back. The shared state is a viewer's active work item, often taken from the
 * parent viewer when a fromParent flag is set. Its locked flag is raised around dialogs and after
 * finishing, and cleared when an audit or a variable update is confirmed.
 */
package com.vellelia.myerp.billui.function;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillExternalWorkflowEntry;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.IBillViewerMgr;
import com.vellelia.myerp.common.HashMapKeyIgnoreCase;
import com.vellelia.myerp.common.KeyIngoreCase;
import com.vellelia.myerp.common.RttiUtil;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.common.rowset.BKRowSetUtil;
import com.vellelia.myerp.common.ui.IChildForm;
import com.vellelia.myerp.common.ui.OpenWorkitemEvent;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BKMWorkflowRequest;
import com.vellelia.myerp.workflow.common.InstanceState;
import com.vellelia.myerp.workflow.common.WorkItemState;
import com.vellelia.myerp.workflow.common.WorkflowDocument;
import com.vellelia.myerp.workflow.common.transmission.Var;
import com.vellelia.myerp.workflow.common.transmission.WorkItem;
import com.vellelia.myerp.workflow.uiclient.designer.WorkItemAction;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import com.vellelia.myerp.billform.tool.TextCaseTransDocument;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billui.mod.ModExternalWorkflow;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.VarFacade;
import com.vellelia.myerp.common.ui.JCentererDialog;
import com.vellelia.myerp.common.ui.JOptionPaneEx;
import com.vellelia.myerp.ui.override.JYIGOButton;
import com.vellelia.myerp.ui.override.JYIGOComboBox;
import com.vellelia.myerp.ui.override.JYIGOLabel;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import com.vellelia.myerp.billui.BillStock;
import com.vellelia.myerp.common.ContextUtil;
import com.vellelia.myerp.common.DateUtil;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.common.intf.PluginContext;
import com.vellelia.myerp.exp.DelayExp;
import com.vellelia.myerp.exp.Exp;
import com.vellelia.myerp.workflow.model.WorkFlow;
import com.vellelia.myerp.workflow.model.node.Node;
import com.vellelia.myerp.workflow.model.node.Task;
import com.vellelia.myerp.workflow.uiclient.designer.WorkFlowAction;
import com.vellelia.myerp.workflow.uiclient.oldui.BaseDicSelectDialog;
import com.vellelia.myerp.workflow.uiclient.oldui.WorkflowProcessSettingPanel;
import java.sql.Types;
import java.util.Date;
import javax.sql.rowset.RowSetMetaDataImpl;
import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billui.BillUIForm;
import com.vellelia.myerp.billui.BillViewerStorage;
import com.vellelia.myerp.billui.common.QueryFunctionHelper;
import com.vellelia.myerp.workflow.model.struct.NodePath;
import com.vellelia.myerp.workflow.uiclient.chart.IWorkItemFlowList;
import com.vellelia.myerp.workflow.uiclient.chart.WorkItemFlowChartHelper;
import com.vellelia.myerp.workflow.uiclient.chart.elementui.VDPanelUI;
import java.awt.Color;
import java.awt.Image;
import java.io.ByteArrayInputStream;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.TreeSet;
import javax.imageio.ImageIO;
import com.vellelia.myerp.billmeta.BillMetaUIOpt;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.workflow.common.transmission.DynamicWorkflowInfo;
import com.vellelia.myerp.workflow.model.enums.NodeType;
import com.vellelia.myerp.workflow.uiclient.chart.OATimeSheetList;
import com.vellelia.myerp.workflow.uiclient.chart.OAWorkItemTimeSheetHelper;
import java.sql.Timestamp;
import com.vellelia.myerp.billform.ControlUnit;
import com.vellelia.myerp.billform.classicgraph.element.BaseElement;
import com.vellelia.myerp.billui.bpm.BPMModelDesignPane;
import com.vellelia.myerp.billui.bpm.UnitModelDiagram;
import com.vellelia.myerp.workflow.model.attribute.Transition;
import com.vellelia.myerp.workflow.model.attribute.WFBillInfo;
import com.vellelia.myerp.workflow.model.enums.JudgeConditionType;
import com.vellelia.myerp.workflow.model.enums.Mode;
import com.vellelia.myerp.workflow.model.node.DataMap;
import com.vellelia.myerp.workflow.model.node.Decision;
import com.vellelia.myerp.workflow.model.node.DecisionTask;
import com.vellelia.myerp.workflow.model.node.Fork;
import com.vellelia.myerp.workflow.model.node.State;
import com.vellelia.myerp.workflow.model.node.Sub;
import com.vellelia.myerp.workflow.model.node.VoteTask;
import java.util.List;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaWorkFlow;
import com.vellelia.myerp.billmeta.BillMetaWorkFlowItem;
import com.vellelia.myerp.billmeta.EBillFieldLocation;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.bpm.element.node.property.ParticipatorCollection;
import com.vellelia.myerp.workflow.property.object.TParticipator;
import com.vellelia.myerp.billui.bpm.workflow.setting.WFGroupHelper;
import com.vellelia.myerp.workflow.model.attribute.Attribute;
import com.vellelia.myerp.workflow.model.attribute.ExceptionEntry;
import com.vellelia.myerp.workflow.model.attribute.FieldPermission;
import com.vellelia.myerp.workflow.model.attribute.Participator;
import com.vellelia.myerp.workflow.model.attribute.UIOptPermission;
import com.vellelia.myerp.workflow.model.enums.ExceptionType;
import com.vellelia.myerp.workflow.model.virtualproperty.IProperty;
import com.vellelia.myerp.billform.ControlGrid2;
import com.vellelia.myerp.billui.bpm.AtuoCloseMesDeploy;
import com.vellelia.myerp.billui.bpm.element.node.property.TWorkflowProperty;
import com.vellelia.myerp.billui.bpm.workflow.WFCheckUtil;
import com.vellelia.myerp.workflow.model.attribute.WFTimeOut;
import com.vellelia.myerp.workflow.model.enums.TimeOutTimeType;
import com.vellelia.myerp.workflow.model.node.Variant;
import com.vellelia.myerp.common.rowset.BKRowSetColumnProp;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class BillUIWorkflow implements IUIFunction {
	private static final long serialVersionUID = 1L;
	
	// Shared by every instance because it is static; keys are lowercase function names and values
	// are inner-class implementations. A TreeMap keeps the keys sorted, so getNames lists them
	// alphabetically. Each constructor call re-runs init and replaces every entry with
	// implementations bound to the newest instance.
	private static TreeMap<String,IUIFunctionImpl> mapFuncImpl = new TreeMap<String,IUIFunctionImpl>();

	
	// The implementations are non-static inner classes and need an enclosing instance, so
	// registration runs here; building a second instance refreshes the same shared map.
	public BillUIWorkflow(){
		init();
	}

	// Accepts a work item: paras[0] is the work item ID and an optional paras[1] asks to open it
	// at once. The item is downloaded, marked ACCEPTED and written back. The result is true when
	// the download found the item and false otherwise, whether or not execution was requested.
	private class ReceiveWorkItemImpl implements IUIFunctionImpl{
		@Override
		public Object eval(BillViewer ui, String f,Object[] paras) throws Throwable {
			// 接收工作项，可选择立即执行
			int workItemID = VarUtil.toInt(paras[0]);
			boolean execWorkItem = false;
			// The execute flag is optional; with a single argument the item is only accepted and
			// nothing is opened.
			if (paras.length>1){
				execWorkItem = VarUtil.toBool(paras[1]);
			}
			
			// A null download means the ID matched nothing, so no state change is sent and false
			// is returned.
			WorkItem item = WorkItemAction.downloadWorkItem(App.getEnv(ui), workItemID);
			if (item!=null){
				// Update work item state to received
				item.setNewState(WorkItemState.ACCEPTED);
				
		        // 更新工作项的状态
				WorkItemAction.updateWorkItemState(App.getEnv(ui), item);
				
				if (execWorkItem){
					// A fresh copy is downloaded after the state update instead of reusing the
					// locally changed object. That copy becomes the viewer's active work item
					// before anything is opened, so expressions run by the open step see it.
					item = WorkItemAction.downloadWorkItem(App.getEnv(ui), workItemID);
					ui.setActiveWorkItem(item);
					String openEvent = item.getOpenEvent();
					
					// A non-empty open event expression replaces the default opening completely;
					// it is evaluated in this viewer, which already holds the item as active.
					if (openEvent!=null && !openEvent.isEmpty()){
						// 使用自定义的事件
						ui.evaluateUIExp(openEvent);
					}else{
						// 打开默认单据执行工作项
						Env env = App.getEnv(ui);
						// Opens the item's bill through the instance viewer manager with fixed
						// flags. Compared with executeWorkItem, the seventh argument is always
						// true where that method passes transBillKey, and the last is always false
						// where it passes item.isShowModal().
						WorkItemAction.execWorkItem(item, env, ui.getInstanceViewerMgr(), ui, true, false, true,false);
					}
				}
				
				return true;
			}else{
				return false;
			}
		}
	}
	
	// Returns an accepted work item to the NEW state, the reverse of ReceiveWorkItem: paras[0] is
	// the work item ID, and the downloaded item gets the new state and is written back. The result
	// is false when no item exists for the ID and true otherwise; no viewer is changed.
	private class DiscardWorkItemImpl implements IUIFunctionImpl{
		@Override
		public Object eval(BillViewer ui, String f,Object[] paras) throws Throwable {
			int workItemID = VarUtil.toInt(paras[0]);
			
			WorkItem item = WorkItemAction.downloadWorkItem(App.getEnv(ui), workItemID);
			if (item!=null){
				item.setNewState(WorkItemState.NEW);
				
		        // 更新工作项的状态
				WorkItemAction.updateWorkItemState(App.getEnv(ui), item);
				
				return true;
			}else{
				return false;
			}
		}
	}

	// Opens a work item with a callback: paras[0] is the work item ID, optional paras[1] a
	// callback expression and optional paras[2] a modal flag. Both are stored on the downloaded
	// item before opening. finishWorkItem can later evaluate the callback in the parent viewer,
	// and executeWorkItem marks the opened viewer modal from the flag.
	private class ExecuteWorkItemImpl implements IUIFunctionImpl{
		@Override
		public Object eval(BillViewer ui, String f,Object[] paras) throws Throwable {
			int workItemID = VarUtil.toInt(paras[0]);
			WorkItem item = WorkItemAction.downloadWorkItem(App.getEnv(ui), workItemID);
			if (item!=null){
				// Missing optional arguments give a null callback and a non-modal open;
				// paras.length decides this, not the argument values.
				String callback = paras.length>1?VarUtil.toString(paras[1]):null;
				boolean showModal = paras.length>2?VarUtil.toBool(paras[2]):false;
				item.setNewCallback(callback);
				item.setShowModal(showModal);
				// UI执行事件
				OpenWorkitemEvent op;
				// A non-empty open-workitem event string is turned into an OpenWorkitemEvent
				// instance through RttiUtil.instance and cast. Otherwise the inner default opener
				// is used, which hands the item to executeWorkItem with no bill key.
				if (item.getOpenWorkitemEvent().length() > 0 ){
					op = (OpenWorkitemEvent) RttiUtil.instance(item.getOpenWorkitemEvent());
				}else{
					op = new OpenWorkitemDefault();
				}
				// The opener receives this viewer as parent; the function returns true once the
				// opener returns, whatever it opened.
				op.open(item, ui);
				
				return true;
			}else{
				return false;
			}
		}
	}
	
	// Default opener, used when the work item names no open-workitem event. It delegates to
	// executeWorkItem with the given viewer as parent and a null bill key, so the bill key is
	// recalculated during execution.
	private class OpenWorkitemDefault implements OpenWorkitemEvent{
		@Override
		public void open(WorkItem wi, BillViewer parent) throws Throwable {
			// 打开默认单据执行工作项
			BillUIWorkflow.executeWorkItem(parent, wi, null);
		} 
	}

	/**
	 * 运行工作项
	 * @param env
	 * @param workItemID 工作项ID
	 * @param billKey 指定单据标识, 可为null
	 * @param callback 回调表达式
	 * @return 新打开的BillViewer
	 * @throws Throwable
	 */
	public static BillViewer executeWorkItem(Env env, int workItemID,
			String billKey, String callback) throws Throwable {
		// 指定回调表达式，执行工作项
		WorkItem item = WorkItemAction.downloadWorkItem(env, workItemID);
		// A missing work item makes this overload return null without opening anything. The env
		// argument is used only for the download. The open goes through the other overload with a
		// null parent, so it uses App.getEnv(null) and the global viewer manager. The callback is
		// stored first so finishWorkItem can find it later.
		if (item != null) {
			item.setNewCallback(callback);
			return executeWorkItem(null, item, billKey);
		}

		return null;
	}
	
	/**
	 * 运行工作项
	 * @param parentUI
	 * @param item
	 * @param billKey
	 * @return 新打开的BillViewer
	 * @throws Throwable
	 */
	public static BillViewer executeWorkItem(BillViewer parentUI, WorkItem item, String billKey) throws Throwable {
		// Work items in any state other than NEW or ACCEPTED are opened locked, so a finished or
		// suspended item is shown read-only. The check runs first, so the flag is already set when
		// the bill opens.
		if (item.getState() != WorkItemState.NEW && item.getState() != WorkItemState.ACCEPTED){
			// 其它状态的工作项锁定，不能修改
			item.setLocked(true);
		}
		// parentUI may be null when reached from the Env overload; every later use of it is
		// guarded.
		if (parentUI != null) {
			parentUI.setActiveWorkItem(item);
		}
		
		// transBillKey goes to WorkItemAction.execWorkItem. A caller-given bill key is written
		// into the item's meta key and turns the recalculation off. With a null or empty key the
		// item's own key is kept and recalculated. Example: billKey "OrderAudit" sets the meta key
		// and passes false.
		boolean transBillKey = true;
		if (billKey != null && !billKey.isEmpty()) {
			// 已指定单据标识参数，不在执行工作项时重新计算。
			transBillKey = false;
			item.setMetaKey(billKey);
		}

		BillViewer resultViewer = null;
		String openEvent = item.getOpenEvent();
		
		// An open event expression takes the place of the default open, but it can only be
		// evaluated in a parent viewer; without one nothing is opened here and resultViewer stays
		// null.
		if (openEvent != null && !openEvent.isEmpty()) {
			if (parentUI != null) {
				parentUI.evaluateUIExp(openEvent);
			}
		} else {
			// 打开默认单据执行工作项
			Env env = App.getEnv(parentUI);
			// The viewer manager is the parent's inner manager when there is a parent that has
			// one, else the application-wide manager. The Env overload therefore always opens
			// through the global manager.
			IBillViewerMgr viewerMgr = null;
			if (parentUI != null) {
				viewerMgr = parentUI.getInnerViewerMgr();
			}
			if (viewerMgr == null) {
				viewerMgr = App.getGlobalViewerMgr();
			}

			// The bill is opened with the item's own modal flag, which ExecuteWorkItem may have
			// set from its third argument.
			resultViewer = WorkItemAction.execWorkItem(item, env, viewerMgr, parentUI, true, false, transBillKey, item.isShowModal());
		}
		
		// When no viewer came back, for instance after an open event expression, the form
		// currently selected in the parent's instance manager is taken as the opened viewer, so
		// the linking below still happens.
		if (resultViewer == null && parentUI != null) {
			IBillViewerMgr mgr = parentUI.getInstanceViewerMgr();
			IChildForm frm = mgr.getSelectedChildForm();
			if (frm != null) {
				resultViewer = (BillViewer) frm.getBillViewer();
			}
		}
		
		// The opened viewer is linked back only when it differs from the parent. An existing bill
		// parent is kept, the modal flag follows the item, and the parent's new-tab flag is
		// cleared. If the parent itself came back, all of this is skipped.
		if (resultViewer != null && resultViewer != parentUI) {
			if (resultViewer.getBillParent() == null) {
				resultViewer.setBillParent(parentUI);
			}
			resultViewer.setMbModal(item.isShowModal());
			if (parentUI != null) {
				parentUI.setMbNewTab(false);
			}
		}
		
		return resultViewer;
	}

	/**
	 * 完成工作项
	 * @param ui
	 * @param item
	 * @param refCommitData
	 * @throws Throwable
	 */
	public static void finishWorkItem(BillViewer ui, WorkItem item, boolean refCommitData) throws Throwable {
        // The new state is set before the item is added to the document, so the FINISHED state
        // travels with it in the updateWorkItemDef request for the item's instance.
        item.setNewState(WorkItemState.FINISHED);
        
        WorkflowDocument data = new WorkflowDocument();
        data.setInstanceID(item.getInstanceID());
        data.setCmdID(WorkflowDocument.updateWorkItemDef);
        data.addData(8, item);
        // Each workflow variable carried by the item is appended as its own entry after the item
        // itself; an item with a null variable list sends none.
        if(item.getVarlist()!=null){
        	ArrayList<Var> list = item.getVarlist();
        	for (Var v:list){
        		data.addData(13, v);
        	}
        }
        
        // Extra values are forwarded by runtime type: Integer and String values become typed extra
        // data, BKRowSet values become named row sets, and values of any other type are not sent.
        // Keys come from the case-insensitive wrapper's getKey.
        HashMapKeyIgnoreCase<Object> map = item.getAllExValues();
        if(map!=null){
        	Set<Map.Entry<KeyIngoreCase, Object>> entrySet = map.entrySet();
            Map.Entry<KeyIngoreCase, Object> entry = null;
            for(Iterator<Map.Entry<KeyIngoreCase, Object>> it = entrySet.iterator(); it.hasNext();){
           	    entry = it.next();
                String key = entry.getKey().getKey();
                Object value = entry.getValue();
                if(value instanceof Integer){
                	data.addExData(key, 1, value);	
                }else if(value instanceof String){
                	data.addExData(key, 3, value);
                }else if(value instanceof BKRowSet){
                	data.addExRowSet(key,(BKRowSet)value);
                }
            }
        }
        
    	// The server call happens before any local cleanup; if it throws, the item stays
    	// registered on the viewer and no callback runs.
    	WorkflowDocument resultDocument = BKMWorkflowRequest.invokeService(data,App.getEnv(ui));

        // A null result skips the viewer event and the next-item collection, but not the removal
        // and callback below.
        if(resultDocument!=null){
            ui.getInstanceViewerMgr().fireEvent(0);	
        	
        	// 收集后续工作项
        	int count = resultDocument.getValueCount();
    		// Every value of the result that is a WorkItem is queued as a next work item on this
    		// viewer, and other values are skipped. Example: a result holding three values, two of
    		// them WorkItems, adds those two in their order.
    		for (int i=0; i<count; i++)
    		{
    			Object wi = resultDocument.getValue(i);
    			if (wi instanceof WorkItem)
	    		{	    
		    		WorkItem tmpWorkItem = (WorkItem)resultDocument.getValue(i);
		    		ui.addNextWorkItem(tmpWorkItem);
	    		}
    		}
        }
		
        // The finished item is removed from the viewer after the server call and before the
        // callback, so the callback never sees it as pending in this viewer.
        ui.removeWorkItem(item);
        
		// 执行回调表达式: 回调表达式在上层单据执行
		String callback = item.getCallback();
		// The callback, set by ExecuteWorkItem or by the Env overload of executeWorkItem, runs in
		// the parent viewer, not in the viewer that finished the item. Without a parent it is
		// dropped.
		if (callback != null && !callback.isEmpty()) {
			BillViewer parentViewer = ui.getBillParent();
			if (parentViewer != null) {
				parentViewer.evaluate(callback, "执行工作项回调");
			}
		}
		
		// 移除服务端状态已结束的工作项
		ArrayList<WorkItem> removelsitArrayList = new ArrayList<WorkItem>();
		for (int i=0; i<ui.getWorkItemCount(); i++)
		{
			WorkItem it = ui.getWorkItem(i);
            WorkItem newIT = WorkItemAction.downloadWorkItem(App.getEnv(null), it.getID());
            if(newIT.getState() == WorkItemState.DISABLE || newIT.getState() == WorkItemState.OUT_OF_USE || newIT.getState() == WorkItemState.FINISHED){
			    removelsitArrayList.add(it);		
            }
		}
		for(WorkItem it : removelsitArrayList){
			ui.removeWorkItem(it);
		}
	}
	
    // 获取instanceID，有工作项时用工作项的实例ID，否则用单据所附加的工作流实例
	public static int getInstanceID(BillViewer ui) {
		// Starts at -1, but each path below either overwrites it or throws, so -1 comes back only
		// if the chosen source itself reports -1.
		int instanceID = -1;

		BillDocument doc = ui.getBillDoc();
		WorkItem  workItem = ui.getActiveWorkItem();
		// An active item counts only when it is attached to the document. RegWorkItem registers
		// items with attach2Doc false, so for those the document's attached instance is used
		// instead. A document without an attached workflow raises an exception rather than
		// returning -1.
		if (workItem!=null && workItem.isAttach2Doc()){
			instanceID = workItem.getInstanceID();
		}else{
            if(doc.isWorkflowAttached()){     
                instanceID = doc.getAttachedWorkflowInstance();
            }else{
                throw new RuntimeException("Workflow configuration error!");
            }
		}
		
		return instanceID;
	}
    
	// Finishes a work item: with any argument, paras[0] is downloaded by ID; without arguments the
	// viewer's active item is used. finishWorkItem then does the server update, next-item
	// collection, callback and cleanup, and the function returns true.
	private class FinishWorkItemImpl implements IUIFunctionImpl{
		@Override
		public Object eval(BillViewer ui, String f,Object[] paras) throws Throwable {

            Integer workItemID = -1;
            WorkItem item = null;
            if(paras.length>0){
            	workItemID = VarUtil.toInt(paras[0]);
			    item = WorkItemAction.downloadWorkItem(App.getEnv(ui), workItemID.intValue()); 
            }else{
            	item = ui.getActiveWorkItem(); // 在当前活动的工作项中完成
            	workItemID = item.getID();
            }
            BillUIWorkflow.finishWorkItem(ui, item, false);
			return true;
		}
	}
	
	
	// Starts a workflow instance for a bill; the argument count picks the form. None: this
	// viewer's meta key and bill ID. One: fromParent picks this viewer or the parent. Two:
	// explicit meta key and bill ID, with this viewer refreshed. Three: fromParent, begin-node
	// result and user info. Four: meta key, bill ID, begin-node result and user info. Example:
	// ("Order", 15) starts bill 15 of meta key Order and reloads this viewer.
	private class StartWorkflowInstanceImpl implements IUIFunctionImpl{
		@Override
		public Object eval(BillViewer ui, String f,Object[] paras) throws Throwable {

			int BillID = -1;
			String metakey = ""; 
			// Defaults for the forms that do not give them: a begin-node binary result of 1 and
			// empty user info, both always sent.
			int beginNodeBinaryResult = 1;
			String userInfo = "";
		    BillViewer srcUI = null;
			
			if (paras.length==0){
				srcUI = ui;
				metakey = srcUI.getMetaKey();
				BillID = srcUI.getBillDoc().getBillID();
			}else if(paras.length==1){
				boolean fromParent = VarUtil.toBool(paras[0]);
				srcUI = fromParent?ui.getBillParent():ui;
				metakey = srcUI.getMetaKey();
				BillID = srcUI.getBillDoc().getBillID();
			}else if(paras.length == 2){
				srcUI = ui;
				metakey  = VarUtil.toString(paras[0]);
				BillID = VarUtil.toInt(paras[1]);
			}else if(paras.length == 3){
				boolean fromParent = VarUtil.toBool(paras[0]);
				srcUI = fromParent?ui.getBillParent():ui;
				metakey = srcUI.getMetaKey();
				BillID = srcUI.getBillDoc().getBillID();
				beginNodeBinaryResult =  VarUtil.toInt(paras[1]);
				userInfo =  VarUtil.toString(paras[2]);
			}else if(paras.length == 4){
				srcUI = ui;
				metakey   =  VarUtil.toString(paras[0]);
				BillID =  VarUtil.toInt(paras[1]);
				beginNodeBinaryResult =  VarUtil.toInt(paras[2]);
				userInfo =  VarUtil.toString(paras[3]);
			} 
			 
            // The begin-node result is appended before the user info; the request also carries the
            // meta key, the bill ID and the startInstance command.
            WorkflowDocument data = new WorkflowDocument();
            data.setMetaKey(metakey); 
            data.setRefBillID(BillID);
            data.setCmdID(WorkflowDocument.startInstance);
            data.addData(1, beginNodeBinaryResult);
            data.addData(3, userInfo);
            // The request uses the source viewer's environment. Afterwards the source form is
            // reloaded, then postStartInstance clears cached next items and runs the bill's
            // post-start action, in that order, so the action sees reloaded data.
            BKMWorkflowRequest.invokeService(data,App.getEnv(srcUI));
            
            // Reload and refresh
            srcUI.getBillUIForm().reloadData();
            
            // 启动工作流实例之后的处理
            BillUIWorkflow.postStartInstance(srcUI);

			return true;
		}
	}

	// Starts an instance for an explicit meta key, bill ID and workflow key, all three required.
	// Unlike StartWorkflowInstance it sends no begin-node result or user info, and it does not
	// reload the form before postStartInstance runs on this viewer.
	private class StartWorkflowInstance2Impl implements IUIFunctionImpl{
		@Override
		public Object eval(BillViewer ui, String f,Object[] paras) throws Throwable {
			String metakey  = VariantConvertor.toString(paras[0]);
			int BillID = VariantConvertor.toInt(paras[1]);
			String workflowKey = VariantConvertor.toString(paras[2]);
			
            WorkflowDocument data = new WorkflowDocument();
            data.setMetaKey(metakey); 
            data.setRefBillID(BillID);
            data.setWorkflowKey(workflowKey);
            data.setCmdID(WorkflowDocument.startInstance);
            
            BKMWorkflowRequest.invokeService(data,App.getEnv(ui));

            // 启动工作流实例之后的处理
            BillUIWorkflow.postStartInstance(ui);
            
			return true;
		}
		
	}

	// Runs after an instance is started. The cached next work items are cleared first. Then the
	// bill's external workflow entry, when present, supplies a post-start UI expression that is
	// evaluated in the same viewer. A null entry or an empty expression ends the method here.
	private static void postStartInstance(BillViewer ui) throws Throwable{
		// 清除后续工作项的缓存
		ui.clearNextWorkItem();
		
		// 执行工作流实例启动之后的事件
		BillDocument doc = ui.getBillDoc();
		BillExternalWorkflowEntry entry = doc.workflowEntry;
		if (entry != null) {
			String postStartUIAction = entry.postStartUIAction;
			if (postStartUIAction != null && !postStartUIAction.isEmpty()) {
				ui.evaluateUIExp(postStartUIAction);
			}
		}
	}
	
	// Starts an instance for this or the parent viewer, optionally choosing the workflow and the
	// first participants. paras[0] is fromParent and paras[1] a workflow key, empty when absent.
	// When a third argument is present, paras[2] is a node key and paras[3] the participants for
	// it.
	private class StartWorkflowInstanceDirectImpl implements IUIFunctionImpl{
		@Override
		public Object eval(BillViewer ui, String f,Object[] paras) throws Throwable {
            WorkflowDocument data = new WorkflowDocument();
            
			String metakey = null;
			int BillID = -1;
			BillViewer srcUI = null;
            
			boolean fromParent = false;
			if (paras.length>0){
				fromParent = VarUtil.toBool(paras[0]);
				srcUI = fromParent?ui.getBillParent():ui;
			}else{
				srcUI = ui;
			}
			
			String workflowKey = "";
			if (paras.length>1){
				workflowKey = VarUtil.toString(paras[1]);
			}
			
			metakey = srcUI.getMetaKey();
			BillID = srcUI.getBillDoc().getBillID();
			
			if (paras.length>2){
				String nodeKey = VarUtil.toString(paras[2]);
				
				BKRowSet set = null;
				// Participants may be a ready row set or one operator ID. A single ID is wrapped
				// into a one-row row set with ItemKey set to "Operator" and ID set to the number;
				// its columns are addressed from 1. Example: paras[3] = 42 gives one row
				// ("Operator", 42).
				if (paras[3] instanceof BKRowSet){
					set = (BKRowSet)paras[3];
				}else{
					// 以单个操作员ID构造参与者行集
					set = BKRowSetUtil.createBKRowSetFromDef(new Object[][]{
							{"ItemKey", 12, 50, -1},
							{"ID", 4, -1, -1}
					});
					set.bkInsertRow();
					set.bkUpdateString(1, "Operator");
					set.bkUpdateInt(2, VariantConvertor.toInt(paras[3]));
				}
				// The node key and the participant row set are added only in this branch, so a
				// call with two or fewer arguments starts the instance without preset
				// participants.
				data.addData(3, nodeKey);
				data.addRowSet(set);
			}

            // Meta key and bill ID always come from the chosen viewer, never from the arguments,
            // unlike the two- and four-argument forms of StartWorkflowInstance.
            data.setMetaKey(metakey); 
            data.setWorkflowKey(workflowKey);
            data.setRefBillID(BillID);
            data.setCmdID(WorkflowDocument.startInstance);
            
            BKMWorkflowRequest.invokeService(data,App.getEnv(srcUI));
            
            // Reload and refresh
            srcUI.getBillUIForm().reloadData();
            
			// 启动工作流实例之后的处理
            BillUIWorkflow.postStartInstance(srcUI);

			return true;
		}
	}
        
        // Shows an approve, reject and optional extra-result choice for the active work item and
        // writes the outcome onto the item. In the web middle tier the audit bill is opened
        // instead of a Swing dialog, and its buttons are rewired to call WorkflowAudit2.
        private class WorkflowAuditImpl implements IUIFunctionImpl{
                /**
                 * Rewrites one button field of the audit bill so that clicking it finishes the
                 * parent's active item with result extendRet and the UserInfo field as opinion.
                 * Nothing changes for result -1 or for a field that is missing or not a button.
                 * Example: extendRet 2 without a forced note yields
                 * WorkflowAudit2(true,-1,2,value(UserInfo),)+UnlockWorkItem(true)+EvalParent2("showbill()")+UIClose().
                 */
                private void doWebMidExtend(int extendRet, String extendCaption, BillMetaField extendField, boolean forceNote) throws Throwable{
                        if(extendRet == -1){
                                return;
                        }
                        if(extendField == null || extendField.ControlType != EControlType.etBUTTON){
                                return;
                        }
                        String trg = null;
                        // With a forced note, WorkflowAudit2 returns false when the opinion is
                        // blank. The if() then only unlocks the item and keeps the audit bill
                        // open; on success it also refreshes the parent and closes. Without a
                        // forced note the chain runs unconditionally.
                        if(forceNote){
                                trg = "if(WorkflowAudit2(true,-1,"+extendRet+",value(UserInfo),),"
                                        +"UnlockWorkItem(true)+EvalParent2(\"showbill()\")+UIClose(),UnlockWorkItem(true))";
                        }else {
                                trg = "WorkflowAudit2(true,-1,"+extendRet+",value(UserInfo),)+"
                                        +"UnlockWorkItem(true)+EvalParent2(\"showbill()\")+UIClose()";
                        }
                        
                        // The caption and an always-true visibility are set together with the
                        // trigger, so a button hidden in the bill definition becomes visible once
                        // rewired.
                        extendField.getMetaUIButton().ButtonClickTrg = trg;
                        extendField.Caption = extendCaption;
                        extendField.getUICommon().VisibleWhen = "true";
                }
                
                /**
                 * Argument rules: no arguments means no extra button; one argument is the extra
                 * caption, with result code 2; two are the result code and the caption; a third is
                 * a list of "code:boolean" pairs saying which results need an opinion. The result
                 * is the chosen code, true on cancel, or true at once in the web middle tier.
                 */
                public Object eval(final BillViewer ui, String funcName, Object[] paras) throws Throwable {
                    WorkItem item = ui.getActiveWorkItem();
                    int extendRet = - 1;
                    String extendCaption = null;
                    if(paras.length > 0){
                            if(paras.length > 1){
                                    extendRet = VarUtil.toInt(paras[0]);
                                    extendCaption = (String)paras[1];
                            }else {
                                    extendRet = 2;
                                    extendCaption = (String)paras[0];
                            }
                    }
                    boolean forcePassNote = false;
                    boolean forceDenyNote = false;
                    boolean forceExtendNote = false;
                    // The note string is split on ';' and each part at its first ':'. Example:
                    // "0:true;1:false;3:true" with extendRet 3 gives forceDenyNote true,
                    // forcePassNote false and forceExtendNote true. Codes 0 and 1 are tested
                    // first, so an extra result coded 0 or 1 follows the reject or approve flags.
                    if(paras.length > 2){
                            String temp = (String)paras[2];
                            if(!temp.isEmpty()){
                                    String[] vSec = temp.split(";");
                                    int length = vSec.length;
                                    String tempDef = null;
                                    int index = -1;
                                    int value = -1;
                                    for(int i=0; i<length; i++){
                                            tempDef = vSec[i];
                                            index = tempDef.indexOf(':');
                                            value = VarUtil.toInt(tempDef.subSequence(0, index));
                                            if(value == 0){
                                                    forceDenyNote = Boolean.parseBoolean(tempDef.substring(index + 1));
                                            }else if(value == 1){
                                                    forcePassNote = Boolean.parseBoolean(tempDef.substring(index + 1));
                                            }else if(value == extendRet){
                                                    forceExtendNote = Boolean.parseBoolean(tempDef.substring(index + 1));
                                            }
                                    }
                            }
                    }
                    
                    // Web middle tier path: the item is locked, the BPMAudit bill is opened
                    // modally and, before it loads, its extend, oppose and approve buttons are
                    // rewired with codes extendRet, 0 and 1. The function returns true right away;
                    // the result arrives later through the button expressions.
                    if(App.isWebMid()){
                            item.setLocked(true);
                            // Final copies are needed because the anonymous callback below
                            // captures them.
                            final boolean bForceExtendNote = forceExtendNote;
                            final boolean bForceDenyNote = forceDenyNote;
                            final boolean bForcePassNote = forcePassNote;
                            final int innerExtendRet = extendRet;
                            final String innerCaption = extendCaption;
                            ModUIHelper.ICallback beforeLoad = new ModUIHelper.ICallback() {
                                    @Override
                                    public void dealBeforeLoad(BillViewer newUI) throws Throwable {
                                            // Each field is looked up by key in the audit bill's
                                            // meta table; doWebMidExtend ignores any field that is
                                            // absent or not a button.
                                            BillMetaField extendField = newUI.getMetaTable().MetaFields.Item("extend");
                                            doWebMidExtend(innerExtendRet, innerCaption, extendField, bForceExtendNote);
                                            extendField = newUI.getMetaTable().MetaFields.Item("oppose");
                                            doWebMidExtend(0, "不通过", extendField, bForceDenyNote);
                                            extendField = newUI.getMetaTable().MetaFields.Item("approve");
                                            doWebMidExtend(1, "通过", extendField, bForcePassNote);
                                            
                                    }
                                    @Override
                                    public void dealAfterLoad(BillViewer newUI) throws Throwable {
                                            
                                    }
                            };
                            ModUIHelper.showModalMulti(App.getEnv(ui), ui, ui, ui.getInstanceViewerMgr(), new Object[]{
                                            "BPMAudit", "ShowBill()"}, false, beforeLoad);
                            return true;
                    }
                    
                    // Desktop path: the dialog is owned by the frame that contains the main frame
                    // and is modal, so open returns only after the user audits or cancels.
                    AuditDialog dialog = new AuditDialog((Frame)SwingUtilities.getAncestorOfClass(Frame.class, ui.getMainFrame()));
                    dialog.setForcePassNote(forcePassNote);
                    dialog.setForceDenyNote(forceDenyNote);
                    dialog.setForceExtendNote(forceExtendNote);
                    // Locking before open keeps the item read-only while the dialog is up. It is
                    // unlocked only when an audit result is taken; on cancel it stays locked.
                    item.setLocked(true); 
                    dialog.open(extendRet, extendCaption);  
                    // On audit the item gets the dialog's FINISHED state, result code and opinion,
                    // and the code is returned; nothing is sent to the server in this method.
                    if(dialog.isDoAudit()){
                            int result = dialog.getAuditResult();
                            WorkflowAuditResult auditResult = dialog.getStructAuditResult();
                            item.setNewState(auditResult.state);
                            item.setBinaryResult(auditResult.audit_return);
                            item.setUserInfo(auditResult.audit_opinion);
                            item.setLocked(false);
                            return result;  
                    }else {
                            item.setLocked(true);
                            return true;
                    }
               }
               /**
                * Modal audit dialog with a 255-character opinion box and approve, reject, optional
                * extra and cancel buttons. It records the chosen result in auditRet and in a
                * WorkflowAuditResult, and isDoAudit tells a chosen result from a cancel.
                */
               class AuditDialog extends JDialog implements ActionListener{
                         /**
                          * Fixed 350 by 210 size; the constructor centres the dialog on the screen
                          * using this size.
                          */
                         private final Dimension size = new Dimension(350,210);
                         private static final long serialVersionUID = 1L;
                         private JLabel auditOpinion;
                         private JTextArea audit;
                         private JButton agree,disagree,extendAgree,cancel;
                         private boolean init = false;
                         private int extendRet = -1;
                         private String extendCaption = null;
                         private boolean forcePassNote = false;
                         private boolean forceDenyNote = false;
                         private boolean forceExtendNote = false;
                         private boolean doAudit = false;
                         
                         public AuditDialog(Frame owner){
                                   super(owner,"审批",true);
                                   Dimension screensize = Toolkit.getDefaultToolkit().getScreenSize();
                                   setBounds(screensize.width/2-size.width/2,screensize.height/2-size.height/2,
                                        size.width,size.height);
                                   setResizable(false);
                         }
                         
                         /**
                          * Builds one of two grid layouts. Without an extra result there are three
                          * button columns and the label and text span six columns; with one there
                          * are four button columns and the spans are seven. Buttons sit on row 6
                          * at columns 2, 4, 6 and 8, so with an extra result cancel moves from
                          * column 6 to column 8.
                          */
                         protected void autoLayout(){
                                 FormLayout layout = null;
                                 if(extendRet == -1){
                                         layout = new FormLayout("fill:10px:none,fill:pref:none,fill:10px:none,fill:pref:none,fill:10px:none,fill:pref:none,fill:10px:grow,fill:10px:none",  // columns 
                                                         "fill:3px:none,fill:25px:none,fill:3px:none,fill:100px:none,fill:5px:none,fill:30px:none,fill:10px:grow");  // rows
                                 }else {
                                         layout = new FormLayout("fill:10px:none,fill:pref:none,fill:10px:none,fill:pref:none,fill:10px:none,fill:pref:none,fill:10px:none,fill:pref:none,fill:10px:grow",  // columns 
                                                         "fill:3px:none,fill:25px:none,fill:3px:none,fill:100px:none,fill:5px:none,fill:30px:none,fill:10px:grow");  // rows
                                 }
                                 setLayout(layout);
                                 if(extendRet == -1){
                                         add(auditOpinion,new CellConstraints(2,2,6,1));
                                         add(new JScrollPane(audit,JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,JScrollPane.HORIZONTAL_SCROLLBAR_NEVER),
                                                         new CellConstraints(2,4,6,1));
                                 }else {
                                         add(auditOpinion,new CellConstraints(2,2,7,1));
                                         add(new JScrollPane(audit,JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,JScrollPane.HORIZONTAL_SCROLLBAR_NEVER),
                                                         new CellConstraints(2,4,7,1));
                                 }
                                 add(agree,new CellConstraints(2,6,1,1));
                                 add(disagree,new CellConstraints(4,6,1,1));
                                 if(extendRet != -1){
                                         add(extendAgree,new CellConstraints(6,6,1,1));
                                         add(cancel,new CellConstraints(8,6,1,1));
                                 }else {
                                         add(cancel,new CellConstraints(6,6,1,1));
                                 }
                         }
                        
                         /**
                          * Creates the widgets from extendRet and extendCaption, so these must be
                          * set first. The extra button exists only when extendRet is not -1;
                          * otherwise actionPerformed's comparison with the null button never
                          * matches.
                          */
                         protected void init(){
                               auditOpinion = new JLabel("审批意见");
                               audit = new JTextArea();
                               // The text document caps the opinion at 255 characters.
                               TextCaseTransDocument doc = new TextCaseTransDocument();
                               doc.setMaxLength(255);
                               audit.setDocument(doc);
                               audit.setLineWrap(true);
                               agree = new JButton("通过");
                               disagree = new JButton("不通过");
                               if(extendRet != -1){
                                       extendAgree = new JButton(extendCaption);
                               }
                               cancel = new JButton("取消");
                               agree.addActionListener(this);
                               disagree.addActionListener(this);
                               cancel.addActionListener(this);
                               if(extendRet != -1){
                                       extendAgree.addActionListener(this);
                               }
                               
                         }
                         
                         /**
                          * Stores the extra-result settings before building, since init and
                          * autoLayout read them; setVisible blocks because the dialog is modal.
                          */
                         public void open(int extendRet, String extendCaption){
                               if(!init){
                                   this.extendRet = extendRet;
                                   this.extendCaption = extendCaption;
                                   init();
                                   autoLayout();
                               }
                               setVisible(true);
                         }
                         /**
                          * Maps buttons to result codes: approve 1, reject 0, extra extendRet.
                          * Cancel only disposes, leaving doAudit false, so the caller treats it as
                          * no audit.
                          */
                         public void actionPerformed(ActionEvent e){
                               if(e.getSource() == agree){
                                       audit(1);
                               }else if(e.getSource() == disagree){
                                       audit(0);
                               }else if(e.getSource() == extendAgree){
                                       audit(extendRet);
                               }else if(e.getSource() == cancel){
                                    dispose();
                               } 
                         }
                         /**
                          * -1 until a result is accepted; getAuditResult returns this value.
                          */
                         private int auditRet = -1;
                         private WorkflowAuditResult _auditResult = new WorkflowAuditResult();
                         /**
                          * Checks the trimmed opinion against the forced-note flag of the chosen
                          * result. When a note is required but empty, it shows a message and
                          * returns with the dialog still open. Otherwise it stores a fresh
                          * FINISHED result with the opinion and code, sets doAudit and closes.
                          * Example: reject with forceDenyNote true and an opinion of two spaces
                          * trims to empty and is refused.
                          */
                         private void audit(int auditRet){
                               String opinion = audit.getText();
                               opinion = opinion.trim();
                               if(auditRet == 0){
                                       if(forceDenyNote){
                                               if(opinion.isEmpty()){
                                                       JOptionPaneEx.showMessageDialog(this, App.t("请输入审批意见!"));
                                                       return;
                                               }
                                       }
                               }else if(auditRet == 1){
                                       if(forcePassNote){
                                               if(opinion.isEmpty()){
                                                       JOptionPaneEx.showMessageDialog(this, App.t("请输入审批意见!"));
                                                       return;      
                                               }
                                       }
                               }else if(auditRet == this.extendRet){
                                       if(forceExtendNote){
                                               if(opinion.isEmpty()){
                                                       JOptionPaneEx.showMessageDialog(this, App.t("请输入"+extendCaption+"意见!"));
                                                       return;   
                                               }
                                       }
                               }
                               
                               this.auditRet = auditRet;
                               this._auditResult = new WorkflowAuditResult();
                               this._auditResult.state = WorkItemState.FINISHED;
                               this._auditResult.audit_opinion = opinion;
                               this._auditResult.audit_return = auditRet;
                               this.doAudit = true;
                               dispose();
                         } 
                         public int getAuditResult(){
                               return auditRet;
                         }
                         public WorkflowAuditResult getStructAuditResult(){
                               return _auditResult; 
                         }
                         public void setForcePassNote(boolean value){
                                 this.forcePassNote = value;
                         }
                         public void setForceDenyNote(boolean value){
                                 this.forceDenyNote = value;
                         }
                         public void setForceExtendNote(boolean forceExtendNote){
                             this.forceExtendNote = forceExtendNote;
                         }
                         public boolean isDoAudit(){
                                 return doAudit;
                         }
                    }
                    /**
                     * Plain holder for the outcome: state, opinion and result code start as -1,
                     * null and -1 and are filled by audit.
                     */
                    class WorkflowAuditResult{
                              public int state =-1;
                              public String audit_opinion = null;
                              public int audit_return = -1;
                    }
           }
        
        // Finishes a work item with an audit result: paras[0] fromParent, paras[1] a work item ID
        // or -1 for the source viewer's active item, paras[2] the result code and paras[3] the
        // opinion. It refuses with a message and returns false when the item's action requires an
        // opinion for that code and the opinion is blank; otherwise it finishes, locks and
        // refreshes.
        private class WorkflowAudit2Impl implements IUIFunctionImpl{
                public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
                        boolean fromParent = VarUtil.toBool(paras[0]);
                        BillViewer srcUI = null;
                        if(fromParent){
                                srcUI = ui.getBillParent();
                        }else {
                                srcUI = ui;
                        }
                        
                        int workItemID = VarUtil.toInt(paras[1]);
                        WorkItem item = null;
                        if (workItemID == -1) {
                              item = srcUI.getActiveWorkItem();
                        } else {
                              item = WorkItemAction.downloadWorkItem(App.getEnv(ui), workItemID);
                        }
                        
                        // The action string lists which result codes need an opinion; parse checks
                        // the given code against it.
                        String action = item.getAction();
                        boolean flag = parse(action, VarUtil.toInt(paras[2]));
                        if (flag) {
                                // paras[3] is cast to String here, so the blank check applies to
                                // the raw argument; it runs only when the action requires an
                                // opinion.
                                if (((String) paras[3]).trim().length() <= 0) {
                                        JOptionPaneEx.showMessageDialog(null, "审批内容不能为空！");
                                        return false;
                                }
                        }
                        // State, result and opinion are set on the item before finishWorkItem
                        // packs it. The item is locked afterwards, and the source form, when
                        // present, is reloaded and its operations refreshed.
                        item.setNewState(WorkItemState.FINISHED);
                        item.setBinaryResult(VarUtil.toInt(paras[2]));
                        item.setUserInfo(VarUtil.toString(paras[3]));
                        finishWorkItem(srcUI, item, true);
                        item.setLocked(true);
                        if(srcUI.getBillUIForm() != null){
                                srcUI.getBillUIForm().reloadData();
                                srcUI.getBillUIForm().addOperation();
                        }
                        return true;
                }
                // true when the action holds "<number>:t", i.e. this result requires an opinion
                private boolean parse(String action, int number){
                        boolean flag = false;
                        if (action != null) {
                                // Spaces are removed first, then the first occurrence of "number:"
                                // is found and the character right after it is compared with t,
                                // ignoring case. Example: action "1: t; 0:f" becomes "1:t;0:f";
                                // number 1 gives true, number 0 gives false, and number 2, which
                                // is absent, gives false.
                                action = action.replace(" ", "");
                                String temp = number + ":";
                                if (action.indexOf(temp) != -1) {
                                        int location = action.indexOf(temp) + temp.length();
                                        if ((action.charAt(location) + "").equalsIgnoreCase("t")) {
                                                flag = true;
                                        }
                                }
                        }
                        return flag;
                }
        
       }
        
        // Sends one batch update for many work items: paras[0] is a list of IDs or a single ID,
        // paras[1] the result code and paras[2] the opinion. Null entries are skipped and the rest
        // converted to int. No viewer's work items are changed, and true is returned.
        private class BatchWorkflowAudit2Impl implements IUIFunctionImpl{
                public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
                        ArrayList<Object> arrTmpWorkItem = null;
                        Object objWorkItem = paras[0];
                        if (objWorkItem instanceof ArrayList<?>) {
                                arrTmpWorkItem = (ArrayList<Object>) paras[0];
                        } else {
                                arrTmpWorkItem = new ArrayList<Object>();
                                arrTmpWorkItem.add(objWorkItem);
                        }
                        // A fixed state value of 2 is sent for the whole batch, right after the ID
                        // list and before the result and the opinion.
                        int state = 2;
                        int auditReturn = VarUtil.toInt(paras[1]);
                        String auditOpinion = VarUtil.toString(paras[2]);
                        
                        WorkflowDocument data = new WorkflowDocument();
                        data.setCmdID(WorkflowDocument.batchUpdateWorkItemDef);
                        
                        ArrayList<Integer> arrWorkItem = new ArrayList<Integer>();
                        Iterator<Object> it = arrTmpWorkItem.iterator();
                        Object o = null;
                        while(it.hasNext()){
                            o = it.next();
                            if(o != null){
                                arrWorkItem.add(VarUtil.toInt(o));
                            }
                        }
                        data.addData(10, arrWorkItem);
                        data.addData(1, state);
                        data.addData(1, auditReturn);
                        data.addData(3, auditOpinion);
                        BKMWorkflowRequest.invokeService(data, App.getEnv(ui));
                        
                        return true;
                }
        }
        
        // Stores a workflow variable on the active work item: paras[0] node key, paras[1] variable
        // key, paras[2] value, and an optional paras[3] fromParent that uses the parent viewer.
        // Nothing is sent to the server here.
        private class UISetWfVarImpl implements IUIFunctionImpl{
                public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
                        boolean fromParent = false;
                        if(paras.length > 3){
                                fromParent = VarUtil.toBoolean(paras[3]);
                        }
                        BillViewer tgt = fromParent ? ui.getBillParent() : ui; 
                        
                        String nodeKey = (String)paras[0];
                        String varKey = (String)paras[1];
                        Object varValue = paras[2];
                        tgt.getActiveWorkItem().putVar(nodeKey, varKey, varValue);
                        return true;
                }
        }
        
        // Reads a workflow variable of the current instance by node and variable key.
        // getInstanceID throws for a bill with no attached workflow and no attached active item,
        // so the null return is reached only when that method yields -1.
        private class UIGetWfVarImpl implements IUIFunctionImpl{
                public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
                        int instanceID = getInstanceID(ui);
                        if (instanceID != -1) {
                               String nodeKey = (String)paras[0];
                               String varKey = (String)paras[1];
                               Object value = ModExternalWorkflow.getVar(instanceID, nodeKey, varKey);
                               return value;
                       }
                       return null;
                }
        }
        
        // Modal dialog that offers a combo of numbered choices and records the chosen value.
        // Callers set the description and the item string, call init, show the dialog, then read
        // isComfirmed and getResult.
        private class SteUpdateVarDialog extends JCentererDialog{
                    private static final long serialVersionUID = 1L;

                    public SteUpdateVarDialog(Frame frame, String title, boolean modal){
                              super(frame, title, modal);
                    }

                    public SteUpdateVarDialog(JDialog parent, String title, boolean modal){
                              super(parent, title, modal);
                    }

                    private JYIGOLabel _labelDesc = null;
                    private JYIGOComboBox _comboValue = null;
                    private JYIGOButton _btnOk = null;
                    private JYIGOButton _btnCancel = null;
                    private String _desc = null;
                    private String _items = null;

                    public void setItems(String items){
                              _items = items;
                    }

                    public void setDesc(String desc){
                              _desc = desc;
                    }
                    
                    /**
                     * Combo entry that keeps the parsed value with its caption; toString returns
                     * the caption, so the combo shows only the caption.
                     */
                    class ValueItem{
                              public Object value = null;
                              public String caption = null;

                              public ValueItem(Object initValue, String initCaption){
                                        value = initValue;
                                        caption = initCaption;
                              }

                              public String toString(){
                                        return caption;
                              }
                    }

                    /**
                     * Lays out a header with the label and the combo and a footer with Ok and
                     * Cancel. The item string is split on ';' and each part at its first ',', and
                     * the left side is parsed as an integer. Example: "1,Good;2,Fair" gives items
                     * with values 1 and 2 shown as Good and Fair. A null item string leaves the
                     * combo empty.
                     */
                    public void init(){
                              JPanel panelHead = new JPanel();
                              FormLayout layoutHead = new FormLayout(
                                                  "fill:10px:none,fill:pref:none,fill:4px:none,fill:200px:none,fill:10px:none",
                                                  "fill:10px:none,fill:pref:none,fill:10px:none");
                              panelHead.setLayout(layoutHead);
                              _labelDesc = new JYIGOLabel(_desc);
                              _comboValue = new JYIGOComboBox();
                              if (_items != null){
                                        String[] vItems = _items.split(";");
                                        int length = vItems.length;
                                        int pos = -1;
                                        String item = null;
                                        for (int i = 0; i < length; i++){
                                                  item = vItems[i];
                                                  pos = item.indexOf(',');
                                                  ValueItem comboItem = new ValueItem(Integer.parseInt(item.substring(0, pos)), item.substring(pos+1));
                                                  _comboValue.addItem(comboItem);
                                        }
                              }
                              
                              panelHead.add(_labelDesc, new CellConstraints(2,2,1,1));
                              panelHead.add(_comboValue, new CellConstraints(4,2,1,1));
                              JPanel panelTail = new JPanel();
                              FormLayout layoutTail = new FormLayout(
                                                  "fill:0px:grow,fill:pref:none,fill:4px:none,fill:pref:none,fill:4px:none",
                                                  "fill:4px:none,fill:pref:none,fill:10px:none");
                              panelTail.setLayout(layoutTail);
                              _btnOk = new JYIGOButton(App.t("确定"));
                              _btnCancel = new JYIGOButton(App.t("取消"));
                              panelTail.add(_btnOk, new CellConstraints(2,2,1,1));
                              panelTail.add(_btnCancel, new CellConstraints(4,2,1,1));
                              FormLayout layout = new FormLayout(
                                                  "fill:pref:none",
                                                  "fill:pref:none,fill:pref:none");
                              setLayout(layout);
                              add(panelHead, new CellConstraints(1,1,1,1));
                              add(panelTail, new CellConstraints(1,2,1,1));
                              
                              // Ok marks the dialog confirmed and takes the selected item's value,
                              // or null when nothing is selected, then closes.
                              _btnOk.addActionListener(new ActionListener(){
                                        public void actionPerformed(ActionEvent e){
                                                  _isComfirmed = true;
                                                  Object o = _comboValue.getSelectedItem();
                                                  if (o != null){
                                                            ValueItem oItem = (ValueItem)o;
                                                            _result = oItem.value;
                                                  }
                                                  else
                                                  {
                                                            _result = null;
                                                  }
                                                  dispose();
                                        }
                              });
                              
                              // Cancel clears both the confirmation and the result before closing.
                              _btnCancel.addActionListener(new ActionListener(){
                                        public void actionPerformed(ActionEvent e){
                                                  _isComfirmed = false;
                                                  _result = null;
                                                  dispose();
                                        }
                              });
                              
                              // pack sizes the dialog to the preferred sizes of the two panels.
                              this.pack();
                    }
                    
                    private boolean _isComfirmed = false;

                    public boolean isComfirmed() {
                              return _isComfirmed;
                    }
                    
                    private Object _result = null;

                    private Object getResult(){
                              return _result;
                    }
          }
        
        // Returns a fixed four-item choice list numbered 1 to 4, in the "value,caption;..." form
        // the variable dialog parses.
        private class StdUpdateVarItemsImpl implements IUIFunctionImpl{
                public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
                        return "1,优秀;2,良好;3,及格;4,不及格";
                }
        }
        
        // Target of the cancel branch of the delayed expression built by StdUpdateVar in the web
        // middle tier; it changes nothing and returns true.
        private class StdUpdateVarCancelImpl implements IUIFunctionImpl{
                public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
                        return true;
                }
        }
        
        // Target of the confirm branch of that delayed expression: paras[0] and paras[1] are the
        // node and variable keys. The value is read from the expression variable __Exp_DialogObj
        // and stored on the active work item, which is locked during the update and unlocked after
        // it.
        private class StdUpdateVarConfirmImpl implements IUIFunctionImpl{
                public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
                        String nodeKey = VarUtil.toString(paras[0]);
                        String varKey = VarUtil.toString(paras[1]);
                        
                        WorkItem item = ui.getActiveWorkItem();
                        item.setLocked(true);
                        // getInstanceID acts as a precondition here; for a bill without a workflow
                        // it throws before the variable is stored.
                        int instanceID = getInstanceID(ui);
                        if(instanceID != -1){
                                Object varValue = VarFacade.getVariable(App.getEnv(ui), "__Exp_DialogObj");
                                ui.getActiveWorkItem().putVar(nodeKey, varKey, varValue);
                        }
                        item.setLocked(false);
                        
                        return true;
                }
                
        }

	// Asks the user to pick a value for a workflow variable and stores it on the active work item.
	// paras are the variable name, the dialog title, the description and the choice list. The
	// variable name is either "node.var" or a bare variable name of the active item's node.
	private class StdUpdateVarImpl implements IUIFunctionImpl {

		public Object eval(BillViewer ui, String funcName, Object[] paras)
				throws Throwable {
			String varName = (String) paras[0];
			String title = (String) paras[1];
			String desc = (String) paras[2];
			String items = (String) paras[3];
			String nodeKey = null, varKey = null;
			// The name is split at the first dot unless the dot is at position 0. Example:
			// "Approve.Score" gives node Approve and variable Score; "Score" uses the active
			// item's key as node. With no active item and no dot, both keys stay null.
			int pos = varName.indexOf('.');
			if (pos > 0) {
				nodeKey = varName.substring(0, pos);
				varKey = varName.substring(pos + 1);
			} else {
				if (null != ui.getActiveWorkItem()) {
					nodeKey = ui.getActiveWorkItem().getKey();
					varKey = varName;
				}
			}
			// Web middle tier: the dialog is shown through ModUIHelper and a DelayExp is returned.
			// Its Switch calls StdUpdateVarConfirm with the two keys when __Exp_DialogRet equals
			// 1, otherwise StdUpdateVarCancel, with -1 as the fallback value.
			if (App.isWebMid()) {
				ModUIHelper.showStdUpdateVarDialog(ui, title, desc, items);
				com.vellelia.myerp.exp.Node node = Exp
						.getParseNode("Switch(GetVariable(__Exp_DialogRet)=1,StdUpdateVarConfirm({"
								+ nodeKey
								+ "},{"
								+ varKey
								+ "}),StdUpdateVarCancel(),-1)");
				DelayExp exp = new DelayExp(ui, node);
				return exp;

			}
			// The dialog is owned by the viewer's own dialog when it runs inside one, otherwise by
			// the frame containing the bill form.
			JDialog dlg = ui.getDialog();
			Frame frame = null;
			SteUpdateVarDialog varDlg = null;
			if (null != dlg) {
				varDlg = new SteUpdateVarDialog(dlg, title, true);
			} else {
				frame = (Frame) SwingUtilities.getAncestorOfClass(Frame.class,
						ui.getBillUIForm().toHostComponent());
				varDlg = new SteUpdateVarDialog(frame, title, true);
			}
			varDlg.setDesc(desc);
			varDlg.setItems(items);
			varDlg.init();

			// The item stays locked while the dialog is open and is unlocked only on confirm; a
			// cancel returns false and leaves it locked.
			WorkItem item = ui.getActiveWorkItem();
			item.setLocked(true);
			varDlg.setVisible(true);
			if (varDlg.isComfirmed()) {
				int instanceID = getInstanceID(ui);
				if (instanceID != -1) {
					Object varValue = varDlg.getResult();
					ui.getActiveWorkItem().putVar(nodeKey, varKey, varValue);
				}
				item.setLocked(false);
				return true;
			}
			return false;
		}

	}
	
	// Starts a sub-workflow bill. The viewer's sub-workflow bill key, sub-workflow key and parent
	// instance ID are passed in a PluginContext to BillStock.onCommand for that bill key.
	// Arguments are ignored and true is returned.
	private class StartSubWorkFlowImpl implements IUIFunctionImpl{

		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras)
				throws Throwable {
			Env env=App.getEnv(ui);
			BillStock bs = new BillStock(env, ui.getInstanceViewerMgr());
			String subWorkFlowBillKey= ui.getSubWorkFlowBillKey();
			String subWorkFlowKey=ui.getSubWorkFlowKey();
			int parentInstanceID=ui.getParentInstanceID();
			
			PluginContext context=new PluginContext();
			context.addParameter("SubWorkFlowBillKey", subWorkFlowBillKey);
			context.addParameter("SubWorkFlowKey", subWorkFlowKey);
			context.addParameter("ParentInstanceID", parentInstanceID);
			
			bs.onCommand(subWorkFlowBillKey, null, null,context);
			
			return true;
		}
		
	}
	
	// Lets the user pick one operator and assigns it to the node whose key is paras[0] in the
	// current instance. The dialog is owned by the viewer's dialog or by the bill form's window.
	// Cancel sends nothing, yet true is returned either way.
	private class StdAssignOperatorImpl implements IUIFunctionImpl {
		public Object eval(BillViewer ui, String funcName, Object[] paras)
				throws Throwable {

			Env env = App.getEnv(ui);

			BaseDicSelectDialog dialog = null;

			if (null == ui.getDialog()) {
				Frame owner = (Frame) SwingUtilities
						.getWindowAncestor(ui.getBillForm().toComponent());
				dialog = new BaseDicSelectDialog(env, owner, App
						.t("选择节点操作员"), true);
			} else {
				dialog = new BaseDicSelectDialog(env, ui.getDialog(), App
						.t("选择节点操作员"), true);
			}

			dialog.init(null, null);
			dialog.setVisible(true);
			if (dialog.isComfirmed()) {
				Integer selectedOperatorID = dialog.getSelectedOperatorID();

				String nodeKey = (String) paras[0];

				WorkflowDocument data = new WorkflowDocument();
				data.setCmdID(WorkflowDocument.assignOperatorCmd);
				// The instance comes from getInstanceID, which throws for a bill without a
				// workflow; the node key is added before the one-element operator list.
				data.setInstanceID(getInstanceID(ui));
				data.addData(3, nodeKey);

				ArrayList<Integer> arrOperator = new ArrayList<Integer>();
				arrOperator.add(selectedOperatorID.intValue());

				data.addData(10, arrOperator);
				
				BKMWorkflowRequest.invokeService(data, App.getEnv(ui));
			}
			return true;
		}
	}

	// Sets the instance's default operator. paras[0] gives the operator ID; when it is missing or
	// -1, a selection dialog asks for one. If the final ID is still -1, for example after the
	// dialog is cancelled, nothing is sent and false is returned.
	private class UISetWfOperatorIDImpl implements IUIFunctionImpl {
		public Object eval(BillViewer ui, String funcName, Object[] paras)
				throws Throwable {

			Integer operatorID = Integer.valueOf(-1);

			if (paras.length > 0) {
				operatorID = VarUtil.toInt(paras[0]);
			}
			Env env = App.getEnv(ui);
			if (operatorID.intValue() == -1) {

				BaseDicSelectDialog dialog = null;

				if (null == ui.getDialog()) {
					Frame owner = (Frame) SwingUtilities
							.getWindowAncestor(ui.getBillForm().toComponent());
					dialog = new BaseDicSelectDialog(env, owner, App
							.t("选择节点操作员"), true);
				} else {
					dialog = new BaseDicSelectDialog(env, ui.getDialog(), App
							.t("选择节点操作员"), true);
				}

				dialog.init(null, null);
				dialog.setVisible(true);
				if (dialog.isComfirmed()) {
					operatorID = dialog.getSelectedOperatorID();
				}
			}
			if (operatorID.intValue() != -1) {

				WorkflowDocument data = new WorkflowDocument();
				data.setCmdID(WorkflowDocument.updateInstanceDefaultOperator);
				int instanceID = getInstanceID(ui);
				data.setInstanceID(instanceID);
				data.addData(1, operatorID);
				BKMWorkflowRequest.invokeService(data, App.getEnv(ui));
				return true;
			}

			return false;
		}

	}

	// Assigns operators to a node of an instance: paras[0] an instance ID or -1 for the active
	// work item's instance, paras[1] a node key, paras[2] operators as a list, a row set or one
	// value. A row set is sent as is; a list or a single value becomes a list of ints with nulls
	// skipped.
	private class AssignOperatorImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras)
				throws Throwable {
			int instanceID = VarUtil.toInt(paras[0]);
			if (instanceID == -1) {
				instanceID = ui.getActiveWorkItem().getInstanceID();
			}
			WorkflowDocument data = new WorkflowDocument();

			String nodeKey = (String) paras[1];
			ArrayList<Object> arrTmpData = null;

			Object objOperator = paras[2];
			if (objOperator instanceof ArrayList) {
				arrTmpData = (ArrayList<Object>) objOperator;
			} else if (objOperator instanceof BKRowSet) {
				data.addRowSet((BKRowSet) objOperator);
			} else {

				arrTmpData = new ArrayList<Object>();
				arrTmpData.add(objOperator);

			}

			data.setCmdID(WorkflowDocument.assignOperatorCmd);
			data.setInstanceID(instanceID);
			data.addData(3, nodeKey);

			// arrTmpData stays null only in the row-set case, so exactly one of the row set or the
			// ID list is sent.
			if (null != arrTmpData) {
				ArrayList<Integer> arrOperator = new ArrayList<Integer>();
				Object o = null;
				Iterator<Object> it = arrTmpData.iterator();
				while (it.hasNext()) {
					o = it.next();
					if (null != o) {
						arrOperator.add(VarUtil.toInt(o));
					}
				}
				data.addData(10, arrOperator);
			}
			BKMWorkflowRequest.invokeService(data, App.getEnv(ui));

			return true;
		}
	}
	
	// Assigns operators to the next node: paras[0] instance ID, paras[1] fromParent, paras[2] node
	// ID, paras[3] operators. A value of -1 for the instance or the node is replaced by the source
	// viewer's active work item's value.
	private class AssignNextNodeOperatorImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras)
				throws Throwable {
			int instanceID = VarUtil.toInt(paras[0]);
			boolean fromParent = VarUtil.toBoolean(paras[1]);
			int nodeID = VarUtil.toInt(paras[2]);
			BillViewer srcUI = fromParent ? ui.getBillParent() : ui;
			if (instanceID == -1) {
				instanceID = srcUI.getActiveWorkItem().getInstanceID();
			}
			if (nodeID == -1) {
				nodeID = srcUI.getActiveWorkItem().getNodeID();
			}
			WorkflowDocument data = new WorkflowDocument();

			ArrayList<Object> arrTmpData = null;

			Object objOperator = paras[3];
			if (objOperator instanceof ArrayList) {
				arrTmpData = (ArrayList<Object>) objOperator;
			} else if (objOperator instanceof BKRowSet) {
				data.addRowSet((BKRowSet) objOperator);
			} else {

				arrTmpData = new ArrayList<Object>();

				// several operators may be given as one ";"-separated string
				String participatorStr = VarUtil.toString(paras[3]);
				// The string is split only when ';' appears after position 0. Example: "12;15"
				// gives operators 12 and 15; "12" is kept whole and converted later; a string
				// starting with ';' is not split.
				if (participatorStr.indexOf(";") > 0) {
					String[] participatorArr = participatorStr.split(";");
					for (int i = 0; i < participatorArr.length; i++) {
						arrTmpData.add(participatorArr[i]);
					}
				} else {
					arrTmpData.add(objOperator);
				}

			}

			// The node goes as a numeric ID here, whereas AssignOperator sends a node key.
			data.setCmdID(WorkflowDocument.assignNextNodeOperatorCmd);
			data.setInstanceID(instanceID);
			data.addData(1, nodeID);

			if (null != arrTmpData) {
				ArrayList<Integer> arrOperator = new ArrayList<Integer>();
				Object o = null;
				Iterator<Object> it = arrTmpData.iterator();
				while (it.hasNext()) {
					o = it.next();
					if (null != o) {
						arrOperator.add(VarUtil.toInt(o));
					}
				}
				data.addData(10, arrOperator);
			}
			BKMWorkflowRequest.invokeService(data, App.getEnv(ui));

			return true;
		}
	}

	// Assigns the same operators to one node across many instances: paras[0] instance IDs,
	// paras[1] a node key, paras[2] operator IDs, where each of the two ID arguments may be a list
	// or a single value. An empty or null node key returns false without sending.
	private class BatchAssignOperatorImpl implements IUIFunctionImpl {

		public Object eval(BillViewer ui, String funcName, Object[] paras)
				throws Throwable {

			Object objInstanceData = paras[0];
			ArrayList<Object> arrTmpInstanceData = null;

			if (objInstanceData instanceof ArrayList) {
				arrTmpInstanceData = (ArrayList<Object>) objInstanceData;
			} else {
				arrTmpInstanceData = new ArrayList<Object>();
				arrTmpInstanceData.add(objInstanceData);
			}

			String nodeKey = (String) paras[1];

			Object objOperatorData = paras[2];
			ArrayList<Object> arrTmpOperatorData = null;

			if (objOperatorData instanceof ArrayList) {
				arrTmpOperatorData = (ArrayList<Object>) objOperatorData;
			} else {
				arrTmpOperatorData = new ArrayList<Object>();
				arrTmpOperatorData.add(objOperatorData);
			}

			if ((null == nodeKey) || (nodeKey.isEmpty())) {
				return false;
			}

			if ((null == arrTmpInstanceData) || (null == arrTmpOperatorData)) {
				return false;
			}

			ArrayList<Integer> arrInstance = new ArrayList<Integer>();
			Object o = null;
			Iterator<Object> it = arrTmpInstanceData.iterator();
			while (it.hasNext()) {
				o = it.next();
				if (null != o) {
					arrInstance.add(VarUtil.toInt(o));
				}
			}

			ArrayList<Integer> arrOperator = new ArrayList<Integer>();
			it = arrTmpOperatorData.iterator();
			while (it.hasNext()) {
				o = it.next();
				if (null != o) {
					arrOperator.add(VarUtil.toInt(o));
				}
			}

			WorkflowDocument data = new WorkflowDocument();

			data.setCmdID(WorkflowDocument.batchAssignOperatorCmd);
			// The instance ID is -1 because the instances travel as a list; the entries are added
			// as instance list, node key, then operator list.
			data.setInstanceID(-1);

			data.addData(10, arrInstance);
			data.addData(3, nodeKey);
			data.addData(10, arrOperator);
			BKMWorkflowRequest.invokeService(data, App.getEnv(ui));
			return true;
		}
	}

	// Shows the task handling settings panel for the current operator in a modal 800 by 600 dialog
	// owned by the main frame's enclosing frame; returns true when the dialog closes.
	private class WorkflowProcessSetting implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras)
				throws Throwable {
			WorkflowProcessSettingPanel panel = new WorkflowProcessSettingPanel(
					App.getEnv(ui).getOperatorID());
			Frame owmer = (Frame) SwingUtilities.getAncestorOfClass(Frame.class,
					ui.getMainFrame());
			CommonDialog dialog = new CommonDialog(owmer, panel, "任务处理方式设置");
			dialog.setVisible(true);
			return true;
		}

		class CommonDialog extends JDialog {
			private final Dimension size = new Dimension(800, 600);

			private static final long serialVersionUID = 1L;

			public CommonDialog(Frame owner, JPanel panel, String title) {
				super(owner, title, true);
				Dimension screensize = Toolkit.getDefaultToolkit()
						.getScreenSize();
				setBounds(screensize.width / 2 - size.width / 2,
						screensize.height / 2 - size.height / 2, size.width,
						size.height);
				setResizable(false);
				add(panel);
			}
		}
	}

	// Queries workflow instances. paras[0], when present, must be an int array and is converted to
	// a list; paras[1] and paras[2] are added unchanged. The first row set of the reply is
	// returned.
	private class QueryInstanceListImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras)
				throws Throwable {
			WorkflowDocument document = new WorkflowDocument();

			document.setCmdID(WorkflowDocument.queryInstanceList);

			int size = paras.length;

			if (size > 0) {
				ArrayList<Integer> al = new ArrayList<Integer>();
				int[] keys = (int[]) paras[0];
				for (int s : keys) {
					al.add(s);
				}

				document.addData(10, al);
			}

			if (size > 1) {
				document.addData(7, paras[1]);
			}

			if (size > 2) {
				document.addData(7, paras[2]);
			}

			WorkflowDocument resultDocument = BKMWorkflowRequest
					.invokeService(document, App.getEnv(ui));

			BKRowSet rowset = resultDocument.getRowSet(0);

			return rowset;
		}
	}

	// Lists work items in one state: "New" maps to 0 and "ACCEPTED" to 1, ignoring case, and no
	// argument or any other text gives 0. An empty filter is always sent, and the first row set of
	// the reply is returned.
	private class QueryWorkItemListImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras)
				throws Throwable {
			int workItemState = 0;
			String filter = "";

			if (paras.length > 0) {
				String state = (String) paras[0];
				if (state.equalsIgnoreCase("New")) {
					workItemState = 0;
				} else if (state.equalsIgnoreCase("ACCEPTED")) {
					workItemState = 1;
				}
			}

			WorkflowDocument data = new WorkflowDocument();
			data.setCmdID(WorkflowDocument.queryWorkItemList);
			data.addData(1, workItemState);
			data.addData(3, filter);
			WorkflowDocument resultDocument = BKMWorkflowRequest
					.invokeService(data, App.getEnv(ui));
			return resultDocument.getRowSet(0);
		}
	}

	// Builds a row set of the Task nodes of a workflow definition, with columns TaskID, TaskKey
	// and TaskName; other node kinds are skipped. A missing workflow gives the empty row set with
	// only its columns.
	private class QueryWorkflowTaskListImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras)
				throws Throwable {
			int workflowID = VarUtil.toInt(paras[0]);
			WorkFlow workflow = WorkFlowAction.downloadWorkFlow(App.getEnv(ui),
					null, workflowID, "");
			BKRowSet rowSet = new BKRowSet();
			RowSetMetaDataImpl md = new RowSetMetaDataImpl();
			md.setColumnCount(3);
			md.setColumnName(1, "TaskID");
			md.setColumnName(2, "TaskKey");
			md.setColumnName(3, "TaskName");
			md.setColumnType(1, Types.INTEGER);
			md.setColumnType(2, Types.VARCHAR);
			md.setColumnType(3, Types.VARCHAR);
			rowSet.setMetaData(md);

			if (workflow != null) {
				ArrayList<Node> list = (ArrayList<Node>) workflow.getNodes();

				for (Node node : list) {
					if (node instanceof Task) {
						rowSet.bkInsertRow();
						Task task = (Task) node;
						rowSet.bkUpdateInt(1, task.getId().intValue());
						rowSet.bkUpdateString(2, task.getKey());
						rowSet.bkUpdateString(3, task.getCaption());
					}
				}
				// Inserted rows are committed once, after the loop.
				rowSet.bkUpdateBatch();
			}
			return rowSet;
		}
	}

	// Lists workflow definitions; paras[1] sets the deploy-only flag, false by default, and the
	// first row set of the reply is returned.
	private class QueryWorkflowListImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras)
				throws Throwable {
			String filter = "";
			WorkflowDocument data = new WorkflowDocument();
			boolean deployOnly = false;
			if (paras.length > 0) {
				filter = VarUtil.toString(paras[0]);
			}
			if (paras.length > 1) {
				deployOnly = VarUtil.toBool(paras[1]);
			}

			data.setCmdID(WorkflowDocument.queryWorkflowDefList);
			data.addData(5, deployOnly);
			
			WorkflowDocument resultDocument = BKMWorkflowRequest.invokeService(data, App.getEnv(ui));
			
			BKRowSet rowset = resultDocument.getRowSet(0);

			return rowset;
		}
	}

	// Builds a start-time filter string. Index 1 moves today back 2 days, 2 back 6 days and 3 back
	// one month; any other index keeps today. Example: index 2 gives " StartTime >'" plus the date
	// six days back in YYYY-MM-DD form plus "'".
	private class WFPredefinedFilterImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras)
				throws Throwable {
			int index = VarUtil.toInt(paras[0]);
			String filter = null;
			Date now = new Date();
			// move the start date back according to the chosen period
			switch (index) {
			case 1:
				now = DateUtil.dateAdd("dd", -2, now);
				break;
			case 2:
				now = DateUtil.dateAdd("dd", -6, now);
				break;
			case 3:
				now = DateUtil.dateAdd("mm", -1, now);
				break;
			default:
				break;
			}
			filter = " StartTime >'" + DateUtil.format(now, "YYYY-MM-DD") + "'";
			return filter;
		}
	}

	// Returns the instance of the viewer's active work item, else the document's attached
	// instance, else -1. Unlike getInstanceID it ignores attach2Doc and never throws; paras[0]
	// optionally picks the parent viewer.
	private class ActiveWorkflowInstanceImpl implements IUIFunctionImpl {
		public Object eval(BillViewer ui, String funcName, Object[] paras)
				throws Throwable {
			int id = -1;
			boolean fromParent = false;
			if (paras.length > 0) {
				fromParent = VarUtil.toBool(paras[0]);
			}
			BillViewer srcUI = ui;
			if (fromParent) {
				srcUI = ui.getBillParent();
			}
			WorkItem item = srcUI.getActiveWorkItem();
			if (null == item) {
				BillDocument doc = srcUI.getBillDoc();
				if (null != doc) {
					id = doc.getAttachedWorkflowInstance();
				}
			} else {
				id = item.getInstanceID();
			}
			return id;
		}
	}

	// Returns the active work item's ID of this viewer or, with paras[0] true, of the parent
	// viewer; -1 without an active item.
	private class ActiveWorkItemImpl implements IUIFunctionImpl {
		public Object eval(BillViewer ui, String funcName, Object[] paras)
				throws Throwable {
			int id = -1;
			boolean fromParent = false;
			if (paras.length > 0) {
				fromParent = VarUtil.toBool(paras[0]);
			}
			BillViewer srcUI = ui;
			if (fromParent) {
				srcUI = ui.getBillParent();
			}
			WorkItem item = srcUI.getActiveWorkItem();
			if (null != item) {
				id = item.getID();
			}
			return id;
		}
	}

	// Returns the bill key the active item opens: its node bill key when set, else its meta key,
	// or "" without an active item.
	private class ActiveWorkItemBillKeyImpl implements IUIFunctionImpl {
		public Object eval(BillViewer ui, String funcName, Object[] paras)
				throws Throwable {
			String billKey = "";
			boolean fromParent = false;
			if (paras.length > 0) {
				fromParent = VarUtil.toBool(paras[0]);
			}
			BillViewer srcUI = ui;
			if (fromParent) {
				srcUI = ui.getBillParent();
			}
			WorkItem item = srcUI.getActiveWorkItem();
			if (null != item) {
				String nodeBillKey = item.getNodeBillKey();
				if (null == nodeBillKey || nodeBillKey.isEmpty()) {
					billKey = item.getMetaKey();
				} else {
					billKey = nodeBillKey;
				}
			}
			return billKey;
		}
	}

	// Locks the active work item of this viewer or of the parent and returns true; an active item
	// must exist.
	private class LockWorkItemImpl implements IUIFunctionImpl {
		public Object eval(BillViewer ui, String funcName, Object[] paras)
				throws Throwable {
			boolean fromParent = false;
			BillViewer srcUI = null;
			if (paras.length > 0) {
				fromParent = VarUtil.toBool(paras[0]);
			}
			if (fromParent) {
				srcUI = ui.getBillParent();
			} else {
				srcUI = ui;
			}
			WorkItem item = srcUI.getActiveWorkItem();
			item.setLocked(true);
			return true;
		}
	}

	// Unlocks the active work item of this viewer or of the parent; without an active item it does
	// nothing and still returns true.
	private class UnLockWorkItemImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras)
				throws Throwable {
			boolean fromParent = false;
			BillViewer srcUI = null;
			if (paras.length > 0) {
				fromParent = VarUtil.toBool(paras[0]);
			}
			if (fromParent) {
				srcUI = ui.getBillParent();
			} else {
				srcUI = ui;
			}
			WorkItem item = srcUI.getActiveWorkItem();
			if (null != item) {
				item.setLocked(false);
			}
			return true;
		}
	}
	
	// Returns the bill key in paras[0], with "_Mobile" appended when the current context is
	// mobile. Example: "Order" becomes "Order_Mobile" on mobile and stays "Order" elsewhere.
	private class ConvertBillKeyImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras)
				throws Throwable {
			IContext context = ContextUtil.get();
			boolean isMobile=ContextUtil.isMobile(context);
			String billKey=VarUtil.toString(paras[0]);
			DebugUtil.debug("isMobile:" + isMobile);
			if(isMobile) {
				billKey=billKey+"_Mobile";
			}
			return billKey;
		}
	}

	// Passes all arguments unchanged to WorkItemAction.openWorkItemFrame with this viewer's
	// instance manager.
	private class OpenWorkItemFrameImpl implements IUIFunctionImpl{
		public Object eval(BillViewer ui, String funcName, Object[] paras)
				throws Throwable {
			Env env=App.getEnv(ui);
			WorkItemAction.openWorkItemFrame(env, ui.getInstanceViewerMgr(), paras);
			return true;
		}
	}
	// Without arguments, answers from the loaded document: the workflow must be both attached and
	// started. With a bill ID in paras[0], it asks the server and converts the first reply value
	// to a boolean.
	private class IsWorkflowStartedImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			if (paras == null || paras.length == 0) {
				BillDocument doc = ui.getBillDoc();
				return doc.isWorkflowAttached() && doc.isWorkflowStarted();
			} else {
				int billID = VarUtil.toInt(paras[0]);
				WorkflowDocument data = new WorkflowDocument();
				data.setCmdID(WorkflowDocument.isWorkflowStartedCmd);
				data.setRefBillID(billID);
				WorkflowDocument ret = BKMWorkflowRequest.invokeService(data, App.getEnv(ui));
				return VarUtil.toBool(ret.getValue(0));
			}
		}
	}

	// Restarts an instance. paras[0] must already be an Integer and paras[3], when given, a
	// Boolean, since they are cast rather than converted. Clear-data, action, start flag, result
	// info and user info are always sent in that order, with defaults "", "", true, "" and "". The
	// viewer's work items are then cleared and its form reloaded.
	private class ReStartInstanceImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			int instanceID = (Integer) paras[0];
			WorkflowDocument data = new WorkflowDocument();
			data.setCmdID(WorkflowDocument.reStartInstanceCmd);
			data.setInstanceID(instanceID);
			String clearData = "";
			String action = "";
			boolean start = true;
			String resultInfo = "";
			String userInfo = "";
			if (paras.length > 1)
				clearData = (String) paras[1];
			if (paras.length > 2)
				action = (String) paras[2];
			if (paras.length > 3)
				start = (Boolean) paras[3];
			if (paras.length > 4)
				resultInfo = (String) paras[4];
			if (paras.length > 5)
				userInfo = (String) paras[5];

			data.addData(3, clearData);
			data.addData(3, action);
			data.addData(5, start);
			data.addData(3, resultInfo);
			data.addData(3, userInfo);
			BKMWorkflowRequest.invokeService(data, App.getEnv(ui));
			ui.clearWorkItem();
			ui.getBillUIForm().reloadData();
			return true;
		}
	}

	// Restarts the instance of a bill. Only the bill ID is sent unless paras[1] is given. In that
	// case all five extras follow in the same order as ReStartInstance, with "" for missing text
	// and true for a missing start flag.
	private class ReStartInstanceByBillImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			int billID = VarUtil.toInt(paras[0]);
			WorkflowDocument data = new WorkflowDocument();
			data.setCmdID(WorkflowDocument.reStartInstanceByBillCmd);
			data.setRefBillID(billID);
			// 根据单据重新开启流程时也传入清理数据、action和是否开启流程等参数
			if (paras.length > 1) {
				String clearData = (String) paras[1];
				data.addData(3, clearData);
				String action = "";
				boolean start = true;
				if (paras.length > 2)
					action = (String) paras[2];
				if (paras.length > 3)
					start = VarUtil.toBool(paras[3]);
				data.addData(3, action);
				data.addData(5, start);
				if (paras.length > 4) {
					data.addData(3, (String) paras[4]);
				} else {
					data.addData(3, "");
				}
				if (paras.length > 5) {
					data.addData(3, (String) paras[5]);
				} else {
					data.addData(3, "");
				}
			}
			BKMWorkflowRequest.invokeService(data, App.getEnv(ui));
			ui.clearWorkItem();
			ui.getBillUIForm().reloadData();
			return true;
		}
	}

	// Registers a work item on the parent viewer when paras[1] is true, otherwise on the child
	// viewer. The item is downloaded, marked as not attached to the document and locked, so
	// getInstanceID ignores it. With commitWithDoc, true by default, the target's storage records
	// the item's ID for commit with the bill. Nothing happens for an ID of -1 or when there is no
	// target viewer.
	private class RegWorkItemImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			int workItemID = VarUtil.toInt(paras[0]);
			boolean toParent = VarUtil.toBool(paras[1]);
			boolean commitWithDoc = true;
			if (paras.length > 2) {
				commitWithDoc = VarUtil.toBool(paras[2]);
			}

			BillViewer targetViewer = null;
			if (toParent) {
				targetViewer = ui.getBillParent();
			} else {
				targetViewer = ui.getBillChild();
			}
			if (targetViewer != null && workItemID != -1) {
				WorkItem workItem = WorkItemAction.downloadWorkItem(App.getEnv(ui), workItemID);
				workItem.setAttach2Doc(false);
				workItem.setLocked(true);
				targetViewer.setReturnEnable(false);
				// The second argument is the inverse of commitWithDoc, so an item committed with
				// the bill is added with false.
				targetViewer.addWorkItem(workItem, !commitWithDoc);
				// 如果单据提交时同时提交工作项
				if (commitWithDoc) {
					targetViewer.setExternalWorkflowRightValid(false);
					BillViewerStorage storage = targetViewer.ensureStorage();
					storage.setCommitWorkItemWithDoc(workItemID);
				}
			}
			return true;
		}
	}

	// Passes all arguments to WorkItemAction.openWorkItemInBill with this viewer as the host.
	private class OpenWorkItemInBillImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			Env env = App.getEnv(ui);
			WorkItemAction.openWorkItemInBill(env, ui.getInstanceViewerMgr(), ui, paras);
			return true;
		}
	};

	// True when any work item is registered on this viewer.
	private class IsOpenInWorkflowImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			return ui.getWorkItemCount() > 0;
		}
	};

	// Returns the active work item's workflow ID, else the document's attached workflow ID, else
	// -1; paras[0] optionally picks the parent viewer.
	private class ActiveWorkflowIDImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			int id = -1;
			boolean fromParent = false;
			if (paras.length > 0) {
				fromParent = VarUtil.toBool(paras[0]);
			}
			BillViewer srcUI = ui;
			if (fromParent) {
				srcUI = ui.getBillParent();
			}
			WorkItem item = srcUI.getActiveWorkItem();
			if (item != null) {
				id = item.getWorkFlowID();
			} else {
				BillDocument doc = srcUI.getBillDoc();
				if (doc != null) {
					id = doc.getAttachedWorkflowID();
				}
			}
			return id;
		}
	}

	// Returns the callback stored by ExecuteWorkItem or by the Env overload of executeWorkItem, or
	// "" without an active item.
	private class ActiveWorkItemCallbackImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			WorkItem item = ui.getActiveWorkItem();
			if (item != null) {
				return item.getCallback();
			}
			return "";
		}
	}

	// Returns the active work item's node ID, or -1; paras[0] optionally picks the parent viewer.
	private class ActiveWfNodeIDImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			int id = -1;
			boolean fromParent = false;
			if (paras.length > 0) {
				fromParent = VarUtil.toBool(paras[0]);
			}
			BillViewer srcUI = ui;
			if (fromParent) {
				srcUI = ui.getBillParent();
			}
			WorkItem item = srcUI.getActiveWorkItem();
			if (item != null) {
				id = item.getNodeID();
			}
			return id;
		}
	}

	// Renders the chart of workflow paras[0] with node paras[1] highlighted. The form's background
	// colour is used only outside the web middle tier; there null is passed.
	private class GetWorkFlowImageImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			int workFlowID = VarUtil.toInt(paras[0]);
			int nodeID = VarUtil.toInt(paras[1]);
			ClientNodeUIFacade facade = new ClientNodeUIFacade();

			Color backgroundColor = null;
			BillForm billForm = ui.getBillForm();
			if (!App.isWebMid() && billForm != null) {
				backgroundColor = billForm.getBackground();
			}
			return VDPanelUI.getView(App.getEnv(ui), backgroundColor, facade, workFlowID, nodeID);
		}
	}

	// Renders a workflow chart for a work item. A non-negative paras[0] takes the workflow and the
	// node from the downloaded item, overriding paras[1]. A negative ID uses paras[1] as the
	// workflow with node -1, or node -2 when the parent document's workflow data reports a CLOSED
	// instance. Without a workflow ID, null is returned.
	private class GetWorkFlowImageFromWorkItemImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			int workItemID = VarUtil.toInt(paras[0]);
			int workFlowID = -1;
			if (paras.length > 1) {
				workFlowID = VarUtil.toInt(paras[1]);
			}

			int nodeID = -1;
			if (workItemID >= 0) {
				WorkItem workItem = WorkItemAction.downloadWorkItem(App.getEnv(ui), workItemID);
				if (workItem != null) {
					workFlowID = workItem.getWorkFlowID();
					nodeID = workItem.getNodeID();
				}
			} else {
				if (ui.getBillParent() != null) {
					BKRowSet rstWorkflowData = ui.getBillParent().getBillDoc().rstWorkflowData;
					if (rstWorkflowData != null && rstWorkflowData.bkSize() > 0) {
						int state = rstWorkflowData.bkGetInt("InstanceState");
						if (state == InstanceState.CLOSED) {
							nodeID = -2;
						}
					}
				}
			}

			Color backgroundColor = null;
			BillForm billForm = ui.getBillForm();
			if (!App.isWebMid() && billForm != null) {
				backgroundColor = billForm.getBackground();
			}
			Image image = null;
			if (workFlowID != -1) {
				ClientNodeUIFacade facade = new ClientNodeUIFacade();
				image = VDPanelUI.getView(App.getEnv(ui), backgroundColor, facade, workFlowID, nodeID);
			}

			return image;
		}
	}

	// Draws a workflow chart coloured by the progress of one instance: paras[0] workflow ID,
	// paras[1] instance ID. The instance's work item rows are read, their nodes sorted into
	// finished and in-progress sets, and parent-child work item pairs turned into node paths.
	private class GetOAWorkFlowImageImpl implements IUIFunctionImpl {

		@Override
		@SuppressWarnings("unchecked")
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {

			int workflowID = VarUtil.toInt(paras[0]);
			int instanceID = VarUtil.toInt(paras[1]);
			Color backgroundColor = null;
			BillForm billForm = ui.getBillForm();
			if (!App.isWebMid() && billForm != null) {
				backgroundColor = billForm.getBackground();
			}

			Image image = null;
			if (workflowID != -1) {
				String sql = "select WorkItemID,NodeID,WorkItemState,ParentWorkItemID from WF_WorkItem where InstanceID=" + instanceID;
				BKRowSet rowSet = QueryFunctionHelper.doQueryRowSet(App.getEnv(ui), sql);

				// Row holder for one WF_WorkItem record; its fields start at -1 and are filled
				// from the query columns.
				class OAWorkItem {
					public int workItemID = -1;
					public int nodeID = -1;
					public int workItemState = -1;
					public int parentWorkItemID = -1;
				}

				// Work items by ID, used to find each item's parent in the second pass.
				HashMap<Integer, OAWorkItem> mapWorkItem = new HashMap<Integer, OAWorkItem>();
				ArrayList<OAWorkItem> arrWorkItem = new ArrayList<OAWorkItem>();

				HashSet<Integer> setProcessedNode = new HashSet<Integer>();
				HashSet<Integer> setProcessingNode = new HashSet<Integer>();

				// Orders paths by source node, then target node, so two work items moving between
				// the same pair of nodes produce one path.
				TreeSet<NodePath> setPath = new TreeSet<NodePath>(new Comparator() {

					@Override
					public int compare(Object o1, Object o2) {
						NodePath p1 = (NodePath) o1;
						NodePath p2 = (NodePath) o2;
						int result = p1.srcNodeID.compareTo(p2.srcNodeID);
						if (result == 0) {
							result = p1.tgtNodeID.compareTo(p2.tgtNodeID);
						}
						return result;
					}

				});

				if(rowSet.bkSize() > 0){
					rowSet.bkFirst();
					Integer nodeID = -1;
					Integer workItemState = -1;
					while(rowSet.bkIsAfterLast() == false){
						nodeID = rowSet.bkGetInt("NodeID");
						workItemState = rowSet.bkGetInt("WorkItemState");
						// FINISHED puts the node in the processed set; NEW, ACCEPTED, SUSPEND and
						// OUT_OF_USE put it in the processing set; other states record the item
						// without marking its node. A node visited twice can appear in both sets.
						if(workItemState.equals(WorkItemState.FINISHED)){
							setProcessedNode.add(nodeID);
						}
						else if(workItemState.equals(WorkItemState.NEW)
								|| workItemState.equals(WorkItemState.ACCEPTED)
								|| workItemState.equals(WorkItemState.SUSPEND)
								|| workItemState.equals(WorkItemState.OUT_OF_USE)){
							setProcessingNode.add(nodeID);
						}
						OAWorkItem item = new OAWorkItem();
						item.nodeID = nodeID;
						item.workItemState = workItemState;
						item.workItemID = rowSet.bkGetInt("WorkItemID");
						item.parentWorkItemID = rowSet.bkGetInt("ParentWorkItemID");
						arrWorkItem.add(item);
						mapWorkItem.put(item.workItemID, item);
						rowSet.bkNext();
					}
					OAWorkItem item = null;
					OAWorkItem parentItem = null;
					Iterator<OAWorkItem> it = arrWorkItem.iterator();
					while(it.hasNext()){
						item = it.next();
						// Only parents found among this instance's rows create a path. Example:
						// item 11 on node 5 with parent item 10 on node 3 adds the path 3 to 5; an
						// item whose parent ID is -1 or unknown adds none.
						parentItem = mapWorkItem.get(item.parentWorkItemID);
						if(parentItem != null){
							NodePath path = new NodePath(parentItem.nodeID, item.nodeID);
							setPath.add(path);
						}
					}
					
				}
				
				// The workflow is downloaded through the same facade that is passed to the
				// renderer.
				ClientNodeUIFacade facade = new ClientNodeUIFacade();
				WorkFlow workFlow = WorkFlowAction.downloadWorkFlow(App.getEnv(ui), facade, workflowID, "");

				image = VDPanelUI.getOAView(App.getEnv(ui), backgroundColor, facade, workFlow, setProcessedNode, setProcessingNode, setPath);
			}

			return image;
		}

	}

	// Presents grid rows as the work item list the chart helpers read. The first two grid rows are
	// skipped, so list index i is grid row i + 2 and the count is the row count minus two.
	// Example: a grid of 5 rows gives 3 items, and item 0 reads row 2.
	private class FlowChartList implements IWorkItemFlowList {

		/**
		 * Column indexes default to -1 until set; isDeliverExist tests only the deliver column.
		 */
		private BillFormGrid2 _grid = null;
		private int _nameIndex = -1;
		private int _timeIndex = -1;
		private int _executorIndex = -1;
		private int _resultIndex = -1;
		private int _workItemIndex = -1;
		private int _parentWorkItemIndex = -1;
		private int _workItemStateIndex = -1;
		private int _isDeliverIndex = -1; 
		
		public void setGridIndex(BillFormGrid2 grid) {
			_grid = grid;
		}

		public void setNameIndex(int index) {
			_nameIndex = index;
		}

		public void setTimeIndex(int index) {
			_timeIndex = index;
		}

		public void setExecutorIndex(int index) {
			_executorIndex = index;
		}

		public void setResultIndex(int index) {
			_resultIndex = index;
		}

		public void setWorkItemIndex(int index) {
			_workItemIndex = index;
		}

		public void setParentWorkItemIndex(int index) {
			_parentWorkItemIndex = index;
		}

		public void setWorkItemStateIndex(int index) {
			_workItemStateIndex = index;
		}
		
		public void setIsDeliverIndex(int index) {
			_isDeliverIndex = index;
		}

		@Override
		public int getWorkItemCount() {
			return _grid.getRowCount() - 2;
		}

		@Override
		public String getWorkItemExecutor(int index) {
			return _grid.getCellCaption(2 + index, _executorIndex);
		}

		@Override
		public String getWorkItemFinishTime(int index) {
			return _grid.getCellCaption(2 + index, _timeIndex);
		}

		@Override
		public String getWorkItemName(int index) {
			return _grid.getCellCaption(2 + index, _nameIndex);
		}

		@Override
		public String getWorkItemResultInfo(int index) {
			return _grid.getCellCaption(2 + index, _resultIndex);
		}

		@Override
		public int getWorkItemID(int index) {
			return VarUtil.toInt(_grid.getCellValue(2 + index, _workItemIndex));
		}

		@Override
		public int getParentWorkItemID(int index) {
			return VarUtil.toInt(_grid.getCellValue(2 + index, _parentWorkItemIndex));
		}

		@Override
		public int getWorkItemState(int index) {
			return VarUtil.toInt(_grid.getCellValue(2 + index, _workItemStateIndex));
		}

		@Override
		public int getIsDeliver(int index){
			return VarUtil.toInt(_grid.getCellValue(2 + index, _isDeliverIndex));
		}
		
		@Override
		public boolean isDeliverExist(){
			return _isDeliverIndex != -1;
		}
	}

	// Renders the flow chart of work items listed in a grid: paras[0] is the grid index and
	// paras[1] to paras[7] are the field keys of the name, time, executor, result, work item,
	// parent work item and state columns, each turned into a column index.
	private class GetInstanceFlowChartImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			int gridIndex = VarUtil.toInt(paras[0]);
			String nameKey = (String) paras[1];
			String timeKey = (String) paras[2];
			String executorKey = (String) paras[3];
			String resultKey = (String) paras[4];
			String workItemKey = (String) paras[5];
			String parentWorkItemKey = (String) paras[6];
			String workItemStateKey = (String) paras[7];

			BillUIForm uiForm = ui.getBillUIForm();

			int nameIndex = uiForm.getGridColumnIndexByFieldKey(gridIndex, nameKey);
			int timeIndex = uiForm.getGridColumnIndexByFieldKey(gridIndex, timeKey);
			int executorIndex = uiForm.getGridColumnIndexByFieldKey(gridIndex, executorKey);
			int resultIndex = uiForm.getGridColumnIndexByFieldKey(gridIndex, resultKey);
			int workItemIndex = uiForm.getGridColumnIndexByFieldKey(gridIndex, workItemKey);
			int parentWorkItemIndex = uiForm.getGridColumnIndexByFieldKey(gridIndex, parentWorkItemKey);
			int workItemStateIndex = uiForm.getGridColumnIndexByFieldKey(gridIndex, workItemStateKey);

			BillFormGrid2 grid = ui.getBillForm().getGrid(gridIndex);
			// 设置全部明细行可见
			BillFormTableModel2 model = grid.getModel();
			int rowCount = grid.getRowCount();
			// Every detail row from row 2 on is made visible before the chart reads the grid, so
			// filtered rows also appear in the chart.
			for (int i = 2; i < rowCount; i++) {
				uiForm.showDtlLineByRow(gridIndex, model, i);
			}

			FlowChartList list = new FlowChartList();
			list.setGridIndex(grid);
			list.setExecutorIndex(executorIndex);
			list.setTimeIndex(timeIndex);
			list.setResultIndex(resultIndex);
			list.setNameIndex(nameIndex);
			list.setWorkItemIndex(workItemIndex);
			list.setParentWorkItemIndex(parentWorkItemIndex);
			list.setWorkItemStateIndex(workItemStateIndex);

			WorkItemFlowChartHelper helper = new WorkItemFlowChartHelper(list);
			Color backgroundColor = null;
			BillForm billForm = ui.getBillForm();
			if (!App.isWebMid() && billForm != null) {
				backgroundColor = billForm.getBackground();
			}
			return helper.GetFlowChartImage(uiForm.getFont(), backgroundColor);
		}
	}

	// Same as GetInstanceFlowChart, plus an optional deliver column key in paras[8] and a row set
	// of future node executors in paras[9]. The OA chart helper also receives the viewer, the
	// environment and a node facade.
	private class GetOAInstanceFlowChartImpl implements IUIFunctionImpl {

		@Override
		@SuppressWarnings("unchecked")
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			int gridIndex = VarUtil.toInt(paras[0]);
			String nameKey = (String) paras[1];
			String timeKey = (String) paras[2];
			String executorKey = (String) paras[3];
			String resultKey = (String) paras[4];
			String workItemKey = (String) paras[5];
			String parentWorkItemKey = (String) paras[6];
			String workItemStateKey = (String) paras[7];

			BillUIForm uiForm = ui.getBillUIForm();

			int nameIndex = uiForm.getGridColumnIndexByFieldKey(gridIndex, nameKey);
			int timeIndex = uiForm.getGridColumnIndexByFieldKey(gridIndex, timeKey);
			int executorIndex = uiForm.getGridColumnIndexByFieldKey(gridIndex, executorKey);
			int resultIndex = uiForm.getGridColumnIndexByFieldKey(gridIndex, resultKey);
			int workItemIndex = uiForm.getGridColumnIndexByFieldKey(gridIndex, workItemKey);
			int parentWorkItemIndex = uiForm.getGridColumnIndexByFieldKey(gridIndex, parentWorkItemKey);
			int workItemStateIndex = uiForm.getGridColumnIndexByFieldKey(gridIndex, workItemStateKey);
			int isDeliverIndex = -1;
			if(paras.length > 8){
				String isDeliverKey = (String) paras[8];
				isDeliverIndex = uiForm.getGridColumnIndexByFieldKey(gridIndex, isDeliverKey);
			}
			BKRowSet futureNodeExecutorRowSet = (BKRowSet) (paras.length > 9 ? paras[9] : null);
			BillFormGrid2 grid = ui.getBillForm().getGrid(gridIndex);
			// 设置全部明细行可见
			BillFormTableModel2 model = grid.getModel();
			int rowCount = grid.getRowCount();
			for (int i = 2; i < rowCount; i++) {
				uiForm.showDtlLineByRow(gridIndex, model, i);
			}

			FlowChartList list = new FlowChartList();
			list.setGridIndex(grid);
			list.setExecutorIndex(executorIndex);
			list.setTimeIndex(timeIndex);
			list.setResultIndex(resultIndex);
			list.setNameIndex(nameIndex);
			list.setWorkItemIndex(workItemIndex);
			list.setParentWorkItemIndex(parentWorkItemIndex);
			list.setWorkItemStateIndex(workItemStateIndex);
			list.setIsDeliverIndex(isDeliverIndex);

			WorkItemFlowChartHelper helper = new WorkItemFlowChartHelper(list);
			Color backgroundColor = null;
			BillForm billForm = ui.getBillForm();
			if (!App.isWebMid() && billForm != null) {
				backgroundColor = billForm.getBackground();
			}
			ClientNodeUIFacade facade = new ClientNodeUIFacade();
			return helper.GetOAFlowChartImage(ui, App.getEnv(ui), facade, backgroundColor, futureNodeExecutorRowSet);
		}
	}

	// Has the server draw the instance chart: paras[0] work item ID, paras[1] instance ID and
	// paras[2] an expression, all read through toString. The first reply value holds image bytes
	// decoded with ImageIO, which gives null when no reader recognises the data.
	private class GetMidOAFlowChartImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {

			int workItemID = Integer.parseInt(paras[0].toString());
			int instanceID = Integer.parseInt(paras[1].toString());
			String exp = paras[2].toString();

			WorkflowDocument data = new WorkflowDocument();
			data.setInstanceID(instanceID);
			data.setCmdID(WorkflowDocument.getOAInstanceFlowChart);
			data.addData(1, workItemID);
			data.addData(3, exp);

			WorkflowDocument resultDocument = BKMWorkflowRequest.invokeService(data, App.getEnv(ui));
			byte[] imageData = (byte[]) resultDocument.getValue(0);
			ByteArrayInputStream bais = new ByteArrayInputStream(imageData);

			Image img = ImageIO.read(bais);

			bais.close();

			return img;
		}
	
	}
	
	/** 
	 强行结束流程实例
	 参数1：流程实例ID
	 参数2：初始化字段值
	 返回：无
	*/
	private class KillInstanceImpl implements IUIFunctionImpl{
		@Override
		public Object eval(BillViewer ui,String funcName,Object[] paras)throws Throwable{
			// Ends an instance by force: paras[0] is the instance ID, and an optional paras[1]
			// formula is sent ahead of the command. The viewer's work items are then cleared and
			// its form reloaded.
			int instanceID = VarUtil.toInt(paras[0]);
			WorkflowDocument data = new WorkflowDocument();
			if(paras.length > 1){
				String midFormula = (String)paras[1];
				data.addData(3,midFormula);
			}
			data.setCmdID(WorkflowDocument.deleteWorkFlowInstanceCmd);
			data.setInstanceID(instanceID);

			BKMWorkflowRequest.invokeService(data, App.getEnv(ui));
			ui.clearWorkItem();
			ui.getBillUIForm().reloadData();
			return true;
		}
	}
	
	/** 
	 设置是否是测试流程实例还是运行流程实例
	 参数1：类型
	 返回：无
	*/
	private class setWFDocTypeImpl implements IUIFunctionImpl{
		@Override
		public Object eval(BillViewer ui,String funcName,Object[] paras)throws Throwable{
			// Stores the document type from paras[0] on the viewer's bill document only; nothing
			// is sent.
			Integer type = VarUtil.toInt(paras[0]);
			ui.getBillDoc().setWorkflowDocType(type);
			return true;
		}
	}
	
	/** 
	 更新
	 参数1：srcNodeID 
	 参数2：tgtNodeID
	 参数3：operatorID
	 参数4：caption
	 返回：无
	*/
	private class updateWorkflowChangeImpl implements IUIFunctionImpl{
		@Override
		public Object eval(BillViewer ui,String funcName,Object[] paras)throws Throwable{
			// Attaches a fresh DynamicWorkflowInfo to the active work item of this viewer or, with
			// paras[4] true, of the parent viewer. It then fills it with source node, target node,
			// operator and caption from paras[0] to paras[3]. Nothing is sent here.
			int srcNodeID = VarUtil.toInt(paras[0]);
			int tgtNodeID = VarUtil.toInt(paras[1]);
			int operatorID = VarUtil.toInt(paras[2]);
			boolean toParent = false;
			if(paras.length > 4){
				toParent = VarUtil.toBool(paras[4]);
			}
			String caption = paras[3].toString();
			DynamicWorkflowInfo info = new DynamicWorkflowInfo();
			BillViewer bv = toParent?ui.getBillParent():ui;
			bv.getActiveWorkItem().setDynamicWorkflowInfo(info);
			info.setSrcNodeID(srcNodeID);
			info.setTgtNodeID(tgtNodeID);
			info.setOperatorID(operatorID);
			info.setCaption(caption);
			return true;
		}
	}
	
	/** 
	 启动子流程
	 参数1：mainBillID
	 参数2：主流程节点key
	 参数3：子流程单据id
	 返回：无
	*/
	private class StartSubInstanceImpl implements IUIFunctionImpl{
		@Override
		public Object eval(BillViewer ui,String funcName,Object[] paras)throws Throwable{
			// Starts a sub-instance: the main bill ID goes as the reference bill, followed by the
			// node key and the sub bill ID. Returns null.
			int mainBillID = VarUtil.toInt(paras[0]);
			String nodeKey =  VarUtil.toString(paras[1]);
			int billID = VarUtil.toInt(paras[2]);
			WorkflowDocument data = new WorkflowDocument();
			data.setCmdID(WorkflowDocument.startSubInstance);

			data.setRefBillID(mainBillID);
			data.addData(3, nodeKey);
			data.addData(1, billID);
			BKMWorkflowRequest.invokeService(data, App.getEnv(ui));
			return null;
		}
	}
	
	/** 
	 判断是否可以启动子流程
	 参数1：billID
	 参数2：主流程节点key
	 参数3：子流程单据id
	 返回：是否可以启动
	*/
	private class canStartSubInstanceImpl implements IUIFunctionImpl{
		@Override
		public Object eval(BillViewer ui,String funcName,Object[] paras)throws Throwable{
			// Asks whether a sub-instance may start. Here the reference bill is paras[2], the sub
			// bill, while paras[0] travels as data after the node key, the reverse of
			// StartSubInstance. The first reply value is returned as a boolean.
			int billID = VarUtil.toInt(paras[0]);
			String nodeKey =  VarUtil.toString(paras[1]);
			int subBillID = VarUtil.toInt(paras[2]);
			WorkflowDocument data = new WorkflowDocument();
			data.setCmdID(WorkflowDocument.canStartSubInstanceCmd);

			data.setRefBillID(subBillID);
			data.addData(3, nodeKey);
			data.addData(1, billID);
			WorkflowDocument ret = BKMWorkflowRequest.invokeService(data, App.getEnv(ui));
			return VarUtil.toBool(ret.getValue(0));
		}
	}
	
	/** 
	 加发会办
	 参数1：assKey
	 参数2：参与者（rowSet、操作员ID或以;分隔的ID）
	 参数3：fromParent
	 返回：无
	*/
	private class AssistanceImpl implements IUIFunctionImpl{
		@Override
		public Object eval(BillViewer ui,String funcName,Object[] paras)throws Throwable{
			
			// Sends an assistance request for the active work item: paras[0] is the assistance key
			// and paras[1] the participants. paras[2] is fromParent, but only when exactly three
			// arguments are given.
			String assKey = VarUtil.toString(paras[0]);
			// 是否从父界面取工作项
			boolean fromParent=(paras.length==3) ? VarUtil.toBoolean(paras[2]):false;
			BillViewer curUI= fromParent ? ui.getBillParent():ui;
			
			// 如果assKey为空，则取当前节点的key
			if(assKey==null || assKey.isEmpty()){
				// An empty key falls back to the key of the viewer's current UI operation, and
				// stays empty when there is none.
				BillMetaUIOpt metaUIOpt = curUI.getCurrentMetaUIOpt();
				if(metaUIOpt!=null){
					assKey = metaUIOpt.Key;
				}
			}
			
			WorkflowDocument data = new WorkflowDocument();
			data.setCmdID(WorkflowDocument.assistanceCmd);
			data.setInstanceID(curUI.getActiveWorkItem().getInstanceID());
			data.addData(3, assKey);
			data.addData(8, curUI.getActiveWorkItem());
			// Participants may be a row set, a ';' list or one operator ID. A list builds rows
			// with itemkey "operator" and id set to each part as text. Example: "7;9" gives two
			// rows with ids "7" and "9"; "7" alone is sent as the number 7.
			if (paras[1] instanceof BKRowSet) {
				data.addRowSet((BKRowSet) paras[1]);
			} else {
				String participatorStr = VarUtil.toString(paras[1]);
				if (participatorStr.indexOf(";") > 0) {
					String[] participatorArr = participatorStr.split(";");
					String fields[] = {"itemkey","id"};
					Object vFieldDefSet[][] = new Object[fields.length][4];
					for (int i = 0; i < fields.length; i++) {
						vFieldDefSet[i][0] = fields[i];
						vFieldDefSet[i][1] = Types.VARCHAR;
						vFieldDefSet[i][2] = 255;
						vFieldDefSet[i][3] = null;
					}
					BKRowSet rowset = BKRowSetUtil.createBKRowSetFromDef(vFieldDefSet);
					for (int i = 0; i < participatorArr.length; i++) {
						rowset.bkInsertRow();
						rowset.bkUpdateString(fields[0], "operator");
						rowset.bkUpdateString(fields[1], participatorArr[i]);
					}
					data.addRowSet(rowset);
				}else{
					int participator = VarUtil.toInt(paras[1]);
					data.addData(1, participator);
				}
			}
			BKMWorkflowRequest.invokeService(data, App.getEnv(ui));
			return true;
		}
	}
	
	/** 
	 提交流程
	 参数1：操作员ID或rowSet（必设）
	 参数2：fromParent
	 返回：无
	*/
	private class DeliverWorkitemImpl implements IUIFunctionImpl{
		@Override
		public Object eval(BillViewer ui,String funcName,Object[] paras)throws Throwable{
			// Delivers the active work item to other participants: paras[0] an operator ID or a
			// row set, paras[1] fromParent, paras[2] the binary result (default 1) and paras[3]
			// user info (default empty). Afterwards the item is removed from the source viewer and
			// its form reloaded.
			WorkflowDocument data = new WorkflowDocument();
			data.setCmdID(WorkflowDocument.deliverWorkitemCmd);
			
			final boolean fromParent = paras.length > 1 ? VarUtil.toBoolean(paras[1]):false;
			
			// The variable named env holds the source viewer; the request itself uses the calling
			// viewer's environment.
			BillViewer env = fromParent?ui.getBillParent():ui;
			data.setInstanceID(env.getActiveWorkItem().getInstanceID());
			data.addData(8, env.getActiveWorkItem());
			if (paras[0] instanceof BKRowSet) {
				data.addRowSet((BKRowSet)paras[0]);
			}else{
				int trgOperator = VarUtil.toInt(paras[0]);
				data.addData(1, trgOperator);
			}
			
			int binaryResult = 1;
			if (paras.length > 2) {
				binaryResult = VarUtil.toInt(paras[2]);
			}
			
			String userInfo = "";
			if(paras.length > 3){
				userInfo = VarUtil.toString(paras[3]);
			}
			
			data.addData(1, binaryResult);
			data.addData(3, userInfo);
			BKMWorkflowRequest.invokeService(data, App.getEnv(ui));
			env.removeWorkItem(env.getActiveWorkItem());
			env.getBillUIForm().reloadData();
			return true;
		}
	}
	
	/** 
	 获取可以操作的工作项
	 参数1：key
	 返回：rowSet
	*/
	private class GetUseableWFItemsImpl implements IUIFunctionImpl{
		@Override
		public Object eval(BillViewer ui,String funcName,Object[] paras)throws Throwable{
			// Fetches usable work items, with an optional key in paras[0], and returns the first
			// reply value unchanged.
			WorkflowDocument data = new WorkflowDocument();
			data.setCmdID(WorkflowDocument.getUseableWFItemsCmd);
			if (paras.length > 0) {
				data.addData(3, VarUtil.toString(paras[0]));
			}
			WorkflowDocument ret = BKMWorkflowRequest.invokeService(data, App.getEnv(ui));
			return ret.getValue(0);
		}
	}
	
	/** 
	 设置工作项锁
	 参数1：fromParent
	 参数2：locked
	 返回：无
	*/
	private class SetWorkItemLockedImpl implements IUIFunctionImpl{
		@Override
		public Object eval(BillViewer ui,String funcName,Object[] paras)throws Throwable{
			// Sets the locked flag of the active work item: paras[0] fromParent, paras[1] the
			// flag. The flag defaults to false, so a call with one argument unlocks. Returns null.
			boolean fromParent = false;
			BillViewer srcUI = null;
			boolean locked = false;
			if (paras.length > 0) {
				fromParent = VarUtil.toBool(paras[0]);
			}
			if (fromParent) {
				srcUI = ui.getBillParent();
			}else{
				srcUI = ui;
			}
			if (paras.length > 1) {
				locked = VarUtil.toBool(paras[1]);
			}
			WorkItem item = srcUI.getActiveWorkItem();
			item.setLocked(locked);
			return null;
		}
	}
	
	/** 
	 打开抄送
	 参数1：billID
	 返回：无
	*/
	private class OpenCCImpl implements IUIFunctionImpl{
		@Override
		public Object eval(BillViewer ui,String funcName,Object[] paras)throws Throwable{
			// Sends the bill ID from paras[0] with the open-copy command; no viewer changes.
			int billID = VarUtil.toInt(paras[0]);
			WorkflowDocument data = new WorkflowDocument();
			data.setCmdID(WorkflowDocument.openCCCmd);
			data.addData(1, billID);
			BKMWorkflowRequest.invokeService(data, App.getEnv(ui));
			return true;
		}
	}
	
	/** 
	 增加抄送
	 参数1：rowSet
	 参数2：fromParent
	 参数3：tip
	 返回：无
	*/
	private class AddCCImpl implements IUIFunctionImpl{
		@Override
		public Object eval(BillViewer ui,String funcName,Object[] paras)throws Throwable{
			// Adds copy recipients from the row set in paras[0] for the source bill, taking the
			// bill ID and meta key from its document. paras[1] fromParent defaults to true here,
			// and paras[2] is an optional tip. Returns null.
			BKRowSet rs = (BKRowSet)paras[0];
			boolean fromParent = paras.length > 1?VarUtil.toBoolean(paras[1]):true;
			String tip = paras.length > 2?VariantConvertor.toString(paras[2]):"";
			BillViewer env = fromParent?ui.getBillParent():ui;
			
			WorkflowDocument data = new WorkflowDocument();
			data.setCmdID(WorkflowDocument.addCCCmd);
			data.setRefBillID(env.getBillDoc().getBillID());
			data.setMetaKey(env.getBillDoc().getMetaKey());
			data.addRowSet(rs);
			data.addData(3, tip);
			BKMWorkflowRequest.invokeService(data, App.getEnv(ui));
			return null;
		}
	}
	
	/** 
	 UI设置流程环境值
	 参数1：key
	 参数2：value
	 参数3：fromParent
	 返回：无
	*/
	private class UISetWfEnvValueImpl implements IUIFunctionImpl{
		@Override
		public Object eval(BillViewer ui,String funcName,Object[] paras)throws Throwable{
			// Stores an extra key/value pair on the active work item of this viewer or of the
			// parent; without an active item it does nothing. Nothing is sent.
			String key = VarUtil.toString(paras[0]);
			Object value = paras[1];
			boolean fromParent = false;
			if(paras.length > 2){
				fromParent = VarUtil.toBool(paras[2]);
			}
			BillViewer srcUI = ui;
			if(fromParent){
				srcUI = ui.getBillParent();
			}
			WorkItem item = srcUI.getActiveWorkItem();
			if(item != null){
				item.addExData(key, value);
			}
			return true;
		}
	}
	
	/** 
	 获取流程实例的时间线
	 参数1：gridIndex
	 参数2：ExecutorKey
	 参数3：StartTimeKey
	 参数4：FinishTimeKey
	 返回：时间线图片
	*/
	private class GetOAInstanceTimeSheetImpl implements IUIFunctionImpl{
		@Override
		public Object eval(BillViewer ui,String funcName,Object[] paras)throws Throwable{
			// Draws a time line of the instance from a grid: paras[0] is the grid index and
			// paras[1] to paras[3] the keys of the executor, start time and finish time columns.
			// All detail rows are made visible first, as for the flow charts.
			int gridIndex = VarUtil.toInt(paras[0]);
			String executorKey = (String)paras[1];
			String startTimeKey = (String)paras[2];
			String finishTimeKey = (String)paras[3];
			
			BillUIForm uiForm = ui.getBillUIForm();
			int executorIndex = uiForm.getGridColumnIndexByFieldKey(gridIndex, executorKey);
			int startTimeIndex = uiForm.getGridColumnIndexByFieldKey(gridIndex, startTimeKey);
			int finishTimeIndex = uiForm.getGridColumnIndexByFieldKey(gridIndex, finishTimeKey);
			
			BillFormGrid2 grid = ui.getBillForm().getGrid(gridIndex);
			BillFormTableModel2 model = grid.getModel();
			
			int rowCount = grid.getRowCount();
			for(int i = 2;i < rowCount;i++){
				uiForm.showDtlLineByRow(gridIndex,model,i);
			}
			
			OATimeSheetList list = new OATimeSheetList();
			list.setGridIndex(grid);
			list.setExecutorIndex(executorIndex);
			list.setStartTimeIndex(startTimeIndex);
			list.setFinishTimeIndex(finishTimeIndex);
			
			OAWorkItemTimeSheetHelper helper = new OAWorkItemTimeSheetHelper(list);
			return helper.getImage(uiForm.getFont());
		}
	}
	
	/** 
	 挂起提交
	 参数1：fromParent
	 参数2：挂起人ID
	 参数3：提交人填写的意见
	 参数4：工作项描述
	 返回：无
	*/
	private class SuspendDeliverWorkitemImpl implements IUIFunctionImpl{
		@Override
		public Object eval(BillViewer ui,String funcName,Object[] paras)throws Throwable{
			// Suspends the active work item and hands it to another user; it refuses vote task
			// nodes. paras[0] is fromParent and paras[1] the suspending user ID; optional paras[2]
			// and paras[3] are the opinion and the description.
			boolean fromParent = VarUtil.toBoolean(paras[0]);
			BillViewer env = fromParent?ui.getBillParent():ui;
			WorkItem wi = env.getActiveWorkItem();
			
			if (NodeType.parse(wi.getNodeType()) == NodeType.VoteTask) {
				throw new BKError("无法在投票节点上执行此操作!");
			}
			
			wi.setNewState(WorkItemState.SUSPEND);
			wi.setSuspendUserID(VarUtil.toInt(paras[1]));
			// The acting user comes from the calling viewer's environment even when the item
			// belongs to the parent viewer.
			wi.setUserID(ui.getEnv().getOperatorID());
			
			String userInfo = "";
			if (paras.length > 2) {
				userInfo = VarUtil.toString(paras[2]);
			}
			String workitemNameDesc = "";
			if (paras.length > 3) {
				workitemNameDesc = VarUtil.toString(paras[3]);
			}
			wi.setUserInfo(userInfo);
			wi.setWorkItemDesc(workitemNameDesc);
			
			// Only the item is sent with updateWorkItemDef, without its variables or extra values,
			// unlike finishWorkItem. The active item is then removed from the source viewer and
			// its form reloaded.
			WorkflowDocument data = new WorkflowDocument();
			data.setInstanceID(wi.getInstanceID());
			data.setCmdID(WorkflowDocument.updateWorkItemDef);
			data.addData(8, wi);
			BKMWorkflowRequest.invokeService(data, App.getEnv(ui));
			env.removeWorkItem(env.getActiveWorkItem());
			env.getBillUIForm().reloadData();
			return true;
		}
	}
	
	/** 
	 在投票节点上挂起提交
	 参数1：fromParent
	 参数2：挂起人ID
	 参数3：提交人填写的意见
	 参数4：工作项描述
	 返回：无
	*/
	private class SuspendDeliverWorkitem2Impl implements IUIFunctionImpl{
		@Override
		public Object eval(BillViewer ui,String funcName,Object[] paras)throws Throwable{
			// Same as SuspendDeliverWorkitem, but allowed only on vote task nodes; any other node
			// type throws.
			boolean fromParent = VarUtil.toBoolean(paras[0]);
			BillViewer env = fromParent?ui.getBillParent():ui;
			WorkItem wi = env.getActiveWorkItem();

			if (NodeType.parse(wi.getNodeType()) != NodeType.VoteTask) {
				throw new BKError("只能在投票节点上执行此操作!");
			}			
			
			wi.setNewState(WorkItemState.SUSPEND);
			wi.setSuspendUserID(VarUtil.toInt(paras[1]));
			wi.setUserID(ui.getEnv().getOperatorID());
			
			String userInfo = "";
			if (paras.length > 2) {
				userInfo = VarUtil.toString(paras[2]);
			}
			String workitemNameDesc = "";
			if (paras.length > 3) {
				workitemNameDesc = VarUtil.toString(paras[3]);
			}
			wi.setUserInfo(userInfo);
			wi.setWorkItemDesc(workitemNameDesc);
			
			WorkflowDocument data = new WorkflowDocument();
			data.setInstanceID(wi.getInstanceID());
			data.setCmdID(WorkflowDocument.updateWorkItemDef);
			data.addData(8, wi);
			BKMWorkflowRequest.invokeService(data, App.getEnv(ui));
			env.removeWorkItem(env.getActiveWorkItem());
			env.getBillUIForm().reloadData();
			return true;
		}
	}
	
	/** 
	 获得流程节点
	 参数1：wfID
	 参数2：isParame
	 返回：rowSet
	*/
	private class getWFNodeItemsImpl implements IUIFunctionImpl{
		@Override
		public Object eval(BillViewer ui,String funcName,Object[] paras)throws Throwable{
			// Fetches node items of a workflow: paras[1] is a required flag and paras[2] an
			// optional number; the first reply value is returned.
			int workflowID = VarUtil.toInt(paras[0]);
			WorkflowDocument data = new WorkflowDocument();
			data.setWorkflowID(workflowID);
			data.setCmdID(WorkflowDocument.getWFNodeItemsCmd);
			data.addData(5, VarUtil.toBoolean(paras[1]));
			if(paras.length > 2){
				data.addData(1,VarUtil.toInt(paras[2]));
			}
			WorkflowDocument ret = BKMWorkflowRequest.invokeService(data, App.getEnv(ui));
			return ret.getValue(0);
		}
	}
	
	/** 
	 查询委托数据
	 参数1：BillMode
	 参数2：fromDelegate
	 返回：rowSet
	*/
	private class QueryDelegateDataImpl implements IUIFunctionImpl{
		@Override
		public Object eval(BillViewer ui,String funcName,Object[] paras)throws Throwable{
			// Queries delegations with two flags and returns the first row set of the reply.
			boolean BillMode = VarUtil.toBoolean(paras[0]);
			boolean fromDelegate = VarUtil.toBoolean(paras[1]);
			WorkflowDocument data = new WorkflowDocument();
			data.setCmdID(WorkflowDocument.queryDelegateDataCmd);
			data.addData(5, BillMode);
			data.addData(5, fromDelegate);
			WorkflowDocument ret = BKMWorkflowRequest.invokeService(data, App.getEnv(ui));
			return ret.getRowSet(0);
		}
	}
	
	/** 
	 添加委托数据
	 参数1：DeletgateKey
	 参数2：单据流程/单据委托
	 参数3：SrcUserID
	 参数4：TgtUserID
	 参数5：独立/代理
	 参数6：StartTime
	 参数7：EndTime
	 参数8：是否立即生效
	 返回：无
	*/
	private class AddDelegateDataImpl implements IUIFunctionImpl{
		@Override
		public Object eval(BillViewer ui,String funcName,Object[] paras)throws Throwable{
			// Adds a delegation. Boolean arguments become codes: paras[1] true gives type 1, else
			// 2; paras[4] true gives process type 2, else 1; paras[7] true gives state 1, else 0.
			// Example: (key, false, 5, 8, true, start, end, true) sends type 2, users 5 and 8,
			// process type 2, the two times and state 1.
			String delegateKey = VarUtil.toString(paras[0]);
			
			int delegateType = VarUtil.toBoolean(paras[1]) ? 1 : 2;
			int SrcUserID = VarUtil.toInt(paras[2]);
			int TgtUserID = VarUtil.toInt(paras[3]);
			int processType = VarUtil.toBoolean(paras[4]) ? 2 : 1;
			Timestamp StartTime = VarUtil.toTimestamp(paras[5]);
			Timestamp EndTime = VarUtil.toTimestamp(paras[6]);
			int State = VarUtil.toBoolean(paras[7]) ? 1:0;
			
			WorkflowDocument data = new WorkflowDocument();
			data.setCmdID(WorkflowDocument.addDelegateDataCmd);
			data.addData(3, delegateKey);
			
			data.addData(1, delegateType);
			data.addData(1, SrcUserID);
			data.addData(1, TgtUserID);
			data.addData(1, processType);
			data.addData(14, StartTime);
			data.addData(14, EndTime);
			data.addData(1, State);
			BKMWorkflowRequest.invokeService(data, App.getEnv(ui));
			return true;
		}
	}
	
	/** 
	 添加全流程委托数据
	 参数1：SrcUserID
	 参数2：TgtUserID
	 参数3：独立/代理
	 参数4：StartTime
	 参数5：EndTime
	 参数6：是否立即生效
	 返回：无
	*/
	private class AddAllWFDelegateDataImpl implements IUIFunctionImpl{
		@Override
		public Object eval(BillViewer ui,String funcName,Object[] paras)throws Throwable{
			// Delegates all workflows: a fixed delegate key and type 2 replace the first two
			// arguments of AddDelegateData, and the remaining fields follow the same order and
			// boolean mapping.
			String delegateKey = "#$%All_WF%$#";
			
			int delegateType = 2;
			int SrcUserID = VariantConvertor.toInt(paras[0]);
			int TgtUserID = VariantConvertor.toInt(paras[1]);
			int processType = VariantConvertor.toBoolean(paras[2]) ? 2 : 1;
			Timestamp StartTime = VariantConvertor.toTimestamp(paras[3]);
			Timestamp EndTime = VariantConvertor.toTimestamp(paras[4]);
			int State = VariantConvertor.toBoolean(paras[5]) ? 1:0;
			
			WorkflowDocument data = new WorkflowDocument();
			data.setCmdID(WorkflowDocument.addDelegateDataCmd);
			data.addData(3, delegateKey);
			
			data.addData(1, delegateType);
			data.addData(1, SrcUserID);
			data.addData(1, TgtUserID);
			data.addData(1, processType);
			data.addData(14, StartTime);
			data.addData(14, EndTime);
			data.addData(1, State);
			BKMWorkflowRequest.invokeService(data, App.getEnv(ui));
			return true;
		}
	}
	
	/** 
	 查询所有流程
	 返回：rowSet
	*/
	private class QueryWorkflowItemsImpl implements IUIFunctionImpl{
		@Override
		public Object eval(BillViewer ui,String funcName,Object[] paras)throws Throwable{
			// Returns the first reply value of the workflow item query.
			WorkflowDocument data = new WorkflowDocument();
			data.setCmdID(WorkflowDocument.queryWorkflowItemsCmd);
			WorkflowDocument ret = BKMWorkflowRequest.invokeService(data, App.getEnv(ui));
			return ret.getValue(0);
		}
	}
	
	/** 
	 修改委托数据
	 参数1：ID
	 参数2：是否启用
	 返回：无
	*/
	private class UpdateDelegateDataImpl implements IUIFunctionImpl{
		@Override
		public Object eval(BillViewer ui,String funcName,Object[] paras)throws Throwable{
			// Turns a delegation on or off by its ID.
			int ID = VarUtil.toInt(paras[0]);
			boolean on_use = VarUtil.toBoolean(paras[1]);
			WorkflowDocument data = new WorkflowDocument();
			data.setCmdID(WorkflowDocument.updateDelegateDataCmd);
			data.addData(1, ID);
			data.addData(5, on_use);
			BKMWorkflowRequest.invokeService(data, App.getEnv(ui));
			return true;
		}
	}
	
	/** 
	 删除委托数据
	 参数1：ID
	 返回：无
	*/
	private class DeleteDelegateDataImpl implements IUIFunctionImpl{
		@Override
		public Object eval(BillViewer ui,String funcName,Object[] paras)throws Throwable{
			// Deletes a delegation by its ID.
			int ID = VarUtil.toInt(paras[0]);
			WorkflowDocument data = new WorkflowDocument();
			data.setCmdID(WorkflowDocument.deleteDelegateDataCmd);
			data.addData(1, ID);
			BKMWorkflowRequest.invokeService(data, App.getEnv(ui));
			return true;
		}
	}
	
	/** 
	 启动流程实例并初始化流程指定的参与者
	 参数1：fromParent
	 参数2：节点key
	 参数3：rowset
	 参数4：nodeKey
	 参数5：key
	 参数6：value
	 返回：无
	*/
	private class StartInstanceWithSetPPAndVarImpl implements IUIFunctionImpl{
		@Override
		public Object eval(BillViewer ui,String funcName,Object[] paras)throws Throwable{
			// Starts an instance for the bill of this viewer or of the parent with preset
			// participants and one workflow variable: paras[1] is the node key, paras[2] the
			// participant row set, and paras[3] to paras[5] the variable's node key, key and
			// value. The begin-node result is fixed at 1, and nothing is reloaded.
			boolean fromParent = VarUtil.toBool(paras[0]);
			BillViewer srcUI = fromParent?ui.getBillParent():ui;
			String metakey = srcUI.getMetaKey();
			int BillID = srcUI.getBillDoc().getBillID();
			String nodeKey = VarUtil.toString(paras[1]);
			BKRowSet set = (BKRowSet)paras[2];
			String varNodeKey = VarUtil.toString(paras[3]);
			String varKey = VarUtil.toString(paras[4]);
			Var v = new Var(varNodeKey, varKey, paras[5]);
			
			WorkflowDocument data = new WorkflowDocument();
			data.setCmdID(WorkflowDocument.startInstanceWithActionCmd);
			data.setMetaKey(metakey);
			data.setRefBillID(BillID);
			data.addData(1, 1);
			data.addData(3, nodeKey);
			data.addData(13, v);
			data.addRowSet(set);
			BKMWorkflowRequest.invokeService(data,App.getEnv(ui));
			return true;
		}
	}
	
	/** 
	 委托当前流程所有者
	 参数1：fromParent
	 参数2：operatorID
	 返回：无
	*/
	private class TransferWorkitemImpl implements IUIFunctionImpl{
		@Override
		public Object eval(BillViewer ui,String funcName,Object[] paras)throws Throwable{
			// Transfers the active work item to the operator in paras[1]. paras[2] says whether a
			// copy is created, and only then is paras[3] read and sent. The item is removed from
			// the source viewer afterwards.
			boolean fromParent = VarUtil.toBool(paras[0]);
			BillViewer srcUI = fromParent?ui.getBillParent():ui;
			int operatorID = VarUtil.toInt(paras[1]);
			boolean createWorkItem = VarUtil.toBoolean(paras[2]);
			
			WorkflowDocument data = new WorkflowDocument();
			data.setCmdID(WorkflowDocument.transferWorkitemCmd);

			WorkItem item = srcUI.getActiveWorkItem();
			data.setInstanceID(item.getInstanceID());
			data.addData(8, item);
			data.addData(1, operatorID);
			data.addData(5, createWorkItem);
			// 是否生成副本待办
			if(createWorkItem) {
				data.addData(3, VarUtil.toString(paras[3]));
			}
			BKMWorkflowRequest.invokeService(data, App.getEnv(ui));
			srcUI.removeWorkItem(item);
			return true;
		}
	}

	// Splits the string paras[0] with the regular expression paras[1] and converts each part to
	// int. Example: "3,8,11" with "," gives [3, 8, 11]. Because String.split takes a regex, a
	// separator such as "|" must be escaped.
	private class MultiDicSplitImpl implements IUIFunctionImpl {

		public Object eval(final BillViewer ui, final String formKey, final Object[] paras) throws Throwable {
			ArrayList<Integer> ret = new ArrayList<Integer>();
			
			String s = (String) paras[0];
			String splitRegex = (String) paras[1];

			String[] ss = s.split(splitRegex);

			for (String d : ss) {
				ret.add(VarUtil.toInt(d));
			}
			return ret;
		}
	}

	// Loads workflow paras[1] into the model diagram control keyed paras[0]. The UI form is
	// initialised first when needed so the control exists. The form is then made editable and a UI
	// status refresh is requested. Returns false when the control is missing or not a diagram.
	private class LoadWorkFlowImpl implements IUIFunctionImpl {

		public Object eval(final BillViewer ui, final String formKey, final Object[] paras) throws Throwable {
			if (!ui.isBillUIFormInited()) ui.initBillUIForm(false);
			
			final String paneKey = (String) paras[0];
			final int workflowID = VarUtil.toInt(paras[1]);

			final ControlUnit unit = ui.getBillForm().getControl(paneKey);
			if (unit != null && unit.getType() instanceof UnitModelDiagram) {
				final BPMModelDesignPane pane = (BPMModelDesignPane) unit.getHeavyComponent();
				pane.loadWorkFlow(workflowID);
				ui.getBillUIForm().setReadOnly(false);
				ui.setWillSetUIStatus();
				return true;
			}
			return false;
		}
	}

	private class LoadWorkFlowDataTableImpl implements IUIFunctionImpl {

		
		@Override
		public Object eval(BillViewer ui, String formKey, Object[] paras) throws Throwable {
			
			// Nineteen fixed columns of workflow-level settings; the column names are the keys
			// filled below.
			Object[][] vFieldDefSet = {
					{ "Key", Types.VARCHAR, 255, null },
					{ "Caption", Types.VARCHAR, 255, null },
					{ "ID", Types.INTEGER, null, null },
					{ "Version", Types.INTEGER, null, null },
					{ "Desc4Instance", Types.VARCHAR, 255, null },
					{ "StartAction", Types.VARCHAR, 255, null },
					{ "AuditDenyRouteNode", Types.VARCHAR, 255, null },
					{ "VariableRefDicts", Types.VARCHAR, 255, null },
					{ "StartCondition", Types.VARCHAR, 255, null },
					{ "PostCreateWorkItemTrigger", Types.VARCHAR, 255, null },
					{ "PostFinishWorkItemTrigger", Types.VARCHAR, 255, null },
					{ "WorkitemPreAction", Types.VARCHAR, 255, null },
					{ "EntryAction", Types.VARCHAR, 255, null },
					{ "NodeIDUsedMark", Types.INTEGER, null, null },
					{ "StartInstanceIcon", Types.VARCHAR, 255, null },
					{ "StartInstancePreCondition", Types.VARCHAR, 255, null },
					{ "BillInfoKey", Types.VARCHAR, 255, null },
					{ "AuditDenyOperation", Types.VARCHAR, 255, null },
					{ "PostStartMidAction", Types.VARCHAR, 255, null }
			};
			
			// paras[0] is the pane key, optional paras[1] is fromParent, and every later argument
			// is a custom data key that becomes an extra text column.
			String paneKey = (String) paras[0];
			boolean isFromParent = false;
			ArrayList<String> customKeys = new ArrayList<String>();
			
			if (paras.length > 1) {
				isFromParent = VarUtil.toBool(paras[1]);
			}
			
			// support custom data
			if (paras.length > 2) {
				for (int i = 2; i < paras.length; i++) {
						customKeys.add(paras[i].toString());
				}
			}
			
			final BPMModelDesignPane pane = getBPMModelDesignPane(paneKey, ui, isFromParent);
			
			// A missing pane or an empty designer returns null rather than an empty row set.
			if (pane == null) {
				return null;
			}
			
			WorkFlow workFlow = pane.getWorkflow();
			
			if (workFlow == null)
				return null;
			
			// Fixed columns come first, then one 255-character text column per custom key.
			// Example: two custom keys give 21 columns, with the custom ones at positions 20 and
			// 21.
			Object[][] fieldDefSet = new Object[vFieldDefSet.length + customKeys.size()][4];
			
			for (int i = 0; i < fieldDefSet.length; i++) {
				if (i < vFieldDefSet.length) {
					fieldDefSet[i][0] = vFieldDefSet[i][0];
					fieldDefSet[i][1] = vFieldDefSet[i][1];
					fieldDefSet[i][2] = vFieldDefSet[i][2];
					fieldDefSet[i][3] = vFieldDefSet[i][3];
				} else {
					fieldDefSet[i][0] = customKeys.get(i - vFieldDefSet.length);
					fieldDefSet[i][1] = Types.VARCHAR;
					fieldDefSet[i][2] = 255;
					fieldDefSet[i][3] = null;
				}
			}

			BKRowSet ret = BKRowSetUtil.createBKRowSetFromDef(fieldDefSet);
			ret.bkInsertRow();
			ret.bkUpdateString("Key", workFlow.getKey());
			ret.bkUpdateString("Caption", workFlow.getCaption());
			ret.bkUpdateInt("ID", workFlow.getId());
			ret.bkUpdateInt("Version", workFlow.getVersion());
			ret.bkUpdateString("Desc4Instance", workFlow.getDesc4Instance());
			ret.bkUpdateString("StartAction", workFlow.getStartAction());
			ret.bkUpdateString("AuditDenyRouteNode", workFlow.getAuditDenyRouteNode());
			ret.bkUpdateString("VariableRefDicts", workFlow.getVariableRefDicts());
			ret.bkUpdateString("StartCondition", workFlow.getStartCondition());
			ret.bkUpdateString("PostCreateWorkItemTrigger", workFlow.getPostCreateWorkItemTrigger());
			ret.bkUpdateString("PostFinishWorkItemTrigger", workFlow.getPostFinishWorkItemTrigger());
			ret.bkUpdateString("WorkitemPreAction", workFlow.getWorkitemPreAction());
			ret.bkUpdateString("EntryAction", workFlow.getEntryAction());
			ret.bkUpdateInt("NodeIDUsedMark", workFlow.getNodeIDUsedMark());
			ret.bkUpdateString("StartInstanceIcon", workFlow.getStartInstanceIcon());
			ret.bkUpdateString("StartInstancePreCondition", workFlow.getStartInstancePreCondition());
			
			String billInfoKey = workFlow.getBillInfoKey();
			
			// When the workflow has bill infos, the first one's meta key replaces the workflow's
			// own bill info key if the two differ, ignoring case.
			if (workFlow.getBillInfoCollection().size() > 0) {
				String key= ((WFBillInfo) workFlow.getBillInfoCollection().get(0)).getMetaKey();
				if (!billInfoKey.equalsIgnoreCase(key))
					billInfoKey = key;
			}
			
			ret.bkUpdateString("BillInfoKey",  billInfoKey);
			ret.bkUpdateString("AuditDenyOperation", workFlow.getAuditDenyOperation());
			
			// support custom data
			for (int i = 0; i < customKeys.size(); i++) {
				// A custom key the workflow lacks is first set to "" on the model itself, so
				// reading a key adds it to the workflow.
				String key = customKeys.get(i);
				if (!workFlow.existCustomData(key)) {
					workFlow.setCustomData(key, "");
				}
				ret.bkUpdateString(key, workFlow.getCustomData(key));
			}

			return ret;
		}
	}

	// Returns one row describing a node of the designer's workflow: paras[0] pane key, paras[1]
	// node key, optional paras[2] fromParent, and any later arguments as custom data keys. Common
	// fields are filled for every node, then each node-type block that applies adds its own.
	private class LoadWFNodeDataTableImpl implements IUIFunctionImpl {
		
		@Override
		public Object eval(BillViewer ui, String formKey, Object[] paras) throws Throwable {
			
			// Forty fixed columns grouped by node kind; columns a node does not use stay empty.
			Object[][] vFieldDefSet = {
					{ "key", Types.VARCHAR, 255, null },
					{ "caption", Types.VARCHAR, 255, null },
					{ "id", Types.INTEGER, null, null },
					{ "nodeTypeString", Types.VARCHAR, 255, null },
					{ "description", Types.VARCHAR, 255, null },
					{ "clientIcon", Types.VARCHAR, 255, null },
					{ "customData", Types.VARCHAR, 255, null },
					
					{ "action", Types.VARCHAR, 255, null },
					{ "customUIOpt", Types.VARCHAR, 255, null },
					{ "enableWhen", Types.VARCHAR, 255, null },
					{ "preCondition", Types.VARCHAR, 255, null },
					{ "desc4WorkItem", Types.VARCHAR, 255, null },
					{ "resultInfoTable", Types.VARCHAR, 255, null },
					{ "mobileTask", Types.INTEGER, null, null },
					{ "autoTask", Types.INTEGER, null, null },
					{ "postCreateWorkItemTrigger", Types.VARCHAR, 255, null },
					{ "postFinishWorkItemTrigger", Types.VARCHAR, 255, null },
					{ "assistanceAction", Types.VARCHAR, 255, null },
					{ "nodeBillKey", Types.VARCHAR, 255, null },
					
					{ "judge", Types.VARCHAR, 255, null },
					{ "isForkModel", Types.INTEGER, null, null },
					{ "AuditDenyRouteNode", Types.VARCHAR, 255, null },
					{ "state", Types.VARCHAR, 255, null },
					{ "forkType", Types.VARCHAR, 255, null },
					
					{ "optTrigger", Types.INTEGER, null, null },
					{ "optKey", Types.VARCHAR, 255, null },
					{ "voteConditionType", Types.VARCHAR, 255, null },
					{ "voteCondition", Types.VARCHAR, 255, null },
					{ "voteParticipaterCondition", Types.VARCHAR, 255, null },
					{ "buttonIcon", Types.VARCHAR, 255, null },
					{ "syncMode", Types.INTEGER, null, null },
					{ "subWorkFlowKey", Types.VARCHAR, 255, null },

					{ "StartCaption", Types.VARCHAR, 255, null },
					{ "isMidDataMap", Types.INTEGER, null, null },
					{ "userDefinedDataMapButton", Types.INTEGER, null, null },
					{ "userDefinedDataMapRunClass", Types.VARCHAR, 255, null },
					{ "AutoSubmit", Types.INTEGER, null, null },
					{ "isForkModel", Types.INTEGER, null, null },
					{ "JudgeConditionType", Types.INTEGER, null, null },
					{ "SubInstanceTrigger", Types.VARCHAR, 255, null }
			};
			
			
			String paneKey = (String) paras[0];
			String nodeKey = (String) paras[1];
			boolean isFromParent = false;
			if (paras.length > 2) {
				isFromParent = VarUtil.toBool(paras[2]);
			}
			
			// 支持在前端取自定义数据
			ArrayList<String> customKeys = new ArrayList<String>();
			if (paras.length > 3) {
				for (int i = 3; i < paras.length; i++) {
						customKeys.add(paras[i].toString());
				}
			}
			
			Object[][] fieldDefSet = new Object[vFieldDefSet.length + customKeys.size()][4];
			
			for (int i = 0; i < fieldDefSet.length; i++) {
				if (i < vFieldDefSet.length) {
					fieldDefSet[i][0] = vFieldDefSet[i][0];
					fieldDefSet[i][1] = vFieldDefSet[i][1];
					fieldDefSet[i][2] = vFieldDefSet[i][2];
					fieldDefSet[i][3] = vFieldDefSet[i][3];
				} else {
					fieldDefSet[i][0] = customKeys.get(i - vFieldDefSet.length);
					fieldDefSet[i][1] = Types.VARCHAR;
					fieldDefSet[i][2] = 255;
					fieldDefSet[i][3] = null;
				}
			}

			BKRowSet ret = BKRowSetUtil.createBKRowSetFromDef(fieldDefSet);
			
			final BPMModelDesignPane pane = getBPMModelDesignPane(paneKey, ui, isFromParent);

			if (pane == null) {
				return null;
			}

			WorkFlow workFlow = pane.getWorkflow();
			
			// A missing workflow gives the empty row set and a missing node a single blank row;
			// only a missing pane gives null.
			if (workFlow == null)
				return ret;
			
			Node node = workFlow.getNodeByKey(nodeKey);
			ret.bkInsertRow();
			
			if (node == null)
				return ret;

			ret.bkUpdateString("key", node.getKey());
			ret.bkUpdateString("caption", node.getCaption());
			ret.bkUpdateInt("id", node.getId());
			ret.bkUpdateString("nodeTypeString", node.getTagName());
			ret.bkUpdateString("description", node.getDescription());
			ret.bkUpdateString("clientIcon", node.getClientIcon());
			ret.bkUpdateString("customData", node.getCustomData());

			if (node instanceof Task) {
				Task taskNode = (Task)node;
				ret.bkUpdateString("action", ((Task) node).getAction());
				ret.bkUpdateString("customUIOpt", ((Task) node).getCustomUIOpt());
				ret.bkUpdateString("enableWhen", ((Task) node).getEnableWhen());
				ret.bkUpdateString("preCondition", ((Task) node).getPreCondition());
				ret.bkUpdateString("desc4WorkItem", ((Task) node).getDesc4WorkItem());
				ret.bkUpdateString("resultInfoTable", ((Task) node).getResultInfoTable());
				// Boolean flags are stored as 0 or 1; Math.abs keeps the value non-negative
				// whatever sign the int conversion of true gives.
				ret.bkUpdateInt("mobileTask", Math.abs(VarUtil.toInt(((Task) node).isMobileTask())));
				ret.bkUpdateInt("autoTask", Math.abs(VarUtil.toInt(((Task) node).getAutoTask())));
				ret.bkUpdateString("postCreateWorkItemTrigger", ((Task) node).getPostCreateWorkItemTrigger());
				ret.bkUpdateString("postFinishWorkItemTrigger", ((Task) node).getPostFinishWorkItemTrigger());
				ret.bkUpdateString("assistanceAction", ((Task) node).getAssistanceAction());
				ret.bkUpdateString("nodeBillKey", ((Task) node).getNodeBillKey());
				ret.bkUpdateInt("AutoSubmit", taskNode.isAutoSubmit() ? 1: 0);
			}

			// The type blocks are not exclusive: a node that passes several instanceof tests is
			// written by each of them, and later blocks overwrite shared columns such as action.
			if (node instanceof DecisionTask) {
				DecisionTask decisionTask = (DecisionTask)node;
				ret.bkUpdateString("judge", ((DecisionTask) node).getJudgeCondition());
				ret.bkUpdateInt("isForkModel", Math.abs(VarUtil.toInt(((DecisionTask) node).getIsForkModel())));
				ret.bkUpdateString("AuditDenyRouteNode", ((DecisionTask) node).getAuditDenyRouteNode());
				ret.bkUpdateString("state", ((DecisionTask) node).getState());
				// JudgeConditionType is 0 for ON_NODE and 1 for anything else.
				ret.bkUpdateInt("JudgeConditionType", decisionTask.getJudgeConditionType() == JudgeConditionType.ON_NODE ? 0: 1);
			}

			if (node instanceof Fork) {
				ret.bkUpdateString("forkType", ((Fork) node).getForkType().toString());
			}

			if (node instanceof Decision) {
				Decision decision = (Decision)node;
				ret.bkUpdateString("judge", ((Decision) node).getJudgeCondition());
				ret.bkUpdateInt("isForkModel", Math.abs(VarUtil.toInt(((Decision) node).getIsForkModel())));
				ret.bkUpdateInt("JudgeConditionType", decision.getJudgeConditionType() == JudgeConditionType.ON_NODE ? 0: 1);
			}

			if (node instanceof State) {
				ret.bkUpdateInt("optTrigger", Math.abs(VarUtil.toInt(((State) node).isOptTrigger())));
				ret.bkUpdateString("optKey", ((State) node).getOptKey());
			}

			if (node instanceof VoteTask) {
				ret.bkUpdateString("voteConditionType", ((VoteTask) node).getVoteConditionType().toString());
				ret.bkUpdateString("voteCondition", ((VoteTask) node).getVoteCondition());
				ret.bkUpdateString("voteParticipaterCondition",
						((VoteTask) node).getVoteParticipaterCondition());
				ret.bkUpdateString("desc4WorkItem", ((VoteTask) node).getDesc4WorkItem());
				ret.bkUpdateString("action", ((VoteTask) node).getAction());
				ret.bkUpdateString("postCreateWorkItemTrigger", ((VoteTask) node).getPostCreateWorkItemTrigger());
				ret.bkUpdateString("postFinishWorkItemTrigger", ((VoteTask) node).getPostFinishWorkItemTrigger());
				ret.bkUpdateString("resultInfoTable", ((VoteTask) node).getResultInfoTable());
				ret.bkUpdateInt("mobileTask", Math.abs(VarUtil.toInt(((VoteTask) node).isMobileTask())));
				ret.bkUpdateString("assistanceAction", ((VoteTask) node).getAssistanceAction());
				ret.bkUpdateString("buttonIcon", ((VoteTask) node).getButtonIcon());
			}

			// StartCaption is skipped for DataMap nodes, and syncMode is 1 only for Synchronous
			// mode.
			if (node instanceof Sub) {
				if (!(node instanceof DataMap)) {
					ret.bkUpdateString("StartCaption", ((Sub) node).getStartCaption());
				}
				ret.bkUpdateString("action", ((Sub) node).getAction());
				ret.bkUpdateString("customUIOpt", ((Sub) node).getCustomUIOpt());
				ret.bkUpdateString("postCreateWorkItemTrigger", ((Sub) node).getPostCreateWorkItemTrigger());
				ret.bkUpdateString("postFinishWorkItemTrigger", ((Sub) node).getPostFinishWorkItemTrigger());
				ret.bkUpdateString("preCondition", ((Sub) node).getPreCondition());
				ret.bkUpdateString("enableWhen", ((Sub) node).getEnableWhen());
				ret.bkUpdateInt("mobileTask", Math.abs(VarUtil.toInt(((Sub) node).isMobileTask())));
				ret.bkUpdateString("desc4WorkItem", ((Sub) node).getDesc4WorkItem());
				ret.bkUpdateString("buttonIcon", ((Sub) node).getButtonIcon());
				ret.bkUpdateString("nodeBillKey", ((Sub) node).getNodeBillKey());
				ret.bkUpdateString("subWorkFlowKey", ((Sub) node).getSubWorkFlowKey());
				ret.bkUpdateInt("syncMode", ((Sub) node).getMode() == Mode.Synchronous ? 1: 0);
				ret.bkUpdateString("SubInstanceTrigger", ((Sub) node).getSubInstanceTrigger());
			}

			if (node instanceof DataMap) {
				ret.bkUpdateInt("isMidDataMap", Math.abs(VarUtil.toInt(((DataMap) node).getIsMidDataMap())));
				ret.bkUpdateInt("userDefinedDataMapButton",
						Math.abs(VarUtil.toInt(((DataMap) node).isUserDefinedDataMapButton())));
				ret.bkUpdateString("userDefinedDataMapRunClass",
						((DataMap) node).getUserDefinedDataMapRunClass());
			}
			// support custom data
			for (int i = 0; i < customKeys.size(); i++) {
				// As for the workflow table, a missing custom key is created on the node with an
				// empty value before it is read.
				String key = customKeys.get(i);
				if (!node.existCustomData(key)) {
					node.setCustomData(key, "");
				}
				ret.bkUpdateString(key, node.getCustomData(key));
			}
			return ret;
		}
	}

	// Returns one row with the condition, description and state of a transition: paras[0] pane
	// key, paras[1] transition key, optional paras[2] fromParent. Here fromParent is the third
	// argument, while the workflow loader and GetCurrentElementKey take it second.
	private class LoadWFTransitionDataTableImpl implements IUIFunctionImpl {

		public Object eval(final BillViewer ui, final String formKey, final Object[] paras) throws Throwable {
			
			String paneKey = (String) paras[0];
			boolean isFromParent = false;
			if (paras.length > 2) {
				isFromParent = VarUtil.toBool(paras[2]);
			}
			final BPMModelDesignPane pane = getBPMModelDesignPane(paneKey, ui, isFromParent);

			if (pane == null) {
				return null;
			}
			
			WorkFlow workFlow = pane.getWorkflow();
			if (workFlow == null)
				return null;

			String transitionKey = (String) paras[1];
			Transition transition = getTransitionByKey(transitionKey, workFlow.getNodes());
			
			Object[][] vFieldDefSet = {
					{ "Condition", Types.VARCHAR, 255, null },
					{ "description", Types.VARCHAR, 255, null },
					{ "state", Types.VARCHAR, 255, null }};
			
			BKRowSet ret = BKRowSetUtil.createBKRowSetFromDef(vFieldDefSet);
			// A row is always inserted, so a missing transition yields one blank row, while a
			// missing pane or workflow yields null.
			ret.bkInsertRow();

			if (transition == null) {
				return ret;
			}
			
			ret.bkUpdateString("Condition", transition.getCondition());
			ret.bkUpdateString("description", transition.getDescription());
			ret.bkUpdateString("state", transition.getState());
			return ret;
		}
	}

	// Returns the key of the element selected in the designer, or "" when there is no pane or no
	// selection.
	private class GetCurrentElementKeyImpl implements IUIFunctionImpl {

		public Object eval(final BillViewer ui, final String formKey, final Object[] paras) throws Throwable {
			final String paneKey = (String) paras[0];
			boolean isFromParent = false;
			if (paras.length > 1) {
				isFromParent = VarUtil.toBool(paras[1]);
			}
			
			final BPMModelDesignPane pane = getBPMModelDesignPane(paneKey, ui, isFromParent);
			if (pane == null) {
				return "";
			}
			
			BaseElement element = pane.getWorkflowDesignerPane().getCurrentElement();
			if (element != null) {
				return element.getKey();
			} else {
				return "";
			}
		}
	}

	// Finds a transition by the concatenation of its source node key and target node key, ignoring
	// case, and returns the first match or null. Example: a transition from node "Start" to
	// "Audit" matches "StartAudit" or "startaudit".
	private Transition getTransitionByKey(String transitionkey, List<Node> listNode) {
		Iterator<Node> itNode = listNode.iterator();
		while (itNode.hasNext()) {
			Node node = itNode.next();
			List<Transition> listTransition = node.getTransitionCollection();
			Transition transition = null;
			if (listTransition != null) {
				Iterator<Transition> itTransition = listTransition.iterator();
				while (itTransition.hasNext()) {
					transition = itTransition.next();
					String tgtKey = transition.getTrgNode();
					if (transitionkey.equalsIgnoreCase(node.getKey() + tgtKey)) {
						return transition;
					}
				}
			}
		}

		return null;
	}

	// Applies a row set of workflow settings to the designer in control paras[0]. The control is
	// looked up directly in this viewer's form, with no fromParent option. Returns false when the
	// control is not a model diagram.
	private class UpdateWorkFlowUseDataTableImpl implements IUIFunctionImpl {

		public Object eval(final BillViewer ui, final String formKey, final Object[] paras) throws Throwable {
			
			String paneKey = (String) paras[0];
			ControlUnit unit = ui.getBillForm().getControl(paneKey);
			if (!(unit.getType() instanceof UnitModelDiagram)) {
				return false;
			}
			BKRowSet rowSet = (BKRowSet) paras[1];

			BPMModelDesignPane pane = (BPMModelDesignPane)unit.getHeavyComponent();

			pane.getWorkflowDesignerPane().updateWorkflow(rowSet);
			
			return true;
		}
	}

	// Applies a node row set to node paras[1] of the designer in control paras[0]; empty pane or
	// node keys give false before any lookup.
	private class UpdateWFNodeUseDataTableImpl implements IUIFunctionImpl {

		public Object eval(final BillViewer ui, final String formKey, final Object[] paras) throws Throwable {
			String paneKey = (String) paras[0];
			String nodeKey = (String) paras[1];
			BKRowSet rowSet = (BKRowSet)paras[2];
			
			if (paneKey.length() == 0) {
				return false;
			}
			
			if (nodeKey.length() == 0) {
				return false;
			}
			
			ControlUnit unit = ui.getBillForm().getControl(paneKey);
			if (!(unit.getType() instanceof UnitModelDiagram)) {
				return false;
			}
			
			BPMModelDesignPane pane = (BPMModelDesignPane)unit.getHeavyComponent();
			
			pane.getWorkflowDesignerPane().updateWorkflowNode(nodeKey, rowSet);
			return true;
		}
	}

	// Applies a transition row set to the designer in control paras[0]; empty keys or a control
	// that is not a model diagram give false.
	private class UpdateWFTransitionUseDataTableImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String funcKey, Object[] paras) throws Throwable {
			// paras[0] 复合控件的Key、 paras[1]
			// 元素Key、paras[2]数据表，返回false或true
			String paneKey = (String) paras[0];
			String transitionKey = (String) paras[1];

			BKRowSet rowSet = (BKRowSet) paras[2];

			if (paneKey.length() == 0) {
				return false;
			}

			if (transitionKey.length() == 0) {
				return false;
			}

			ControlUnit unit = ui.getBillForm().getControl(paneKey);// 得到复合控件的实例
			if (!(unit.getType() instanceof UnitModelDiagram)) {
				return false;
			}

			BPMModelDesignPane pane = (BPMModelDesignPane) unit.getHeavyComponent();// 得到复合控件的复合类
			pane.getWorkflowDesignerPane().updateWorkflowTransition(transitionKey, rowSet);

			return true;
		}
	}

	// Saves the designer's workflow and clears the form's modified flag. Unless paras[1] is false,
	// it then maps the first bill info's meta key to the workflow key with the fixed caption "提交".
	// If saving throws, the flag stays set and no mapping is added.
	private class SaveWorkflowImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String funcKey, Object[] paras) throws Throwable {
			String paneKey = (String) paras[0];
			if (paneKey.length() == 0) {
				return false;
			}
			boolean saveToMap = true;
			if (paras.length > 1) {
				saveToMap = VariantConvertor.toBool(paras[1]);
			}

			ControlUnit unit = ui.getBillForm().getControl(paneKey);// 得到复合控件的实例
			if (!(unit.getType() instanceof UnitModelDiagram)) {
				return false;
			}

			BPMModelDesignPane pane = (BPMModelDesignPane) unit.getHeavyComponent();// 得到复合控件的复合类
			WorkFlow workFlow = pane.getWorkflow();

			Env env = App.getEnv(ui);
			WorkFlowAction.saveWorkFlow(env, workFlow);

			ui.getBillUIForm().BillModified = false;

			List<WFBillInfo> billInfoList = workFlow.getBillInfoCollection();

			if (!billInfoList.isEmpty() && saveToMap) {
				WFBillInfo wfBillInfo = billInfoList.get(0);
				WorkFlowAction.addNewBillMap(wfBillInfo.getMetaKey(), workFlow.getKey(), "提交", "");
			}

			return true;
		}
	}

	// Sets participants of an element through the pane: paras[1] element key, paras[2] value,
	// paras[3] set type, optional paras[4] fromParent. Returns false when no pane is found.
	private class SetParticipatorImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String funcKey, Object[] paras) throws Throwable {
			// paras[0] 复合控件的Key、 paras[1]
			// 元素Key、paras[2]属性值、paras[3]设置类型，返回false或true
			String paneKey = (String) paras[0];
			String elementKey = (String) paras[1];
			Object value = paras[2];
			int setType = VarUtil.toInt(paras[3]);

			boolean isFromParent = false;
			if (paras.length > 4) {
				isFromParent = VarUtil.toBool(paras[4]);
			}
			BPMModelDesignPane pane = getBPMModelDesignPane(paneKey, ui, isFromParent);
			if (pane == null) {
				return false;
			}
			pane.setParticipator(elementKey, value, setType);
			return true;
		}
	}

	// Sets bill info for the bill key with the selected element's key, or with "" at the workflow
	// level when nothing is selected.
	private class SetBillInfoCollectionImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String funcKey, Object[] paras) throws Throwable {
			// paras[0] 复合控件的Key、 paras[1]
			// 单据Key、paras[2]属性值，返回false或true

			String paneKey = (String) paras[0];
			String billKey = (String) paras[1];
			Object value = paras[2];

			boolean isFromParent = false;
			if (paras.length > 3) {
				isFromParent = VarUtil.toBool(paras[3]);
			}
			BPMModelDesignPane pane = getBPMModelDesignPane(paneKey, ui, isFromParent);
			if (pane == null) {
				return false;
			}

			// 未选中元素时nodeKey为空串
			BaseElement element = pane.getWorkflowDesignerPane().getCurrentElement();
			String nodeKey = "";
			if (element != null) {
				nodeKey = element.getKey();
			}

			pane.setBillInfoCollection(billKey, value, nodeKey);
			return true;
		}
	}

	// Hands the value to the pane as the exception entries of node paras[1]; returns false without
	// a pane.
	private class SetExceptionEntriesImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String funcKey, Object[] paras) throws Throwable {
			// paras[0] 复合控件的Key、 paras[1]
			// 元素Key、paras[2]属性值，返回false或true

			String paneKey = (String) paras[0];
			String nodeKey = (String) paras[1];
			Object value = paras[2];

			boolean isFromParent = false;
			if (paras.length > 3) {
				isFromParent = VarUtil.toBool(paras[3]);
			}

			BPMModelDesignPane pane = getBPMModelDesignPane(paneKey, ui, isFromParent);
			if (pane == null) {
				return false;
			}

			pane.setExceptionEntries(nodeKey, value);

			return true;
		}
	}

	// Hands the value to the pane as the attribute collection of node paras[1]; returns false
	// without a pane.
	private class SetAttributeCollectionImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String funcKey, Object[] paras) throws Throwable {
			// paras[0] 复合控件的Key、 paras[1]
			// 元素Key、paras[2]属性值，返回false或true

			String paneKey = (String) paras[0];
			String nodeKey = (String) paras[1];
			Object value = paras[2];

			boolean isFromParent = false;
			if (paras.length > 3) {
				isFromParent = VarUtil.toBool(paras[3]);
			}

			BPMModelDesignPane pane = getBPMModelDesignPane(paneKey, ui, isFromParent);
			if (pane == null) {
				return false;
			}

			pane.setAttributeCollection(nodeKey, value);

			return true;
		}
	}

	// Hands the value to the pane as the timeout collection of node paras[1]; returns false
	// without a pane.
	private class SetTimeOutCollectionImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String funcKey, Object[] paras) throws Throwable {
			// paras[0] 复合控件的Key、 paras[1]
			// 元素Key、paras[2]属性值，返回false或true

			String paneKey = (String) paras[0];
			String nodeKey = (String) paras[1];
			Object value = paras[2];

			boolean isFromParent = false;
			if (paras.length > 3) {
				isFromParent = VarUtil.toBool(paras[3]);
			}

			BPMModelDesignPane pane = getBPMModelDesignPane(paneKey, ui, isFromParent);
			if (pane == null) {
				return false;
			}

			pane.setTimeOutCollection(nodeKey, value);

			return true;
		}
	}

	// Returns a property of an element as a row set. For "AttributeCollection", the node's
	// attributes become one row each, and the result is null when the element key matches nothing.
	// Any other key converts a participant list through PropertyToRowSetUtil: the node's list, or
	// the workflow's when the element is missing.
	private class GetElementPropertyImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String funcKey, Object[] paras) throws Throwable {
			// paras[0] 复合控件的Key、 paras[1]
			// 元素Key、paras[2]属性Key，返回属性的数据表，找不到面板时返回null

			String paneKey = (String) paras[0];
			String elementKey = (String) paras[1];
			String propertyKey = (String) paras[2];

			boolean isFromParent = false;
			if (paras.length > 3) {
				isFromParent = VarUtil.toBool(paras[3]);
			}
			BPMModelDesignPane pane = getBPMModelDesignPane(paneKey, ui, isFromParent);
			if (pane == null) {
				return null;
			}

			BaseElement element = pane.getWorkflowDesignerPane().getModel().getElement(elementKey);
			Object result = null;
			WorkFlow workFlow = pane.getWorkflow();

			if (propertyKey.equals("AttributeCollection")) {
				if (element != null) {
					Node node = workFlow.getNodeByKey(element.getKey());
					List<Attribute> attributeArray = node.getAttributeCollection();
					Object[][] vFieldDefSet = { { "name", Types.VARCHAR, 255, null }, { "description", Types.VARCHAR, 255, null },
							{ "sourceType", Types.VARCHAR, 255, null }, { "sourceBill", Types.VARCHAR, 255, null },
							{ "sourceField", Types.VARCHAR, 255, null }, { "dataType", Types.VARCHAR, 255, null },
							{ "initValueType", Types.INTEGER, null, null }, { "initValueTypeDef", Types.VARCHAR, 255, null },
							{ "initValue", Types.VARCHAR, 255, null }, { "feedbackType", Types.VARCHAR, 255, null },
							{ "feedbackBill", Types.VARCHAR, 255, null }, { "feedbackField", Types.VARCHAR, 255, null } };

					BKRowSet rs = BKRowSetUtil.createBKRowSetFromDef(vFieldDefSet);
					for (int i = 0; i < attributeArray.size(); i++) {
						Attribute attribute = attributeArray.get(i);
						rs.bkInsertRow();
						rs.bkUpdateString("name", attribute.getName());
						rs.bkUpdateString("description", attribute.getDescription());
						rs.bkUpdateString("sourceType", attribute.getSourceType().toString());
						rs.bkUpdateString("sourceBill", attribute.getSourceBill());
						rs.bkUpdateString("sourceField", attribute.getSourceField());
						rs.bkUpdateString("dataType", attribute.getDataType());
						rs.bkUpdateInt("initValueType", attribute.getInitValueType());
						rs.bkUpdateString("initValueTypeDef", attribute.getInitValueTypeDef());
						rs.bkUpdateString("initValue", attribute.getInitValue());
						rs.bkUpdateString("feedbackType", attribute.getFeedbackType().toString());
						rs.bkUpdateString("feedbackBill", attribute.getFeedbackBill());
						rs.bkUpdateString("feedbackField", attribute.getFeedbackField());
					}
					result = rs;
				}
			} else {
				// Participants are copied field by field into TParticipator objects before
				// conversion; the node is cast to IProperty to reach its list.
				List<Participator> p_collection = new ArrayList<>();
				if (element == null) {
					p_collection = workFlow.getParticipatorCollection();
				} else {
					Node node = workFlow.getNodeByKey(element.getKey());
					p_collection = ((IProperty) node).getParticipatorCollection();
				}

				ParticipatorCollection collection = new ParticipatorCollection();

				ArrayList<TParticipator> participatorsCache = new ArrayList<>();
				for (Participator tp : p_collection) {
					TParticipator participator = new TParticipator();
					participator.setKey(tp.getKey());
					participator.setId(tp.getId());
					participator.setContent(tp.getContent());
					participator.setScope(tp.getScope());
					participator.setType(tp.getType());
					participatorsCache.add(participator);
				}
				collection.setList(participatorsCache);

				result = PropertyToRowSetUtil.toCovert(propertyKey, collection);
			}

			return result;
		}

	}

	// Builds the operation-permission table of a bill for the selected node or, without a
	// selection, for the workflow: paras[0] pane key, paras[1] bill key, paras[2] fromParent, all
	// required. Each operation gets a row with IsEnable 1 unless a matching permission says
	// otherwise.
	private class LoadWFBillInfoOptUseDataTableImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String funcKey, Object[] paras) throws Throwable {
			// paras[0] 复合控件的Key、 paras[1]
			// 单据Key、paras[2]是否来自父面板，返回操作权限的数据表

			String paneKey = VarUtil.toString(paras[0]);
			String billKey = VarUtil.toString(paras[1]);

			boolean isFromParent = VarUtil.toBool(paras[2]);
			Object[][] vFieldDefSet = { { "OptKey", Types.VARCHAR, 255, null }, { "OptCaption", Types.VARCHAR, 255, null },
					{ "IsEnable", Types.INTEGER, null, null } };

			BKRowSet ret = BKRowSetUtil.createBKRowSetFromDef(vFieldDefSet);

			BPMModelDesignPane pane = getBPMModelDesignPane(paneKey, ui, isFromParent);
			if (pane == null) {
				return ret;
			}

			WorkFlow workFlow = pane.getWorkflow();
			BaseElement element = pane.getWorkflowDesignerPane().getCurrentElement();

			BillMetaData metaData = BillUIHelp.getBillMetaData();
			if (metaData.MetaTables.Item(billKey) == null) {
				return ret;
			}
			BillMetaLinkedTable bmlt = metaData.MetaTables.Item(billKey).getLinkedTable();

			// The bill's UI operation keys are joined by each non-empty workflow item OptKey,
			// inserted at the front. The list then goes through WFGroupHelper.getSortList before
			// any rows are built. Keys with no UI operation definition get no row.
			ArrayList<String> listUIOpt = new ArrayList<>(bmlt.getUIOptKeys());
			BillMetaWorkFlow internalMetaWorkFlow = bmlt.MetaWorkFlow;
			if (internalMetaWorkFlow != null) {
				int count = internalMetaWorkFlow.Count();
				BillMetaWorkFlowItem item;
				for (int i = 0; i < count; i++) {
					item = internalMetaWorkFlow.Item(i);

					if (item.OptKey == null || item.OptKey.isEmpty()) {
						continue;
					}

					listUIOpt.add(0, item.OptKey);
				}
			}

			WFGroupHelper.getSortList(listUIOpt);

			for (int i = 0; i < listUIOpt.size(); i++) {
				String key = listUIOpt.get(i);
				BillMetaUIOpt bmt = bmlt.getUIOpt(key);

				if (bmt == null) {
					continue;
				}

				// The row is inserted with its default before the permission lookup, so every
				// continue below leaves an enabled row for that key.
				ret.bkInsertRow();
				ret.bkUpdateString("OptKey", key);
				ret.bkUpdateString("OptCaption", bmt.Caption);
				ret.bkUpdateInt("IsEnable", Math.abs(VarUtil.toInt(true)));

				ArrayList<UIOptPermission> list = new ArrayList<>();
				if (element != null) {
					Node node = workFlow.getNodeByKey(element.getKey());
					// Only Task and VoteTask nodes carry permissions, taken from their first bill
					// info; a node of another kind, or one without bill infos, keeps the default.
					if (node instanceof Task) {
						Task task = (Task) node;
						if (task.getBillInfoCollection().size() == 0) {
							continue;
						}
						list = (ArrayList<UIOptPermission>) ((WFBillInfo) task.getBillInfoCollection().get(0)).getOptCollection();
					} else if (node instanceof VoteTask) {
						VoteTask voteTask = (VoteTask) node;
						if (voteTask.getBillInfoCollection().size() == 0) {
							continue;
						}
						list = (ArrayList<UIOptPermission>) ((WFBillInfo) voteTask.getBillInfoCollection().get(0))
								.getOptCollection();
					} else {
						continue;
					}
				} else {
					if (workFlow.getBillInfoCollection().size() == 0) {
						continue;
					}
					list = (ArrayList<UIOptPermission>) ((WFBillInfo) workFlow.getBillInfoCollection().get(0)).getOptCollection();
				}

				// The first permission whose key equals the operation key sets IsEnable; keys are
				// compared case-sensitively.
				for (UIOptPermission opt : list) {
					if (opt.getOptKey().equals(key)) {
						ret.bkUpdateInt("IsEnable", Math.abs(VarUtil.toInt(opt.isEnable())));
						break;
					}
				}
			}

			return ret;
		}

	}

	// Builds the field-permission table of a bill: paras[0] pane key, paras[1] bill key, optional
	// paras[2] fromParent and optional paras[3], which says whether fields without a UI location
	// and grid fields are listed (default true). Rows default to visible and not editable.
	private class LoadWFBillInfoDataUseDataTableImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String funcKey, Object[] paras) throws Throwable {
			// paras[0] 复合控件的Key、 paras[1]
			// 单据Key、paras[2]是否来自父面板、paras[3]是否显示无界面字段，返回字段权限的数据表

			String paneKey = (String) paras[0];
			String billKey = (String) paras[1];
			boolean isFromParent = false;
			if (paras.length > 2) {
				isFromParent = VarUtil.toBool(paras[2]);
			}
			boolean isShowNoUIField = true;
			if (paras.length > 3) {
				isShowNoUIField = VarUtil.toBool(paras[3]);
			}
			Object[][] vFieldDefSet = { { "FieldKey", Types.VARCHAR, 255, null }, { "FieldCaption", Types.VARCHAR, 255, null },
					{ "IsVisible", Types.INTEGER, null, null }, { "IsEditable", Types.INTEGER, null, null } };

			BKRowSet ret = BKRowSetUtil.createBKRowSetFromDef(vFieldDefSet);

			BPMModelDesignPane pane = getBPMModelDesignPane(paneKey, ui, isFromParent);
			if (pane == null) {
				return ret;
			}

			WorkFlow workFlow = pane.getWorkflow();
			BaseElement element = pane.getWorkflowDesignerPane().getCurrentElement();

			BillMetaData metaData = BillUIHelp.getBillMetaData();
			if (metaData.MetaTables.Item(billKey) == null) {
				return ret;
			}
			BillMetaLinkedTable bmlt = metaData.MetaTables.Item(billKey).getLinkedTable();

			ArrayList<String> list = new ArrayList<>();
			for (BillMetaField field : bmlt.MetaFields.values()) {

				// With isShowNoUIField false, fields whose location is ebflNone and grid fields
				// are left out.
				if (!isShowNoUIField && (field.getUILocation() == EBillFieldLocation.ebflNone
						|| field.ControlType == EControlType.etGRID))
					continue;

				list.add(field.Key);
			}

			WFGroupHelper.getSortList(list);

			BillMetaField field;
			for (String key : list) {
				field = bmlt.MetaFields.Item(key);

				ret.bkInsertRow();
				ret.bkUpdateString("FieldKey", field.Key);
				ret.bkUpdateString("FieldCaption", field.Caption);
				ret.bkUpdateInt("IsVisible", Math.abs(VarUtil.toInt(true)));
				ret.bkUpdateInt("IsEditable", Math.abs(VarUtil.toInt(false)));

				// A workflow without bill infos leaves every row at its defaults, even when a node
				// is selected.
				if (workFlow.getBillInfoCollection().size() == 0) {
					continue;
				}

				ArrayList<FieldPermission> permissions = new ArrayList<>();
				if (element != null) {
					Node node = workFlow.getNodeByKey(element.getKey());
					if (node instanceof Task) {
						Task task = (Task) node;
						if (task.getBillInfoCollection().size() == 0) {
							continue;
						}
						permissions = (ArrayList<FieldPermission>) ((WFBillInfo) task.getBillInfoCollection().get(0)).getFieldCollection();
					} else if (node instanceof VoteTask) {
						VoteTask voteTask = (VoteTask) node;
						if (voteTask.getBillInfoCollection().size() == 0) {
							continue;
						}
						permissions = (ArrayList<FieldPermission>) ((WFBillInfo) voteTask.getBillInfoCollection().get(0))
								.getFieldCollection();
					} else {
						continue;
					}
				} else {
					if (workFlow.getBillInfoCollection().size() == 0) {
						continue;
					}
					permissions = (ArrayList<FieldPermission>) ((WFBillInfo) workFlow.getBillInfoCollection().get(0)).getFieldCollection();
				}

				// The first matching permission overrides both flags for the field.
				for (FieldPermission fieldPermission : permissions) {
					if (fieldPermission.getFieldKey().equals(key)) {
						ret.bkUpdateInt("IsVisible", Math.abs(VarUtil.toInt(fieldPermission.isVisible())));
						ret.bkUpdateInt("IsEditable", Math.abs(VarUtil.toInt(fieldPermission.isEditable())));
						break;
					}
				}
			}

			return ret;
		}
	}

	// Builds the exception-handling table of a node, or of the workflow when the node key matches
	// nothing. It has three fixed rows, for no participant, no route and other cases, each marked
	// as handled where an entry exists. paras[2] fromParent is required.
	private class LoadExceptionEntriesDataTableImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String funcKey, Object[] paras) throws Throwable {
			// paras[0] 复合控件的Key、 paras[1]
			// 节点Key、paras[2]是否来自父面板，返回异常处理的数据表

			String paneKey = (String) paras[0];
			String nodeKey = (String) paras[1];
			boolean isFromParent = VarUtil.toBool(paras[2]);
			Object[][] vFieldDefSet = { { "Type", Types.VARCHAR, 255, null }, { "TypeCaption", Types.VARCHAR, 255, null },
					{ "IsNeedDeal", Types.INTEGER, null, null }, { "Action", Types.VARCHAR, 255, null },
					{ "Route", Types.INTEGER, null, null } };

			BKRowSet ret = BKRowSetUtil.createBKRowSetFromDef(vFieldDefSet);

			BPMModelDesignPane pane = getBPMModelDesignPane(paneKey, ui, isFromParent);
			if (pane == null) {
				return ret;
			}

			WorkFlow workFlow = pane.getWorkflow();

			Node node = workFlow.getNodeByKey(nodeKey);

			List<ExceptionEntry> exceptionEntries = workFlow.getExceptionEntries();

			if (node != null) {
				exceptionEntries = node.getExceptionEntries();
			}

			// The three rows are created first with IsNeedDeal 0, an empty action and route -1, so
			// the table always has three rows.
			for (int i = 0; i < 3; i++) {
				ret.bkInsertRow();
				if (i == 0) {
					ret.bkUpdateString("Type", ExceptionType.NoParticipator.toString());
					ret.bkUpdateString("TypeCaption", "没有参与者");
				} else if (i == 1) {
					ret.bkUpdateString("Type", ExceptionType.NoRoute.toString());
					ret.bkUpdateString("TypeCaption", "没有可用路径");
				} else if (i == 2) {
					ret.bkUpdateString("Type", ExceptionType.All.toString());
					ret.bkUpdateString("TypeCaption", "其他情况");
				}

				ret.bkUpdateInt("IsNeedDeal", Math.abs(VarUtil.toInt(false)));
				ret.bkUpdateString("Action", "");
				ret.bkUpdateInt("Route", -1);
			}

			ExceptionEntry entry;
			// Each entry moves down from the first row according to its type: NoParticipator uses
			// row 1, NoRoute row 2, and any other type row 3. A later entry of the same type
			// overwrites an earlier one. Example: a NoRoute entry with route 5 sets row 2 to
			// IsNeedDeal 1 and Route 5.
			for (int i = 0; i < exceptionEntries.size(); i++) {
				ret.bkFirst();
				entry = exceptionEntries.get(i);

				if (entry.getType() == ExceptionType.NoParticipator) {
					// 第一行，无需移动
				} else if (entry.getType() == ExceptionType.NoRoute) {
					ret.bkNext();
				} else {
					ret.bkNext();
					ret.bkNext();
				}

				ret.bkUpdateInt("IsNeedDeal", Math.abs(VarUtil.toInt(true)));
				ret.bkUpdateInt("Route", entry.getRoute());
				ret.bkUpdateString("Action", entry.getAction());
			}

			return ret;
		}
	}
	// Builds the timeout table of a Task or VoteTask node; other nodes, or a missing node, give an
	// empty table. The column type codes 12 and 4 equal the java.sql.Types values for VARCHAR and
	// INTEGER, which the other loaders use through the named constants.
	private class LoadTimeOutDataTableImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			String paneKey = (String) paras[0];
			String nodeKey = (String) paras[1];
			boolean isFromParent = VarUtil.toBool(paras[2]);

			Object[][] vFieldDefSet = { { "TimeOutType", 12, 255, null },
					{ "TimeOutCaption", 12, 255, null },
					{ "TimeOutTimeType", 12, 255, null },
					{ "TimeOutDay", 4, null, null },
					{ "TimeOutSecond", 4, null, null },
					{ "target", 12, 255, null }, { "Action", 12, 255, null },
					{ "DefaultResult", 4, null, null },
					{ "DefaultOpinion", 12, 255, null },
					{ "TimeOutActive", 4, null, null },
					{ "TimeOutSecondFormula", 12, 255, null } };


			BKRowSet ret = BKRowSetUtil.createBKRowSetFromDef(vFieldDefSet);
			BPMModelDesignPane pane = getBPMModelDesignPane(paneKey, ui, isFromParent);
			if (pane == null) {
				return ret;
			}

			WorkFlow workFlow = pane.getWorkflow();
			Node node = workFlow.getNodeByKey(nodeKey);
			if (node instanceof Task || node instanceof VoteTask) {
				List<WFTimeOut> timeOutCollection = null;
				if (node instanceof Task) {
					timeOutCollection = ((Task) node).getTimeOutCollection();
				} else if (node instanceof VoteTask) {
					timeOutCollection = ((VoteTask) node).getTimeOutCollection();
				}

				// 插入超时提醒和超时处理两行，保证至少有这两行
				for (int i = 0; i < 2; i++) {
					// Two rows are always inserted. Captions are filled only when the node has no
					// timeouts, since otherwise the entries below write them.
					ret.bkInsertRow();
					if (timeOutCollection.size() == 0) {
						if (i == 0) {
							ret.bkUpdateString("TimeOutCaption", "超时提醒");
						} else if (i == 1) {
							ret.bkUpdateString("TimeOutCaption", "超时处理");
						}
					}
				}

				// Each entry returns to the first row and moves down one only when its caption is
				// "超时处理"; every other caption, including "超时提醒", writes row 1. Example: entries
				// captioned "超时处理" then "超时提醒" fill row 2, then row 1.
				for (int i = 0; i < timeOutCollection.size(); i++) {

					ret.bkFirst();
					WFTimeOut timeOut = timeOutCollection.get(i);
					if (timeOut.getCaption().equals("超时提醒")) {// 覆盖默认插入的第一行
					} else if (timeOut.getCaption().equals("超时处理")) {
						ret.bkNext();
					}

					ret.bkUpdateString("TimeOutCaption", timeOut.getCaption());
					ret.bkUpdateString("TimeOutType", TimeOutTimeType.toString(timeOut.getTimeOutTimeType()));
					ret.bkUpdateInt("TimeOutDay", timeOut.getTimeOutWorkday());
					ret.bkUpdateInt("TimeOutSecond", timeOut.getTimeOutSecond());
					ret.bkUpdateString("target", timeOut.getTimeOutParticpatorFormula());
					ret.bkUpdateString("Action", timeOut.getTimeOutTrigger());
					ret.bkUpdateInt("DefaultResult", timeOut.getTimeOutBinaryResult());
					ret.bkUpdateString("DefaultOpinion", timeOut.getTimeOutUserInfo());
					ret.bkUpdateInt("TimeOutActive", (timeOut.isTimeOutActive() ? 1 : 0));
					ret.bkUpdateString("TimeOutSecondFormula", timeOut.getTimeOutSecondFormula());
				}
			}
			return ret;
		}

	}

	// Returns the designer's nodes as "caption,key;" pairs with a trailing semicolon, always from
	// this viewer's form. Example: nodes Start (key s) and End (key e) give "Start,s;End,e;".
	private class GetNodeListImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			// 返回流程设计面板当前的节点列表 参数：单元格标示符 返回的是以;号分隔列表的字符串，每条列表的格式为：节点中文名,节点编码

			String paneKey = (String) paras[0];
			boolean isFromParent = false;

			BPMModelDesignPane pane = getBPMModelDesignPane(paneKey, ui, isFromParent);
			if (pane == null) {
				return null;
			}

			WorkFlow workflow = pane.getWorkflow();
			List<Node> nodeList = workflow.getNodes();

			String result = "";
			for (Node node : nodeList) {
				result += node.getCaption() + "," + node.getKey() + ";";
			}

			return result;
		}

	}

	// Finds the model design pane behind a control key. It returns null for an empty key, a viewer
	// without a bill form, a missing control, or a control that is not a model diagram. With
	// isFromParent, the lookup is repeated in the parent's form and that result is used, though
	// this viewer's form must still exist.
	private BPMModelDesignPane getBPMModelDesignPane(String paneKey, BillViewer ui, boolean isFromParent) {
		if (paneKey.length() == 0) {
			return null;
		}
		BillForm billForm = ui.getBillForm();
		if (billForm == null) {
			return null;
		}

		ControlUnit unit = ui.getBillForm().getControl(paneKey);
		if (isFromParent) {
			unit = ui.getBillParent().getBillForm().getControl(paneKey);
		}

		if (unit == null) {
			return null;
		}

		if (!(unit.getType() instanceof UnitModelDiagram)) {
			return null;
		}

		BPMModelDesignPane pane = (BPMModelDesignPane) unit.getHeavyComponent();
		return pane;
	}

	// Returns the designer's nodes as "caption,key" pairs joined by ';' without a trailing
	// separator; the leading ';' added by the loop is cut off. Example: "Start,s;End,e". The
	// result is empty when the workflow has no nodes.
	private class GetAllWFNodeImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			String paneKey = (String) paras[0]; // 工作流单元格编码
			boolean isFromParent = false;
			if (paras.length > 1) {
				isFromParent = VarUtil.toBool(paras[1]);
			}

			BPMModelDesignPane pane = getBPMModelDesignPane(paneKey, ui, isFromParent);
			if (pane == null) {
				return null;
			}

			WorkFlow workflow = pane.getWorkflow();
			String allNodes = "";
			for (int i = 0; i < workflow.getNodes().size(); i++) {
				Node node = (Node) workflow.getNodes().get(i);
				allNodes = allNodes + ";" + node.getCaption() + "," + node.getKey();
			}
			if (allNodes.length() > 0) {
				allNodes = allNodes.substring(1);
			}

			return allNodes;
		}

	}

	// Returns custom data paras[2] of node paras[1]; when no node has that key, the workflow's own
	// custom data is read.
	private class GetCustomDataImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			String paneKey = (String) paras[0]; // 工作流单元格编码
			boolean isFromParent = false;
			String nodeKey = (String) paras[1]; // 节点或工作流的唯一标识(Key)
			String fieldKey = (String) paras[2]; // 自定义字段Key
			if (paras.length > 3) {
				isFromParent = VarUtil.toBool(paras[3]);
			}

			BPMModelDesignPane pane = getBPMModelDesignPane(paneKey, ui, isFromParent);
			if (pane == null) {
				return null;
			}

			WorkFlow workflow = pane.getWorkflow();

			Node node = workflow.getNodeByKey(nodeKey);
			if (node == null)// 如果节点未找到 按工作流处理
			{
				return workflow.getCustomData(fieldKey);
			}

			return node.getCustomData(fieldKey);
		}
	}

	// Creates and saves a new workflow from the key, caption and optional bill key in paras[0] to
	// paras[2]; a bill key also sets the bill info key and adds one bill info. The ID request and
	// the save both use the parent viewer's environment, and the new ID is returned.
	private class CreateWorkFlowImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {

			String wfkey = (String) paras[0];
			String wfname = (String) paras[1];
			String wfbillInfoKey = (String) paras[2];
			WorkFlow workFlow = new WorkFlow();
			workFlow.setKey(wfkey);
			workFlow.setCaption(wfname);
			if (wfbillInfoKey != null && wfbillInfoKey.length() > 0) {
				workFlow.setBillInfoKey(wfbillInfoKey);
				WFBillInfo billInfo = new WFBillInfo();
				billInfo.setMetaKey(wfbillInfoKey);
				workFlow.getBillInfoCollection().add(billInfo);
			}

			workFlow.setId(WorkFlowAction.applyNewBPMID(App.getEnv(ui.getBillParent())));

			WorkFlowAction.saveSimpleWorkflow(App.getEnv(ui.getBillParent()), workFlow, "");

			return workFlow.getId();
		}
	}

	// Syncs a node's assistance models with a row set of Code and IsSelect columns. Every Variant
	// assistance is disabled first. Each row then enables or disables the Variant whose model key
	// matches its code, ignoring case, and a selected code with no match creates a new Variant.
	private class SetAssistOptCollectionImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			String paneKey = (String) paras[0];
			String nodeKey = (String) paras[1];
			Object value = paras[2]; // 辅助操作集合，行集对象
			boolean isFromParent = false;
			if (paras.length > 3) {
				isFromParent = VariantConvertor.toBool(paras[3]);
			}

			BPMModelDesignPane pane = getBPMModelDesignPane(paneKey, ui, isFromParent);
			if (pane == null) {
				return false;
			}

			WorkFlow workflow = pane.getWorkflow();
			Node node = workflow.getNodeByKey(nodeKey);
			if (node == null) {
				return false;
			}

			List<Node> assistanceCollection = node.getAssistanceCollection();

			// 设置所有的辅助决策都不可用，统一处理
			for (int i = 0; i < assistanceCollection.size(); i++) {
				Node assistOptNode = assistanceCollection.get(i);
				if (assistOptNode instanceof Variant) {
					((Variant) assistOptNode).setAssistOptModelEnable(false);
				}
			}
			// 遍历界面勾选的辅助决策模型，并一一赋值
			if (value instanceof BKRowSet) {
				// A value that is not a row set leaves every assistance disabled and still returns
				// true.
				BKRowSet rowset = (BKRowSet) value;
				rowset.bkFirst();
				while (!rowset.bkIsAfterLast()) {
					// 辅助操作模型Key
					String modelkey = rowset.bkGetString("Code");
					// 是否选中
					boolean isSelected = rowset.bkGetBoolean("IsSelect");

					Variant variantNode = null;
					for (int i = 0; i < assistanceCollection.size(); i++) {
						Node assistOptNode = assistanceCollection.get(i);
						if (assistOptNode instanceof Variant) {
							if (((Variant) assistOptNode).getAssistOptModelKey().equalsIgnoreCase(modelkey)) {
								variantNode = (Variant) assistOptNode;
								variantNode.setAssistOptModelEnable(isSelected);
								break;
							}
						}
					}

					// A new Variant gets an ID from the designer and the key "Variant_" plus that
					// ID. Example: ID 37 gives the key Variant_37, with the code as model key.
					// Unselected codes with no match are ignored.
					if (variantNode == null) {
						if (isSelected) {
							variantNode = new Variant();
							variantNode.setId(pane.getWorkflowDesignerPane().applyNewID(false));
							variantNode.setKey("Variant_" + (variantNode.getId()));
							variantNode.setAssistOptModelKey(modelkey);
							variantNode.setAssistOptModelEnable(isSelected);

							assistanceCollection.add(variantNode);
						}
					}

					rowset.bkNext();
				}
			}

			return true;
		}
	}

	// Fills the IsSelect column of grid paras[2] from a node's assistance models. For each data
	// row from the grid's first data row on, the Code cell is compared with each assistance's
	// model key, and the first match sets the cell. Returns null, or false when the pane or the
	// node is missing.
	private class InitAssitOptImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			String paneKey = (String) paras[0];
			String nodeKey = (String) paras[1];
			int gridIndex = VariantConvertor.toInt(paras[2]);
			ControlGrid2 grid = (ControlGrid2) ui.getBillForm().getElementContainer().getGrid(gridIndex);
			boolean isFromParent = false;
			if (paras.length > 3) {
				isFromParent = VariantConvertor.toBool(paras[3]);
			}

			BPMModelDesignPane pane = getBPMModelDesignPane(paneKey, ui, isFromParent);
			if (pane == null) {
				return false;
			}

			WorkFlow workflow = pane.getWorkflow();
			Node node = workflow.getNodeByKey(nodeKey);
			if (node == null) {
				return false;
			}

			BillMetaLinkedTable metaTable = ui.getMetaTable();
			BillMetaField metaCodeField = metaTable.MetaFields.Item("Code");
			BillMetaField metaSelectField = metaTable.MetaFields.Item("IsSelect");

			List<Node> assistanceCollection = node.getAssistanceCollection();

			int firstRow = ui.getFirstDataRow(gridIndex); // 第一行数据索引
			// 遍历界面辅助操作模型构表的每一行，每行与辅助操作集合中的 辅助操作进行比对，如果模型Key一致，则将辅助操作中是否勾选赋值到表格中，
			// 以进行默认勾选
			for (int i = firstRow; i < grid.getGrid().getRowCount(); i++) {
				String code = (String) ui.getValue(metaCodeField, i);
				for (int j = 0; j < assistanceCollection.size(); j++) {
					// Every assistance entry is cast to Variant, so the node's assistance list
					// must hold only Variant nodes here.
					Variant variant = (Variant) assistanceCollection.get(j);
					String modelKey = variant.getAssistOptModelKey();
					boolean isSelected = variant.getAssistOptModelEnable();
					if (code.equals(modelKey)) {
						ui.setValue(gridIndex, i, metaSelectField, false, false, false, Boolean.valueOf(isSelected));
						break;
					}
				}
			}
			return null;
		}
	}

	// Checks, saves and pre-deploys the designer's workflow. A failed check shows the messages in
	// an auto-closing box and returns false; a failed save returns false. After a successful save
	// the result is true whether or not deployment worked; the success box appears only after a
	// successful deployment.
	private class DeployWorkflowImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			String paneKey = (String) paras[0];
			if (paneKey.length() == 0) {
				return false;
			}
			ControlUnit unit = ui.getBillForm().getControl(paneKey);
			if (!(unit.getType() instanceof UnitModelDiagram)) {
				return false;
			}
			BPMModelDesignPane pane = (BPMModelDesignPane) unit.getHeavyComponent();
			WorkFlow workFlow = pane.getWorkflow();

			// 如果检测有错误则不允许预部署流程
			String mes = WFCheckUtil.checkBeforeSave(pane.getWorkflowDesignerPane().getModel());
			if (!mes.isEmpty()) {
				AtuoCloseMesDeploy td = new AtuoCloseMesDeploy(mes + "\n当前流程不能进行预部署。", 3);
				td.showMes();
				return false;
			}

			// 先保存工作流定义
			try {
				Env env = App.getEnv(ui);
				WorkFlowAction.saveWorkFlow(env, workFlow);
			} catch (Throwable e) {
				e.printStackTrace();
				return false;
			}

			// 部署工作流
			TWorkflowProperty wp = (TWorkflowProperty) pane.getWorkflowDesignerPane().getModel().getCustomObject();
			// Deployment uses the ID and key of the designer model's custom object rather than
			// those of the WorkFlow instance.
			boolean deployFinish = deployWorkflow(wp.getID(), wp.getKey());

			// 如果部署完成则提示
			if (deployFinish) {
				AtuoCloseMesDeploy td = new AtuoCloseMesDeploy("预部署成功！", 3);
				td.showMes();
			}
			return true;
		}

		/**
		 * Sends the deploy command with a false flag through the application environment; any
		 * failure is printed and reported as false.
		 */
		private boolean deployWorkflow(int workflowID, String workflowKey) {
			{
				WorkflowDocument data = new WorkflowDocument();
				data.setCmdID(WorkflowDocument.deployWorkflowDef);
				data.addData(5, false);
				data.setWorkflowID(workflowID);
				data.setWorkflowKey(workflowKey);

				try {
					BKMWorkflowRequest.invokeService(data, App.getEnv(null));
				} catch (Throwable e) {
					e.printStackTrace();
					return false;
				}
			}
			return true;
		}
	}

	// Triggers activation of work item paras[0]; failures are printed and give false.
	private class TriggerWorkItemActiveImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			int workitemID = VariantConvertor.toInt(paras[0]);

			WorkflowDocument data = new WorkflowDocument();
			data.setCmdID(WorkflowDocument.triggerWorkItemActiveCmd);
			data.addData(1, workitemID);

			try {
				BKMWorkflowRequest.invokeService(data, App.getEnv(null));
			} catch (Throwable e) {
				e.printStackTrace();
				return false;
			}

			return true;
		}
	}

	// Sends the undo command for instance paras[0] and returns true.
	private class InstanceUndoImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			WorkflowDocument data = new WorkflowDocument();
			data.setCmdID(WorkflowDocument.instanceUndoCmd);
			data.setInstanceID(VariantConvertor.toInt(paras[0]));

			BKMWorkflowRequest.invokeService(data, App.getEnv(ui));
			return true;
		}

	}

	// Returns workflow-level custom data of the active item. fromParent defaults to true here, so
	// with one argument the parent viewer is read. Returns "" without an active item.
	private class GetWorkflowCustomDataImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			String key = VariantConvertor.toString(paras[0]);
			boolean fromParent = true;

			if (paras.length > 1) {
				fromParent = VariantConvertor.toBool(paras[1]);
			}

			BillViewer srcUI = ui;
			if (fromParent) {
				srcUI = ui.getBillParent();
			}

			WorkItem workItem = srcUI.getActiveWorkItem();

			String value = "";
			if (workItem != null) {
				value = workItem.getWorkflowCustomData(key);
			}

			return value;
		}
	}

	// Node-level counterpart of GetWorkflowCustomData, with the same parent default.
	private class GetNodeCustomDataImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			String key = VariantConvertor.toString(paras[0]);
			boolean fromParent = true;
			if (paras.length > 1) {
				fromParent = VariantConvertor.toBool(paras[1]);
			}

			BillViewer srcUI = ui;
			if (fromParent) {
				srcUI = ui.getBillParent();
			}

			WorkItem workItem = srcUI.getActiveWorkItem();

			String value = "";
			if (workItem != null) {
				value = workItem.getWorkItemCustomData(key);
			}

			return value;
		}

	}

	// Stops a workflow definition by ID and optional key; failures are printed and give false
	// rather than an exception.
	private class StopWorkflowImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			WorkflowDocument data = new WorkflowDocument();
			data.setCmdID(WorkflowDocument.stopWorkflowDef);

			int workflowID = VariantConvertor.toInt(paras[0]);
			String workflowKey = "";
			if (paras.length > 1) {
				workflowKey = VariantConvertor.toString(paras[1]);
			}

			data.setWorkflowID(workflowID);
			data.setWorkflowKey(workflowKey);

			boolean successed = true;
			try {
				BKMWorkflowRequest.invokeService(data, App.getEnv(ui));
			} catch (Throwable e) {
				e.printStackTrace();
				successed = false;
			}

			return successed;
		}

	}

	// Deletes a workflow definition; an empty string precedes the force flag in the request, and
	// failures give false.
	private class DeleteWorkflowImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			WorkflowDocument data = new WorkflowDocument();
			data.setCmdID(WorkflowDocument.deleteWorkflowDef);

			int workflowID = VariantConvertor.toInt(paras[0]);
			boolean forceDelete = false;

			if (paras.length > 1) {
				forceDelete = VariantConvertor.toBool(paras[1]);
			}

			boolean successed = true;
			data.setWorkflowID(workflowID);
			data.addData(3, "");
			data.addData(5, forceDelete);

			try {
				BKMWorkflowRequest.invokeService(data, App.getEnv(ui));
			} catch (Throwable e) {
				e.printStackTrace();
				successed = false;
			}

			return successed;
		}

	}

	// Reads a definition's state with the download command, an empty string and a true flag; the
	// first reply value must be an Integer.
	private class QueryWorkflowStateImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			int workflowID = VariantConvertor.toInt(paras[0]);
			int state = -1;

			WorkflowDocument data = new WorkflowDocument();
			data.setCmdID(WorkflowDocument.downloadWorkflowDef);
			data.setWorkflowID(workflowID);
			data.addData(3, "");
			data.addData(5, true);

			WorkflowDocument resultDocument = BKMWorkflowRequest.invokeService(data, App.getEnv(ui));
			state = (Integer) resultDocument.getValue(0);

			return state;
		}

	}

	// Runs the SQL in paras[0] and returns the first column of each row as an int. Any failure is
	// rethrown as a BKError carrying the SQL text, replacing the original exception.
	class GetParticipatorFromSqlImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			String sql = (String) paras[0];
			try {
				BKRowSet rowSet = QueryFunctionHelper.doQueryRowSet(App.getEnv(ui), sql);
				ArrayList<Integer> ret = new ArrayList<Integer>();
				if (rowSet.bkSize() > 0) {
					rowSet.bkFirst();
					while (!rowSet.bkIsAfterLast()) {
						ret.add(rowSet.bkGetInt(1));
						rowSet.bkNext();
					}
				}
				return ret;
			} catch (Throwable e) {
				throw new BKError("取得参与者时sql执行错误:" + sql);
			}
		}
	}

	// Deletes the stored data of instance paras[0] directly and returns true.
	class DeleteInstanceDataImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			int instanceID = VariantConvertor.toInt(paras[0]);

			WorkflowDocument data = new WorkflowDocument();
			data.setCmdID(WorkflowDocument.deleteInstanceDataDirectCmd);
			data.setInstanceID(instanceID);

			BKMWorkflowRequest.invokeService(data, App.getEnv(ui));
			return true;
		}

	}

	// Moves an instance to node paras[1]. An instance of -1 is resolved through getInstanceID,
	// which throws for a bill without a workflow.
	class TransitToImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			int instanceID = VariantConvertor.toInt(paras[0]);
			if (instanceID == -1) {
				instanceID = BillUIWorkflow.getInstanceID(ui);
			}

			Integer nodeID = VariantConvertor.toInt(paras[1]);

			WorkflowDocument data = new WorkflowDocument();
			data.addData(1, nodeID);
			data.setCmdID(WorkflowDocument.transitToCmd);
			data.setInstanceID(instanceID);

			BKMWorkflowRequest.invokeService(data, App.getEnv(ui));

			return true;
		}

	}

    // Copies workflow paras[0] and returns the reply's workflow ID, or -1 when the reply is null
    // or the call fails.
    class CopyNewWorkflowImpl implements IUIFunctionImpl {
	@Override
	public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
	    int workflowID = VariantConvertor.toInt(paras[0]);
	    WorkflowDocument data = new WorkflowDocument();
	    data.setCmdID(WorkflowDocument.copyNewWorkflowCmd);
	    data.setWorkflowID(workflowID);
	    try {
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

    // Updates the user info of work item paras[0]; the item is downloaded only to learn its
    // instance ID.
    class UpdateWorkitemInfoImpl implements IUIFunctionImpl {
	@Override
	public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
	    int workitemID = VariantConvertor.toInt(paras[0]);
	    WorkItem item = WorkItemAction.downloadWorkItem(App.getEnv(ui), workitemID);
	    String userInfo = VariantConvertor.toString(paras[1]);
	    WorkflowDocument data = new WorkflowDocument();
	    data.setCmdID(WorkflowDocument.updateWorkitemInfoCmd);
	    data.setInstanceID(item.getInstanceID());
	    data.addData(1, workitemID);
	    data.addData(3, userInfo);
	    BKMWorkflowRequest.invokeService(data, App.getEnv(ui));
	    return true;
	}
    }

    // Returns a two-row row set with Code and IsSelect columns, both rows selected, in the shape
    // SetAssistOptCollection reads.
    class TestAssistOptTableImpl implements IUIFunctionImpl {
	@Override
	public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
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

    // Transmits a work item: paras[0] fromParent, paras[1] an item ID or -1 for the active item,
    // paras[2] a number, paras[3] text, and paras[4] a number sent after a true flag. The item is
    // then removed from the source viewer and locked, and the form is reloaded.
    class TransmitWorkitemByIDImpl implements IUIFunctionImpl {
	@Override
	public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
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
	    data.setCmdID(WorkflowDocument.transmitWorkitemCmd);
	    data.setInstanceID(item.getInstanceID());
	    data.addData(1, workItemID);
	    data.addData(1, VarUtil.toInt(paras[2]));
	    data.addData(3, VarUtil.toString(paras[3]));
	    // The true flag and an int paras[4] set this request apart from TransmitWorkitemByKey,
	    // which sends false and a string.
	    data.addData(5, true);
	    data.addData(1, VarUtil.toInt(paras[4]));
	    data.addData(8, item);
	    BKMWorkflowRequest.invokeService(data, App.getEnv(ui));
	    srcUI.removeWorkItem(item);
	    item.setLocked(true);
	    if (srcUI.getBillUIForm() != null) {
		srcUI.getBillUIForm().reloadData();
		srcUI.getBillUIForm().addOperation();
	    }
	    return true;
	}
    }

    // Same as TransmitWorkitemByID, except that paras[4] is sent as text after a false flag.
    class TransmitWorkitemByKeyImpl implements IUIFunctionImpl {
	@Override
	public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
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
	    data.setCmdID(WorkflowDocument.transmitWorkitemCmd);
	    data.setInstanceID(item.getInstanceID());
	    data.addData(1, workItemID);
	    data.addData(1, VarUtil.toInt(paras[2]));
	    data.addData(3, VarUtil.toString(paras[3]));
	    data.addData(5, false);
	    data.addData(3, VarUtil.toString(paras[4]));
	    data.addData(8, item);
	    BKMWorkflowRequest.invokeService(data, App.getEnv(ui));
	    srcUI.removeWorkItem(item);
	    item.setLocked(true);
	    if (srcUI.getBillUIForm() != null) {
		srcUI.getBillUIForm().reloadData();
		srcUI.getBillUIForm().addOperation();
	    }
	    return true;
	}
    }

    // Registers every function under its lowercase name. Because eval lowercases the requested
    // name, a key with an upper-case letter could never be reached, and a repeated key would
    // replace the earlier entry.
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
	// Names are matched ignoring case by lowercasing, so "FinishWorkItem" and "finishworkitem"
	// find the same entry. An unknown name throws a RuntimeException that includes it.
	f = f.toLowerCase();
	IUIFunctionImpl impl = mapFuncImpl.get(f);
	if (impl == null) {
	    throw new RuntimeException("unkown function:" + f);
	}
	return impl.eval(ui, f, paras);
    }

    @Override
    public String[] getNames() {
	// Returns the registered names, lowercase and sorted by the TreeMap.
	return mapFuncImpl.keySet().toArray(new String[0]);
    }

}
