/*
 * Holds one operation permission, an operation key and an enabled flag, kept as two attributes of
 * a single XML element. readProperties delegates to readProfile, and writeProperties writes the
 * same attribute names with the same defaults ("" and false), so an element written by one
 * instance reads back into equal values. Child collections, UI generation and the pre-save hook do
 * nothing.
 */
package com.vellelia.myerp.workflow.model.attribute;

import com.vellelia.myerp.billmeta.dom.DomHelper;
import com.vellelia.myerp.workflow.model.util.WFElement;
import com.vellelia.myerp.workflow.uiclient.chart.elementui.INodeUIFacade;

import java.io.Serializable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class UIOptPermission implements WFElement, Serializable {
	private static final long serialVersionUID = 1L;

	private String optKey = "";

	private boolean enable = false;

	@Override
	public void readProfile(Document doc, Element profileElm) {
		this.optKey = DomHelper.readAttribute(profileElm, "OptKey", "");
		this.enable = DomHelper.readAttribute(profileElm, "Enable", false);
	}

	@Override
	public void readCollection(Document doc, Element collectionElm) {

	}

	@Override
	public void readProperties(Document doc, Element e) {
		// Only attributes are read here; the child elements of e are not visited, which matches
		// readCollection having no body.
		this.readProfile(doc, e);
	}

	@Override
	public void writeProperties(Document doc, Element elm) {
		DomHelper.writeAttribute(elm, "OptKey", this.optKey, "", true);
		DomHelper.writeAttribute(elm, "Enable", this.enable, false, true);
	}
	
	@Override
	public void doGenerateUI(INodeUIFacade nodeUIFacade) {

	}

	@Override
	public void doModifyBeforeSave() {

	}

	@Override
	public String getTagName() {
		return "UIOptPermission";
	}

	public void setOptKey(String optKey) {
		this.optKey = optKey;
	}
	
	public String getOptKey() {
		return optKey;
	}
	
	public void setEnable(boolean enable) {
		this.enable = enable;
	}
	
	public boolean isEnable() {
		return enable;
	}
}
