/*
 * Holds a sub-workflow trigger node's split settings and answers whether that node may proceed or
 * be committed. The split type and trigger type fixed in the constructor choose each branch.
 * billSplit may start a child instance through startInstance. startInstance records a child sync
 * row in the parent's cache. instanceEndSet, splitInstanceSync and canCommit4Sync then read those
 * rows to see whether all children have ended or started. Work item state, read through
 * isWorkItemFinished, and the data-mapping result from isMapFinished gate commits.
 */
package com.vellelia.myerp.workflow.engine.util;

import com.vellelia.myerp.datamap.mid.data.MapDataManager;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.workflow.common.InstanceMode;
import com.vellelia.myerp.workflow.common.InstanceState;
import com.vellelia.myerp.workflow.common.WorkItemState;
import com.vellelia.myerp.workflow.data.row.DChildInstanceSync;
import com.vellelia.myerp.workflow.data.row.DWorkItem;
import com.vellelia.myerp.workflow.engine.WFInstance;
import com.vellelia.myerp.workflow.engine.nodes.abstractExecNode;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;
import com.vellelia.myerp.workflow.mid.context.InstanceSplitData;
import com.vellelia.myerp.workflow.mid.seed.WorkflowSeed;
import com.vellelia.myerp.workflow.model.enums.InstanceSplitType;
import com.vellelia.myerp.workflow.model.enums.SplitTriggerType;

import lombok.SneakyThrows;

/**
 * 保存子流程触发节点的细节与操作
 * 
 */
public class InstanceSplitCenter {

	private abstractExecNode node = null;

	private WFInstance instance = null;

	private InstanceSplitType splitType;

	private SplitTriggerType triggerType = null;

	/**
	 * The instance is taken from the node once here, so later cache reads always use the node's
	 * instance at construction time.
	 */
	public InstanceSplitCenter(abstractExecNode node, InstanceSplitType type, SplitTriggerType triggerType) {
		this.node = node;
		this.instance = node.getInstance();
		this.splitType = type;
		this.triggerType = triggerType;
	}

	/** 一个单据扩展性的允许拆出多个子流程实例 */
	public boolean billSplit(MWorkflowExecContext midContext) {

		// Branch order matters: CUSTOM_ASYNC and ASYNC are decided before the trigger check, so
		// only other split types with an INSTANCE_END or INSTANCE_START trigger fall to false; for
		// example SYNC with INSTANCE_END returns false even if its work item is finished.
		boolean backExecOk = false;
		if (splitType == InstanceSplitType.CUSTOM_ASYNC) {
			backExecOk = true;

		} else if (splitType == InstanceSplitType.ASYNC) {
			backExecOk = this.isWorkItemFinished(midContext.getSplitData().workitemID);
		} else if (triggerType == SplitTriggerType.INSTANCE_END || triggerType == SplitTriggerType.INSTANCE_START) {
			backExecOk = false;
		} else if (splitType == InstanceSplitType.SYNC) {

			int workItemID = midContext.getSplitData().workitemID;
			backExecOk = this.isWorkItemFinished(workItemID);
		}

		// The child is started regardless of the result computed above.
		if (midContext.getSplitData().startInstance) {
			this.startInstance(midContext);
		}

		int workItemID = midContext.getSplitData().workitemID;
		// 外流程处理不阻塞
		DWorkItem wi = instance.getDataCache().getWorkItem().getWorkItem(workItemID);
		// An out-of-flow work item overrides every branch and forces false.
		if (wi.isOutOfFlow()) {
			backExecOk = false;
		}

		return backExecOk;
	}

	/** 倒流程触发. 标识子流程实例结束 */
	public boolean instanceEndSet(MWorkflowExecContext midContext) {
		// The end is recorded first, so it is stored even when false is returned.
		instance.getDataCache().getChildInstanceSync().setInstanceEnd(node.getID(), midContext.getSubInstanceID4Sync());

		if (triggerType == SplitTriggerType.BILL_SPLIT) { // 单据拆分多个流程
			return false;
		}

		if (splitType == InstanceSplitType.ASYNC) {
			return false;
		}

		return true;
	}

	/** 同步是否完成，是否需要退出阻塞状态 */
	public boolean splitInstanceSync(MWorkflowExecContext midContext) {

		// SYNC proceeds only when the node's last work item is finished and every child sync row
		// for the node has ended; ASYNC and any other type reach the throw.
		if (splitType == InstanceSplitType.SYNC) {
			boolean workItemEnd = this.isWorkItemFinished(node.getNodeData().getLastWorkItemID());

			boolean instanceEnd = instance.getDataCache().getChildInstanceSync().isAllInstanceEnd(node.getID());

			if (instanceEnd && workItemEnd) {
				return true;
			}

			return false;

		} else if (splitType == InstanceSplitType.CUSTOM_ASYNC) {
			return true;
		} else {
			throw new BKError("\u4e0d\u5b58\u5728\u7684\u540c\u6b65\u6a21\u5f0f\uff01");
		}
	}

	/** 启动子流程实例 */
	public void startInstance(MWorkflowExecContext midContext) {

		InstanceSplitData splitData = midContext.getSplitData();// 拆分数据容器

		// Stays -1 for SYNC with a trigger other than INSTANCE_START or INSTANCE_END.
		int instanceType = -1;

		if (splitType == InstanceSplitType.SYNC) {
			if (triggerType == SplitTriggerType.INSTANCE_START)
				instanceType = InstanceMode.Spilt_START_SYNC;
			else if (triggerType == SplitTriggerType.INSTANCE_END)
				instanceType = InstanceMode.Spilt_End_SYNC;
		} else {
			instanceType = InstanceMode.Spilt_DEP;
		}

		int childInstanceID = WorkflowSeed.applyID(midContext.getMidBillContext(), 1);

		// The sync row is added to the cache before startSubInstance is called, so the node's
		// child rows already include this child ID.
		DChildInstanceSync insSync = new DChildInstanceSync();
		insSync.setInstanceID(this.instance.getInstanceID());
		insSync.setNodeID(this.node.getID());
		insSync.setChildInstanceID(childInstanceID);
		insSync.setInstanceState(InstanceState.CLOSED);

		this.instance.getDataCache().getChildInstanceSync().addRow(insSync);

		midContext.getActiveContainer().startSubInstance(childInstanceID, splitData.workflowKey, instanceType, this.node.getID(), splitData.DocKey, splitData.billID, 0, midContext);

	}

	/**
	 * Throws BKError when the ID is not in the cache instead of returning false.
	 */
	private boolean isWorkItemFinished(int workItemID) {
		DWorkItem workitem = instance.getDataCache().getWorkItem().getWorkItem(workItemID);
		if (workitem == null) {
			throw new BKError("\u6307\u5b9a\u7684\u5de5\u4f5c\u9879\u4e0d\u5b58\u5728\uff01");
		}
		if (workitem.getWorkitemState() == WorkItemState.FINISHED) {
			return true;
		}
		return false;
	}

	/** 数据映射是否完成标志 */
	@SneakyThrows
	public boolean isMapFinished(MWorkflowExecContext midContext) {

		// A non-empty commit condition decides alone; otherwise the relation key comes from split
		// data when present, else from the sync relation key.
		String commitCondition = this.node.getNode().getCommitCondition();
		if (commitCondition != null && commitCondition.length() > 0) {
			return midContext.getWorkflowMidExp().evaluateBoolean(commitCondition, "\u9a8c\u8bc1\u6570\u636e\u6620\u5c04\u662f\u5426\u7ed3\u675f");
		} else {
			String relationKey = null;
			if (midContext.getSplitData() != null)
				relationKey = midContext.getSplitData().relationKey;
			else
				relationKey = midContext.getRelationKey4Sync();

			boolean isMapped = MapDataManager.canBillBeChanged(midContext.getMidBillContext(), midContext.getBillDocument(), relationKey);
			// The result is inverted: a bill that can still be changed means mapping is not
			// finished.
			if (isMapped) {
				return false;
			} else {
				return true;
			}
		}

	}

	/** 外流程处理是否能够通过 */
	public boolean canCommit4Sync(MWorkflowExecContext midContext, int workItemId) {

		// Already finished items never commit again; only SYNC with INSTANCE_END or INSTANCE_START
		// can return true, requiring mapping done and every child ended or started respectively.
		if (this.isWorkItemFinished(workItemId))
			return false;

		if (splitType == InstanceSplitType.SYNC) {
			if (triggerType == SplitTriggerType.INSTANCE_END) {

				return isMapFinished(midContext) && this.instance.getDataCache().getChildInstanceSync().isAllInstanceEnd(this.node.getID());
			} else if (triggerType == SplitTriggerType.INSTANCE_START) {
				return isMapFinished(midContext) && this.instance.getDataCache().getChildInstanceSync().isAllInstanceStart(this.node.getID());
			}
		}

		return false;

	}

	/** 外流程处理是否能够通过 */
	public boolean canCommit(MWorkflowExecContext midContext, int workItemId) {

		// Mirrors canCommit4Sync: SYNC with INSTANCE_END or INSTANCE_START always returns false
		// here, so those cases commit only through canCommit4Sync; every other case depends on
		// isMapFinished alone.
		if (this.isWorkItemFinished(workItemId))
			return false;

		if (splitType == InstanceSplitType.SYNC) {
			if (triggerType == SplitTriggerType.INSTANCE_END) {
				return false;
			} else if (triggerType == SplitTriggerType.INSTANCE_START) {
				return false;
			}
		}

		return isMapFinished(midContext);

	}
}
