/*
 * Audit node: a DecisionTask that differs only by its XML tag name and NodeType, both Audit.
 */
package com.vellelia.myerp.workflow.model.node;

import com.vellelia.myerp.workflow.model.enums.NodeType;

public class Audit extends DecisionTask {
	private static final long serialVersionUID = 4140665884765683799L;
	
	public Audit() {
		super();
	}
	
	public String getTagName() {
		return "Audit";
	}

	public NodeType getNodeType() {		
		return NodeType.Audit;
	}
}
