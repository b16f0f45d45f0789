/*
 * Builds the client-side WorkItem transfer object for one work item, either from the instance's
 * in-memory data cache or from database rows. It then enriches the object from the workflow model
 * node (actions, custom data, assistance buttons, data-map entries) and from the bill permission
 * settings. Both download paths first fill the base fields and resolve document entries through
 * queryDocumentEntry, then call fillWorkItemNodeDetails, which ends with downloadBillInfo, so node
 * ID, dynamic flag, meta key and node bill key must be set before it runs. doUpdate applies a
 * client-submitted state change by entering the matching execution node, and queryWorkItemList
 * builds the list query for a user's work items.
 */
package com.vellelia.myerp.workflow.mid.service;

import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaWorkflowSetting;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.workflow.common.DocumentEntry;
import com.vellelia.myerp.workflow.common.WorkItemState;
import com.vellelia.myerp.workflow.common.WorkflowDocument;
import com.vellelia.myerp.workflow.common.transmission.AssistanceItem;
import com.vellelia.myerp.workflow.common.transmission.DataMapInfo;
import com.vellelia.myerp.workflow.common.transmission.TCustomData;
import com.vellelia.myerp.workflow.common.transmission.WorkItem;
import com.vellelia.myerp.workflow.config.util.BPMConfigUtil;
import com.vellelia.myerp.workflow.data.InstanceDataCache;
import com.vellelia.myerp.workflow.data.row.DInstance;
import com.vellelia.myerp.workflow.data.row.DWorkItem;
import com.vellelia.myerp.workflow.data.row.DWorkitemExt;
import com.vellelia.myerp.workflow.engine.WFInstance;
import com.vellelia.myerp.workflow.engine.action.GetDynamicModel;
import com.vellelia.myerp.workflow.engine.container.ContainerManager;
import com.vellelia.myerp.workflow.engine.container.InstanceManager;
import com.vellelia.myerp.workflow.engine.nodes.ExecSub;
import com.vellelia.myerp.workflow.engine.nodes.abstractExecNode;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;
import com.vellelia.myerp.workflow.model.WorkFlow;
import com.vellelia.myerp.workflow.model.attribute.CustomInfo;
import com.vellelia.myerp.workflow.model.attribute.DataMapItem;
import com.vellelia.myerp.workflow.model.attribute.FieldPermission;
import com.vellelia.myerp.workflow.model.attribute.InstanceSplitterInfo;
import com.vellelia.myerp.workflow.model.attribute.UIOptPermission;
import com.vellelia.myerp.workflow.model.attribute.WFBillInfo;
import com.vellelia.myerp.workflow.model.enums.NodeBillType;
import com.vellelia.myerp.workflow.model.enums.NodeType;
import com.vellelia.myerp.workflow.model.node.DataMap;
import com.vellelia.myerp.workflow.model.node.Node;
import com.vellelia.myerp.workflow.model.node.Sub;
import com.vellelia.myerp.workflow.model.node.Task;
import com.vellelia.myerp.workflow.model.node.VoteTask;
import com.vellelia.myerp.workflow.model.virtualproperty.Assistance;
import com.vellelia.myerp.workflow.model.virtualproperty.BillInfo;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;

/**
 * Holds only static methods and no fields, so calls share no state beyond the context and cache
 * passed in.
 */
public class WorkItemHelper {
	
	/**
	 * 把cache中的实例增量数据下载到客户端所用的实例数据结构中
	 */
	@SneakyThrows
	public static WorkItem downloadWorkItemFromDataCash(MWorkflowExecContext context, InstanceDataCache dataCache, int workItemID) {

		// The instance, work item and extension rows all come from the cache, with no database
		// read; only the extension row may be absent, which is handled below.
		DInstance dInstance = dataCache.getInstance().getInstance();
		int instanceID = dInstance.getInstanceID();
		DWorkItem workItem = dataCache.getWorkItem().getWorkItem(workItemID);
		DWorkitemExt workitemExt = dataCache.getWorkitemExt().getWorkitemExt(workItemID);
		
		WorkItem result = new WorkItem();
		result.setMetaKey(dInstance.getMetaKey());
		
		result.setID(workItemID);
		result.setInstanceID(dInstance.getInstanceID());
		result.setExecID(workItem.getExeID());
		result.setNodeID(workItem.getNodeID());
		result.setUserID(workItem.getUserID());
		result.setState(workItem.getWorkitemState());
		result.setExState(workItem.getWorkitemExState());
		if(workitemExt != null) {
			result.setItemType(workitemExt.getItemType());
		}

		// A negative document ID means no document is attached, so the lookup runs only for IDs of
		// zero or more, and a missing WF_InstanceDoc row leaves the bill ID unset.
		int curDocID = dInstance.getDocID();
		if(curDocID >= 0) {
			DocumentEntry docEntry;
			docEntry = queryDocumentEntry(context.getDBM(), instanceID, curDocID);
			if (docEntry != null) {
				result.setBillID(docEntry.billID, docEntry.docType);	
			}
		}
		
		// The node's referenced document is resolved separately from the instance document and
		// fills the node bill ID instead of the main bill ID.
		int nodeRefDocID = workItem.getNodeRefDocID();
		if(nodeRefDocID >= 0) {
			DocumentEntry docEntry;
			docEntry = queryDocumentEntry(context.getDBM(), instanceID, nodeRefDocID);
			if (docEntry != null) {
				result.setNodeBillID(docEntry.billID, docEntry.docType);
			}
		}
		result.setWorkItemDesc(workItem.getWorkitemDesc());
		// The cached create time is copied through its millisecond value into a java.sql.Date, the
		// same type the row-set path reads with bkGetDate.
		result.setCreateTime(new java.sql.Date(workItem.getCreateTime().getTime()));
		result.setVote(workItem.isVote());
		result.setParentWorkItemID(workItem.getParentWorkitemID());
		
		int wfid = dInstance.getWorkflowID();
		result.setWorkFlowID(wfid);
		result.setName(workItem.getWorkitemName());
		result.setDynamicTask(workItem.isDynamicTask());

		// Must come after the fields above, because it reads the dynamic flag, instance ID, node
		// ID and meta key from result.
		fillWorkItemNodeDetails(wfid, context, result);
		
		return result;
	}

	/**
	 * 抽取公共代码
	 */
	@SneakyThrows
	private static void fillWorkItemNodeDetails(int wfid, MWorkflowExecContext context,
			WorkItem result) {
		DBManager dbm = context.getDBM();
		BillMetaData metaData = context.getBillMetaData();
		BillMetaWorkflowSetting wfSetting = metaData.getWorkflowSetting();
		WorkFlow workflow;
		// A dynamic task's model is fetched for this instance by running a GetDynamicModel action
		// through the container manager; any other task uses the configured workflow looked up by
		// workflow ID.
		if(result.isDynamicTask()) {
			GetDynamicModel getDynamicModel = new GetDynamicModel(result.getInstanceID());
			InstanceManager cm = ContainerManager.getContainerManager();
			cm.serviceEnter(getDynamicModel, context);
			workflow = getDynamicModel.getWorkFlow();
		} else {
			workflow = BPMConfigUtil.getWorkflow(wfid, context.getMidBillContext());
		} 
		Node node = workflow.getNodeByID(result.getNodeID());

		// 流程配置
		result.setWorkitemPreAction(workflow.getWorkitemPreAction());
		result.setEntryAction(workflow.getEntryAction());

		result.setClientIcon(node.getClientIcon());
		result.setKey(node.getKey());
		
		NodeType nodeType = node.getNodeType();
		result.setNodeType(nodeType.toString());
		
		// 流程自定义属性
		java.util.List<CustomInfo> wfCustomInfoList = workflow.getCustomInfoCollection();
		// The custom-data lists stay unset rather than empty when the workflow or node defines no
		// custom info.
		if (wfCustomInfoList != null && !wfCustomInfoList.isEmpty()) {
			ArrayList<TCustomData> list = new ArrayList<TCustomData>();
			for (CustomInfo customInfo : wfCustomInfoList) {
				list.add(new TCustomData(customInfo.getKey(), customInfo.getValue()));
			}
			result.setWorkflowCustomDataList(list);
		}

		// 工作项自定义属性
		java.util.List<CustomInfo> wiCustomInfoList = node.getCustomInfoCollection();
		if (wiCustomInfoList != null && !wiCustomInfoList.isEmpty()) {
			ArrayList<TCustomData> list = new ArrayList<TCustomData>();
			for (CustomInfo customInfo : wiCustomInfoList) {
				list.add(new TCustomData(customInfo.getKey(), customInfo.getValue()));
			}
			result.setWorkItemCustomDataList(list);
		}

		// 可执行动作构造
		if (node.getAssistanceCollection().size() > 0) {
			ArrayList<AssistanceItem> list = new ArrayList<AssistanceItem>();
			// The list is attached to result before it is filled, and every assistance node is
			// cast to Assistance, so an entry that does not implement it throws
			// ClassCastException.
			result.setAssistanceList(list);

			for (Node assistanceNode : (List<Node>) node.getAssistanceCollection()) {
				AssistanceItem asitem = new AssistanceItem();
				asitem.setKey(assistanceNode.getKey());
				asitem.setName(assistanceNode.getCaption());
				asitem.setButtonIcon(assistanceNode.getButtonIcon());

				// 此处是动作的前提条件，而不是可见状态
				if (assistanceNode instanceof Task) {
					asitem.setPrecondition(((Task) assistanceNode).getEnableWhen());
				}

				Assistance actionNode = (Assistance)assistanceNode;
				asitem.setAction(actionNode.getAssistanceAction());

				list.add(asitem);
			}
		}

		// All three task kinds are read as Task; only DecisionTask and Audit fall back to a
		// default action, so a plain Task with no action keeps its null or empty value, and a
		// missing workflow setting yields an empty string.
		if (nodeType == NodeType.Task || 
			nodeType == NodeType.DecisionTask || 
			nodeType == NodeType.Audit ) {
			Task task = (Task) node;
			result.setPreCondition(task.getPreCondition());
			result.setEnableWhen(task.getEnableWhen());
			String action = task.getAction();

			// 设置默认操作
			if (action == null || action.isEmpty()) {
				switch(nodeType) {
				case DecisionTask:			
					action = wfSetting == null ? "" : wfSetting.getDefaultDecisionTaskAction();
					break;
				case Audit:			
					action = wfSetting == null ? "" : wfSetting.getDefaultAuditAction();
					break;
				default:
					break;
				}
			}

			result.setAction(action);
			result.setNodeBillKey(task.getNodeBillKey());
			result.setNodeNewBillOpt(task.getNodeBillSrc());
			result.setCustomUIOpt(task.getCustomUIOpt());
			
			// The open event is filled only when the task enables custom execution, so otherwise
			// it keeps its default.
			if (task.getCustomExecuteWorkItem()) {
				result.setOpenEvent(task.getCustomExecuteWorkItemFormula());
			}
			
			result.setShowSelf4Assistance(task.getIsMainButtonVisable());
			result.setButtonIcon(task.getButtonIcon());
		} else if (nodeType == NodeType.Sub) {
			Sub subNode = (Sub) node;
			String subWorkFlowKey = subNode.getSubWorkFlowKey();
			String nodeBillKey = subNode.getNodeBillKey();
			result.setSubWorkflowBillKey(nodeBillKey);
			result.setSubWorkflowKey(subWorkFlowKey);
			result.setPreCondition(subNode.getPreCondition());
			result.setEnableWhen(subNode.getEnableWhen());
			result.setAction(subNode.getAction());
			result.setNodeBillKey(subNode.getNodeBillKey());
			result.setNodeNewBillOpt(subNode.getNodeBillSrc());
			result.setCustomUIOpt(subNode.getCustomUIOpt());
			// Node bill new is true only for bill type New; any other bill type reports false.
			result.setNodeBillNew(subNode.getNodeBillType() == NodeBillType.New);
			
		} else if (nodeType == NodeType.VoteTask) {
			VoteTask sNode = (VoteTask) node;
			String action = sNode.getAction();

			// 设置默认操作
			if (action == null || action.isEmpty())	{
				action = wfSetting == null ? "" : wfSetting.getDefaultVoteTaskAction();
			}

			result.setAction(action);
			result.setButtonIcon(sNode.getButtonIcon());
		} else if (nodeType == NodeType.DataMap) {
			DataMap sNode = (DataMap) node;

			String action = sNode.getAction();
			// 设置默认操作
			if (action == null || action.isEmpty())
			{
				action = wfSetting == null ? "" : wfSetting.getDefaultDataMapAction();
			}

			result.setAction(action);
			result.setOpenWorkitemEvent(sNode.getOpenWorkitemEvent());

			InstanceSplitterInfo splitterConfig = sNode.getInstanceSplitterInfo();
			String defMapWfKey = splitterConfig == null ? "" : splitterConfig.getWFKey();

			List<DataMapItem> itemList = sNode.getDataMapCollection();
			ArrayList<DataMapInfo> list = new ArrayList<DataMapInfo>();
			for (DataMapItem item : itemList) {
				DataMapInfo info = new DataMapInfo();
				info.setKey(item.getKey());
				info.setMapCondition(item.getMapCondition());
				info.setStartCaption(item.getStartCaption());
				info.setStartCondition(item.getStartCondition());

				String curMapWfKey = item.getWorkflowKey();
				if (curMapWfKey == null || curMapWfKey.length() == 0)
				{
					curMapWfKey = defMapWfKey;
				}
				info.setWorkflowKey(curMapWfKey);
				list.add(info);
			}
			// The data-map list is always set for a DataMap node, even when it has no items.
			result.setDataMapList(list);
		}

		// Runs for every node type, including ones that matched no branch above.
		downloadBillInfo(dbm, workflow, wfid, result);
	}

	/**
	 * Finds the bill info for the work item's bill and copies its button and field permissions
	 * into result. The key is the node bill key, or the meta key when that is empty, cut at the
	 * first "|" only when it appears past position 0: "SO|x" becomes "SO", while "|x" stays whole.
	 * Node ID -1 uses the workflow-level list; otherwise the node must implement BillInfo, or the
	 * method returns without setting any permission, and an empty node list falls back to the
	 * workflow list. The first entry whose meta key equals the key wins.
	 */
	public static void downloadBillInfo(DBManager dbm, WorkFlow workFlow, int wfid, WorkItem result) {
		String nodeBillKey = result.getNodeBillKey();
		if (nodeBillKey == null || nodeBillKey.isEmpty())
		{
			nodeBillKey = result.getMetaKey();
		}
		int pos = nodeBillKey.indexOf("|");
		if (pos > 0)
		{
			nodeBillKey = nodeBillKey.substring(0, pos);
		}
		java.util.List<WFBillInfo> billInfoList = null; 
		
		int curNodeID = result.getNodeID();
		if (curNodeID != -1)
		{
			Node lnode = workFlow.getNodeByID(curNodeID);
			if (lnode instanceof BillInfo)
			{
				billInfoList = ((BillInfo) lnode).getBillInfoCollection();
				if (billInfoList == null || billInfoList.isEmpty())
				{
					billInfoList = workFlow.getBillInfoCollection();
				}
			}
			else
			{
				return;
			}
		}
		else
		{
			billInfoList = workFlow.getBillInfoCollection();
		}

		WFBillInfo matchBillInfo = null;
		boolean foundBillInfo = false;
		for (WFBillInfo billInfo : billInfoList)
		{
			String metaKey = billInfo.getMetaKey();
			if (metaKey.equals(nodeBillKey))
			{
				matchBillInfo = billInfo;
				foundBillInfo = true;
				break;
			}
		}
		
		
		if (foundBillInfo)
		{
			// 单据按钮禁用
			ArrayList<String> disabledOptList = new ArrayList<String>();
			ArrayList<String> enabledFieldList = new ArrayList<String>();
			ArrayList<String> invisibleFieldList = new ArrayList<String>();

			// Only options marked disabled are collected; enabled options add nothing.
			for (UIOptPermission uiOpt : (List<UIOptPermission>) matchBillInfo.getOptCollection())
			{
				if (uiOpt.isEnable() == false)
				{
					disabledOptList.add(uiOpt.getOptKey());
				}
			}

			// 字段可编辑
			for (FieldPermission fp : (List<FieldPermission>) matchBillInfo.getFieldCollection())
			{
				// A single field can land in both lists, since editable and invisible are tested
				// independently.
				if (fp.isEditable())
				{
					enabledFieldList.add(fp.getFieldKey());
				}
				
				// 字段不可见
				if (fp.isVisible() == false) {
					invisibleFieldList.add(fp.getFieldKey());
				}
			}

			// 标记各类权限已定义，列表非空时才设置
			result.setDenyOptPermDefined(true);
			if (disabledOptList.size() > 0)
			{
				result.setDenyOptPerm(disabledOptList);
			}

			result.setEnableFieldPermDefined(true);
			if (enabledFieldList.size() > 0)
			{
				result.setEnableFieldPerm(enabledFieldList);
			}
			
			result.setNotVisibleFieldPermDefined(true);
			if (invisibleFieldList.size() > 0)
			{
				result.setNotVisibleFieldPerm(invisibleFieldList);
			}
		} 
	}

	/**
	 * Reads the caller's current row, so rs must already be positioned (downloadWorkItem calls
	 * bkFirst). IsVote and reserve2 count as true only when equal to 1.
	 */
	@SneakyThrows
	public static WorkItem downloadWorkItemFromRowSet(MWorkflowExecContext context, BKRowSet rs, int workItemID) 
	{
		DBManager dbm = context.getDBM();

		int instanceID = rs.bkGetInt("InstanceID");
		WorkItem result = new WorkItem();
		result.setID(workItemID);
		result.setInstanceID(instanceID);
		result.setExecID(rs.bkGetInt("ExecID"));
		result.setNodeID(rs.bkGetInt("NodeID"));
		result.setUserID(rs.bkGetInt("UserID"));
		result.setState(rs.bkGetInt("WorkItemState"));
		result.setExState(rs.bkGetInt("WorkItemExState"));
		result.setWorkItemDesc(rs.bkGetString("WorkItemDesc"));
		result.setCreateTime(rs.bkGetDate("createTime"));
		result.setVote(rs.bkGetInt("IsVote") == 1);
		result.setParentWorkItemID(rs.bkGetInt("parentWorkItemID"));
		result.setName(rs.bkGetString("WorkItemName"));
		result.setDynamicTask(rs.bkGetInt("reserve2") == 1);		

		DocumentEntry docEntry;
		// Read before rs is rebound to the instance query below, after which this row is no longer
		// reachable here; the caller's own row set is untouched.
		int nodeRefDocID = rs.bkGetInt("NodeRefDocID");

		// 获取基础信息
		rs = dbm.getResultSet("select * from WF_Instance  where instanceID="+instanceID);
		rs.bkFirst();
		
		int wfid = rs.bkGetInt("WorkflowID");
		result.setWorkFlowID(wfid);
		result.setMetaKey(rs.bkGetString("MetaKey"));
		
		int curDocID = rs.bkGetInt("DocID");
		rs.close();

		if(curDocID >= 0) {
			docEntry = queryDocumentEntry(dbm, instanceID, curDocID);
			if (docEntry != null) {
				result.setBillID(docEntry.billID, docEntry.docType);	
			}
		}
		
		if(nodeRefDocID >= 0) {
			docEntry = queryDocumentEntry(dbm, instanceID, nodeRefDocID);
			if (docEntry != null) {
				result.setNodeBillID(docEntry.billID, docEntry.docType);
			}
		}

		// The item type comes from an optional extension row and is set only when that row exists,
		// matching the null check in the cache path.
		rs = dbm.getPrepareResultSet( "select ItemType from WF_WorkItemExt  where WorkItemID=?", new Object[]{ workItemID });
		
		if (rs.bkSize() > 0)
		{
			rs.bkFirst();
			result.setItemType(rs.bkGetInt(1));
		}
		
		rs.close();

		fillWorkItemNodeDetails(wfid, context, result);
		
		return result;
	}

	/**
	 * Throws BKError when no WF_workitem row has this ID; otherwise the row set is positioned on
	 * its first row and closed after the download.
	 */
	public static WorkItem downloadWorkItem(MWorkflowExecContext context, int workItemID) throws Throwable {
		BKRowSet rs = null;
		DBManager dbm = context.getDBM();

		rs = dbm.getResultSet("select * from WF_workitem where workitemID="+workItemID);
		
		WorkItem result = null;
		if (rs != null && rs.bkSize() != 0) {
			rs.bkFirst();
			result = downloadWorkItemFromRowSet(context, rs, workItemID);
			
			rs.close();
		} else {
			throw new BKError("指定的工作项不存在");
		}
		return result;
	}

	/**
	 * Rejects the update when the cache lacks the item, or when the client's current state differs
	 * from the cached one, which means the client's view is stale. A reply document is built only
	 * in receive mode, so in any other mode the method returns null.
	 */
	public static WorkflowDocument doUpdate(MWorkflowExecContext context, WFInstance instance,
			WorkItem pWorkItem, WorkflowDocument requestDoc, boolean recvMode) {
		DWorkItem cacheWorkItem = instance.getDataCache().getWorkItem().getWorkItem(pWorkItem.getID());
		if(cacheWorkItem == null) {
			throw new BKError( "指定的工作项不存在");
		} else if(cacheWorkItem.getWorkitemState() != pWorkItem.getState()) {
			throw new BKError("客户端工作项状态与服务器不一致，请刷新界面。");
		}

		WorkflowDocument resultDoc = null;

		if (recvMode)
		{
			resultDoc = new WorkflowDocument();
			resultDoc.setCmdID(requestDoc.getCmdID());
		}

		// 查找工作项所对应的结点
		abstractExecNode curNode = instance.getByID(pWorkItem.getNodeID());

		// The context carries the work item and starting node so that node entry can read them;
		// the last operator ID is recorded before a -1 user is replaced, so it keeps -1 in that
		// case.
		context.setCurUpdateWorkItem(pWorkItem);
		context.setCurBeginExecNode(curNode);
		context.setLastWorkItemOperatorID(pWorkItem.getUserID());
		//设置工作项执行用户
		if (pWorkItem.getUserID() == -1)
		{
			pWorkItem.setUserID(context.getOperatorID());
		}
		DebugUtil.debug("工作流日志输出(操作员" + context.getOperatorID() + "）：" + "提交工作项，进入工作项节点:" + curNode.getCaption() + "(ID:" + curNode.getID() + ")");
		int funID = 2;
		context.setFuntionID(funID);
		int newState = pWorkItem.getNewState();
		
		// A vote item enters its node whatever new state it carries, skipping the state checks
		// below.
		if (pWorkItem.isVote())
		{
			curNode.enter(context);
		} else {
			if (newState == WorkItemState.FINISHED) {
				// A sub-workflow node receives the node bill ID as a one-element sub bill list
				// before it is entered.
				if (curNode instanceof ExecSub) {
					ArrayList<Integer> nodeBillIDs = new ArrayList<Integer>();
					nodeBillIDs.add(Integer.valueOf(pWorkItem.getNodeBillID()));
					context.setSubBillIDs(nodeBillIDs);
				}

				curNode.enter(context);
				
				// 新生成的工作项
				ArrayList<WorkItem> newWorkitems = context.pullOutNewWorkItemlist();
				// New and removed items are pulled from the context after entry and are added only
				// when a reply document exists; removed items are added one per entry.
				if (newWorkitems != null && resultDoc != null)
				{
					resultDoc.addData(9, newWorkitems);
				}

				ArrayList<WorkItem> removedWorkitems = context.pullOutChainWorkItemlist();
				if (removedWorkitems != null && resultDoc != null)
				{
					for (WorkItem item : removedWorkitems)
					{
						resultDoc.addData(8, item);
					}
				}
			} 
			// 状态1仅在启用接受模式时允许
			else if (newState == WorkItemState.ACCEPTED || newState == WorkItemState.NEW) {
				boolean isEnableUndoAccept = BPMConfigUtil.getRunningSetting(context.getMidBillContext()).isUseAccpetMode(); 
				// NEW is always accepted; ACCEPTED passes only when the running setting enables
				// accept mode, and otherwise throws.
				if (isEnableUndoAccept || newState == WorkItemState.NEW)
				{
					curNode.enter(context);
				} else {
					throw new BKError("错误的工作项状态修改");
				}
			} else if (newState == WorkItemState.SUSPEND) {
				curNode.enter(context);
			} else {
				String errMsg = "错误工作项的信息如下：";
				errMsg += "工作项编号为" + pWorkItem.getID() + ",";
				errMsg += "工作项所属节点编号为" + pWorkItem.getNodeID() + ",";
				errMsg += "工作项的实例编号为" + pWorkItem.getInstanceID() + ",";
				errMsg += "工作项的流程编号为" + pWorkItem.getWorkFlowID() + ",";
				errMsg += "工作项当前状态为" + pWorkItem.getState() + ",";
				errMsg += "工作项提交状态为" + pWorkItem.getNewState() + "。";
				throw new BKError(pWorkItem.getWorkItemDesc() + " 提交失败!" + errMsg);
			}
		}

		// Reached only after a successful entry; the client's extended state is then copied onto
		// the cached row.
		cacheWorkItem.setWorkitemExState(pWorkItem.getExState());
		return resultDoc;
	}

	/**
	 * Splits states on ":" and ORs one clause per state; any part that is not an integer,
	 * including an empty states string, makes parseInt throw NumberFormatException. For user 7 and
	 * "0:3", state 0 matches items where the user is listed in WF_Participator, and state 3
	 * matches "(WorkItemState=3 and UserID=7)".
	 */
	public static BKRowSet queryWorkItemList(MWorkflowExecContext context, int userID, String states,
			String extraCondition) throws Throwable {
		BKRowSet result = null;
		DBManager dbm = context.getDBM();
		// 状态列表以冒号分隔
		String[] statArray = states.split(":");
		String sql = "select * from WF_WorkItem left join WF_Reserve on WF_WorkItem.instanceID=WF_Reserve.instanceID where";
		String condition = "";
		for (int i = 0; i < statArray.length; i++) {
			int curState = Integer.parseInt(statArray[i]);

			if (i != 0) {
				condition += " or ";
			}

			// 状态0按参与者查询，其余按执行用户查询
			condition += (curState == 0)
					? "(WorkItemID in (select WorkItemID from WF_Participator where UserID=" + userID
							+ ") and WorkItemState=" + curState + ")"
					: "(WorkItemState=" + curState + " and UserID=" + userID + ")";
		}

		// A non-empty extraCondition is placed directly after "where" with no space added, so it
		// needs its own leading space, and is ANDed with the state clauses; results are ordered by
		// newest work item ID first.
		sql = (extraCondition.length() == 0) ? sql + condition : sql + extraCondition + " and (" + condition + ")";

		sql += " order by WorkItemID DESC";

		result = dbm.getResultSet(sql);

		return result;
	}
	
	/**
	 * Reads only the first matching WF_InstanceDoc row, with DocType from column 1 and BillID from
	 * column 2, and returns null when no row matches.
	 */
	@SneakyThrows
	private static DocumentEntry queryDocumentEntry(DBManager dbm, int instanceID, int docID) {
		BKRowSet rs;
		DocumentEntry docEntry = null;
		
		rs = dbm.getResultSet( "select DocType,BillID from WF_InstanceDoc where InstanceID="+instanceID+" and DocID="+docID );
		
		if (rs.bkSize() > 0) {
			rs.bkFirst();
			docEntry = new DocumentEntry();
			docEntry.docType = rs.bkGetInt(1);
			docEntry.billID = rs.bkGetInt(2);
		}
		rs.close();
		return docEntry;
	}
	
}
