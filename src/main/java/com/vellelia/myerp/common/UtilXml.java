/*
 * Converts XML between text, bytes, files and W3C DOM trees, and pretty-prints XML text through
 * dom4j. Most parsers come from one shared DocumentBuilderFactory, set once to be namespace aware,
 * to drop ignorable whitespace and to refuse external entities and DTDs. The two getDomNode
 * overloads build their own factory on each call instead. Each serialization makes a fresh
 * identity Transformer from the shared TransformerFactory. Failures are rethrown either wrapped in
 * RuntimeException or through BKException.dealEx, depending on the method.
 */
package com.vellelia.myerp.common;

import com.vellelia.myerp.common.io.CloseUtil;
import com.vellelia.myerp.exception.BKException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class UtilXml {

	public static boolean runInUI = false;

	/**
	 * The JVM runs this static initializer once, on first use of a field, so the factories are
	 * configured only when first needed, and class initialization makes that setup thread safe.
	 */
	private static class Holder {
		static DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		static TransformerFactory transformerFactory;
		static {
			factory.setNamespaceAware(true);
			factory.setIgnoringElementContentWhitespace(true);
			disableExternalEntities(factory);
			transformerFactory = TransformerFactory.newInstance();
		}
	}

	// 禁止解析外部实体和外部DTD
	private static void disableExternalEntities(DocumentBuilderFactory df) {
		// All three features share one try, so if the factory rejects one, the features after it
		// are not set and keep their defaults.
		try {
			df.setFeature("http://xml.org/sax/features/external-general-entities", false);
			df.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			df.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (ParserConfigurationException e) {
			// 解析器不支持这些特性时保持默认设置
		}
	}

	/**
	 * Uses a new factory that, unlike the shared one, is not namespace aware. Any failure,
	 * including a null argument reaching the StringReader, is wrapped with the whole input text in
	 * the message.
	 */
	public static Node getDomNode(String xmlText) throws Throwable {
		DocumentBuilderFactory df = DocumentBuilderFactory.newInstance();
		disableExternalEntities(df);
		try {
			DocumentBuilder db = df.newDocumentBuilder();
			return db.parse(new InputSource(new StringReader(xmlText)));
		} catch (Throwable e) {
			throw new RuntimeException("获取xml节点错误:" + xmlText, e);
		}
	}

	/**
	 * A null array yields null rather than an exception. The parser reads raw bytes, so it takes
	 * the encoding from the XML itself, while the error text decodes the bytes with the platform
	 * default charset.
	 */
	public static Node getDomNode(byte[] xmlBytes) throws Throwable {
		if (xmlBytes == null) {
			return null;
		}
		DocumentBuilderFactory df = DocumentBuilderFactory.newInstance();
		disableExternalEntities(df);
		try {
			DocumentBuilder db = df.newDocumentBuilder();
			return db.parse(new InputSource(new ByteArrayInputStream(xmlBytes)));
		} catch (Throwable e) {
			throw new RuntimeException("获取xml节点错误:" + new String(xmlBytes), e);
		}
	}

	/**
	 * Null input returns null; other failures go through BKException.dealEx, whose result is
	 * thrown.
	 */
	public static Document XmlByte2Document(byte[] bytes) {
		if (bytes == null) {
			return null;
		}
		try {
			DocumentBuilder builder = Holder.factory.newDocumentBuilder();
			InputStream in = new ByteArrayInputStream(bytes);
			Document document = builder.parse(in);
			return document;
		} catch (Throwable e) {
			throw BKException.dealEx(e);
		}
	}

	/**
	 * The text is encoded to UTF-8 bytes before parsing. Parse errors propagate unwrapped, and the
	 * stream is closed in every case.
	 */
	public static Document XmlString2Document(String xmlData) throws Throwable {
		InputStream is = null;
		try {
			is = new ByteArrayInputStream(xmlData.getBytes("UTF-8"));
			DocumentBuilder builder = Holder.factory.newDocumentBuilder();
			return builder.parse(is);
		} finally {
			CloseUtil.close(is);
		}
	}

	/**
	 * An identity transform copies the DOM into the byte stream. A configuration failure is
	 * wrapped in RuntimeException, and a transform failure goes through BKException.dealEx.
	 */
	public static byte[] Document2XmlBtye(Document doc) {
		Transformer trans = null;
		try {
			trans = Holder.transformerFactory.newTransformer();
		} catch (TransformerConfigurationException te) {
			throw new RuntimeException(te);
		}
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		try {
			trans.transform(new DOMSource(doc), new StreamResult(os));
			return os.toByteArray();
		} catch (Throwable ex) {
			throw BKException.dealEx(ex);
		}
		finally {
			CloseUtil.close(os);
		}
		
	}

	public static Element XmlByte2Element(byte[] bytes) {

		Document document = XmlByte2Document(bytes);
		return document.getDocumentElement();
	}

	public static Element XmlFile2Element(String xmlfilename) {
		Document document = xmlFile2Document(xmlfilename);
		return document.getDocumentElement();
	}

	/**
	 * The file is decoded as UTF-8 through a Reader, so the parser receives characters and the
	 * encoding named in the file's declaration is not used for decoding.
	 */
	public static Document xmlFile2Document(String xmlfilename) {
		try {
			DocumentBuilder builder = Holder.factory.newDocumentBuilder();
			Document document = builder
					.parse(new InputSource(new InputStreamReader(
							new FileInputStream(xmlfilename), "UTF-8")));
			return document;
		} catch (Throwable e) {
			throw BKException.dealEx(e);
		}
	}

	/**
	 * Serializes only this element's subtree. The bytes are decoded as UTF-8, the standard
	 * transformer's default output encoding.
	 */
	public static String node2str(Element elem) {
		try {
			Transformer transformer = Holder.transformerFactory
					.newTransformer();
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			transformer.transform(new DOMSource(elem), new StreamResult(
					byteStream));
			String content = byteStream.toString("UTF-8");
			return content;
		} catch (Throwable e) {
			throw BKException.dealEx(e);
		}
	}

	/**
	 * Re-parses with dom4j with the same entity and DTD features off, then writes with tab indents
	 * and CRLF line breaks. Failures become a RuntimeException carrying the input text. The result
	 * is read after finally, because closing a StringWriter leaves its content intact.
	 */
	public static String formatXml(String xml) {
		StringReader in = null;
		StringWriter out = null;
		try {
			SAXReader reader = new SAXReader();
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			// 注释：创建一个串的字符输入流
			in = new StringReader(xml);
			org.dom4j.Document doc = reader.read(in);
			// 注释：创建输出格式
			OutputFormat format = OutputFormat.createPrettyPrint();
			format.setIndent(true); // 设置是否缩进
			format.setIndent("\t"); // 以制表符实现缩进
			format.setNewlines(true); // 设置是否换行
			format.setLineSeparator("\r\n");
			out = new StringWriter();
			XMLWriter writer = new XMLWriter(out, format);
			writer.write(doc);
		} catch (Throwable e) {
			throw new RuntimeException("Xml字符串" + xml + "格式化失败", e);
		} finally {
			CloseUtil.close(in);
			CloseUtil.close(out);
		}
		return out.toString();
	}

	/**
	 * Demo entry point that prints a formatted sample role document.
	 */
	public static void main(String[] args) {
		System.out
				.println(formatXml("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n"
						+ "<Roles>"
						+ "<Role Code=\"ADMIN\" ForeignName=\"Administrator\" ForeignNotes=\"\" Name=\"系统管理员\" NodeType=\"0\" Notes=\"\" Status=\"1\"><GP_OptRoles>"
						+ "<GP_OptRole Operator=\"ADMINISTRATOR\"/></GP_OptRoles></Role></Roles>"));
	}

	public static Document createDocument() {
		return createDocumentBuilder().newDocument();
	}

	public static DocumentBuilder createDocumentBuilder() {
		try {
			return Holder.factory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Unlike the String overload, this passes the File itself, so the parser detects the encoding
	 * from the file's bytes and declaration.
	 */
	public static Document xmlFile2Document(File xmlfile) {
		try {
			DocumentBuilder builder = Holder.factory.newDocumentBuilder();
			Document document = builder.parse(xmlfile);
			return document;
		} catch (Throwable e) {
			throw BKException.dealEx(e);
		}
	}

}
