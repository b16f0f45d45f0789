/*
 * Mutable holder for the values that describe a new workflow instance: its workflow and meta keys,
 * bill, document type, parent and sync links, mode, node and creator. Every field has a plain
 * getter and setter with no checks, so callers fill it field by field and readers get whatever was
 * set last.
 */
package com.vellelia.myerp.workflow.engine.container;

import java.util.TreeMap;

public class NewInstacneVars {
	/**
	 * Defaults to -1 until set, as do the other ID fields; billID, docType and instanceMode start
	 * at 0 instead.
	 */
	private int instanceID = -1;
	private String wfKey = null;
	private String metaKey = null;
	private int billID = 0;
	private int docType = 0;
	private int parentInstanceID = -1;
	private int instanceMode = 0;
	private int nodeID = -1;
	private int syncInstanceID = -1;
	private int creatorID = -1;
	/**
	 * Starts as an empty raw TreeMap, but the setter accepts any map, including null.
	 */
	private TreeMap syncInstance = new TreeMap();
	
	
	public String getWFKey() {
		return this.wfKey;
	}
	public void setWFKey(String wfKey) {
		this.wfKey = wfKey;
	}
	public String getMetaKey() {
		return this.metaKey;
	}
	public void setMetaKey(String metaKey) {
		this.metaKey = metaKey;
	}
	public int getBillID() {
		return this.billID;
	}
	public void setBillID(int billID) {
		this.billID = billID;
	}
	public int getDocType() {
		return this.docType;
	}
	public void setDocType(int docType) {
		this.docType = docType;
	}
	public int getParentInstanceID() {
		return this.parentInstanceID;
	}
	public void setParentInstanceID(int parentInstanceID) {
		this.parentInstanceID = parentInstanceID;
	}
	public int getInstanceID() {
		return this.instanceID;
	}
	public void setInstanceID(int instanceID) {
		this.instanceID = instanceID;
	}
	public int getSyncInstanceID(){
		return this.syncInstanceID;
	}
	public void setSyncInstanceID(int syncInstanceID){
		this.syncInstanceID = syncInstanceID;
	}
	public int getNodeID() {
		return this.nodeID;
	}
	public void setNodeID(int nodeID) {
		this.nodeID = nodeID;
	}
	public int getInstanceMode() {
		return this.instanceMode;
	}
	public void setInstanceMode(int instanceMode) {
		this.instanceMode = instanceMode;
	}
	public int getCreatorID() {
		return creatorID;
	}
	public void setCreatorID(int creatorID) {
		this.creatorID = creatorID;
	}
	/**
	 * Returns the stored map itself, so changes made through it show up here.
	 */
	public TreeMap getSyncInstance() {
		return syncInstance;
	}
	public void setSyncInstance(TreeMap syncInstane) {
		this.syncInstance = syncInstane;
	}
	
	
	
}
