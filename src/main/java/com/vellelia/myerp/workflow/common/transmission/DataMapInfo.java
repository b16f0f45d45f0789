/*
 * Describes a mapping to a workflow: its own key, a map condition, the target workflow key, a
 * start condition and a start caption. It converts these to XML attributes on an element and to a
 * binary stream, in the same shape as the other TMObject types. In write and read the binary order
 * is key, mapCondition, workflowKey, startCondition, startCaption, and both sides must keep that
 * order.
 */
package com.vellelia.myerp.workflow.common.transmission;

import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import com.vellelia.myerp.common.StringUtil;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DataMapInfo implements TMObject {
	
	private String key = "";
	
	private String mapCondition = "";
	
	private String workflowKey = "";
	
	/**
	 * A new instance starts with the condition "True", but readProperty falls back to an empty
	 * string rather than to this value.
	 */
	private String startCondition = "True";
	
	private String startCaption = "启动流程";
	
	public void write(ObjectOutput out) throws IOException {
		StringUtil.writeUTF(out, key);
		StringUtil.writeUTF(out, mapCondition);
		StringUtil.writeUTF(out, workflowKey);
		StringUtil.writeUTF(out, startCondition);
		StringUtil.writeUTF(out, startCaption);
	}

	public void read(ObjectInput in) throws IOException {
		key = StringUtil.readUTF(in);
		mapCondition = StringUtil.readUTF(in);
		workflowKey = StringUtil.readUTF(in);
		startCondition = StringUtil.readUTF(in);
		startCaption  = StringUtil.readUTF(in);
	}

	public void writeProperty(Document doc, Element xmlRoot, int version) {
		XMLPropertyBag.writeAttribute(xmlRoot, "key", key, "");
		XMLPropertyBag.writeAttribute(xmlRoot, "mapCondition", mapCondition, "");
		XMLPropertyBag.writeAttribute(xmlRoot, "workflowKey", workflowKey, "");
		XMLPropertyBag.writeAttribute(xmlRoot, "startCondition", startCondition, "");
		XMLPropertyBag.writeAttribute(xmlRoot, "startCaption", startCaption, "");
	}

	/**
	 * Every attribute falls back to an empty string here, including startCondition and
	 * startCaption. An element lacking them therefore yields empty values, not the field
	 * initializers "True" and the built-in caption.
	 */
	public void readProperty(Document doc, Element xmlRoot, int version) {
		key = XMLPropertyBag.readAttribute(xmlRoot, "key", "");
		mapCondition = XMLPropertyBag.readAttribute(xmlRoot, "mapCondition", "");
		workflowKey = XMLPropertyBag.readAttribute(xmlRoot, "workflowKey", "");
		startCondition = XMLPropertyBag.readAttribute(xmlRoot, "startCondition", "");
		startCaption = XMLPropertyBag.readAttribute(xmlRoot, "startCaption", "");
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getMapCondition() {
		return mapCondition;
	}

	public void setMapCondition(String mapCondition) {
		this.mapCondition = mapCondition;
	}

	public String getWorkflowKey() {
		return workflowKey;
	}

	public void setWorkflowKey(String workflowKey) {
		this.workflowKey = workflowKey;
	}

	public String getStartCondition() {
		return startCondition;
	}

	public void setStartCondition(String startCondition) {
		this.startCondition = startCondition;
	}

	public String getStartCaption() {
		return startCaption;
	}

	public void setStartCaption(String startCaption) {
		this.startCaption = startCaption;
	}

	@Override
	public TMObject newInstance() {
		return new DataMapInfo();
	}

}
