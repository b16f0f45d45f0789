package com.vellelia.myerp.common;

import java.util.LinkedHashMap;

/**
 * One attribute of an XSD element: name, type, use, description, and its enumeration values
 * (value to description) in file order.
 */
public class XSDAttribute {
	public String name;

	public String type;

	public String use;

	public String description;

	public LinkedHashMap<String, String> enumValueMap = new LinkedHashMap<String, String>();

	public XSDAttribute() {
	}
}
