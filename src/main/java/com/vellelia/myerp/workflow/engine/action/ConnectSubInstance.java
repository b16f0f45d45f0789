/*
 * Links the instance this command targets to a parent instance. It writes the instance mode,
 * sub-node ID and parent ID onto the cached instance row, and no document is returned.
 */
package com.vellelia.myerp.workflow.engine.action;

import com.vellelia.myerp.workflow.common.WorkflowDocument;
import com.vellelia.myerp.workflow.data.row.DInstance;
import com.vellelia.myerp.workflow.engine.WFInstance;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;

/**
 * 将当前同步流程实例关联的父流程ID
 * 
 * 
 */
public class ConnectSubInstance extends InstanceCmd {

	private int parentInstanceID = -1;
	private int instanceMode = -1;
	private int subNodeID = -1;

	public ConnectSubInstance(int parentInstanceID, int instanceID, int subNodeID, int instanceMode) {
		super(instanceID);
		this.parentInstanceID = parentInstanceID;
		this.instanceMode = instanceMode;
		this.subNodeID = subNodeID;
	}

	@Override
	public WorkflowDocument callback(WFInstance instance, MWorkflowExecContext execContext) {
		DInstance collector = instance.getDataCache().getInstance().getInstance();
		collector.setInstanceMode(instanceMode);
		collector.setSubNodeID(subNodeID);
		collector.setParentInstanceID(parentInstanceID);
		// The parent ID also becomes the sync parent, whereas StartInstance makes a new instance
		// its own sync parent.
		collector.setSyncParent(parentInstanceID);
		return null;
	}
}
