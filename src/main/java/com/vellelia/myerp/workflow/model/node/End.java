/*
 * Marks the end node of a workflow; it adds no attributes, only its node type and tag name.
 */
package com.vellelia.myerp.workflow.model.node;

import com.vellelia.myerp.workflow.model.enums.NodeType;

public class End extends Node {
	private static final long serialVersionUID = -3795676618971501010L;

	@Override
	public NodeType getNodeType() {
		return NodeType.End;
	}
	
	@Override
	public String getTagName() {
		return "End";
	}
}
