/*
 * Models one broken-line segment as a point (x, y), a broken flag and up to two child segments of
 * the same type, so a polyline nests as a binary tree. readProfile fills the point and flag from
 * attributes, and readCollection fills the first child and then the second from BrokenLine
 * elements. writeProperties emits the same attributes, then each non-null child as a nested
 * BrokenLine element, so reading and writing use one layout.
 */
package com.vellelia.myerp.workflow.model.attribute.line;

import com.vellelia.myerp.billmeta.dom.DomHelper;
import com.vellelia.myerp.workflow.model.enums.LineShape;
import com.vellelia.myerp.workflow.model.node.NodeDomUtil;
import com.vellelia.myerp.workflow.uiclient.chart.elementui.INodeUIFacade;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class WFBrokenLine extends WFLine {
	/**
	 * Java leaves x and y at 0 for a new object, whereas reading an element that lacks those
	 * attributes sets them to -1.
	 */
	public WFBrokenLine() {
		super();
		this.isBroken = false;
		this.first = null;
		this.second = null;
	}

	@Override
	public LineShape getLineShape() {
		return LineShape.BorkenLine;
	}

	@Override
	public void doGenerateUI(INodeUIFacade facade) {

	}

	@Override
	public void doModifyBeforeSave() {

	}

	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public boolean isBroken() {
		return isBroken;
	}

	public void setBroken(boolean isBroken) {
		this.isBroken = isBroken;
	}

	public WFBrokenLine getFirst() {
		return first;
	}

	public void setFirst(WFBrokenLine first) {
		this.first = first;
	}

	public WFBrokenLine getSecond() {
		return second;
	}

	public void setSecond(WFBrokenLine second) {
		this.second = second;
	}

	@Override
	public String getTagName() {
		return "BrokenLine";
	}

	@Override
	public void readProperties(Document doc, Element element) {
		this.readProfile(doc, element);
		NodeDomUtil.readChildElements(doc, element, this);
	}

	@Override
	public void readProfile(Document doc, Element element) {
		// A missing attribute yields -1, the same default that writeProperties passes for these
		// names.
		this.x = DomHelper.readAttribute(element, "x", -1);
		this.y = DomHelper.readAttribute(element, "y", -1);
		// The flag lives in an attribute named BrokenLine, the same text as the element tag.
		this.isBroken = DomHelper.readAttribute(element, "BrokenLine", false);
	}

	@Override
	public void readCollection(Document doc, Element e) {
		// Only BrokenLine children count; once both slots are filled, any further BrokenLine child
		// is ignored.
		if ("BrokenLine".equals(e.getTagName())) {
			if (first == null) {
				first = new WFBrokenLine();
				first.readProperties(doc, e);
			}
			else if (second == null) {
				second = new WFBrokenLine();
				second.readProperties(doc, e);
			}
		}
	}

	@Override
	public void writeProperties(Document doc, Element element) {
		DomHelper.writeAttribute(element, "x", x, -1, false);
		DomHelper.writeAttribute(element, "y", y, -1, false);
		DomHelper.writeAttribute(element, "BrokenLine", isBroken, false, false);
		// First is written before second, matching the order in which readCollection fills the
		// slots.
		if (first != null) {
			Element e = doc.createElement(first.getTagName());
			element.appendChild(e);
			first.writeProperties(doc, e);
		}
		if (second != null) {
			Element e = doc.createElement(second.getTagName());
			element.appendChild(e);
			second.writeProperties(doc, e);
		}
	}

	private int x;
	private int y;
	private boolean isBroken;
	/**
	 * Child segments; each is a full WFBrokenLine with its own point, flag and children, so the
	 * structure can nest to any depth.
	 */
	private WFBrokenLine first;
	private WFBrokenLine second;
}
