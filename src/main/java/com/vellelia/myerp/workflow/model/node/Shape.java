/*
 * Abstract base for chart shapes that do not extend Node, holding a key, caption, layer index, an
 * x/y position, a size and a list of transitions. readProperties reads the attributes through
 * readProfile and then lets readCollection pick up a TransitionCollection child. writeProperties
 * writes the same attributes followed by that collection. The UI hooks are empty, so a shape keeps
 * its coordinates in x and y instead of in a UI object.
 */
package com.vellelia.myerp.workflow.model.node;

import com.vellelia.myerp.billmeta.dom.DomHelper;
import com.vellelia.myerp.workflow.model.attribute.Transition;
import com.vellelia.myerp.workflow.model.enums.ShapeType;
import com.vellelia.myerp.workflow.model.util.WFElement;
import com.vellelia.myerp.workflow.uiclient.chart.elementui.INodeUIFacade;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class Shape implements WFElement,Serializable
{
	private static final long serialVersionUID = 1L;
	private String key = "";
	private String caption = "";
	protected int layerIndex = 2;
	/**
	 * x and y start at -1, the same value readProfile and writeProperties pass for these
	 * attributes.
	 */
	private int x = -1;
	private int y = -1;
	private int width = 0;
	private int height = 0;
	protected List transitionCollection = new ArrayList();

	public List getTransitionCollection()
	{
		return this.transitionCollection;
	}

	public void setTransitionCollection(List transitionCollection)
	{
		this.transitionCollection = transitionCollection;
	}

	/**
	 * Left empty, so calling these UI hooks on a shape changes nothing; position stays in x and y.
	 */
	public void doGenerateUI(INodeUIFacade facade)
	{
	}

	public void doModifyBeforeSave()
	{
	}

	public abstract ShapeType getShapeType();

	public String getKey()
	{
		return this.key;
	}

	public void setKey(String key)
	{
		this.key = key;
	}

	public String getCaption()
	{
		return this.caption;
	}

	public void setCaption(String caption)
	{
		this.caption = caption;
	}

	public int getLayerIndex()
	{
		return this.layerIndex;
	}

	public void setLayerIndex(int layerIndex)
	{
		this.layerIndex = layerIndex;
	}
	
	// X/Y
	public void setX(int x) {
		this.x = x;
	}
	
	public int getX() {
		return this.x;
	}
	
	public void setY(int y) {
		this.y = y;
	}
	
	public int getY() {
		return this.y;
	}
	
	// Width/Height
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
	
	
	public void readProperties(Document document, Element element)
	{
		this.readProfile(document, element);
		NodeDomUtil.readChildElements(document, element, this);
	}

	public void readProfile(Document document, Element element)
	{
		key = DomHelper.readAttribute(element, "Key", "");
		caption = DomHelper.readAttribute(element, "Caption", "");
		layerIndex = DomHelper.readAttribute(element, "LayerIndex", 2);
		// The attribute names here are lower-case "x" and "y", unlike the capitalised names
		// elsewhere, and they must match writeProperties.
		x = DomHelper.readAttribute(element, "x", -1);
		y = DomHelper.readAttribute(element, "y", -1);
		width = DomHelper.readAttribute(element, "Width", 0);
		height = DomHelper.readAttribute(element, "Height", 0);
	}

	public void readCollection(Document document, Element element)
	{
		String aTag = element.getTagName();
		// Only TransitionCollection is recognised; any other child element is ignored.
		if ("TransitionCollection".equals(aTag))
		{
			NodeDomUtil.readCollection(document, element, this.transitionCollection, Transition.class);
		}
	}

	public void writeProperties(Document document, Element element)
	{
		// The fallback values mirror those in readProfile, so change the two methods together.
		DomHelper.writeAttribute(element, "Key", key, "", false);
		DomHelper.writeAttribute(element, "Caption", caption, "", false);
		DomHelper.writeAttribute(element, "LayerIndex", layerIndex, 2, false);
		DomHelper.writeAttribute(element, "x", x, -1, true);
		DomHelper.writeAttribute(element, "y", y, -1, true);
		DomHelper.writeAttribute(element, "Width", width, 0, true);
		DomHelper.writeAttribute(element, "Height", height, 0, true);
		NodeDomUtil.writeCollection(document, element, "TransitionCollection", transitionCollection);
	}
}
