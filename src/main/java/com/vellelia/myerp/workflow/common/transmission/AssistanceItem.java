/*
 * Holds one assistance entry of a work item: key, name, action, button icon and a precondition
 * expression. It converts these to and from XML attributes on a given element through
 * writeProperty and readProperty, and to and from a binary stream through write and read. The
 * binary form carries no field tags, so read must take the strings in exactly the order write
 * emits them. workitemID is in neither format and lives only in memory.
 */
package com.vellelia.myerp.workflow.common.transmission;

import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import com.vellelia.myerp.common.StringUtil;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class AssistanceItem implements TMObject {

	/**
	 * Serves as the starting value of precondition and as the default passed on both XML write and
	 * XML read, so an absent Precondition attribute reads back as this expression.
	 */
	private static final String PreconditionDefaultValue = "ReadOnly()";	

	private String Key = null;
	private String name = null;
	private String action = null;
	/**
	 * Stays -1 until set, and neither serializer writes or restores it.
	 */
	private int workitemID = -1;
	private String buttonIcon = "";
	private String precondition = PreconditionDefaultValue;

	public void setKey(String key){
		this.Key = key;
	}

	public String getKey(){
		return this.Key;
	}

	public void setName(String name){
		this.name = name;
	}

	public String getName(){
		return this.name;
	}

	public void setAction(String action){
		this.action = action;
	}

	public String getAction(){
		return this.action;
	}

	public void setWorkitemID(int workitemID){
		this.workitemID = workitemID;
	}

	public int getWorkitemID(){
		return this.workitemID;
	}

	public void setButtonIcon(String buttonicon){
		this.buttonIcon = buttonicon;
	}

	public String getButtonIcon(){
		return this.buttonIcon;
	}

	public void writeProperty(Document doc, Element xmlRoot, int version){
	    // Each of the first four attributes uses an empty-string default, which matches the
	    // fallback that readProperty uses for it.
	    XMLPropertyBag.writeAttribute(xmlRoot, "Key", this.Key, "");
	    XMLPropertyBag.writeAttribute(xmlRoot, "Name", this.name, "");
	    XMLPropertyBag.writeAttribute(xmlRoot, "Action", this.action, "");
	    XMLPropertyBag.writeAttribute(xmlRoot, "ButtonIcon", this.buttonIcon, "");
	    XMLPropertyBag.writeAttribute(xmlRoot, "Precondition", this.precondition, PreconditionDefaultValue);
	}

	public void write(ObjectOutput out) throws IOException {
		StringUtil.writeUTF(out, this.Key);
		StringUtil.writeUTF(out, this.name);
		StringUtil.writeUTF(out, this.action);
		StringUtil.writeUTF(out, this.buttonIcon);
		StringUtil.writeUTF(out, this.precondition);
	}

	public void readProperty(Document doc, Element xmlRoot, int version){
		this.Key = XMLPropertyBag.readAttribute(xmlRoot, "Key", "");
		this.name = XMLPropertyBag.readAttribute(xmlRoot, "Name", "");
		this.action = XMLPropertyBag.readAttribute(xmlRoot, "Action", "");
		this.buttonIcon = XMLPropertyBag.readAttribute(xmlRoot, "ButtonIcon", "");
		this.precondition = XMLPropertyBag.readAttribute(xmlRoot, "Precondition", PreconditionDefaultValue);
	}

	/**
	 * Reads Key, name, action, buttonIcon and precondition in the same order write emits them;
	 * reordering either side shifts every later field.
	 */
	public void read(ObjectInput in) throws IOException {
		this.Key = StringUtil.readUTF(in);
		this.name = StringUtil.readUTF(in);
		this.action = StringUtil.readUTF(in);
		this.buttonIcon = StringUtil.readUTF(in);
		this.precondition = StringUtil.readUTF(in);
	}

	public void setPrecondition(String precondition) {
		this.precondition = precondition;
	}

	public String getPrecondition() {
		return precondition;
	}

	@Override
	public TMObject newInstance() {
		return new AssistanceItem();
	}
}
