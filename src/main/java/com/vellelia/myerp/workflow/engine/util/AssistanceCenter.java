/*
 * Builds and tracks executable nodes for a workflow instance's assistance nodes and drives their
 * updates and data rows. The constructor turns each model Node into an initialized exec node and
 * registers it in two collections: a list for ordered bulk passes and a map for lookup by node
 * key. Data-row methods read and write the node table in the owning instance's data cache. Updates
 * go to one node, chosen by the key in the context's current assistance update. Leaving disables
 * that node set's live work items.
 */
package com.vellelia.myerp.workflow.engine.util;

import com.vellelia.myerp.common.HashMapKeyIgnoreCase;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.workflow.common.WorkItemState;
import com.vellelia.myerp.workflow.common.transmission.AssistanceItem;
import com.vellelia.myerp.workflow.data.row.DNode;
import com.vellelia.myerp.workflow.data.row.DWorkItem;
import com.vellelia.myerp.workflow.engine.WFInstance;
import com.vellelia.myerp.workflow.engine.nodes.abstractExecNode;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;
import com.vellelia.myerp.workflow.model.node.Node;

import java.util.ArrayList;
import java.util.List;

/**
 * 辅助节点集成管理类
 * 
 */
public class AssistanceCenter {
	/**
	 * Exec nodes in the order of the constructor's list; every bulk pass below walks this list.
	 */
	private ArrayList nodes = new ArrayList();

	/**
	 * The same exec nodes keyed by model node key, used by updateAssistance and getNodeByKey.
	 */
	private HashMapKeyIgnoreCase nodeMap = new HashMapKeyIgnoreCase();

	/**
	 * Each element of assistnce must be a Node, or the cast fails; init runs before the node is
	 * registered, so lookups only ever see initialized nodes.
	 */
	public AssistanceCenter(WFInstance instance, List assistnce) {

		for (Object obj : assistnce) {
			Node node = (Node) obj;
			abstractExecNode exeNode = instance.createNode4Assistance(node);
			exeNode.init(instance, node, null);
			nodes.add(exeNode);
			nodeMap.put(node.getKey(), exeNode);
		}
	}

	/**
	 * The update's key must match a node registered in the constructor; the function ID is set on
	 * the shared context before enter so the node runs with it.
	 */
	public void updateAssistance(MWorkflowExecContext midContext) {
		AssistanceItem updateInfo = midContext.getCurUpdateAssistance();
		// 定位需要更新的节点
		abstractExecNode node = (abstractExecNode) nodeMap.get(updateInfo.getKey());
		midContext.setFuntionID(1);
		node.enter(midContext);
	}

	public abstractExecNode getNodeByKey(String key) {
		return (abstractExecNode) nodeMap.get(key);
	}

	/**
	 * Creates a fresh node row for each exec node and adds it to the instance's cache, without
	 * checking for an existing row; reloadAssistanceNodeData checks first.
	 */
	public void createAssistanceNodeData(DBManager dbManager) {
		for (Object obj : nodes) {
			abstractExecNode node = (abstractExecNode) obj;
			DNode nodeData = node.createNodeData(dbManager);
			node.getInstance().getDataCache().getNode().addRow(nodeData);// 加入数据容器管理
		}
	}

	/**
	 * Reuses the cached row for each node ID and creates and caches one only when absent, then
	 * binds that row to the exec node.
	 */
	public void reloadAssistanceNodeData(DBManager dbManager) {
		DNode nodeData;
		for (Object obj : nodes) {

			abstractExecNode node = (abstractExecNode) obj;
			nodeData = node.getInstance().getDataCache().getNode().getNodeData(node.getID());
			if (nodeData == null) {
				nodeData = node.createNodeData(dbManager);
				node.getInstance().getDataCache().getNode().addRow(nodeData);
			}
			node.setNodeData(dbManager, nodeData);
		}
	}

	/** 撤消还未关闭的审批工作项 */
	public void clearUnFinishWorkitem4Leave(MWorkflowExecContext midContext) {
		DWorkItem wi;
		DNode nodeData;
		// A node's row is marked as having no work item created only when it has at least one live
		// work item to disable.
		for (Object nodeObj : nodes) {
			abstractExecNode node = (abstractExecNode) nodeObj;
			ArrayList workitems = node.getInstance().getDataCache().getWorkItem().getAllAliveWorkItemByNodeID(node.getID());
			nodeData = node.getInstance().getDataCache().getNode().getNodeData(node.getID());
			for (Object wiObj : workitems) {

				wi = ((DWorkItem) wiObj);
				wi.setWorkitemState(WorkItemState.DISABLE);
				nodeData.setWorkitemCreated(false);

			}
		}
	}
}
