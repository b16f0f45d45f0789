/*
 * Stateless interface whose three methods take or return only strings and string arrays.
 */
package com.vellelia.myerp.workflow.model;

public interface PropertyDetail {

	String virtualPropertyToString(String strValue);

	String[] virtualProperty();

	String[] uneditableProperty();

}
