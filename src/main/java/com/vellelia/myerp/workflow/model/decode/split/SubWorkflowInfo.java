/*
 * Holds one piece of a split workflow: the identity copied from its Begin node, the nodes
 * collected for it in visiting order, and links back to the piece it was nested in.
 */
package com.vellelia.myerp.workflow.model.decode.split;

import com.vellelia.myerp.workflow.model.node.Node;

import java.util.ArrayList;
import java.util.Iterator;

public class SubWorkflowInfo {
	private String workflowKey = null;
	/**
	 * Always set by the constructor, so -1 is never seen through the getter.
	 */
	private int workflowID = -1;
	private String workflowCaption = null;
	/**
	 * Holds node references as given, not copies; iterator() exposes them in insertion order.
	 */
	private ArrayList arrNode = null;
	private Node beginNode = null;
	/**
	 * The node whose transition led into this piece's Begin node; null for a top-level piece.
	 */
	private Node fromNode = null;
	/**
	 * For a nested piece, the End node whose transitions lead back into the parent; for a
	 * top-level piece, an End with no transitions.
	 */
	private Node endNode = null;
	/**
	 * Null marks a top-level piece; otherwise this is the piece whose walk reached this piece's
	 * Begin node.
	 */
	private SubWorkflowInfo parentSubWorkflowInfo = null;
	
	public SubWorkflowInfo(int workflowID, String workflowKey, String workflowCaption) {
		this.workflowID = workflowID;
		this.workflowKey = workflowKey;
		this.workflowCaption = workflowCaption;
		
		arrNode = new ArrayList();		
	}
	
	public Iterator iterator() {
		return arrNode.iterator();
	}
	
	public int getWorkflowID() {
		return workflowID;
	}
	
	public String getWorkflowKey() {
		return workflowKey;
	}
	
	public String getWorkflowCaption() {
		return workflowCaption;
	}
	
	public void addNode(Node node) {
		arrNode.add(node);
	}
	
	public void setBeginNode(Node beginNode) {
		this.beginNode = beginNode;
	}
	
	public Node getBeginNode() {
		return this.beginNode;
	}
	
	public void setEndNode(Node endNode) {
		this.endNode = endNode;
	}
	
	public Node getEndNode() {
		return this.endNode;
	}
	
	public void setFromNode(Node fromNode) {
		this.fromNode = fromNode;
	}
	
	public Node getFromNode() {
		return this.fromNode;
	}
	
	public void setParentSubWorkflowInfo(SubWorkflowInfo parentSubWorkflowInfo) {
		this.parentSubWorkflowInfo = parentSubWorkflowInfo;
	}
	
	public SubWorkflowInfo getParentSubWorkflowInfo() {
		return this.parentSubWorkflowInfo;
	}
	

}
