/*
 * Holds one free-form key/value pair. It is read from and written to the Key and Value attributes
 * of an element, with empty strings as the fallback and the default. CustomInfoUtil copies lists
 * of these pairs into a map.
 */
package com.vellelia.myerp.workflow.model.attribute;

import com.vellelia.myerp.billmeta.dom.DomHelper;
import com.vellelia.myerp.workflow.model.util.WFElement;
import com.vellelia.myerp.workflow.uiclient.chart.elementui.INodeUIFacade;

import java.io.Serializable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CustomInfo implements WFElement, Serializable {

	private static final long serialVersionUID = 1L;

	/*--- public fields begin ---*/

	public String key = "";
	/**
	 * Both fields are public, and CustomInfoUtil.buildMap reads them directly rather than through
	 * the getters.
	 */
	public String value = "";


	/*--- public fields end ---*/

	/*--- profile methods begin ---*/

	@Override
	public void readProfile(Document doc, Element element) {
		// A missing Key or Value attribute becomes an empty string, so an entry read this way
		// never holds null in either field.
		this.key = DomHelper.readAttribute(element, "Key", "");
		this.value = DomHelper.readAttribute(element, "Value", "");
	}

	@Override
	public void readCollection(Document doc, Element element)
	{
	}
	
	@Override
	public void readProperties(Document doc, Element element) {
		this.readProfile(doc, element);
	}

	@Override
	public void writeProperties(Document doc, Element element) {
		// Defaults of empty string match readProfile's fallbacks, so an empty key or value reads
		// back as empty.
		DomHelper.writeAttribute(element, "Key", this.key, "", true);
		DomHelper.writeAttribute(element, "Value", this.value, "", true);
	}
	/*--- profile methods end ---*/

	@Override
	public String getTagName() {
		// The element tag name under which this object is written and recognised.
		return "CustomInfo";
	}

	/*--- get set methods begin ---*/

	public void setKey(String newKey) {
		key = newKey;
	}

	public String getKey() {
		return key;
	}

	public void setValue(String newValue) {
		value = newValue;
	}

	public String getValue() {
		return value;
	}

	/*--- get set methods end ---*/

	@Override
	public void doGenerateUI(INodeUIFacade movenodeuifacade) {
		
	}

	@Override
	public void doModifyBeforeSave() {
		
	}
}
