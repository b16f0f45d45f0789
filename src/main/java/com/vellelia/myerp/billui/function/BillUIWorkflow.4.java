package com.vellelia.myerp.billui.function;

import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billui.BillUIForm;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.BillViewerStorage;
import com.vellelia.myerp.billui.common.QueryFunctionHelper;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BKMWorkflowRequest;
import com.vellelia.myerp.workflow.common.WorkflowDocument;
import com.vellelia.myerp.workflow.common.transmission.WorkItem;
import com.vellelia.myerp.workflow.model.WorkFlow;
import com.vellelia.myerp.workflow.model.struct.NodePath;
import com.vellelia.myerp.workflow.uiclient.chart.IWorkItemFlowList;
import com.vellelia.myerp.workflow.uiclient.chart.WorkItemFlowChartHelper;
import com.vellelia.myerp.workflow.uiclient.chart.elementui.VDPanelUI;
import com.vellelia.myerp.workflow.uiclient.designer.WorkFlowAction;
import com.vellelia.myerp.workflow.uiclient.designer.WorkItemAction;

import java.awt.Color;
import java.awt.Image;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.TreeSet;

import javax.imageio.ImageIO;

public class BillUIWorkflow implements IUIFunction {
	private class IsWorkflowStartedImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			// Without arguments the answer comes from the viewer's own document. With a bill ID it
			// comes from the workflow service.
			if (paras == null || paras.length == 0) {
				BillDocument doc = ui.getBillDoc();
				return doc.isWorkflowAttached() && doc.isWorkflowStarted();
			} else {
				int billID = VarUtil.toInt(paras[0]);
				WorkflowDocument data = new WorkflowDocument();
				data.setCmdID(156);
				data.setRefBillID(billID);
				WorkflowDocument ret = BKMWorkflowRequest.invokeService(data, App.getEnv(ui));
				return VarUtil.toBool(ret.getValue(0));
			}
		}
	}

	private class ReStartInstanceImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			// paras[0] must already be an Integer object, because it is cast, not converted.
			int instanceID = (Integer) paras[0];
			WorkflowDocument data = new WorkflowDocument();
			data.setCmdID(146);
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

			// Always appends exactly five values in this fixed order: clearData, action, start,
			// resultInfo, userInfo. Trailing parameters the caller left out are sent as "", "",
			// true, "", "".
			data.addData(3, clearData);
			data.addData(3, action);
			data.addData(5, start);
			data.addData(3, resultInfo);
			data.addData(3, userInfo);
			BKMWorkflowRequest.invokeService(data, App.getEnv(ui));
			// The viewer's work items are cleared and the form reloaded after the service call, so
			// the restart is reflected in the UI.
			ui.clearWorkItem();
			ui.getBillUIForm().reloadData();
			return true;
		}
	}

	private class ReStartInstanceByBillImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			int billID = VarUtil.toInt(paras[0]);
			WorkflowDocument data = new WorkflowDocument();
			data.setCmdID(148);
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
			// With only the bill ID given, no extra data is appended. With two or more parameters,
			// all five values are appended in the same order as ReStartInstanceImpl.
			BKMWorkflowRequest.invokeService(data, App.getEnv(ui));
			ui.clearWorkItem();
			ui.getBillUIForm().reloadData();
			return true;
		}
	}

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
			// A workItemID of -1, or a missing parent or child viewer, makes this a no-op that
			// still returns true.
			if (targetViewer != null && workItemID != -1) {
				WorkItem workItem = WorkItemAction.downloadWorkItem(App.getEnv(ui), workItemID);
				workItem.setAttach2Doc(false);
				workItem.setLocked(true);
				targetViewer.setReturnEnable(false);
				// The second argument is the inverse of commitWithDoc.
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

	private class OpenWorkItemInBillImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			Env env = App.getEnv(ui);
			WorkItemAction.openWorkItemInBill(env, ui.getInstanceViewerMgr(), ui, paras);
			return true;
		}
	};

	private class IsOpenInWorkflowImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			return ui.getWorkItemCount() > 0;
		}
	};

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
			// An active work item takes precedence over the document's attached workflow. The
			// result is -1 when neither is present.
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
			// Unlike ActiveWorkflowIDImpl there is no document fallback, so the result is -1
			// without an active work item.
			WorkItem item = srcUI.getActiveWorkItem();
			if (item != null) {
				id = item.getNodeID();
			}
			return id;
		}
	}

	private class GetWorkFlowImageImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			int workFlowID = VarUtil.toInt(paras[0]);
			int nodeID = VarUtil.toInt(paras[1]);
			ClientNodeUIFacade facade = new ClientNodeUIFacade();

			Color backgroundColor = null;
			BillForm billForm = ui.getBillForm();
			// The form background is used only outside web mid mode. Otherwise the color stays
			// null.
			if (!App.isWebMid() && billForm != null) {
				backgroundColor = billForm.getBackground();
			}
			return VDPanelUI.getView(App.getEnv(ui), backgroundColor, facade, workFlowID, nodeID);
		}
	}

	private class GetWorkFlowImageFromWorkItemImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			int workItemID = VarUtil.toInt(paras[0]);
			int workFlowID = -1;
			if (paras.length > 1) {
				workFlowID = VarUtil.toInt(paras[1]);
			}

			int nodeID = -1;
			// With a negative work item ID the node comes from the parent viewer's workflow data.
			// When InstanceState there is 1, nodeID becomes -2. workFlowID then keeps the value
			// passed in paras[1], or -1.
			if (workItemID >= 0) {
				WorkItem workItem = WorkItemAction.downloadWorkItem(App.getEnv(ui), workItemID);
				// If no work item is downloaded, workFlowID keeps the caller's value and nodeID
				// stays -1.
				if (workItem != null) {
					workFlowID = workItem.getWorkFlowID();
					nodeID = workItem.getNodeID();
				}
			} else {
				if (ui.getBillParent() != null) {
					BKRowSet rstWorkflowData = ui.getBillParent().getBillDoc().rstWorkflowData;
					if (rstWorkflowData != null && rstWorkflowData.bkSize() > 0) {
						int state = rstWorkflowData.bkGetInt("InstanceState");
						if (state == 1) {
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
			// Without a workflow ID no image is built and null is returned.
			if (workFlowID != -1) {
				ClientNodeUIFacade facade = new ClientNodeUIFacade();
				image = VDPanelUI.getView(App.getEnv(ui), backgroundColor, facade, workFlowID, nodeID);
			}

			return image;
		}
	}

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
			// A workflowID of -1 returns null without querying.
			if (workflowID != -1) {
				String sql = "select WorkItemID,NodeID,WorkItemState,ParentWorkItemID from WF_WorkItem where InstanceID=" + instanceID;
				BKRowSet rowSet = QueryFunctionHelper.doQueryRowSet(App.getEnv(ui), sql);

				class OAWorkItem {
					public int workItemID = -1;
					public int nodeID = -1;
					public int workItemState = -1;
					public int parentWorkItemID = -1;
				}

				HashMap<Integer, OAWorkItem> mapWorkItem = new HashMap<Integer, OAWorkItem>();
				ArrayList<OAWorkItem> arrWorkItem = new ArrayList<OAWorkItem>();

				HashSet<Integer> setProcessedNode = new HashSet<Integer>();
				HashSet<Integer> setProcessingNode = new HashSet<Integer>();

				// Paths are ordered and de-duplicated by source node, then target node. Several
				// work items on the same parent-to-child node edge therefore give one path. For
				// example, two items on node 7 whose parent items are both on node 3 add only (3,
				// 7).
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

				// An instance with no work items still draws the workflow, with empty node and
				// path sets.
				if(rowSet.bkSize() > 0){
					rowSet.bkFirst();
					Integer nodeID = -1;
					Integer workItemState = -1;
					while(rowSet.bkIsAfterLast() == false){
						nodeID = rowSet.bkGetInt("NodeID");
						workItemState = rowSet.bkGetInt("WorkItemState");
						// State 2 puts the node in the processed set, and states 0, 1, 4 and 5 put
						// it in the processing set. Any other state is in neither set, but its
						// item still takes part in path building. A node can land in both sets if
						// it has items in both groups.
						if(workItemState.equals(2)){
							setProcessedNode.add(nodeID);
						}
						else if(workItemState.equals(0)
								|| workItemState.equals(1)
								|| workItemState.equals(4)
								|| workItemState.equals(5)){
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
					// This second pass runs only after every row is in mapWorkItem, because a
					// child's row may come before its parent's row. A work item whose
					// ParentWorkItemID matches no item of this instance, such as -1, adds no path.
					Iterator<OAWorkItem> it = arrWorkItem.iterator();
					while(it.hasNext()){
						item = it.next();
						parentItem = mapWorkItem.get(item.parentWorkItemID);
						if(parentItem != null){
							NodePath path = new NodePath(parentItem.nodeID, item.nodeID);
							setPath.add(path);
						}
					}
					
				}
				
				ClientNodeUIFacade facade = new ClientNodeUIFacade();
				WorkFlow workFlow = WorkFlowAction.downloadWorkFlow(App.getEnv(ui), facade, workflowID, "");

				image = VDPanelUI.getOAView(App.getEnv(ui), backgroundColor, facade, workFlow, setProcessedNode, setProcessingNode, setPath);
			}

			return image;
		}

	}

	/**
	 * Maps flow-chart item index i to grid row 2 + i, so the first two grid rows are never read as
	 * work items. Every column index must be set before the helper reads it. Only the deliver
	 * column may stay -1, which isDeliverExist reports as absent.
	 */
	private class FlowChartList implements IWorkItemFlowList {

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
			// With 5 grid rows this gives 3 items, read from rows 2 to 4. A grid with fewer than 2
			// rows yields a negative count.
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
			// Rows from index 2 on are shown before charting, which matches the rows FlowChartList
			// reads.
			for (int i = 2; i < rowCount; i++) {
				uiForm.showDtlLineByRow(gridIndex, model, i);
			}

			// The deliver column is left at -1 here, so the chart treats it as absent.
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
			// paras[8] and paras[9] are optional. When paras[9] is present, it must be a BKRowSet
			// or null.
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

	private class GetMidOAFlowChartImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {

			// Both IDs are parsed from toString, so any value whose text is an integer is
			// accepted. Other text throws NumberFormatException.
			int workItemID = Integer.parseInt(paras[0].toString());
			int instanceID = Integer.parseInt(paras[1].toString());
			String exp = paras[2].toString();

			WorkflowDocument data = new WorkflowDocument();
			data.setInstanceID(instanceID);
			data.setCmdID(166);
			data.addData(1, workItemID);
			data.addData(3, exp);

			WorkflowDocument resultDocument = BKMWorkflowRequest.invokeService(data, App.getEnv(ui));
			byte[] imageData = (byte[]) resultDocument.getValue(0);
			ByteArrayInputStream bais = new ByteArrayInputStream(imageData);

			// ImageIO.read returns null when the bytes are not in a readable image format, and
			// that null is returned to the caller.
			Image img = ImageIO.read(bais);

			bais.close();

			return img;
		}
	
	}
	
}
