/*
 * Contract for writing an object to a dom4j element and rebuilding it from one.
 */
package com.vellelia.myerp.billui.report;

import org.dom4j.Element;

public interface Xmlization {
	public void generateXML(Element node);

	public void creatByXML(Element node);

}
