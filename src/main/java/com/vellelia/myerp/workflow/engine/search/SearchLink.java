/*
 * A directed edge that stores only its two end nodes; SearchModel.linkNode sets both ends and
 * searchBranch reads them from each node's output links.
 */
package com.vellelia.myerp.workflow.engine.search;

public class SearchLink {
	private SearchNode	fromNode	= null;
	private SearchNode	toNode		= null;
	
	public SearchLink() {
	}
	
	public void setFromNode(SearchNode think) {
		fromNode = think;
	}
	
	public SearchNode getFromNode() {
		return fromNode;
	}
	
	public void setToNode(SearchNode think) {
		toNode = think;
	}
	
	public SearchNode getToNode() {
		return toNode;
	}
	
}
