/*
 * Base for attribute-to-bean converters: setPropertyKey keeps the XML attribute name in elementKey
 * and derives the bean property name in key.
 */
package com.vellelia.myerp.workflow.model.util;

import org.w3c.dom.Element;

public abstract class Property {
	protected String key = "";
	protected String elementKey = "";
	
	protected void setPropertyKey(String propertyKey)
	{
		elementKey = propertyKey;
		key = StringParse(propertyKey);
	}
	
	public abstract void read(WFElement node, Element el);
	
	public abstract void write(WFElement node, Element el, boolean forceWrite);
	
	/**
	 * "NodeName" gives "nodeName" and "ID" gives "id"; an empty string makes substring throw.
	 */
	protected final static String StringParse(String s)
	{
		if (s.equals("ID"))
			return "id";
		else
			//首字母小写
			return s.substring(0,1).toLowerCase() + s.substring(1);
	}
}
