/*
 * Single-method interface taking a property name and an untyped Object value, returning nothing.
 */
package com.vellelia.myerp.workflow.model;

public interface PropertyUpdate {

	void updateProperty(String propertyName, Object propertyValue);

}
