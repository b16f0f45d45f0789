/*
 * Maps one int bean property to an XML attribute parsed as a decimal integer, with the same
 * required and skip-default rules as BooleanProperty and StringProperty.
 */
package com.vellelia.myerp.workflow.model.util;

import com.vellelia.myerp.exception.BKError;

import org.apache.commons.beanutils.PropertyUtils;
import org.w3c.dom.Element;
import lombok.SneakyThrows;

public class IntegerProperty extends Property {
	private int defaultvalue = -1;
	private boolean canBeIgnore = true;
	
	
	public boolean isCanBeIgnore() {
		return canBeIgnore;
	}

	public void setCanBeIgnore(boolean canBeIgnore) {
		this.canBeIgnore = canBeIgnore;
	}

	public IntegerProperty(String propertyKey, int defaultvalue) {
		setPropertyKey(propertyKey);
		this.defaultvalue = defaultvalue;
	}
	
	/**
	 * Required form: the default stays -1, so an attribute that is present but unparsable is read
	 * as -1.
	 */
	public IntegerProperty (String propertyKey)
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
		
		int value;
		try {
			// A value such as "12a" makes parseInt throw, and the default is used instead.
			value = hasAttri ? Integer.parseInt(el.getAttribute(elementKey)) : defaultvalue;
		} catch (Exception e) {
			value = defaultvalue;
		}

		PropertyUtils.setProperty(node, key, value);
	}
	
	@Override
	@SneakyThrows
	public void write(WFElement node, Element el, boolean forceWrite) {
		Integer property = (Integer)PropertyUtils.getProperty(node, key);
		// Compares by int value, so an optional property equal to the default is left out of the
		// element.
		if (!forceWrite && canBeIgnore && property.intValue() == defaultvalue) {
			return;
		}
		el.setAttribute(elementKey, property.toString());
	}

}
