/*
 * Holds the workflow settings for one bill: a MetaKey attribute plus two child collections, one
 * read as FieldPermission items from FieldCollection and one as UIOptPermission items from
 * OptCollection. readProperties reads the attribute first and then hands the element's children to
 * NodeDomUtil.readChildElements with this instance as the target, while readCollection picks the
 * list by tag name. writeProperties emits the same attribute and collection tag names, so written
 * output reads back into the same lists.
 */
package com.vellelia.myerp.workflow.model.attribute;

import com.vellelia.myerp.billmeta.dom.DomHelper;
import com.vellelia.myerp.workflow.model.node.NodeDomUtil;
import com.vellelia.myerp.workflow.model.util.WFElement;
import com.vellelia.myerp.workflow.uiclient.chart.elementui.INodeUIFacade;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class WFBillInfo implements WFElement, Serializable {
	private static final long serialVersionUID = 1L;

	private String metaKey = "";

	private List fieldCollection = new ArrayList();

	private List optCollection = new ArrayList();

	@Override
	public void readProfile(Document doc, Element profileElm) {
		this.metaKey = DomHelper.readAttribute(profileElm, "MetaKey", "");
	}

	@Override
	public void readCollection(Document doc, Element collectionElm) {
		String tagName = collectionElm.getTagName();
		// Collection elements with any other tag name are ignored without error.
		if ("FieldCollection".equals(tagName)) {
			NodeDomUtil.readCollection(doc, collectionElm, this.fieldCollection, FieldPermission.class);
		} else if ("OptCollection".equals(tagName)) {
			NodeDomUtil.readCollection(doc, collectionElm, this.optCollection, UIOptPermission.class);
		}
	}

	@Override
	public void readProperties(Document doc, Element e) {
		this.readProfile(doc, e);
		NodeDomUtil.readChildElements(doc, e, this);
	}

	@Override
	public void writeProperties(Document doc, Element profileElm) {
		DomHelper.writeAttribute(profileElm, "MetaKey", this.metaKey, "", true);
		NodeDomUtil.writeCollection(doc, profileElm, "FieldCollection", this.fieldCollection);
		NodeDomUtil.writeCollection(doc, profileElm, "OptCollection", this.optCollection);
	}

	@Override
	public void doGenerateUI(INodeUIFacade nodeUIFacade) {

	}

	@Override
	public void doModifyBeforeSave() {

	}

	@Override
	public String getTagName() {
		return "WFBillInfo";
	}

	public void setMetaKey(String metaKey) {
		this.metaKey = metaKey;
	}

	public String getMetaKey() {
		return metaKey;
	}

	/**
	 * Getters return the live lists and setters store the given reference, so changes a caller
	 * makes to a list are exactly what writeProperties later writes.
	 */
	public void setFieldCollection(List fieldCollection) {
		this.fieldCollection = fieldCollection;
	}

	public List getFieldCollection() {
		return this.fieldCollection;
	}

	public void setOptCollection(List optCollection) {
		this.optCollection = optCollection;
	}

	public List getOptCollection() {
		return this.optCollection;
	}

	@Override
	public String toString() {
		// toString is the meta key alone, so an instance with no MetaKey prints as an empty
		// string.
		return this.metaKey;
	}

}
