/*
 * Describes a second line shape by one integer direction, stored as the LineDirect attribute. The
 * value is 0 both after construction and when reading an element that lacks the attribute.
 * readProperties calls readProfile and then passes the element's children to
 * NodeDomUtil.readChildElements with this object, but readCollection ignores every child, so no
 * nested content is kept. writeProperties writes LineDirect and nothing else under the LineShape2
 * tag.
 */
package com.vellelia.myerp.workflow.model.attribute.line;

import com.vellelia.myerp.billmeta.dom.DomHelper;
import com.vellelia.myerp.workflow.model.enums.LineShape;
import com.vellelia.myerp.workflow.model.node.NodeDomUtil;
import com.vellelia.myerp.workflow.uiclient.chart.elementui.INodeUIFacade;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class WFLineShape2 extends WFLine {

	public WFLineShape2() {
		super();
		this.direct = 0;
	}

	@Override
	public LineShape getLineShape() {
		return LineShape.LineShape2;
	}

	public void setDirect(int dir2) {
		this.direct = dir2;
	}

	public int getDirect() {
		return this.direct;
	}

	@Override
	public void doGenerateUI(INodeUIFacade facade) {

	}

	@Override
	public void doModifyBeforeSave() {

	}

	@Override
	public String getTagName() {
		return "LineShape2";
	}

	@Override
	public void readProperties(Document doc, Element element) {
		this.readProfile(doc, element);
		NodeDomUtil.readChildElements(doc, element, this);
	}

	@Override
	public void readProfile(Document doc, Element element) {
		this.direct = DomHelper.readAttribute(element, "LineDirect", 0);
	}

	@Override
	public void writeProperties(Document doc, Element element) {
		DomHelper.writeAttribute(element, "LineDirect", this.direct, 0, false);
	}

	@Override
	public void readCollection(Document doc, Element e) {

	}

	private int direct;
}
