/*
 * Builds an XmlNode tree from XML with a Xerces SAX parser, with this object acting as both the
 * content handler and the lexical handler. startElement adds a child and moves the cursor moActive
 * down to it, and endElement moves it back up. Text, comments and CDATA are buffered in fields and
 * attached to the next tag or to a CDATA child node. Grid elements without a VirtualKey get a
 * generated one numbered by counters. Parse state lives in fields, so one instance can run only
 * one parse at a time, and gridIndex keeps counting across every parse the instance runs.
 */
package com.vellelia.myerp.common;

import com.vellelia.myerp.common.io.FileUtil;
import com.vellelia.myerp.exception.BKException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.LinkedHashMap;

import org.apache.xerces.parsers.SAXParser;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.ext.LexicalHandler;
import org.xml.sax.helpers.DefaultHandler;

public class XmlSaxReader extends DefaultHandler implements LexicalHandler {

	/**
	 * Synthetic root with an empty name, created for each document; the document element becomes
	 * its first child.
	 */
	private XmlNode moRoot;

	/**
	 * Cursor to the currently open element; after endDocument it holds the document element that
	 * the parse methods return.
	 */
	private XmlNode moActive;

	/**
	 * Comment markup collected since the last tag, attached to the next start or end tag and then
	 * cleared.
	 */
	private String comment;

	/**
	 * All character text seen since the last tag or comment, including element content, not only
	 * whitespace.
	 */
	private String space;

	private boolean startCDATA = false;

	private boolean endCDATA = false;

	/**
	 * Only startElement changes this, so it is not reset between documents; the four counters
	 * below restart at -1 on each BillMetaUIGrid.
	 */
	private int gridIndex = -1;

	private int fixRowIndex;

	private int subTotalIndex;

	private int dataRowIndex;

	private int columnIndex;

	@Override
	public void startDocument() throws SAXException {
		moRoot = new XmlNode("");
		moActive = moRoot;
	}

	@Override
	public void endDocument() throws SAXException {
		// Returns the document element rather than the empty synthetic root, with its parent link
		// cleared; a null first node is left as is.
		moActive = moRoot.getFirstNode();
		if (moActive != null)
			moActive.setParentNode(null);
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		// An insertion-ordered map keyed by qualified name keeps the attributes in source order.
		LinkedHashMap<String, String> attValue = new LinkedHashMap<String, String>();
		int lenAtt = attributes.getLength();
		for (int i = 0; i < lenAtt; i++) {
			String name = attributes.getQName(i);
			String value = attributes.getValue(i);
			attValue.put(name, value);
		}

		// addChild returns the new node, which becomes the cursor until the matching endElement
		// pops back to the parent.
		moActive = moActive.addChild(qName);

		if (!StringUtil.isBlankOrNull(space))
			moActive.setStartSpace(space);
		if (!StringUtil.isBlankOrNull(comment)) {
			moActive.setStartComment(comment);
			comment = "";
		}
		// Restarts the child numbering for each grid, so the first column of every grid gets
		// _GridColumnVirtualKey_0.
		if (qName.equalsIgnoreCase("BillMetaUIGrid")) {
			fixRowIndex = -1;
			subTotalIndex = -1;
			columnIndex = -1;
			dataRowIndex = -1;
		}
		// Keys are generated only when XmlUtil.useVirtualKeyNode accepts the name and the element
		// has no non-blank VirtualKey; for example, the second grid without one gets
		// _GridVirtualKey_1, and every expand row gets the fixed key _ExpandRowVirtualKey_0.
		if (XmlUtil.useVirtualKeyNode(qName) && StringUtil.isBlankOrNull(attValue.get("VirtualKey"))) {
			if (qName.equalsIgnoreCase("BillMetaUIGrid")) {
				gridIndex++;
				attValue.put("VirtualKey", "_GridVirtualKey_" + gridIndex);
			} else if (qName.equalsIgnoreCase("BillMetaUIGridFixRow")) {
				fixRowIndex++;
				attValue.put("VirtualKey", "_FixRowVirtualKey_" + fixRowIndex);
			} else if (qName.equalsIgnoreCase("BillMetaSubtotal")) {
				subTotalIndex++;
				attValue.put("VirtualKey", "_SubTotalVirtualKey_" + subTotalIndex);
			} else if (qName.equalsIgnoreCase("BillMetaUIGridExpandRow")) {
				attValue.put("VirtualKey", "_ExpandRowVirtualKey_0");
			} else if (qName.equalsIgnoreCase("BillMetaUIGridColumn")) {
				columnIndex++;
				attValue.put("VirtualKey", "_GridColumnVirtualKey_" + columnIndex);
			} else if (qName.equalsIgnoreCase("BillMetaUIGridDataRow")) {
				dataRowIndex++;
				attValue.put("VirtualKey", "_DataRowVirtualKey_" + dataRowIndex);
			}
		}
		moActive.setAttributes(attValue);

		// Clears the text buffer so that the text after this start tag is collected on its own.
		space = "";
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (!StringUtil.isBlankOrNull(comment)) {
			moActive.setEndComment(comment);
			comment = "";
		}
		// The text since the previous tag, such as a leaf's content, is stored as the closing
		// element's end space; after a CDATA section it is dropped because it already went into
		// the CDATA node's Value.
		if (!StringUtil.isBlankOrNull(space)) {
			if (endCDATA)
				space = "";
			moActive.setEndSpace(space);
		}
		if (endCDATA) {
			startCDATA = false;
			endCDATA = false;
		}

		// 回溯到父节点
		moActive = moActive.popup();

		// Reset so that text after this end tag is not added to the next tag.
		space = "";
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		// SAX may deliver one run of text in several chunks, so each chunk is appended rather than
		// assigned.
		space = space + new String(ch, start, length);
		if (startCDATA) {
			// Inside a CDATA section the chunk is also appended to the Value attribute of the
			// CDATA child that startCDATA created.
			XmlNode cdataNode = moActive.getSubNode("CDATA");
			cdataNode.setAttribute("Value", cdataNode.getAttributeValue("Value") + new String(ch, start, length));
		}
	}

	@Override
	public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
	}

	public XmlNode createNodeByString(String sXml) {
		try {
			// A new parser is created for each call, but it reports into this instance's fields.
			SAXParser saxParser = new SAXParser();
			saxParser.setContentHandler(this);

			// 注册词法分析处理器,用于处理注释
			saxParser.setProperty("http://xml.org/sax/properties/lexical-handler", this);
			// 禁止加载外部实体
			saxParser.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxParser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			saxParser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

			// The string is encoded as UTF-8 bytes, so the parser reads it as a byte stream.
			InputStream in = new ByteArrayInputStream((sXml.getBytes("UTF-8")));

			saxParser.parse(new InputSource(in));

		} catch (Exception e) {
			// Any parse or setup failure is rethrown as a BKException that carries the input text.
			throw new BKException(sXml + "解析错误,请检查格式.", e);
		}

		return moActive;
	}

	public XmlNode getRootXmlNode(String filePath) {
		try {
			SAXParser saxParser = new SAXParser();
			saxParser.setContentHandler(this);

			// 注册词法分析处理器,用于处理注释
			saxParser.setProperty("http://xml.org/sax/properties/lexical-handler", this);
			// 禁止加载外部实体
			saxParser.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxParser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			saxParser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			// The file is read into a string as UTF-8 and then re-encoded as UTF-8 bytes for the
			// parser.
			String fileStr = FileUtil.File2String(filePath, "UTF-8");
			InputStream in = new ByteArrayInputStream((fileStr.getBytes("UTF-8")));

			saxParser.parse(new InputSource(in));

		} catch (Exception e) {
			throw new BKException("xml文件" + filePath + "解析错误,请检查文件格式.", e);
		}

		return moActive;
	}

	public XmlNode getRootXmlNode(InputStream in) {
		try {
			SAXParser saxParser = new SAXParser();
			saxParser.setContentHandler(this);
			saxParser.setProperty("http://xml.org/sax/properties/lexical-handler", this);
			// 禁止加载外部实体
			saxParser.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxParser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			saxParser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

			saxParser.parse(new InputSource(in));

		} catch (Exception e) {
			throw new BKException("xml 解析错误,请检查文件格式.", e);
		}

		return moActive;
	}

	/**
	 * Parses the file and serialises the resulting tree back to text with getStream.
	 */
	public String xml2Str(String filePath) {
		XmlNode xmlRoot = getRootXmlNode(filePath);
		String stream = xmlRoot.getStream();
		return stream;
	}

	public static void main(String[] args) {
		String filename = "D:\\Company\\Map_1_5_Config\\Module\\SCM\\Bill\\Dictionary_DepartMent.xml";
		XmlSaxReader xmlLoad = new XmlSaxReader();
		XmlNode xmlRoot = xmlLoad.getRootXmlNode(filename);
		String str = xmlRoot.getStream();

		System.out.println(str);
	}

	@Override
	public void comment(char[] ch, int start, int length) throws SAXException {
		if (comment == null)
			comment = "";
		String temp = new String(ch, start, length);
		// Non-blank comment text is wrapped in comment markers and prefixed by any text buffered
		// since the last tag; blank comment text is appended as is, without markers.
		if (!StringUtil.isBlankOrNull(temp)) {
			temp = "<!--" + temp + "-->";
			if (!StringUtil.isBlankOrNull(space))
				temp = space + temp;
		}
		// Consecutive comments are concatenated until a tag consumes them.
		comment = comment + temp;
		// The buffered text now belongs to the comment, so it is cleared to avoid attaching it
		// twice.
		space = "";
	}

	@Override
	public void endCDATA() throws SAXException {
		// Stops CDATA collection and marks the end; endElement resets both CDATA flags.
		startCDATA = false;
		endCDATA = true;

	}

	@Override
	public void endDTD() throws SAXException {

	}

	@Override
	public void endEntity(String name) throws SAXException {

	}

	@Override
	public void startCDATA() throws SAXException {
		startCDATA = true;
		// The section becomes a child named CDATA, flagged as CDATA, and characters fills its
		// Value while startCDATA is true.
		moActive.addChild("CDATA");
		moActive.getSubNode("CDATA").isCDATA = true;
	}

	@Override
	public void startDTD(String name, String publicId, String systemId) throws SAXException {

	}

	@Override
	public void startEntity(String name) throws SAXException {

	}
}
