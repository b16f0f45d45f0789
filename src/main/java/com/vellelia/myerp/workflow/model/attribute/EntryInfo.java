/*
 * Describes an entry definition: a key, the bill meta key, a caption, a description, an action,
 * custom data, and a list of participators. readProperties first loads the six string attributes
 * through readProfile and then passes the element's children to NodeDomUtil.readChildElements with
 * this object as the target. readCollection handles a child tagged ParticipatorCollection by
 * reading Participator items into participatorCollection. writeProperties writes the six
 * attributes and then the list under the same ParticipatorCollection tag, so the tag names on the
 * two sides must stay equal.
 */
package com.vellelia.myerp.workflow.model.attribute;

import com.vellelia.myerp.billmeta.dom.DomHelper;
import com.vellelia.myerp.workflow.model.node.NodeDomUtil;
import com.vellelia.myerp.workflow.model.util.WFElement;
import com.vellelia.myerp.workflow.uiclient.chart.elementui.INodeUIFacade;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 入口定义
 */
public class EntryInfo implements WFElement {

	/**
	 * 唯一标识
	 */
	private String key = "";
	/**
	 * 单据key
	 */
	private String metaKey = "";
	/**
	 * 标题
	 */
	private String caption = "";
	/**
	 * 说明
	 */
	private String description = "";
	/**
	 * 动作
	 */
	private String action = "";
	/**
	 * 自定义数据
	 */
	private String customData = "";
	/**
	 * 参与者集合
	 */
	private List participatorCollection = new ArrayList();

	/*--- get set methods begin ---*/

	public void setKey(String newKey) {
		key = newKey;
	}

	public String getKey() {
		return key;
	}

	public void setMetaKey(String newmetakey) {
		metaKey = newmetakey;
	}

	public String getMetaKey() {
		return metaKey;
	}

	public void setCaption(String newCaption) {
		caption = newCaption;
	}

	public String getCaption() {
		return caption;
	}

	public void setDescription(String newDescription) {
		description = newDescription;
	}

	public String getDescription() {
		return description;
	}

	public void setAction(String newAction) {
		action = newAction;
	}

	public String getAction() {
		return action;
	}

	public void setCustomData(String newcustomdata) {
		customData = newcustomdata;
	}

	public String getCustomData() {
		return customData;
	}

	public List getParticipatorCollection() {
		// Returns the live list, not a copy, so changes made by callers affect what
		// writeProperties later writes.
		return participatorCollection;
	}

	public void setParticipatorCollection(List newParticipatorCollection) {
		// Replaces the list reference; later reads add to and writes take from the new list.
		participatorCollection = newParticipatorCollection;
	}

	/*--- get set methods end ---*/

	/*--- profile methods begin ---*/

	@Override
	public void readProperties(Document doc, Element element) {
		this.readProfile(doc, element);
		// Attributes are read before child elements, so the scalar fields are already set by the
		// time the participator list is filled.
		NodeDomUtil.readChildElements(doc, element, this);
	}

	@Override
	public void readProfile(Document doc, Element element) {
		key = DomHelper.readAttribute(element, "Key", "");
		metaKey = DomHelper.readAttribute(element, "MetaKey", "");
		caption = DomHelper.readAttribute(element, "Caption", "");
		description = DomHelper.readAttribute(element, "Description", "");
		action = DomHelper.readAttribute(element, "Action", "");
		customData = DomHelper.readAttribute(element, "CustomData", "");
	}

	@Override
	public void readCollection(Document doc, Element element) {
		// Only a ParticipatorCollection child is handled; a child element with any other tag is
		// ignored here.
		if ("ParticipatorCollection".equals(element.getTagName())) {
			// Participator.class tells the helper which element type the entries of this
			// collection are.
			NodeDomUtil.readCollection(doc, element, participatorCollection, Participator.class);
		}
	}

	@Override
	public void writeProperties(Document doc, Element element) {
		DomHelper.writeAttribute(element, "Key", key, "", true);
		DomHelper.writeAttribute(element, "MetaKey", metaKey, "", true);
		DomHelper.writeAttribute(element, "Caption", caption, "", true);
		DomHelper.writeAttribute(element, "Description", description, "", true);
		DomHelper.writeAttribute(element, "Action", action, "", true);
		DomHelper.writeAttribute(element, "CustomData", customData, "", true);
		// Written under the same tag name that readCollection checks for, so the list can be read
		// back.
		NodeDomUtil.writeCollection(doc, element, "ParticipatorCollection", participatorCollection);
	}

	/*--- profile methods end ---*/

	@Override
	public String getTagName() {

		// The element tag name under which this object is written and recognised.
		return "EntryInfo";
	}

	@Override
	public void doGenerateUI(INodeUIFacade movenodeuifacade) {

	}

	@Override
	public void doModifyBeforeSave() {

	}

}
