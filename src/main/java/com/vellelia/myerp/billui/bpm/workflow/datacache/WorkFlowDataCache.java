/*
 * Keeps one shared cache of workflow data fetched from the workflow service: a map from bill
 * MetaKey to mapping entry, and a group list. Both are downloaded when the instance is first built
 * and can be reloaded later. Deploy, stop and undeploy each send one command and, only when it
 * succeeds, change the state codes of versions already cached.
 */
package com.vellelia.myerp.billui.bpm.workflow.datacache;

import com.vellelia.myerp.billui.bpm.workflow.setting.WFGroupHelper;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BKMWorkflowRequest;
import com.vellelia.myerp.workflow.common.WorkflowDocument;

import java.util.ArrayList;
import java.util.HashMap;

//流程数据缓存
public class WorkFlowDataCache {

	private static WorkFlowDataCache instance = null;

	/**
	 * The first call builds the instance and so runs two service requests; later calls return it.
	 */
	public static WorkFlowDataCache getCache() {

		if (instance == null) {
			instance = new WorkFlowDataCache();
		}
		return instance;
	}

	private HashMap<String, WorkFlowMapItem> workflowMap = new HashMap<String, WorkFlowMapItem>();
	/**
	 * After a download, index 0 holds the group with ID 0.
	 */
	private ArrayList<WorkFlowGroupItem> groupList = new ArrayList<WorkFlowGroupItem>();
	private ArrayList<WorkFlowFamilyItem> workflowList = new ArrayList<WorkFlowFamilyItem>();
	private HashMap<Integer, WorkFlowVersion> workflowInfo = new HashMap<Integer, WorkFlowVersion>();

	/**
	 * If the map download throws, the group download is skipped; errors are printed and swallowed,
	 * so construction never fails.
	 */
	private WorkFlowDataCache() {
		try {
			this.downloadMapData();
			this.downloadGroupData();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public void reloadGroupData() {
		// Cleared first, so a failed reload leaves an empty or partial list, not the old one.
		this.groupList.clear();
		try {
			this.downloadGroupData();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public void reloadWorkflowMapData() {
		this.workflowMap.clear();
		try {
			this.downloadMapData();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads rowset 0, one row per mapping; a repeated MetaKey replaces the earlier entry.
	 */
	private void downloadMapData() throws Throwable {
		WorkflowDocument data = new WorkflowDocument();
		data.setCmdID(WorkflowDocument.queryWorkflowMapCmd);
		WorkflowDocument resultDocument = BKMWorkflowRequest.invokeService(data, App.getEnv(null));
		BKRowSet rowSet = resultDocument.getRowSet(0);
		if (rowSet.bkSize() > 0) {
			rowSet.bkFirst();
			while (!rowSet.bkIsAfterLast()) {
				String metaKey = rowSet.bkGetString("MetaKey");
				WorkFlowMapItem item = new WorkFlowMapItem();
				item.setMetaKey(metaKey);
				item.setWorkflowKey(rowSet.bkGetString("WorkflowKey"));
				item.setStartCaption(rowSet.bkGetString("StartCaption"));
				this.workflowMap.put(metaKey, item);
				rowSet.bkNext();
			}
		}
		rowSet.close();
	}

	private void downloadGroupData() throws Throwable {
		WorkflowDocument data = new WorkflowDocument();
		data.setCmdID(WorkflowDocument.queryWorkflowGroupCmd);
		WorkflowDocument resultDocument = BKMWorkflowRequest.invokeService(data, App.getEnv(null));
		int i;
		WorkFlowGroupItem defaultGroup = null;
		// 每个分组占4个值：ID、名称、Key、FID
		int size = (resultDocument.getValueCount() / 4);
		for (i = 0; i < size; i++) {
			int groupID = (Integer) resultDocument.getValue(i * 4);
			String groupName = (String) resultDocument.getValue(i * 4 + 1);
			String key = (String) resultDocument.getValue(i * 4 + 2);
			int fid = (Integer) resultDocument.getValue(i * 4 + 3);
			WorkFlowGroupItem item = new WorkFlowGroupItem(groupID, key, groupName);
			item.key = key;
			item.FID = fid;
			if (groupID == 0) {
				defaultGroup = item;
			} else {
				this.groupList.add(item);
			}
		}
		if (defaultGroup == null) {
			// Built locally with FID still -1 while the service is asked to create the group; that
			// request's failure is only printed.
			defaultGroup = new WorkFlowGroupItem(0, "defaultGroup", "默认分组");
			WFGroupHelper.initDefaultGroup("defaultGroup", "默认分组");
		}
		// Inserted at 0 after the loop, so the default group comes first whether or not the
		// service sent it.
		this.groupList.add(0, defaultGroup);
	}

	/**
	 * Returns the cache's own map, so caller changes affect the cache until the next reload clears
	 * it.
	 */
	public HashMap<String, WorkFlowMapItem> getWorkflowMap() {
		return this.workflowMap;
	}

	public ArrayList<WorkFlowGroupItem> getGroupList() {
		return this.groupList;
	}

	public ArrayList<WorkFlowFamilyItem> getWorkflowList() {
		return this.workflowList;
	}

	/**
	 * Returns the first family with an equal key, or null if none matches.
	 */
	public WorkFlowFamilyItem getWorkFlowItemByKey(String workflowkey) {
		for (WorkFlowFamilyItem wi : this.workflowList) {
			if (wi.workflowKey.equals(workflowkey)) {
				return wi;
			}
		}
		return null;
	}

	public WorkFlowVersion getWorkFlowVersioninfo(int workflowID) {
		return this.workflowInfo.get(workflowID);
	}

	public WorkFlowMapItem getBillMapItem(String metakey) {
		return this.workflowMap.get(metakey);
	}

	// 发布流程定义
	public boolean deployWorkflow(int workflowID, String workflowKey) {
		// The service call comes first; if it throws, false is returned and nothing cached
		// changes.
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

		// Local states change only after the server call succeeds. Other versions in state 4
		// become 0 and those in state 1 become 3, then this version becomes 4. Only a cached
		// family and version are changed.
		WorkFlowFamilyItem fi = this.getWorkFlowItemByKey(workflowKey);
		if (fi != null) {
			for (WorkFlowVersion wv : fi.list) {
				if (wv.workflowState == 4) {
					wv.workflowState = 0;
				} else if (wv.workflowState == 1) {
					wv.workflowState = 3;
				}
			}
		}
		// Runs after the loop, so the target ends in 4 even if the loop changed it; e.g. family
		// states 4, 1, 2 with the third deployed end as 0, 3, 4 when that cached version is the
		// list entry.
		WorkFlowVersion wv = this.workflowInfo.get(workflowID);
		if (wv != null) {
			wv.workflowState = 4;
		}
		return true;
	}

	// 停用流程定义
	public boolean stopWorkflow(int workflowID) {
		WorkflowDocument data = new WorkflowDocument();
		data.setCmdID(WorkflowDocument.stopWorkflowDef);
		data.setWorkflowID(workflowID);
		try {
			BKMWorkflowRequest.invokeService(data, App.getEnv(null));
		} catch (Throwable e) {
			e.printStackTrace();
			return false;
		}
		// Only this version changes, to 3; the others keep their states.
		WorkFlowVersion wv = this.workflowInfo.get(workflowID);
		if (wv != null) {
			wv.workflowState = 3;
		}
		return true;
	}

	//撤销发布
	public boolean undeployWorkflow(int workflowID) {
		WorkflowDocument data = new WorkflowDocument();
		data.setCmdID(WorkflowDocument.undeployWorkflowDef);
		data.setWorkflowID(workflowID);
		try {
			BKMWorkflowRequest.invokeService(data, App.getEnv(null));
		} catch (Throwable e) {
			e.printStackTrace();
			return false;
		}
		// On success only this version becomes 2.
		WorkFlowVersion wv = this.workflowInfo.get(workflowID);
		if (wv != null) {
			wv.workflowState = 2;
		}
		return true;
	}
}
