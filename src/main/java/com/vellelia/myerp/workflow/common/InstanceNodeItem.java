/*
 * Mutable holder that ties a workflow instance ID and state to a node ID and relation key. The -1
 * field defaults never survive, because the only constructor assigns every field. Being Integer,
 * the fields can hold null.
 */
package com.vellelia.myerp.workflow.common;

public class InstanceNodeItem 
{
	private Integer instanceID = -1;
	private Integer nodeID = -1;
	private String relationKey;
	private Integer instanceState = -1;
	
	/**
	 * Arguments come in the order instance ID, state, node ID, relation key, which differs from
	 * the field order.
	 */
	public InstanceNodeItem(Integer instanceID , Integer instanceState , Integer nodeID , String relationKey)
	{
		this.instanceState = instanceState;
		this.instanceID = instanceID;
		this.nodeID = nodeID;
		setRelationKey(relationKey);
	}

	public void setInstanceID(Integer _instanceID) {
		this.instanceID = _instanceID;
	}

	public Integer getInstanceID() {
		return instanceID;
	}

	public void setInstanceState(Integer _instanceSate) {
		this.instanceState = _instanceSate;
	}

	public Integer getInstanceState() {
		return instanceState;
	}

	public void setNodeID(Integer nodeID) {
		this.nodeID = nodeID;
	}

	public Integer getNodeID() {
		return nodeID;
	}


	public String getRelationKey() {
		return relationKey;
	}


	public void setRelationKey(String relationKey) {
		this.relationKey = relationKey;
	}
	
	
	
	


}
