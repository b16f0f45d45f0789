/*
 * Serializable bean holding four int IDs (right index, workflow, node, dictionary) and five
 * strings (scope, dictionary key, linked dictionary key, use type, right formula), each with a
 * getter and setter. Ints start at -1 and strings start empty rather than null. A freshly made
 * entry can therefore be read without null checks, until a setter stores null.
 */
package com.vellelia.myerp.workflow.common;

import java.io.Serializable;

public class PolicyEntry implements Serializable 
{
	/**
	 * A fixed serialVersionUID keeps already-serialised entries readable for as long as the field
	 * layout stays compatible.
	 */
	private static final long serialVersionUID = 1L;

	private int rightIndex = -1;
	private int workFlowID = -1;
	private int nodeID = -1;
	private String scope = "";
	private String dictKey = "";
	private int dictID = -1;
	private String linkedDictKey = "";
	private String useType = "";
	private String rightFormula = "";
	
	
	public int getRightIndex() {
		return rightIndex;
	}
	public void setRightIndex(int rightIndex) {
		this.rightIndex = rightIndex;
	}
	public int getWorkFlowID() {
		return workFlowID;
	}
	public void setWorkFlowID(int workFlowID) {
		this.workFlowID = workFlowID;
	}
	public int getNodeID() {
		return nodeID;
	}
	public void setNodeID(int nodeID) {
		this.nodeID = nodeID;
	}
	public String getScope() {
		return scope;
	}
	public void setScope(String scope) {
		this.scope = scope;
	}
	public String getDictKey() {
		return dictKey;
	}
	public void setDictKey(String dictKey) {
		this.dictKey = dictKey;
	}
	public int getDictID() {
		return dictID;
	}
	public void setDictID(int dictID) {
		this.dictID = dictID;
	}
	public String getLinkedDictKey() {
		return linkedDictKey;
	}
	public void setLinkedDictKey(String linkedDictKey) {
		this.linkedDictKey = linkedDictKey;
	}
	public String getUseType() {
		return useType;
	}
	public void setUseType(String useType) {
		this.useType = useType;
	}
	public String getRightFormula() {
		return rightFormula;
	}
	public void setRightFormula(String rightFormula) {
		this.rightFormula = rightFormula;
	}
	
}
