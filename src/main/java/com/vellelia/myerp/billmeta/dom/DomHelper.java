/*
 * Static helpers for reading and writing typed XML attributes with defaults, selecting direct
 * child elements by tag name, and moving DOM documents to and from streams and files. The write
 * helpers leave out an attribute whose value equals the default, so a read helper given the same
 * default restores it. Reading turns off external entity and external DTD loading before parsing.
 * Parse failures are printed and yield null, while write failures and createDocument's
 * configuration failure are rethrown as unchecked exceptions.
 */
package com.vellelia.myerp.billmeta.dom;

import com.vellelia.myerp.exception.BKException;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class DomHelper {
	/**
	 * getAttribute gives an empty string for an absent attribute, which maps to defaultValue. Text
	 * that is not an integer, such as "12a", yields -1 rather than the default.
	 */
	public static int readAttribute(Element element, String name, int defaultValue) {
		int value = -1;
		String textValue = element.getAttribute(name);
		if (textValue.isEmpty()) {
			value = defaultValue;
		} else {
			try {
				value = Integer.parseInt(textValue);
			} catch (Exception e) {
				value = -1;
			}
		}
		return value;
	}

	public static void writeAttribute(Element element, String name, int value, int defaultValue,
			boolean ignoreDefaultValue) {
		// ignoreDefaultValue forces the attribute to be written even when it equals the default;
		// for example, value 0 with default 0 is skipped unless the flag is true.
		if (value != defaultValue || ignoreDefaultValue) {
			String textValue = Integer.toString(value);
			element.setAttribute(name, textValue);
		}
	}

	public static String readAttribute(Element element, String name, String defaultValue) {
		String value = element.getAttribute(name);
		if (value.isEmpty()) {
			value = defaultValue;
		}
		return value;
	}

	public static void writeAttribute(Element element, String name, String value, String defaultValue,
			boolean ignoreDefaultValue) {
		// The comparison with the default ignores case, and a null value is written only when
		// ignoreDefaultValue is set.
		if ((value != null && !value.equalsIgnoreCase(defaultValue)) || ignoreDefaultValue) {
			element.setAttribute(name, value);
		}
	}

	public static boolean readAttribute(Element element, String name, boolean defaultValue) {
		String value = element.getAttribute(name);
		// Any non-empty text other than "true", in any case, parses as false; for example, "yes"
		// gives false.
		if (value != null && !value.isEmpty()) {
			return Boolean.parseBoolean(value);
		} else
			return defaultValue;
	}

	public static void writeAttribute(Element element, String name, boolean value, boolean defaultValue,
			boolean ignoreDefaultValue) {
		if (value != defaultValue || ignoreDefaultValue) {
			element.setAttribute(name, Boolean.toString(value));
		}
	}

	public static LinkedList<Element> getChildNodes(Element element, String tagName) {
		LinkedList<Element> listResult = new LinkedList<Element>();
		getChildNodes(element, tagName, listResult);
		return listResult;
	}

	/**
	 * Appends matches to listResult and returns its size, which includes anything the list held
	 * before the call. Only direct children are examined; the tag comparison ignores case, and a
	 * null tagName matches every child element.
	 */
	public static int getChildNodes(Element element, String tagName, List<Element> listResult) {
		NodeList childNodes = element.getChildNodes();
		if (childNodes != null) {
			int length = childNodes.getLength();
			Element tmpElement;
			Node node = null;
			for (int i = 0; i < length; i++) {
				node = childNodes.item(i);
				if (node instanceof Element) {
					tmpElement = (Element) node;
					if (tagName == null || tagName.equalsIgnoreCase(tmpElement.getTagName())) {
						listResult.add((Element) node);
					}
				}
			}
		}
		return listResult.size();
	}

	public static LinkedList<Element> getChildNodesByHashSet(Element element, HashSet<String> setTagName) {
		LinkedList<Element> listResult = new LinkedList<Element>();
		NodeList childNodes = element.getChildNodes();
		if (childNodes != null) {
			int length = childNodes.getLength();
			Element tmpElement;
			Node node = null;
			for (int i = 0; i < length; i++) {
				node = childNodes.item(i);
				if (node instanceof Element) {
					tmpElement = (Element) node;
					// Unlike getChildNodes, the tag name must match exactly, including case.
					if (setTagName.contains(tmpElement.getTagName())) {
						listResult.add((Element) node);
					}
				}
			}
		}
		return listResult;
	}

	/**
	 * Returns the first direct child element matching tagName (ignoring case, with null matching
	 * any), or null if none matches.
	 */
	public static Element getSingleChildNode(Element element, String tagName) {
		Element result = null;
		NodeList childNodes = element.getChildNodes();
		if (childNodes != null) {
			int length = childNodes.getLength();
			Element tmpElement;
			Node node = null;
			for (int i = 0; i < length; i++) {
				node = childNodes.item(i);
				if (node instanceof Element) {
					tmpElement = (Element) node;
					if (tagName == null || tagName.equalsIgnoreCase(tmpElement.getTagName())) {
						result = tmpElement;
						break;
					}
				}
			}
		}
		return result;
	}

	public static boolean writeDocumentToStream(Document document, OutputStream out) {
		Transformer trans = null;
		try {
			// The default transformer copies the tree unchanged to the stream; configuration
			// errors become RuntimeExceptions.
			trans = TransformerFactory.newInstance().newTransformer();
		} catch (TransformerConfigurationException e) {
			throw new RuntimeException(e);
		} catch (TransformerFactoryConfigurationError e) {
			throw new RuntimeException(e);
		}
		try {
			trans.transform(new DOMSource(document), new StreamResult(out));
			// true is the only value returned; failure is reported by exception.
			return true;
		} catch (TransformerException e) {
			throw new RuntimeException(e);
		}
	}

	public static boolean writeDocumentToFile(Document document, String fileName) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(fileName);
			return writeDocumentToStream(document, out);
		} catch (FileNotFoundException e) {
			throw new RuntimeException(e);
		} finally {
			// The file stream is closed in every outcome; a failure to close is printed, not
			// thrown.
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static Document readDocumentFromStream(InputStream in) {
		Document doc = null;
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			// External general and parameter entities and external DTD loading are turned off, so
			// parsing reads only the given stream.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (ParserConfigurationException e) {
			// features the parser does not support keep their defaults
		}
		DocumentBuilder builder = null;
		try {
			builder = factory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {

		}
		try {
			// Any parse error is printed and leaves doc null, so callers must check the result for
			// null.
			doc = builder.parse(in);
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return doc;
	}

	public static Document readDocumentFromFile(String fileName) {
		FileInputStream in = null;
		try {
			in = new FileInputStream(fileName);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		// The stream is closed after parsing whether or not a document was produced.
		Document doc = readDocumentFromStream(in);
		try {
			if (in != null) {
				in.close();
				in = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return doc;
	}

	/**
	 * Returns an empty document built with default factory settings; a configuration failure goes
	 * through BKException.dealEx.
	 */
	public static Document createDocument() {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = null;
		try {
			builder = factory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			throw BKException.dealEx(e);
		}
		Document newDoc = builder.newDocument();
		return newDoc;
	}
}
