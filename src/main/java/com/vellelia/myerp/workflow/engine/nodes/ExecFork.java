/*
 * Runs a fork node. On entry it refuses a locked route, locks the route, records its parent
 * execution, clears the XOR-done flag and leaves. In mutex mode, completeXorTask handles each
 * branch task's work item change. NEW and ACCEPTED are passed to the task, while FINISHED first
 * resets and unlocks every other branch task and marks the XOR round done, so any later call fails
 * until the next entry.
 */
package com.vellelia.myerp.workflow.engine.nodes;

import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.workflow.common.WorkItemState;
import com.vellelia.myerp.workflow.common.transmission.WorkItem;
import com.vellelia.myerp.workflow.engine.ExecTransition;
import com.vellelia.myerp.workflow.engine.WFInstance;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;
import com.vellelia.myerp.workflow.model.enums.ForkType;
import com.vellelia.myerp.workflow.model.node.Fork;
import com.vellelia.myerp.workflow.model.node.Node;
import com.vellelia.myerp.workflow.model.node.Swimline;

import java.util.ArrayList;

public class ExecFork extends abstractExecNode
{
	private boolean xorModel = false;

	@Override
    public int getType()
    {
    	return 4;
    }
	
	@Override
	public void init(WFInstance instance, Node node, Swimline swimline)
	{
		super.init(instance, node, swimline);
		
		Fork fork = (Fork)node;
		// Only a Mutex fork type turns on XOR mode.
		this.setXorModel(fork.getForkType() == ForkType.Mutex);
	}

	@Override
    protected final void execute(MWorkflowExecContext context)
	{
		//只能进入
		this.checkRouteLockState(context, false, "节点被锁定，无法进入");
		this.setRouteLockState(context, true);
		
		//记录上级执行项
		this.nodeData.setParentExecID(context.getParentExecID());
		
		//重置异或完成标志
		if (this.nodeData.isXorDone()) {
			// Clearing the flag opens a new round in which one branch may finish.
			this.nodeData.setXorDone(false);
		}
		//前进
		this.doLeave(context);
	}

	/**
	 * 异或分支完成的任务，其他的任务要作出相应动作
	 */
	final protected synchronized void completeXorTask(ExecTask task, MWorkflowExecContext context, boolean isTransfered) throws Throwable
	{
		// Once a branch has finished, further changes from any branch are rejected. The method is
		// synchronized so two branches cannot both pass this check.
		if (this.nodeData.isXorDone())
		{
			throw new BKError("目标工作项已不可用");
		}
		
		WorkItem workitem = context.getCurUpdateWorkItem();
		int newState = workitem.getNewState();
		if(newState == WorkItemState.NEW || newState == WorkItemState.ACCEPTED)
		{
	        task.handleWorkItemState(context, isTransfered);
		}
		else if(newState == WorkItemState.FINISHED) 
		{
			//其他工作流节点要恢复为待办
			for (ExecTransition trans : (ArrayList<ExecTransition>) transitions)
			{
				// Targets are compared by reference. For example, with branches to tasks A, B and
				// C, finishing A resets and unlocks B and C.
				if(task != trans.targetNode) {
					if(trans.targetNode instanceof ExecTask) {
						((ExecTask)trans.targetNode).resetWorkItem(context);
						((ExecTask)trans.targetNode).nodeData.setTaskLock(false);
					} else {
						// The loop stops here, so targets already handled in earlier iterations
						// stay reset.
						throw new BKError("异或模式的分支节点的分支必须为任务节点或者决策任务节点");
					}
				}
			}
			// The done flag is set before the finishing task handles its own state.
			this.nodeData.setXorDone(true);
	        task.handleWorkItemState(context, isTransfered);
		}
		else
		{			
			// Any new state other than NEW, ACCEPTED or FINISHED is an error.
			throw new BKError(this.key + " " + this.caption + "Form节点-异或状态修改出错!");
		}
	}
	
	public void setXorModel(boolean xorModel) {
		this.xorModel = xorModel;
	}

	public boolean isXorModel() {
		return xorModel;
	}
	
	
}
