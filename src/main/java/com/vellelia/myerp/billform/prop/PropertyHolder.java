package com.vellelia.myerp.billform.prop;

import java.util.List;

/**
 * An object whose properties are shown and edited in a property table.
 */
public interface PropertyHolder {

	List<Property> getHeadProperties();

	List<Property> getProperties();

	void setProperties(List<Property> properties);

	Property getProperty(String key);

	Object getPropertyValue(String key);

	void setPropertyValue(String key, Object value);

	boolean existProperty(String key);
}
