/*
 * Describes one workflow-start entry: an integer id plus eight strings that give its keys,
 * caption, action, condition, icon, pre-filter and post-start UI action. The entry moves through
 * two formats. Java externalization writes the id and then each string in a fixed order. The XML
 * form writes each value as an attribute of one element. The constructor's defaults of -1 and
 * empty strings are the same values the XML reader falls back to when an attribute is missing.
 */
package com.vellelia.myerp.billmeta;

import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import com.vellelia.myerp.common.StringUtil;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 扩展节点
 * 
 */
public class BillExternalWorkflowEntry implements Externalizable {

	/**
	 * Externalizable needs a public no-argument constructor, and readExternal then overwrites
	 * every field it sets here.
	 */
	public BillExternalWorkflowEntry() {
		workflowID = -1;
		workflowKey = "";
		metaKey = "";
		startCaption = "";
		startAction = "";
		startCondition = "";
		startIcon = "";
		preCondition = "";
		postStartUIAction = "";
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException {
		// The read order has to mirror writeExternal exactly: the int first, then the eight
		// strings in the same sequence. Adding or reordering a field means changing both methods,
		// and streams written in the old layout will no longer read back.
		workflowID = in.readInt();
		workflowKey = StringUtil.readUTF(in);
		metaKey = StringUtil.readUTF(in);
		startCaption = StringUtil.readUTF(in);
		startAction = StringUtil.readUTF(in);
		startCondition = StringUtil.readUTF(in);
		startIcon = StringUtil.readUTF(in);
		preCondition = StringUtil.readUTF(in);
		postStartUIAction = StringUtil.readUTF(in);
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeInt(workflowID);
		StringUtil.writeUTF(out, workflowKey);
		StringUtil.writeUTF(out, metaKey);
		StringUtil.writeUTF(out, startCaption);
		StringUtil.writeUTF(out, startAction);
		StringUtil.writeUTF(out, startCondition);
		StringUtil.writeUTF(out, startIcon);
		StringUtil.writeUTF(out, preCondition);
		StringUtil.writeUTF(out, postStartUIAction);
	}

	public int workflowID;
	public String workflowKey;
	public String metaKey;
	public String startCaption;
	public String startAction;
	public String startCondition;

	public String startIcon;
	public String preCondition; // Filter条件
	public String postStartUIAction; // UIEventAction

	public void ReadProperties(Document doc, Element element, int flag) {

		// Three attribute names differ from their field names. metaKey is stored as
		// "workflowMetaKey", startCaption as "workflowStartCaption" and startAction as
		// "workflowStartAction". Renaming an attribute here must be matched in WriteProperties.
		workflowID = XMLPropertyBag.readAttributeInt(element, "workflowID", -1);
		workflowKey = XMLPropertyBag.readAttribute(element, "workflowKey", "");
		metaKey = XMLPropertyBag.readAttribute(element, "workflowMetaKey", "");
		startCaption = XMLPropertyBag.readAttribute(element, "workflowStartCaption", "");
		startAction = XMLPropertyBag.readAttribute(element, "workflowStartAction", "");
		startCondition = XMLPropertyBag.readAttribute(element, "startCondition", "");
		startIcon = XMLPropertyBag.readAttribute(element, "startIcon", "");
		preCondition = XMLPropertyBag.readAttribute(element, "preCondition", "");
		postStartUIAction = XMLPropertyBag.readAttribute(element, "postStartUIAction", "");
	}

	public void WriteProperties(Document doc, Element element, int flag) {

		// The third argument repeats the default that ReadProperties uses for the same attribute.
		XMLPropertyBag.writeAttribute(element, "workflowID", workflowID, -1);
		XMLPropertyBag.writeAttribute(element, "workflowKey", workflowKey, "");
		XMLPropertyBag.writeAttribute(element, "workflowMetaKey", this.metaKey, "");
		XMLPropertyBag.writeAttribute(element, "workflowStartCaption", startCaption, "");
		XMLPropertyBag.writeAttribute(element, "workflowStartAction", startAction, "");
		XMLPropertyBag.writeAttribute(element, "startCondition", startCondition, "");
		XMLPropertyBag.writeAttribute(element, "startIcon", startIcon, "");
		XMLPropertyBag.writeAttribute(element, "preCondition", preCondition, "");
		XMLPropertyBag.writeAttribute(element, "postStartUIAction", postStartUIAction, "");
	}
}
