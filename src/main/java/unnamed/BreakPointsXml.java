/*
 * Converts breakpoint settings between a BreakPoints object and a DOM document. The root element
 * carries an isSkipAllBreakPoint flag and a BreakPoints element with one child per breakpoint.
 * Reading builds a concrete item for each child from its Type attribute, sets enabled from Enable,
 * hands the element to the item's writeXml and adds the item to the list. Writing creates the
 * Debug root and, for each item, a BreakPoint element with Type and Enable, then passes that
 * element to the item's readXml.
 */
package unnamed;

import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.exp.debug.BreakPoints;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 断点信息的序列化类
 */
public final class BreakPointsXml {

	/**
	 * Only the first BreakPoints element is read, and non-element children such as whitespace text
	 * nodes are skipped. A Type other than the four listed throws a RuntimeException, which aborts
	 * the whole read.
	 */
	public static BreakPoints readBreakPoints(final Document document) {
		BreakPoints breakPoints = new BreakPoints();
		Element root = document.getDocumentElement();
		breakPoints
				.setSkipAll(VariantConvertor.toBool(root.getAttribute("isSkipAllBreakPoint")));
		NodeList breakPointsElements = root.getElementsByTagName("BreakPoints");
		if (breakPointsElements == null) {
			return breakPoints;
		}
		Element breakPointsElement = (Element) breakPointsElements.item(0);
		NodeList breakPointElements = breakPointsElement.getChildNodes();
		for (int i = 0, size = breakPointElements.getLength(); i < size; i++) {
			Node child = breakPointElements.item(i);
			if (!(child instanceof Element)) {
				continue;
			}
			Element breakPointElement = (Element) child;
			String type = breakPointElement.getAttribute("Type");
			AbstractConfigItem breakPoint;
			if ("expression".equals(type)) {
				breakPoint = new ExpressionCondition();
			} else if ("javaSource".equals(type)) {
				breakPoint = new JavaSourceBreakPoint();
			} else if ("FieldValueChange".equals(type)) {
				breakPoint = new FieldValueChangeMeta();
			} else if ("SQL".equals(type)) {
				breakPoint = new SqlFormula();
			} else {
				throw new RuntimeException("不应该出现的错误");
			}
			breakPoint.enabled = VariantConvertor.toBool(breakPointElement.getAttribute("Enable"));
			breakPoint.writeXml(breakPointElement);
			breakPoints.breakPoints.add(breakPoint);
		}
		return breakPoints;
	}

	@SuppressWarnings("unchecked")
	public static void writeBreakPoints(final BreakPoints breakPoints,
			final Document document) {
		// The Debug root is appended straight to the document, so under DOM rules the document
		// must not already have a document element.
		Element root = document.createElement("Debug");
		root.setAttribute("isSkipAllBreakPoint", String.valueOf(breakPoints
				.skipAll));
		document.appendChild(root);

		Element breakPointsElement = document.createElement("BreakPoints");
		root.appendChild(breakPointsElement);

		// The unchecked cast expects breakPoints.breakPoints to be an ArrayList of
		// AbstractConfigItem; any other element type fails with ClassCastException.
		for (AbstractConfigItem breakPoint : (ArrayList<AbstractConfigItem>) breakPoints.breakPoints) {
			Element breakPointElement = document.createElement("BreakPoint");
			breakPointsElement.appendChild(breakPointElement);
			breakPointElement.setAttribute("Type", breakPoint.getDisplayName());
			breakPointElement.setAttribute("Enable", String.valueOf(breakPoint
					.enabled));
			breakPoint.readXml(breakPointElement);
		}
	}

}
