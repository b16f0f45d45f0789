/*
 * Pairs a source node ID with a target node ID; the constructor sets both.
 */
package com.vellelia.myerp.workflow.model.struct;

public class NodePath {
	public Integer srcNodeID = -1;
	public Integer tgtNodeID = -1;
	
	public NodePath(Integer srcNodeID, Integer tgtNodeID) {
		this.srcNodeID = srcNodeID;
		this.tgtNodeID = tgtNodeID;
	}
}
