/*
 * Copies one string bean property between an XML attribute and a workflow element, storing the raw
 * text with no parsing.
 */
package com.vellelia.myerp.workflow.model.util;

import com.vellelia.myerp.exception.BKError;

import org.apache.commons.beanutils.PropertyUtils;
import org.w3c.dom.Element;
import lombok.SneakyThrows;

public class StringProperty extends Property {
	
	private String defaultvalue = "";
	private boolean canBeIgnore = true;
	
	public StringProperty(String propertyKey, String defaultvalue) {
		setPropertyKey(propertyKey);
		this.defaultvalue = defaultvalue;
	}
	
	/**
	 * Required form: read throws BKError when the attribute is absent, and write always emits the
	 * attribute.
	 */
	public StringProperty (String propertyKey)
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
		
		// An attribute that is present but empty is kept as the empty string and is not replaced
		// by the default.
		String value = hasAttri ? el.getAttribute(elementKey) : defaultvalue;
		
		PropertyUtils.setProperty(node, key, value);
	}

	@Override
	@SneakyThrows
	public void write(WFElement node, Element el, boolean forceWrite) {
		String property = (String)PropertyUtils.getProperty(node, key);
		// Compares with equals, so an optional value matching the default is omitted and is
		// restored from the default on the next read.
		if (!forceWrite && canBeIgnore && defaultvalue.equals(property)) {
			return;
		}
		el.setAttribute(elementKey, property);
	}

	public void setCanBeIgnore(boolean canBeIgnore) {
		this.canBeIgnore = canBeIgnore;
	}

	public boolean isCanBeIgnore() {
		return canBeIgnore;
	}

}
