/*
 * Describes one workflow entry: a BPM key, a meta key, a caption, an action and custom data,
 * together with its own participator collection. The stream form is the five strings in that order
 * followed by the participator collection. In XML, the strings are attributes and the collection
 * is a child found by its meta name. The participator collection exists from construction onward,
 * but the five strings start as null, unlike the other classes here, until a reader or setter
 * fills them.
 */
package com.vellelia.myerp.workflow.config.billmeta;

import com.vellelia.myerp.billmeta.XMLPropertyBagObject;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBagBaseObject;
import com.vellelia.myerp.common.StringUtil;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class BillMetaWorkflowEntryInfo extends XMLPropertyBagObject implements Externalizable {

	/**
	 * This static value is shared by all instances and returned by getMetaName.
	 */
	private static String metaName = "BillMetaWorkflowEntryInfo";

	private String bpmKey;
	private String metaKey;
	private String caption;
	private String action;
	private String customData;

	public String getMetaName() {
		return metaName;
	}

	public BillMetaWorkflowEntryInfo() {

	}

	/**
	 * Sets the owning object at construction, unlike the no-argument constructor, which leaves the
	 * parent unset.
	 */
	public BillMetaWorkflowEntryInfo(XMLPropertyBagBaseObject parent) {
		this.setParentItem(parent);

	}

	public void ReadProperties(Document doc, Element element, int metaVersion) {
		// Missing attributes become empty strings, so after ReadProperties none of the five
		// strings is null.
		this.bpmKey = XMLPropertyBag.readAttribute(element, "BPMKey", "");
		this.metaKey = XMLPropertyBag.readAttribute(element, "MetaKey", "");
		this.caption = XMLPropertyBag.readAttribute(element, "Caption", "");
		this.action = XMLPropertyBag.readAttribute(element, "Action", "");
		this.customData = XMLPropertyBag.readAttribute(element, "CustomData", "");
		// The participators are read after the attributes, from the child element named by the
		// collection's meta name.
		XMLPropertyBag.readProperties(doc, this.participatorCollection.getMetaName(), element, this.participatorCollection, metaVersion);
	}

	public void WriteProperties(Document doc, Element element, int metaVersion) {
		// These writes pass null as the default, while ReadProperties reads with "" as the
		// default.
		XMLPropertyBag.writeAttribute(element, "BPMKey", this.bpmKey, null);
		XMLPropertyBag.writeAttribute(element, "MetaKey", this.metaKey, null);
		XMLPropertyBag.writeAttribute(element, "Caption", this.caption, null);
		XMLPropertyBag.writeAttribute(element, "Action", this.action, null);
		XMLPropertyBag.writeAttribute(element, "CustomData", this.customData, null);
		XMLPropertyBag.writeProperties(doc, this.participatorCollection.getMetaName(), element,
				this.participatorCollection, metaVersion);

	}

	public void setBPMKey(String pKey) {
		this.bpmKey = pKey;
	}

	public String getBPMKey() {
		return this.bpmKey;
	}

	public void setMetaKey(String pKey) {
		this.metaKey = pKey;
	}

	public String getMetaKey() {
		return this.metaKey;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public String getCaption() {
		return this.caption;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getAction() {
		return this.action;
	}

	public void setCustomData(String pCustomData) {
		this.customData = pCustomData;
	}

	public String getCustomData() {
		return this.customData;
	}

	public void readExternal(ObjectInput input) throws IOException {
		this.bpmKey = StringUtil.readUTF(input);
		this.metaKey = StringUtil.readUTF(input);
		this.caption = StringUtil.readUTF(input);
		this.action = StringUtil.readUTF(input);
		this.customData = StringUtil.readUTF(input);
		// The participator collection comes last in the stream, after the five strings, which is
		// the same order writeExternal uses.
		this.participatorCollection.readExternal(input);
	}

	public void writeExternal(ObjectOutput output) throws IOException {
		StringUtil.writeUTF(output, this.bpmKey);
		StringUtil.writeUTF(output, this.metaKey);
		StringUtil.writeUTF(output, this.caption);
		StringUtil.writeUTF(output, this.action);
		StringUtil.writeUTF(output, this.customData);
		this.participatorCollection.writeExternal(output);
	}

	public BillMetaWorkflowEntryInfoParticipatorCollection getParticipatorCollection() {
		return this.participatorCollection;
	}

	public void setParticipatorCollection(BillMetaWorkflowEntryInfoParticipatorCollection pc) {
		// Replaces the collection reference. Both serialization paths and
		// getParticipatorCollection dereference it, so it must not be null.
		this.participatorCollection = pc;
	}

	/**
	 * Field initializers run before either constructor body regardless of their position in the
	 * class, so this collection already exists when ReadProperties or readExternal is called.
	 */
	private BillMetaWorkflowEntryInfoParticipatorCollection participatorCollection = new BillMetaWorkflowEntryInfoParticipatorCollection();
}
