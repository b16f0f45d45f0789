/*
 * Command run on a parent instance when a child instance starts or ends, where nodeType chooses
 * how the event reaches node nodeID. Embedded sync enters the node with function ID 4, and
 * sub-flow sync with 8. Split sync first records the event in the child-instance sync cache, then
 * enters with 14 only when the node's state and trigger match. Any other nodeType does nothing.
 */
package com.vellelia.myerp.workflow.engine.container.internalcmd;

import com.vellelia.myerp.workflow.common.InstanceMode;
import com.vellelia.myerp.workflow.common.InstanceState;
import com.vellelia.myerp.workflow.common.WorkflowDocument;
import com.vellelia.myerp.workflow.engine.WFInstance;
import com.vellelia.myerp.workflow.engine.action.InstanceCmd;
import com.vellelia.myerp.workflow.engine.nodes.ExecEmbbed;
import com.vellelia.myerp.workflow.engine.nodes.ExecSub;
import com.vellelia.myerp.workflow.engine.nodes.abstractExecNode;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;
import com.vellelia.myerp.workflow.model.enums.InstanceSplitType;
import com.vellelia.myerp.workflow.model.enums.SplitTriggerType;
import com.vellelia.myerp.workflow.model.node.DataMap;

public class InstanceEnd extends InstanceCmd {

	private int nodeID = -1;
	private int nodeType = -1;
	private int subInstanceID = -1;
	private boolean isEnd = false;
	
	public InstanceEnd(int instanceID,int subInstanceID, int nodeType, int nodeID, boolean isEnd) {
		super(instanceID);
		this.subInstanceID = subInstanceID;
		this.nodeID = nodeID;
		this.nodeType = nodeType;
		this.isEnd = isEnd;
	}
	
	@Override
	public WorkflowDocument callback(WFInstance instance, MWorkflowExecContext context) {
		// Set before branching so that the node entered in any branch can read which child
		// instance triggered it.
		context.setSubInstanceID4Sync(subInstanceID);
		if(nodeType == InstanceMode.EMBBED_SYNC){// 流程中
			context.setFuntionID(4);
			ExecEmbbed execNode = (ExecEmbbed)instance.getByID(nodeID);
			execNode.enter(context);
		} else if(nodeType == InstanceMode.SUB_SYNC){// 子流程
			context.setFuntionID(8);
			ExecSub execNode = (ExecSub)instance.getByID(nodeID);
			execNode.enter(context);
		} else if(nodeType == InstanceMode.Spilt_End_SYNC || nodeType == InstanceMode.Spilt_START_SYNC){// 复合子流程同步
			// Recorded before the checks below, so the cache tracks the event even when the node
			// is not entered.
			if(isEnd)
				instance.getDataCache().getChildInstanceSync().setInstanceEnd(nodeID, subInstanceID);
			else
				instance.getDataCache().getChildInstanceSync().instanceStart(nodeID, subInstanceID);
			DataMap node =  (DataMap)instance.getByID(nodeID).getNode();
			abstractExecNode execNode =  instance.getByID(nodeID);
			// Skips entry when the instance is not PROCESSING and the node has no workitem yet, or
			// when the split is not SYNC.
			if((instance.getInstanceState() != InstanceState.PROCESSING &&
					!execNode.getNodeData().isWorkitemCreated())
					|| node.getInstanceSplitType()!=InstanceSplitType.SYNC){
				return null;
			}
			
			// Only a matching event enters: for example, isEnd true with trigger INSTANCE_START
			// records the end but does not enter.
			boolean isSync1 = !isEnd && node.getTriggerType() == SplitTriggerType.INSTANCE_START;
			boolean isSync2 = isEnd && node.getTriggerType() == SplitTriggerType.INSTANCE_END;
			if(isSync1 || isSync2){
				context.setSubInstanceID4Sync(subInstanceID);
				context.setFuntionID(14);
				execNode.enter(context);
			}
		}
		return null;
	}
	
	

}
