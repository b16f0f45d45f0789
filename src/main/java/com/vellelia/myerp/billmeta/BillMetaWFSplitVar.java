package com.vellelia.myerp.billmeta;

import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import com.vellelia.myerp.common.StringUtil;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The workflow split a bill document was made by: the workflow, the map relation, the node and
 * work item it came from, and whether the new bill starts its own instance at once. It is stored
 * in the attributes of the bill document's own element, so the names carry a "Split" prefix.
 */
public class BillMetaWFSplitVar extends XMLPropertyBagObject {

	private static final long serialVersionUID = 1L;

	private String workflowKey = "";

	private String relationKey = "";

	private int nodeID;

	private int workitemID;

	private int instanceID;

	private boolean startInstanceImmediately;

	private String customdata = "";

	public BillMetaWFSplitVar() {
	}

	public int getNodeID() {
		return nodeID;
	}

	public String getRelationKey() {
		return relationKey;
	}

	public String getWorkflowKey() {
		return workflowKey;
	}

	public int getWorkitemID() {
		return workitemID;
	}

	public int getInstanceID() {
		return instanceID;
	}

	public String getCustomdata() {
		return customdata;
	}

	public boolean isStartInstanceImmediately() {
		return startInstanceImmediately;
	}

	public void setCustomdata(String customdata) {
		this.customdata = customdata == null ? "" : customdata;
	}

	public void setInstanceID(int instanceID) {
		this.instanceID = instanceID;
	}

	public void setNodeID(int nodeID) {
		this.nodeID = nodeID;
	}

	public void setRelationKey(String relationKey) {
		this.relationKey = relationKey == null ? "" : relationKey;
	}

	public void setStartInstanceImmediately(boolean startInstanceImmediately) {
		this.startInstanceImmediately = startInstanceImmediately;
	}

	public void setWorkflowKey(String workflowKey) {
		this.workflowKey = workflowKey == null ? "" : workflowKey;
	}

	public void setWorkitemID(int workitemID) {
		this.workitemID = workitemID;
	}

	@Override
	public String getMetaName() {
		return "BillMetaWFSplitVar";
	}

	@Override
	public void ReadProperties(Document doc, Element element, int flag) {
		this.workflowKey = XMLPropertyBag.readAttribute(element, "SplitWorkflowKey", "");
		this.relationKey = XMLPropertyBag.readAttribute(element, "SplitRelationKey", "");
		this.nodeID = XMLPropertyBag.readAttributeInt(element, "SplitNodeID", 0);
		this.workitemID = XMLPropertyBag.readAttributeInt(element, "SplitWorkitemID", 0);
		this.instanceID = XMLPropertyBag.readAttributeInt(element, "SplitInstanceID", 0);
		this.startInstanceImmediately = XMLPropertyBag.readAttribute(element, "SplitStartInstanceImmediately", false);
		this.customdata = XMLPropertyBag.readAttribute(element, "SplitCustomData", "");
	}

	@Override
	public void WriteProperties(Document doc, Element element, int flag) {
		XMLPropertyBag.writeAttribute(element, "SplitWorkflowKey", this.workflowKey, "");
		XMLPropertyBag.writeAttribute(element, "SplitRelationKey", this.relationKey, "");
		XMLPropertyBag.writeAttribute(element, "SplitNodeID", Integer.valueOf(this.nodeID), Integer.valueOf(0));
		XMLPropertyBag.writeAttribute(element, "SplitWorkitemID", Integer.valueOf(this.workitemID), Integer.valueOf(0));
		XMLPropertyBag.writeAttribute(element, "SplitInstanceID", Integer.valueOf(this.instanceID), Integer.valueOf(0));
		XMLPropertyBag.writeAttribute(element, "SplitStartInstanceImmediately", Boolean.valueOf(this.startInstanceImmediately), Boolean.FALSE);
		XMLPropertyBag.writeAttribute(element, "SplitCustomData", this.customdata, "");
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		this.workflowKey = StringUtil.readUTF(in);
		this.relationKey = StringUtil.readUTF(in);
		this.nodeID = in.readInt();
		this.workitemID = in.readInt();
		this.instanceID = in.readInt();
		this.startInstanceImmediately = in.readBoolean();
		this.customdata = StringUtil.readUTF(in);
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		StringUtil.writeUTF(out, this.workflowKey);
		StringUtil.writeUTF(out, this.relationKey);
		out.writeInt(this.nodeID);
		out.writeInt(this.workitemID);
		out.writeInt(this.instanceID);
		out.writeBoolean(this.startInstanceImmediately);
		StringUtil.writeUTF(out, this.customdata);
	}
}
