/*
 * Short-named factories for the string, boolean and integer converters: the one-argument forms
 * build required properties with no supplied default, and the two-argument forms build optional
 * ones with the given default.
 */
package com.vellelia.myerp.workflow.model.util;

public class PropertyFactory {

	public final static Property newSP(String key, String defaultValue)
	{
		return new StringProperty(key, defaultValue);
	}
	public final static Property newSP(String key)
	{
		return new StringProperty(key);
	}
	
	public final static Property newBP(String key, Boolean defaultValue)
	{
		return new BooleanProperty(key, defaultValue);
	}
	public final static Property newBP(String key)
	{
		return new BooleanProperty(key);
	}

	public final static Property newIP(String key, int defaultValue)
	{
		return new IntegerProperty(key, defaultValue);
	}
	public final static Property newIP(String key)
	{
		return new IntegerProperty(key);
	}
}
