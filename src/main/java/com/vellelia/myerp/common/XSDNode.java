package com.vellelia.myerp.common;

import java.util.LinkedHashMap;

/**
 * One element of an XSD file as XSDReader reads it: its description, its parent element's name,
 * its child elements (name to description) and its attributes, each in file order.
 */
public class XSDNode {
	private String parentNodeName;

	private String desc;

	private LinkedHashMap<String, String> childEleMap = new LinkedHashMap<String, String>();

	private LinkedHashMap<String, XSDAttribute> attribute = new LinkedHashMap<String, XSDAttribute>();

	public XSDNode() {
	}

	public String getParentNodeName() {
		return parentNodeName;
	}

	public void setParentNodeName(String parentNodeName) {
		this.parentNodeName = parentNodeName;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public LinkedHashMap<String, String> getChildEleMap() {
		return childEleMap;
	}

	public void setChildEle(String name, String desc) {
		childEleMap.put(name, desc);
	}

	public LinkedHashMap<String, XSDAttribute> getAttribute() {
		return attribute;
	}

	public void setAttribute(String name, XSDAttribute xsdAttribute) {
		attribute.put(name, xsdAttribute);
	}
}
