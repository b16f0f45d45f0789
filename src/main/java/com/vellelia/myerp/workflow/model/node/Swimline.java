/*
 * Models a swimlane on a workflow diagram: key, caption, layer, direction, position, size and a
 * participator list. readProperties reads the attributes through readProfile, then hands the
 * element's children to NodeDomUtil together with this object; readCollection takes only the
 * participator collection. writeProperties writes the same attributes back and stores the position
 * as one "x,y" attribute. updateProperty applies edits by property name and converts editor
 * participator objects into Participator entries.
 */
package com.vellelia.myerp.workflow.model.node;

import com.vellelia.myerp.billmeta.dom.DomHelper;
import com.vellelia.myerp.billui.bpm.element.node.property.ParticipatorCollection;
import com.vellelia.myerp.workflow.property.object.TParticipator;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.workflow.model.PropertyUpdate;
import com.vellelia.myerp.workflow.model.attribute.Participator;
import com.vellelia.myerp.workflow.model.util.WFElement;
import com.vellelia.myerp.workflow.uiclient.chart.elementui.INodeUIFacade;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Swimline implements PropertyUpdate, WFElement, Serializable {
	private static final long serialVersionUID = 1L;
	private String key = "";
	private String caption = "";
	/**
	 * Protected so subclasses can change it; it defaults to 1, the same value readProfile and
	 * writeProperties use.
	 */
	protected int layerIndex = 1;
	private int direction = 0;
	private int x = 0;
	private int y = 0;
	private int width = 0;
	private int height = 0;
	private List participatorCollection = new ArrayList();

	@Override
	public void readProfile(Document doc, Element ele) {
		this.key = DomHelper.readAttribute(ele, "Key", "");
		this.caption = DomHelper.readAttribute(ele, "Caption", "");
		this.layerIndex = DomHelper.readAttribute(ele, "LayerIndex", 1);
		this.direction = DomHelper.readAttribute(ele, "Direction", 0);
		this.width = DomHelper.readAttribute(ele, "Width", 0);
		this.height = DomHelper.readAttribute(ele, "Height", 0);
		// Position must have the form "x,y": "120,40" gives x 120 and y 40. A value without a
		// comma leaves no second element after split, so index 1 throws
		// ArrayIndexOutOfBoundsException.
		String position = DomHelper.readAttribute(ele, "Position", "0,0");
		this.x = VariantConvertor.toInt(position.split(",")[0]);
		this.y = VariantConvertor.toInt(position.split(",")[1]);
	}

	@Override
	public void readCollection(Document doc, Element ele) {
		// Child elements with any other tag are ignored.
		if ("ParticipatorCollection".equals(ele.getTagName()))
			NodeDomUtil.readCollection(doc, ele, this.participatorCollection, Participator.class);
	}

	@Override
	public void readProperties(Document doc, Element ele) {
		// The attributes are read before the child elements.
		readProfile(doc, ele);
		NodeDomUtil.readChildElements(doc, ele, this);
	}

	@Override
	public void writeProperties(Document doc, Element ele) {
		DomHelper.writeAttribute(ele, "Key", this.key, "", true);
		DomHelper.writeAttribute(ele, "Caption", this.caption, "", true);
		DomHelper.writeAttribute(ele, "LayerIndex", this.layerIndex, 1, false);
		DomHelper.writeAttribute(ele, "Direction", this.direction, 0, true);
		// Joins the coordinates into the same "x,y" form that readProfile splits.
		DomHelper.writeAttribute(ele, "Position", this.x + "," + this.y, "0,0", true);
		DomHelper.writeAttribute(ele, "Width", this.width, 0, true);
		DomHelper.writeAttribute(ele, "Height", this.height, 0, true);
		NodeDomUtil.writeCollection(doc, ele, "ParticipatorCollection", this.participatorCollection);
	}

	public List getParticipatorCollection() {
		return this.participatorCollection;
	}

	public void setParticipatorCollection(List list) {
		this.participatorCollection = list;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getKey() {
		return this.key;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public String getCaption() {
		return this.caption;
	}

	public int getLayerIndex() {
		return this.layerIndex;
	}

	public void setLayerIndex(int layerIndex) {
		this.layerIndex = layerIndex;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	public int getDirection() {
		return this.direction;
	}

	public void setPosX(int posX) {
		this.x = posX;
	}

	public int getPosX() {
		return this.x;
	}

	public void setPosY(int posY) {
		this.y = posY;
	}

	public int getPosY() {
		return this.y;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getWidth() {
		return this.width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getHeight() {
		return this.height;
	}

	@Override
	public String getTagName() {
		return "Swimline";
	}

	@Override
	public void doGenerateUI(INodeUIFacade ui) {
	}

	@Override
	public void doModifyBeforeSave() {
	}

	@Override
	public void updateProperty(String propertyName, Object value) {
		// Names are matched case-insensitively, and names that are not handled are ignored. Key
		// and Caption call toString on the value, so a null value throws NullPointerException.
		if (propertyName.equalsIgnoreCase("Key")) {
			setKey(value.toString());
		} else if (propertyName.equalsIgnoreCase("Caption")) {
			setCaption(value.toString());
		} else if (propertyName.equalsIgnoreCase("ParticipatorCollection")) {
			// Builds a new list that copies key, id, content, scope and type from each
			// TParticipator, then replaces the field, so lists obtained earlier from
			// getParticipatorCollection keep the old entries.
			ParticipatorCollection propaticipatorCollection = (ParticipatorCollection) value;
			List list = new ArrayList();
			for (int i = 0; i < propaticipatorCollection.getList().size(); i++) {
				TParticipator tpaticipator = propaticipatorCollection.getList().get(i);
				Participator paticipator = new Participator();
				paticipator.setKey(tpaticipator.getKey());
				paticipator.setId(tpaticipator.getId());
				paticipator.setContent(tpaticipator.getContent());
				paticipator.setScope(tpaticipator.getScope());
				paticipator.setType(tpaticipator.getType());
				list.add(paticipator);
			}
			setParticipatorCollection(list);
		}
	}
}
