/*
 * Carries a source node ID, a target node ID, an operator ID and a caption, and converts them to
 * XML attributes or to a binary stream. In the binary form the three ints come first as fixed
 * four-byte values, followed by the caption string, so read must take them in the same order.
 */
package com.vellelia.myerp.workflow.common.transmission;

import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import com.vellelia.myerp.common.StringUtil;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DynamicWorkflowInfo implements TMObject {

	/**
	 * Starts at 1 while the other two IDs start at -1. The XML default for srcNodeID is also 1, so
	 * a missing attribute reads back as 1.
	 */
	private int srcNodeID = 1;

	private int tgtNodeID = -1;

	private int operatorID = -1;

	/**
	 * Null until it is set or read. The XML read replaces a missing caption with an empty string,
	 * but the binary read returns whatever StringUtil.readUTF yields.
	 */
	private String caption;
	
	public void write(ObjectOutput out) throws IOException {
		out.writeInt(this.srcNodeID);
		out.writeInt(this.tgtNodeID);
		out.writeInt(this.operatorID);
		StringUtil.writeUTF(out, this.caption);
	}

	public void read(ObjectInput in) throws IOException {
		this.srcNodeID = in.readInt();
		this.tgtNodeID = in.readInt();
		this.operatorID = in.readInt();
		this.caption = StringUtil.readUTF(in);
	}

	public void writeProperty(Document doc, Element xmlRoot, int version) {
	    XMLPropertyBag.writeAttribute(xmlRoot, "srcNodeID", this.srcNodeID, 1);
	    XMLPropertyBag.writeAttribute(xmlRoot, "tgtNodeID", this.tgtNodeID, -1);
	    XMLPropertyBag.writeAttribute(xmlRoot, "operatorID", this.operatorID, -1);
	    XMLPropertyBag.writeAttribute(xmlRoot, "caption", this.caption, "");
	}

	public void readProperty(Document doc, Element xmlRoot, int version) {
		this.srcNodeID = XMLPropertyBag.readAttributeInt(xmlRoot, "srcNodeID", 1);
		this.tgtNodeID = XMLPropertyBag.readAttributeInt(xmlRoot, "tgtNodeID", -1);
		this.operatorID = XMLPropertyBag.readAttributeInt(xmlRoot, "operatorID", -1);
		this.caption = XMLPropertyBag.readAttribute(xmlRoot, "caption", "");
	}

	public int getSrcNodeID() {
		return srcNodeID;
	}

	public void setSrcNodeID(int srcNodeID) {
		this.srcNodeID = srcNodeID;
	}

	public int getTgtNodeID() {
		return tgtNodeID;
	}

	public void setTgtNodeID(int tgtNodeID) {
		this.tgtNodeID = tgtNodeID;
	}

	public int getOperatorID() {
		return operatorID;
	}

	public void setOperatorID(int operatorID) {
		this.operatorID = operatorID;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	@Override
	public TMObject newInstance() {
		return new DynamicWorkflowInfo();
	}

}
