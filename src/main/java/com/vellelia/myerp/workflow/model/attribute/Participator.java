/*
 * Describes one participant rule of a workflow: a scope, a type, a numeric ID, a key, free content
 * and a tag, defaulting to Scope.Operator, ParciparatorType.Include, -1 and empty strings.
 * readProperties loads these from attributes of one element through readProfile, using
 * WFEnumDomHelper for the two enum values and DomHelper for the rest. writeProperties writes them
 * back under the same names and defaults. clone builds a field-by-field copy, and toString labels
 * the entry by its type followed by its scope.
 */
package com.vellelia.myerp.workflow.model.attribute;

import com.vellelia.myerp.billmeta.dom.DomHelper;
import com.vellelia.myerp.workflow.model.enums.ParciparatorType;
import com.vellelia.myerp.workflow.model.enums.Scope;
import com.vellelia.myerp.workflow.model.enums.WFEnumDomHelper;
import com.vellelia.myerp.workflow.model.util.WFElement;
import com.vellelia.myerp.workflow.uiclient.chart.elementui.INodeUIFacade;

import java.io.Serializable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 参与者
 */
public class Participator implements WFElement, Serializable {

	private static final long serialVersionUID = 1L;

	private Scope scope = Scope.Operator;
	private String tag = "";
	private String key = "";
	private Integer id = -1;
	private String content = "";
	private ParciparatorType type = ParciparatorType.Include;

	public void readProfile(Document _doc, Element domSelf) {
		this.id = DomHelper.readAttribute(domSelf, "ID", -1);
		this.scope = WFEnumDomHelper.readAttribute(domSelf, "Scope", Scope.Operator);
		this.type = WFEnumDomHelper.readAttribute(domSelf, "Type", ParciparatorType.Include);
		this.key = DomHelper.readAttribute(domSelf, "Key", "");
		this.content = DomHelper.readAttribute(domSelf, "Content", "");
		this.tag = DomHelper.readAttribute(domSelf, "Tag", "");
	}

	public void readCollection(Document _doc, Element domSelf) {
		
	}

	public void readProperties(Document _doc, Element domSelf) {
		this.readProfile(_doc, domSelf);
	}

	public void writeProperties(Document _doc, Element domSelf) {
		// id is unboxed here, so it must not be null when saving; readProfile and the field
		// initializer both give -1.
		DomHelper.writeAttribute(domSelf, "ID", this.id.intValue(), -1, true);
		WFEnumDomHelper.writeAttribute(domSelf, "Scope", this.scope, Scope.Operator, true);
		WFEnumDomHelper.writeAttribute(domSelf, "Type", this.type, ParciparatorType.Include, true);
		DomHelper.writeAttribute(domSelf, "Key", key, "", true);
		DomHelper.writeAttribute(domSelf, "Content", this.content, "", true);
		DomHelper.writeAttribute(domSelf, "Tag", tag, "", true);
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getTagName() {
		return "Participator";
	}

	/**
	 * Copies into a fresh Participator through the setters, sharing the enum values and the
	 * Integer ID and giving the strings new instances. key may be null, but content and tag must
	 * be non-null because new String is applied to them directly.
	 */
	public Object clone() {
		Participator p = new Participator();
		p.setId(this.getId());
		p.setKey(this.getKey() == null ? null : new String(this.getKey()));
		p.setScope(this.getScope());
		p.setType(this.getType());
		p.setContent(new String(this.getContent()));
		p.setTag(new String(tag));
		return p;
	}

	public String toString() {
		return getType() + " " + getScope();
	}

	public void setScope(Scope scope) {
		this.scope = scope;
	}

	public Scope getScope() {
		return scope;
	}

	public void setType(ParciparatorType type) {
		this.type = type;
	}

	public ParciparatorType getType() {
		return type;
	}

	public void doGenerateUI(INodeUIFacade facade) {
	}

	public void doModifyBeforeSave() {

	}

}
