/*
 * Routes ID requests by type code to one of six process-wide Seed objects, each bound to the seed
 * row whose ID equals its type code. applyID is static and synchronized, so requests of every type
 * pass through one lock, which also guards the cached ranges inside each Seed.
 */
package com.vellelia.myerp.workflow.mid.seed;

import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

/**
 * 工作流种子代理类
 */
@SuppressWarnings("static-access")
public class WorkflowSeed {
	/**
	 * 流程的唯一标识(ID in db)
	 */
	public final static int WorkFlowID = 0;
	/**
	 * 流程实例的唯一标识(ID in db)
	 */
	public final static int InstanceID = 1;
	/**
	 * 工作项的唯一标识(ID in db)
	 */
	public final static int WorkItemID = 2;
	/**
	 * 参与者的ID
	 */
	public final static int PaticipatorID = 3;
	/**
	 * 步骤的ID
	 */
	public final static int AOAID = 4;
	/**
	 * 任务代理数据编号
	 */
	public final static int DelegateID = 5;

	/**
	 * These Seeds live as long as the class, so their reserved ranges are shared by all callers.
	 */
	private static final Seed workFlowSeed = new Seed(WorkflowSeed.WorkFlowID, "WorkFlowSeed");//流程申请id种子
	private static final Seed instanceSeed = new Seed(WorkflowSeed.InstanceID, "InstanceSeed");//流程实例id种子
	private static final Seed workItemSeed = new Seed(WorkflowSeed.WorkItemID, "WorkItemSeed");//工作项id种子
	private static final Seed paticipatorSeed = new Seed(WorkflowSeed.PaticipatorID, "PaticipatorSeed");//参与者id种子
	private static final Seed aoaSeed = new Seed(WorkflowSeed.AOAID, "AOASeed");//任务步骤id种子
	private static final Seed delegateSeed = new Seed(WorkflowSeed.DelegateID, "DelegateSeed");//任务代理id种子

	/**
	 * 解析出一个ID编号
	 * 
	 * @param idType
	 *            ID的类型
	 * @return 返回申请到的ID
	 */
	public synchronized static int applyID(MBillContext ctx, int idType) {
		switch (idType) {
		case WorkFlowID:
			return workFlowSeed.applyID(ctx);
		case InstanceID:
			return instanceSeed.applyID(ctx);
		case WorkItemID:
			return workItemSeed.applyID(ctx);
		case PaticipatorID:
			return paticipatorSeed.applyID(ctx);
		case AOAID:
			return aoaSeed.applyID(ctx);
		case DelegateID:
			return delegateSeed.applyID(ctx);
		// Any code outside 0 to 5 throws BKError.
		default:
			throw new BKError("\u4e0d\u5b58\u5728\u7684\u79cd\u5b50\u7c7b\u578b\uff01");
		}
	}
}
