/*
 * Pairs one instance row with its document row and presents them as one value. Most getters and
 * setters forward to the instance row. setRefDocID, getRefBillID and setMetaKey also reach the
 * document row. The int constructor creates both rows fresh and stamps the same instance ID on
 * each, so the two stay linked. The two-argument constructor takes rows that already exist.
 * getInstance and getInstanceDoc return the held row objects rather than copies of them.
 */
package com.vellelia.myerp.workflow.data;

import com.vellelia.myerp.workflow.data.row.DInstance;
import com.vellelia.myerp.workflow.data.row.DInstanceDoc;

import java.sql.Timestamp;

public class InstanceData {
	private DInstance instance = null;
	private DInstanceDoc instanceDoc = null;

	/**
	 * Neither row is checked, so a null argument makes every later forwarding call throw
	 * NullPointerException.
	 */
	public InstanceData(DInstance instance, DInstanceDoc instanceDoc) {
		this.instance = instance;
		this.instanceDoc = instanceDoc;
	}

	public InstanceData(int instanceID) {
		this.instance = new DInstance();
		this.instanceDoc = new DInstanceDoc();
		this.instance.setInstanceID(instanceID);
		this.instanceDoc.setInstanceID(instanceID);
	}

	/**
	 * Both rows get doc ID 0. The bill ID, document type and content go only on the document row,
	 * so getDocID returns 0 afterwards.
	 */
	public void setRefDocID(int billID, int docType, byte[] docContent) {
		this.instance.setDocID(0);
		this.instanceDoc.setDocID(0);
		this.instanceDoc.setBillID(billID);
		this.instanceDoc.setDocType(docType);
		this.instanceDoc.setDocContent(docContent);
	}

	/**
	 * Read from the document row, unlike almost every other getter here.
	 */
	public int getRefBillID() {
		return this.instanceDoc.getBillID();
	}

	public int getInstanceID() {
		return this.instance.getInstanceID();
	}

	public String getMetaKey() {
		return this.instance.getMetaKey();
	}

	public int getDocID() {
		return this.instance.getDocID();
	}

	public void setInstanceState(int instanceState) {
		this.instance.setInstanceState(instanceState);
	}

	public void setEndTime(Timestamp endTime) {
		this.instance.setEndTime(endTime);
	}

	public void setInstanceName(String instanceName) {
		this.instance.setInstanceName(instanceName);
	}

	public void setVerID(int verID) {
		this.instance.setVerID(verID);
	}

	public int getSyncParent() {
		return this.instance.getSyncParent();
	}

	public int getParentInstanceID() {
		return this.instance.getParentInstanceID();
	}

	public int getSubNodeID() {
		return this.instance.getSubNodeID();
	}

	public void setDefaultOperatorID(int defaultOperatorID) {
		this.instance.setDefaultOperatorID(defaultOperatorID);
	}

	public int getDefaultOperatorID() {
		return this.instance.getDefaultOperatorID();
	}

	public int getWorkflowID() {
		return this.instance.getWorkflowID();
	}

	public int getInstanceMode() {
		return this.instance.getInstanceMode();
	}

	public int getInstanceState() {
		return this.instance.getInstanceState();
	}

	public int getCreatorID() {
		return this.instance.getCreatorID();
	}

	public int getVerID() {
		return this.instance.getVerID();
	}

	public void setWorkflowID(Integer workflowID) {
		this.instance.setWorkflowID(workflowID);
	}

	public void setParentInstanceID(int parentInstanceID) {
		this.instance.setParentInstanceID(parentInstanceID);
	}

	/**
	 * The key is written to both rows, keeping the document's key equal to the instance's meta
	 * key.
	 */
	public void setMetaKey(String metaKey) {
		this.instance.setMetaKey(metaKey);
		this.instanceDoc.setDocKey(metaKey);
	}

	public void setCreatorID(int creatorID) {
		this.instance.setCreatorID(creatorID);
	}

	public void setSubNodeID(int subNodeID) {
		this.instance.setSubNodeID(subNodeID);
	}

	public void setSyncParent(int syncParent) {
		this.instance.setSyncParent(syncParent);
	}

	public void setInstanceMode(int instanceMode) {
		this.instance.setInstanceMode(instanceMode);
	}

	public DInstance getInstance() {
		return this.instance;
	}

	public DInstanceDoc getInstanceDoc() {
		return this.instanceDoc;
	}

	public void setStartTime(Timestamp startTime) {
		this.instance.setStartTime(startTime);
	}

	public int getModifyID() {
		return this.instance.getModifyID();
	}
}
