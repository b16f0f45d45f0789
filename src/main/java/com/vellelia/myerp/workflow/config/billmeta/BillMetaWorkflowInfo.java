/*
 * Describes one workflow linked to a bill: two integer ids, a workflow key, a caption and a BPM
 * key, defaulting to -1 or the empty string. getKey returns the workflow id as text. Fields are
 * saved as XML attributes through WriteProperties/ReadProperties and as binary through
 * writeExternal/readExternal, each pair using the same names, defaults and order.
 */
package com.vellelia.myerp.workflow.config.billmeta;

import com.vellelia.myerp.billmeta.KeyPairObject;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import com.vellelia.myerp.common.StringUtil;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class BillMetaWorkflowInfo extends KeyPairObject implements Externalizable {
	private int workflowID;
	private int bpmID;
	private String workflowKey;
	private String caption;
	private String bpmKey;

	/**
	 * Defaults match the fallbacks used when XML attributes are absent, so a new object and one
	 * read from an empty element agree field by field.
	 */
	public BillMetaWorkflowInfo() {
		this.workflowID = -1;
		this.bpmID = -1;
		this.workflowKey = "";
		this.caption = "";
		this.bpmKey = "";
	}

	public String getBPMKey() {
		return bpmKey;
	}
	public void setBPMKey(String bpmKey) {
		this.bpmKey = bpmKey;
	}
	@Override
	public String getKey() {
		// Concatenation turns the int into text: workflowID 12 gives "12", and an unset object
		// gives "-1", so unset items all share that key.
		return workflowID + "";
	}

	@Override
	public void WriteProperties(Document document, Element element, int level) {
		XMLPropertyBag.writeAttribute(element, "WorkflowID", workflowID, -1);
		XMLPropertyBag.writeAttribute(element, "BPMID", this.bpmID, -1);
		XMLPropertyBag.writeAttribute(element, "WorkflowKey", workflowKey, "");
		XMLPropertyBag.writeAttribute(element, "Caption", caption, "");
		XMLPropertyBag.writeAttribute(element, "BPMKey", bpmKey, "");
	}

	@Override
	public void ReadProperties(Document document, Element element, int level) {
		workflowID = XMLPropertyBag.readAttributeInt(element, "WorkflowID", -1);
		this.bpmID = XMLPropertyBag.readAttributeInt(element, "BPMID", -1);
		workflowKey = XMLPropertyBag.readAttribute(element, "WorkflowKey", "");
		caption = XMLPropertyBag.readAttribute(element, "Caption", "");
		bpmKey = XMLPropertyBag.readAttribute(element, "BPMKey", "");
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		// Binary order is workflowID, bpmID, workflowKey, caption, bpmKey; readExternal must read
		// the same sequence.
		out.writeInt(this.workflowID);
		out.writeInt(this.bpmID);
		StringUtil.writeUTF(out, this.workflowKey);
		StringUtil.writeUTF(out, this.caption);
		StringUtil.writeUTF(out, this.bpmKey);
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException {
		workflowID = in.readInt();
		this.bpmID = in.readInt();
		workflowKey = StringUtil.readUTF(in);
		caption = StringUtil.readUTF(in);
		bpmKey = StringUtil.readUTF(in);
	}

	@Override
	public String getMetaName() {
		return "BillMetaWorkflowInfo";
	}

	public int getWorkflowID() {
		return workflowID;
	}

	public void setWorkflowID(int workflowID) {
		this.workflowID = workflowID;
	}

	public String getWorkflowKey() {
		return workflowKey;
	}

	public void setWorkflowKey(String workflowKey) {
		this.workflowKey = workflowKey;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public int getBPMID() {
		return bpmID;
	}

	public void setBPMID(int bpmID) {
		this.bpmID = bpmID;
	}
}
