/*
 * Decides which workflow a bill document can start and loads its workflow state. That state is the
 * WF_Instance row, a start entry and, for attached workflows, the current user's open work items.
 * The start entry comes from an attached instance, a WF_BillWorkflow binding or the meta key's map
 * info, in that order of precedence. saveBillWorkflow reloads that state, transfers instance data
 * when a workflow is attached, and submits any pending work item. queryInstanceListByBillID maps
 * bills to primary instances and their related node. Checked exceptions from database calls are
 * rethrown unchecked through sneakyThrow.
 */
package com.vellelia.myerp.workflow.mid.document;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillExternalWorkflowEntry;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaGlobalSetting;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaSettingItem;
import com.vellelia.myerp.billmeta.BillMetaWorkflowSetting;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.workflow.common.EDocType;
import com.vellelia.myerp.workflow.common.InstanceNodeItem;
import com.vellelia.myerp.workflow.config.model.MapInfo;
import com.vellelia.myerp.workflow.config.util.BPMConfigUtil;
import com.vellelia.myerp.workflow.engine.WFEnvInitHelper;
import com.vellelia.myerp.workflow.engine.cmd.BillInstanceHelper;
import com.vellelia.myerp.workflow.mid.base.InternalInstanceTransData;
import com.vellelia.myerp.workflow.mid.base.InternalUpdateWorkItemCmd;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;
import com.vellelia.myerp.workflow.mid.service.WorkItemHelper;
import com.vellelia.myerp.workflow.model.WorkFlow;
import com.vellelia.myerp.workflow.model.enums.NodeType;
import com.vellelia.myerp.workflow.model.node.Node;
import com.vellelia.myerp.workflow.model.util.WorkflowUtil;

import java.util.ArrayList;
import java.util.List;

public class DocumentRelationHelper {

	/**
	 * Key of a global mid setting whose value is a boolean expression; it gates the map-info
	 * lookup when the document has no sub-flow key.
	 */
	public static final String WorkflowEnableStartKey = "WorkflowEnableStart";

	/**
	 * True only when the bill's metadata contains a table named WorkflowClient.
	 */
	public static boolean isWorkflowActivated(MBillContext mbc) throws Throwable {
		BillMetaData metaData = mbc.getBillMetaData();

		if (metaData.MetaTables.exists("WorkflowClient")) {
			return true;
		}
		return false;
	}

	public static BKRowSet loadWorkflowData(MWorkflowExecContext ec, int billID, int docType) {
		try {
			int instanceID = BillInstanceHelper.getInstanceIDByBillID(ec, billID, docType);
			// Only -1 means no instance here, while the MBillContext overload also treats 0 as
			// none.
			if (instanceID == -1) {
				return null;
			}

			String sql = "select * from WF_Instance where instanceID=" + instanceID;
			BKRowSet rowset = ec.getDBM().getResultSet(sql);
			return rowset;
		} catch (Throwable e) {
			// Rethrown unchecked, so callers need no throws clause.
			throw sneakyThrow(e);
		}
	}
	
	public static BKRowSet loadWorkflowData(MBillContext mbc, int billID, int docType) {
		try {
			int instanceID = BillInstanceHelper.getInstanceIDByBillID(mbc, billID, docType);
			// Both -1 and 0 are treated as no instance, giving a null rowset.
			if (instanceID == -1 || instanceID == 0) {
				return null;
			}

			String sql = "select * from WF_Instance where instanceID=" + instanceID;
			BKRowSet rowset = mbc.getDBM().getResultSet(sql);

			return rowset;
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	/**
	 * Returns null when no deployed workflow exists for the key. The entry gets an empty metaKey
	 * and no postStartUIAction.
	 */
	private static BillExternalWorkflowEntry createWorkflowEntry(MBillContext mbc, String workflowKey) {
		WorkFlow workflow = BPMConfigUtil.getDepolyWorkFlow(workflowKey, mbc);
		if (workflow == null) {
			return null;
		}
		BillExternalWorkflowEntry entry = new BillExternalWorkflowEntry();
		entry.workflowID = workflow.getId();
		entry.workflowKey = workflowKey;
		entry.metaKey = "";

		String startCaption = "";
		for (Node node : (List<Node>) workflow.getNodes()) {
			// If several Begin nodes exist the last caption wins; with none the caption stays
			// empty.
			if (node.getNodeType() == NodeType.Begin) {
				startCaption = node.getCaption();
			}
		}
		entry.startCaption = startCaption;
		entry.startAction = workflow.getStartAction();
		entry.startCondition = workflow.getStartCondition();
		entry.startIcon = workflow.getStartInstanceIcon();
		entry.preCondition = workflow.getStartInstancePreCondition();
		return entry;
	}
	
	public static void loadWorkflowData(MBillContext mbc, BillDocument document) throws Throwable {
		BillMetaLinkedTable metaTable= document.getMetaTable();
		// Returning here leaves existing work items, rowset and entry untouched.
		if (metaTable.NeverLoadWFData) {
			return;
		}
		// Work items are cleared before the other checks, so an inactive or mismatched document
		// ends up with none.
		document.clearWorkItem();
		if (DocumentRelationHelper.isWorkflowActivated(mbc)) {
			int docType = document.getWorkflowDocType();
			// Proceeds only when table kind and doc type agree: a bill table with BILL doc type,
			// or a non-bill table with any other doc type. Otherwise the rowset and entry keep
			// their previous values.
			if ((metaTable.TableType == EBillTableType.ebttBill && docType == EDocType.BILL)
					|| (metaTable.TableType != EBillTableType.ebttBill && docType != EDocType.BILL)) {
				
				int billID = document.getBillID();
				// A bill without a positive ID has no workflow rows to load.
				if (billID<=0) {
					return;
				}
				document.rstWorkflowData = DocumentRelationHelper.loadWorkflowData(mbc, billID, docType);
				
				BillExternalWorkflowEntry workflowEntry = null;
				
				String subFlowKey = document.getSubWorkFlowKey();
				
				// An attached workflow takes this branch, which returns at its end, so the
				// WF_BillWorkflow and map-info lookups below never run for it.
				if (document.isWorkflowAttached()) {
					WFEnvInitHelper.Init(mbc);
					
					int attachedWorkflowID = document.getAttachedWorkflowID();
					String attachedWorkflowKey = document.getAttachedWorkflowKey();
					
					
					MapInfo mapInfo = BPMConfigUtil.getBillWFMapInfoByMetaKey(document.getMetaKey(), mbc);
					// Without map info the entry stays null even though an instance is attached.
					if (mapInfo != null) {
						workflowEntry = new BillExternalWorkflowEntry();
						workflowEntry.workflowID = attachedWorkflowID;
						workflowEntry.workflowKey = attachedWorkflowKey;
						workflowEntry.metaKey = document.getMetaKey();
						workflowEntry.startCaption = mapInfo.getStartCaption();

						WorkFlow wf = BPMConfigUtil.getWorkflow(attachedWorkflowID, mbc);
						if (wf != null) {
							workflowEntry.startAction = wf.getStartAction();
							workflowEntry.startCondition = wf.getStartCondition();
							workflowEntry.startIcon = wf.getStartInstanceIcon();
							workflowEntry.preCondition = wf.getStartInstancePreCondition();
							workflowEntry.postStartUIAction = wf.getPostStartUIAction();
						}
					}
					
					document.workflowEntry = workflowEntry;

					BillMetaData huozhuMeta = metaTable.getParentMetaData();
					// 如果workflowEntry不为null，但是PostStartUIAction为空，从父单据元数据的流程设置中取
					if (workflowEntry != null) {
						// A missing or empty postStartUIAction falls back to the parent metadata's
						// workflow setting; a non-empty one from the workflow is kept.
						if (workflowEntry.postStartUIAction == null || workflowEntry.postStartUIAction.isEmpty()) {
							BillMetaWorkflowSetting workflowSetting = huozhuMeta.getWorkflowSetting();
							if (workflowSetting != null) {
								workflowEntry.postStartUIAction = workflowSetting.getPostStartUIAction();
							}
						}
					}

					
					BillMetaWorkflowSetting workflowSetting = huozhuMeta.getWorkflowSetting();
					boolean needAutoRetrieve = workflowSetting == null ? false : workflowSetting.isAutoRetrieveWorkItem();
					
					// Work items are fetched only when the parent setting enables auto-retrieve
					// and the attached workflow has started.
					if (needAutoRetrieve && document.isWorkflowStarted()) {
						int instanceID = document.getAttachedWorkflowInstance();
						int currentUserID = mbc.getEnv().getOperatorID();
						// A negative instance or operator ID skips retrieval; the entry has
						// already been stored.
						if (instanceID < 0 || currentUserID < 0) {
							return;
						}
						// 只取当前用户参与的未完成工作项
						String filter = " and WorkItemState in(0,1) and WF_WorkItem.WorkItemID in (select WorkItemID from WF_Participator where WF_Participator.UserID="
								+ currentUserID + " and WF_Participator.WorkItemID=WF_WorkItem.WorkItemID)";
						String sql = "select * from WF_WorkItem where InstanceID=" + instanceID
								+ filter;
						BKRowSet rowSet = mbc.getDBM().getResultSet(sql);
						if (rowSet.bkSize() > 0) {
							for (rowSet.bkFirst(); !rowSet.bkIsAfterLast(); rowSet.bkNext()) {
								int workItemID = rowSet.bkGetInt("WorkItemID");
								// Each matching row becomes one work item, built with a fresh
								// execution context whose flag is false.
								document.addWorkItem(WorkItemHelper.downloadWorkItemFromRowSet(new MWorkflowExecContext(mbc, false), rowSet, workItemID));
							}
						}
						rowSet.close();
					}

					return;
				}
				
				String workflowKey = null;
				
				// An explicit per-bill binding; with several rows only the first key is used.
				BKRowSet rowSet = mbc.getDBM().getPrepareResultSet("select * from WF_BillWorkflow where BillID=? ", new Object[] { billID });
				if (rowSet.bkSize() > 0) {
					rowSet.bkFirst();
					workflowKey = rowSet.bkGetString("WorkflowKey");
				}
				rowSet.close();
				
				// 通过WF_BillWorkflow取流程KEY
				if (workflowKey != null) {
					// The binding wins over map info; an undeployed key yields a null entry.
					document.workflowEntry = createWorkflowEntry(mbc, workflowKey);
					return;
				}
				
				// A non-empty sub-flow key skips this lookup, so the entry assigned below stays
				// null.
				if (subFlowKey == null || subFlowKey.isEmpty()) {
					BillMetaData metaData = mbc.getBillMetaData();
					
					BillMetaGlobalSetting globalSetting = metaData.readMidSetting(metaData.getFileResolver());
					
					BillMetaSettingItem metaSettingItem = globalSetting.Item(WorkflowEnableStartKey);
					
					// With no setting item, starting is allowed.
					boolean enableWorkflowStart = true;
					if (metaSettingItem != null) {
						enableWorkflowStart = mbc.getMidExp().evaluateBoolean(metaSettingItem.Value, "计算流程启动的可用条件");
					}
					
					if (enableWorkflowStart) {
						WFEnvInitHelper.Init(mbc);
						MapInfo mapInfo = BPMConfigUtil.getBillWFMapInfoByMetaKey(document.getMetaKey(), mbc);
						if (mapInfo != null) {
							WorkFlow workflow = BPMConfigUtil.getDepolyWorkFlow(mapInfo.getWFKey(), mbc);
							// Map info that names an undeployed workflow clears the entry and
							// stops.
							if (workflow == null) {
								document.workflowEntry = null;
								return;
							}
							workflowEntry = new BillExternalWorkflowEntry();
							workflowEntry.workflowID = workflow.getId();
							workflowEntry.workflowKey = mapInfo.getWFKey();
							workflowEntry.metaKey = document.getMetaKey();
							workflowEntry.startCaption = mapInfo.getStartCaption();
							workflowEntry.startAction = workflow.getStartAction();
							workflowEntry.startCondition = workflow.getStartCondition();
							workflowEntry.startIcon = workflow.getStartInstanceIcon();
							workflowEntry.preCondition = workflow.getStartInstancePreCondition();
						}
					}
				}
				// Null here when a sub-flow key is set, starting is disabled, or the meta key has
				// no map info.
				document.workflowEntry = workflowEntry;
			}
		}
	}
	
	/**
	 * Reloads workflow data, runs instance data transfer for attached workflows, then submits any
	 * pending work item.
	 */
	public static void saveBillWorkflow(MBillContext mbc, BillDocument document) throws Throwable {
		BillMetaLinkedTable metaTable = document.getMetaTable();
		if (metaTable.NeverLoadWFData) {
			return;
		}
		if (!isWorkflowActivated(mbc)) {
			return;
		}

		if (metaTable == null) {
			return;
		}

		// Reloading first makes the entry and work items reflect the current bindings before the
		// save steps use them.
		loadWorkflowData(mbc, document);

		boolean hasWorfklow = false;
		BillExternalWorkflowEntry workflowEntry = document.workflowEntry;
		String workflowKey = null;
		if (workflowEntry != null) {
			workflowKey = workflowEntry.workflowKey;
		}
		hasWorfklow = workflowKey != null && !workflowKey.isEmpty();
		document.workflowEntry = workflowEntry;

		if (hasWorfklow) {
			int workItemID = document.getWorkItemID();
			if (workItemID != -1) {
				document.getIsNewBill();
			}
			
			// 已挂接流程实例时执行实例数据传递
			if (document.isWorkflowAttached()) {
				int workflowInstanceID = document.getAttachedWorkflowInstance();
				// Transfer is keyed by the attached instance ID and runs only when the entry has a
				// non-empty workflow key.
				InternalInstanceTransData instanceTransData = new InternalInstanceTransData(mbc, document, workflowInstanceID);
				instanceTransData.doJob();
			}
		}

		// 工作项提交
		int commitWorkItemID = document.getCommitWorkItem();
		// -1 means no work item is waiting to be committed.
		if (commitWorkItemID != -1) {
			Object oldcache = mbc.getExtendContext();
			InternalUpdateWorkItemCmd cmd = new InternalUpdateWorkItemCmd(mbc, document, 2);
			cmd.doJob(new MWorkflowExecContext(mbc, true));
			// Restores the caller's extend context after the command; if doJob throws, the restore
			// and the flag updates below are skipped.
			mbc.setExtendContext(oldcache);
			// Clearing the pending ID and recording it as committed keeps a later save from
			// submitting the same item again.
			document.setCommitWorkItem(-1);
			document.setCommittedWorkItem(commitWorkItemID);
		}

	}
	
	/**
	 * relationKeys and billIDs are read as parallel lists by index, so relationKeys must be at
	 * least as long as billIDs. Each bill can add several items, one per matching instance whose
	 * node resolves.
	 */
	public static final List queryInstanceListByBillID(MBillContext mbc, List relationKeys, List billIDs, int excludeNodeID) throws Throwable {
		DBManager dbManager = mbc.getDBM();
		int count = billIDs.size();

		List<InstanceNodeItem> instances = new ArrayList<InstanceNodeItem>();
		for (int i = 0; i < count; i++) {
			Integer billID = (Integer) billIDs.get(i);
			String relationKey = (String) relationKeys.get(i);

			String sql = "select WF_Instance.InstanceID,WF_Instance.WorkFlowID,WF_Instance.InstanceState"
					+ " from WF_InstanceDoc,WF_Instance where"
					+ " WF_Instance.InstanceID=WF_InstanceDoc.InstanceID and BillID =? and"
					+ " IsPrimary=1 and InstanceMode not in(?,?)";

			// Only instances where the bill is the primary document count, and instance modes 3
			// and 1 are excluded.
			BKRowSet rowSet = dbManager.getPrepareResultSet(sql, new Object[] { billID, 3, 1 });

			if (rowSet.bkSize() > 0) {
				for (rowSet.bkFirst(); !rowSet.bkIsAfterLast(); rowSet.bkNext()) {
					// Columns are read by position, following the select order: instance ID,
					// workflow ID, state.
					Integer instanceID = rowSet.bkGetInt(1);
					Integer workflowID = rowSet.bkGetInt(2);
					Integer instanceState = rowSet.bkGetInt(3);

					// 未指定节点时根据RelationKey取节点
					int nodeID = excludeNodeID;
					// Any value other than -1 is used as the node for every instance; -1 asks for
					// per-instance resolution from the relation key.
					if (nodeID == -1) {
						// 检查工作流是否实现了计算关联节点的方法，如果实现了，则使用
						WorkFlow workflow = BPMConfigUtil.getWorkflow(workflowID, mbc);

						String method = workflow.getRelationKeyMapFormula();
						if (method == null || method.length() <= 0) {
							WorkflowUtil workflowUtil = new WorkflowUtil(workflow);
							nodeID = workflowUtil.findNodeIDByRelationKey(relationKey);

						} else {
							// The relation key is placed in the environment so the formula can
							// read it; it stays set after the call.
							mbc.getEnv().setEnvValue("WF_RelationKey", relationKey);
							Object obj = mbc.evaluate(method, "计算关联节点KEY");
							String nodeKey = VariantConvertor.toString(obj);
							nodeID = workflow.getNodeByKey(nodeKey).getId();
						}
					}
					// Instances whose node could not be resolved (-1) are left out of the result.
					if (nodeID != -1) {
						InstanceNodeItem item = new InstanceNodeItem(instanceID, instanceState, nodeID, relationKey);
						instances.add(item);
					}
				}
			}

			rowSet.close();

		}

		return instances;
	}

	// 将受检异常原样抛出，不需要在方法签名中声明
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased at runtime, so any Throwable is thrown unchanged. The
		// RuntimeException return is never produced; it only lets callers write throw
		// sneakyThrow(e).
		throw (T) thrown;
	}
	
}
