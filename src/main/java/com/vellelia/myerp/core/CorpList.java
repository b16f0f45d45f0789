/*
 * Fetches the company list XML for the given environment through BKMSysBase and keeps the first
 * child of the parsed document. Each child element is one company, read by index through its ID
 * and Name attributes.
 */
package com.vellelia.myerp.core;

import com.vellelia.myerp.common.UtilXml;
import com.vellelia.myerp.common.midproxy.Env;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class CorpList {
	private Node rootNode;

	public CorpList(Env env) throws Throwable {
		String xmlCorpList = "";
		xmlCorpList = BKMSysBase.SysDSN_GetCorpInfoFromDSN(env);
		rootNode = UtilXml.getDomNode(xmlCorpList).getFirstChild();
	}

	public int getCount() {
		return rootNode.getChildNodes().getLength();
	}

	public int getID(int i) {
		NamedNodeMap attrs = rootNode.getChildNodes().item(i).getAttributes();
		String value = attrs.getNamedItem("ID").getNodeValue();
		// Parsing through Double accepts decimal text, so "5.0" yields 5.
		return (new Double(value)).intValue();
	}

	public String getName(int i) {
		NamedNodeMap attrs = rootNode.getChildNodes().item(i).getAttributes();
		String value = attrs.getNamedItem("Name").getNodeValue();
		return value;
	}
}
