package com.vellelia.myerp.billform.prop;

import java.util.ArrayList;
import java.util.List;

/**
 * List-backed property store that PropertyHolder implementations delegate to. Properties keep
 * their insertion order and are looked up by name.
 */
public class PropertyHolderImpl {

	private List<Property> properties = new ArrayList<Property>();

	public void add(Property property) {
		properties.add(property);
	}

	public boolean existProperty(String key) {
		return getProperty(key) != null;
	}

	public Property getProperty(String key) {
		for (Property p : properties) {
			if (p.name != null && p.name.equals(key)) {
				return p;
			}
		}
		return null;
	}

	public void removeProperty(String key) {
		Property p = getProperty(key);
		if (p != null) {
			properties.remove(p);
		}
	}

	public void setLocalPropertyCaption(String key, String caption) {
		Property p = getProperty(key);
		if (p != null) {
			p.caption = caption;
		}
	}

	public List<Property> getProperties() {
		return properties;
	}

	public void setProperties(List<Property> properties) {
		this.properties = properties;
	}

	/**
	 * owner is the holder asking for the value; a missing property gives null.
	 */
	public Object getPropertyValue(Object owner, String key) {
		Property p = getProperty(key);
		return p == null ? null : p.value;
	}

	/**
	 * A key without a property is ignored.
	 */
	public void setPropertyValue(Object owner, String key, Object value) {
		Property p = getProperty(key);
		if (p != null) {
			p.setValue(value);
		}
	}
}
