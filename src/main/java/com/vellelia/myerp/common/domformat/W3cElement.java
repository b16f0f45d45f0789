/*
 * Wraps a W3C DOM node to expose only what the attribute-sorting writer reads: the tag name,
 * element and CDATA children, the attributes, and the text. Each call to getChildNodes or
 * getAttributes builds a new list, and returns null rather than an empty list when the node has no
 * children or no attributes.
 */
package com.vellelia.myerp.common.domformat;

import java.util.ArrayList;
import java.util.LinkedList;

import org.w3c.dom.CDATASection;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class W3cElement {
	private Node node = null;
	public W3cElement(Node initNode){
		this.node = initNode;
	}
	/** 获取标签名 */
	public String getTagName() {
		return node.getNodeName();
	}
	/** 获取子列表 */
	public LinkedList<W3cElement> getChildNodes() {
		LinkedList<W3cElement> resultChildNodes = null;
		NodeList childNodes = this.node.getChildNodes();
		int length = childNodes.getLength();
		// A node whose children are all text or comments gets an empty list, not null.
		if(length > 0){
			resultChildNodes = new LinkedList<W3cElement>();
			Node node = null;
			for(int i=0; i<length;i++){
				node = childNodes.item(i);
				if(node instanceof Element){
					resultChildNodes.add(new W3cElement(node));
				}else if(node instanceof CDATASection){
				    resultChildNodes.add(new W3cElement(node));
				}
			} // end for
		}// end if
		return resultChildNodes;
	}
	/** 获取属性列表 */
	public ArrayList<W3cAttribute> getAttributes() {
		ArrayList<W3cAttribute> resultAttributes = null;
		NamedNodeMap attrs = this.node.getAttributes();
		// DOM returns null attributes for non-element nodes, such as a CDATA section.
		if(attrs != null) {
			int length = attrs.getLength();
			if(length>0){
				resultAttributes = new ArrayList<W3cAttribute>();
				for( int i=0; i<length; i++){
					Node att = attrs.item(i);
					resultAttributes.add(new W3cAttribute(att));
				}
			}// end if
		}//end if
		return resultAttributes;
	}
	/** 是否是CDATA */
	public boolean isCDATA() {
		return node instanceof CDATASection;
	}
	/** 获取文本内容 */
	public String getText() {
		return node.getTextContent();
	}
}
