package com.vellelia.myerp.workflow.model.node;

import com.vellelia.myerp.workflow.model.enums.NodeType;

/**
 * Has no state of its own. Only its tag name and node type set it apart from Node.
 */
public class BranchEnd extends Node {
	private static final long serialVersionUID = 3206389066013901955L;

	public BranchEnd() {
		super();
	}

	public String getTagName() {
		return "BranchEnd";
	}

	public NodeType getNodeType() {
		return NodeType.BranchEnd;
	}
}
