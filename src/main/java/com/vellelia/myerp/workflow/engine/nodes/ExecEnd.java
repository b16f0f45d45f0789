/*
 * Finishes a workflow instance. If the running setting asks for it, a work item that is already
 * finished is recorded for the end node and made the current update work item. The node then
 * leaves, records its execution data and ends the instance, in that order.
 */
package com.vellelia.myerp.workflow.engine.nodes;

import com.vellelia.myerp.workflow.common.WorkItemState;
import com.vellelia.myerp.workflow.common.transmission.WorkItem;
import com.vellelia.myerp.workflow.config.util.BPMConfigUtil;
import com.vellelia.myerp.workflow.data.row.DWorkItem;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;
import com.vellelia.myerp.workflow.mid.seed.WorkflowSeed;
import com.vellelia.myerp.workflow.mid.service.WorkItemHelper;

import java.sql.Timestamp;

public class ExecEnd extends abstractExecNode
{
    /**
     * @return 节点类型
     */
	@Override
	public int getType()
	{
		// This code is also stored as the node type of the end work item.
		return 8;
	}
	
	/**
	 * 进入节点时执行此函数
	 */
	@Override
	protected final void execute(MWorkflowExecContext context)
	{
		//是否生成工作项
        if (BPMConfigUtil.getRunningSetting(context.getMidBillContext()).isEndNodeCreateWorkItem()) {
        	//输出参数
			String resultInfo = BPMConfigUtil.getGlobalResultInfo(1, context.getMidBillContext());
			// The end work item carries an empty user info string.
			String userInfo = "";
			
			//申请工作项ID
			int workitemID = WorkflowSeed.applyID(context.getMidBillContext(), 2);
			//创建结束工作项
			DWorkItem workitemData = new DWorkItem();
			// The ID comes from WorkflowSeed.applyID with the same argument that ExecEvent uses
			// when it creates work items.
			workitemData.setWorkitemID(workitemID);
			workitemData.setWorkitemName(this.caption);
			workitemData.setWorkitemDesc(this.caption);
			workitemData.setInstanceID(this.instance.getInstanceID());
			workitemData.setNodeID(this.nodeId);
			workitemData.setNodeType(this.getType());
			workitemData.setCustomData(this.getNode().getCustomData());
			workitemData.setVerID(this.instance.getVerID());
			workitemData.setResultInfo(resultInfo);
			workitemData.setUserInfo(userInfo);
			workitemData.setUserID(context.getOperatorID());
			// The item is created directly as FINISHED, and its create, accept and finish times
			// all share the single timestamp ts.
			workitemData.setWorkitemState(WorkItemState.FINISHED);
			Timestamp ts = context.SQLCurrentTimeStamp();
			workitemData.setCreateTime(ts);
			workitemData.setAcceptTime(ts);
			workitemData.setFinishTime(ts);
			this.instance.getDataCache().getWorkItem().addRow(workitemData);
	
			// The row just added is read back as a transmission WorkItem so the context holds it
			// as the current update work item.
			WorkItem workitem = WorkItemHelper.downloadWorkItemFromDataCash(context, this.instance.getDataCache(), workitemData.getWorkitemID());
			context.setCurUpdateWorkItem(workitem);
        }
		//记录上级执行项
		this.nodeData.setParentExecID(context.getParentExecID());
		//前进
		this.doLeave(context);
		
		//工作项执行完后执行
		this.recordExecutionData(context, false);	
		
		// The instance is ended last, after doLeave and after the execution data has been
		// recorded.
		this.instance.end(context);
	}
}
