/*
 * Command run on a parent instance when a split child instance starts or ends. It records the
 * event in the child-instance sync cache, then enters the split node with function ID 14 when the
 * node is due. It passes relationKey and the child ID to the node through the context, and it
 * accepts the instance in any state.
 */
package com.vellelia.myerp.workflow.engine.container.internalcmd;

import com.vellelia.myerp.workflow.common.InstanceState;
import com.vellelia.myerp.workflow.common.WorkflowDocument;
import com.vellelia.myerp.workflow.engine.WFInstance;
import com.vellelia.myerp.workflow.engine.action.InstanceCmd;
import com.vellelia.myerp.workflow.engine.nodes.abstractExecNode;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;
import com.vellelia.myerp.workflow.model.enums.InstanceSplitType;
import com.vellelia.myerp.workflow.model.enums.SplitTriggerType;
import com.vellelia.myerp.workflow.model.node.DataMap;

public class SyncInstance extends InstanceCmd {
	private int nodeID = -1;
	private int subInstanceID = -1;
	private String relationKey = null;
	private boolean isEnd = false;
	
	/**
	 * Takes the child's ID before the parent's instanceID, so swapping the two targets the wrong
	 * instance.
	 */
	public SyncInstance(int subInstanceID, int instanceID, int nodeID, String relationKey, boolean isEnd) {
		super(instanceID);
		this.nodeID = nodeID;
		this.subInstanceID = subInstanceID;
		this.relationKey = relationKey;
		this.isEnd = isEnd;
	}
	
	@Override
	public boolean checkState(int instanceState){
		return true;
	}
	
	@Override
	public WorkflowDocument callback(WFInstance instance, MWorkflowExecContext context){
		if(isEnd)
			instance.getDataCache().getChildInstanceSync().setInstanceEnd(nodeID, subInstanceID);
		else
			instance.getDataCache().getChildInstanceSync().instanceStart(nodeID, subInstanceID);
		
		DataMap node =  (DataMap)instance.getByID(nodeID).getNode();
		abstractExecNode execNode =  instance.getByID(nodeID);
		// Returns without entering when the instance is not PROCESSING and no workitem exists yet,
		// or when the split is not SYNC.
		if((instance.getInstanceState() != InstanceState.PROCESSING &&
				!execNode.getNodeData().isWorkitemCreated())
				|| node.getInstanceSplitType()!=InstanceSplitType.SYNC){
			return null;
		}
		
		boolean isSync1 = !isEnd && node.getTriggerType() == SplitTriggerType.INSTANCE_START;
		boolean isSync2 = isEnd && node.getTriggerType() == SplitTriggerType.INSTANCE_END;
		if(isSync1 || isSync2){
			context.setRelationKey4Sync(relationKey);
			context.setSubInstanceID4Sync(subInstanceID);
			context.setFuntionID(14);
			execNode.enter(context);
		}
		return null;
	}
}
