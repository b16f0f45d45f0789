/*
 * Holds one participant rule of a workflow entry: a scope, a tag, a key, an integer id, free text
 * content and whether the rule includes or excludes. The same six fields travel two ways: as XML
 * attributes through WriteProperties/ReadProperties, and as a binary stream through
 * writeExternal/readExternal. Field initial values match the XML defaults, so an element missing
 * an attribute reads back the initial value. Enum fields are stored as their toString text and
 * parsed back on read.
 */
package com.vellelia.myerp.workflow.config.billmeta;

import com.vellelia.myerp.billmeta.XMLPropertyBagObject;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBagBaseObject;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.workflow.model.enums.ParciparatorType;
import com.vellelia.myerp.workflow.model.enums.Scope;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * BPM的参与者节点
 */
public class BillMetaWorkflowEntryInfoParticipator extends XMLPropertyBagObject implements Externalizable {
	/**
	 * Initial values here equal the defaults passed to the XML reader and writer; change both
	 * together.
	 */
	private Scope scope = Scope.Operator;      //作用域
	private String tag = "";                   //类型
	private String key = "";                   //主键
	/**
	 * Boxed, so it must be non-null when writeExternal runs, since writeInt unboxes it.
	 */
	private Integer id = -1;            //ID值
	private String content = "";               //内容
	private ParciparatorType type = ParciparatorType.Include;//类型(包含与排除)

	private static String metaName ="BillMetaWorkflowEntryInfoParticipator";

	public BillMetaWorkflowEntryInfoParticipator() {}
	
	/**
	 * Used by the participator collection so each item read from a stream points back at that
	 * collection.
	 */
	public BillMetaWorkflowEntryInfoParticipator(XMLPropertyBagBaseObject item){
		this.setParentItem(item);
	}
	
	public Scope getScope() {
		return scope;
	}

	public void setScope(Scope scope) {
		this.scope = scope;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String ptype) {
		this.tag = ptype;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}

	public void setID(Integer id) {
		this.id = id;
	}

	public Integer getID() {
		return id;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}

	public void setParciparatorType(ParciparatorType type) {
		this.type = type;
	}

	public ParciparatorType getType() {
		return type;
	}

	@Override
	public void WriteProperties(Document document, Element element, int level) {
		XMLPropertyBag.writeAttribute(element, "Scope", scope.toString(), Scope.Operator.toString());
		XMLPropertyBag.writeAttribute(element, "Tag", tag, "");
		XMLPropertyBag.writeAttribute(element, "Key", key, "");
		XMLPropertyBag.writeAttribute(element, "ID", id, -1);
		XMLPropertyBag.writeAttribute(element, "Content", content, "");
		XMLPropertyBag.writeAttribute(element, "Type", type.toString(), ParciparatorType.Include.toString());
	}

	@Override
	public void ReadProperties(Document document, Element element, int level) {
		// If Scope.parse throws, the trace is printed and scope keeps its current value, Operator
		// for a fresh object, and reading goes on with the other attributes.
		String scopetext = XMLPropertyBag.readAttribute(element, "Scope", Scope.Operator.toString());
		try {
			scope = Scope.parse(scopetext);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		tag = XMLPropertyBag.readAttribute(element, "Tag", "");
		key = XMLPropertyBag.readAttribute(element, "Key", "");
		id = XMLPropertyBag.readAttributeInt(element, "ID", -1);
		content = XMLPropertyBag.readAttribute(element, "Content", "");
		String typetext = XMLPropertyBag.readAttribute(element, "Type", ParciparatorType.Include.toString());
		try {
			type = ParciparatorType.parse(typetext);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		// Write order is scope, tag, key, id, content, type; readExternal reads in exactly this
		// order, so reordering either side corrupts every later field.
		StringUtil.writeUTF(out, this.scope.toString());
		StringUtil.writeUTF(out, this.tag);
		StringUtil.writeUTF(out, this.key);
		out.writeInt(this.id);
		StringUtil.writeUTF(out, this.content);
		StringUtil.writeUTF(out, this.type.toString());

	}

	@Override
	public void readExternal(ObjectInput in) throws IOException {
		String scopetext = StringUtil.readUTF(in);
		try {
			scope = Scope.parse(scopetext);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		tag = StringUtil.readUTF(in);
		key = StringUtil.readUTF(in);
		id = in.readInt();
		content = StringUtil.readUTF(in);
		// As in ReadProperties, type text that fails to parse leaves type at its current value
		// instead of stopping the read.
		String typetext = StringUtil.readUTF(in);
		try {
			type = ParciparatorType.parse(typetext);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public String getMetaName() {
		return metaName;
	}
}
