/*
 * Sends group-management commands to the workflow service and builds a Swing group tree from its
 * reply. download puts one node per group under the root and each workflow under its group's node.
 * The other methods each send one command and report failure by printing the exception and
 * returning false or -1. Group creation, update, default-group creation and deletion all use the
 * same group command, which starts with a flag followed by a group ID.
 */
package com.vellelia.myerp.billui.bpm.workflow.setting;

import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BKMWorkflowRequest;
import com.vellelia.myerp.workflow.common.WorkflowDocument;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

//分组操作核心类

public class WFGroupHelper {

	/**
	 * Builds nothing unless rowset 0 has rows: with none, neither groups nor workflows are added
	 * to the tree.
	 */
	public final static void download(DefaultTreeModel TreeModel, DefaultMutableTreeNode root) throws Throwable {

		WorkflowDocument data = new WorkflowDocument();
		data.setCmdID(WorkflowDocument.queryWorkflowGroupCmd);
		WorkflowDocument resultDocument = BKMWorkflowRequest.invokeService(data, App.getEnv(null));
		BKRowSet rowset = resultDocument.getRowSet(0);
		HashMap<String, GroupTreeItem> itemMap = new HashMap<String, GroupTreeItem>();
		HashMap<Integer, GroupTreeItem> groupMap = new HashMap<Integer, GroupTreeItem>();
		int groupID;
		if (rowset.bkSize() > 0) {
			rowset.bkFirst();
			while (!rowset.bkIsAfterLast()) {
				// Column 1 holds the workflow's group ID and column 2 its key; a repeated key
				// keeps only the last row.
				groupID = rowset.bkGetInt(1);

				String workflowkey = rowset.bkGetString(2);
				GroupTreeItem item = new GroupTreeItem();
				item.workflowkey = workflowkey;
				item.groupID = groupID;

				itemMap.put(item.workflowkey, item);
				rowset.bkNext();
			}
			int i;
			// 每个分组占4个值：ID、名称、Key、FID
			int size = (resultDocument.getValueCount() / 4);
			for (i = 0; i < size; i++) {
				GroupTreeItem group = new GroupTreeItem();
				group.groupID = (Integer) resultDocument.getValue(i * 4);
				group.groupName = (String) resultDocument.getValue(i * 4 + 1);
				group.groupKey = (String) resultDocument.getValue(i * 4 + 2);
				group.FID = (Integer) resultDocument.getValue(i * 4 + 3);
				group.isGroupItem = true;
				groupMap.put(group.groupID, group);
			}
			// Without a group 0, a local one is added with a null key and FID -1, and the service
			// is asked to create it.
			if (groupMap.containsKey(0) == false) {
				GroupTreeItem defaultGroup = new GroupTreeItem();
				defaultGroup.groupID = 0;
				defaultGroup.groupName = "默认分组";
				defaultGroup.isGroupItem = true;
				groupMap.put(0, defaultGroup);
				initDefaultGroup("defaultGroup", "默认分组");
			}
			HashMap<Integer, DefaultMutableTreeNode> groupList = new HashMap<Integer, DefaultMutableTreeNode>();
			// Group nodes follow the HashMap's iteration order, not ID or name order.
			for (GroupTreeItem ti : groupMap.values()) {
				DefaultMutableTreeNode node = new DefaultMutableTreeNode(ti);
				TreeModel.insertNodeInto(node, root, root.getChildCount());
				groupList.put(ti.groupID, node);
			}
			for (GroupTreeItem ti : itemMap.values()) {
				// Each workflow goes under the node for its group ID, so that ID must be among the
				// downloaded groups or 0.
				DefaultMutableTreeNode f = groupList.get(ti.groupID);
				TreeModel.insertNodeInto(new DefaultMutableTreeNode(ti), f, f.getChildCount());
			}
		}
	}

	/**
	 * 申请组ID
	 * 
	 * @param GroupKey
	 *            组Key
	 * @param GroupName
	 *            组名称
	 */
	public final static int applyNewGroupID(String GroupKey, String GroupName, int fid) {

		// Passing -1 as the group ID asks for a new group; the first reply value is taken as the
		// new ID, and -1 is returned if the call throws.
		WorkflowDocument data = new WorkflowDocument();
		data.setCmdID(WorkflowDocument.updateGroupItemCmd);
		data.addData(5, false);
		data.addData(1, -1);
		data.addData(3, GroupKey);
		data.addData(3, GroupName);
		data.addData(1, fid);
		WorkflowDocument resultDocument;
		try {
			resultDocument = BKMWorkflowRequest.invokeService(data, App.getEnv(null));
		} catch (Throwable e) {
			e.printStackTrace();
			return -1;
		}
		return (Integer) resultDocument.getValue(0);
	}

	/**
	 * 更新组信息
	 * 
	 * @param GroupKey
	 *            组Key
	 * @param GroupName
	 *            组名称
	 */
	public final static boolean updateGroupInfo(int groupID, String GroupKey, String GroupName, int fid) {
		// Same payload layout as applyNewGroupID, but with the existing group ID in place of -1.
		WorkflowDocument data = new WorkflowDocument();
		data.setCmdID(WorkflowDocument.updateGroupItemCmd);
		data.addData(5, false);
		data.addData(1, groupID);
		data.addData(3, GroupKey);
		data.addData(3, GroupName);
		data.addData(1, fid);
		try {
			BKMWorkflowRequest.invokeService(data, App.getEnv(null));
		} catch (Throwable e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * 初始化默认分组
	 * 
	 * @param key
	 * @param GroupName
	 */
	public final static void initDefaultGroup(String key, String GroupName) {
		// Uses -1 for both group ID and FID; failures are only printed, so callers cannot tell
		// whether the group was created.
		WorkflowDocument data = new WorkflowDocument();
		data.setCmdID(WorkflowDocument.updateGroupItemCmd);
		data.addData(5, false);
		data.addData(1, -1);
		data.addData(3, key);
		data.addData(3, GroupName);
		data.addData(1, -1);
		try {
			BKMWorkflowRequest.invokeService(data, App.getEnv(null));
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}


	/**
	 * 忽略大小写进行排序
	 * 
	 * @param list
	 */
	public static void getSortList(ArrayList<String> list) {
		// Sorts by lower-case form and maps each back to its original spelling; spellings that
		// differ only in case collapse to the last one seen, e.g. ["b", "A", "a"] becomes ["a",
		// "a", "b"].
		HashMap<String, String> keyPair = new HashMap<String, String>();

		ArrayList<String> lowerKeys = new ArrayList<String>();
		for (String key : list) {
			String lowerCase = key.toLowerCase();
			lowerKeys.add(lowerCase);
			keyPair.put(lowerCase, key);
		}

		String[] sortedKeys = lowerKeys.toArray(new String[0]);
		Arrays.sort(sortedKeys);

		list.clear();
		for (String lowerKey : sortedKeys) {
			list.add(keyPair.get(lowerKey));
		}
	}

	/**
	 * 删除分组
	 * 
	 * @param groupID
	 */
	public final static boolean deleteGroup(int groupID) {
		// Unlike the other group commands, the flag is true and only the group ID follows.
		WorkflowDocument data = new WorkflowDocument();
		data.setCmdID(WorkflowDocument.updateGroupItemCmd);
		data.addData(5, true);
		data.addData(1, groupID);
		try {
			BKMWorkflowRequest.invokeService(data, App.getEnv(null));
		} catch (Throwable e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * 改变流程所属分组
	 * 
	 * @param workflowKey
	 *            流程Key
	 * @param newGroupID
	 *            新分组ID
	 */
	public final static boolean changeWFGroup(String workflowKey, int newGroupID) {
		// Only the service is told; no tree node or cache entry is changed here.
		WorkflowDocument data = new WorkflowDocument();
		data.setCmdID(WorkflowDocument.updateWorkflowGroupCmd);
		data.addData(1, newGroupID); // 新的分组ID
		data.addData(3, workflowKey); // 流程KEY
		try {
			BKMWorkflowRequest.invokeService(data, App.getEnv(null));
		} catch (Throwable e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
}
