/*
 * Maps one enum bean property to an XML attribute holding the constant's name, resolved against
 * the default's enum class; a missing attribute yields the default.
 */
package com.vellelia.myerp.workflow.model.util;

import org.apache.commons.beanutils.PropertyUtils;
import org.w3c.dom.Element;
import lombok.SneakyThrows;

public class EnumProperty extends Property {
	private Enum defaultvalue = null;
	private boolean canBeIgnore = true;
	
	public EnumProperty(String propertyKey, Enum defaultvalue) {
		setPropertyKey(propertyKey);
		this.defaultvalue = defaultvalue;
	}
	
	@Override
	@SneakyThrows
	public void read(WFElement node, Element el) {
		boolean hasAttri = el.hasAttribute(elementKey);
		Enum value;
		try
		{
			// valueOf needs the exact constant name; an unknown name, or a null default, lands in
			// the catch and yields the default.
			value = hasAttri ? Enum.valueOf(defaultvalue.getDeclaringClass(), el.getAttribute(elementKey)) : defaultvalue;
		}
		catch(Exception e)
		{
			value = defaultvalue;
		}
		
		PropertyUtils.setProperty(node, key, value);
	}

	@Override
	@SneakyThrows
	public void write(WFElement node, Element el, boolean forceWrite) {
		Enum property = (Enum) PropertyUtils.getProperty(node, key);
		// canBeIgnore is always true here, so a value identical to the default is skipped unless
		// forceWrite is set.
		if (!forceWrite && canBeIgnore && property == defaultvalue) {
			return;
		}
		el.setAttribute(elementKey, property.toString());
	}

}
