package com.vellelia.myerp.BI;

import com.vellelia.myerp.common.IFileResolver;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * One XML file read or written through a file resolver. readFile and createFile remember the
 * file name for writeXML.
 */
public class XMLFile {

	private IFileResolver resolver;

	private String fileName;

	private Document document;

	public XMLFile(IFileResolver resolver) {
		this.resolver = resolver;
	}

	/**
	 * Reads the file; false when it cannot be read or its root element is not rootName.
	 */
	public boolean readFile(String fileName, String rootName) {
		this.fileName = fileName;
		InputStream in = null;
		try {
			in = resolver.getInputStream(fileName, 0);
			if (in == null) {
				return false;
			}
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			document = builder.parse(in);
			return document.getDocumentElement() != null && document.getDocumentElement().getTagName().equals(rootName);
		} catch (Throwable e) {
			e.printStackTrace();
			return false;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Starts a new document whose root element is rootName; nothing is written before writeXML.
	 */
	public boolean createFile(String fileName, String rootName) {
		this.fileName = fileName;
		try {
			document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			document.appendChild(document.createElement(rootName));
			return true;
		} catch (Throwable e) {
			e.printStackTrace();
			return false;
		}
	}

	public Element getDocumentElement() {
		return document == null ? null : document.getDocumentElement();
	}

	public Element createElement(String tagName) {
		return document.createElement(tagName);
	}

	/**
	 * The first child element of parent named tagName, or null.
	 */
	public Element readChild(Element parent, String tagName) {
		if (parent == null) {
			return null;
		}
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && ((Element) n).getTagName().equals(tagName)) {
				return (Element) n;
			}
		}
		return null;
	}

	/**
	 * The child elements of parent named tagName, in document order; empty for a null parent.
	 */
	public ArrayList<Element> readChildList(Element parent, String tagName) {
		ArrayList<Element> list = new ArrayList<Element>();
		if (parent == null) {
			return list;
		}
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && ((Element) n).getTagName().equals(tagName)) {
				list.add((Element) n);
			}
		}
		return list;
	}

	/**
	 * Writes the document as indented UTF-8 to the file it was read from or created as.
	 */
	public boolean writeXML() {
		try {
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			t.setOutputProperty(OutputKeys.INDENT, "yes");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			t.transform(new DOMSource(document), new StreamResult(out));
			return resolver.write(fileName, out.toByteArray(), 0);
		} catch (Throwable e) {
			e.printStackTrace();
			return false;
		}
	}
}
