/*
 * Maps one boolean bean property of a workflow element to an XML attribute and back. read parses
 * the attribute with parseBoolean, or takes the default when the attribute is absent, and stores
 * the result with PropertyUtils under the bean key. write reads the bean value back and sets its
 * text as the attribute.
 */
package com.vellelia.myerp.workflow.model.util;

import com.vellelia.myerp.exception.BKError;

import org.apache.commons.beanutils.PropertyUtils;
import org.w3c.dom.Element;
import lombok.SneakyThrows;

public class BooleanProperty extends Property {

	private Boolean defaultvalue = false;
	private boolean canBeIgnore = true;
	
	/**
	 * Yields true only for "true" in any letter case or for "1"; "yes", "0" and null all give
	 * false.
	 */
	public static final boolean parseBoolean(String b)
	{
		boolean ret = false;
		if (b != null)
 			ret = (b.equalsIgnoreCase("true") || b.equalsIgnoreCase("1"));
		return ret;
	}
	
	public BooleanProperty(String propertyKey, Boolean defaultvalue) {
		setPropertyKey(propertyKey);
		this.defaultvalue = defaultvalue;
	}
	
	/**
	 * Required form: read throws BKError when the attribute is absent, and the default stays
	 * false.
	 */
	public BooleanProperty (String propertyKey)
	{
		setPropertyKey(propertyKey);
		canBeIgnore = false;
		
	}
	
	@Override
	@SneakyThrows
	public void read(WFElement node, Element el) {
		
		boolean hasAttri = el.hasAttribute(elementKey);
		if (!canBeIgnore && !hasAttri) {
			throw new BKError("属性" + key + "没有值！");
		}
		
		Boolean value;
		try {
			value = hasAttri ? parseBoolean(el.getAttribute(elementKey)) : defaultvalue.booleanValue();
		} catch (Exception e) {
			value = defaultvalue;
		}

		PropertyUtils.setProperty(node, key, value);
	}
	
	@Override
	@SneakyThrows
	public void write(WFElement node, Element el, boolean forceWrite) {
		Boolean property = (Boolean)PropertyUtils.getProperty(node, key);
		// Unless forceWrite is set, an optional value equal to the default is left out of the
		// element and is restored from the default on the next read.
		if (!forceWrite && canBeIgnore && property == defaultvalue) {
			return;
		}
		el.setAttribute(elementKey, property.toString());
	}
	
	public void setCanBeIgnore(boolean canBeIgnore) {
		this.canBeIgnore = canBeIgnore;
	}
	
	public boolean isCanBeIgnore() {
		return canBeIgnore;
	}

}
