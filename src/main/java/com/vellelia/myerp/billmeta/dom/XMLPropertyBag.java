package com.vellelia.myerp.billmeta.dom;

import com.vellelia.myerp.common.IFileResolver;
import com.vellelia.myerp.exception.BKException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Static helpers of the XML (de)serialisation of the metadata objects.
 * <p>
 * Values are kept in attributes; a value equal to its default is not written, and a missing or
 * empty attribute reads back as the default. Nested objects are child elements named by the
 * caller; collections write one child element per item. A file holds a root element (rootName,
 * for example "PropertyBag") with one child element named metaName for the object; with no
 * rootName the object's element is the root itself.
 */
public class XMLPropertyBag {

	private static final ConcurrentHashMap<String, String> STRING_CACHE = new ConcurrentHashMap<String, String>();

	/**
	 * One shared instance per distinct text, so repeated attribute values of many bills take
	 * memory once.
	 */
	public static String getCachedString(String value) {
		if (value == null) {
			return null;
		}
		String cached = STRING_CACHE.putIfAbsent(value, value);
		return cached == null ? value : cached;
	}

	// ------------------------------------------------------------------ attributes: read

	public static String readAttribute(Element element, String name, String defaultValue) {
		String value = element.getAttribute(name);
		if (value == null || value.isEmpty()) {
			return defaultValue;
		}
		return getCachedString(value);
	}

	/**
	 * With allowEmpty, an attribute that is present but empty reads as "" instead of the default.
	 */
	public static String readAttribute(Element element, String name, String defaultValue, boolean allowEmpty) {
		if (allowEmpty && element.hasAttribute(name)) {
			return getCachedString(element.getAttribute(name));
		}
		return readAttribute(element, name, defaultValue);
	}

	public static String readAttributeNoCache(Element element, String name, String defaultValue) {
		String value = element.getAttribute(name);
		if (value == null || value.isEmpty()) {
			return defaultValue;
		}
		return value;
	}

	public static boolean readAttribute(Element element, String name, boolean defaultValue) {
		String value = element.getAttribute(name);
		if (value == null || value.isEmpty()) {
			return defaultValue;
		}
		return parseBoolean(value);
	}

	public static int readAttribute(Element element, String name, int defaultValue) {
		return readAttributeInt(element, name, defaultValue);
	}

	public static double readAttribute(Element element, String name, double defaultValue) {
		String value = element.getAttribute(name);
		if (value == null || value.isEmpty()) {
			return defaultValue;
		}
		try {
			return Double.parseDouble(value.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/**
	 * Reads a Boolean, Integer, Long, Float, Double or BigDecimal attribute, the type given by the
	 * default value; an unparsable value gives the default.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T readAttribute(Element element, String name, T defaultValue) {
		String value = element.getAttribute(name);
		if (value == null || value.isEmpty()) {
			return defaultValue;
		}
		try {
			if (defaultValue instanceof Boolean) {
				return (T) Boolean.valueOf(parseBoolean(value));
			} else if (defaultValue instanceof Integer) {
				return (T) Integer.valueOf(value.trim());
			} else if (defaultValue instanceof Long) {
				return (T) Long.valueOf(value.trim());
			} else if (defaultValue instanceof Float) {
				return (T) Float.valueOf(value.trim());
			} else if (defaultValue instanceof Double) {
				return (T) Double.valueOf(value.trim());
			} else if (defaultValue instanceof BigDecimal) {
				return (T) new BigDecimal(value.trim());
			}
		} catch (NumberFormatException e) {
			return defaultValue;
		}
		return (T) getCachedString(value);
	}

	/**
	 * Reads a date written as epoch milliseconds by writeAttribute(Element, String, Date, Date). A
	 * missing or unparsable attribute gives the default.
	 */
	public static java.util.Date readDateAttribute(Element element, String name, java.util.Date defaultValue) {
		String value = element.getAttribute(name);
		if (value == null || value.isEmpty()) {
			return defaultValue;
		}
		try {
			return new java.util.Date(Long.parseLong(value.trim()));
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/**
	 * A missing or unparsable attribute gives the default.
	 */
	public static int readAttributeInt(Element element, String name, int defaultValue) {
		String value = element.getAttribute(name);
		if (value == null || value.isEmpty()) {
			return defaultValue;
		}
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	private static boolean parseBoolean(String value) {
		return "true".equalsIgnoreCase(value.trim()) || "1".equals(value.trim());
	}

	// ------------------------------------------------------------------ attributes: write

	/**
	 * Written unless null or equal (ignoring case) to the default.
	 */
	public static void writeAttribute(Element element, String name, String value, String defaultValue) {
		if (value == null) {
			return;
		}
		if (defaultValue != null && value.equalsIgnoreCase(defaultValue)) {
			return;
		}
		element.setAttribute(name, value);
	}

	/**
	 * Written unless null.
	 */
	public static void writeAttribute(Element element, String name, String value) {
		if (value != null) {
			element.setAttribute(name, value);
		}
	}

	public static void writeAttribute(Element element, String name, Integer value, Integer defaultValue) {
		writeValue(element, name, value, defaultValue);
	}

	public static void writeAttribute(Element element, String name, Long value, Long defaultValue) {
		writeValue(element, name, value, defaultValue);
	}

	public static void writeAttribute(Element element, String name, Boolean value, Boolean defaultValue) {
		writeValue(element, name, value, defaultValue);
	}

	public static void writeAttribute(Element element, String name, Float value, Float defaultValue) {
		writeValue(element, name, value, defaultValue);
	}

	public static void writeAttribute(Element element, String name, Double value, Double defaultValue) {
		writeValue(element, name, value, defaultValue);
	}

	/**
	 * Written as epoch milliseconds unless null or equal to the default.
	 */
	public static void writeAttribute(Element element, String name, java.util.Date value, java.util.Date defaultValue) {
		if (value == null || (defaultValue != null && value.getTime() == defaultValue.getTime())) {
			return;
		}
		element.setAttribute(name, Long.toString(value.getTime()));
	}

	/**
	 * Compared by value, so 1.0 and 1.00 are equal; written in plain notation.
	 */
	public static void writeAttribute(Element element, String name, BigDecimal value, BigDecimal defaultValue) {
		if (value == null) {
			return;
		}
		if (defaultValue != null && value.compareTo(defaultValue) == 0) {
			return;
		}
		element.setAttribute(name, toText(value));
	}

	/**
	 * Written unless null or equal to the default.
	 */
	private static void writeValue(Element element, String name, Object value, Object defaultValue) {
		if (value == null || value.equals(defaultValue)) {
			return;
		}
		element.setAttribute(name, toText(value));
	}

	private static String toText(Object value) {
		if (value instanceof BigDecimal) {
			return ((BigDecimal) value).toPlainString();
		}
		if (value instanceof Double) {
			double d = ((Double) value).doubleValue();
			if (d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) < 1e15) {
				return Long.toString((long) d);
			}
			return BigDecimal.valueOf(d).toPlainString();
		}
		return value.toString();
	}

	// ------------------------------------------------------------------ text elements

	private static String readElementText(Element element, String name) {
		Element child = DomHelper.getSingleChildNode(element, name);
		if (child == null) {
			return null;
		}
		return child.getTextContent();
	}

	public static String readElement(Element element, String name, String defaultValue) {
		String value = readElementText(element, name);
		if (value == null) {
			return defaultValue;
		}
		return getCachedString(value);
	}

	public static String readElementNoCache(Element element, String name, String defaultValue) {
		String value = readElementText(element, name);
		if (value == null) {
			return defaultValue;
		}
		return value;
	}

	public static int readElement(Element element, String name, int defaultValue) {
		String value = readElementText(element, name);
		if (value == null || value.trim().isEmpty()) {
			return defaultValue;
		}
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public static boolean readElement(Element element, String name, boolean defaultValue) {
		String value = readElementText(element, name);
		if (value == null || value.trim().isEmpty()) {
			return defaultValue;
		}
		return parseBoolean(value);
	}

	/**
	 * Appends the child element &lt;name&gt;value&lt;/name&gt;; a null value writes nothing.
	 */
	public static void writeElement(Document doc, Element element, String name, String value) {
		if (value == null) {
			return;
		}
		Element child = doc.createElement(name);
		child.appendChild(doc.createTextNode(value));
		element.appendChild(child);
	}

	public static void writeElement(Document doc, Element element, String name, int value) {
		writeElement(doc, element, name, Integer.toString(value));
	}

	public static void writeElement(Document doc, Element element, String name, boolean value) {
		writeElement(doc, element, name, Boolean.toString(value));
	}

	public static void writeElement(Document doc, Element element, String name, Object value) {
		writeElement(doc, element, name, value == null ? null : toText(value));
	}

	/**
	 * Written unless null or equal to the default.
	 */
	public static void writeElement(Document doc, Element element, String name, Object value, Object defaultValue) {
		if (value == null || value.equals(defaultValue)) {
			return;
		}
		writeElement(doc, element, name, toText(value));
	}

	/**
	 * The text of a child element &lt;name&gt;, in a CDATA section or plain, else the attribute
	 * name, else the default.
	 */
	public static String readTextCDataOrAttribute(Element element, String name, String defaultValue) {
		Element child = DomHelper.getSingleChildNode(element, name);
		if (child != null) {
			return child.getTextContent();
		}
		return readAttribute(element, name, defaultValue);
	}

	/**
	 * Text with line breaks or markup characters goes into a CDATA child element, other text into
	 * the attribute; a value equal to the default is not written.
	 */
	public static void writeTextCDataOrAttribute(Document doc, Element element, String name, String value,
			String defaultValue) {
		if (value == null || value.equals(defaultValue)) {
			return;
		}
		if (value.indexOf('\n') >= 0 || value.indexOf('\r') >= 0 || value.indexOf('<') >= 0
				|| value.indexOf('&') >= 0) {
			writeNamedCDATAContent(doc, element, name, value, defaultValue);
		} else {
			element.setAttribute(name, value);
		}
	}

	public static String readNamedCDATAContent(Element element, String name, String defaultValue) {
		Element child = DomHelper.getSingleChildNode(element, name);
		if (child == null) {
			return defaultValue;
		}
		return child.getTextContent();
	}

	public static void writeNamedCDATAContent(Document doc, Element element, String name, String value,
			String defaultValue) {
		if (value == null || value.equals(defaultValue)) {
			return;
		}
		Element child = doc.createElement(name);
		CDATASection cdata = doc.createCDATASection(value);
		child.appendChild(cdata);
		element.appendChild(child);
	}

	/**
	 * The direct child elements named name (ignoring case), in document order.
	 */
	public static List<Element> enumChildren(Document doc, Element element, String name) {
		return DomHelper.getChildNodes(element, name);
	}

	// ------------------------------------------------------------------ nested objects

	/**
	 * Reads obj from the child element name of parent; returns false when there is none.
	 */
	public static boolean readProperties(Document doc, String name, Element parent, IXMLPropertyBag obj, int flag) {
		if (obj == null || parent == null) {
			return false;
		}
		Element element = DomHelper.getSingleChildNode(parent, name);
		if (element == null) {
			return false;
		}
		obj.ReadProperties(doc, element, flag);
		return true;
	}

	/**
	 * Reads obj from the child element at index (counting element children from 0) and returns
	 * it; when there is no such child obj is returned unread.
	 */
	public static Object readProperties(Document doc, int index, Element parent, IXMLPropertyBag obj, int flag) {
		LinkedList<Element> children = DomHelper.getChildNodes(parent, null);
		if (index >= 0 && index < children.size()) {
			obj.ReadProperties(doc, children.get(index), flag);
		}
		return obj;
	}

	/**
	 * Creates a c from the child element name of parent, owned by parentObj; null when there is no
	 * such child.
	 */
	public static Object readProperties(Document doc, String name, Element parent, Class<?> c, Object parentObj,
			int flag) {
		Element element = DomHelper.getSingleChildNode(parent, name);
		if (element == null) {
			return null;
		}
		IXMLPropertyBag obj = newItem(c, parentObj);
		obj.ReadProperties(doc, element, flag);
		return obj;
	}

	/**
	 * Appends to list one new c, owned by parentObj, for every child element name of parent.
	 * Returns the number of items read.
	 */
	@SuppressWarnings("unchecked")
	public static <T> int readProperties(Document doc, String name, Element parent, Class<T> c, Object parentObj,
			Collection<T> list, int flag) {
		LinkedList<Element> children = DomHelper.getChildNodes(parent, name);
		for (Element element : children) {
			IXMLPropertyBag obj = newItem(c, parentObj);
			obj.ReadProperties(doc, element, flag);
			list.add((T) obj);
		}
		return children.size();
	}

	private static IXMLPropertyBag newItem(Class<?> c, Object parentObj) {
		Object obj;
		try {
			obj = c.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw BKException.dealEx(e);
		}
		if (obj instanceof XMLPropertyBagBaseObject && parentObj instanceof XMLPropertyBagBaseObject) {
			((XMLPropertyBagBaseObject) obj).setParentItem((XMLPropertyBagBaseObject) parentObj);
		}
		return (IXMLPropertyBag) obj;
	}

	/**
	 * Writes obj into a new child element name of parent; a null obj writes nothing.
	 */
	public static void writeProperties(Document doc, String name, Element parent, IXMLPropertyBag obj, int flag) {
		if (obj == null) {
			return;
		}
		Element element = doc.createElement(name);
		parent.appendChild(element);
		obj.WriteProperties(doc, element, flag);
	}

	/**
	 * Writes each item into its own child element name of parent, in order.
	 */
	public static <T> void writeProperties(Document doc, String name, Element parent, Collection<T> list, int flag) {
		if (list == null) {
			return;
		}
		for (T item : list) {
			writeProperties(doc, name, parent, (IXMLPropertyBag) item, flag);
		}
	}

	// ------------------------------------------------------------------ files

	public static Document readDocument(String fileName) {
		return DomHelper.readDocumentFromFile(fileName);
	}

	private static Element findObjectElement(Document doc, String rootName, String metaName) {
		if (doc == null) {
			return null;
		}
		Element root = doc.getDocumentElement();
		if (root == null) {
			return null;
		}
		if (metaName == null || metaName.equalsIgnoreCase(root.getTagName())) {
			return root;
		}
		if (rootName != null && !rootName.equalsIgnoreCase(root.getTagName())) {
			return null;
		}
		return DomHelper.getSingleChildNode(root, metaName);
	}

	private static boolean readFrom(InputStream in, String rootName, String metaName, Object obj, int flag) {
		Document doc = DomHelper.readDocumentFromStream(in);
		Element element = findObjectElement(doc, rootName, metaName);
		if (element == null) {
			return false;
		}
		((IXMLPropertyBag) obj).ReadProperties(doc, element, flag);
		return true;
	}

	private static Document toDocument(String rootName, String metaName, Object obj, int flag) {
		Document doc = DomHelper.createDocument();
		Element element = doc.createElement(metaName);
		// A root of the object's own name (AllMenus.xml: all/all) is the object's element, as findObjectElement reads it.
		if (rootName == null || rootName.equalsIgnoreCase(metaName)) {
			doc.appendChild(element);
		} else {
			Element root = doc.createElement(rootName);
			doc.appendChild(root);
			root.appendChild(element);
		}
		((IXMLPropertyBag) obj).WriteProperties(doc, element, flag);
		return doc;
	}

	/**
	 * Indented UTF-8 text of the document.
	 */
	private static void writeDocument(Document doc, OutputStream out) {
		try {
			Transformer trans = TransformerFactory.newInstance().newTransformer();
			trans.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			trans.setOutputProperty(OutputKeys.INDENT, "yes");
			trans.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
			trans.transform(new DOMSource(doc), new StreamResult(out));
		} catch (Exception e) {
			throw BKException.dealEx(e);
		}
	}

	/**
	 * Reads obj from the file fileName of the resolver (of kind fileType); returns false when the
	 * file is missing or holds no element metaName.
	 */
	public static boolean readProperties(IFileResolver resolver, String fileName, String rootName, String metaName,
			Object obj, int flag, int fileType) {
		InputStream in = null;
		try {
			in = resolver.getInputStream(fileName, fileType);
			if (in == null) {
				return false;
			}
			return readFrom(in, rootName, metaName, obj, flag);
		} catch (Throwable e) {
			throw BKException.dealEx(e);
		} finally {
			close(in);
		}
	}

	public static boolean writeProperties(IFileResolver resolver, String fileName, String rootName, String metaName,
			IXMLPropertyBag obj, int flag, int fileType) {
		Document doc = toDocument(rootName, metaName, obj, flag);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		writeDocument(doc, out);
		try {
			return resolver.write(fileName, out.toByteArray(), fileType);
		} catch (Throwable e) {
			throw BKException.dealEx(e);
		}
	}

	public static boolean readObject(IFileResolver resolver, String fileName, String rootName, String metaName,
			Object obj, int flag, int fileType) {
		return readProperties(resolver, fileName, rootName, metaName, obj, flag, fileType);
	}

	public static boolean writeObject(IFileResolver resolver, String fileName, String rootName, String metaName,
			Object obj, int flag, int fileType) {
		return writeProperties(resolver, fileName, rootName, metaName, (IXMLPropertyBag) obj, flag, fileType);
	}

	/**
	 * Like readProperties with a resolver, from a file of the local file system.
	 */
	public static boolean readLocalProperties(String fileName, String rootName, String metaName, IXMLPropertyBag obj,
			int flag) {
		File file = new File(fileName);
		if (!file.isFile()) {
			return false;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			return readFrom(in, rootName, metaName, obj, flag);
		} catch (Throwable e) {
			throw BKException.dealEx(e);
		} finally {
			close(in);
		}
	}

	public static boolean writeLocalProperties(String fileName, String rootName, String metaName,
			IXMLPropertyBag obj, int flag) {
		Document doc = toDocument(rootName, metaName, obj, flag);
		File file = new File(fileName);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			writeDocument(doc, out);
			return true;
		} catch (Throwable e) {
			throw BKException.dealEx(e);
		} finally {
			close(out);
		}
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
