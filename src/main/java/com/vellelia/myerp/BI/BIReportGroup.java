package com.vellelia.myerp.BI;

import com.vellelia.myerp.billmeta.dom.IXMLPropertyBag;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The BI reports listed in BIReports.xml, each a code and a name, in file order. Each report is a
 * BIReport element with Key and Name attributes.
 */
public class BIReportGroup implements IXMLPropertyBag {

	private LinkedHashMap<String, String> reports = new LinkedHashMap<String, String>();

	public ArrayList getReportsList() {
		return new ArrayList<String>(reports.keySet());
	}

	/**
	 * The name of the report, or null when there is no report with that code.
	 */
	public String getReportName(String code) {
		return reports.get(code);
	}

	public boolean isReportExists(String code) {
		return reports.containsKey(code);
	}

	public void addReport(String code, String name) {
		reports.put(code, name);
	}

	public void removeReport(String code) {
		reports.remove(code);
	}

	public void ReadProperties(Document doc, Element element, int flag) {
		reports.clear();
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && ((Element) n).getTagName().equals("BIReport")) {
				Element e = (Element) n;
				reports.put(e.getAttribute("Key"), e.getAttribute("Name"));
			}
		}
	}

	public void WriteProperties(Document doc, Element element, int flag) {
		for (String code : reports.keySet()) {
			Element e = doc.createElement("BIReport");
			e.setAttribute("Key", code);
			e.setAttribute("Name", reports.get(code));
			element.appendChild(e);
		}
	}
}
