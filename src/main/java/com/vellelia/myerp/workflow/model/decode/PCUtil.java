/*
 * Converts a list of Participator objects to and from XML. Decoding parses the bytes with external
 * entities and external DTD loading switched off. It then reads every element named Participator
 * anywhere under the root and builds one object per element from its Scope, ID, Key, Content and
 * Type attributes. Encoding builds a ParticipatorCollection element with one Participator child
 * per object, using the same five attribute names, and serializes the document to a byte array.
 */
package com.vellelia.myerp.workflow.model.decode;

import com.vellelia.myerp.workflow.model.attribute.Participator;
import com.vellelia.myerp.workflow.model.enums.ParciparatorType;
import com.vellelia.myerp.workflow.model.enums.Scope;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class PCUtil {
	/**
	 * The forEditor flag is handed on unchanged to the Element overload, which does not read it.
	 * Malformed XML surfaces as SAXException to the caller.
	 */
	public static List decode(byte[] content, boolean forEditor) throws IOException,
			ParserConfigurationException, SAXException {
		ByteArrayInputStream stream = new ByteArrayInputStream(content);
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// do not resolve external entities or DTDs
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		DocumentBuilder parser = factory.newDocumentBuilder();
		Document document = parser.parse(stream);
		Element root = document.getDocumentElement();
		return decode(root, forEditor);
	}

	/**
	 * Elements are taken in document order because getElementListByKey searches all descendants.
	 * Scope and Type go through enum valueOf, so a value that names no constant throws
	 * IllegalArgumentException. An ID that is not a decimal integer throws NumberFormatException.
	 * Either failure aborts the whole decode and returns no partial list.
	 */
	public static ArrayList decode(Element parent_element, boolean forEditor) {
		List p_list = WorkFlowXMLHelper.getElementListByKey(parent_element,
				"Participator");
		ArrayList p_ArrayList = new ArrayList();
		Iterator iterator = p_list.iterator();
		while (iterator.hasNext()) {
			Element element = (Element) iterator.next();
			Participator p = new Participator();
			p.setScope(Scope.valueOf(element.getAttribute("Scope")));
			p.setId(Integer.parseInt(element.getAttribute("ID")));
			p.setKey(element.getAttribute("Key"));
			p.setContent(element.getAttribute("Content"));
			p.setType(ParciparatorType.valueOf(element.getAttribute("Type")));
			p_ArrayList.add(p);
		}
		return p_ArrayList;
	}

	/**
	 * No output properties are set, so the XML comes out without indentation. An empty list still
	 * yields a ParticipatorCollection root with no children.
	 */
	public static byte[] saveToStream(List p_list)
			throws IOException, ParserConfigurationException,
			TransformerException {
		DocumentBuilderFactory builderFactory = DocumentBuilderFactory
				.newInstance();
		DocumentBuilder builder = builderFactory.newDocumentBuilder();
		Document document = builder.newDocument();
		// saveToDoc only creates the element; appending it here makes it the document root, which
		// the transform needs to emit anything.
		document.appendChild(saveToDoc(document, p_list));
		TransformerFactory transformerFactory = TransformerFactory
				.newInstance();
		Transformer transformer = transformerFactory.newTransformer();
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		DOMSource source = new DOMSource(document);
		StreamResult result = new StreamResult(os);
		transformer.transform(source, result);
		byte[] con = os.toByteArray();
		os.close();
		return con;
	}

	/**
	 * The returned element is created by the given document but left unattached, so the caller
	 * decides where it goes. The ID is written as decimal text, and Scope and Type are written
	 * with toString, so a null scope or type throws NullPointerException.
	 */
	public static Node saveToDoc(Document document, List p_list) {
		Element p_element = document.createElement("ParticipatorCollection");
		Iterator iterator = p_list.iterator();
		while (iterator.hasNext()) {
			Participator p = (Participator) iterator.next();
			Element t_element = WorkFlowXMLHelper.addElement(document,
					p_element, "Participator");
			t_element.setAttribute("Scope", p.getScope().toString());
			t_element.setAttribute("ID", p.getId() + "");
			t_element.setAttribute("Key", p.getKey());
			t_element.setAttribute("Content", p.getContent());
			t_element.setAttribute("Type", p.getType().toString());
		}
		return p_element;
	}
}
