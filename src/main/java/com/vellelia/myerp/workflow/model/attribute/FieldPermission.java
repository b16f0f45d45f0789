/*
 * Holds one field's access setting in a workflow definition: a field key plus visible and editable
 * flags, which default to visible and read-only. readProperties delegates to readProfile, which
 * loads the three values from attributes of the given element. writeProperties writes them back
 * under the same attribute names, each paired with the same default the reader uses, so a round
 * trip keeps the values.
 */
package com.vellelia.myerp.workflow.model.attribute;

import com.vellelia.myerp.billmeta.dom.DomHelper;
import com.vellelia.myerp.workflow.model.util.WFElement;
import com.vellelia.myerp.workflow.uiclient.chart.elementui.INodeUIFacade;

import java.io.Serializable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class FieldPermission implements WFElement,Serializable{
	
	private static final long serialVersionUID = 1L;
	
	private String fieldKey = "";
	private boolean visible = true;
	private boolean editable = false;
	
	
	/**
	 * Each attribute missing from the element falls back to its default: an empty key, visible
	 * true and editable false.
	 */
	public void readProfile(Document _doc, Element domSelf) {
		fieldKey = DomHelper.readAttribute(domSelf, "FieldKey", "");
		visible = DomHelper.readAttribute(domSelf, "Visible", true);
		editable = DomHelper.readAttribute(domSelf, "Editable", false);
	}

	public void readCollection(Document _doc, Element domSelf) {
	}

	public void readProperties(Document _doc, Element domSelf) {
		this.readProfile(_doc, domSelf);
	}

	public void writeProperties(Document _doc, Element domSelf) {
		DomHelper.writeAttribute(domSelf, "FieldKey", fieldKey, "", true);
		DomHelper.writeAttribute(domSelf, "Visible", visible, true, true);
		DomHelper.writeAttribute(domSelf, "Editable", editable, false, true);
	}

	public void setFieldKey(String fieldKey) {
		this.fieldKey = fieldKey;
	}

	public String getFieldKey() {
		return fieldKey;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public boolean isEditable() {
		return editable;
	}

	public void doGenerateUI(INodeUIFacade facade) {

	}

	public void doModifyBeforeSave() {

	}

	public String getTagName() {
		return "FieldPermission";
	}

}
