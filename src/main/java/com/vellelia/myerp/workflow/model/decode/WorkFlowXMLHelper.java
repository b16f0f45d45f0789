/*
 * Small DOM helpers shared by the workflow decoders. They parse bytes into a Document with
 * external entities and DTD loading off, and find elements by tag name among all descendants. They
 * also list the direct child elements of a node except those with a few reserved collection tag
 * names, and append a new named child element. Parse failures are rethrown unchanged through
 * sneakyThrow even though createDocument declares no checked exceptions.
 */
package com.vellelia.myerp.workflow.model.decode;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WorkFlowXMLHelper {
	/**
	 * Filled on the first NameCheck call with the tag names that getWFNodes leaves out; it is then
	 * reused for every later call.
	 */
	private static HashSet set=null;
	public static Document createDocument(byte[] content) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// do not resolve external entities or DTDs
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder parser = factory.newDocumentBuilder();
			ByteArrayInputStream bais = new ByteArrayInputStream(content);
			Document document = parser.parse(bais);
			bais.close();
			return document;
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	/**
	 * Searches all descendants, not just children, in document order and returns the first match,
	 * or null when there is none.
	 */
	public static Element getElementByKey(Element parent_element, String key) {
		NodeList nodelist = parent_element.getElementsByTagName(key);
		int count = nodelist.getLength();
		for (int i = 0; i < count; i++) {
			Node t_node = nodelist.item(i);
			if (t_node instanceof Element) {
				return (Element) t_node;
			}
		}
		return null;
	}

	public static List getElementListByKey(Element parent_element, String key) {
		List tlist = new ArrayList();
		NodeList nodelist = parent_element.getElementsByTagName(key);
		int count = nodelist.getLength();
		for (int i = 0; i < count; i++) {
			Node t_node = nodelist.item(i);
			if (t_node instanceof Element) {
				tlist.add((Element) t_node);
			}
		}
		return tlist;
	}

	/**
	 * Unlike the key lookups, this looks only at direct children. It skips text and other
	 * non-element nodes and any element whose tag name is in the reserved set, keeping document
	 * order.
	 */
	public static List getWFNodes(Element parent_element) {
		List list = new ArrayList();
		NodeList nodelist = parent_element.getChildNodes();
		int count = nodelist.getLength();
		for (int i = 0; i < count; i++) {
			Node t_node = nodelist.item(i);
			if (t_node instanceof Element) {
				if(NameCheck(t_node.getNodeName())){
					list.add((Element) t_node);
				}
			}
		}
		return list;
	}
	
	/**
	 * Returns true when the tag name is not reserved; the comparison is exact and case-sensitive.
	 */
	private static boolean NameCheck(String tag_name){
		if(set == null){
			set = new HashSet();
			set.add("ReservedBillColumnCollection");
			set.add("WorkFlowApplyCollection");
			set.add("BillPermCollection");
			set.add("BillPermDetailCollection");
			set.add("ExceptionEntries");
		}
		if(!set.contains(tag_name)){
			return true;
		}
		return false;
	}

	/**
	 * The element is created by the given document and appended as the last child of node, which
	 * must belong to that same document.
	 */
	public static Element addElement(Document document, Node node,
			String element_name) {
		Element element = document.createElement(element_name);
		node.appendChild(element);
		return element;
	}

	// rethrows the given throwable unchanged without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
