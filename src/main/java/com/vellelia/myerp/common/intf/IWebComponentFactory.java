package com.vellelia.myerp.common.intf;

/**
 * Gives the custom web renderer of a kind of control (by control type name), or null for the
 * built-in rendering.
 */
public interface IWebComponentFactory {

	public IWebComponent create(String componentName);
}
