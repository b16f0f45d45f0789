/*
 * Copies a W3cElement tree into a dom4j document and writes it as pretty-printed XML bytes,
 * indented with tabs and with CRLF line breaks. toBytes creates the root element, then
 * transElement recurses down the tree. For each element it copies the attributes first, then the
 * child elements and CDATA sections, in source order. When AttrSortConfig has an entry for the
 * element's tag, the attributes are reordered by it; otherwise they keep the order the DOM
 * returns.
 */
package com.vellelia.myerp.common.domformat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

public class DomAttributeSortPersist {
	private AttrSortConfig _config = null;
	public DomAttributeSortPersist(AttrSortConfig config) {
		this._config = config;
	}

	/**
	 * Returns null instead of throwing if writing fails with an IOException.
	 */
	public byte[] toBytes(W3cDocument document) {
		Document resultDocument = DocumentHelper.createDocument();
		W3cElement root = document.getDocumentElement();
		Element resultElement = resultDocument.addElement(root.getTagName());
		this.transElement(resultDocument, resultElement, root);
		// 输出为字节数组
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			OutputFormat format = OutputFormat
					.createPrettyPrint();
			format.setIndent(true);
			format.setIndent("\t");
			format.setNewlines(true);
			format.setLineSeparator("\r\n");
			XMLWriter writer = new XMLWriter(out, format);
			writer.write(resultDocument);
			out.flush();
			byte[] bs = out.toByteArray();
			out.close();
			return bs;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Attributes listed in the entry come first, in their configured order; unlisted attributes
	 * follow, sorted alphabetically by name. Example: with config order [id, name], attributes b,
	 * name, a, id sort to id, name, a, b.
	 */
	class AttrComparator implements Comparator<W3cAttribute>{
		private AttrSortEntry _entry = null;
		private AttrComparator(AttrSortEntry entry){
			this._entry = entry;
		}
		@Override
		public int compare(W3cAttribute o1, W3cAttribute o2) {
			Integer index1 = _entry.getAttrIndex(o1.getNodeName());
			Integer index2 = _entry.getAttrIndex(o2.getNodeName());
			if(index1 != null && index2 != null){
				return index1.compareTo(index2);
			}else if(index1 == null && index2 == null){
				return o1.getNodeName().compareTo(o2.getNodeName());
			}else if(index1 != null && index2 == null){
				return -1;
			}else {
				return 1;
			}
		}
	}
	private void transElement(Document document, Element targetElement,
			W3cElement sourceElement) {
		// 处理属性
		ArrayList<W3cAttribute> attrs = sourceElement.getAttributes();
		W3cAttribute attr = null;
		if (attrs != null) {
			String tagName = sourceElement.getTagName();
			AttrSortEntry entry = _config.getEntry(tagName);
			if(entry != null){
				// The sort only rearranges the list that getAttributes builds for this call, so
				// the source DOM keeps its own attribute order.
				Collections.sort(attrs, new AttrComparator(entry));
			}
			Iterator<W3cAttribute> itAttr = attrs.iterator();
			while (itAttr.hasNext()) {
				attr = itAttr.next();
				targetElement.addAttribute(attr.getNodeName(),
						attr.getNodeValue());
			}
		}
		// 处理子节点
		LinkedList<W3cElement> childNodes = sourceElement.getChildNodes();
		if (childNodes != null) {
			Iterator<W3cElement> itChild = childNodes.iterator();
			W3cElement sourceChildElement = null;
			String tagName = null;
			while (itChild.hasNext()) {
				sourceChildElement = itChild.next();
				tagName = sourceChildElement.getTagName();
				// getChildNodes keeps only elements and CDATA sections, so plain text and comments
				// in the source do not appear in the output.
				if (sourceChildElement.isCDATA()) {
					String text = sourceChildElement.getText();
					targetElement.addCDATA(text);
				} else {
					Element resultChildElement = targetElement
							.addElement(tagName);
					this.transElement(document, resultChildElement,
							sourceChildElement);
				}
			}// end while
		}// end if
	}
}
