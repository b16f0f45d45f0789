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
import com.vellelia.myerp.workflow.common.WorkflowDocument;
import com.vellelia.myerp.workflow.common.transmission.Var;
import com.vellelia.myerp.workflow.common.transmission.WorkItem;
import com.vellelia.myerp.workflow.uiclient.designer.WorkItemAction;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Bill UI functions for receiving, discarding, executing and finishing work items and for starting
 * workflow instances.
 */
public class BillUIWorkflow implements IUIFunction {
	private static final long serialVersionUID = 1L;
	
	private static TreeMap<String,IUIFunctionImpl> mapFuncImpl = new TreeMap<String,IUIFunctionImpl>();

	
	public BillUIWorkflow(){
		init();
	}

	private class ReceiveWorkItemImpl implements IUIFunctionImpl{
		@Override
		public Object eval(BillViewer ui, String f,Object[] paras) throws Throwable {
			// 接收工作项，可选择立即执行
			int workItemID = VarUtil.toInt(paras[0]);
			boolean execWorkItem = false;
			if (paras.length>1){
				execWorkItem = VarUtil.toBool(paras[1]);
			}
			
			WorkItem item = WorkItemAction.downloadWorkItem(App.getEnv(ui), workItemID);
			if (item!=null){
				// Update work item state to received
				item.setNewState(1);
				
		        // 更新工作项的状态
				WorkItemAction.updateWorkItemState(App.getEnv(ui), item);
				
				if (execWorkItem){
					// The item is downloaded again after the state update, so the active work item
					// holds the server's copy.
					item = WorkItemAction.downloadWorkItem(App.getEnv(ui), workItemID);
					ui.setActiveWorkItem(item);
					String openEvent = item.getOpenEvent();
					
					if (openEvent!=null && !openEvent.isEmpty()){
						// 使用自定义的事件
						ui.evaluateUIExp(openEvent);
					}else{
						// 打开默认单据执行工作项
						Env env = App.getEnv(ui);
						// Here the viewer's instance manager is used. executeWorkItem uses the
						// inner manager instead.
						WorkItemAction.execWorkItem(item, env, ui.getInstanceViewerMgr(), ui, true, false, true,false);
					}
				}
				
				return true;
			}else{
				return false;
			}
		}
	}
	
	private class DiscardWorkItemImpl implements IUIFunctionImpl{
		@Override
		public Object eval(BillViewer ui, String f,Object[] paras) throws Throwable {
			int workItemID = VarUtil.toInt(paras[0]);
			
			WorkItem item = WorkItemAction.downloadWorkItem(App.getEnv(ui), workItemID);
			if (item!=null){
				item.setNewState(0);
				
		        // 更新工作项的状态
				WorkItemAction.updateWorkItemState(App.getEnv(ui), item);
				
				return true;
			}else{
				return false;
			}
		}
	}

	private class ExecuteWorkItemImpl implements IUIFunctionImpl{
		@Override
		public Object eval(BillViewer ui, String f,Object[] paras) throws Throwable {
			int workItemID = VarUtil.toInt(paras[0]);
			WorkItem item = WorkItemAction.downloadWorkItem(App.getEnv(ui), workItemID);
			if (item!=null){
				// Parameters: id, then an optional callback expression (default null), then an
				// optional modal flag (default false).
				String callback = paras.length>1?VarUtil.toString(paras[1]):null;
				boolean showModal = paras.length>2?VarUtil.toBool(paras[2]):false;
				item.setNewCallback(callback);
				item.setShowModal(showModal);
				// UI执行事件
				OpenWorkitemEvent op;
				// A non-empty open-event value is a class name that is instantiated by reflection.
				// It must implement OpenWorkitemEvent.
				if (item.getOpenWorkitemEvent().length() > 0 ){
					op = (OpenWorkitemEvent) RttiUtil.instance(item.getOpenWorkitemEvent());
				}else{
					op = new OpenWorkitemDefault();
				}
				op.open(item, ui);
				
				return true;
			}else{
				return false;
			}
		}
	}
	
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
		// States 0 and 1 leave the item editable. Any other state locks it before it is handed to
		// the viewer, so the opened bill cannot change it.
		if (item.getState() != 0 && item.getState() != 1){
			// 其它状态的工作项锁定，不能修改
			item.setLocked(true);
		}
		if (parentUI != null) {
			parentUI.setActiveWorkItem(item);
		}
		
		boolean transBillKey = true;
		// An explicit bill key is written into the item, and transBillKey=false tells execWorkItem
		// not to work out the bill key again.
		if (billKey != null && !billKey.isEmpty()) {
			// 已指定单据标识参数，不在执行工作项时重新计算。
			transBillKey = false;
			item.setMetaKey(billKey);
		}

		BillViewer resultViewer = null;
		String openEvent = item.getOpenEvent();
		
		// A custom open event runs only when there is a parent viewer. With no parent, nothing
		// opens here and null is returned.
		if (openEvent != null && !openEvent.isEmpty()) {
			if (parentUI != null) {
				parentUI.evaluateUIExp(openEvent);
			}
		} else {
			// 打开默认单据执行工作项
			Env env = App.getEnv(parentUI);
			IBillViewerMgr viewerMgr = null;
			if (parentUI != null) {
				viewerMgr = parentUI.getInnerViewerMgr();
			}
			// Falls back to the global viewer manager when there is no parent or the parent has no
			// inner manager.
			if (viewerMgr == null) {
				viewerMgr = App.getGlobalViewerMgr();
			}

			resultViewer = WorkItemAction.execWorkItem(item, env, viewerMgr, parentUI, true, false, transBillKey, item.isShowModal());
		}
		
		// If execWorkItem or the custom event gave no viewer, the parent's currently selected
		// child form is taken as the result.
		if (resultViewer == null && parentUI != null) {
			IBillViewerMgr mgr = parentUI.getInstanceViewerMgr();
			IChildForm frm = mgr.getSelectedChildForm();
			if (frm != null) {
				resultViewer = (BillViewer) frm.getBillViewer();
			}
		}
		
		if (resultViewer != null && resultViewer != parentUI) {
			// An existing bill parent is kept. finishWorkItem later runs the item's callback on
			// this bill parent, so the link decides where the callback runs.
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
        item.setNewState(2);
        
        WorkflowDocument data = new WorkflowDocument();
        data.setInstanceID(item.getInstanceID());
        data.setCmdID(108);
        data.addData(8, item);
        if(item.getVarlist()!=null){
        	ArrayList<Var> list = item.getVarlist();
        	for (Var v:list){
        		data.addData(13, v);
        	}
        }
        
        // Only Integer (type 1), String (type 3) and BKRowSet extra values are sent. Values of any
        // other type are skipped.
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
        
    	WorkflowDocument resultDocument = BKMWorkflowRequest.invokeService(data,App.getEnv(ui));

        // The viewer event and the collection of next work items happen only when the service
        // returns a document. Only its WorkItem values are collected.
        if(resultDocument!=null){
            ui.getInstanceViewerMgr().fireEvent(0);	
        	
        	// 收集后续工作项
        	int count = resultDocument.getValueCount();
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
		
        // The finished item is removed before the callback runs, so the callback no longer sees it
        // in this viewer.
        ui.removeWorkItem(item);
        
		// 执行回调表达式: 回调表达式在上层单据执行
		String callback = item.getCallback();
		if (callback != null && !callback.isEmpty()) {
			BillViewer parentViewer = ui.getBillParent();
			if (parentViewer != null) {
				parentViewer.evaluate(callback, "执行工作项回调");
			}
		}
		
		// 移除服务端状态已结束的工作项
		ArrayList<WorkItem> removelsitArrayList = new ArrayList<WorkItem>();
		// Every remaining item is downloaded again so removal follows the server state (2, 3 or
		// 5). Matches are collected first because removing inside this index loop would shift the
		// indexes.
		for (int i=0; i<ui.getWorkItemCount(); i++)
		{
			WorkItem it = ui.getWorkItem(i);
            WorkItem newIT = WorkItemAction.downloadWorkItem(App.getEnv(null), it.getID());
            if(newIT.getState() == 3 || newIT.getState() == 5 || newIT.getState() == 2){
			    removelsitArrayList.add(it);		
            }
		}
		for(WorkItem it : removelsitArrayList){
			ui.removeWorkItem(it);
		}
	}
	
    // 获取instanceID，有工作项时用工作项的实例ID，否则用单据所附加的工作流实例
	public static int getInstanceID(BillViewer ui) {
		int instanceID = -1;

		BillDocument doc = ui.getBillDoc();
		WorkItem  workItem = ui.getActiveWorkItem();
		// The work item's instance is used only when the item is attached to the document.
		// Otherwise the document's attached instance is used. If neither exists, an exception is
		// thrown, so -1 is never returned.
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
    
	private class FinishWorkItemImpl implements IUIFunctionImpl{
		@Override
		public Object eval(BillViewer ui, String f,Object[] paras) throws Throwable {

            Integer workItemID = -1;
            WorkItem item = null;
            // With no parameter, the active work item is finished. This requires one to be set.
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
	
	
	private class StartWorkflowInstanceImpl implements IUIFunctionImpl{
		@Override
		public Object eval(BillViewer ui, String f,Object[] paras) throws Throwable {

			int BillID = -1;
			String metakey = ""; 
			int beginNodeBinaryResult = 1;
			String userInfo = "";
		    BillViewer srcUI = null;
			
			// Accepted forms: (), (fromParent), (metakey, billID), (fromParent,
			// beginNodeBinaryResult, userInfo), (metakey, billID, beginNodeBinaryResult,
			// userInfo). Omitted values default to result 1 and an empty userInfo.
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
			 
            WorkflowDocument data = new WorkflowDocument();
            data.setMetaKey(metakey); 
            data.setRefBillID(BillID);
            data.setCmdID(1);
            data.addData(1, beginNodeBinaryResult);
            data.addData(3, userInfo);
            // The bill is reloaded before postStartInstance, so the post-start action sees the
            // data as it is after the instance starts.
            BKMWorkflowRequest.invokeService(data,App.getEnv(srcUI));
            
            // Reload and refresh
            srcUI.getBillUIForm().reloadData();
            
            // 启动工作流实例之后的处理
            BillUIWorkflow.postStartInstance(srcUI);

			return true;
		}
	}

	private class StartWorkflowInstance2Impl implements IUIFunctionImpl{
		@Override
		public Object eval(BillViewer ui, String f,Object[] paras) throws Throwable {
			// This form requires exactly three leading parameters: metakey, bill ID and workflow
			// key. It does not reload the bill.
			String metakey  = VariantConvertor.toString(paras[0]);
			int BillID = VariantConvertor.toInt(paras[1]);
			String workflowKey = VariantConvertor.toString(paras[2]);
			
            WorkflowDocument data = new WorkflowDocument();
            data.setMetaKey(metakey); 
            data.setRefBillID(BillID);
            data.setWorkflowKey(workflowKey);
            data.setCmdID(1);
            
            BKMWorkflowRequest.invokeService(data,App.getEnv(ui));

            // 启动工作流实例之后的处理
            BillUIWorkflow.postStartInstance(ui);
            
			return true;
		}
		
	}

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
			
			// Passing a node key requires a fourth parameter. That parameter is either a
			// participant row set or a single operator ID.
			if (paras.length>2){
				String nodeKey = VarUtil.toString(paras[2]);
				
				BKRowSet set = null;
				if (paras[3] instanceof BKRowSet){
					set = (BKRowSet)paras[3];
				}else{
					// 以单个操作员ID构造参与者行集
					set = BKRowSetUtil.createBKRowSetFromDef(new Object[][]{
							{"ItemKey", 12, 50, -1},
							{"ID", 4, -1, -1}
					});
					// The row set columns are 1-based: column 1 is ItemKey and column 2 is ID.
					set.bkInsertRow();
					set.bkUpdateString(1, "Operator");
					set.bkUpdateInt(2, VariantConvertor.toInt(paras[3]));
				}
				data.addData(3, nodeKey);
				data.addRowSet(set);
			}

            data.setMetaKey(metakey); 
            data.setWorkflowKey(workflowKey);
            data.setRefBillID(BillID);
            data.setCmdID(1);
            
            BKMWorkflowRequest.invokeService(data,App.getEnv(srcUI));
            
            // Reload and refresh
            srcUI.getBillUIForm().reloadData();
            
			// 启动工作流实例之后的处理
            BillUIWorkflow.postStartInstance(srcUI);

			return true;
		}
	}

}
