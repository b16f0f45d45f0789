/*
 * A line shape that carries no data of its own. readProfile reads no attributes and
 * writeProperties adds nothing to its element. readProperties still hands child elements to
 * NodeDomUtil.readChildElements, but readCollection ignores them, so reading leaves the object as
 * constructed. Only the LineShape4 tag and the LineShape.LineShape4 constant set it apart.
 */
package com.vellelia.myerp.workflow.model.attribute.line;

import com.vellelia.myerp.workflow.model.enums.LineShape;
import com.vellelia.myerp.workflow.model.node.NodeDomUtil;
import com.vellelia.myerp.workflow.uiclient.chart.elementui.INodeUIFacade;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class WFLineShape4 extends WFLine {

	public WFLineShape4() {
		super();
	}

	@Override
	public LineShape getLineShape() {
		return LineShape.LineShape4;
	}

	@Override
	public void doGenerateUI(INodeUIFacade facade) {

	}

	@Override
	public void doModifyBeforeSave() {

	}

	@Override
	public String getTagName() {
		return "LineShape4";
	}

	@Override
	public void readProperties(Document doc, Element element) {
		this.readProfile(doc, element);
		NodeDomUtil.readChildElements(doc, element, this);
	}

	@Override
	public void readProfile(Document doc, Element element) {

	}

	@Override
	public void writeProperties(Document doc, Element element) {

	}

	@Override
	public void readCollection(Document doc, Element e) {

	}

}
