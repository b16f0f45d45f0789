/*
 * Holds an XML element tree in memory and writes it back out as text. Each node keeps its name,
 * its attributes in insertion order, an ordered child list and a link to its parent.
 * addChild(String) returns the new child so a builder can descend, and popup returns the parent so
 * it can climb back. Most lookups compare names ignoring case and scan the direct children before
 * descending. getStream serializes recursively, deriving each node's indentation from its parent's
 * and storing it in the node. clone copies a subtree by serializing it and parsing the text back
 * with XmlSaxReader.
 */
package com.vellelia.myerp.common;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class XmlNode {

	/**
	 * 节点名
	 */
	private String _nodeName;

	/**
	 * 所有子节点
	 */
	private ArrayList<XmlNode> _aoSubNodes;

	/**
	 * 属性列表
	 */
	private LinkedHashMap<String, String> _attributs;

	/**
	 * 当前系节点的父节点
	 */
	private XmlNode _parentNode;
	
	/**
	 * Text written before the opening tag; when it is blank at serialization time, it is set to
	 * the parent's start space plus a tab and kept, so the first getStream call fixes it.
	 */
	private String _startSpace;
	
	private String _endSpace;
	
	/**
	 * Raw text written ahead of the node's own output, followed by a newline only on a node
	 * without a parent.
	 */
	private String _startComment;
	
	/**
	 * Written after the children and before the closing tag; a non-blank value stops the node from
	 * self-closing.
	 */
	private String _endComment;

	/**
	 * When true, the node writes no tag of its own, only its Value attribute inside a CDATA
	 * section.
	 */
	public boolean isCDATA;

	/**
	 * The four whitespace and comment strings start empty, so getStream treats them as blank and
	 * derives the indentation.
	 */
	public XmlNode(String nodeName) {
		_nodeName = nodeName;
		_aoSubNodes = new ArrayList<XmlNode>();
		_attributs = new LinkedHashMap<String, String>();
		_startSpace = "";
		_endSpace = "";
		_startComment = "";
		_endComment = "";
	}

	/**
	 * jump into the new child node
	 * 
	 * @param nodeName
	 * @return
	 */
	public XmlNode addChild(String nodeName) {
		XmlNode oRet = new XmlNode(nodeName);
		oRet._parentNode = this;
		_aoSubNodes.add(oRet);
		return oRet;
	}

	/**
	 * add a new child, not jump
	 * 
	 * @param node
	 */
	public void addChild(XmlNode node) {
		// Only the parent link and this list change; the node stays in any list it was already in.
		node._parentNode = this;
		_aoSubNodes.add(node);
	}

	public void addChild(int index, XmlNode node) {
		node._parentNode = this;
		// Inserts at index and shifts later children; ArrayList throws IndexOutOfBoundsException
		// for an index below zero or above the child count.
		_aoSubNodes.add(index, node);
	}

	public void removeChild(String nodeName, String attName, String attValue) {
		// Only the first child that matches both name and attribute is removed.
		int index = getChildIndex(nodeName, attName, attValue);
		if (index >= 0) {
			_aoSubNodes.remove(index);
		}
	}

	public void removeChild(XmlNode childNode) {
		// XmlNode does not override equals, so this removes the first entry that is this very
		// object; the removed node keeps its parent link.
		_aoSubNodes.remove(childNode);
	}

	public void removeAllChild() {
		_aoSubNodes.clear();
	}

	private int getChildIndex(String nodeName, String attName, String attValue) {
		for (int index = 0; index < _aoSubNodes.size(); index++) {
			XmlNode subNode = _aoSubNodes.get(index);
			// Names and values compare ignoring case; getAttributeValue gives "" for a missing
			// attribute, so an attValue of "" also matches children that lack attName.
			if (subNode.getNodeName().equalsIgnoreCase(nodeName)
					&& subNode.getAttributeValue(attName).equalsIgnoreCase(
							attValue)) {
				return index;
			}
		}
		return -1;
	}

	public int getChildIndex(String nodeName) {
		for (int index = 0; index < _aoSubNodes.size(); index++) {
			XmlNode subNode = _aoSubNodes.get(index);
			if (subNode.getNodeName().equalsIgnoreCase(nodeName)) {
				return index;
			}
		}
		return -1;
	}

	public int getChildIndex(String attName, String attValue) {
		for (int index = 0; index < _aoSubNodes.size(); index++) {
			XmlNode subNode = _aoSubNodes.get(index);
			if (subNode.getAttributeValue(attName).equalsIgnoreCase(attValue)) {
				return index;
			}
		}
		return -1;
	}

	/**
	 * jump into parent layer
	 */
	public XmlNode popup() {
		return _parentNode;
	}

	public Object getAttributeValue(String name, Object defaultValue) {
		// Returns the stored value even when the key maps to null; defaultValue is used only when
		// the key is absent.
		if (_attributs.containsKey(name)) {
			return _attributs.get(name);
		}
		return defaultValue;
	}

	public String getAttributeValue(String name) {
		if (_attributs.containsKey(name)) {
			return _attributs.get(name);
		} else {
			return "";
		}
	}
	
	public boolean hasAtrribute(String name) {
		return _attributs.containsKey(name);
	}

	public String getStream() {
		StringBuffer s = new StringBuffer();
		// Only a node without a parent writes the XML declaration, so a subtree serialized on its
		// own starts at its tag.
		if (_parentNode == null) {
			s.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		}
		
		if (!StringUtil.isBlankOrNull(_startComment)) {
			s.append(_startComment);
			if (_parentNode == null) {
				s.append("\n");
			}
		}
		
		// Indentation deepens by one tab per level, e.g. a root with "" gives its children "\t"
		// and its grandchildren "\t\t".
		if (StringUtil.isBlankOrNull(_startSpace) && _parentNode != null) {
			_startSpace = _parentNode.getStartSpace() + "\t";
		}
		
		if (!isCDATA) {
			s.append(_startSpace).append("<").append(_nodeName);  
			
			Iterator<String>it = _attributs.keySet().iterator();
	        while(it.hasNext()){
	        	String key = it.next();
	        	// VirtualKey is left out of the text for the seven node names isVirtalKey lists,
	        	// though it stays in the map for lookups.
	        	if (isVirtalKey(key)) {
	        		continue;
		        }
	        	String value = _attributs.get(key);
				// The & is replaced first so the ampersands added by the later entities are not
				// escaped again, e.g. a<b becomes a&lt;b.
				value = StringUtil.replaceAll(value, "&", "&amp;");
				value = StringUtil.replaceAll(value, "<", "&lt;");
				value = StringUtil.replaceAll(value, ">", "&gt;");
				value = StringUtil.replaceAll(value, "'", "&apos;");
				value = StringUtil.replaceAll(value, "\"", "&quot;");
	        	if (null != value) {
	        		s.append(" ").append(key).append("=\"").append(value).append("\"");
	        	}
	        }

			int nodesLength = _aoSubNodes.size(); 
			// No children and no end comment give a self-closing tag, e.g. <Item Id="1"/>.
			if (nodesLength == 0 && StringUtil.isBlankOrNull(_endComment)) {
				s.append("/>");
			} else {
				s.append(">");
			}

			for (int index = 0; index < _aoSubNodes.size(); index++) {
				
				XmlNode subNode = _aoSubNodes.get(index);
				s.append(subNode.getStream());
			}	
			
			if (!StringUtil.isBlankOrNull(_endComment)) {
				s.append(_endComment);
			}
		
			if (StringUtil.isBlankOrNull(_endSpace) && _parentNode != null) {
				_endSpace = _parentNode.getStartSpace() + "\t";
			}
			
			boolean subIsCDATA = false;
			// When the only child is a CDATA node, the closing tag follows it without indentation,
			// giving <Script><![CDATA[x]]></Script>.
			if (_aoSubNodes.size() == 1) {
				subIsCDATA = _aoSubNodes.get(0).isCDATA;
			}
			if (subIsCDATA) {
				s.append("</").append(_nodeName).append(">");
			} else if (nodesLength > 0 || !StringUtil.isBlankOrNull(_endComment)) {
				s.append(_endSpace).append("</").append(_nodeName).append(">");
			}
		} else {
			
			if (StringUtil.isBlankOrNull(_endSpace) && _parentNode != null) {
				_endSpace = _parentNode.getStartSpace() + "\t";
			}
			
			String cdataValue = "";
			// A blank or missing Value writes nothing for a CDATA node.
			if (!StringUtil.isBlankOrNull(_attributs.get("Value"))) {
				cdataValue = "<![CDATA[" + _attributs.get("Value")
						+ "]]>";
			}

			s.append(cdataValue);

		}
		return s.toString();

	}

	public XmlNode getFirstNode() {
		// Throws IndexOutOfBoundsException when the node has no children.
		return _aoSubNodes.get(0);
	}

	public ArrayList<XmlNode> getSubNodes(String nodeName) {
		return getSubNodes(nodeName, false);
	}

	public ArrayList<XmlNode> getSubNodes(String nodeName, boolean deep) {
		ArrayList<XmlNode> oRet = new ArrayList<XmlNode>();

		XmlNode subNode;

		for (int index = 0; index < _aoSubNodes.size(); index++) {
			subNode = _aoSubNodes.get(index);
			if (subNode._nodeName.equalsIgnoreCase(nodeName)) {
				oRet.add(subNode);
			}
		}
		// Direct matches are listed before any deeper ones, e.g. children B1 (holding B3) and B2
		// yield B1, B2, B3.
		if (deep && _aoSubNodes.size() > 0) {
			for (int index = 0; index < _aoSubNodes.size(); index++) {
				subNode = _aoSubNodes.get(index);
				ArrayList<XmlNode> oSubRet = subNode.getSubNodes(nodeName, deep);
				oRet.addAll(oSubRet);
			}
		}
		return oRet;
	}

	public XmlNode getSubNode(String nodeName) {
		return getSubNode(nodeName, false);
	}

	public XmlNode getSubNode(String nodeName, boolean deep) {
		XmlNode subNode;
		for (int index = 0; index < _aoSubNodes.size(); index++) {
			subNode = _aoSubNodes.get(index);
			if (subNode.getNodeName().equalsIgnoreCase(nodeName)) {
				return subNode;
			}
		}
		// Each level checks all of its direct children before descending, and the descent returns
		// the first match in child order.
		if (deep) {
			for (int index = 0; index < _aoSubNodes.size(); index++) {
				subNode = _aoSubNodes.get(index);
				XmlNode ret = subNode.getSubNode(nodeName, deep);
				if (ret != null) {
					return ret;
				}
			}
		}
		return null;
	}

	public XmlNode getSubNode(String nodeName, String attName, String attValue) {
		return getSubNode(nodeName, attName, attValue, false);
	}

	public XmlNode getSubNode(String nodeName, String attName, String attValue,
			boolean deep) {
		XmlNode subNode;
		for (int index = 0; index < _aoSubNodes.size(); index++) {
			subNode = _aoSubNodes.get(index);
			if (subNode._nodeName.equalsIgnoreCase(nodeName)) {
				HashMap<String, String> attri = subNode._attributs;
				// A name match with no attributes at all is returned whatever attName and attValue
				// are; otherwise attName must be present and equal attValue ignoring case.
				if(attri.size() == 0) {
					return subNode;
				}if (attri == null || attri.get(attName) == null) {
					continue;
				} else if (attri.get(attName).equalsIgnoreCase(attValue)) {
					return subNode;
				}
			}
		}
		if (deep && _aoSubNodes.size() > 0) {
			for (int index = 0; index < _aoSubNodes.size(); index++) {
				subNode = _aoSubNodes.get(index);
				XmlNode ret = subNode.getSubNode(nodeName, attName, attValue,
						deep);
				if (ret != null) {
					return ret;
				}
			}
		} else {
			return null;
		}
		return null;
	}

	/**
	 * 在第一层次找到名称和一个属性都匹配的节点
	 * 
	 * @param nodeName
	 * @param attName
	 * @param attValue
	 * @return
	 */
	public XmlNode getChildNode(String nodeName, String attName, String attValue) {
		XmlNode subNode;
		for (int index = 0; index < _aoSubNodes.size(); index++) {
			subNode = _aoSubNodes.get(index);
			// Unlike getSubNode, names and values compare case-sensitively, and a child with no
			// attributes is skipped rather than returned.
			if (subNode._nodeName.equals(nodeName)) {
				HashMap<String, String> attri = subNode._attributs;
				if(attri.size() == 0) {
					continue;
				}if (attri == null || attri.get(attName) == null) {
					continue;
				} else if (attri.get(attName).equals(attValue)) {
					return subNode;
				}
			}

		}
		return null;
	}

	public int getChildLength() {
		return _aoSubNodes.size();
	}

	public int getAttributeLength() {
		// setAttributes can leave the map null, which this check covers.
		if (_attributs == null) {
			return 0;
		}
		return _attributs.size();
	}

	public String getNodeName() {
		return _nodeName;
	}

	public void setNodeName(String nodeName) {
		this._nodeName = nodeName;
	}

	public ArrayList<XmlNode> getSubNodes() {
		// Returns the live list, so changes made through it alter this node.
		return _aoSubNodes;
	}

	public void setSubNodes(ArrayList<XmlNode> subNodes) {
		// The new children's parent links are left as they were.
		this._aoSubNodes = subNodes;
	}

	public LinkedHashMap<String, String> getAttributes() {
		// Returns the live map, so edits to it change what getStream writes.
		return _attributs;
	}

	public void setAttributes(LinkedHashMap<String, String> aAttri) {
		this._attributs = aAttri;
	}
	
	public void setAttribute(String name, String value) {
		this._attributs.put(name, value);
	}
	
	public void removeAttribute(String name) {
		this._attributs.remove(name);
	}

	public XmlNode getParentNode() {
		return _parentNode;
	}

	public void setParentNode(XmlNode parentNode) {
		this._parentNode = parentNode;
	}

	public String getStartComment() {
		return _startComment;
	}

	public void setStartComment(String comment) {
		_startComment = comment;
	}
	
	public String getEndComment() {
		return _endComment;
	}

	public void setEndComment(String comment) {
		_endComment = comment;
	}

	public String getStartSpace() {
		return _startSpace;
	}

	public void setStartSpace(String startSpace) {
		_startSpace = startSpace;
	}

	public String getEndSpace() {
		return _endSpace;
	}

	public void setEndSpace(String endSpace) {
		_endSpace = endSpace;
	}
	
	public boolean isVirtalKey(String attName) {
		return (_nodeName.equalsIgnoreCase("BillMetaUIGrid")
				|| _nodeName.equalsIgnoreCase("BillMetaUIGridFixRow")
				|| _nodeName.equalsIgnoreCase("BillMetaSubtotal")
				|| _nodeName.equalsIgnoreCase("BillMetaUIGridExpandRow")
				|| _nodeName.equalsIgnoreCase("BillMetaUIGridRow")
				|| _nodeName.equalsIgnoreCase("BillMetaUIGridColumn")
				|| _nodeName.equalsIgnoreCase("BillMetaUIGridDataRow")) &&  attName.equalsIgnoreCase("VirtualKey");
	}
	
	@Override
	public String toString() {
		return getStream();
	}
	
	@Override
	public XmlNode clone() {
		// deep copy by serializing to XML and parsing it back
		XmlNode xmlNode = null;
		try {
	        // Serializing here also stores derived indentation on this subtree, the same as any
	        // getStream call.
	        String sXml = (this.getStream());
	        
	        InputStream is = new ByteArrayInputStream(sXml.getBytes("UTF-8"));
	        XmlSaxReader xmlReader = new XmlSaxReader();
	        xmlNode = xmlReader.getRootXmlNode(is);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
        return xmlNode;
	}
}
